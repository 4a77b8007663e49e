/*
 * Drives the real main activity against a simulated manikin to check the kit connection flow from
 * the user's side. Each test creates an app driver and starts the activity. It connects a kit,
 * then reads the training screen's views and the manikin's own state. The manikin is held in a
 * field so that the after-test hook can switch it off whichever way the test ends. Two small
 * helpers rename the kit through its dialog and assert that a view is visible before returning it.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fenvarel.android.imlabworld.com.heartisensestudent.AppDriver;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.Manikin;

/**
 * Job 2: scan and connect a manikin, see it on the training screen, rename it (an empty name is
 * ignored), disconnect on request (no alert), and see the alert when the link drops.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectManikinJobTest {

    /**
     * Set only by tests that power a kit on; the Bluetooth test leaves it null.
     */
    private Manikin manikin;

    @After
    public void switchOff() {
        // The null check keeps the hook from failing in a test that never created a manikin.
        if (manikin != null) manikin.switchOff();
    }

    @Test
    public void connectShowsKitRenameDisconnectAndLinkLossAlert() throws Exception {
        AppDriver driver = new AppDriver();
        manikin = new Manikin().setName("Kit C").setColourNumber(2, 5).setBattery(88)
                .setBreathCalibration(216).switchOn();
        MainActivity main = driver.launchMain();

        driver.connect(main, manikin);
        TextView name = main.findViewById(R.id.fragment_training_manikin_device_name);
        assertEquals("Kit C", name.getText().toString());
        assertEquals("Laerdal", this.<TextView>shown(main, R.id.fragment_training_manikin_manufacturer_textview).getText().toString());
        // Drawables are compared by the resource id the Robolectric shadow records when the
        // drawable was created, since the drawable objects cannot be compared directly.
        assertEquals(R.drawable.manikin_anne,
                shadowOf(this.<ImageView>shown(main, R.id.fragment_training_manikin_imageview).getDrawable()).getCreatedFromResId());
        // A battery level of 88 set on the kit is expected to show the battery_100 icon.
        assertEquals(R.drawable.battery_100,
                shadowOf(this.<ImageView>shown(main, R.id.fragment_traning_battery_imageview).getBackground()).getCreatedFromResId());
        // The kit's colour 2 is expected to show the round_color_id_1 background, and its number 5
        // the text "5".
        assertEquals(R.drawable.round_color_id_1,
                shadowOf(shown(main, R.id.fragment_training_color_number_color_layout).getBackground()).getCreatedFromResId());
        assertEquals("5", this.<TextView>shown(main, R.id.fragment_training_color_number_number_textview).getText().toString());
        assertEquals("Start", this.<TextView>shown(main, R.id.fragment_training_add_kit_start_kit_button).getText().toString());

        // Rename: an empty name changes nothing, a new one goes to the kit and the screen.
        rename(main, "");
        assertEquals("Kit C", manikin.getName());
        assertEquals("Kit C", name.getText().toString());
        rename(main, "Kit D");
        assertEquals("Kit D", manikin.getName());
        assertEquals("Kit D", name.getText().toString());

        // Disconnect on request: confirmed, the link goes, no alert.
        main.findViewById(R.id.fragment_training_disconnect).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.dialogTexts().contains("Disconnect Kit D?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the manikin's own link state before idling, so the checks below see the app
        // after the link has gone.
        AppDriver.waitFor(() -> !manikin.isConnected());
        AppDriver.idle(300);
        assertFalse(driver.bleService.getConnectionState());
        // A disconnect the user asked for must not raise the link-loss alert that the unexpected
        // drop below does raise.
        assertFalse(AppDriver.dialogTexts().contains("Connection failed"));
        assertEquals("Add a kit", this.<TextView>shown(main, R.id.fragment_training_add_kit_start_kit_button).getText().toString());
        shown(main, R.id.fragment_training_middle_add_device_layout);

        // Unexpected loss: connect again, the kit drops the link, the alert tells.
        driver.connect(main, manikin);
        // The link is cut from the kit's side, without any user action in the app.
        manikin.dropConnection();
        AppDriver.idle(300);
        assertTrue(AppDriver.dialogTexts().contains("Connection failed"));
        assertEquals("Add a kit", this.<TextView>shown(main, R.id.fragment_training_add_kit_start_kit_button).getText().toString());
    }

    /**
     * A phone with GPS alone on still scans; the kit's Korean name is read back whole; a breath
     * module that was never calibrated (65535) gets the manikin's default calibration.
     */
    @Test
    public void gpsOnlyPhoneKoreanNameAndUncalibratedBreathModule() throws Exception {
        AppDriver driver = new AppDriver();
        // Turns the network location provider off, so GPS is the only location provider left on,
        // and scanning must still find the kit.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A non-ASCII name checks that the full name is read back unchanged.
        manikin = new Manikin().setName("\uC2E4\uC2B5 \uD0A4\uD2B8").setColourNumber(2, 5).setBreathCalibration(65535)
                .switchOn();
        MainActivity main = driver.launchMain();

        driver.connect(main, manikin);
        assertEquals("\uC2E4\uC2B5 \uD0A4\uD2B8", this.<TextView>shown(main, R.id.fragment_training_manikin_device_name).getText().toString());
        // The kit reports 65535, and the app's stored model must hold the default value 2160
        // instead of that raw value.
        assertEquals(2160, driver.bleService.getBleDeviceInfoModel().breathCalibration);
    }

    /** Declining to turn Bluetooth on is not answered with the same request again. */
    @Test
    public void declinedBluetoothIsNotAskedForAgain() throws Exception {
        AppDriver driver = new AppDriver();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainActivity main = driver.launchMain();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        // The add-device layout gets a raw ACTION_DOWN touch event at (1, 1) rather than a click.
        main.findViewById(R.id.fragment_training_middle_add_device_layout)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppDriver.idle(300);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The user declines the enable request, and after that no second request may be queued.
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        AppDriver.idle(300);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Opens the rename dialog from the edit button and types the given name, which may be empty,
     * into its field. It then confirms and idles so that the write to the kit and the label update
     * can finish.
     */
    private void rename(MainActivity main, String newName) {
        main.findViewById(R.id.fragment_training_manikin_edit).performClick();
        AppDriver.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.dialogTexts().contains("Rename manikin"));
        ((EditText) dialog.findViewById(R.id.fragment_training_edit_name_edittextview)).setText(newName);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
    }

    /** The view, asserted visible to the user (it and its parents). */
    @SuppressWarnings("unchecked")
    private <T extends View> T shown(MainActivity main, int id) {
        // A missing id gives null here, so the visibility check fails with a NullPointerException.
        View view = main.findViewById(id);
        // isShown is true only if the view and each of its ancestors are visible and attached to a
        // window.
        assertTrue(view.isShown());
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // at the caller.
        return (T) view;
    }
}
