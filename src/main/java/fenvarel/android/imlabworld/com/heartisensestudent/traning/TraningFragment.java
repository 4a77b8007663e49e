/*
 * Drives the student's path from a connect-kit prompt, through a Bluetooth LE search, to a summary
 * of the connected manikin. The int field state acts as a three-step flow: 0 shows the connect
 * area, 1 the search list and 2 the connected kit. A touch on the connect area checks BLE support
 * and location permission, and startBleScanner, onRequestPermissionsResult and onActivityResult
 * then pass through the permission, Bluetooth-on and location-on checks until a scan starts;
 * ScanCallbackClass lists only advertisers whose type 0x14 record reads FEEA. Row taps, name
 * edits, calibration, color ID, start, disconnect and remote selection are all handed to the host
 * as SYSTEM_ENUMS codes through ITrainigFragment. Connection results come back through an
 * activity-scoped BleDeviceViewModel, whose observer sets state to 2 or back to 0 and redraws the
 * manikin, manufacturer, battery, color and breath-mode views.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinManufacturer;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the edit-name dialog's callback, so the dialog opened by editNickNameOnClickListener
 * can return the new name to iTrainingEditNameFragment with this fragment as its listener.
 */
public class TraningFragment extends Fragment implements TrainingEditNameFragment.ITrainingEditNameFragment{

    /**
     * Screen step shared by all listeners and the observer: 0 is the connect prompt, 1 is
     * searching and 2 is connected. Each touch or click handler that tests it acts only in its own
     * step, so a stray event in another step does nothing. onCreateView resets it to 0, and the
     * observer sets 2 on connect and 0 on disconnect.
     */
    private int state = 0;
    /**
     * One request code is used for both permission requests and for the enable-Bluetooth intent,
     * so onRequestPermissionsResult and onActivityResult each test it without telling these
     * sources apart.
     */
    private static final int REQUEST_ENABLE_BT = 11;
    private RelativeLayout connectToDeviceLayout;
    private TextView searchDeviceTextview;
    private RelativeLayout colorNumberLayout;
    private FrameLayout remoteSwitchButton;
    private TextView colorNumberTextView;
    private ImageButton calibrationImagebutton;
    private TextView calibrationNeedTextview;
    private BleDeviceInfoModel bleDeviceInfoModel;
    private BleDeviceViewModel bleDeviceViewModel;
    private TextView deviceNameTextview;
    private TextView manikinTextview;
    private ImageView manufactorImageview;
    private Button deviceDetailButton;
    private ImageView manikinImageview;
    private ScanCallbackClass scanCallbackClass;
    private Button addKitOrStartKitButton;
    private ConstraintLayout manikinConstraintLaytout;
    private TextView connectKitTextview;
    private TextView cancelTextview;
    private BleDeviceScanAdapter bleDeviceScanAdapter;
    /**
     * True from the moment startBleScanner starts a scan until stopBleScanner stops it; it keeps a
     * second startScan from being issued while one is active.
     */
    private boolean bleScanState = false;
    /**
     * Set only inside the connect touch handler: bleSupport comes from the BLE system feature, and
     * bleEnalbeState comes from the coarse location permission and then from whether the adapter
     * is on.
     */
    private boolean bleSupport = false;
    private boolean bleEnalbeState = false;
    /**
     * Allows one row tap per scan to start a connection; each new scan sets it true, and the first
     * tap or stopBleScanner clears it.
     */
    private boolean chooseDeviceState = false;
    /**
     * Passed to the scan adapter on cancel; in this class it is only ever set to false.
     */
    private boolean deviceDetailState = false;
    private ImageView batteryImageview;
    private TextView compressCheckTextView;
    private ListView scanDeviceListview;
    private LinearLayout searchProgressbarLayout;
    private LinearLayout searchDeviceLayout;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner bluetoothLeScanner;
    private TextView trainingGuidelineTextView;
    private TextView trainingPatientCycleTextView;
    private LinearLayout trainingCompressBreathEnableLayout;
    private TextView trainingCompressBreathEnableTextView;
    private ImageView trainingCompressBreathEnableImageView;

    /**
     * Host callback set by newInstance; every use in this class is null-checked, so with no host
     * the buttons do nothing.
     */
    public ITrainigFragment iTrainigFragment;

    /**
     * Created with the Looper of the thread that constructs the fragment; it runs
     * compressCheckRunnable three seconds after each scan start.
     */
    private Handler compressCheckHandler = new Handler();

    /**
     * Handles the connect area only in step 0. onTouch returns true for every event, and the first
     * event already moves state to 1, so the rest of the same gesture (move, up) falls through the
     * switch. The search view is shown before any check, so on a device without BLE, or where no
     * adapter is returned, the empty list stays on screen and nothing further happens.
     */
    public View.OnTouchListener connectToDeviceOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Log.i("First", state+" State");
            switch (state){
                case 0:
                {
                    state = 1;
                    connectToDeviceLayout.setVisibility(View.INVISIBLE);
                    searchDeviceLayout.setVisibility(View.VISIBLE);
                    manikinConstraintLaytout.setVisibility(View.INVISIBLE);

                    // BLE support is read from the package manager's system feature; without it
                    // only bleSupport is cleared and the handler ends.
                    if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        bleSupport = false;
                    }
                    else
                    {
                        bleSupport = true;
                        if (bleSupport)
                        {
                            // Coarse location is asked for first. If it is missing, the request is
                            // sent and the scan waits for onRequestPermissionsResult, which calls
                            // startBleScanner when every result is granted.
                            if (ContextCompat.checkSelfPermission(getActivity(),
                                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            {
                                requestPermissions(
                                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                        REQUEST_ENABLE_BT);
                                bleEnalbeState = false;
                            } else
                                {
                                    bleEnalbeState = true;
                                }

                            if (bleEnalbeState)
                            {
                                // With the permission held, the adapter is fetched here, so a
                                // later cancel or onDetach sees a non-null bluetoothAdapter and
                                // can stop the scan.
                                final BluetoothManager bluetoothManager =
                                        (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                                bluetoothAdapter = bluetoothManager.getAdapter();


                                // Ensures Bluetooth is available on the device and it is enabled. If not,
                                // displays a dialog requesting user permission to enable Bluetooth.
                                if (bluetoothAdapter != null) {
                                    // With Bluetooth off, the system enable dialog opens, and the
                                    // scan is left to onActivityResult once the user accepts.
                                    if (!bluetoothAdapter.isEnabled()) {
                                        bleEnalbeState = false;
                                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                                    }
                                    else
                                    {
                                        // The adapter is attached just before scanning so that
                                        // rows added by the scan callback appear in the list;
                                        // startBleScanner then repeats its own permission and
                                        // location checks.
                                        scanDeviceListview.setAdapter(bleDeviceScanAdapter);
                                        //Start scan
                                        startBleScanner();
                                    }
                                }

                            }


                        }


                    }
                } break;
            }
            return true;
        }
    };

    /**
     * Acts only while searching (step 1). It stops any running scan, empties the list, restores
     * the progress indicator for the next search and returns the screen to the connect prompt with
     * state 0. The test on bluetoothAdapter skips the stop when no adapter was ever fetched, which
     * also means no scan was started.
     */
    private View.OnTouchListener cancelOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            Log.i("Search", state+" State");
            switch (state)
            {
                case 1:
                {

                    if (bluetoothAdapter != null)
                    {
                        stopBleScanner();
                    }
                    
                    deviceDetailState = false;
                    bleDeviceScanAdapter.clear();
                    bleDeviceScanAdapter.deviceDetailUpdate(deviceDetailState);
                    bleDeviceScanAdapter.notifyDataSetChanged();
                    
                    searchProgressbarLayout.setVisibility(View.VISIBLE);
                    connectToDeviceLayout.setVisibility(View.VISIBLE);
                    searchDeviceLayout.setVisibility(View.INVISIBLE);
                    manikinConstraintLaytout.setVisibility(View.INVISIBLE);

                    state = 0;
                    //Cancel connect
                } break;
            }



            return true;
        }
    };

    /**
     * Start goes forward only when the shared model reports a connection; before any model
     * arrives, or after a disconnect, the dimmed button does nothing.
     */
    private View.OnClickListener addOrStartKitOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (bleDeviceInfoModel != null)
            {
                if (bleDeviceInfoModel.connectionState)
                {
                    if (iTrainigFragment != null)
                    {
                        // The host receives only the action code here; both the name and device
                        // arguments are null.
                        iTrainigFragment.iTrainingFragment(SYSTEM_ENUMS.TRAINING_CPR_SLOT_FRAGMNET, null, null);
                    }
                }
            }

        }
    };

    /**
     * Forwards calibration to the host; the observer makes this button unclickable when no breath
     * sensor is connected.
     */
    private View.OnClickListener breathCalibrationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iTrainigFragment != null)
            {
                iTrainigFragment.iTrainingFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT_BREATH_CALIBRATION, null, null);
            }
        }
    };

    private View.OnClickListener colorNumberOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (iTrainigFragment != null)
            {
                //Open the color ID change screen
                iTrainigFragment.iTrainingFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT_COLOR_ID_CHANGE, null, null);
            }
        }
    };

    /**
     * The edit dialog opens only for a connected kit and starts from the current nickname; its
     * result comes back through iTrainingEditNameFragment below.
     */
    private View.OnClickListener editNickNameOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (bleDeviceInfoModel != null)
            {
                if (bleDeviceInfoModel.connectionState)
                {
                    // The dialog is shown through the activity's fragment manager under the tag
                    // EDIT_NAME_DIALG, with this fragment passed as its listener.
                    TrainingEditNameFragment.newInstance(bleDeviceInfoModel.nickName, TraningFragment.this).show(
                            getActivity().getSupportFragmentManager(), "EDIT_NAME_DIALG");
                }
            }


        }
    };

    /**
     * Called by the edit-name dialog. The label changes locally at once and the host gets the name
     * as the second argument; when there is no host, neither happens.
     */
    @Override
    public void iTrainingEditNameFragment(String name) {
        Log.i("EditName", name);
        if (iTrainigFragment != null)
        {
            deviceNameTextview.setText(name);
            iTrainigFragment.iTrainingFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT_NAME_EDIT, name, null);
        }
    }

    /**
     * Disconnect acts only in step 2 and asks for confirmation first. The host performs the actual
     * disconnect, and the screen resets when the observer later sees connectionState false. The
     * message reads the nickname from bleDeviceInfoModel, which the observer has stored before it
     * sets state to 2.
     */
    private View.OnClickListener disconnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (state){
                case 2:
                {
                    //Disconnect
                    String mes = getString(R.string.Text_disconnect, bleDeviceInfoModel.nickName);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.Title_disconnect_manikin).setMessage(mes).setCancelable(false)
                            .setPositiveButton(R.string.Action_disconnect, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (iTrainigFragment != null)
                                    {
                                        iTrainigFragment.iTrainingFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT_DEVICE_DISCONNECT, null, null);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Cancel only closes the dialog; the connection and state stay
                                    // as they were.
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                } break;
            }

        }
    };

    /**
     * Posted three seconds after a scan starts; if no matching advertiser has been listed by then,
     * it reveals the hint text. It never hides the text; startBleScanner hides it before posting.
     */
    private Runnable compressCheckRunnable = new Runnable() {
        @Override
        public void run() {

            if (bleDeviceScanAdapter.getCount() == 0)
            {
                compressCheckTextView.setVisibility(View.VISIBLE);
            }


        }
    };
    
    /**
     * A row tap starts a connection only once per scan, because chooseDeviceState is cleared
     * before the host is called; a second tap just stops the scan. While connecting, the row swaps
     * its label and color for a progress bar. The scan is stopped on every tap.
     */
    private AdapterView.OnItemClickListener deviceOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (chooseDeviceState)
            {
                chooseDeviceState = false;

                TextView textView = (TextView) view.findViewById(R.id.fragment_training_device_scan_listview_textview);
                textView.setVisibility(View.INVISIBLE);

                RelativeLayout relativeLayout = (RelativeLayout) view.
                        findViewById(R.id.fragment_training_device_scan_listview_layout_color_layout);

                relativeLayout.setVisibility(View.INVISIBLE);

                ProgressBar progressBar = (ProgressBar) view.
                        findViewById(R.id.fragment_training_device_scan_listview_progressbar);
                progressBar.setVisibility(View.VISIBLE);

                if (iTrainigFragment != null)
                {
                    // The row position maps to the adapter's device list; the host receives that
                    // BluetoothDevice with TRAINING_FRAGMENT_CONNECT_DEVICE and a null name.
                    BluetoothDevice bluetoothDevice = bleDeviceScanAdapter.getBluetoothDevice(position);
                    //Connecting to device
                    iTrainigFragment.iTrainingFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT_CONNECT_DEVICE, null, bluetoothDevice);
                }
            }
            
            stopBleScanner();
        }
    };

    /**
     * Toggles the stored breath-sensor preference. Turning it off always works. Turning it on
     * needs a model whose breathSensorConnection is true; otherwise the tap changes nothing. The
     * observer sets this layout clickable on connect and unclickable on disconnect.
     */
    private View.OnClickListener compressBreathEnableOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A new StudentSenseLib is made for each tap; it is given the activity as context for
            // every read and write.
            StudentSenseLib studentSenseLib = new StudentSenseLib();
            if (studentSenseLib.getUseBreathSensor(getActivity()))
            {
                studentSenseLib.setUseBreathSensor(getActivity(), false);
                trainingCompressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boader_round_hand_only);
                trainingCompressBreathEnableImageView.setImageResource(R.drawable.compressions_temp);
                trainingCompressBreathEnableTextView.setText(getString(R.string.Handsonly_CPR));
            }
            else
            {
                if (bleDeviceInfoModel != null)
                {
                    if (bleDeviceInfoModel.breathSensorConnection)
                    {
                        studentSenseLib.setUseBreathSensor(getActivity(), true);
                        trainingCompressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boarder_round_conventional);
                        trainingCompressBreathEnableImageView.setImageResource(R.drawable.comp_and_breath);
                        trainingCompressBreathEnableTextView.setText(getString(R.string.conventional_CPR));
                    }
                }


            }
        }
    };

    /**
     * The one place where device-model updates reach this screen. A null model is stored and then
     * ignored, so the views stay as they were. A connected model sets step 2, empties the scan
     * list and redraws everything from the model; a disconnected one sets step 0 and dims the
     * controls. Because the LiveData hands over its latest value when observation starts, a kit
     * connected before this screen appeared is drawn right away.
     */
    private Observer<BleDeviceInfoModel> bleDeviceViewModelObserver = new Observer<BleDeviceInfoModel>() {
        @Override
        public void onChanged(BleDeviceInfoModel bleDeviceInfoModel) {
            
            TraningFragment.this.bleDeviceInfoModel = bleDeviceInfoModel;
            
            if (TraningFragment.this.bleDeviceInfoModel == null)
            {
                return;
            }
            
            if (TraningFragment.this.bleDeviceInfoModel.connectionState)
            {
                // Read before state is overwritten, and true only when the connection follows a
                // search started on this screen. Example: a model delivered as observation starts
                // finds state 0, so newlyConnected is false and the stored preference stays.
                boolean newlyConnected = state == 1;
                state = 2;
                // The list is emptied on every connected update, so rows from the finished search
                // do not reappear when the user searches again.
                bleDeviceScanAdapter.clear();
                bleDeviceScanAdapter.notifyDataSetChanged();
                searchProgressbarLayout.setVisibility(View.INVISIBLE);
                connectToDeviceLayout.setVisibility(View.INVISIBLE);
                searchDeviceLayout.setVisibility(View.INVISIBLE);
                // The start button becomes fully opaque red with white text and the start label;
                // the disconnect branch undoes each of these.
                addKitOrStartKitButton.setAlpha(1f);
                addKitOrStartKitButton.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.radius8_red_boarder_fill_red));
                addKitOrStartKitButton.setTextColor(Color.parseColor("#FFFFFF"));
                addKitOrStartKitButton.setText(R.string.start);
                trainingGuidelineTextView.setAlpha(1f);
                trainingPatientCycleTextView.setAlpha(1f);
                trainingCompressBreathEnableLayout.setAlpha(1f);
                trainingCompressBreathEnableLayout.setClickable(true);
                if (bleDeviceInfoModel.breathSensorConnection)
                {
                    // A calibrated sensor shows the plain calibration icon; an uncalibrated one
                    // shows the needed icon plus the hint text. Both stay clickable and open
                    // calibration.
                    if (bleDeviceInfoModel.breathSensorCalibrationState)
                    {
                        calibrationImagebutton.setClickable(true);
                        calibrationImagebutton.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.calibration_circle));
                        calibrationImagebutton.setVisibility(View.VISIBLE);
                        calibrationNeedTextview.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        calibrationImagebutton.setClickable(true);
                        calibrationImagebutton.setImageDrawable(getActivity().getResources()
                                .getDrawable(R.drawable.cali_needed));
                        calibrationImagebutton.setVisibility(View.VISIBLE);
                        calibrationNeedTextview.setVisibility(View.VISIBLE);
                    }

                    trainingGuidelineTextView.setAlpha(1f);
                    trainingPatientCycleTextView.setAlpha(1f);
                    trainingCompressBreathEnableLayout.setAlpha(1f);
                    trainingCompressBreathEnableLayout.setClickable(true);

                    // When a device with a breath sensor connects from this screen's search
                    // (state 1), the preference is set to true and the label shows conventional.
                    // Later updates and a new training screen keep the user's choice.
                    StudentSenseLib studentSenseLib = new StudentSenseLib();
                    if (newlyConnected)
                    {
                        studentSenseLib.setUseBreathSensor(getActivity(), true);
                        trainingCompressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boarder_round_conventional);
                        trainingCompressBreathEnableImageView.setImageResource(R.drawable.comp_and_breath);
                        trainingCompressBreathEnableTextView.setText(getString(R.string.conventional_CPR));
                    }
                }
                else
                {
                    // With no breath sensor, hands-only is forced both on screen and in the stored
                    // preference, and the calibration button shows a no-sensor icon and ignores
                    // clicks.
                    trainingCompressBreathEnableLayout.setAlpha(1f);
                    trainingCompressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boader_round_hand_only);
                    trainingCompressBreathEnableImageView.setImageResource(R.drawable.compressions_temp);
                    trainingCompressBreathEnableTextView.setText(getString(R.string.Handsonly_CPR));

                    StudentSenseLib studentSenseLib = new StudentSenseLib();
                    studentSenseLib.setUseBreathSensor(getActivity(), false);

                    calibrationNeedTextview.setVisibility(View.INVISIBLE);
                    calibrationImagebutton.setClickable(false);
                    calibrationImagebutton.setImageDrawable(getActivity().getResources()
                            .getDrawable(R.drawable.no_bm_icon));
                    calibrationImagebutton.setVisibility(View.VISIBLE);
                }


                deviceNameTextview.setText(bleDeviceInfoModel.nickName);
                // Manikin art is chosen by comparing the identifier's manikin with each known
                // value in turn; the first match wins, and any other value gets the unknown image.
                // Without an identifier, the manikin area keeps its earlier visibility.
                if (bleDeviceInfoModel.hsModelIdentifier != null)
                {
                    manikinConstraintLaytout.setVisibility(View.VISIBLE);
                    if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BasicBuddy))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.buddy);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Prompt))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.prompt);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.PromptBaby))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.basic_billy_baby);
                    }

                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuBasic))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.ambu_man_basic_manikin);
                        manufactorImageview.setVisibility(View.VISIBLE);
                        manufactorImageview.setImageResource(R.drawable.ambu_basic);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuSam))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_ambu);
                        manufactorImageview.setVisibility(View.VISIBLE);
                        manufactorImageview.setImageResource(R.drawable.ambu_sam);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuJunior))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.ambu_junior_manikin);
                        manufactorImageview.setVisibility(View.VISIBLE);
                        manufactorImageview.setImageResource(R.drawable.ambu_junior);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuBaby))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.ambu_baby_manikin);
                        manufactorImageview.setVisibility(View.VISIBLE);
                        manufactorImageview.setImageResource(R.drawable.ambu_baby);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.ManCompression))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.ambu_man_compression_manikin);
                        manufactorImageview.setVisibility(View.VISIBLE);
                        manufactorImageview.setImageResource(R.drawable.ambu_compression);
                    }

                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.ThreeBBasicBilly))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.basic_billy);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BestCPR_Nurugo))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.nurugo);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Prestan))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.prestan_ultralite);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BabyBuddy))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.buddy_baby);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.PromptBaby))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.prompt_baby);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Brayden))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_brdn);
                    }

                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Anne))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_anne);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.LittleAnne))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_anne_jr);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.TERi))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.geri);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.LittleAnneQCPR))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_anne_jr);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuInstrument))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_ambu_inst);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_cb);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube_pro))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_cb);
                    }
                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BT_CPTA))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_bt);
                    }

                    else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Actar_D_fib))
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.manikin_actr);
                    }
                    else
                    {
                        manikinImageview.setVisibility(View.VISIBLE);
                        manikinImageview.setImageResource(R.drawable.unknown_manikin);
                    }

                    // Hides any logo a manikin branch above has shown; only the manufacturer check
                    // below can show it again.
                    manufactorImageview.setVisibility(View.INVISIBLE);

                    // Nasco, ThreeBScientific, BestCPR, Prestan and IMLAB show a logo and hide the
                    // text. Ambu, Laerdal and Innosonian show the manufacturer's name as text. Any
                    // other manufacturer shows the manikin's name as text. With no manufacturer,
                    // both the logo and the text stay hidden.
                    if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer != null)
                    {
                        if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.Nasco))
                        {
                            manufactorImageview.setVisibility(View.VISIBLE);
                            manufactorImageview.setImageResource(R.drawable.nascohealthcare);

                            manikinTextview.setVisibility(View.INVISIBLE);

                        }
                        else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.Ambu))
                        {
                            manufactorImageview.setVisibility(View.INVISIBLE);
                            manikinTextview.setVisibility(View.VISIBLE);
                            manikinTextview.setText(bleDeviceInfoModel.
                                    hsModelIdentifier.manikinManufacturer.toString());
                        }
                        else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.ThreeBScientific))
                        {
                            manufactorImageview.setVisibility(View.VISIBLE);
                            manufactorImageview.setImageResource(R.drawable.three_b_logo);

                            manikinTextview.setVisibility(View.INVISIBLE);
                        }
                        else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.BestCPR))
                        {
                            manufactorImageview.setVisibility(View.VISIBLE);
                            manufactorImageview.setImageResource(R.drawable.best_cpr_logo);

                            manikinTextview.setVisibility(View.INVISIBLE);
                        }
                        else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.Prestan))
                        {
                            manufactorImageview.setVisibility(View.VISIBLE);
                            manufactorImageview.setImageResource(R.drawable.prestan_logo);

                            manikinTextview.setVisibility(View.INVISIBLE);
                        }
                        else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.Laerdal))
                        {
                            manufactorImageview.setVisibility(View.INVISIBLE);
                            manikinTextview.setVisibility(View.VISIBLE);
                            manikinTextview.setText(bleDeviceInfoModel.
                                    hsModelIdentifier.manikinManufacturer.toString());
                        }
                        else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.Innosonian))
                        {
                            manufactorImageview.setVisibility(View.INVISIBLE);
                            manikinTextview.setVisibility(View.VISIBLE);
                            manikinTextview.setText(bleDeviceInfoModel.
                                    hsModelIdentifier.manikinManufacturer.toString());
                        }
                        else if (bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer
                                .equals(HSManikinManufacturer.IMLAB))
                        {
                            manufactorImageview.setVisibility(View.VISIBLE);
                            manufactorImageview.setImageResource(R.drawable.imlab_3060);

                            manikinTextview.setVisibility(View.INVISIBLE);
                            // The text is filled in but stays hidden, so only the logo appears.
                            manikinTextview.setText(bleDeviceInfoModel.
                                    hsModelIdentifier.manikinManufacturer.toString());
                        }
                        else
                        {
                            manufactorImageview.setVisibility(View.INVISIBLE);
                            String mainfacture = bleDeviceInfoModel.hsModelIdentifier.manikin.toString();
                            Log.i("ManikinValue", mainfacture);
                            //Show the manikin's name
                            manikinTextview.setVisibility(View.VISIBLE);
                            manikinTextview.setText(mainfacture);
                        }
                    }
                    else
                    {
                        manufactorImageview.setVisibility(View.INVISIBLE);
                        manikinTextview.setVisibility(View.INVISIBLE);
                    }

                }
                
                // For TERi the battery icon is hidden with GONE, so it takes no layout space, yet
                // its drawable is still set below.
                if (bleDeviceInfoModel.hsModelIdentifier != null
                        && bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.TERi))
                {
                    //Hide the battery for this manikin
                    batteryImageview.setVisibility(View.GONE);
                }
                else
                {
                    batteryImageview.setVisibility(View.VISIBLE);
                }

                // The thresholds are strict greater-than tests: 86 or more shows full, 51 to 85
                // three quarters, 16 to 50 a quarter, and 15 or less the lowest icon. Example: a
                // level of 50 fails > 50 but passes > 15, so battery_25 is used.
                if (bleDeviceInfoModel.batteryLevel > 85)
                {
                    batteryImageview.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.battery_100));
                }
                else if (bleDeviceInfoModel.batteryLevel > 50)
                {
                    batteryImageview.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.battery_75));
                }
                else if (bleDeviceInfoModel.batteryLevel > 15)
                {
                    batteryImageview.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.battery_25));
                }
                else
                {
                    batteryImageview.setBackground(getActivity().getResources()
                            .getDrawable(R.drawable.battery_5));
                }


                // The color ID appears only when the kit supports it and color is non-zero. Colors
                // 1 to 6 select round_color_id_0 to round_color_id_5, one below the value; any
                // other non-zero value keeps the earlier background. Example: color 3 shows
                // round_color_id_2, with the kit's number as text.
                if (bleDeviceInfoModel.colorIdSupport)
                {
                    if (bleDeviceInfoModel.color == 0)
                    {
                        colorNumberLayout.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        colorNumberLayout.setVisibility(View.VISIBLE);

                        switch (bleDeviceInfoModel.color)
                        {
                            case 1:
                            {
                                colorNumberLayout.setBackgroundResource(R.drawable.round_color_id_0);
                            } break;
                            case 2:
                            {
                                colorNumberLayout.setBackgroundResource(R.drawable.round_color_id_1);
                            } break;
                            case 3:
                            {
                                colorNumberLayout.setBackgroundResource(R.drawable.round_color_id_2);
                            } break;
                            case 4:
                            {
                                colorNumberLayout.setBackgroundResource(R.drawable.round_color_id_3);
                            } break;
                            case 5:
                            {
                                colorNumberLayout.setBackgroundResource(R.drawable.round_color_id_4);
                            } break;
                            case 6:
                            {
                                colorNumberLayout.setBackgroundResource(R.drawable.round_color_id_5);
                            } break;
                        }

                        if (bleDeviceInfoModel.color == 0)
                        {
                            colorNumberTextView.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            colorNumberTextView.setVisibility(View.VISIBLE);
                            // The number is turned into text with String.valueOf and is shown
                            // whichever color case matched.
                            colorNumberTextView.setText(String.valueOf(bleDeviceInfoModel.number));
                        }

                    }
                }
                else
                {
                    colorNumberLayout.setVisibility(View.INVISIBLE);
                }

            }
            else
            {
                // On disconnection, state 0 brings back the connect prompt, the list is cleared,
                // and guideline, cycle, breath mode and the start button are dimmed, with the
                // button now reading Kit_needed. Breath-mode and calibration views are not reset
                // here; the next connected model redraws them.
                Log.i("Disconnection", "View Disconnection");
                state = 0;
                trainingGuidelineTextView.setAlpha(0.3f);
                trainingPatientCycleTextView.setAlpha(0.3f);
                trainingCompressBreathEnableLayout.setAlpha(0.3f);
                trainingCompressBreathEnableLayout.setClickable(false);

                bleDeviceScanAdapter.clear();
                bleDeviceScanAdapter.notifyDataSetChanged();
                searchProgressbarLayout.setVisibility(View.VISIBLE);
                connectToDeviceLayout.setVisibility(View.VISIBLE);
                searchDeviceLayout.setVisibility(View.INVISIBLE);
                manikinConstraintLaytout.setVisibility(View.INVISIBLE);
                addKitOrStartKitButton.setAlpha(0.3f);
                addKitOrStartKitButton.setBackgroundResource(R.drawable.radius8_black30_boarder);
                addKitOrStartKitButton.setTextColor(Color.parseColor("#585858"));
                addKitOrStartKitButton.setText(R.string.Kit_needed);
            }


            
            
        }

    };

    public TraningFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the host callback directly on the instance rather than in the arguments. A copy built
     * through the empty constructor has no host, and the null checks then leave its buttons
     * without effect.
     */
    public static TraningFragment newInstance(ITrainigFragment iTrainigFragment) {
        TraningFragment fragment = new TraningFragment();
        fragment.iTrainigFragment = iTrainigFragment;
        return fragment;
    }

    /**
     * Finds each view, wires every listener and fills the parts that come from stored settings
     * (guideline, patient and cycle, breath mode) before any device data arrives. The start button
     * begins at 30% alpha, and the calibration and wake-up hints begin hidden. state is reset to 0
     * at the end, so each new view starts at the connect prompt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_traning, container, false);

        StudentSenseLib lib = new StudentSenseLib();

        connectToDeviceLayout = (RelativeLayout) view.findViewById(R.id.fragment_training_middle_add_device_layout);
        connectToDeviceLayout.setOnTouchListener(connectToDeviceOnTouchListener);

        searchDeviceLayout = (LinearLayout) view.findViewById(R.id.fragment_training_middle_add_device_listview_layout);
        manikinConstraintLaytout = (ConstraintLayout) view.findViewById(R.id.fragment_training_manikin_parent_layout);
        connectKitTextview = (TextView) view.findViewById(R.id.fragment_training_connect_kit_textview);
        cancelTextview = (TextView) view.findViewById(R.id.ragment_training_middle_add_device_cancel_textview);
        searchDeviceTextview = (TextView) view.findViewById(R.id.fragment_training_middle_searching_textview);
        searchProgressbarLayout = (LinearLayout) view.findViewById(R.id.fragment_training_middle_add_device_progress_bar_layout);

        view.findViewById(R.id.ragment_training_middle_add_device_cancel_textview).setOnTouchListener(cancelOnTouchListener);

        scanDeviceListview = (ListView) view.findViewById(R.id.fragment_training_middle_add_device_listview);
        scanDeviceListview.setOnItemClickListener(deviceOnItemClickListener);
        // The adapter is created here, but it is attached to the list only when a scan is about to
        // start.
        bleDeviceScanAdapter = new BleDeviceScanAdapter(getActivity());

        compressCheckTextView = (TextView) view.findViewById(R.id.fragment_training_middle_compress_check_to_wake_up_textview);
        compressCheckTextView.setVisibility(View.INVISIBLE);

        batteryImageview = (ImageView) view.findViewById(R.id.fragment_traning_battery_imageview);

        deviceDetailButton = (Button) view.findViewById(R.id.ragment_training_middle_add_device_detail_button);
        deviceDetailButton.setVisibility(View.INVISIBLE);

        manikinImageview = (ImageView) view.findViewById(R.id.fragment_training_manikin_imageview);
        manufactorImageview = (ImageView) view.findViewById(R.id.fragment_training_manikin_manufacture_imageview);
        deviceNameTextview = (TextView) view.findViewById(R.id.fragment_training_manikin_device_name);

        manikinTextview = (TextView) view.findViewById(R.id.fragment_training_manikin_manufacturer_textview);
        addKitOrStartKitButton = (Button) view.findViewById(R.id.fragment_training_add_kit_start_kit_button);
        addKitOrStartKitButton.setOnClickListener(addOrStartKitOnClickListener);
        addKitOrStartKitButton.setAlpha(0.3f);

        calibrationImagebutton = (ImageButton) view.findViewById(R.id.fragment_training_breath_calibration_imagebutton);
        calibrationImagebutton.setOnClickListener(breathCalibrationOnClickListener);
        calibrationNeedTextview = (TextView) view.findViewById(R.id.fragment_training_breath_calibration_need_textview);
        calibrationNeedTextview.setVisibility(View.INVISIBLE);

        view.findViewById(R.id.fragment_training_manikin_edit).setOnClickListener(editNickNameOnClickListener);
        view.findViewById(R.id.fragment_training_disconnect).setOnClickListener(disconnectOnClickListener);

        // Guideline and patient age are stored as raw values in StudentSenseLib and turned into
        // display text through their enums.
        CPR_GUIDELINE cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(lib.getGuideLine(getActivity()));

        trainingGuidelineTextView = (TextView) view.findViewById(R.id.fragment_training_guideline_textview);
        trainingGuidelineTextView.setText(cpr_guideline.toString(getActivity()));

        HSManikinAge hsManikinAge = HSManikinAge.getEnumFromString(lib.getPatient(getActivity()));
        String ageText = HSManikinAge.getNameStringValue(getActivity(), hsManikinAge);
        int cycle = lib.getCycle(getActivity());

        String cycleText;
        // A stored cycle of 5 is shown as unlimited; any other value is shown one higher. Example:
        // a stored cycle of 2 reads as the age text, a bar, then 3 and the cycle word.
        if (cycle == 5)
        {
            cycleText = ageText + " | " + getString(R.string.Set_unlimit) + " " + getString(R.string.Set_cycle);
        }
        else
        {
            cycleText = ageText + " | " + String.valueOf((cycle + 1)) + " " +
                    getString(R.string.Set_cycle);
        }
        trainingPatientCycleTextView = (TextView) view.findViewById(R.id.fragment_training_patient_cycle_textview);
        trainingPatientCycleTextView.setText(cycleText);

        trainingCompressBreathEnableLayout = (LinearLayout) view.findViewById(R.id.fragment_training_compress_breath_enable_layout);
        trainingCompressBreathEnableImageView =
                (ImageView) view.findViewById(R.id.fragment_training_compress_breath_enable_imageview);
        trainingCompressBreathEnableTextView =
                (TextView) view.findViewById(R.id.fragment_training_compress_breath_enable_textview);
        trainingCompressBreathEnableLayout.setOnClickListener(compressBreathEnableOnClickListener);
        colorNumberLayout = (RelativeLayout) view.findViewById(R.id.fragment_training_color_number_color_layout);

        colorNumberTextView = (TextView) view.findViewById(R.id.fragment_training_color_number_number_textview);
        colorNumberLayout.setOnClickListener(colorNumberOnClickListener);

        // The breath-mode view starts from the stored preference, so a choice made on an earlier
        // screen holds until a connection changes it.
        if (lib.getUseBreathSensor(getActivity()))
        {
            trainingCompressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boarder_round_conventional);
            trainingCompressBreathEnableImageView.setImageResource(R.drawable.comp_and_breath);
            trainingCompressBreathEnableTextView.setText(getString(R.string.conventional_CPR));
        }
        else
        {
            trainingCompressBreathEnableLayout.setBackgroundResource(R.drawable.rect_boader_round_hand_only);
            trainingCompressBreathEnableImageView.setImageResource(R.drawable.compressions_temp);
            trainingCompressBreathEnableTextView.setText(R.string.Handsonly_CPR);
        }

        // The remote toggle forwards REMOTE_MODE_SELECT_REMOTE to the host. Here it is shown only
        // when the static MainActivity.isRemoteActivated is set; otherwise its layout visibility
        // stays. showRemoteToggleButton and hideRemoteToggleButton change it later.
        remoteSwitchButton = (FrameLayout) view.findViewById(R.id.fragment_training_remote_toggle_frame_layout);
        remoteSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iTrainigFragment != null)
                {
                    iTrainigFragment.iTrainingFragment(SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE, null, null);
                }
            }
        });

        if (MainActivity.isRemoteActivated) {
            remoteSwitchButton.setVisibility(View.VISIBLE);
        }

        state = 0;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewModel comes from the activity, so this BleDeviceViewModel is shared with any
        // other screen of that activity. The observer is tied to this fragment's lifecycle and
        // stops when the fragment is destroyed.
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);
        bleDeviceViewModel.getBluetoothDeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);
    }

    /**
     * Both toggle methods need onCreateView to have run, since remoteSwitchButton is assigned
     * there.
     */
    public void showRemoteToggleButton() {
        remoteSwitchButton.setVisibility(View.VISIBLE);
    }

    public void hideRemoteToggleButton() {
        remoteSwitchButton.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Reads as many results as were requested: one from the connect button, four from
        // startBleScanner.
        // REQUEST_ENABLE_BT is shared by both permission requests and by the enable-Bluetooth
        // intent. Any other request code falls to the else branch and starts a scan.
        if (requestCode == REQUEST_ENABLE_BT
                && ((grantResults.length == 0) ||
                    (grantResults[0] != PackageManager.PERMISSION_GRANTED) ||
                    (grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED) ||
                    (grantResults.length > 2 && grantResults[2] != PackageManager.PERMISSION_GRANTED) ||
                    (grantResults.length > 3 && grantResults[3] != PackageManager.PERMISSION_GRANTED)))
        {
            // A denial only shows an information dialog whose OK button just closes it. No scan
            // starts, and the screen stays on the search view until the user cancels.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Permission").setMessage("CPR add-on kit student need Bluetooth and Storage write permission").setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            builder.show();
        }
        else
        {
            // With every result granted, the adapter is attached and startBleScanner runs again,
            // which either scans or asks for the next missing piece.
            scanDeviceListview.setAdapter(bleDeviceScanAdapter);
            //Start scan
            startBleScanner();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // Runs only when the user accepted. startBleScanner checks isEnabled again and
        // asks once more if Bluetooth is still off.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK)
        {

            // The adapter is attached again before scanning, so rows appear whichever path led
            // here.
            scanDeviceListview.setAdapter(bleDeviceScanAdapter);
            //Start scan
            startBleScanner();

        }
    }

    /**
     * Returns true only when the scan branch is reached, including when a scan is already running.
     * It returns false when BLE is missing, permissions are requested, Bluetooth must be enabled
     * or location is off. The permission and Bluetooth paths come back here through
     * onRequestPermissionsResult and onActivityResult; the location path only opens the system
     * settings.
     */
    private boolean startBleScanner()
    {
        // Scanning needs BLE support and all of the permissions below.
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {

            int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION);

            int permissionCoarseCheck = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            int permissionBluetooth = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.BLUETOOTH);

            int permissionBluetoothAdmin = ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.BLUETOOTH_ADMIN);

            if ((permissionCheck != PackageManager.PERMISSION_GRANTED)
                    || (permissionCoarseCheck != PackageManager.PERMISSION_GRANTED)
                    || (permissionBluetooth != PackageManager.PERMISSION_GRANTED)
                    || (permissionBluetoothAdmin != PackageManager.PERMISSION_GRANTED))
            {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN},
                        REQUEST_ENABLE_BT);
            }
            else
            {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                // A provider query that throws counts as disabled. Scanning needs at least one of
                // GPS or network location on; for example, GPS off and network on still lets the
                // scan start.
                boolean gpsEnabled = false;
                try
                {
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                }catch (Exception e){

                }
                boolean networkEnabled = false;
                try
                {
                    networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }catch (Exception e){

                }
                
                // Bluetooth is tested before location, so a phone with both off is asked to enable
                // Bluetooth first and sees the location dialog on the next pass.
                if (!bluetoothAdapter.isEnabled())
                {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                else if (!gpsEnabled && !networkEnabled)
                {

                    // Location off: the dialog's button opens the system location settings. A
                    // failure to start that activity is swallowed, and the dialog closes either
                    // way.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Location services not enabled.\nPlease enable location services")
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    try
                                    {
                                        getActivity().startActivity(new Intent(android.provider.Settings
                                                .ACTION_LOCATION_SOURCE_SETTINGS));
                                    }catch (Exception e){}

                                    dialog.cancel();
                                }
                            });
                    builder.show();
                }
                else
                {
                    // Start only one scan at a time
                    if (!bleScanState)
                    {
                        bleScanState = true;
                        // chooseDeviceState is set again with every new scan, allowing one row tap
                        // for it.
                        chooseDeviceState = true;

                        bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();
                        // Balanced mode with a single empty filter, which matches every
                        // advertiser; narrowing to kits happens in ScanCallbackClass.
                        ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
                        List<ScanFilter> filter = Arrays.asList(new ScanFilter.Builder().build());
                        scanCallbackClass = new ScanCallbackClass();
                        bluetoothLeScanner.startScan(filter, scanSettings, scanCallbackClass);

                        compressCheckTextView.setVisibility(View.INVISIBLE);
                        // Removing any pending check first leaves exactly one hint timer, measured
                        // from the latest scan start.
                        compressCheckHandler.removeCallbacks(compressCheckRunnable);
                        compressCheckHandler.postDelayed(compressCheckRunnable, 3000);
                    }

                    return true;
                }

            }


        }

        return false;
    }

    /**
     * Does nothing unless a scan is marked running and both the callback and the scanner exist.
     * The flags are cleared only when stopScan is actually called.
     */
    private void stopBleScanner()
    {
        if (bleScanState)
        {
            if (scanCallbackClass != null)
            {
                if (bluetoothLeScanner != null)
                {
                    bleScanState = false;
                    chooseDeviceState = false;
                    bluetoothLeScanner.stopScan(scanCallbackClass);
                }
            }

        }

    }

    /**
     * Detaching stops a running scan. The adapter test skips this when no adapter was ever
     * fetched, and in that case no scan was started, since startBleScanner fetches the adapter
     * before scanning.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        if (bluetoothAdapter != null)
        {
            stopBleScanner();
        }
    }

    /**
     * One host callback for every action. The first argument names the action, the second carries
     * a name only for TRAINING_FRAGMENT_NAME_EDIT, and the third a device only for
     * TRAINING_FRAGMENT_CONNECT_DEVICE; every other call passes null for both.
     */
    public interface ITrainigFragment{
        public void iTrainingFragment(SYSTEM_ENUMS systemEnums, String name, BluetoothDevice bluetoothDevice);
    }

    /**
     * An inner class, so its callbacks can reach the fragment's adapter and views. Filtering runs
     * on each single result, while the batch-result and scan-failure handlers are empty.
     */
    public class ScanCallbackClass extends ScanCallback{

        // Maps each advertising record type to its data as hex, bytes in reverse order
        private Map<Integer,String> ParseRecord(byte[] scanRecord) {
            Map<Integer,String> recordMap = new HashMap<Integer, String>();
            // Each record is a length byte, a type byte, then length-1 data bytes, so the next
            // record starts length+1 bytes later. Example: bytes 03 02 34 12 give key 2 with value
            // 1234 (indexes 2 to 3 copied, then reversed), and the next record starts at index 4.
            int start_byte = 0;
            while(start_byte < scanRecord.length){
                int data_length = scanRecord[start_byte] & 0xFF;
                // A zero length, a length byte with no type after it, or a zero type ends the
                // parse, and the map built so far is returned.
                if(data_length == 0) break;
                if(start_byte + 1 >= scanRecord.length) break;
                // The type is read without & 0xFF, so type bytes of 0x80 and above become negative
                // keys (0xFF is stored as -1); the 0x14 lookup is unaffected.
                int field_type = scanRecord[start_byte + 1];

                if(field_type == 0) break;

                // The end index is capped at the array length, so a record that claims more bytes
                // than remain is cut short. A record of length 1 gives an empty copy and no map
                // entry.
                byte[] data_b = Arrays.copyOfRange(scanRecord,start_byte + 2,
                        Math.min(start_byte + data_length + 1, scanRecord.length));

                if(data_b != null && data_b.length > 0) {
                    StringBuilder stringBuilder = new StringBuilder(data_b.length * 2);

                    // Bytes are appended from last to first, each as two uppercase hex digits; a
                    // later record of the same type replaces the earlier entry.
                    for (int i_byte = data_b.length - 1; i_byte >= 0; --i_byte)
                        stringBuilder.append(String.format("%02X", data_b[i_byte]));

                    recordMap.put(field_type, stringBuilder.toString());
                }
                /* Get the next record*/
                start_byte += data_length + 1;
            }
            return recordMap;
        }

        /**
         * Only results that carry a device name and a type 0x14 record equal to FEEA are listed;
         * all others are dropped without notice. The first accepted device hides the search
         * progress indicator and the detail button.
         */
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result != null)
            {
                if (result.getScanRecord() != null)
                {
                    if (result.getScanRecord().getDeviceName() != null)
                    {
                        Log.i("ScanResult",result.getScanRecord().getDeviceName());

                        Map<Integer,String> recordMap = ParseRecord(result.getScanRecord().getBytes());
                        if (recordMap != null)
                        {
                            if (recordMap.containsKey(0x14))
                            {
                                if ("FEEA".equals(recordMap.get(0x14)))
                                {
                                    // An adapter count of 0 means this is the first kit of the
                                    // search, so the progress view is removed with GONE; cancel
                                    // and disconnect make it visible again.
                                    if (bleDeviceScanAdapter.getCount() == 0)
                                    {
                                        deviceDetailButton.setVisibility(View.INVISIBLE);
                                        searchProgressbarLayout.setVisibility(View.GONE);
                                    }

                                    byte[] scanData = result.getScanRecord().getBytes();
                                    byte[] out = new byte[4];

                                    // A second parse of the same bytes as a small state machine:
                                    // state 0 reads a length, state 1 a type, and state 2 the
                                    // record's remaining bytes, with index counting the type plus
                                    // data bytes until it reaches the length. This local state is
                                    // separate from the fragment's state field and hides it.
                                    int data_len = 0;
                                    int state = 0;
                                    int data_type = 0;
                                    int index = 0;

                                    // Collect the manufacturer specific data (type 0xFF)
                                    for (int i=0; i<scanData.length;i++)
                                    {
                                        if (state == 0)
                                        {
                                            data_len = scanData[i] & 0xFF;
                                            Log.i("ParseData", (data_len + " " + "LEN"));
                                            state = 1;
                                        }
                                        else if (state == 1)
                                        {
                                            data_type = scanData[i] & 0xFF;
                                            index ++;
                                            Log.i("ParseData", (data_type + " " + "TYPE"));
                                            state = 2;
                                        }
                                        else if (state == 2)
                                        {
                                            // Only the first four data bytes of a 0xFF record land
                                            // in out. Example: length 07, type FF and data d0 to
                                            // d5 fill out with d0 to d3 and skip d4 and d5; index
                                            // then reaches 7 and the next length is read. With no
                                            // 0xFF record, out stays all zero.
                                            if (data_type == 0xFF && index - 1 < out.length)
                                            {
                                                out[index - 1] = scanData[i];
                                                Log.i("ParseData", (out[index - 1] + " " + "Input"));
                                            }

                                            if (++index >= data_len)
                                            {
                                                index = 0;
                                                state = 0;
                                            }
                                        }
                                    }

                                    // The third and fourth manufacturer bytes go to the adapter
                                    // along with the device and the raw record; notifying right
                                    // after makes the row appear.
                                    bleDeviceScanAdapter.addDevice(result.getDevice(), result.getScanRecord().getBytes()
                                            , out[2] , out[3]);

                                    bleDeviceScanAdapter.notifyDataSetChanged();


                                }


                            }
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
     * Holds references to one scan row's name text, color layout and number text.
     */
    static class ViewHolder {
        TextView deviceNameTextView;
        RelativeLayout deviceColorLayout;
        TextView deviceNumberTextView;
    }
}
