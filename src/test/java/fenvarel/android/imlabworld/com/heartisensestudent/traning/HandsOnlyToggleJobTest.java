/*
 * Checks that the training screen's hands-only / conventional toggle changes both the label and
 * the breath-sensor setting. That setting is read through StudentSenseLib with the activity as
 * context. The choice must hold across a kit update and across a round trip between tabs. With the
 * breath module removed, the toggle must stay on hands-only.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Manikin;

/** Job 3: the training screen's hands-only / conventional toggle; conventional only with a breath module. */
@RunWith(RobolectricTestRunner.class)
public class HandsOnlyToggleJobTest {

    /**
     * Kept as a field so the after-test hook can switch the kit off.
     */
    private Manikin manikin;

    @After
    public void switchOff() {
        // Guards against a test failing before the manikin was created.
        if (manikin != null) manikin.switchOff();
    }

    @Test
    public void toggleSwitchesBothWaysWithBreathModuleAndStaysHandsOnlyWithout() throws Exception {
        AppDriver driver = new AppDriver();
        manikin = new Manikin().setName("Kit C").setColourNumber(2, 5).setBreathCalibration(216).switchOn();
        MainActivity main = driver.launchMain();
        driver.connect(main, manikin);
        View toggle = main.findViewById(R.id.fragment_training_compress_breath_enable_layout);
        TextView label = main.findViewById(R.id.fragment_training_compress_breath_enable_textview);

        // With a breath module: conventional, then hands-only, then conventional again.
        assertEquals("Conventional CPR", label.getText().toString());
        toggle.performClick();
        assertEquals("Hands-only CPR", label.getText().toString());
        // A new StudentSenseLib instance is created for each check, so the assertion reads the
        // setting kept outside the toggle's view rather than the label alone.
        assertFalse(new StudentSenseLib().getUseBreathSensor(main));
        // A kit update (here a rename) keeps that choice.
        main.findViewById(R.id.fragment_training_manikin_edit).performClick();
        AppDriver.idle(100);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.fragment_training_edit_name_edittextview)).setText("Kit E");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
        assertEquals("Hands-only CPR", label.getText().toString());
        assertFalse(new StudentSenseLib().getUseBreathSensor(main));
        // So does leaving the training screen and coming back to it.
        main.findViewById(R.id.btn02).performClick();
        AppDriver.idle(300);
        main.findViewById(R.id.btn01).performClick();
        AppDriver.idle(300);
        // The views are found again because the rebuilt screen has new instances, and the old
        // references would no longer be the ones shown.
        toggle = main.findViewById(R.id.fragment_training_compress_breath_enable_layout);
        label = main.findViewById(R.id.fragment_training_compress_breath_enable_textview);
        assertEquals("Hands-only CPR", label.getText().toString());
        assertFalse(new StudentSenseLib().getUseBreathSensor(main));
        toggle.performClick();
        assertEquals("Conventional CPR", label.getText().toString());
        assertTrue(new StudentSenseLib().getUseBreathSensor(main));

        // Without one: the app says so, shows hands-only, and a tap does not switch to conventional.
        main.findViewById(R.id.fragment_training_disconnect).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> !manikin.isConnected());
        AppDriver.idle(300);
        // The breath module is removed while the kit is disconnected, so the next connection reads
        // it as absent.
        manikin.setBreathModule(0);
        driver.connect(main, manikin);
        // Connecting a kit without a breath module raises this notice and forces hands-only.
        assertTrue(AppDriver.dialogTexts().contains("No breath module is attached to the kit."));
        assertEquals("Hands-only CPR", label.getText().toString());
        // A tap here must leave both the label and the stored setting on hands-only.
        toggle.performClick();
        assertEquals("Hands-only CPR", label.getText().toString());
        assertFalse(new StudentSenseLib().getUseBreathSensor(main));
    }
}
