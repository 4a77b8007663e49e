/*
 * Connects a simulated pro kit and checks the mode-choice dialog, the remote screens it opens, the
 * stored choice and the toggle between local and remote. It also checks that a new start with the
 * same kit skips the dialog. The ViewFlipper's displayed child is the witness throughout: 0 is
 * local training and 1 is the remote screens.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ViewFlipper;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Manikin;

/**
 * Job 10, remote mode choice: a pro kit's connection asks for the mode; remote with "don't ask
 * again" opens the remote screens and is stored; the remote toggle opens them from local training;
 * on the next start the kit's connection opens them without asking.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteModeChoiceJobTest {

    @Test
    public void proKitOpensRemoteScreensAndTheChoiceIsRemembered() throws Exception {
        AppDriver app = new AppDriver();
        MainActivity main = app.launchMain();
        Manikin kit = new Manikin().setModelNumber("UUP2AN").setFirmware("1.0.7").setBreathCalibration(216).switchOn();
        String title = main.getString(R.string.remote_mode_selection_title);

        app.connect(main, kit);
        // The dialog texts are passed as the failure message, so a missing title shows what was on
        // screen.
        assertTrue(AppDriver.dialogTexts(), AppDriver.dialogTexts().contains(title));
        Dialog choice = ShadowDialog.getLatestDialog();
        // The check box is ticked before the remote button is pressed, so the choice is made with
        // "don't ask again" set and is stored.
        choice.findViewById(R.id.fragment_mode_selection_check_box).performClick();
        choice.findViewById(R.id.fragment_mode_selection_remote_mode_button).performClick();
        AppDriver.idle(100);
        assertFalse(choice.isShowing());
        ViewFlipper screens = main.findViewById(R.id.vf_main_or_deeplink);
        assertEquals(1, screens.getDisplayedChild());
        assertTrue(main.findViewById(R.id.et_session_code).isShown());
        // The stored value is the enum name as a string, read through a fresh StudentSenseLib.
        assertEquals("REMOTE_MODE_SELECT_REMOTE",
                new StudentSenseLib().getSavedRemoteModeSelectionState(RuntimeEnvironment.getApplication()));

        // Back to local training: the remote toggle (shown for a pro kit) opens the remote screens.
        main.findViewById(R.id.fl_remote_flow_to_local).performClick();
        assertEquals(0, screens.getDisplayedChild());
        main.findViewById(R.id.fragment_training_remote_toggle_frame_layout).performClick();
        assertEquals(1, screens.getDisplayedChild());

        // The next start: the kit connects again and the remote screens open without the question.
        kit.switchOff();
        AppDriver.idle(100);
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.pause().stop().destroy();
        kit.switchOn();
        main = app.launchMain();
        app.connect(main, kit);
        // With the choice stored, connecting goes straight to the remote screens and no dialog
        // shows the title.
        assertFalse(AppDriver.dialogTexts().contains(title));
        assertEquals(1, ((ViewFlipper) main.findViewById(R.id.vf_main_or_deeplink)).getDisplayedChild());
    }
}
