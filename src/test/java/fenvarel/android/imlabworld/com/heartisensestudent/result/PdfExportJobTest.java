/*
 * Stores one result with 30 detail rows, opens it from the Results tab, then uses the share popup
 * to save and to send it as a PDF. The result and its rows are written through the Room DAOs on a
 * worker thread. Save is tried twice: without the storage permission it only requests it, and with
 * it granted the file is written and a chooser wrapping a VIEW intent is started. Send rewrites
 * the same file and starts an ACTION_SEND carrying the same content URI.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.host.PdfDocumentStandIn;

/**
 * Job 7: a stored result with 30 cycles (two full pages), opened from the Results tab on a 360x640 dp
 * screen, is saved (the PDF the app wrote opens through a chooser) and sent (a share intent carrying
 * it). The native PDF writer is stood in for by PdfDocumentStandIn. Saving without the storage
 * permission only asks for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfDocumentStandIn.class, qualifiers = "w360dp-h640dp")
public class PdfExportJobTest {

    @Test
    public void savesAndSendsTheResultAsPdf() throws Exception {
        AppDriver driver = new AppDriver();
        // Marks external storage as mounted, so the app can write the PDF into the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final StudentDataManager data = StudentDataManager.getInstance(RuntimeEnvironment.getApplication());
        // The key is written by the worker thread and read after join(), which makes the write
        // visible to this thread.
        final int[] key = new int[1];
        Thread store = new Thread(() -> {
            key[0] = (int) data.getStudentMainRoomDb().studentMainDao().insertStudentMainDb(
                    new StudentMainDbHelper(124, 3, 7, 10, 5, 31, 9, 12, "Kit C", 14, "Anne", "A", 88, 90, 85, 80));
            for (int cycle = 0; cycle < 30; cycle++) {
                data.getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(
                        new StudentDetailDbbHelper(key[0], 55, 110, 52, 28, 30, 500, 2, 2, 3));
            }
        });
        store.start();
        store.join();

        MainActivity main = driver.launchMain();
        main.findViewById(R.id.btn02).performClick();
        AppDriver.idle(100);
        final SwipeMenuListView list = main.findViewById(R.id.fragment_result_brief_info_swipe_listview);
        AppDriver.waitFor(() -> list.getAdapter() != null);
        AppDriver.idle(100);
        // Child 0 is the day header, so child 1 is the stored result.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The detail screen is ready once its hands-off text view exists and "3.0s", which comes
        // from the stored rows, is shown.
        AppDriver.waitFor(() -> main.findViewById(R.id.fragment_cprtraining_result_hand_off_avg_time_textview) != null
                && AppDriver.texts(main).contains("3.0s"));
        // The file name is built from the stored key, so it only matches the row inserted above.
        File pdf = new File(Environment.getExternalStorageDirectory(), "AoK-" + key[0] + ".pdf");

        // Without the storage permission, Save only asks for it.
        menu(main, R.id.save_to_device);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, nothing is written.
        assertTrue(!pdf.exists());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(main, R.id.save_to_device);
        AppDriver.waitFor(pdf::exists);
        String written = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII);
        assertTrue(written.startsWith("%PDF-"));
        // The \b keeps "/Type /Pages", the page tree, from being counted, so 2 means exactly two
        // page objects.
        assertEquals(2, count(Pattern.compile("/Type /Page\\b").matcher(written)));
        // The last page is full: its 15 rows are drawn whole below the header and summary.
        View page = main.getSupportFragmentManager().findFragmentByTag("CREATE_PDF_FRAGMENT").getView();
        ListView rows = page.findViewById(R.id.fragment_create_pdf_first_page_listview);
        assertEquals(15, rows.getChildCount());
        // The last row ends inside the list, and the list ends inside the page, so no row of the
        // full page is cut off.
        assertTrue(rows.getChildAt(14).getBottom() <= rows.getHeight() && rows.getBottom() <= page.getHeight());
        // getNextStartedActivity takes intents in order, so this is the one Save started.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The URI is built from the app's provider authority, the external_files path and the same
        // file name.
        Uri uri = Uri.parse("content://fenvarel.android.imlabworld.com.heartisensestudent.provider/external_files/AoK-"
                + key[0] + ".pdf");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        assertEquals("application/pdf", view.getType());

        pdf.delete();
        menu(main, R.id.send_file);
        AppDriver.waitFor(pdf::exists);
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Taps the result's share button, then the given item of the menu it pops up. */
    private static void menu(MainActivity main, int item) {
        // Each call reopens the popup, so the latest popup is the one just shown.
        main.findViewById(R.id.fragment_cprtraining_result_share_imagebutton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on that item would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppDriver.idle(200);
    }

    /**
     * Counts the non-overlapping matches, scanning left to right.
     */
    private static int count(Matcher matcher) {
        int count = 0;
        while (matcher.find()) count++;
        return count;
    }
}
