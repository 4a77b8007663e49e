/*
 * Shows GuidelineFragment with AHA 2020 stored, checks that this stored value is the checked row,
 * picks ERC 2015 and accepts. The callback must then receive ERC 2015's raw value.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidelineFragmentTest {

    @Test
    public void acceptReportsTheRawValueOfTheChosenGuideline() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Storing AHA 2020 first gives the dialog a known row to check.
        new StudentSenseLib().saveGuideLine(activity, CPR_GUIDELINE.AHA_2020.getRawValue());
        final int[] reported = {-1};
        GuidelineFragment.newInstance(new GuidelineFragment.IGuidelineFragment() {
            @Override
            public void iGuidelineFragment(int raw) {
                reported[0] = raw;
            }
        }).show(activity.getSupportFragmentManager(), "GUIDLINE_DIALG");
        // Drains the looper so the dialog is created before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();

        GuidelineFragment fragment = (GuidelineFragment) activity.getSupportFragmentManager().findFragmentByTag("GUIDLINE_DIALG");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ListView listView = (ListView) dialog.findViewById(R.id.fragment_guideline_listview);
        // the stored guideline is checked
        assertEquals("AHA 2020", listView.getItemAtPosition(listView.getCheckedItemPosition()));

        // Finds ERC 2015 by its label, so the test does not depend on the list's order.
        for (int i = 0; i < listView.getCount(); i++) {
            if (listView.getItemAtPosition(i).equals("ERC 2015")) {
                listView.performItemClick(null, i, i);
            }
        }
        // Accept reports the chosen row's raw value to the callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CPR_GUIDELINE.ERC_2015.getRawValue(), reported[0]);
    }
}
