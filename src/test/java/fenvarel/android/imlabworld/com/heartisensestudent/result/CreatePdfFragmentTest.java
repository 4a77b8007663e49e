/*
 * Hosts CreatePdfFragment alone in a plain FragmentActivity and checks two things: the stored time
 * at hour 12 is formatted as 12:30, and the fragment still calls its callback when handed no
 * detail list. show() builds the host, adds the fragment with commitNow and drains the main
 * looper, so everything the fragment posts has run before a test reads its view or its callback
 * flag.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

@RunWith(RobolectricTestRunner.class)
public class CreatePdfFragmentTest {

    private FragmentActivity activity;

    /** Shows the fragment for a result saved on 5 March 2024 at 12:30 with the given detail rows. */
    private CreatePdfFragment show(List<StudentDetailDbbHelper> details, CreatePdfFragment.ICreatePdfFragment callback) {
        // The activity is kept in a field so the test can use its locale for the expected text.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        host.setId(android.R.id.custom);
        activity.setContentView(host);
        StudentMainDbHelper main = new StudentMainDbHelper(124, 3, 5, 12, 30, 0,
                1, 5, "kit", 14, "Anne", "A", 80, 80, 80, 80);
        CreatePdfFragment fragment = CreatePdfFragment.newInstance(callback, 1, main, details);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        // Drains posted work, so a callback fired during view creation has happened when show()
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void hourTwelveIsShownAsNoon() {
        CreatePdfFragment fragment = show(new ArrayList<StudentDetailDbbHelper>(), null);

        TextView time = fragment.getView().findViewById(R.id.create_pdf_view_layout_time_text_view);
        // The expected text uses the same LONG date and SHORT time format in the activity's
        // locale, so the check holds in any locale. GregorianCalendar counts months from 0, so 2
        // here matches the 3 passed to the helper.
        String noon = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT,
                activity.getResources().getConfiguration().locale).format(new GregorianCalendar(2024, 2, 5, 12, 30).getTime());
        assertEquals(noon, time.getText().toString());
    }

    @Test
    public void aMissingDetailListStillCallsBack() {
        // An array, because the anonymous callback can only write to an effectively final
        // variable.
        final boolean[] called = {false};
        show(null, new CreatePdfFragment.ICreatePdfFragment() {
            @Override
            public void iCreatePdfFragment(String filename, File pdfFile) {
                called[0] = true;
            }
        });
        // The flag is read right after show(), so the callback must have run during the fragment's
        // setup.
        assertTrue(called[0]);
    }
}
