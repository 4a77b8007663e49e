/*
 * Runs one Bluetooth LE GATT connection for bound clients and turns the device's characteristics
 * into a shared BleDeviceInfoModel plus broadcast intents. initialize must run first, then connect
 * opens the link. The callback discovers services and stores each known characteristic in a field,
 * then starts a worker thread that queues reads one at a time. Each read result fills the model,
 * and the final breath-connection read marks the device connected, publishes the model to the view
 * model and broadcasts a connected intent carrying firmware-update, model, color-ID and
 * breath-sensor codes. Live compression and breath notifications are decoded into int arrays and
 * rebroadcast, and setter methods write values back to the device.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSModelIdentifier;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Three threads touch the same fields: the client calling through the binder, the GATT callback
 * thread, and the worker thread that reads device info, so characteristic fields and the model can
 * change under any of them.
 */
public class BleService extends Service {
    private final static String TAG = "GATT SERVICE";

    /**
     * The worker checks this after every pass of its loop; within this class the worker is stopped
     * through interrupt() in stopInitAoKDeviceInfo.
     */
    private boolean killThread = false;
    /**
     * Volatile so that a thread calling stopInitAoKDeviceInfo sees the worker most recently
     * started by onServicesDiscovered, not a stale reference.
     */
    private volatile InitAoKDeviceInfo initAoKDeviceInfo;

    /**
     * Address passed to the last new connection; connect compares against it to decide whether the
     * existing GATT client can simply reconnect.
     */
    private String bluetoothDeviceAddress;
    /**
     * Null before the first connect and after close(); most setters below dereference it, so they
     * assume a connection was opened.
     */
    private BluetoothGatt bluetoothGatt;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    //Device Information Characteristic
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;
    /**
     * Each characteristic field is cleared and then filled during onServicesDiscovered. A null
     * field means the device did not expose that UUID, and setters and worker steps use that null
     * to skip a feature.
     */
    private BluetoothGattCharacteristic HSDistanceCharacteristic;
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;
    private BluetoothGattCharacteristic HSNicknameCharacteristic;
    private BluetoothGattCharacteristic HSCalibrationCharateristic;
    private BluetoothGattCharacteristic HSModelNumberCharacteristic;
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;
    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;
    private BluetoothGattCharacteristic HSBatteryCharacteristic;
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSDfuCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;
    private BluetoothGattCharacteristic HSLedFeedBackharacteristic;
    private BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;



    /**
     * Replaced by initialize, by every new connection in connect, and by any setter that takes a
     * model argument. The read callbacks fill whichever instance is current at that moment.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;


    //disconncet setting
    private boolean requestDisconnect = false;


    /**
     * Obtained from the activity passed to initialize; the model reaches UI observers through
     * setBluetootDeviceMutableLiveData.
     */
    private BleDeviceViewModel bleDeviceViewModel;


    /**
     * One binder per service instance; clients in the same process cast it to LocalBinder and call
     * getService for direct method calls.
     */
    private final IBinder iBinder = new LocalBinder();
    public class LocalBinder extends Binder{
        public BleService getService() {
            return BleService.this;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same local binder, because the service is only used in-process.
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Closing here ties the GATT link and the worker thread to the life of the binding, so no
        // connection outlives its clients.
        close();
        return super.onUnbind(intent);
    }

    /**
     * connect refuses to run until this has set bluetoothAdapter, so it is the required first
     * call. On success it installs a fresh default model with id 0 and publishes it, which clears
     * any device data the view model held. On a missing manager or adapter it returns false and
     * leaves the view model untouched.
     */
    public boolean initialize(FragmentActivity fragmentActivity){
        if (bluetoothManager == null){
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null){
                Log.e(TAG,"Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null){
            Log.e(TAG,"Unable to obtain a BluetoothAdapter.");
            return false;
        }
        bleDeviceInfoModel = new BleDeviceInfoModel(0,"Student 1");
        bleDeviceViewModel = ViewModelProviders.of(fragmentActivity).get(BleDeviceViewModel.class);
        bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
        Log.e("BleService.java","initialize success"+this.toString());
        return true;
    }

    /**
     * True only after the breath-connection read has completed the connect sequence, and false
     * again after a disconnect; a null model counts as not connected.
     */
    public boolean getConnectionState(){
        if (bleDeviceInfoModel != null) {
            return bleDeviceInfoModel.connectionState;
        }else{
            return false;
        }
    }

    public boolean getRequestDisconnect() {
        return requestDisconnect;
    }

    /**
     * Returns whether a connection attempt was started, not whether the link is up. The outcome
     * arrives later in onConnectionStateChange.
     */
    public boolean connect(final String address){
        requestDisconnect =false;
        if (bluetoothAdapter== null || address == null){
            Log.w(TAG,"BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Same address with a GATT client still open: reconnect that client and keep the current
        // model, so flags found on the earlier discovery stay set.
        if (bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress) && bluetoothGatt != null){
            Log.d(TAG,"Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()){
                return true;
            }else {
                return false;
            }
        }
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null){
            Log.w(TAG,"Device not found.  Unable to connect.");
            return false;
        }
        // Releases any previous client and stops its worker before opening a new one, so only one
        // GATT client exists at a time.
        close();
        // autoConnect false makes one direct attempt; all later events for this link arrive in
        // bluetoothGattCallback.
        bluetoothGatt = device.connectGatt(this,false,bluetoothGattCallback);
        Log.d(TAG,"Trying to create a new connection.");
        bluetoothDeviceAddress = address;
        // A fresh model per new connection means support flags such as colorIdSupport or
        // dfuSupport from a previous device are not carried over. It is not published to the view
        // model until the connect sequence finishes.
        bleDeviceInfoModel = new BleDeviceInfoModel(0,"Student 1");
        // setting bluetooth device
        bleDeviceInfoModel.bluetoothDevice = device;
        return true;
    }


    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            if (newState==BluetoothProfile.STATE_CONNECTED){
                // Only service discovery starts here; the device counts as connected later, when
                // the worker's last read returns.
                gatt.discoverServices();
            }else if (newState==BluetoothProfile.STATE_DISCONNECTED){
                Log.e("BLE",status+" "+newState);
                // Interrupting the worker stops further reads being queued against a link that is
                // gone.
                stopInitAoKDeviceInfo();
                // The model is marked disconnected and republished so observers see the change
                // even without listening for the broadcast.
                if (bleDeviceViewModel != null && bleDeviceInfoModel != null) {
                    bleDeviceInfoModel.connectionState = false;
                    bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                }
                intentAction = "com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED";
                Intent intent = new Intent(intentAction);
                // The disconnected broadcast always carries id 0, whatever deviceId the model
                // held.
                intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED_ID",0);
                sendBroadcast(intent);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS){

                // Clearing every field first keeps a characteristic from an earlier discovery from
                // surviving when the device no longer exposes it.
                HSDeviceManufactureNameCharacteristic = null;
                HSDistanceCharacteristic = null;
                HSLedFeedBackharacteristic = null;
                HSBreathConnectionCharacteristic = null;
                HSNicknameCharacteristic = null;
                HSCalibrationCharateristic = null;
                HSModelNumberCharacteristic = null;
                HSSerialNumCharacteristic = null;
                HSFirmwareRevCharacteristic = null;
                HSBatteryCharacteristic = null;
                HSColorNumberIdCharacteristic = null;
                HSBuzzerSoundCharacteristic = null;
                HSPiezoCalibrationCharacteristic = null;
                HSUnivModelChangeCharacteristic = null;
                HSDfuCharacteristic = null;
                HSPiezoUserCalibrationCharacteristic = null;


                List<BluetoothGattService> gattServiceList = gatt.getServices();
                for (int i = 0; i< gattServiceList.size(); i++ ){
                    BluetoothGattService bluetoothGattService = gattServiceList.get(i);
                    Log.i("UUID Service",bluetoothGattService.getUuid().toString().toLowerCase());
                    List<BluetoothGattCharacteristic> gattCharacteristicList = bluetoothGattService.getCharacteristics();
                    for (int j = 0;j<gattCharacteristicList.size();j++){
                        BluetoothGattCharacteristic gattCharacteristic = gattCharacteristicList.get(j);
                        // Lowercased so that it matches the lowercase literals below. The else-if
                        // chain is checked top down and the first match wins.
                        String sUUID =  gattCharacteristic.getUuid().toString().toLowerCase();
                        Log.i("UUID",sUUID);
                        if (sUUID.equals("00002a29-0000-1000-8000-00805f9b34fb")){ HSDeviceManufactureNameCharacteristic = gattCharacteristic; }
                        else if (sUUID.equals("f000feeb-6865-6172-7469-73656e7365ae")){HSDistanceCharacteristic =gattCharacteristic;}
                        else if (sUUID.equals("f000feec-6865-6172-7469-73656e7365ae")){HSBreathConnectionCharacteristic = gattCharacteristic;}
                        else if (sUUID.equals("f0001111-6865-6172-7469-73656e7365ae")){HSNicknameCharacteristic =gattCharacteristic;}
                        else if (sUUID.equals("f0001112-6865-6172-7469-73656e7365ae")){HSCalibrationCharateristic = gattCharacteristic;}
                        else if (sUUID.equals("00002a24-0000-1000-8000-00805f9b34fb")){HSModelNumberCharacteristic = gattCharacteristic;}
                        else if (sUUID.contains("00002a25")){HSSerialNumCharacteristic =gattCharacteristic;}
                        else if (sUUID.contains("00002a26")){HSFirmwareRevCharacteristic = gattCharacteristic;}
                        else if (sUUID.contains("00002a19-0000-1000-8000-00805f9b34fb")){HSBatteryCharacteristic = gattCharacteristic;
                            Log.i("BatteryFind","BatteryChar Find");}
                        else if (sUUID.contains("f0001113-6865-6172-7469-73656e7365ae")){
                            // Support flags are only ever set true during discovery; they start
                            // fresh because connect creates a new model.
                            bleDeviceInfoModel.colorIdSupport = true;
                            HSColorNumberIdCharacteristic = gattCharacteristic;
                        }
                        else if (sUUID.contains("00001525-0000-1000-8000-00805f9b34fb")){HSBuzzerSoundCharacteristic = gattCharacteristic;}
                        else if (sUUID.contains("f0000001-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = gattCharacteristic;
                        }else if(sUUID.contains("00000001-0000-1000-8000-00805f9b34fb")){
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic= gattCharacteristic;
                        }
                        else if (sUUID.contains("f000feed-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.ledFeedBackControl = true;
                            HSLedFeedBackharacteristic = gattCharacteristic;
                            Log.i("Led","Led Find");
                        }
                        else if(sUUID.contains("f0001114-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.piezoSensor = true;
                            HSPiezoCalibrationCharacteristic = gattCharacteristic;
                        }
                        else if(sUUID.contains("f0001115-6865-6172-7469-73656e7365ae")){
                            bleDeviceInfoModel.univModelState = true;
                            HSUnivModelChangeCharacteristic = gattCharacteristic;
                        }
                        else if(sUUID.contains("f0001116-6865-6172-7469-73656e7365ae")){
                            HSPiezoUserCalibrationCharacteristic = gattCharacteristic;

                        }

                        Log.i("UUID","!!! Character UUID 확인 --> uuidString : " + sUUID);
                    }

                }


                // Runs on its own thread so the 100 ms sleeps do not block the GATT callback
                // thread. Each successful discovery starts a new thread and stops the previous one.
                stopInitAoKDeviceInfo();
                initAoKDeviceInfo = new InitAoKDeviceInfo();
                initAoKDeviceInfo.start();

            }else{
                Log.w(TAG,"onServicesDiscovered received: "+status);
                // A failed discovery drops the link; the disconnected broadcast then comes from
                // onConnectionStateChange.
                disconnect();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String intentAction;

            // Not one of the worker's read steps, so this branch runs only if some caller queues
            // this read directly. A null string drops the link.
            if (characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")){
                String xx = characteristic.getStringValue(0);
                if (xx!=null) {
                    bleDeviceInfoModel.manufactorName = xx;
                }else{
                    disconnect();
                }
                Log.i("ManufactorName",String.valueOf(xx));
            }
            else if (characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")){
                // The name ends at the first zero character, so a zero-padded field trims cleanly:
                // "AB\0\0" gives "AB". The UTF-8 text is kept whole, so a Korean name comes
                // through unchanged.
                char[] data= characteristic.getStringValue(0).toCharArray();
                String nickname = "";
                for (int i=0;i<data.length;i++){
                    if (data[i] != 0){
                        nickname+=data[i];
                    }else{
                        break;
                    }
                }
                if (nickname != null){
                    bleDeviceInfoModel.nickName = nickname;
                    Log.i("NickName",nickname);
                }else{
                    disconnect();
                }
            }
            else if (characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")){
                String model = characteristic.getStringValue(0);
                if (model != null) {
                    bleDeviceInfoModel.modelNumber = model;
                    // The identifier parsed from the model string supplies the manikin and pro
                    // flag that the breath-connection branch later switches on.
                    HSModelIdentifier hsModelIdentifier = new HSModelIdentifier(model);  //  get HSModelIdentifier to get manikin info
                    bleDeviceInfoModel.hsModelIdentifier = hsModelIdentifier;  //  save hsModelIdentifier info

                    bleDeviceInfoModel.proModelState = hsModelIdentifier.proModelState;
                    HashMap<String,Boolean> manikinEnableAgeMap = hsModelIdentifier.manikin.getEnableManikinAge();
                    Log.d("testt", "bleDeviceInfoModel.proModelState = hsModelIdentifier.proModelState = "+hsModelIdentifier.proModelState);

                    // The map must contain all three keys; a missing key would make booleanValue()
                    // throw a NullPointerException inside the callback.
                    boolean enableAdult = manikinEnableAgeMap.get("adult").booleanValue();
                    boolean enableChild = manikinEnableAgeMap.get("child").booleanValue();
                    boolean enableInfant = manikinEnableAgeMap.get("infant").booleanValue();

                   // Patient type follows a fixed priority: adult, then child, then infant. If
                   // only child and infant are enabled, "C" is saved; if none are enabled, "A" is
                   // the fallback.
                   if(getApplicationContext() != null){
                        if(enableAdult){
                            new StudentSenseLib().savePatient(getApplicationContext(), "A");
                        }else if(enableChild){
                            new StudentSenseLib().savePatient(getApplicationContext(), "C");
                        }else if(enableInfant){
                            new StudentSenseLib().savePatient(getApplicationContext(), "I");
                        }else{
                            new StudentSenseLib().savePatient(getApplicationContext(), "A");
                        }
                    }

                    Log.i("ModelNumber", model);
                }else{
                    disconnect();
                }
            }
            else if (characteristic.getUuid().toString().contains("00002a25")){
                String serialNumber = characteristic.getStringValue(0);
                if (serialNumber != null) {
                    bleDeviceInfoModel.serialNumber = serialNumber;
                }else{
                    disconnect();
                }
                Log.i("SerialNumber",String.valueOf(serialNumber));
            }
            else if(characteristic.getUuid().toString().contains("00002a26")){
                String revisionNumber = characteristic.getStringValue(0);
                if (revisionNumber != null) {
                    bleDeviceInfoModel.firmwareNumber = revisionNumber;
                    Log.i("Firmware", revisionNumber);
                } else{
                    disconnect();
                }

            }
            else if (characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")){
                // The device stores the calibration as a two-byte little-endian unsigned value,
                // and the model keeps it ten times larger. Bytes 0x33,0x00 give 51, stored as 510.
                // Any other length or no value stores 0, which later selects a per-manikin
                // default.
                byte[] calibData = characteristic.getValue();
                if (calibData != null) {
                    if (calibData.length == 2) {
                        int calibValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                        bleDeviceInfoModel.breathCalibration = calibValue*10;
                        Log.i("CalibState", calibValue + " Calibvalue");
                    } else {
                        bleDeviceInfoModel.breathCalibration = 0;
                    }
                }else{
                    bleDeviceInfoModel.breathCalibration = 0;
                }
            }

            else if (characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")){
                // UINT8 gives a value from 0 to 255, taken from the first byte.
                int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Battery Level",batteryLevel+" battery level");
                bleDeviceInfoModel.batteryLevel = batteryLevel;
            }
            else if (characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")){
                // Only an exactly two-byte value is taken, as color then number; any other length
                // leaves the previous values in the model.
                byte[] colorIdData = characteristic.getValue();
                if (colorIdData.length == 2){
                    bleDeviceInfoModel.color = colorIdData[0];
                    bleDeviceInfoModel.number = colorIdData[1];
                }
            }
            else if (characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")){
                // Exactly 20 bytes are copied element by element; a value of any other length
                // leaves the model's earlier calibration unchanged.
                byte[] piezoCalibraionArray = characteristic.getValue();
                if (piezoCalibraionArray != null){
                    if (piezoCalibraionArray.length == 20){
                        for (int i = 0; i<20;i++){
                            bleDeviceInfoModel.pizeoCalibration[i] = piezoCalibraionArray[i];
                        }
                    }
                }
            }else if(characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")){
                // Same 20-byte rule as the piezo calibration above, but it fills the user
                // calibration array.
                byte[] piezoCalibraionArray = characteristic.getValue();
                if (piezoCalibraionArray != null){
                    if (piezoCalibraionArray.length == 20){
                        for (int i = 0; i<20;i++){
                            bleDeviceInfoModel.pizeoUserCalibration[i] = piezoCalibraionArray[i];
                        }
                    }
                }
            }
            else if (characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")){
                int connectionLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Connection Level",connectionLevel+" connection");
                // Level 0 means no breath sensor, so the calibration logic is skipped entirely and
                // the calibration state keeps whatever value the model already held.
                if (connectionLevel ==0){
                    bleDeviceInfoModel.breathSensorConnection = false;
                }else {
                    bleDeviceInfoModel.breathSensorConnection = true;
                    // Any stored value other than 0 or 655350 (device value 65535) counts as a device calibration.
                    // Otherwise a per-manikin default in model units (device value × 10) is used.
                    // Manikins without a default leave the state false.
                    if(bleDeviceInfoModel.breathCalibration != 0 && bleDeviceInfoModel.breathCalibration != 65535*10){
                        Log.e("BleService", "bleDeviceInfoModel.breathCalibration != 0 && !65535"+bleDeviceInfoModel.breathCalibration);
                        bleDeviceInfoModel.breathSensorCalibrationState = true;
                    }
                    else {
                        Log.e("BleService", "bleDeviceInfoModel.breathCalibration == 0 or 65535"+bleDeviceInfoModel.breathCalibration);
                        // Needs hsModelIdentifier, which the model-number read at the worker's
                        // first step sets. Example: a stored value of 0 on a manikin with the 2160
                        // default leaves 2160 in the model, which setBreathCalibrationValue would
                        // later send to the device as 216.
                        switch (bleDeviceInfoModel.hsModelIdentifier.manikin){
                            case Actar_D_fib:
                                bleDeviceInfoModel.breathCalibration = 510;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case PromptBaby:
                                bleDeviceInfoModel.breathCalibration = 3030;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case BasicBuddy:
                                bleDeviceInfoModel.breathCalibration = 3010;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case BabyBuddy:
                                bleDeviceInfoModel.breathCalibration = 1720;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case ThreeBBasicBilly:
                                bleDeviceInfoModel.breathCalibration = 2410;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case Anne:
                            case AmbuInstrument:
                            case AmbuSam:
                            case AmbuBasic:
                            case Brayden:
                            case BestCPR_Nurugo:
                                bleDeviceInfoModel.breathCalibration = 2160;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case AmbuBaby:
                                bleDeviceInfoModel.breathCalibration = 1660;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case LittleAnne:
                            case LittleAnneQCPR:
                                bleDeviceInfoModel.breathCalibration = 790;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;
                            case BT_CPTA:
                                bleDeviceInfoModel.breathCalibration = 760;
                                bleDeviceInfoModel.breathSensorCalibrationState = true;
                                break;

                            default:
                                bleDeviceInfoModel.breathSensorCalibrationState = false;
                                break;
                        }

                        if(bleDeviceInfoModel.breathSensorCalibrationState){
                            Log.e("BleService", "default breath calibration set : "+bleDeviceInfoModel.breathCalibration);
                        }

                    }
                }
                // This is the only place connectionState becomes true, so setSensoreNotify and
                // getConnectionState report a connection only after every worker read has
                // returned.
                bleDeviceInfoModel.connectionState = true;
                bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                Log.e("BleService", "setBluetootDeviceMutableLiveData called (BleDeviceInfoModel 변경됨)");
                intentAction = "com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED";
                Intent intent = new Intent(intentAction);
                // The extras added below are keyed by name, and a later putExtra with the same key
                // replaces the earlier value, so only the last write of each key reaches
                // receivers.
                intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_ID",bleDeviceInfoModel.deviceId);

                //DFU 설정
                Log.i("BleService", "model : "+bleDeviceInfoModel.modelNumber + " // now ver : " + bleDeviceInfoModel.firmwareNumber );
                // Firmware-update codes: 0 means no prompt, 1 and 2 come from the exact "2.0.2"
                // string checks, and 5, 3 and 4 come from the isVersionLowerThen checks in the
                // model chain below.
                int dfuCondition = 0;

                // BabyBuddy / PromptBaby: alert when firmware is not 2.0.2
                if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BabyBuddy)){
                    // An exact string comparison, so "2.0.3" also sets the code; it needs
                    // firmwareNumber to be non-null from the earlier firmware read.
                    if (!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuCondition = 1;
                    }
                }else if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.PromptBaby)){
                    if (!bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuCondition = 2;
                    }
                }
                intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA",dfuCondition);

                AokSenseLib aokSenseLib = new AokSenseLib();

                // Only the first matching branch of this chain runs: the pro cube model, then the
                // plain cube with no extras, then a universal non-pro model, then a universal pro
                // model, then everything else.
                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube_pro)){
                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,5))dfuCondition = 5;
                    intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA",dfuCondition);

                    if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",1);
                    }else{
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                    }
                }else if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube)){

                }
                else if (bleDeviceInfoModel.univModelState && !bleDeviceInfoModel.proModelState){  //vanilla
                    // Example: a universal non-pro device on which isVersionLowerThen reports true
                    // for 2, 3, 0 ends with DFU code 3, written again after the chain.
                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,2,3,0))dfuCondition = 3;
                    intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA",dfuCondition);

                    if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",1);
                    }else{
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                    }
                }else if (bleDeviceInfoModel.univModelState){
                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,7))dfuCondition = 4;
                    intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA",dfuCondition);

                    if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",1);
                    }else{
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                    }
                }else{
                    if (bleDeviceInfoModel.proModelState){
                        if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",1);
                        }else{
                            intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                        }
                    }
                    else {
                        if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",1);
                        }else{
                            intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                        }
                    }
                }
                // This write after the chain is the DFU code receivers actually get.
                intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA",dfuCondition);

                // This block writes UNIV_MODEL_DATA last and so decides its final value: 1 only
                // when the device exposes the universal-model characteristic and the manikin is
                // Unknown, otherwise 0.
                if (bleDeviceInfoModel.univModelState){
                    if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",1);
                    }else{
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                    }
                }else{
                    intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                }

                // COLOR_ID_DATA is 0 when the characteristic is absent, 1 when it is present but
                // color is 0, and 2 when a color is set.
                if (bleDeviceInfoModel.colorIdSupport){
                    if (bleDeviceInfoModel.color !=0){
                        intent.putExtra("com.imlabworld.bluetooth.le.COLOR_ID_DATA",2);
                    }else{
                        intent.putExtra("com.imlabworld.bluetooth.le.COLOR_ID_DATA",1);
                    }
                }else{
                    intent.putExtra("com.imlabworld.bluetooth.le.COLOR_ID_DATA",0);
                }

                // Exactly one connected broadcast is sent on each path. Breath code 0 means no
                // sensor, 1 means a sensor without calibration, and 2 means a sensor with a device
                // or default calibration.
                if (bleDeviceInfoModel.breathSensorConnection){
                    if(!bleDeviceInfoModel.breathSensorCalibrationState) {
                        intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 1);
                        sendBroadcast(intent);
                    }
                    else{
                        intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 2);
                        sendBroadcast(intent);
                    }

                }else{
                    intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_BREATH", 0);
                    sendBroadcast(intent);
                }

            }
            Log.i("DataInputService","InputRead");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i("BleService","characteristic : "+ Arrays.toString(characteristic.getValue()));

            if (characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")){
                Intent intent = new Intent("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A");
                int length;
                byte[] distanceData = characteristic.getValue();
                // Five bytes: a time step, then four 8-bit compression values, with breath values
                // sent as zeros. [7,10,20,30,40] broadcasts time 7, compression [10,20,30,40] and
                // breath [0,0].
                if (distanceData.length == 5){
                    length = 0;
                    int time = convertUnsignedToInt(distanceData[length]);
                    Log.i("InputDataA",time+" time");
                    length++;
                    int[] valueArray = new int[4];
                    valueArray[0] = convertUnsignedToInt(distanceData[length++]);
                    valueArray[1] = convertUnsignedToInt(distanceData[length++]);
                    valueArray[2] = convertUnsignedToInt(distanceData[length++]);
                    valueArray[3] = convertUnsignedToInt(distanceData[length++]);
                    int[] breathArrayData = {0,0};
                    intent.putExtra("com.imlabworld.bluetooth.le.TIME_STEP",time);
                    intent.putExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA",valueArray);
                    intent.putExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA",breathArrayData);
                    sendBroadcast(intent);
                }else if (distanceData.length == 9){
                    length = 0;
                    int time = convertUnsignedToInt(distanceData[length]);
                    Log.i("InputDataA",time+" time");
                    length++;
                    int[] valueArray = new int[4];
                    valueArray[0] = convertUnsignedToInt(distanceData[length++]);
                    valueArray[1] = convertUnsignedToInt(distanceData[length++]);
                    valueArray[2] = convertUnsignedToInt(distanceData[length++]);
                    valueArray[3] = convertUnsignedToInt(distanceData[length++]);
                    // little-endian 16-bit breath values, scaled by 10
                    int[] breathArrayData = new int[2];
                    // length is 5 here, so the breath values come from bytes 5 to 8.
                    breathArrayData[0] = ((((0xff&distanceData[length+1])<<8)+(0xff&distanceData[length]))*10);
                    breathArrayData[1] = ((((0xff&distanceData[length+3])<<8)+(0xff&distanceData[length+2]))*10);
                    intent.putExtra("com.imlabworld.bluetooth.le.TIME_STEP",time);
                    intent.putExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA",valueArray);
                    intent.putExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA",breathArrayData);
                    sendBroadcast(intent);
                }else if (distanceData.length ==13){
                    length  = 0;
                    int time = distanceData[length++] & 0xff;
                    // little-endian 16-bit compression values
                    int[] valueArray = new int[4];
                    valueArray[0] = ((0xff & distanceData[length+1])<<8)+(0xff&distanceData[length]);
                    length += 2;
                    valueArray[1] = ((0xff & distanceData[length+1])<<8)+(0xff&distanceData[length]);
                    length += 2;
                    valueArray[2] = ((0xff & distanceData[length+1])<<8)+(0xff&distanceData[length]);
                    length += 2;
                    valueArray[3] = ((0xff & distanceData[length+1])<<8)+(0xff&distanceData[length]);
                    length += 2;
                    int[] breathArrayData = new int[2];
                    // After the four compression values length is 9, so the breath values come
                    // from bytes 9 to 12.
                    breathArrayData[0] = ((((0xff&distanceData[length+1])<<8)+(0xff&distanceData[length]))*10);
                    breathArrayData[1] = ((((0xff&distanceData[length+3])<<8)+(0xff&distanceData[length+2]))*10);
                    intent.putExtra("com.imlabworld.bluetooth.le.TIME_STEP",time);
                    intent.putExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA",valueArray);
                    intent.putExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA",breathArrayData);
                    sendBroadcast(intent);

                }

                Log.i("DataInputService","InputChangeA "+ distanceData.length);
            }
            else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")){
                int connectionLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
                Log.i("Connection Level",connectionLevel+" connection level");
                Intent intent1 = new Intent("com.imlabworld.bluetooth.le.ACTION_DATA_READ");

                intent1.putExtra("com.imlabworld.bluetooth.le.DATA_TYPE",7);
                intent1.putExtra("com.imlabworld.bluetooth.le.CONNECTION_DATA", connectionLevel);
                sendBroadcast(intent1);
            }
        }
    };


    public BleDeviceInfoModel getBleDeviceInfoModel() {
        return bleDeviceInfoModel;
    }

    /**
     * Returns true only if the descriptor write was queued. It needs a non-null model with
     * connectionState true, so it returns false until the connect sequence has finished.
     * Notifications need both the local setCharacteristicNotification call and the write of the
     * standard client characteristic configuration descriptor (0x2902) to the device.
     */
    public boolean setSensoreNotify(){
        boolean setNotify = false;
        if(bleDeviceInfoModel.connectionState) {
            if (HSDistanceCharacteristic != null && bluetoothGatt != null) {
                BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
                if (bluetoothGattService != null) {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
                    if (bluetoothGattCharacteristic != null) {
                        //일단 노티파이 받겠다고 명시 해주는 부분
                        bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE/*이부분이 notification을 받겠다라는 부분*/);
                        setNotify = bluetoothGatt.writeDescriptor(descriptor);
                    }

                }

            }

        }
        return setNotify;
    }

    /**
     * Mirror of setSensoreNotify: it turns notifications off locally and on the device, returning
     * whether the descriptor write was queued.
     */
    public boolean deleteSensorNotify(){
        boolean setNotify = false;
        if(bleDeviceInfoModel.connectionState) {
            if (HSDistanceCharacteristic != null && bluetoothGatt != null) {
                BluetoothGattService bluetoothGattService = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
                if (bluetoothGattService != null) {
                    BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
                    if (bluetoothGattCharacteristic != null) {
                        bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, false);
                        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        setNotify = bluetoothGatt.writeDescriptor(descriptor);
                    }

                }

            }

        }
        return setNotify;
    }

    //피에조 유저 캘리부레이션 데이터 저장
    public void setPiezoUserCalibrationData(BleDeviceInfoModel bleDeviceInfoModel){

        this.bleDeviceInfoModel = bleDeviceInfoModel;

        if (HSPiezoUserCalibrationCharacteristic != null){
            byte[] value = new byte[20];
            for (int i = 0; i<20;i++){
                // The byte cast keeps the low eight bits of each entry, so 300 would be sent as
                // 44.
                value[i] = (byte)(bleDeviceInfoModel.pizeoUserCalibration[i]);
            }
            HSPiezoUserCalibrationCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);

            if (bleDeviceViewModel != null){
                bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
            }
        }
    }

    /**
     * Writes the single byte 0x01; nothing is sent when the link or the characteristic is absent.
     */
    public void sendColorIdBuzzerSound(){
        if (bluetoothGatt != null){
            BluetoothGattCharacteristic bluetoothGattCharacteristic = HSBuzzerSoundCharacteristic;
            if (bluetoothGattCharacteristic != null){
                bluetoothGattCharacteristic.setValue(new byte[]{(byte) 0x01});
                bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);
            }
        }
    }

    /**
     * Sent in g, r, b order as three bytes, each keeping the low eight bits of its int, so 255
     * becomes 0xFF.
     */
    public void setLedFeedBackControl(int g, int r, int b){
        if (bluetoothGatt != null){
            BluetoothGattCharacteristic bluetoothGattCharacteristic = HSLedFeedBackharacteristic;
            if (bluetoothGattCharacteristic != null){
                bluetoothGattCharacteristic.setValue(new byte[]{(byte) g,(byte)r,(byte)b});
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
                Log.i("Led","Led Write");
            }
        }
    }

    /**
     * Sends the value as a single byte, keeping its low eight bits.
     */
    public void setUnivModelValue(int univ){
        if (bluetoothGatt != null){
            BluetoothGattCharacteristic bluetoothGattCharacteristic = HSUnivModelChangeCharacteristic;
            if (bluetoothGattCharacteristic != null){
                bluetoothGattCharacteristic.setValue(new byte[]{(byte) univ});
                bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);
                Log.i("Led","Led Write");
            }
        }
    }


    /**
     * Returns whether the read was queued, not whether a value arrived; the value comes later in
     * onCharacteristicRead. The platform can refuse a read while another GATT operation is
     * pending, which is why the worker retries on false. bluetoothGatt must be non-null.
     */
    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic characteristic){
        boolean readComplete = false;
        if (characteristic != null ){
            if(bluetoothGatt.readCharacteristic(characteristic)){
                readComplete = true;
            }
        }
        return readComplete;
    }
    /**
     * Created and started by onServicesDiscovered, and stopped by interrupt from
     * stopInitAoKDeviceInfo.
     */
    public class InitAoKDeviceInfo extends Thread{  // read all value and save in bleDeviceInfoModel
        @Override
        public void run() {
            boolean stepA = false;
            boolean stepB = false;
            boolean stepD = false;
            boolean stepE = false;
            boolean stepF = false;
            boolean stepG = false;
            boolean stepH = false;
            boolean stepI = false;
            boolean stepJ = false;
            boolean stepK = false;

            // Without these five characteristics the connect sequence could never finish, so the
            // link is dropped instead.
            if (HSModelNumberCharacteristic == null || HSNicknameCharacteristic == null || HSFirmwareRevCharacteristic == null
                    || HSCalibrationCharateristic == null || HSBreathConnectionCharacteristic == null) {
                Log.w(TAG, "Required characteristic not found.");
                disconnect();
                return;
            }

            try {

                // Each pass works on the first unfinished step only and then sleeps 100 ms, so at
                // most one read is queued per pass. The order matters: the model number and
                // calibration must be in the model before the breath-connection read, whose
                // callback uses them.
                while (true) {
                    if (!stepA) {
                        // readDeviceInfoInitValueNotify returns false for a null characteristic.
                        // Model number, nickname, firmware, calibration and breath connection are
                        // checked at start and retried until queued or the thread is interrupted. Battery,
                        // serial, color, piezo and user piezo are skipped when absent.
                        if (readDeviceInfoInitValueNotify(HSModelNumberCharacteristic)) {
                            stepA = true;
                        }
                    }
                    else if (!stepB){
                        if (readDeviceInfoInitValueNotify(HSNicknameCharacteristic)){
                            stepB=true;
                        }
                    }
                    else if(!stepD){
                        if (readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic)){
                            stepD=true;
                        }
                    }
                    else if(!stepE){
                        if (HSBatteryCharacteristic == null || readDeviceInfoInitValueNotify(HSBatteryCharacteristic)){
                            stepE=true;
                        }
                    }
                    else if (!stepF){
                        if (HSSerialNumCharacteristic == null || readDeviceInfoInitValueNotify(HSSerialNumCharacteristic)) {
                            stepF = true;
                        }
                    }
                    else if(!stepG){
                        Log.i("Breath","Breath Calibration Check");
                        if (readDeviceInfoInitValueNotify(HSCalibrationCharateristic)){
                            stepG = true;
                        }
                    }
                    else if (!stepH){
                        if (HSColorNumberIdCharacteristic == null ||
                                readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic)){
                            stepH =true;
                        }
                    }else if(!stepI){
                        if (HSPiezoCalibrationCharacteristic == null || readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic)) {
                            stepI = true;
                        }
                    }
                    else if (!stepJ){
                        if (HSPiezoUserCalibrationCharacteristic == null || readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic)) {
                            stepJ = true;
                        }
                    }
                    else {
                        // all values read
                        if (stepK) {
                            break;
                        }
                        if (readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic)){
                            stepK = true;
                        }
                    }

                    if (killThread) {
                        break;
                    }
                    // An interrupt during this sleep throws InterruptedException, which ends the
                    // thread through the catch below.
                    Thread.sleep(100);
                }
            }catch (Exception ignored) {

            }
        }
    }


    /**
     * Reads the byte as unsigned: (byte)0xC8 is -56 as a Java byte and becomes 200.
     */
    private int convertUnsignedToInt(byte b){
        return (0x000000ff&b);
    }

    /**
     * A null name is ignored. The model is updated even without the characteristic, but it is only
     * published when the write to the device is attempted.
     */
    public void setNickName(String nickName){
        if (nickName != null){
            if (bleDeviceInfoModel != null) {
                bleDeviceInfoModel.nickName = nickName;
            }
            if (HSNicknameCharacteristic != null){
                HSNicknameCharacteristic.setValue(nickName);
                bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);

                if (bleDeviceViewModel != null){
                    if (bleDeviceInfoModel != null) {
                        bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                    }
                }

            }
        }
    }

    /**
     * The caller's model is adopted even when nothing is written. A value of 0 or less is not
     * sent. The device gets the model value divided by ten as a little-endian UINT16, using
     * integer division, so 2160 and 2165 both send 216.
     */
    public void setBreathCalibrationValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if (bleDeviceInfoModel.breathCalibration>0){
            if (HSCalibrationCharateristic != null ){
                HSCalibrationCharateristic.setValue(bleDeviceInfoModel.breathCalibration/10, BluetoothGattCharacteristic.FORMAT_UINT16,0);
                bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
                Log.e("BleService", "Save BreathCalibration : "+bleDeviceInfoModel.breathCalibration/10);
                if (bleDeviceViewModel != null){
                    bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                }
            }
        }
    }

    /**
     * Sends color then number as two bytes, each keeping its low eight bits, then publishes the
     * adopted model.
     */
    public void setColorIdValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;

        if (HSColorNumberIdCharacteristic != null){
            byte[] value = new byte[2];
            value[0] = (byte)bleDeviceInfoModel.color;
            value[1] = (byte)bleDeviceInfoModel.number;
            HSColorNumberIdCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);

            if (bleDeviceViewModel != null){
                bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
            }
        }
    }

    /**
     * Writes the single byte 0x01 to whichever DFU characteristic discovery kept.
     */
    public void setDfuCommandSend(){
        if (HSDfuCharacteristic != null){
            HSDfuCharacteristic.setValue(new byte[] {(byte) 0x01});
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }
    }

    /**
     * The request flag is set even when there is nothing to disconnect. The GATT client stays
     * open, so connect with the same address can reuse it; the result arrives in
     * onConnectionStateChange.
     */
    public void disconnect(){
        requestDisconnect = true;
        if (bluetoothAdapter == null || bluetoothGatt == null){
            Log.w(TAG,"BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();

    }

    /**
     * Stops the worker first, then releases the client. The next connect takes the new-connection
     * path, because bluetoothGatt is null.
     */
    public void close(){
        stopInitAoKDeviceInfo();
        if (bluetoothGatt == null){
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * The volatile field is copied once so the null check and the interrupt act on the same thread
     * object; the call does not wait for the thread to end.
     */
    private void stopInitAoKDeviceInfo(){
        InitAoKDeviceInfo thread = initAoKDeviceInfo;
        if (thread != null){
            thread.interrupt();
        }
    }

    /**
     * Only logs; the Bluetooth setup happens in initialize, called by the client after binding.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("BleService","onCreate is called ");
    }

    /**
     * Only logs; the GATT link is released in onUnbind through close, not here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("BleService","onDestroy is called ");
    }
}
