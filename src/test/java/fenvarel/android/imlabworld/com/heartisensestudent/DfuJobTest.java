package fenvarel.android.imlabworld.com.heartisensestudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import fenvarel.android.imlabworld.com.heartisensestudent.dfu.DfuService;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.host.Manikin;

/**
 * Job 9, firmware update: a kit with old firmware connects, the app offers the update (or starts it
 * at once for the two infant kits), sends the DFU command, DfuActivity finds the kit in DFU mode and
 * hands it to DfuService with the firmware of its model; the result screen's Done goes back to the
 * main screen. A kit too far away in DFU mode is not handed over: the error screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class DfuJobTest {

    @Test
    public void outdatedKitIsUpdatedWithTheFirmwareOfItsModel() throws Exception {
        AppDriver app = new AppDriver();
        MainActivity main = app.launchMain();
        // model, firmware, DFU_STATE BleService computes from them, firmware package DfuActivity picks
        Object[][] kits = {
                {"UU02AN", "2.2.0", 3, R.raw.uu02uu_ota_v2_3_0_2021_08_20},
                {"UUP2AN", "1.0.6", 4, R.raw.uup2uu_ota_v1_0_7_2021_08_09},
                {"OCP100", "1.0.4", 5, R.raw.cprcubepro_v1_0_5_otadfu},
                {"IIB10", "2.0.1", 1, R.raw.app_dfu_buddy_6},
                {"IIP10", "2.0.1", 2, R.raw.app_dfu_prompt_6},
                {"UU02AN", "2.2.0", 3, 0}};
        for (int i = 0; i < kits.length; i++) {
            Manikin kit = new Manikin("C0:FF:EE:00:00:1" + i).setModelNumber((String) kits[i][0])
                    .setFirmware((String) kits[i][1]).setBreathCalibration(216).switchOn();
            if ((int) kits[i][2] < 3) {
                kit.lacks(Manikin.UNIVERSAL_MODEL);
            }
            int zip = (int) kits[i][3];
            if (zip == 0) {
                kit.setRssi(-80);
            }
            if ((int) kits[i][2] >= 3) {
                app.connect(main, kit);
                offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                // The infant kits get no offer: the DFU command goes out as soon as they are read.
                tapKit(main);
                AppDriver.waitFor(kit::isInDfuMode);
                assertEquals("", AppDriver.dialogTexts());
            }
            AppDriver.idle(1100);
            assertTrue(kit.isInDfuMode());
            assertTrue(main.isFinishing());
            gone(main);
            if (i == 1) {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            } else if (i == 2) {
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            }
            DfuActivity dfu = (DfuActivity) AppDriver.follow(main);
            if (i == 1) {
                // Without the location permission the scan waits for the user's grant.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
                ShadowActivity.PermissionsRequest asked = shadowOf(dfu).getLastRequestedPermission();
                dfu.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            } else if (i == 2) {
                // With Bluetooth off the scan waits until the user has switched it on.
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                ShadowActivity.IntentForResult enable = shadowOf(dfu).getNextStartedActivityForResult();
                shadowOf(dfu).receiveResult(enable.intent, Activity.RESULT_OK, null);
            }
            View done = dfu.findViewById(R.id.activity_dfu_fw_update_done_layout);
            if (zip != 0) {
                Intent service = handedOver(kit, zip);
                // The library runs the update on its worker thread; the placeholder package ends in its error path.
                Robolectric.buildService(DfuService.class, service).create().startCommand(0, 1);
            }
            AppDriver.waitFor(() -> done.getVisibility() == View.VISIBLE);
            assertTrue(AppDriver.texts(dfu), AppDriver.texts(dfu).contains("Update Error"));
            if (zip == 0) {
                assertNull("weak kit handed over", startedDfu());
            }
            kit.switchOff();
            dfu.findViewById(R.id.activity_dfu_fw_update_done_button).performClick();
            assertTrue(dfu.isFinishing());
            gone(dfu);
            main = (MainActivity) AppDriver.follow(dfu);
        }
    }

    /** Scans from the training screen and taps the kit's row (AppDriver.connect without its wait for a kept link). */
    private static void tapKit(MainActivity main) {
        main.findViewById(R.id.fragment_training_middle_add_device_layout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppDriver.idle(300);
        ListView list = main.findViewById(R.id.fragment_training_middle_add_device_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** The showing firmware offer; a pro kit's mode dialog lies above it, where the user picks local. */
    private static AlertDialog offer() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View local = dialog.findViewById(R.id.fragment_mode_selection_local_mode_button);
            if (dialog.isShowing() && local != null) {
                local.performClick();
                AppDriver.idle(100);
            }
        }
        String text = RuntimeEnvironment.getApplication().getString(R.string.Firmup_alarm_auto);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.texts(dialog.getWindow().getDecorView()).contains(text)) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no firmware offer: " + AppDriver.dialogTexts());
    }

    /** Lets DfuActivity scan until it starts DfuService; checks the kit and the firmware package handed over. */
    private static Intent handedOver(Manikin kit, int zip) throws InterruptedException {
        Intent[] started = new Intent[1];
        AppDriver.waitFor(() -> started[0] != null || (started[0] = startedDfu()) != null);
        assertEquals(kit.getAddress(), started[0].getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        assertEquals(zip, started[0].getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0));
        return started[0];
    }

    /** The DfuService start among the services started since the last call, or null. */
    private static Intent startedDfu() {
        Intent dfu = null;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(DfuService.class.getName())) {
                dfu = started;
            }
        }
        return dfu;
    }

    /** The system destroys a finished activity; Robolectric leaves it resumed (and its receivers registered). */
    private static void gone(Activity activity) {
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.pause().stop().destroy();
    }
}
