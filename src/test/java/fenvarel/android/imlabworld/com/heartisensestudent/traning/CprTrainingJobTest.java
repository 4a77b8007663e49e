/*
 * Runs a full CPR training slot against a simulated kit and checks the live readouts, the
 * automatic end after the set cycle count, the score screen and the saved database row, then a
 * second slot ended by the user. The cycle setting is saved before launch so the first slot ends
 * after one cycle; rows counts saved results off the main thread before and after, to show each
 * slot is stored exactly once. A latch blocks AsyncTask's serial executor so the save is held back
 * while packets keep arriving.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.dialogTexts;
import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.idle;
import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;
import stubs.host.Manikin;
import stubs.host.ManikinPlan;

/** Job 4: a live CPR slot, ended by its cycle count and by the user, scored, saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class CprTrainingJobTest {

    @Test
    public void slotStreamsScoresSavesAndShowsTheResult() throws Exception {
        AppDriver app = new AppDriver();
        // Saved before launchMain, so the app already has this cycle setting when it starts.
        new StudentSenseLib().saveCycle(RuntimeEnvironment.getApplication(), 0); // 1 cycle
        Manikin manikin = new Manikin().setName("Kit C").setColourNumber(2, 5).setBreathCalibration(216).switchOn();
        MainActivity main = app.launchMain();
        // A baseline count keeps the later row assertions independent of whatever the database
        // already holds.
        int before = rows(main).size();

        // Start without a kit does nothing.
        main.findViewById(R.id.fragment_training_add_kit_start_kit_button).performClick();
        idle(100);
        // A null lookup shows the slot screen was never opened.
        assertNull(main.findViewById(R.id.fragment_cpr_training_slot_cycle_number_textview));

        app.connect(main, manikin);
        // Thirty compressions and two breaths make one cycle; after the pause, the later
        // compressions are what end the slot.
        manikin.play(new ManikinPlan().compressions(30, 55, 110, 0).breaths(2, 500).pause(1500).compressions(5, 55, 110, 0));
        main.findViewById(R.id.fragment_training_add_kit_start_kit_button).performClick();
        idle(5000);
        String pressing = texts(main);
        // A plan depth of 55 is expected on screen as 5.5 cm.
        assertTrue(pressing, pressing.contains("Cycle1") && pressing.contains("Depth | 5.5 | cm")
                && pressing.contains("Good"));
        // With the earlier five seconds, 19.5 s in all lets the two 500 mL breaths be counted and
        // shown as 2 / 2.
        idle(14500);
        assertTrue(texts(main), texts(main).contains("2 |  /  | 2 | Good | Volume | 500 | ml"));

        // The next compression after the one cycle ends the slot: saved, then the result.
        AppDriver.waitFor(() -> main.findViewById(R.id.fragment_cprtraining_result_main_score_textview) != null);
        String result = texts(main);
        assertTrue(result, result.contains("100 | Total score | Kit C | AHA 2020 | 1Cycle"));
        List<StudentMainDbHelper> saved = rows(main);
        assertEquals(before + 1, saved.size());
        // Index 0 is the newest row, since the list comes back newest first.
        assertEquals(1, saved.get(0).cycle_count);
        assertEquals("Kit C", saved.get(0).device_name);
        assertEquals(100, saved.get(0).main_score);

        // A second slot, ended by the user while the kit keeps streaming: saved once, one result.
        main.findViewById(R.id.fragment_cprtraining_result_cancel_imagebutton).performClick();
        idle(300);
        // forever keeps the kit streaming, so packets are still arriving when the user ends the
        // slot.
        manikin.play(new ManikinPlan().compressions(10, 55, 110, 0).forever());
        main.findViewById(R.id.fragment_training_add_kit_start_kit_button).performClick();
        idle(3000);
        main.findViewById(R.id.fragment_cpr_training_slot_close_imagebutton).performClick();
        idle(100);
        assertTrue(dialogTexts(), dialogTexts().contains("End"));
        CountDownLatch slowSave = new CountDownLatch(1); // the save waits behind this while packets come
        // SERIAL_EXECUTOR runs one task at a time, so anything submitted after this blocker waits
        // until the latch opens; the empty catch only lets the blocker finish if interrupted.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { slowSave.await(); } catch (InterruptedException e) { }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // Released only after 500 ms of idle, so packets have been handled while the save was
        // held.
        slowSave.countDown();
        AppDriver.waitFor(() -> main.findViewById(R.id.fragment_cprtraining_result_main_score_textview) != null);
        // A real sleep gives background threads time to finish, which idle alone, advancing only
        // the looper, does not.
        Thread.sleep(500);
        idle(1000);
        // Exactly two new rows shows the user-ended slot was saved once despite the packets that
        // kept arriving.
        assertEquals(before + 2, rows(main).size());
    }

    /** The saved results, newest first; Room refuses the main thread. */
    private static List<StudentMainDbHelper> rows(MainActivity main) throws Exception {
        // The query runs on a new thread inside a FutureTask; get blocks until it finishes and
        // rethrows any query failure wrapped in an ExecutionException.
        FutureTask<List<StudentMainDbHelper>> query = new FutureTask<>(() -> StudentDataManager.getInstance(main)
                .getStudentMainRoomDb().studentMainDao().getAllStudentMainDb());
        new Thread(query).start();
        return query.get();
    }
}
