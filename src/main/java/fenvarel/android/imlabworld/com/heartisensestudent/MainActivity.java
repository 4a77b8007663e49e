/*
 * Runs the app's main screen: it binds BleService, turns GATT connect and disconnect broadcasts
 * into calibration, firmware-update and remote-mode flows, and swaps the fragments shown in two
 * ViewFlippers. Hosted fragments report user actions through the callback interfaces implemented
 * here. These methods route each action to onTrainingFragmentChange, onResultFragmentChange,
 * onSettingsFragmentChange or to a viewFlipper child (0 tabs, 1 tutorial, 2 calibration overlay, 3
 * PDF creation). The SYSTEM_ENUMS fields remember which screen each tab and the remote flow is on,
 * so bottom-navigation taps and back presses can rebuild that screen or step back from it.
 * bleService stays null until the asynchronous bind completes, which is why so many paths check it
 * first.
 */
package fenvarel.android.imlabworld.com.heartisensestudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.ble.BleService;
import fenvarel.android.imlabworld.com.heartisensestudent.color_number.ColorNumberControlFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.onboard.OnBoardViewPagerAdapter;
import fenvarel.android.imlabworld.com.heartisensestudent.remote.JoinSessionFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.remote.ModeSelectionFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.remote.SessionStudentInfoFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.remote.SessionTraningFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.remotetab.RemoteFragmentNameEnum;
import fenvarel.android.imlabworld.com.heartisensestudent.remotetab.RemoteTabViewModel;
import fenvarel.android.imlabworld.com.heartisensestudent.result.CreatePdfFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.result.ResultFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.settings.LocalHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.settings.SettingsFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.BreathCalibrationFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.CPRTrainingResultFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.CPRTrainingSlotFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.CompressionCalibrationFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.TraningFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.UnivModelCalibrationFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.io.File;
import java.util.List;

/**
 * Implements the callback interfaces of the fragments it hosts, so those fragments report events
 * to this one activity and the activity, not the fragment, decides which screen comes next.
 */
public class MainActivity extends FragmentActivity implements TraningFragment.ITrainigFragment, CPRTrainingSlotFragment.ICprTrainingSlotFragment, CPRTrainingResultFragment.ICPRTrainingResultFragment, ResultFragment.IResultFragment, SettingsFragment.ISettingsFragment, BreathCalibrationFragment.IBreathCalibrationFragment, ColorNumberControlFragment.IColorNumberControlFragment, UnivModelCalibrationFragment.IUnivModelCalibrationFragment,
                           CreatePdfFragment.ICreatePdfFragment, CompressionCalibrationFragment.ICompressionCalibrationFragment, ModeSelectionFragment.IModeSelectionFragment, JoinSessionFragment.IJoinSessionFragment, SessionStudentInfoFragment.ISessionStudentInfoFragment, SessionTraningFragment.ISessionTraningFragment {

    /*UUID List*/
    public final static String UUID00_01_DeviceManufacturerName        = "00002a29-0000-1000-8000-00805f9b34fb";/*Device Manufacturer Name*/
    /**
     * The f000xxxx constants all share the same four trailing groups and differ only in the first
     * group. The 0000xxxx-0000-1000-8000-00805f9b34fb ones are 16-bit ids placed on the Bluetooth
     * base UUID.
     */
    public final static String UUID01_01_LedFeedBackControl            = "f000feed-6865-6172-7469-73656e7365ae";/*LED Feedback Control*/
    public final static String UUID01_01_SensorNotificationConnection  = "f000feec-6865-6172-7469-73656e7365ae";/*Sensor notification connection*/
    public final static String UUID01_01_SensorNotificationDistance    = "f000feeb-6865-6172-7469-73656e7365ae";/*Sensor notification distance*/
    public final static String UUID01_SensorService                    = "f000feea-6865-6172-7469-73656e7365ae";/*Sensor Service*/
    public final static String UUID02_01_DeviceName                    = "f0001111-6865-6172-7469-73656e7365ae";/*Device Name*/
    public final static String UUID02_02_Calibration                   = "f0001112-6865-6172-7469-73656e7365ae";/*Calibration*/
    public final static String UUID02_03_DeviceModelNumber             = "00002a24-0000-1000-8000-00805f9b34fb";/*Model Number String*/
    public final static String UUID02_04_DeviceSerialNumber            = "00002a25";/*Serial Number String*/
    public final static String UUID02_05_DeviceFirmware                = "00002a26";/*Firmware Revision String*/
    public final static String UUID02_06_DeviceBattery                 = "00002a19-0000-1000-8000-00805f9b34fb";/*Battery Level*/
    public final static String UUID02_07_ColorNumber                   = "f0001113-6865-6172-7469-73656e7365ae";/*Color Number*/
    public final static String UUID02_08_PiezoCalibration              = "f0001114-6865-6172-7469-73656e7365ae";/*Pizeo Calibration*/
    public final static String UUID02_09_UnivModelChange               = "f0001115-6865-6172-7469-73656e7365ae";/*UUID univ Model Change*/
    public final static String UUID02_10_PizeoUserCalibration          = "f0001116-6865-6172-7469-73656e7365ae";/*Pizeo User Calibration*/
    public final static String UUID03_01_CUBE_DFU_UUID                 = "00000001-0000-1000-8000-00805f9b34fb";/*Device DFU Start*/
    public final static String UUID03_01_DFU_UUID                      = "f0000001-6865-6172-7469-73656e7365ae";/*Device DFU Start*/
    public final static String UUID04_01_ALERT_UUID                    = "00001525-0000-1000-8000-00805f9b34fb";/*Alert*/

    /**
     * Only ACTION_GATT_CONNECTED and ACTION_GATT_DISCONNECTED go into the receiver's filter.
     * ACTION_GATT_CONNECTED_BREATH, COLOR_ID_SUPPORT_DATA, COLOR_UNIV_MODEL_DATA and
     * DFU_STATE_DATA are read here only as int extra keys of the connected intent.
     */
    public final static String ACTION_GATT_CONNECTED                   = "com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_CONNECTED_BREATH            = "com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_BREATH";
    public final static String ACTION_GATT_CONNECTED_ID                = "com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_ID";

    public final static String ACTION_GATT_DISCONNECTED                = "com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED         = "com.imlabworld.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_NOTIFY                      = "com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A";
    public final static String ACTION_DATA_READ                        = "com.imlabworld.bluetooth.le.ACTION_DATA_READ";
    public final static String ACTION_GATT_DISCONNECTED_ID             = "com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED_ID";
    public final static String COLOR_ID_SUPPORT_DATA                   = "com.imlabworld.bluetooth.le.COLOR_ID_DATA";
    public final static String COLOR_UNIV_MODEL_DATA                   = "com.imlabworld.bluetooth.le.UNIV_MODEL_DATA";
    public final static String DFU_STATE_DATA                          = "com.imlabworld.bluetooth.le.DFU_STATE_DATA";
    public final static String BREATH_ARRAY_DATA                       = "com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA";
    public final static String COMPRESS_ARRAY_DATA                     = "com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA";
    public final static String TIME_STEP                               = "com.imlabworld.bluetooth.le.TIME_STEP";
    public final static String DATA_TYPE                               = "com.imlabworld.bluetooth.le.DATA_TYPE";
    public final static String CONNECTION_DATA                         = "com.imlabworld.bluetooth.le.CONNECTION_DATA";
    /**
     * Static, so other classes can read it without a reference to this activity. It is set true on
     * a connect when the device reports proModelState and the app is not the qq build, and set
     * back to false on every disconnect broadcast.
     */
    public static boolean      isRemoteActivated                       = false;
    public static String       qrParseString;

    /*View Flipper*/
    private ViewFlipper viewFlipperMainOrRemote;
    /**
     * viewFlipper children: 0 shows the tabbed content and bottom navigation, 1 the tutorial
     * pager, 2 the calibration overlay layout, 3 the PDF creation layout. viewFlipperMainOrRemote
     * above switches between the main screen (0) and the remote screens (1).
     */
    private ViewFlipper viewFlipper;

    /*OnBoard Layout*/
    private ViewPager                 tutorialViewPager;
    private OnBoardViewPagerAdapter   onBoardViewPagerAdapter;
    private Button                    tutorialNextButton;
    private Button                    tutorialSkipButton;
    /**
     * Set just before a CreatePdfFragment is started and read in iCreatePdfFragment. Values 0 and
     * 2 both open the PDF in a viewer, and 1 shares it with ACTION_SEND. Nothing here resets it
     * after use.
     */
    private int                       resultOptionFlag = 0; /*0 : default, 1 : sent email, 2 : Save pdf*/


    /*Wait Layout and Layout*/
    private RelativeLayout                waitLayout; /*Wait Layout*/
    private TextView                      waitTextView;

    /*Service*/
    private BleService                    bleService;
    /**
     * Holds the connection state as LiveData. isConnectedObserver turns each change into
     * registering or unregistering the remote receiver and sensor notifications.
     */
    private BleDeviceViewModel            bleDeviceViewModel;

    /*BottomNavigation Layout*/
    private BottomNavigationView                   bottomNavigationView; /*Bottom Navigation*/

    /*Fragment*/
    private TraningFragment                    traningFragment; /*Training Fragment*/
    private CPRTrainingSlotFragment            cprTrainingSlotFragment; /*CPR Training Slot Fragment*/
    private CPRTrainingResultFragment          cprTrainingResultFragment; /*CPR Training Result Fragment*/
    private ResultFragment                     resultFragment; /*Result Fragment*/
    private CPRTrainingResultFragment          resultFragmentCPRTrainingResultFragment; /*CPR Training Result Fragment*/
    private SettingsFragment                   settingsFragment;
    private BreathCalibrationFragment          breathCalibrationFragment;
    private CompressionCalibrationFragment     compressionCalibrationFragment;
    private ColorNumberControlFragment         colorNumberControlFragment;
    private UnivModelCalibrationFragment       univModelCalibrationFragment;
    private JoinSessionFragment                joinSessionFragment;
    private SessionStudentInfoFragment         sessionStudentInfoFragment;
    private SessionTraningFragment             sessionTraningFragment;

    /**
     * Each tab's current sub-screen is remembered here, so tapping a tab or pressing back rebuilds
     * or leaves the right screen instead of the tab's root.
     */
    private SYSTEM_ENUMS trainingEnums; /*Training Fragment Enum*/
    private SYSTEM_ENUMS resultsEnums; /*Results Fragment Enum*/
    private SYSTEM_ENUMS settingsEnums; /*Settings Fragment Enum*/
    /**
     * Set from the connect broadcast. colorIdCalibrationEnums decides whether finishing or
     * skipping breath calibration leads straight to the color number screen.
     */
    private SYSTEM_ENUMS breathCalibrationEnums;
    private SYSTEM_ENUMS colorIdCalibrationEnums;
    /**
     * Current tutorial page, 0 to 4. Page 4 is last, so Next on that page closes the tutorial.
     */
    private int          indicator = 0; /*Tutorial Indicator*/

    /**
     * Key and helper for the result shown after a CPR slot ends. onTrainingFragmentChange builds
     * the result screen only when the key is at least 0 and the helper is non-null.
     */
    private int                 cprTrainigResultFragmentKey; /*CPR Training Result Fragment*/
    private StudentMainDbHelper cprTrainigResultStudentMainDbHelper; /*CPR Training Result Fragment*/
    /**
     * Saved so the Results tab reopens the same detail entry after the user switches tabs and
     * returns.
     */
    private int                 resultDetailFragmentKey; /*Result Detail Fragment*/
    private StudentMainDbHelper resultDetailStudentMainDbHelper; /*Result Detail Fragment*/

    /**
     * Set to 1 when the service binds, and to 0 on service loss or on a GATT disconnect broadcast.
     * onDestroy unbinds only while it is 1.
     */
    private int             connectionState = 0; /*Connection State*/
    /**
     * While true, a disconnect broadcast shows no connection-lost or connection-failed dialog. The
     * next connect broadcast clears it.
     */
    private boolean         dfuSate         = false; /*dfu State - true once a DFU command is sent*/

    private Activity           activity;
    /**
     * Set by requestDisconnect and cleared when a new connect is requested, so only drops the user
     * did not ask for raise a dialog.
     */
    private boolean            userRequestDisconnection = false;

    private RemoteTabViewModel remoteTabViewModel;
    /**
     * Selects the branch in onTrainingFragmentChange: local training screens, or the remote join,
     * user-info and session-training screens.
     */
    private SYSTEM_ENUMS remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL;
    /**
     * Step of the remote flow: enter session URL, then user info, then training. onBackPressed
     * walks these steps backward.
     */
    private SYSTEM_ENUMS remoteTraningEnums;

    /**
     * Collected across the remote steps and handed to SessionTraningFragment when the training
     * step is built.
     */
    private String remoteSessionStudentName;
    private String remoteSessionStudentEmail;
    private String remoteSessionStudentMeetingResponseJson;
    private String remoteSessionURL;
    private String instructorRemonID;

    /**
     * bindService delivers the binder here asynchronously after onCreate. Until then bleService is
     * null and every BLE action is skipped or guarded.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.e("MainActivity","onServiceConnected");
            // The cast works because the service is bound through an explicit intent to BleService
            // and returns its LocalBinder.
            bleService = ((BleService.LocalBinder) service).getService();
            // If initialize fails the activity finishes. connectionState is still set to 1 below,
            // so onDestroy unbinds the connection made here.
            if(bleService.initialize(MainActivity.this) != true) {
                MainActivity.this.finish();
            }
            connectionState = 1;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs only when the service goes away unexpectedly. The view model is told the link
            // is down so observers stop notifications and remote receivers.
            bleService = null;
            connectionState = 0;
            bleDeviceViewModel.setConnectionStateInViewModel(false);
        }
    };

    /**
     * Changes can arrive before the service is bound, because the observer is attached in onCreate
     * and the bind completes later, hence the null check. true registers the remote tab receiver
     * and turns sensor notifications on, false reverses both.
     */
    final Observer<Boolean> isConnectedObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isConnected) {
            if(bleService == null){
                Log.e("MainActivity","bleService == null");
                return;
            }

            if(isConnected){
                Log.e("MainActivity","isConnected : true");
                remoteTabViewModel.registerReceiver(bleService.getBleDeviceInfoModel());
                bleService.setSensoreNotify();
            }else {
                Log.e("MainActivity","isConnected : false");
                remoteTabViewModel.unregisterReceiver();
                bleService.deleteSensorNotify();
            }
        }
    };

    /**
     * Re-registers the remote receiver and notifications when the view model flags the receiver as
     * unregistered. The flag is then set back to false, which calls this observer again with
     * false, and that call does nothing.
     */
    final Observer<Boolean> isBroadcastReceiverUnregisteredObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(@Nullable Boolean isBroadcastReceiverUnregistered) {
            if(bleService == null){
                Log.e("MainActivity","bleService == null");
                return;
            }

            if(isBroadcastReceiverUnregistered){
                Log.e("MainActivity","isBroadcastReceiverUnregistered : true");
                remoteTabViewModel.registerReceiver(bleService.getBleDeviceInfoModel());
                bleService.setSensoreNotify();
                bleDeviceViewModel.setisUnregistered(false);
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so connect or disconnect broadcasts that
     * arrive while the activity is paused are not seen here.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(ACTION_GATT_CONNECTED.equals(action)) {
                // The view model is updated before the remote-screen check, so the remote side
                // learns of the connection even when the rest of this branch is skipped.
                bleDeviceViewModel.setConnectionStateInViewModel(true);

                // With the remote screens showing, none of the calibration, firmware or mode
                // prompts below are started.
                if(viewFlipperMainOrRemote.getDisplayedChild() == 1){
                    return;
                }

                // A fresh connection ends any earlier DFU state, so a later drop shows the normal
                // dialogs again.
                dfuSate = false;

                // Each missing extra defaults to 0 and is then handled as not supported, or for
                // dfuState as idle.
                int     colorIdSupport      = intent.getIntExtra(COLOR_ID_SUPPORT_DATA,0); /*0x00 : not Support, 0x01 : color 16, 0x02 : Color 5*/
                int     breathSupport       = intent.getIntExtra(ACTION_GATT_CONNECTED_BREATH,0); /*0x00 : not Support, 0x01 : Support*/
                int     univModelSupport    = intent.getIntExtra(COLOR_UNIV_MODEL_DATA,0); /*0x00 : not Support, 0x01 : Support*/
                int     dfuState            = intent.getIntExtra(DFU_STATE_DATA,0); /*0x00 : Idle State, 0x01 : ADVANCED, 0x02 : BASIC, 0x03 : CUBE, 0x04 : CUBE PRO, 0x05 : CUBE ONE Update*/

                // The remote-mode prompt runs before the firmware and calibration checks below, so
                // on a pro device both can follow from one connect.
                boolean qq = ((BaseApplication)getApplication()).isQQApp;
                if(bleService.getBleDeviceInfoModel().proModelState && !qq){
                    isRemoteActivated = true;
                    showModeSelectionFragment();

                    if (traningFragment != null) {
                        traningFragment.showRemoteToggleButton();
                    }
                }

                // dfuState 0 means no firmware prompt. Example: breath 1, color 1, univ 0 gives
                // breath calibration first; colorIdCalibrationEnums stays NEED, so
                // iBreathCalibrationFragment then opens the color number screen.
                if(dfuState == 0){
                    if(univModelSupport == 0){
                        Log.i("Breath Broadcast", breathSupport+" "+colorIdSupport);

                        BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                        // Only for manikins other than Cube and Cube_pro. The dialog's OK button
                        // does nothing beyond closing it, and breath calibration is marked not
                        // needed either way.
                        if(breathSupport == 0){
                            /*Cube models skip the missing breath module notice*/
                            if(!bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube_pro) && !bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(R.string.Msg_nomoduleShort).setMessage(R.string.Text_noModule).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                builder.show();
                            }

                            // Any breathSupport value other than 1, including unknown ones, counts
                            // as no calibration needed.
                            breathCalibrationEnums = SYSTEM_ENUMS.BREATH_CALIBRATION_NO_NEED;
                        } else if(breathSupport == 1){
                            breathCalibrationEnums = SYSTEM_ENUMS.BREATH_CALIBRATION_NEED;
                        } else {
                            breathCalibrationEnums = SYSTEM_ENUMS.BREATH_CALIBRATION_NO_NEED;
                        }

                        // Only colorIdSupport 1 needs assignment. 2 and any other value count as
                        // not needed.
                        if(colorIdSupport == 0){
                            colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                        } else if(colorIdSupport == 1){
                            colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NEED;
                        } else{
                            colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                        }

                        // Breath calibration takes priority. When color assignment is also needed
                        // it is chained afterwards from iBreathCalibrationFragment rather than
                        // started here.
                        if (breathCalibrationEnums.equals(SYSTEM_ENUMS.BREATH_CALIBRATION_NEED)) {
                            viewFlipper.setDisplayedChild(2);

                            breathCalibrationFragment = BreathCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, true);
                            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, breathCalibrationFragment).commit();

                            // Sensor notifications are needed so the breath calibration screen
                            // receives live data. The calibration callbacks turn them off again.
                            bleService.setSensoreNotify();
                        } else if (colorIdCalibrationEnums.equals(SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NEED)) {
                            viewFlipper.setDisplayedChild(2);

                            if (bleDeviceInfoModel != null) {
                                colorNumberControlFragment = ColorNumberControlFragment.newInstance(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT, MainActivity.this, bleDeviceInfoModel);
                                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, colorNumberControlFragment).commit();
                            }
                        }


                        Log.i("Connection", "Connect");
                    } else {
                        // Any nonzero univModelSupport goes to univ model calibration instead. The
                        // breath and color flags are not updated on this path.
                        viewFlipper.setDisplayedChild(2);

                        BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                        univModelCalibrationFragment = UnivModelCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, true);
                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, univModelCalibrationFragment).commit();
                    }
                } else if(dfuState == 3){ /*If dfuState(3) is Cube, 1,2,4,5 are not cube*/
                    Log.d("MainActivity", "DFU : dfustate == 3");

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.Firmup_alarm_title).setMessage(R.string.Firmup_alarm_auto).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dfuCommandSend(getString(R.string.dfu_cmd_uu0));
                        }
                    }).setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // colorIdSupport and univModelSupport are effectively final locals, so
                            // the listener can capture them. With univ 0 this path only sets the
                            // color flag and opens no calibration screen.
                            if(univModelSupport == 0){

                                if (colorIdSupport == 0) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                                } else if (colorIdSupport == 1) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NEED;
                                } else if (colorIdSupport == 2) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                                }
                            } else {
                                viewFlipper.setDisplayedChild(2);

                                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                                univModelCalibrationFragment = UnivModelCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, true);
                                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, univModelCalibrationFragment).commit();
                            }
                        }
                    });
                    builder.show();
                } else if(dfuState == 4){ /*If dfuState(4) is Cube Pro, 1,2,3,5 are not cube pro*/
                    Log.d("MainActivity", "DFU : dfustate == 4");

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.Firmup_alarm_title).setMessage(R.string.Firmup_alarm_auto).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dfuCommandSend(getString(R.string.dfu_cmd_uup));
                        }
                    }).setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(univModelSupport == 0){

                                if (colorIdSupport == 0) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                                } else if (colorIdSupport == 1) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NEED;
                                } else if (colorIdSupport == 2) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                                }
                            } else {
                                viewFlipper.setDisplayedChild(2);

                                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                                univModelCalibrationFragment = UnivModelCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, true);
                                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, univModelCalibrationFragment).commit();
                            }
                        }
                    });
                    builder.show();
                } else if(dfuState == 5){ /*If dfuState(5) is Cube One, 1,2,3,4 are not Cube One*/
                    Log.d("MainActivity", "DFU : dfustate == 5");

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(R.string.Firmup_alarm_title).setMessage(R.string.Firmup_alarm_auto).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dfuCommandSend(getString(R.string.dfu_cmd_cube));
                        }
                    }).setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(univModelSupport == 0){

                                if (colorIdSupport == 0) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                                } else if (colorIdSupport == 1) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NEED;
                                } else if (colorIdSupport == 2) {
                                    colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
                                }
                            } else {
                                viewFlipper.setDisplayedChild(2);

                                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                                univModelCalibrationFragment = UnivModelCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, true);
                                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, univModelCalibrationFragment).commit();
                            }
                        }
                    });
                    builder.show();
                } else if(dfuState == 1){
                    dfuCommandSend("app_dfu_buddy_6.zip");
                } else if(dfuState == 2){
                    dfuCommandSend("app_dfu_prompt_6.zip");
                }
            } else if(ACTION_GATT_DISCONNECTED.equals(action)) {
                // Remote mode ends with the connection, and the toggle on the training screen is
                // hidden if that screen exists.
                isRemoteActivated = false;
                remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL;

                if (traningFragment != null) {
                    traningFragment.hideRemoteToggleButton();
                }

                // connectionState is also cleared here, so after a GATT disconnect onDestroy no
                // longer calls unbindService.
                connectionState = 0;
                bleDeviceViewModel.setConnectionStateInViewModel(false);
                // The service's GATT resources are closed before any dialog is shown.
                if(bleService != null) {
                    bleService.close();
                }

                // A dialog appears only for drops the user did not request and that happened
                // outside DFU.
                if(!dfuSate && !userRequestDisconnection){
                    // On the CPR slot screen the slot is ended before the connection-lost dialog.
                    // Any other screen gets the connection-failed dialog instead.
                    if(trainingEnums.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_FRAGMNET)) {
                        if(cprTrainingSlotFragment != null){
                            cprTrainingSlotFragment.endSlot();
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.Title_connectionLost).setMessage(R.string.Text_connectionLost).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(R.string.connection_failed).setMessage(R.string.connection_failed_text).setCancelable(false).setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        builder.show();
                    }
                }

                Log.i("Disconnection", "Disconnect");
            }
        }
    };

    /**
     * Returning false tells BottomNavigationView not to select the tapped item, so the tabs are
     * locked while a CPR slot runs. Otherwise each tab rebuilds its remembered sub-screen from the
     * enum fields.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            if(trainingEnums.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_FRAGMNET)) {
                return false;
            } else {
                switch (menuItem.getItemId()) {
                    case R.id.btn01:
                        // Tapping the training tab always drops back to local mode before
                        // rebuilding the training screen.
                        remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL;
                        onTrainingFragmentChange(trainingEnums);
                        return true;
                    case R.id.btn02:
                        // Uses the saved detail key and helper, so a detail opened earlier is
                        // shown again when resultsEnums is still RESULT_DETAIL_FRAGMENT.
                        onResultFragmentChange(resultsEnums, resultDetailFragmentKey, resultDetailStudentMainDbHelper);
                        return true;
                    case R.id.btn03:
                        onSettingsFragmentChange(settingsEnums);
                        return true;
                    default:
                        return false;
                }
            }
        }
    };

    /**
     * The skip button is hidden on the first page (0) and the last page (4). Page 4 relabels Next
     * to Get_Start, and onClick then closes the tutorial instead of advancing.
     */
    ViewPager.OnPageChangeListener tutorialOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            indicator = i;

            switch(i) {
                case 0:
                    tutorialSkipButton.setVisibility(View.INVISIBLE);
                    tutorialSkipButton.setText(R.string.Skip);
                    tutorialNextButton.setText(R.string.Next);
                    break;
                case 1:
                    tutorialSkipButton.setVisibility(View.VISIBLE);
                    tutorialSkipButton.setText(R.string.Skip);
                    tutorialNextButton.setText(R.string.Next);
                    break;
                case 2:
                    tutorialSkipButton.setVisibility(View.VISIBLE);
                    tutorialSkipButton.setText(R.string.Skip);
                    tutorialNextButton.setText(R.string.Next);
                    break;
                case 3:
                    tutorialSkipButton.setVisibility(View.VISIBLE);
                    tutorialSkipButton.setText(R.string.Skip);
                    tutorialNextButton.setText(R.string.Next);
                    break;
                case 4:
                    tutorialSkipButton.setVisibility(View.INVISIBLE);
                    tutorialSkipButton.setText(R.string.Skip);
                    tutorialNextButton.setText(R.string.Get_Start);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageScrollStateChanged(int arg0) {}
    };

    /**
     * Skip, or Next on page 4, returns to viewFlipper child 0 and restores the status bar color
     * changed when the tutorial opened. Next on any other page moves one page ahead.
     */
    private View.OnClickListener tutorialButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.fragment_settings_tutorial_skip_button){
                viewFlipper.setDisplayedChild(0);
                activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
            } else if(view.getId() == R.id.activity_main_tutorial_bottom_button){
                if(indicator == 4){
                    viewFlipper.setDisplayedChild(0);
                    activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                } else {
                    if(tutorialViewPager != null)
                        tutorialViewPager.setCurrentItem(indicator + 1);
                }
            }
        }
    };

    /*Fragment Interface*/
    public BleService getBleService(){
        // Null until the service binds and again after it is lost, so callers must check.
        return bleService;
    }

    /**
     * Dispatches on the enum the training fragment sends. Branches that touch the device check
     * bleService first, and an unknown enum does nothing.
     */
    @Override
    public void iTrainingFragment(SYSTEM_ENUMS systemEnums, String nickName, BluetoothDevice bluetoothDevice) {
        if(systemEnums.equals(SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE)) {
            showRemoteFragmentsOnViewFlipper();
        } else if (systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT_CONNECT_DEVICE)) {
            if(bleService != null) {
                // Cleared before connecting, so an unexpected drop on this new connection shows a
                // dialog again.
                userRequestDisconnection = false;
                bleService.connect(bluetoothDevice.getAddress());
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT_DEVICE_DISCONNECT )) {
            if(bleService != null) {
                requestDisconnect();
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT_NAME_EDIT)) {
            // The nickname is written only while the service reports a live connection. Otherwise
            // the edit is dropped.
            if(bleService != null && bleService.getConnectionState()){
                bleService.setNickName(nickName);
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT_BREATH_CALIBRATION)) {
            if(bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel =  bleService.getBleDeviceInfoModel();
                if(bleDeviceInfoModel != null){
                    viewFlipper.setDisplayedChild(2);

                    breathCalibrationFragment = BreathCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, false);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, breathCalibrationFragment).commit();

                    bleService.setSensoreNotify();
                }
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT_COLOR_ID_CHANGE)) {
            if(bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel =  bleService.getBleDeviceInfoModel();
                if(bleDeviceInfoModel != null){
                   viewFlipper.setDisplayedChild(2);

                   colorNumberControlFragment = ColorNumberControlFragment.newInstance(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT, MainActivity.this, bleDeviceInfoModel);
                   getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, colorNumberControlFragment).commit();
                }
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_FRAGMNET)) {
            // The slot screen is opened only for a connected device, and notifications are turned
            // on so the slot receives sensor data.
            if(bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel =  bleService.getBleDeviceInfoModel();
                if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState){
                    onTrainingFragmentChange(systemEnums);
                    bleService.setSensoreNotify();
                }
            }
        }
    }

    /**
     * Updates the view model first, so isConnectedObserver removes the remote receiver and
     * notifications. It then sets the flag that suppresses the disconnect dialog before
     * disconnecting. bleService must be non-null; both callers check.
     */
    public void requestDisconnect(){
        bleDeviceViewModel.setConnectionStateInViewModel(false);
        userRequestDisconnection = true;
        bleService.disconnect();
    }

    /**
     * Leaving the slot for training or for the result turns sensor notifications off when still
     * connected. The breath calibration case also shows the result, under the overlay.
     */
    @Override
    public void iCprTrainingSlotFragment(SYSTEM_ENUMS systemEnums, int resultKey, StudentMainDbHelper studentMainDbHelper) {
        if(systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT)) {
            onTrainingFragmentChange(systemEnums);

            if(bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();
                if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState){
                    bleService.deleteSensorNotify();
                }
            }
        } else if(systemEnums.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_BREATH_CALIBRATION_FRAGMENT)){
            // Stored before the screen change, because onTrainingFragmentChange reads these fields
            // rather than parameters.
            cprTrainigResultFragmentKey             = resultKey;
            cprTrainigResultStudentMainDbHelper     = studentMainDbHelper;

            onTrainingFragmentChange(SYSTEM_ENUMS.TRAINING_CPR_SLOT_RESULT_FRAGMENT);

            if(bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();
                if(bleDeviceInfoModel != null){
                    // The result screen is built underneath first. When the breath calibration
                    // overlay closes and viewFlipper returns to child 0, the result is already
                    // there.
                    viewFlipper.setDisplayedChild(2);

                    breathCalibrationFragment = BreathCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, false);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, breathCalibrationFragment).commit();
                }
            }
        } else if(systemEnums.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_RESULT_FRAGMENT)) {
            cprTrainigResultFragmentKey             = resultKey;
            cprTrainigResultStudentMainDbHelper     = studentMainDbHelper;

            onTrainingFragmentChange(systemEnums);

            if(bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();
                if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState){
                    bleService.deleteSensorNotify();
                }
            }
        }
    }

    /**
     * LED feedback values are forwarded only while connected. Otherwise they are dropped.
     */
    @Override
    public void iCprTrainingSlotFragment(int numA, int numB, int numC) {
        if(bleService != null && bleService.getConnectionState())
            bleService.setLedFeedBackControl(numA,numB,numC);
    }

    /**
     * Opens the detail screen for the tapped result and remembers it so the Results tab returns to
     * it later.
     */
    @Override
    public void iResultFragment(int resultKey, StudentMainDbHelper studentMainDbHelper) {
        // The key stored comes from studentMainDbHelper.key. A null helper throws
        // NullPointerException here.
        resultDetailFragmentKey             = studentMainDbHelper.key;
        resultDetailStudentMainDbHelper     = studentMainDbHelper;

        onResultFragmentChange(SYSTEM_ENUMS.RESULT_DETAIL_FRAGMENT, resultDetailFragmentKey, resultDetailStudentMainDbHelper);
    }

    /**
     * RESULT_DATA_SAVE and RESULT_DATA_SEND differ only in resultOptionFlag. Both show the wait
     * layout, add a CreatePdfFragment to viewFlipper child 3, and continue in iCreatePdfFragment
     * once the file is written.
     */
    @Override
    public void iCPRTrainingResultFragment(SYSTEM_ENUMS systemEnums, int resultKey, StudentMainDbHelper studentMainDbHelper, List<StudentDetailDbbHelper> studentDetailDbbHelpers) {
        if(systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT)) {
            onTrainingFragmentChange(systemEnums);
        } else if(systemEnums.equals(SYSTEM_ENUMS.RESULT_FRAGMENT)) {
            onResultFragmentChange(systemEnums, resultKey, studentMainDbHelper);
        } else if(systemEnums.equals(SYSTEM_ENUMS.RESULT_DATA_SAVE)) {
            // The wait layout stays visible until iCreatePdfFragment hides it.
            if(waitLayout != null){
                if(waitTextView != null){
                    waitTextView.setText(getString(R.string.wait));
                }
                waitLayout.setVisibility(View.VISIBLE);
            }

            // Value 2 makes iCreatePdfFragment open the saved PDF in a viewer.
            resultOptionFlag = 2;

            // Replacing under the same tag means a second request swaps out any earlier PDF
            // fragment in that layout.
            CreatePdfFragment createPdfFragment = CreatePdfFragment.newInstance(MainActivity.this, resultKey, studentMainDbHelper, studentDetailDbbHelpers);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_save_data_to_pdf_layout, createPdfFragment, "CREATE_PDF_FRAGMENT").commit();

            viewFlipper.setDisplayedChild(3);
        } else if(systemEnums.equals(SYSTEM_ENUMS.RESULT_DATA_SEND)) {
            if(waitLayout != null){
                if(waitTextView != null){
                    waitTextView.setText(getString(R.string.wait));
                }
                waitLayout.setVisibility(View.VISIBLE);
            }

            // Value 1 makes iCreatePdfFragment share the PDF with ACTION_SEND.
            resultOptionFlag = 1;

            CreatePdfFragment createPdfFragment = CreatePdfFragment.newInstance(MainActivity.this, resultKey, studentMainDbHelper, studentDetailDbbHelpers);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_save_data_to_pdf_layout, createPdfFragment, "CREATE_PDF_FRAGMENT").commit();

            viewFlipper.setDisplayedChild(3);
        }
    }


    /**
     * Settings sub-screens are only recorded in settingsEnums here, so reselecting the Settings
     * tab rebuilds that sub-screen through onSettingsFragmentChange. The other cases open overlays
     * or write to the device.
     */
    @Override
    public void iSettingsFragment(SYSTEM_ENUMS systemEnums, String nickName) {
        if(systemEnums.equals(SYSTEM_ENUMS.SETTINGS_FRAGMENT)) {
            settingsEnums = systemEnums;
        } else if(systemEnums.equals(SYSTEM_ENUMS.SETTINGS_APP_VERSION_FRAGMENT)) {
            settingsEnums = systemEnums;
        } else if(systemEnums.equals(SYSTEM_ENUMS.SETTINGS_SCORE_INFO_FRAGMENT)) {
            settingsEnums = systemEnums;
        } else if(systemEnums.equals(SYSTEM_ENUMS.SETTINGS_TUTORIAL)) {
            /*Change background color on on board*/
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.hs_status));
            // Reset to the state the page listener gives page 0: indicator 0, skip hidden, Next
            // label. A fresh adapter also puts the pager back on its first page.
            indicator = 0;
            tutorialSkipButton.setVisibility(View.INVISIBLE);
            tutorialNextButton.setText(R.string.Next);

            OnBoardViewPagerAdapter adapter = new OnBoardViewPagerAdapter(this);
            tutorialViewPager.setAdapter(adapter);
            viewFlipper.setDisplayedChild(1);
        } else if(systemEnums.equals(SYSTEM_ENUMS.SETTINGS_KIT_INFO_FRAGMENT)) {
            settingsEnums = systemEnums;
        } else if(systemEnums.equals(SYSTEM_ENUMS.SETTINGS_NAME_CHANGE)) {
            if(bleService != null && bleService.getConnectionState()){
                bleService.setNickName(nickName);
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT_BREATH_CALIBRATION)) {
            // Opened with false, so cancelling this calibration does not disconnect the device the
            // way the connect-time flow does.
            if(bleService != null){
                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState){
                    viewFlipper.setDisplayedChild(2);

                    breathCalibrationFragment = BreathCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel,false);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, breathCalibrationFragment).commit();

                    bleService.setSensoreNotify();
                }
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CONTROL_FRAGMENT)) {
            if (bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState){
                    viewFlipper.setDisplayedChild(2);

                    /*Start color id control fragment*/
                    colorNumberControlFragment = ColorNumberControlFragment.newInstance(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT, MainActivity.this, bleDeviceInfoModel);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, colorNumberControlFragment).commit();
                }
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT)) {
            if (bleService != null) {
                BleDeviceInfoModel bleDeviceInfoModel = bleService.getBleDeviceInfoModel();

                if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState){
                    viewFlipper.setDisplayedChild(2);

                    univModelCalibrationFragment = UnivModelCalibrationFragment.newInstance(MainActivity.this, bleDeviceInfoModel, false);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, univModelCalibrationFragment).commit();
                }
            }
        } else if (systemEnums.equals(SYSTEM_ENUMS.BABY_COMP_CALIBRATION)) {
            // Unlike the other overlays, this one has no connection check, only a bound service.
            if (bleService != null) {
                    viewFlipper.setDisplayedChild(2);
                    compressionCalibrationFragment = CompressionCalibrationFragment.newInstance(MainActivity.this);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, compressionCalibrationFragment).commit();

                    bleService.setSensoreNotify();

            }
        }
    }

    /**
     * Removes the overlay fragment and clears its field before branching. onBackPressed tests
     * breathCalibrationFragment to choose between skipping breath calibration and handing back to
     * the color screen.
     */
    @Override
    public void iBreathCalibrationFragment(SYSTEM_ENUMS systemEnums, BleDeviceInfoModel bleDeviceInfoModel, boolean triggerFormConnectBle) {
        getSupportFragmentManager().beginTransaction().remove(breathCalibrationFragment).commit();
        breathCalibrationFragment = null;

        // Marked not needed for every outcome, so the same connection does not reopen breath
        // calibration.
        breathCalibrationEnums = SYSTEM_ENUMS.BREATH_CALIBRATION_NO_NEED;

        // DONE writes the values to the device and SKIP does not. Both then chain to color
        // assignment when still needed, or return to the tabs, and turn notifications off.
        if(systemEnums.equals(SYSTEM_ENUMS.BREATH_CALIBRATION_DONE)) {

            if(bleService != null) bleService.setBreathCalibrationValue(bleDeviceInfoModel);

            if(colorIdCalibrationEnums == SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NEED){
                colorNumberControlFragment = ColorNumberControlFragment.newInstance(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT, MainActivity.this, bleDeviceInfoModel);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, colorNumberControlFragment).commit();
            } else {
                viewFlipper.setDisplayedChild(0);
            }

            if(bleService != null && bleService.getConnectionState()){
                bleService.deleteSensorNotify();
            }
        } else if(systemEnums.equals(SYSTEM_ENUMS.BREATH_CALIBRATION_SKIP)) {
            if(colorIdCalibrationEnums == SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NEED){
                colorNumberControlFragment = ColorNumberControlFragment.newInstance(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT, MainActivity.this, bleDeviceInfoModel);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_breath_calibration_layout, colorNumberControlFragment).commit();
            } else {
                viewFlipper.setDisplayedChild(0);
            }

            if(bleService != null && bleService.getConnectionState()){
                bleService.deleteSensorNotify();
            }
        } else if(systemEnums.equals(SYSTEM_ENUMS.BREATH_CALIBRATION_CANCEL)) {
            // triggerFormConnectBle is true only for the calibration started from the connect
            // broadcast, so cancelling it drops that connection. Opened from training or settings,
            // cancel just closes the overlay.
            if (triggerFormConnectBle) {
                if(bleService != null){
                    bleService.disconnect();
                }
            }

            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Closes the compression calibration overlay. INIT zeroes the first 20 piezo entries before
     * writing, OK writes the model as it is, and any other result writes nothing.
     */
    @Override
    public void iCompressionCalibrationFragment(SYSTEM_ENUMS systemEnums,BleDeviceInfoModel bleDeviceInfoModel) {
        getSupportFragmentManager().beginTransaction().remove(compressionCalibrationFragment).commit();
        compressionCalibrationFragment = null;

        if(systemEnums.equals(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_INIT)) {
            // pizeoUserCalibration must hold at least 20 entries, or this loop throws
            // ArrayIndexOutOfBoundsException.
            for(int i = 0; i< 20; i++) bleDeviceInfoModel.pizeoUserCalibration[i] = 0;
            if (bleService != null) bleService.setPiezoUserCalibrationData(bleDeviceInfoModel);
        } else if(systemEnums.equals(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_OK)) {
            if (bleService != null) bleService.setPiezoUserCalibrationData(bleDeviceInfoModel);
        }

        // The overlay is closed and notifications stopped for every outcome, including ones that
        // wrote nothing.
        viewFlipper.setDisplayedChild(0);
        if(bleService != null && bleService.getConnectionState()){
             bleService.deleteSensorNotify();
        }
    }

    /**
     * BUZZER and ASSIGN act on the device while the overlay stays open. DONE removes the fragment
     * and marks assignment as not needed, so back press and later callbacks no longer reach it.
     */
    @Override
    public void iColorNumberControlFragment(SYSTEM_ENUMS systemEnums, BleDeviceInfoModel bleDeviceInfoModel) {
        if(systemEnums.equals(SYSTEM_ENUMS.COLOR_ID_BUZZER_SEND)) {
            if (bleService != null && bleService.getConnectionState()) {
                bleService.sendColorIdBuzzerSound();
            }
        } else if(systemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN)) {
            if(bleService != null && bleService.getConnectionState()){
                bleService.setColorIdValue(bleDeviceInfoModel);
            }
        } else if(systemEnums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE)) {
            getSupportFragmentManager().beginTransaction().remove(colorNumberControlFragment).commit();

            colorNumberControlFragment = null;
            colorIdCalibrationEnums = SYSTEM_ENUMS.COLOR_ID_CALIBRATION_NO_NEED;
            viewFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Closes the univ model overlay first. If the device still reports an Unknown manikin it is
     * disconnected 500 ms later on the main looper: for cancel only when opened from the connect
     * flow, for any other result in every case.
     */
    @Override
    public void iUnivModelCalibrationFragment(BleDeviceInfoModel bleDeviceInfoModel, SYSTEM_ENUMS systemEnums, boolean triggerFormConnectBle) {
        viewFlipper.setDisplayedChild(0);

        if(univModelCalibrationFragment != null) {
            Log.i("Calibration Fragmnet", "Delete");
            getSupportFragmentManager().beginTransaction().remove(univModelCalibrationFragment).commit();
            univModelCalibrationFragment = null;
        }

        if(systemEnums.equals(SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL)) {
            if(triggerFormConnectBle) {
                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)) { /*Unknown manikin*/
                    // The delay lets the fragment removal commit before the disconnect; the
                    // runnable checks bleService again in case the service was lost meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(bleService != null){
                                bleService.disconnect();
                            }
                        }
                    }, 500);
                }
            }
        } else {
            if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)) { /*Unknown manikin*/
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(bleService != null){
                            bleService.disconnect();
                        }
                    }
                }, 500);
            }
        }
    }

    /**
     * Called by CreatePdfFragment once the file is written. It hides the wait layout, opens or
     * shares the file according to resultOptionFlag, and returns to the tabs even when no file was
     * produced.
     */
    @Override
    public void iCreatePdfFragment(String fileName, File file) {
        if(waitLayout != null){
            waitLayout.setVisibility(View.GONE);
        }

        // A null name or file means nothing is opened or shared, but viewFlipper still goes back
        // to child 0 below.
        if(fileName != null && file != null){
            if(resultOptionFlag == 0){ /*Open Pdf*/
                try{
                    // The authority string must match the FileProvider declared for the app.
                    // getUriForFile throws IllegalArgumentException when the file lies outside
                    // that provider's paths.
                    Uri path = FileProvider.getUriForFile(this, "fenvarel.android.imlabworld.com.heartisensestudent.provider", file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intent, "Open File"));
                }catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if(resultOptionFlag == 1){ /*Sent Email*/
                try{
                    Uri path = FileProvider.getUriForFile(this, "fenvarel.android.imlabworld.com.heartisensestudent.provider", file);

                    // Sent without a chooser. The catch covers both a missing handler and a URI
                    // failure and turns them into a toast.
                    Intent emailIntent =new Intent();
                    emailIntent.setAction(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    emailIntent.setType("application/pdf");
                    startActivity(emailIntent);
                } catch(Exception e) {
                    Toast.makeText(MainActivity.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else { /*Open saved Pdf*/
                try{
                    Uri path = FileProvider.getUriForFile(this, "fenvarel.android.imlabworld.com.heartisensestudent.provider", file);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    startActivity(Intent.createChooser(intent, "Open File"));
                }catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }

        viewFlipper.setDisplayedChild(0);
    }

    /**
     * Remote sets the flow to its first step (URL entry) and flips to the remote screens. Any
     * other choice keeps training local.
     */
    @Override
    public void iModeSelectionFragment(SYSTEM_ENUMS systemEnums) {
        if (systemEnums.equals(SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE)) {
            remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE;

            remoteTraningEnums = SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT;
            showRemoteFragmentsOnViewFlipper();
        } else {
            remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL;
        }
    }

    @Override
    public void iJoinSessionFragment(SYSTEM_ENUMS enums, String url, String instructorId) {
        // Going back to local training from here resets remoteModeEnums to local first.
        if (enums.equals(SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL)) {
            remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL;
            onTrainingFragmentChange(SYSTEM_ENUMS.TRAINING_FRAGMENT);
        } else if (enums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT)) {
            remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL;
            onTrainingFragmentChange(SYSTEM_ENUMS.TRAINING_FRAGMENT);
        } else if (enums.equals(SYSTEM_ENUMS.REMOTE_JOIN_SESSION_ENTER_URL)) {
            // Stored for the user-info and training steps that follow, then the flow moves to the
            // user-info step.
            remoteSessionURL = url;
            instructorRemonID = instructorId;
            remoteTraningEnums = SYSTEM_ENUMS.REMOTE_MAIN_USER_INFO_FRAGMENT;

            onTrainingFragmentChange(remoteTraningEnums);
        } else {
            // Any other enum reopens mode selection, which may resolve at once from the saved
            // preference.
            showModeSelectionFragment();
        }
    }

    /**
     * A saved choice skips the dialog. Example: a stored string equal to
     * REMOTE_MODE_SELECT_REMOTE.toString() enters remote mode, while any other non-null string
     * selects local. With nothing saved the ModeSelectionFragment dialog is shown and answers
     * through iModeSelectionFragment.
     */
    private void showModeSelectionFragment() {
        StudentSenseLib studentSenseLib = new StudentSenseLib();

        String currentRemoteModeState = studentSenseLib.getSavedRemoteModeSelectionState(MainActivity.this);

        if (currentRemoteModeState != null) {
            if (currentRemoteModeState.equals(SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE.toString())) {
                iModeSelectionFragment(SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE);
            } else {
                iModeSelectionFragment(SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL);
            }
        } else {
            ModeSelectionFragment modeSelectionFragment = ModeSelectionFragment.newInstance(MainActivity.this);
            modeSelectionFragment.show(getSupportFragmentManager(), "EDIT_NAME_DIALG");
        }
    }

    @Override
    public void iSessionStudentInfoFragment(SYSTEM_ENUMS systemEnums, String name, String email, String meetingResponseJson) {
        if (systemEnums.equals(SYSTEM_ENUMS.REMOTE_SESSION_STUDENT_INFO_ENTER)) {
            remoteSessionStudentName = name;
            remoteSessionStudentEmail = email;
            remoteSessionStudentMeetingResponseJson = meetingResponseJson;

            remoteTraningEnums = SYSTEM_ENUMS.REMOTE_MAIN_TRAINING_FRAGMENT;
            onTrainingFragmentChange(remoteTraningEnums);

            // Notifications are turned on for the remote training session. bleService is used here
            // without a null check.
            bleService.setSensoreNotify();
        } else {
            remoteTraningEnums = SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT;
            onTrainingFragmentChange(remoteTraningEnums);
        }
    }

    /**
     * The argument is not read: every call returns to the URL step. remoteTraningEnums is set to
     * that step by onBackPressed before it asks the fragment to leave.
     */
    @Override
    public void iSessionTraningFragment(SYSTEM_ENUMS systemEnums) {
       onTrainingFragmentChange(SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT);
    }

    /*View Lifecycle*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every screen is built below and by the handlers with values its fragment keeps in fields,
        // so fragments are not restored from a saved state (after a rotation or a process restore).
        super.onCreate(null);

        // Keeps the display on while this activity is visible, so the screen does not sleep during
        // training.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Prepares the database before any fragment reads results.
        StudentDataManager.getInstance(this); /*Connect to database app copy and update when firsttime or update time*/

        StudentSenseLib studentSenseLib = new StudentSenseLib();
        // The locale is applied before setContentView, so the inflated layout and later strings
        // use the saved language.
        LocalHelper.setAppLocale(this, studentSenseLib.getLanguageInfo(this));
        studentSenseLib.setUseBreathSensor(this, true);

        CPR_GUIDELINE guideline_set = CPR_GUIDELINE.getGuidelineFromRawInt(studentSenseLib.getGuideLine(this));
        // The stored value is mapped through CPR_GUIDELINE first, and the mapped raw value is the
        // one compared.
        if(guideline_set.getRawValue() <= 8) { /*기본값으로 되어있으면 AHA_2020으로 선택되게함*/
            studentSenseLib.saveGuideLine(this, CPR_GUIDELINE.AHA_2020.getRawValue());
        }

        setContentView(R.layout.activity_main);

        /*Bind of ble service regardless of state of screen*/
        activity = this;
        // BIND_AUTO_CREATE starts the service if needed. The binder arrives later in
        // serviceConnection, so bleService is still null for the rest of onCreate.
        Intent gattServiceIntent = new Intent(this, BleService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);

        viewFlipper                 = (ViewFlipper)findViewById(R.id.activity_main_viewflipper);
        viewFlipperMainOrRemote     = (ViewFlipper)findViewById(R.id.vf_main_or_deeplink);

        /*On Board*/
        tutorialViewPager           = (ViewPager)findViewById(R.id.activity_main_tutorial_viewpager);
        onBoardViewPagerAdapter     = new OnBoardViewPagerAdapter(this);
        // One adapter is set here, and onPause rebuilds it at the same page.
        tutorialViewPager.setAdapter(onBoardViewPagerAdapter);
        tutorialViewPager.setOnPageChangeListener(tutorialOnPageChangeListener);
        tutorialNextButton          = (Button) findViewById(R.id.activity_main_tutorial_bottom_button);
        tutorialSkipButton          = (Button) findViewById(R.id.fragment_settings_tutorial_skip_button);
        tutorialNextButton.setOnClickListener(tutorialButtonOnClickListener);
        tutorialSkipButton.setOnClickListener(tutorialButtonOnClickListener);

        /*Bottom Navigation Layout*/
        bottomNavigationView        = (BottomNavigationView)findViewById(R.id.activity_main_bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);
        // Full opacity marks the tabs as usable. onTrainingFragmentChange dims them to 0.3 while a
        // CPR slot runs.
        bottomNavigationView.setAlpha((float)1.0);

        /*Tab Bar Change language*/
        bottomNavigationView.getMenu().findItem(R.id.btn01).setTitle(R.string.Tab_Training);
        bottomNavigationView.getMenu().findItem(R.id.btn02).setTitle(R.string.Tab_Results);
        bottomNavigationView.getMenu().findItem(R.id.btn03).setTitle(R.string.Tab_Settings);

        /*Init Fragment*/
        trainingEnums               = SYSTEM_ENUMS.TRAINING_FRAGMENT;
        resultsEnums                = SYSTEM_ENUMS.RESULT_FRAGMENT;
        settingsEnums               = SYSTEM_ENUMS.SETTINGS_FRAGMENT;

        waitTextView                = (TextView)findViewById(R.id.activity_main_wait_textview);
        waitLayout                  = (RelativeLayout)findViewById(R.id.activity_main_wait_layout);
        waitLayout.setVisibility(View.GONE);

        // remoteModeEnums starts local, so this builds TraningFragment. bottomNavigationView must
        // already be found, because that method sets its alpha.
        onTrainingFragmentChange(trainingEnums);

        // The view models are scoped to this activity. Observers registered with it as owner
        // receive changes only while it is at least started.
        remoteTabViewModel = ViewModelProviders.of(MainActivity.this).get(RemoteTabViewModel.class);
        bleDeviceViewModel = ViewModelProviders.of(MainActivity.this).get(BleDeviceViewModel.class);
        bleDeviceViewModel.getConnectionStateInViewModel().observe(MainActivity.this, isConnectedObserver);
        bleDeviceViewModel.getisUnregistered().observe(MainActivity.this, isBroadcastReceiverUnregisteredObserver);
    }

    @Override
    protected void onResume() {
        // Paired with the unregisterReceiver in onPause, so the receiver is registered exactly
        // while the activity is resumed.
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter());
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here means a disconnect during pause does not run the receiver's dialog
        // code.
        unregisterReceiver(broadcastReceiver);

        /*Tutorial portrait landscape sync*/
        if(tutorialViewPager != null) {
            // The adapter is rebuilt at the same page so the tutorial matches the new
            // configuration after a rotation.
            int currentItem1 = tutorialViewPager.getCurrentItem();
            onBoardViewPagerAdapter = new OnBoardViewPagerAdapter(this);
            tutorialViewPager.setAdapter(onBoardViewPagerAdapter);
            tutorialViewPager.setCurrentItem(currentItem1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The unbind is skipped once connectionState has been cleared. Any exception from
        // unbindService, such as one for a connection not bound, is swallowed.
        if(connectionState == 1) {
            try{
                unbindService(serviceConnection);
            }catch (Exception e){

            }

        }
    }

    /*Broadcast Response*/
    private static IntentFilter makeGattUpdateIntentFilter() {
        // Only connect and disconnect reach this activity. Other BLE actions are left to other
        // receivers.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_GATT_CONNECTED);
        intentFilter.addAction(ACTION_GATT_DISCONNECTED);
        return intentFilter;
    }/*BLE Broadcast Response*/

    /*DFU Function*/
    private void dfuCommandSend(final String pathName){
        dfuSate = true;

        if(bleService != null) {
            Log.i("DFU", "DFU Start");
            bleService.setDfuCommandSend();

            // The delay gives the DFU command time to reach the device before this activity
            // finishes and DfuActivity takes over.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                     Intent intent = new Intent(MainActivity.this, DfuActivity.class);
                     intent.putExtra("FW_VERSION_NAME", pathName);

                     Log.i("MainActivity", "pathName : "+pathName);
                     MainActivity.this.startActivity(intent);
                     MainActivity.this.finish();
                }
            }, 1000);
        }
    }/*DFU Start*/


    /*Create Fragment Action*/
    public void showMainFragmentsOnViewFlipper() {
        // Leaves the remote screens and returns to the main tabs.
        viewFlipperMainOrRemote.setDisplayedChild(0);
    }

    /**
     * Shows the remote screens, and turns sensor notifications on when the view model says the
     * device is connected so remote training gets data.
     */
    public void showRemoteFragmentsOnViewFlipper() {
        viewFlipperMainOrRemote.setDisplayedChild(1);

        if (bleDeviceViewModel.getConnectionStateInViewModel().getValue()) {
            bleService.setSensoreNotify();
        }
    }

    /**
     * Back press is handled in layers: first the remote screens, then the remote steps inside the
     * main screen, then the viewFlipper child and the selected tab. Each layer returns once it has
     * acted.
     */
    @Override
    public void onBackPressed() {
        if (viewFlipperMainOrRemote.getDisplayedChild() == 1) {
            if(remoteTabViewModel.getSelectedFragment().getValue() == RemoteFragmentNameEnum.RemoteSetSessionIdFragment) {
                showMainFragmentsOnViewFlipper();
            } else if (remoteTabViewModel.getSelectedFragment().getValue() == RemoteFragmentNameEnum.RemoteSessionFragment) {
                // Leaving an active session asks first. Exit runs the default back behaviour, and
                // cancel closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.title_leavesession).setMessage(R.string.text_leavesession).setCancelable(false).setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.super.onBackPressed();
                    }
                }).setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                super.onBackPressed();
            }

            // The return keeps the main-screen handling below from also reacting to this press.
            return;
        }

        Log.i("BackPress", "BackPress");

        // Remote steps go back one at a time: user info to URL entry, URL entry to local training.
        // From training the fragment's own backPressEvent is asked, and it reports back through
        // iSessionTraningFragment.
        if (remoteModeEnums.equals(SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE)) {
            if (remoteTraningEnums.equals(SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT)) {
                remoteModeEnums = SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL;
                onTrainingFragmentChange(SYSTEM_ENUMS.TRAINING_FRAGMENT);
                return;
            } else if (remoteTraningEnums.equals(SYSTEM_ENUMS.REMOTE_MAIN_USER_INFO_FRAGMENT)) {
                remoteTraningEnums = SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT;
                onTrainingFragmentChange(SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT);
                return;
            } else if (remoteTraningEnums.equals(SYSTEM_ENUMS.REMOTE_MAIN_TRAINING_FRAGMENT)) {
                // If the session fragment is gone, control falls through to the normal tab
                // handling below.
                if (sessionTraningFragment != null) {
                    remoteTraningEnums = SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT;
                    sessionTraningFragment.backPressEvent();
                    return;
                }
            }
        }

        // On the tabs, the training root asks to quit the app, and inner training screens hand
        // back to their fragment. The Results and Settings roots switch to the training tab, and
        // their sub-screens go to their fragment.
        if(viewFlipper.getDisplayedChild() == 0) {
            if(bottomNavigationView != null){
                if(bottomNavigationView.getSelectedItemId() == R.id.btn01){
                    if(trainingEnums != null){
                        if(trainingEnums.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(R.string.exit).setMessage(R.string.quit_application).setCancelable(false).setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MainActivity.this.finish();
                                }
                            }).setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();
                        } else if(trainingEnums.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_FRAGMNET)) {
                           if(cprTrainingSlotFragment != null){
                               cprTrainingSlotFragment.backPressEvent();
                           }
                        } else if(trainingEnums.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_RESULT_FRAGMENT)) {
                           if(cprTrainingResultFragment != null){
                               cprTrainingResultFragment.backPressEvent();
                           }
                        }
                    }
                } else if(bottomNavigationView.getSelectedItemId() == R.id.btn02){
                    if(resultsEnums.equals(SYSTEM_ENUMS.RESULT_FRAGMENT)){
                        bottomNavigationView.setSelectedItemId(R.id.btn01);
                    } else if(resultsEnums.equals(SYSTEM_ENUMS.RESULT_DETAIL_FRAGMENT)) {
                        if(resultFragmentCPRTrainingResultFragment != null) resultFragmentCPRTrainingResultFragment.backPressEvent();
                    }
                } else if(bottomNavigationView.getSelectedItemId() == R.id.btn03){
                    if(settingsEnums.equals(SYSTEM_ENUMS.SETTINGS_FRAGMENT)){
                        bottomNavigationView.setSelectedItemId(R.id.btn01);
                    } else {
                        if(settingsFragment != null){
                            settingsFragment.backPress();
                        }
                    }
                }
            }
        } else if(viewFlipper.getDisplayedChild() == 1) {
            // Closing the tutorial restores the status bar color that SETTINGS_TUTORIAL changed.
            viewFlipper.setDisplayedChild(0);
            getWindow().setStatusBarColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimaryDark));
        } else if(viewFlipper.getDisplayedChild() == 2) {
            // On the overlay, back skips breath calibration or hands over to the color screen.
            // With neither fragment field set, this press changes nothing.
            if(breathCalibrationFragment != null){
                breathCalibrationFragment.skipCalibration();
            }else{
               if(colorNumberControlFragment != null){
                   colorNumberControlFragment.backPressEvent();
               }
            }
        }
    }
    /*Create Fragment Action*/

    /*Others*/
    public void changeLocalUpdateView(){
        // Re-reads the tab titles after a language change, then selects the Settings tab.
        // Selecting it runs the navigation listener, which rebuilds the settings screen in the new
        // language.
        bottomNavigationView.getMenu().findItem(R.id.btn01).setTitle(R.string.Tab_Training);
        bottomNavigationView.getMenu().findItem(R.id.btn02).setTitle(R.string.Tab_Results);
        bottomNavigationView.getMenu().findItem(R.id.btn03).setTitle(R.string.Tab_Settings);

        if(bottomNavigationView != null) bottomNavigationView.setSelectedItemId(R.id.btn03);
    }

    public BleDeviceInfoModel getBleDeviceInfoModel(){
        // Returns null while the service is not bound.
        if(bleService != null)
            return bleService.getBleDeviceInfoModel();
        else
            return null;
    }

    public void setBuzzerSound(BleDeviceInfoModel bleDeviceInfoModel){
        // The argument is only null-checked. The buzzer is sent to whatever device the service is
        // connected to.
        if(bleDeviceInfoModel != null){
            if(bleService != null && bleService.getConnectionState()){
                bleService.sendColorIdBuzzerSound();
            }
        }
    }

    public void setUnivModel(BleDeviceInfoModel bleDeviceInfoModel, int value){
        // No connection check here, only a bound service is needed.
        if(bleDeviceInfoModel != null){
            if(bleService != null) bleService.setUnivModelValue(value);
        }
    }

    public void setFeedBackInfo(int temp, int mode, int cutoff){
        // Unlike the slot-fragment overload, this forwards without checking the connection.
        if(bleService != null) bleService.setLedFeedBackControl(temp,mode,cutoff);
    }

    /*Fragment Change Management*/
    private void onTrainingFragmentChange(SYSTEM_ENUMS origin) {
        if (remoteModeEnums.equals(SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL)) {
            if (origin.equals(SYSTEM_ENUMS.TRAINING_FRAGMENT)) {
                // The tag "RESULT_FRAGMENT" is reused by several screens here; each replace swaps
                // out whatever was in the content layout.
                traningFragment = TraningFragment.newInstance(MainActivity.this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, traningFragment, "RESULT_FRAGMENT").commit();

                cprTrainingSlotFragment = null;
                cprTrainingResultFragment = null;
                resultFragment = null;
                resultFragmentCPRTrainingResultFragment = null;
                settingsFragment = null;
                trainingEnums = origin;

                bottomNavigationView.setAlpha((float)1.0);
            } else if (origin.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_FRAGMNET)) {
                // Without a bound service or a connected device the slot is not opened and
                // trainingEnums keeps its old value.
                if(bleService != null) {
                    BleDeviceInfoModel bleDeviceInfoModel =  bleService.getBleDeviceInfoModel();
                    if(bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState){
                        cprTrainingSlotFragment = CPRTrainingSlotFragment.newInstance(MainActivity.this, bleDeviceInfoModel);

                        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, cprTrainingSlotFragment,"RESULT_FRAGMENT").commit();

                        traningFragment = null;
                        cprTrainingResultFragment = null;
                        resultFragment = null;
                        resultFragmentCPRTrainingResultFragment = null;
                        settingsFragment = null;
                        trainingEnums = origin;

                        // Dimmed to show the tabs are locked; the navigation listener rejects taps
                        // while trainingEnums is the slot.
                        bottomNavigationView.setAlpha((float)0.3);
                    }
                }
            } else if (origin.equals(SYSTEM_ENUMS.TRAINING_CPR_SLOT_RESULT_FRAGMENT)) {
                // Both values come from iCprTrainingSlotFragment. If either is missing, the
                // current screen stays but the tabs are still set back to full opacity below.
                if (cprTrainigResultFragmentKey >= 0 && cprTrainigResultStudentMainDbHelper != null) {
                    cprTrainingResultFragment = CPRTrainingResultFragment.newInstance(MainActivity.this, SYSTEM_ENUMS.RESULT_TYPE_CPR_TRAINING_FRAGMENT, cprTrainigResultFragmentKey, cprTrainigResultStudentMainDbHelper);
                    getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, cprTrainingResultFragment, "RESULT_TRAINING_FRAGMENT").commit();

                    traningFragment = null;
                    cprTrainingSlotFragment = null;
                    resultFragment = null;
                    resultFragmentCPRTrainingResultFragment = null;
                    settingsFragment = null;
                    trainingEnums = origin;
                }

                bottomNavigationView.setAlpha((float)1.0);
            }
        } else {
            // The URL step shows the bottom navigation again, and the training step hides it. The
            // user-info step leaves visibility as it was.
            if (origin.equals(SYSTEM_ENUMS.REMOTE_MAIN_ENTER_SESSION_URL_FRAGMENT)) {
                if (bottomNavigationView != null) {
                    bottomNavigationView.setVisibility(View.VISIBLE);
                }

                this.joinSessionFragment = JoinSessionFragment.newInstance(MainActivity.this);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, this.joinSessionFragment, "RESULT_FRAGMENT").commit();

                traningFragment = null;
            } else if (origin.equals(SYSTEM_ENUMS.REMOTE_MAIN_USER_INFO_FRAGMENT)) {
                this.sessionStudentInfoFragment = SessionStudentInfoFragment.newInstance(MainActivity.this, remoteSessionURL);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, this.sessionStudentInfoFragment, "RESULT_FRAGMENT").commit();

                joinSessionFragment = null;
            } else if (origin.equals(SYSTEM_ENUMS.REMOTE_MAIN_TRAINING_FRAGMENT)) {
                if (bottomNavigationView != null) {
                    bottomNavigationView.setVisibility(View.GONE);
                }

                // bleService is used without a null check, so this step expects a bound service.
                this.sessionTraningFragment = SessionTraningFragment.newInstance(MainActivity.this, bleService.getBleDeviceInfoModel(), remoteSessionURL, remoteSessionStudentName, remoteSessionStudentEmail, instructorRemonID, remoteSessionStudentMeetingResponseJson);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, this.sessionTraningFragment, "RESULT_FRAGMENT").commit();

                sessionStudentInfoFragment = null;
            }
        }
    }

    /**
     * Builds the results list or one detail entry and records resultsEnums. Other enum values
     * change nothing.
     */
    private void onResultFragmentChange(SYSTEM_ENUMS origin, int studentKey, StudentMainDbHelper studentMainDbHelper){
        if(origin.equals(SYSTEM_ENUMS.RESULT_FRAGMENT)) {
            resultFragment = ResultFragment.newInstance(MainActivity.this);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, resultFragment,"RESULT_FRAGMENT").commit();

            traningFragment = null;
            cprTrainingSlotFragment = null;
            cprTrainingResultFragment = null;
            resultFragmentCPRTrainingResultFragment = null;
            settingsFragment = null;
            resultsEnums = origin;

            bottomNavigationView.setAlpha((float)1.0);
        } else if(origin.equals(SYSTEM_ENUMS.RESULT_DETAIL_FRAGMENT)) {
            // The detail view reuses CPRTrainingResultFragment with the detail result type and the
            // given key and helper.
            resultFragmentCPRTrainingResultFragment = CPRTrainingResultFragment.newInstance(MainActivity.this, SYSTEM_ENUMS.RESULT_TYPE_DETAIL_FRAGMENT, studentKey, studentMainDbHelper);
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, resultFragmentCPRTrainingResultFragment,"RESULT_DETAIL_FRAGMENT").commit();

            traningFragment = null;
            cprTrainingSlotFragment = null;
            cprTrainingResultFragment = null;
            resultFragment = null;
            settingsFragment = null;
            resultsEnums = origin;

            bottomNavigationView.setAlpha((float)1.0);
        }
    }

    private void onSettingsFragmentChange(SYSTEM_ENUMS origin){
        // settingsEnums is not changed here. iSettingsFragment records sub-screen changes, and the
        // navigation listener passes the recorded value back in.
        settingsFragment = SettingsFragment.newInstance(origin, MainActivity.this);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_content_layout, settingsFragment,"SETTINGS_FRAGMENT").commit();

        traningFragment = null;
        cprTrainingSlotFragment = null;
        cprTrainingResultFragment = null;
        resultFragment = null;
        resultFragmentCPRTrainingResultFragment = null;

        bottomNavigationView.setAlpha((float)1.0);
    }

    /*RemoteMode*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles the scanner result from the ZXing integration. parseActivityResult returns null
        // for request codes that are not the scanner's.
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        // A scan the user cancelled gives null contents, and then no session id is set.
        if (result != null) {
            if (result.getContents() != null) {
                String tempStr = result.getContents();
                Log.e("MainActivity", tempStr);

                try {
                  // Example: "x/remote/abc&k=1" splits to ["x", "abc&k=1"], so "abc&k=1" is set
                  // first and then replaced by "abc". Because String.split drops trailing empty
                  // strings, content ending in "/remote/" yields the text before it.
                  if(tempStr.contains("/remote/")){
                      String[] tempStr1 = tempStr.split("/remote/");
                      String sessionIdStr = tempStr1[tempStr1.length - 1];

                      remoteTabViewModel.setSessionId(sessionIdStr);
                      Log.e("MainActivity", "contains(/remote/) : " + sessionIdStr);

                      /*Drop any query part after the session id*/
                      if (sessionIdStr.contains("&")) {
                          String[] sessionStrArray = sessionIdStr.split("&");
                          String sessionStr = sessionStrArray[0];
                          Log.e("MainActivity", "contains(nPercent) : " + sessionStr);

                          // The id is set a second time, so observers of the view model may see
                          // the untrimmed value before this one.
                          remoteTabViewModel.setSessionId(sessionStr);
                      }
                  } else {
                      // Content without "/remote/" is used whole as the session id.
                      String sessionIDQR = result.getContents();
                      remoteTabViewModel.setSessionId(sessionIDQR);
                  }
                } catch (Exception e) {
                  // Any parsing failure sets an empty id rather than leaving the previous one.
                  remoteTabViewModel.setSessionId("");
                }
            }
        } else {
            // Non-scanner results are passed to the default handling.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
