/*
 * Scans for a nearby BLE device that advertises one of two fixed names, then starts a firmware
 * update through DfuService using a zip that is bundled as a raw resource and chosen by the
 * FW_VERSION_PATH extra. onCreate reads the extras, binds the prepare, progress and done layouts,
 * starts the scan and arms a 6000 ms timeout that shows the error screen if no device has been
 * matched by then. The scan callback stops scanning on the first match that is close enough, sets
 * connectionState and hands the update to DfuService. The progress listener, registered only
 * between onResume and onPause, switches layouts and drives the progress bar until completion or
 * error. The done button returns to MainActivity.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import fenvarel.android.imlabworld.com.heartisensestudent.dfu.DfuService;

import java.util.Arrays;
import java.util.List;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

public class DfuActivity extends FragmentActivity {

    private ImageView middleDfuStateImageView;
    private TextView middleDfuStateTextView;
    private LinearLayout prepareLayout;
    private LinearLayout progressLayout;
    private LinearLayout doneLayout;
    private ProgressBar dfuUpdateStateProgressBar;
    private TextView dfuUpdateStateTextView;
    private Button dfuDoneButton;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The same request code is used for both the location permission request and the
     * enable-Bluetooth activity, so both result callbacks compare against this one value.
     */
    private static final int REQUEST_ENABLE_BT = 11;
    private BluetoothLeScanner bluetoothLeScanner;
    /**
     * True while a scan is running. It stops startBleScanner from registering a second callback
     * and tells stopBleScanner whether there is anything to stop.
     */
    private boolean bleScanState = false;
    private ScanCallbackClass scanCallbackClass;
    private BluetoothDevice bluetoothDevice;
    private String deviceAddress;
    private String fwVersionPath;
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    /**
     * The value under this key is compared against literal file names and string resources in
     * onScanResult to pick a raw zip. It is never opened as a file path.
     */
    public static final String FW_VERSION_PATH = "FW_VERSION_NAME";
    private String path;
    /**
     * Set true only in onScanResult once a matching device is accepted. The delayed check in
     * onCreate reads it to decide whether to show the error layout.
     */
    private boolean connectionState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dfu);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();


        deviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
        fwVersionPath = intent.getStringExtra(FW_VERSION_PATH);



        middleDfuStateImageView = findViewById(R.id.activity_dfu_update_imageview);
        middleDfuStateTextView = findViewById(R.id.activity_dfu_update_textview);
        prepareLayout = findViewById(R.id.activity_dfu_prepare_layout);
        progressLayout = findViewById(R.id.activity_dfu_progress_layout);
        doneLayout = findViewById(R.id.activity_dfu_fw_update_done_layout);
        dfuUpdateStateProgressBar = findViewById(R.id.activity_dfu_fw_update_state_progress_bar);
        // Tints the bar's progress drawable with a fixed colour, using SRC_IN so the colour
        // replaces the drawable's own colour.
        dfuUpdateStateProgressBar.getProgressDrawable().setColorFilter(Color.parseColor("#c84637"), android.graphics.PorterDuff.Mode.SRC_IN);
        dfuUpdateStateTextView = findViewById(R.id.activity_dfu_fw_update_state_textview);
        dfuDoneButton = findViewById(R.id.activity_dfu_fw_update_done_button);
        dfuDoneButton.setOnClickListener(doneOnClickListener);

        // A false return (no BLE support, permission requested, or Bluetooth being enabled) is not
        // treated as an error here; the scan starts once the request is granted, and the delayed
        // check below reports failure if no device is found.
        // Only a thrown exception shows the error layout at once.
        try {
            startBleScanner();
        } catch (Exception er) {
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            doneLayout.setVisibility(View.VISIBLE);
            middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
            middleDfuStateTextView.setText("Update Error\nPlease start the Add-on kit app again.");
            Log.i("DfuActivity", "onError : deviceAddress : " + deviceAddress + " // error : " + er);
        }

        // Show an error if no target device was found within the timeout
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // connectionState is set only when a matching device is found, so after 6000 ms
                // without one the scan is stopped and the error layout is shown.
                if (connectionState == false) {
                    stopBleScanner();
                    prepareLayout.setVisibility(View.INVISIBLE);
                    progressLayout.setVisibility(View.INVISIBLE);
                    doneLayout.setVisibility(View.VISIBLE);
                    middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
                    middleDfuStateTextView.setText("Update Error\nPlease start the Add-on kit app again.");
                    Log.i("DfuActivity", "onError : deviceAddress : " + deviceAddress + " // error : !connectionState");
                }
            }
        }, 6000);

    }

    /**
     * Returns true only when a scan is running after the call, whether it was started now or
     * earlier. It returns false without scanning if the device has no BLE support, if the coarse
     * location permission has to be requested first, or if the adapter is off and the user is
     * asked to turn it on.
     */
    private boolean startBleScanner() {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ENABLE_BT);
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            return false;
        }

        // The flag is set before startScan. A later call, for example from both result callbacks,
        // then leaves the running scan alone instead of adding another callback.
        if (bleScanState == false) {
            bleScanState = true;
            bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
            // Low-latency mode scans continuously. This suits the short 6000 ms window that
            // onCreate allows.
            ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // A filter built with no criteria matches every advertisement, so the name and RSSI
            // checks are all done in onScanResult.
            List<ScanFilter> scanFilters = Arrays.asList(new ScanFilter.Builder().build());
            scanCallbackClass = new ScanCallbackClass();
            bluetoothLeScanner.startScan(scanFilters, scanSettings, scanCallbackClass);
            Log.i("Bluetooth", "Scan CallBack");

        }
        return true;
    }

    /**
     * The scan that startBleScanner held back starts once the location permission is granted or
     * Bluetooth is switched on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grantResults length check guards against an empty result, which the platform can
        // deliver when the request is interrupted.
        if (requestCode == REQUEST_ENABLE_BT && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startBleScanner();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the enable dialog retries the scan. If the user refuses, nothing
        // happens here and the 6000 ms timeout shows the error layout.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startBleScanner();
        }
    }

    /**
     * Stops only when a scan was started and both the scanner and the callback exist. Clearing
     * bleScanState makes any later call do nothing, so it can be called from both the timeout and
     * onDestroy.
     */
    private void stopBleScanner() {
        if (bleScanState) {
            if (scanCallbackClass != null && bluetoothLeScanner != null) {
                bleScanState = false;
                bluetoothLeScanner.stopScan(scanCallbackClass);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister call in onPause, so DFU events update these
        // views only while the activity is in the foreground.
        DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);

    }

    @Override
    protected void onDestroy() {
        // The scan is stopped before super.onDestroy so the callback does not stay registered with
        // the scanner after the activity is gone.
        stopBleScanner();
        super.onDestroy();
    }

    /**
     * Receives scan results and decides which device to update. Only onScanResult does any work;
     * batch results and scan failures are ignored.
     */
    public class ScanCallbackClass extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Advertisements with no scan record or no device name are skipped, so getDeviceName
            // can be dereferenced safely below.
            if (result != null && result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null) {
                Log.i("DfuActivity", result.getScanRecord().getDeviceName());
                // compareTo returning 0 means an exact, case-sensitive match of the whole name.
                if (result.getScanRecord().getDeviceName().compareTo("IMLAB") == 0) {
                    // The RSSI must be strictly above -70 dBm. For example, -65 is accepted, while
                    // -70 and -85 are ignored and scanning continues.
                    if (result.getRssi() > -70) {
                        Log.i("DfuActivity", "DeviceFind, getDeviceName() == IMLAB");
                        // Scanning stops before the update starts, so later advertisements from
                        // the same device cannot start DfuService a second time.
                        stopBleScanner();
                        bluetoothDevice = result.getDevice();
                        Log.i("DfuActivity",fwVersionPath);
                            // Setting this flag here stops the pending timeout in onCreate from
                            // switching to the error layout.
                            connectionState = true;
                            // All four branches under this name build the same initiator for the
                            // found device: no bond kept, no foreground service, and experimental
                            // buttonless DFU disabled. They differ only in the raw zip passed to
                            // setZip. SCOPE_APPLICATION restricts the update to the application
                            // part of that zip.
                            if (fwVersionPath.compareTo("app_dfu_buddy_6.zip") == 0) {
                                Log.i("DfuActivity", "BUDDY Start");
                                final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                        .setDeviceName(bluetoothDevice.getName())
                                        .setKeepBond(false)
                                        .setForeground(false)
                                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                                starter.setZip(R.raw.app_dfu_buddy_6);
                                starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                                // start launches DfuService with this configuration. From then on,
                                // progress reaches the UI only through mDfuProgressListener.
                                starter.start(DfuActivity.this, DfuService.class);
                            }
                            else if (fwVersionPath.compareTo("app_dfu_prompt_6.zip") == 0) {
                                Log.i("DfuActivity", "PROMPOT Start");
                                final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                        .setDeviceName(bluetoothDevice.getName())
                                        .setKeepBond(false)
                                        .setForeground(false)
                                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                                starter.setZip(R.raw.app_dfu_prompt_6);
                                starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                                starter.start(DfuActivity.this, DfuService.class);
                            }
                            else if (fwVersionPath.compareTo(getString(R.string.dfu_cmd_uu0)) == 0) {
                                Log.e("DfuActivity", "Univ Start : uu02uu_ota_v2_3_0_2021_08_20");
                                final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                        .setDeviceName(bluetoothDevice.getName())
                                        .setKeepBond(false)
                                        .setForeground(false)
                                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                                starter.setZip(R.raw.uu02uu_ota_v2_3_0_2021_08_20);
                                starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                                starter.start(DfuActivity.this, DfuService.class);
                        }else if (fwVersionPath.compareTo(getString(R.string.dfu_cmd_uup)) == 0) {
                                //file of Pro Models

                                Log.e("DfuActivity", "Pro model dfu Start : uup2uu_ota_v1_0_7_2021_08_09");

                                final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                        .setDeviceName(bluetoothDevice.getName())
                                        .setKeepBond(false)
                                        .setForeground(false)
                                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                                starter.setZip(R.raw.uup2uu_ota_v1_0_7_2021_08_09);
                                starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                                starter.start(DfuActivity.this, DfuService.class);
                            }
                    }
                }
                else if (result.getScanRecord().getDeviceName().compareTo("DFU") == 0) {
                    if (result.getRssi() > -70) {
                        Log.i("DfuActivity", "DeviceFind, getDeviceName() == DFU");

                        stopBleScanner();
                        bluetoothDevice = result.getDevice();
                        Log.i("DfuActivity",fwVersionPath);
                            connectionState = true;

                            if (fwVersionPath.compareTo(getString(R.string.dfu_cmd_cube)) == 0) {
                                Log.i("DfuActivity", "Cube Pro Start");
                                final DfuServiceInitiator starter = new DfuServiceInitiator(bluetoothDevice.getAddress())
                                        .setDeviceName(bluetoothDevice.getName())
                                        .setKeepBond(false)
                                        .setForeground(false)
                                        .setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(false);
                                starter.setZip(R.raw.cprcubepro_v1_0_5_otadfu);
                                starter.setScope(DfuServiceInitiator.SCOPE_APPLICATION);
                                starter.start(DfuActivity.this, DfuService.class);
                            }
                        }

                }

            }

        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFailed(int errorCode) {

        }

    }

    /**
     * Maps DFU service events onto the three layouts. The connecting and starting callbacks do
     * nothing, so the prepare layout stays visible until onDfuProcessStarted.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDeviceConnecting(final String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarting(final String deviceAddress) {

        }

        @Override
        public void onDfuProcessStarted(final String deviceAddress) {
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            doneLayout.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onProgressChanged(final String deviceAddress, final int percent, final float speed, final float avgSpeed, final int currentPart, final int partsTotal) {
            middleDfuStateTextView.setText("Update is ongoing. \nPlease wait.");
            dfuUpdateStateProgressBar.setProgress(percent);
            dfuUpdateStateTextView.setText("" + percent + "%");
        }

        @Override
        public void onDfuCompleted(final String deviceAddress) {

            // The completed screen reuses the done layout and the same image as the error screens.
            // Only the message text differs.
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            doneLayout.setVisibility(View.VISIBLE);
            middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
            middleDfuStateTextView.setText("Update completed\nPlease start the Add-on kit app again.");
        }

        @Override
        public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
            super.onError(deviceAddress, error, errorType, message);

            // Any service error replaces whatever layout is showing with the done layout and the
            // error message. The error code, type and message go only to the log.
            prepareLayout.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
            doneLayout.setVisibility(View.VISIBLE);
            middleDfuStateImageView.setBackgroundResource(R.drawable.kit_update_1546);
            middleDfuStateTextView.setText("Update Error\nPlease start the Add-on kit app again.");
            Log.i("DfuActivity", "onError : deviceAddress : " + deviceAddress + " // error :"+error+" // errorType : "+ errorType +" // message : " + message);

        }
    };

    /**
     * Opens MainActivity and finishes this one, so pressing back afterwards does not return to the
     * update screen.
     */
    private View.OnClickListener doneOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DfuActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
