/*
 * Seeds three stored results and one detail row through the Room DAOs, opens the Results tab and
 * checks the list text against dates formatted in the default locale. It then opens a detail,
 * deletes one result with a swipe and a confirmed dialog, and reads both tables back. Each step
 * reuses the list and rows the one before left behind, so the steps must run in this order. The
 * later checks take 2 and 3 as the keys of the 92 and 77 results, so the inserts must keep their
 * order.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 6: the Results tab lists the stored results under one header per day, a tap on a result opens
 * its detail, a swipe and a confirmed delete removes it (and its detail rows) from the list and the
 * databases. Results are stored as a finished slot stores them (StudentDataManager's DAOs).
 */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobTest {

    @Test
    public void listsByDayOpensDetailAndDeletes() throws Exception {
        AppDriver driver = new AppDriver();
        final StudentDataManager data = StudentDataManager.getInstance(RuntimeEnvironment.getApplication());
        offMainThread(() -> {
            data.getStudentMainRoomDb().studentMainDao().insertStudentMainDb(result(5, 9, 15, 61));
            // The insert returns the new row's key as a long; it is narrowed to int so the detail
            // row can point at the 92 result.
            int key = (int) data.getStudentMainRoomDb().studentMainDao().insertStudentMainDb(result(7, 10, 5, 92));
            data.getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(
                    new StudentDetailDbbHelper(key, 55, 110, 52, 28, 30, 500, 2, 2, 3));
            data.getStudentMainRoomDb().studentMainDao().insertStudentMainDb(result(7, 14, 40, 77));
        });

        MainActivity main = driver.launchMain();
        // The Results tab builds its list asynchronously, so the test waits for an adapter and
        // then idles once more before reading rows.
        main.findViewById(R.id.btn02).performClick();
        AppDriver.idle(100);
        final SwipeMenuListView list = main.findViewById(R.id.fragment_result_brief_info_swipe_listview);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        AppDriver.idle(100);

        // Newest first, one header per day: [7 March] 14:40 77, 10:05 92, [5 March] 09:15 61.
        assertEquals(" | " + day(7) + " | " + time(7, 14, 40) + " | AHA 2020, Adult | 77"
                        + " | " + time(7, 10, 5) + " | AHA 2020, Adult | 92"
                        + " | " + day(5) + " | " + time(5, 9, 15) + " | AHA 2020, Adult | 61",
                rows(list));

        // A tap on a day's header opens nothing; a tap on the 92 result opens its detail.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Tapping header position 0 must leave the same list view in place; an opened detail would
        // replace it.
        AppDriver.idle(100);
        assertTrue(main.findViewById(R.id.fragment_result_brief_info_swipe_listview) == list);
        // Position 2 is the 92 result: 0 is the 7 March header and 1 is the 77 result at 14:40.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppDriver.waitFor(() -> main.findViewById(R.id.fragment_cprtraining_result_hand_off_avg_time_textview) != null
                && AppDriver.texts(main).contains("3.0s"));
        String detail = AppDriver.texts(main.findViewById(R.id.activity_main_content_layout));
        assertTrue(detail, detail.contains(time(7, 10, 5)) && detail.contains("92") && detail.contains("93%"));

        // Back to the list; swipe the 92 result open, tap Delete, confirm.
        main.findViewById(R.id.fragment_cprtraining_result_cancel_imagebutton).performClick();
        AppDriver.idle(100);
        final SwipeMenuListView again = main.findViewById(R.id.fragment_result_brief_info_swipe_listview);
        AppDriver.waitFor(() -> again.getAdapter() != null);
        AppDriver.idle(100);
        // The swipe starts 10 px inside the right edge and drags 250 px left to slide row 2 open.
        // The second down and up at the right edge then tap the Delete item that the swipe
        // uncovered.
        View row = again.getChildAt(2);
        float y = row.getTop() + row.getHeight() / 2f;
        float right = again.getWidth() - 10;
        touch(again, MotionEvent.ACTION_DOWN, right, y);
        touch(again, MotionEvent.ACTION_MOVE, right - 100, y);
        touch(again, MotionEvent.ACTION_MOVE, right - 250, y);
        touch(again, MotionEvent.ACTION_UP, right - 250, y);
        touch(again, MotionEvent.ACTION_DOWN, right, y);
        touch(again, MotionEvent.ACTION_UP, right, y);
        AppDriver.idle(100);
        assertEquals(" | Delete | Delete the selected Result? | Cancel | Delete", AppDriver.dialogTexts());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Four items remain: two day headers and two results. The 7 March header stays because the
        // 77 result still belongs to it.
        AppDriver.waitFor(() -> again.getAdapter().getCount() == 4);

        assertEquals(" | " + day(7) + " | " + time(7, 14, 40) + " | AHA 2020, Adult | 77"
                        + " | " + day(5) + " | " + time(5, 9, 15) + " | AHA 2020, Adult | 61",
                rows(again));
        final List<Integer> stored = new ArrayList<>();
        offMainThread(() -> {
            for (StudentMainDbHelper helper : data.getStudentMainRoomDb().studentMainDao().getAllStudentMainDb()) {
                stored.add(helper.main_score);
            }
            // Key 2 is the deleted 92 result, so 0 here means its detail rows were removed with
            // it.
            stored.add(data.getStudentDetailRoomDb().studentDetailDao().getAllStudentDetailDb(2).size());
        });
        // The main table gives its scores in the order 77, 61, and the detail count is appended
        // last.
        assertEquals(List.of(77, 61, 0), stored);

        // The 77 result's detail is left before its rows are read: the late read fills nothing.
        offMainThread(() -> data.getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(
                new StudentDetailDbbHelper(3, 55, 110, 52, 28, 30, 500, 2, 2, 3)));
        // Held runnables keep the detail's AsyncTask read from running until the screen has
        // already returned to the list.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        again.performItemClick(again.getChildAt(1), 1, 1);
        AppDriver.idle(100);
        main.findViewById(R.id.fragment_cprtraining_result_cancel_imagebutton).performClick();
        AppDriver.idle(100);
        // The held reads run on a separate thread because Room refuses the main thread.
        offMainThread(() -> held.forEach(Runnable::run));
        AppDriver.idle(100);
        final SwipeMenuListView back = main.findViewById(R.id.fragment_result_brief_info_swipe_listview);
        // The list still has four items, so the late read changed nothing on the screen the user
        // came back to.
        assertEquals(4, back.getAdapter().getCount());
        // Without this reset, later AsyncTasks would keep queueing into the list and never run.
        ShadowPausedAsyncTask.reset();

        // A rotation on a detail: the app starts over at the training screen.
        back.performItemClick(back.getChildAt(1), 1, 1);
        AppDriver.waitFor(() -> AppDriver.texts(main).contains("Avg"));
        // Robolectric keeps the activity's controller in a private field of the shadow, and
        // reflection reads it from there so the activity can be recreated.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.recreate();
        AppDriver.idle(300);
        // After recreation the training screen's add-device layout is present, not the detail.
        assertNotNull(((Activity) controller.get()).findViewById(R.id.fragment_training_middle_add_device_layout));
    }

    /** A result of March 2024 as AoKAlorithm stores it (year since 1900, month 1-12), AHA 2020, adult. */
    private static StudentMainDbHelper result(int day, int hour, int minute, int score) {
        // 124 is the year 2024 minus 1900, and 3 is March. The score fills all four score fields.
        return new StudentMainDbHelper(124, 3, day, hour, minute, 1, 0, 40, "Kit C", 14, "Anne", "A",
                score, score, score, score);
    }

    private static String day(int day) {
        // GregorianCalendar counts months from 0, so 2 is March, the same month the rows store as
        // 3.
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())
                .format(new GregorianCalendar(2024, 2, day).getTime());
    }

    private static String time(int day, int hour, int minute) {
        // Uses a long date with a short time, which is the form the list and detail show for each
        // result.
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault())
                .format(new GregorianCalendar(2024, 2, day, hour, minute).getTime());
    }

    /** The rows' texts, without the Delete items that wait behind each row's right edge. */
    private static String rows(View list) {
        return AppDriver.texts(list).replace(" | Delete", "");
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with no meta keys pressed, which is enough for
        // the list's swipe handling.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Room refuses the main thread, as the app's AsyncTasks know. */
    private static void offMainThread(Runnable runnable) throws InterruptedException {
        Thread thread = new Thread(runnable);
        thread.start();
        // join makes the caller wait until the Room work has finished, so the next steps see its
        // writes.
        thread.join();
    }
}
