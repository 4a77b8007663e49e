package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.dialogTexts;
import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.idle;
import static fenvarel.android.imlabworld.com.heartisensestudent.AppDriver.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import stubs.host.Manikin;
import stubs.host.ManikinPlan;

/**
 * Job 5: breath calibration, colour/number assignment, universal model change and infant
 * compression calibration, each from its entry point, each writing its value to the manikin.
 */
@RunWith(RobolectricTestRunner.class)
public class CalibrationJobTest {

    /** A kit with an uncalibrated breath sensor and no colour: breath calibration, then colour/number. */
    @Test
    public void firstConnectionCalibratesBreathThenAssignsColourAndNumber() throws Exception {
        AppDriver app = new AppDriver();
        // A Prestan manikin has no default breath calibration.
        Manikin manikin = new Manikin().setModelNumber("PPA200").setName("Kit P").switchOn();
        MainActivity main = app.launchMain();
        manikin.play(new ManikinPlan().pause(500).breaths(5, 500));
        app.connect(main, manikin);
        assertTrue(texts(main), texts(main).contains("Calibrating Kit P"));

        // Skip asks first; cancelling it keeps the calibration.
        main.findViewById(R.id.fragment_breath_calibration_skip_calibration_button).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        idle(8000);
        assertTrue(texts(main), texts(main).contains("Calibrating Kit P") && texts(main).contains("Save"));
        main.findViewById(R.id.fragment_breath_calibration_save_button).performClick();
        idle(300);
        // Five 500 mL breaths on a lung rising 135 for them: 1350 raw maps to 62 %, written /10.
        assertEquals(1350 * 100 / 62 / 10, manikin.getBreathCalibration());

        // Colour/number follows: the kit beeps, the user picks colour 4 and number 2.
        assertTrue(texts(main), texts(main).contains("Color ID"));
        assertTrue(manikin.getBuzzes() > 0);
        main.findViewById(R.id.fragment_color_number_first_connection_tutorial_next_button).performClick();
        idle(300);
        main.findViewById(R.id.fragment_color_number_choose_3_imageview).performClick();
        RecyclerView picker = main.findViewById(R.id.rv);
        picker.findViewHolderForAdapterPosition(2).itemView.performClick(); // "2"
        idle(1000);
        main.findViewById(R.id.fragment_color_number_choose_assign_button).performClick();
        idle(300);
        assertEquals(4, manikin.getColour());
        assertEquals(2, manikin.getNumber());
        main.findViewById(R.id.fragment_color_number_attach_done_button).performClick();
        idle(300);
        assertTrue(texts(main), texts(main).contains("Kit P | 2 | Disconnect"));
    }

    /** An Unknown manikin on a universal kit opens the model list; the chosen code is written and the kit reset. */
    @Test
    public void unknownManikinGetsItsUniversalModel() throws Exception {
        AppDriver app = new AppDriver();
        Manikin manikin = new Manikin().setModelNumber("UU02UU").setName("Kit U").setColourNumber(1, 1).switchOn();
        MainActivity main = app.launchMain();
        app.connect(main, manikin);
        assertTrue(texts(main), texts(main).contains("Choose the manikin model"));

        // Cancelling the reset writes nothing.
        main.findViewById(R.id.fragment_univ_model_calibration_litte_anne_layout).performClick();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, manikin.getUniversalModel());

        main.findViewById(R.id.fragment_univ_model_calibration_litte_anne_layout).performClick();
        assertTrue(dialogTexts(), dialogTexts().contains("RESET"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(13, manikin.getUniversalModel());
        idle(600);
        assertFalse(manikin.isConnected());
    }

    /** A rotation on the model list: the app starts over at the training screen, without the list. */
    @Test
    public void rotationOnTheModelListStartsOver() throws Exception {
        AppDriver app = new AppDriver();
        Manikin manikin = new Manikin().setModelNumber("UU02UU").setName("Kit U").setColourNumber(1, 1).switchOn();
        MainActivity main = app.launchMain();
        app.connect(main, manikin);
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.recreate();
        idle(300);
        MainActivity again = (MainActivity) controller.get();
        assertNull(again.findViewById(R.id.fragment_univ_model_calibration_litte_anne_layout));
        assertNotNull(again.findViewById(R.id.fragment_training_middle_add_device_layout));
    }

    /** Kit info of a BabyBuddy: the seventh of seven compressions scales its standard curve, written to the kit. */
    @Test
    public void infantCompressionCalibrationFromKitInfo() throws Exception {
        AppDriver app = new AppDriver();
        Manikin manikin = new Manikin().setModelNumber("NIB200").setFirmware("2.0.2").setName("Kit B")
                .setColourNumber(1, 1).lacks(Manikin.UNIVERSAL_MODEL).switchOn();
        MainActivity main = app.launchMain();
        app.connect(main, manikin);
        ((BottomNavigationView) main.findViewById(R.id.activity_main_bottom_navigation)).setSelectedItemId(R.id.btn03);
        idle(300);
        ListView settings = main.findViewById(R.id.fragment_settings_listview);
        settings.performItemClick(settings.getAdapter().getView(11, null, settings), 11, 11);
        idle(300);
        assertTrue(texts(main), texts(main).contains("Compression calibration"));

        // Six deeper strokes first: the curve follows the seventh stroke's own peak.
        manikin.play(new ManikinPlan().pause(300).compressions(6, 140, 100, 0).compressions(1, 103, 100, 0));
        main.findViewById(R.id.fragment_settings_kit_info_comp_calibration_button).performClick();
        idle(6000);
        // Peak 103 is half of the reference 206: half the standard curve, times 1.03.
        assertArrayEquals(new byte[]{1, 9, 13, 13, 13, 13, 13, 13, 12, 11, 10, 9, 8, 7, 6, 5, 5, 4, 4, 3},
                manikin.getPiezoUserCalibration());
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }
}
