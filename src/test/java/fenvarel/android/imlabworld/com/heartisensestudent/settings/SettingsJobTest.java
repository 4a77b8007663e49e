package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AoKAlorithm;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRResult;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSModelIdentifier;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.color_number.ColorNumberControlFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.BreathCalibrationFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.UnivModelCalibrationFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Manikin;

/**
 * Settings (job 8), driven from the main screen's Settings tab: the menu rows, their
 * dialogs and pages, and a slot scored after the score page was changed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private static final int BREATH_BASE = 20000;

    @Test
    public void settingsAreChosenShownAndTheNextSlotIsScoredByThem() {
        MainActivity main = new AppDriver().launchMain();
        main.findViewById(R.id.btn03).performClick();
        AppDriver.idle(100);
        ListView menu = main.findViewById(R.id.fragment_settings_listview);
        assertEquals("English", info(menu, 1));

        // language: the app has English strings only, so the words stay; the stored code, the
        // screen's locale (what a translated string would follow) and the language row change
        tapRow(menu, 1);
        choose(R.id.fragment_language_deutsch_radiobutton);
        menu = main.findViewById(R.id.fragment_settings_listview);
        assertEquals("de", new StudentSenseLib().getLanguageInfo(main));
        assertEquals(Locale.GERMAN, main.getResources().getConfiguration().getLocales().get(0));
        assertEquals("Abbrechen", main.getString(android.R.string.cancel)); // the app has only English strings
        assertEquals("Deutsch", info(menu, 1));

        // metronome, guideline, manikin type (no kit: any age), cycles
        tapRow(menu, 3);
        choose(R.id.fragment_compression_metronome_120bpm_radiobutton);
        assertEquals("120 BPM", info(menu, 3));
        tapRow(menu, 5);
        ListView guidelines = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_guideline_listview);
        for (int i = 0; i < guidelines.getCount(); i++) {
            if (guidelines.getItemAtPosition(i).equals("ERC 2015")) guidelines.performItemClick(null, i, i);
        }
        choose(0);
        assertEquals("ERC 2015", info(menu, 5));
        tapRow(menu, 6);
        choose(R.id.fragment_manikin_type_child_radiobutton);
        assertEquals(main.getString(R.string.Set_typeC), info(menu, 6));
        tapRow(menu, 7);
        choose(R.id.fragment_cycle_2_radiobutton);
        assertEquals("2", info(menu, 7));

        // kit info without a kit: the page does not open
        ViewFlipper pages = main.findViewById(R.id.fragment_settings_viewflipper);
        tapRow(menu, 11);
        assertEquals(0, pages.getDisplayedChild());

        // score page: ratio 50/50, rate on, recoil off, hands-off time off
        tapRow(menu, 2);
        assertEquals(1, pages.getDisplayedChild());
        ((SeekBar) main.findViewById(R.id.fragment_settings_score_calculation_seekbar)).setProgress(10);
        assertEquals("50", text(main, R.id.fragment_settings_score_calculation_compression_score_textview));
        assertEquals("50", text(main, R.id.fragment_settings_score_calculation_breath_score_textview));
        main.findViewById(R.id.fragment_settings_score_calculation_rate_switch).performClick();
        main.findViewById(R.id.fragment_settings_score_calculation_recoil_switch).performClick();
        main.findViewById(R.id.fragment_settings_score_calculation_hands_off_time_switch).performClick();
        main.findViewById(R.id.fragment_settings_close_imagebutton).performClick();
        assertEquals(0, pages.getDisplayedChild());

        // app version page: version, open-source licences, privacy policy
        tapRow(menu, 9);
        assertEquals(3, pages.getDisplayedChild());
        assertEquals("Version 1.2.29", text(main, R.id.fragment_settings_app_version_textview));
        main.findViewById(R.id.fragment_settings_open_source_button).performClick();
        assertEquals("com.google.android.gms.oss.licenses.OssLicensesMenuActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.fragment_settings_privacy_policy_button).performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getDataString().startsWith("https://"));

        // the next slot: two cycles, then the result scored by the score page's choices
        BleDeviceInfoModel kit = new BleDeviceInfoModel(1, "Kit");
        kit.hsModelIdentifier = new HSModelIdentifier("UU02AN");
        kit.breathCalibration = 5000;
        AoKAlorithm slot = new AoKAlorithm(main, kit);
        slot.setState(HSCPRAlgorithmFocusingState.PRESS);
        slot.setUseBreath(true);
        assertEquals(HSCPRAlgorithmFocusingState.FINISH, play(slot));
        HSCPRResult result = slot.finish(main);
        assertEquals(2, result.cycles.size());
        assertEquals(CPR_GUIDELINE.ERC_2015.getRawValue(), result.guideline);
        assertTrue(result.score.compRate > 0);
        assertEquals(0, result.score.recoil);
        assertTrue(result.score.fraction < 100);
        assertEquals((result.score.compression + result.score.breath) / 2.0, result.score.overall, 1);
    }

    @Test
    public void kitInfoShowsTheConnectedKitItsButtonsWorkAndAgesItCannotTakeAreRefused() throws Exception {
        AppDriver driver = new AppDriver();
        MainActivity main = driver.launchMain();
        Manikin manikin = new Manikin().setName("Kit C").setColourNumber(2, 5).setBattery(88)
                .setBreathCalibration(216).switchOn();
        try {
            driver.connect(main, manikin);
            main.findViewById(R.id.btn03).performClick();
            AppDriver.idle(100);
            ListView menu = main.findViewById(R.id.fragment_settings_listview);
            ViewFlipper pages = main.findViewById(R.id.fragment_settings_viewflipper);

            tapRow(menu, 11);
            assertEquals(2, pages.getDisplayedChild());
            String kitPage = " | Laerdal | Kit C | Kit number | 000001 | Manikin | Anne | Change | Calibration | Done"
                    + " | Calibrate | Kit software | 2.3.0 | Battery | 88 % | Color ID | 5 | Change";
            assertEquals(kitPage, AppDriver.texts(pages.getChildAt(2)));
            // compression calibration is for infant kits only
            assertEquals(View.GONE, main.findViewById(R.id.fragment_settings_kit_info_comp_calibration_layout).getVisibility());

            // the nickname: an empty name is ignored, a new one is written to the kit and shown
            View edit = main.findViewById(R.id.fragment_settings_kit_info_edit_imagebutton);
            edit.performClick();
            AppDriver.idle(100);
            choose(0);
            AppDriver.idle(300);
            assertEquals("Kit C", manikin.getName());
            assertEquals(kitPage, AppDriver.texts(pages.getChildAt(2)));
            edit.performClick();
            AppDriver.idle(100);
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_training_edit_name_edittextview)).setText("Kit D");
            choose(0);
            AppDriver.waitFor(() -> manikin.getName().equals("Kit D"));
            AppDriver.idle(300);
            assertEquals(kitPage.replace("Kit C", "Kit D"), AppDriver.texts(pages.getChildAt(2)));

            // breath calibration, colour/number and universal model open their screens; back returns
            ViewFlipper screens = main.findViewById(R.id.activity_main_viewflipper);
            assertTrue(opens(main, R.id.fragment_settings_kit_info_calibration_button) instanceof BreathCalibrationFragment);
            main.onBackPressed();
            AppDriver.idle(300);
            assertEquals(0, screens.getDisplayedChild());
            assertTrue(opens(main, R.id.fragment_settings_kit_info_color_id_update_button) instanceof ColorNumberControlFragment);
            main.onBackPressed();
            AppDriver.idle(300);
            assertEquals(0, screens.getDisplayedChild());
            assertTrue(opens(main, R.id.fragment_settings_kit_info_univ_model_calibration_button) instanceof UnivModelCalibrationFragment);
            main.findViewById(R.id.fragment_univ_model_calibration_back_imagebutton).performClick();
            AppDriver.idle(300);
            assertEquals(0, screens.getDisplayedChild());

            // manikin type: the adult-only kit refuses child and infant
            main.findViewById(R.id.fragment_settings_close_imagebutton).performClick();
            tapRow(menu, 6);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            CompoundButton child = dialog.findViewById(R.id.fragment_manikin_type_child_radiobutton);
            tap(child);
            assertFalse(child.isChecked());
            choose(0);
            assertEquals("A", new StudentSenseLib().getPatient(main));
            assertEquals(main.getString(R.string.Set_typeA), info(menu, 6));

            // the score page the tab reopens is not forced back once the user is on the menu
            tapRow(menu, 2);
            main.findViewById(R.id.btn01).performClick();
            AppDriver.idle(100);
            main.findViewById(R.id.btn03).performClick();
            AppDriver.idle(100);
            pages = main.findViewById(R.id.fragment_settings_viewflipper);
            assertEquals(1, pages.getDisplayedChild());
            main.findViewById(R.id.fragment_settings_close_imagebutton).performClick();
            manikin.dropConnection();
            AppDriver.idle(300);
            assertEquals(0, pages.getDisplayedChild());
        } finally {
            manikin.switchOff();
        }
    }

    /** Taps a kit info button; returns the screen shown over the main screen. */
    private static Fragment opens(MainActivity main, int button) {
        main.findViewById(button).performClick();
        AppDriver.idle(300);
        assertEquals(2, ((ViewFlipper) main.findViewById(R.id.activity_main_viewflipper)).getDisplayedChild());
        return main.getSupportFragmentManager().findFragmentById(R.id.activity_main_breath_calibration_layout);
    }

    /** A finger's tap: down and up on the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle(100);
    }

    /** Opens a menu row as a tap does. */
    private static void tapRow(ListView menu, int row) {
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        AppDriver.idle(100);
    }

    /** The value a menu row shows. */
    private static String info(ListView menu, int row) {
        View cell = menu.getAdapter().getView(row, null, menu);
        return ((TextView) cell.findViewById(R.id.fragment_setting_listview_menu_cell_info_textview)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Taps a button of the dialog showing (none for 0), then its Accept. */
    private static void choose(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (button != 0) dialog.findViewById(button).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
    }

    /**
     * A made-up kit stream fed packet by packet as the slot feeds it (four depth samples of 25 ms,
     * two breath samples of 50 ms): 30 compressions of 55 mm at 109/min, two weak breaths and a
     * long pause, twice, then one more compression. Returns the state at the end.
     */
    private static HSCPRAlgorithmFocusingState play(AoKAlorithm slot) {
        List<Integer> depth = new ArrayList<>();
        List<Integer> breath = new ArrayList<>();
        for (int cycle = 0; cycle < 3; cycle++) {
            for (int s = 0; s < (cycle < 2 ? 30 * 22 : 22); s++) {
                depth.add(s % 22 < 16 ? (int) Math.round(55 * Math.sin(Math.PI * (s % 22) / 16)) : 0);
                if (s % 2 == 0) breath.add(BREATH_BASE);
            }
            for (int s = 0; cycle < 2 && s < 2 * 40 + 300; s++) { // 2 breaths of 2 s, then 15 s
                breath.add(BREATH_BASE + (s < 80 && s % 40 < 30 ? (int) Math.round(1500 * Math.sin(Math.PI * (s % 40) / 30)) : 0));
                depth.add(0);
                depth.add(0);
            }
        }
        for (int p = 0; p * 4 + 3 < depth.size() && slot.getState() != HSCPRAlgorithmFocusingState.FINISH; p++) {
            for (int i = 0; i < 4; i++) slot.addDistance(depth.get(p * 4 + i), p * 4 + i);
            for (int i = 0; i < 2; i++) slot.addPress(breath.get(p * 2 + i), p * 2 + i);
        }
        return slot.getState();
    }
}
