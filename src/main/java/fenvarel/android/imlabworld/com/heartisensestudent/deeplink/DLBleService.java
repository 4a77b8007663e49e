package fenvarel.android.imlabworld.com.heartisensestudent.deeplink;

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
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSModelIdentifier;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class DLBleService extends Service {


    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private String bluetoothDeviceAddress;
    private boolean killThread = false;
    private volatile InitAoKDeviceInfo initAoKDeviceInfo;
    private boolean requestDisconnect = false;
    private static final String TAG = "DLBleService";
    private final IBinder iBinder = new LocalBinder();
    private BluetoothGattCharacteristic HSDeviceManufactureNameCharacteristic;
    private BluetoothGattCharacteristic HSDistanceCharacteristic;
    private BluetoothGattCharacteristic HSLedFeedBackharacteristic;
    private BluetoothGattCharacteristic HSBreathConnectionCharacteristic;
    private BluetoothGattCharacteristic HSNicknameCharacteristic;
    private BluetoothGattCharacteristic HSCalibrationCharateristic;
    private BluetoothGattCharacteristic HSModelNumberCharacteristic;
    private BluetoothGattCharacteristic HSSerialNumCharacteristic;
    private BluetoothGattCharacteristic HSFirmwareRevCharacteristic;
    private BluetoothGattCharacteristic HSBatteryCharacteristic;
    private BluetoothGattCharacteristic HSColorNumberIdCharacteristic;

    private BluetoothGattCharacteristic HSDfuCharacteristic;
    private BluetoothGattCharacteristic HSBuzzerSoundCharacteristic;
    private BluetoothGattCharacteristic HSPiezoCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSPiezoUserCalibrationCharacteristic;
    private BluetoothGattCharacteristic HSUnivModelChangeCharacteristic;

    private BleDeviceViewModel bleDeviceViewModel;
    private BleDeviceInfoModel bleDeviceInfoModel;
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding releases the GATT client even if disconnect() was never called.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Binder for in-process binding; it hands out the service instance directly.
     */
    public class LocalBinder extends Binder {
        public DLBleService getService(){
            return DLBleService.this;
        }
    }
    /**
     * Needs a FragmentActivity because BleDeviceViewModel is scoped to it; returns false on a
     * device without Bluetooth.
     */
    public boolean initialize(FragmentActivity fragmentActivity){

        if(bluetoothManager == null){
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if(bluetoothManager == null){
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();


        if(bluetoothAdapter == null){
            Log.e(TAG,"Unable to obtain a BluetoothAdapter.");
            return false;
        }





        // A placeholder model with ID 0 is published at once so observers have a value before any
        // device connects.
        bleDeviceInfoModel = new BleDeviceInfoModel(0,"Student 1");



        bleDeviceViewModel = ViewModelProviders.of(fragmentActivity).get(BleDeviceViewModel.class);
        bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
        Log.e(TAG,"initialize success" + this.toString());
        return true;

    }



    /**
     * False until the breath-connection read completes after connecting, and whenever no model
     * exists.
     */
    public boolean getConnectionState(){
        return bleDeviceInfoModel != null && bleDeviceInfoModel.connectionState;
    }

    public boolean getRequestDisconnect(){
        return requestDisconnect;
    }

    public boolean connect(final String address){

        Log.e(TAG,"ble connect is called");
        // Cleared on each attempt so getRequestDisconnect() reports only a disconnect asked for
        // after this call.
        requestDisconnect = false;
        if(bluetoothAdapter == null || address == null){
            Log.w(TAG,"BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // Reconnecting to the same address reuses the existing BluetoothGatt and keeps the current
        // bleDeviceInfoModel along with its support flags.
        if(bluetoothDeviceAddress != null && address.equals(bluetoothDeviceAddress)
            &&bluetoothGatt != null){
            Log.d(TAG,"Trying to use an existing mBluetoothGatt for connection.");

            if(bluetoothGatt.connect()){

                return true;
            }

            else{

                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        if(device == null){
            Log.w(TAG,"Device not found.  Unable to connect.");
            return false;
        }

        // autoConnect is false, so this is a direct connection attempt rather than a background
        // wait for the device.
        bluetoothGatt = device.connectGatt(this,false,bluetoothGattCallback);
        Log.d(TAG,"Trying to create a new connection.");

        bluetoothDeviceAddress = address;
        // A new address gets a fresh model, so values read from a previous device do not carry
        // over.
        bleDeviceInfoModel = new BleDeviceInfoModel(0,"Student 1");
        bleDeviceInfoModel.bluetoothDevice = device;


        return true;
    }

    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if(newState == BluetoothProfile.STATE_CONNECTED){
                //connected
                //discoverServices 호출
                gatt.discoverServices();
            }else if(newState == BluetoothProfile.STATE_DISCONNECTED){
                //disconnected
                    Log.e(TAG, status + " "+ newState);
                    stopInitAoKDeviceInfo();
                    // Both the model and the view model are updated so observers of either see the
                    // link drop; the broadcast below goes out even if initialize() never ran.
                    if (bleDeviceViewModel != null) {
                        if(bleDeviceInfoModel != null){
                            bleDeviceInfoModel.connectionState = false;
                            bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                            // GATT callbacks run off the main thread, where setValue throws.
                            new Handler(Looper.getMainLooper()).post(() -> bleDeviceViewModel.setConnectionStateInViewModel(false));
                        }
                    }
                final String action = "com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED";
                final Intent intent = new Intent(action);
                // The disconnected broadcast always carries ID 0.
                int result = 0;
                intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED_ID",result);
                sendBroadcast(intent);

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if(status == BluetoothGatt.GATT_SUCCESS){
                // All handles are cleared first so that a characteristic this device lacks does
                // not keep a handle from an earlier connection. The support flags on
                // bleDeviceInfoModel are only ever set to true here, never cleared.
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

                HSDfuCharacteristic = null;
                HSBuzzerSoundCharacteristic = null;
                HSPiezoCalibrationCharacteristic = null;
                HSUnivModelChangeCharacteristic = null;
                HSPiezoUserCalibrationCharacteristic = null;



                List<BluetoothGattService> services = gatt.getServices();
                for(int i =0; i<services.size();i++){
                    BluetoothGattService bluetoothGattService = services.get(i);
                    Log.i(TAG,"UUID Service : " + bluetoothGattService.getUuid().toString().toLowerCase());
                    List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
                    for(int t =0; t<bluetoothGattCharacteristics.size();t++){
                        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattCharacteristics.get(t);
                        String uuid = bluetoothGattCharacteristic.getUuid().toString().toLowerCase();
                        Log.i(TAG,"UUID : " + uuid);
                        // The first matching branch wins. Serial number and firmware match on the
                        // 16-bit prefix alone; the rest compare the full 128-bit form. The
                        // standard ones are 0x2A29 Manufacturer Name, 0x2A24 Model Number, 0x2A25
                        // Serial Number, 0x2A26 Firmware Revision and 0x2A19 Battery Level.
                        if(uuid.equals("00002a29-0000-1000-8000-00805f9b34fb")){
                            HSDeviceManufactureNameCharacteristic = bluetoothGattCharacteristic;

                        }
                        else if(uuid.equals("f000feeb-6865-6172-7469-73656e7365ae")){
                            HSDistanceCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.equals("f000feec-6865-6172-7469-73656e7365ae")) {
                            HSBreathConnectionCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.equals("f0001111-6865-6172-7469-73656e7365ae")){
                            HSNicknameCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.equals("f0001112-6865-6172-7469-73656e7365ae")){
                            HSCalibrationCharateristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.equals("00002a24-0000-1000-8000-00805f9b34fb")){
                            HSModelNumberCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.contains("00002a25")){
                            HSSerialNumCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.contains("00002a26")) {
                            HSFirmwareRevCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.contains("00002a19-0000-1000-8000-00805f9b34fb")) {
                            HSBatteryCharacteristic = bluetoothGattCharacteristic;
                            Log.i(TAG,"BatteryFind :BatteryChar Find");
                        }
                        else if(uuid.contains("f0001113-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.colorIdSupport = true;
                            HSColorNumberIdCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.contains("00001525-0000-1000-8000-00805f9b34fb")) {
                            HSBuzzerSoundCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.contains("f0000001-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = bluetoothGattCharacteristic;
                        }
                        // alternate DFU characteristic
                        else if(uuid.contains("00000001-0000-1000-8000-00805f9b34fb")) {
                            bleDeviceInfoModel.dfuSupport = true;
                            HSDfuCharacteristic = bluetoothGattCharacteristic;
                        }
                        else if(uuid.contains("f000feed-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.ledFeedBackControl = true;
                            HSLedFeedBackharacteristic = bluetoothGattCharacteristic;
                            Log.i(TAG,"Led : Led Find");
                        }

                        else if(uuid.contains("f0001114-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.piezoSensor = true;
                            HSPiezoCalibrationCharacteristic = bluetoothGattCharacteristic;
                        }

                        else if(uuid.contains("f0001115-6865-6172-7469-73656e7365ae")) {
                            bleDeviceInfoModel.univModelState = true;
                            HSUnivModelChangeCharacteristic = bluetoothGattCharacteristic;
                        }

                        else if(uuid.contains("f0001116-6865-6172-7469-73656e7365ae")) {
                            HSPiezoUserCalibrationCharacteristic = bluetoothGattCharacteristic;
                        }






                        Log.i(TAG,"UUID : !!! Character UUID 확인 --> uuidString : "+uuid);

                    }
                }
                // Start-up reads run on their own thread because each must wait until the previous
                // one is accepted; a new thread starts on every successful discovery.
                stopInitAoKDeviceInfo();
                initAoKDeviceInfo = new InitAoKDeviceInfo();
                initAoKDeviceInfo.start();
            }
            else{
                Log.w(TAG, "onServicesDiscovered received: " + status);
                // A failed discovery drops the link; the disconnect callback then publishes the
                // disconnected state.
                disconnect();
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            // java.util.UUID.toString() yields lowercase, which is what lets these literals match.
            if(characteristic.getUuid().toString().equals("00002a29-0000-1000-8000-00805f9b34fb")){
                String temp = characteristic.getStringValue(0);
                if(temp != null){
                    bleDeviceInfoModel.manufactorName = temp;
                }
                else{
                    disconnect();
                }
                Log.i(TAG,"ManufactorName : "+temp);

            }

            else if(characteristic.getUuid().toString().equals("f0001111-6865-6172-7469-73656e7365ae")){
                String temp = null;
                // Keeps only the bytes before the first zero byte, dropping the padding of a
                // fixed-size field.
                byte[] tempByte = characteristic.getValue();
                if(tempByte != null){
                    int len = 0;
                    while(len < tempByte.length && tempByte[len] != 0x00){
                        len++;
                    }
                    temp = new String(tempByte, 0, len, StandardCharsets.UTF_8);
                }
                if(temp != null) {
                    bleDeviceInfoModel.nickName = temp;
                    Log.i(TAG,"NickName : "+temp);
                }
                else{
                    disconnect();
                }
            }

            else if(characteristic.getUuid().toString().equals("00002a24-0000-1000-8000-00805f9b34fb")){
                String temp = characteristic.getStringValue(0);
                if(temp != null){
                    bleDeviceInfoModel.modelNumber = temp;
                    HSModelIdentifier hsModelIdentifier = new HSModelIdentifier(temp);
                    bleDeviceInfoModel.hsModelIdentifier = hsModelIdentifier;
                    boolean proModelState = hsModelIdentifier.proModelState;
                    bleDeviceInfoModel.proModelState = proModelState;
                    HashMap<String,Boolean> manikinAgeAvailabilityProvider = hsModelIdentifier.manikin.getEnableManikinAge();
                    Log.d(TAG, "bleDeviceInfoModel.proModelState = hsModelIdentifier.proModelState = " + proModelState);


                    // The map must hold all three keys, since a missing one throws
                    // NullPointerException on unboxing. The first enabled age in adult, child,
                    // infant order is saved as the patient type, with "A" when none is enabled.
                    boolean adult =  manikinAgeAvailabilityProvider.get("adult");
                    boolean child = manikinAgeAvailabilityProvider.get("child");
                    boolean infant = manikinAgeAvailabilityProvider.get("infant");
                    if(getApplicationContext() != null) {
                        if (adult) {
                            StudentSenseLib studentSenseLib = new StudentSenseLib();
                            studentSenseLib.savePatient(getApplicationContext(), "A");
                        } else if (child) {
                            StudentSenseLib studentSenseLib = new StudentSenseLib();
                            studentSenseLib.savePatient(getApplicationContext(), "C");
                        } else if (infant) {
                            StudentSenseLib studentSenseLib = new StudentSenseLib();
                            studentSenseLib.savePatient(getApplicationContext(), "I");
                        } else {
                            StudentSenseLib studentSenseLib = new StudentSenseLib();
                            studentSenseLib.savePatient(getApplicationContext(), "A");
                        }
                    }

                    Log.i(TAG,"ModelNumber"+temp);
                }else{
                    disconnect();
                }

            }
            else if(characteristic.getUuid().toString().contains("00002a25")){
                String temp = characteristic.getStringValue(0);
                if(temp != null){
                    bleDeviceInfoModel.serialNumber = temp;
                }
                else{
                    disconnect();
                }
                Log.i(TAG,"SerialNumber : "+ temp);

            }
            else if(characteristic.getUuid().toString().contains("00002a26")) {
                String temp = characteristic.getStringValue(0);
                if(temp != null){
                    bleDeviceInfoModel.firmwareNumber = temp;
                    Log.i(TAG,"Firmware : "+temp);
                }
                else{
                    disconnect();
                }

            }
            else if(characteristic.getUuid().toString().equals("f0001112-6865-6172-7469-73656e7365ae")){
                byte [] breathCalibrationNum = characteristic.getValue();
                if (breathCalibrationNum != null && breathCalibrationNum.length == 2) {
                    // The device holds calibration as a little-endian uint16 and the app keeps ten
                    // times that value, so raw 150 becomes 1500. Any length other than 2 resets it
                    // to 0, which later marks the sensor uncalibrated.
                    int calibValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                    bleDeviceInfoModel.breathCalibration = calibValue * 10;
                    Log.i(TAG,"CalibState : " + calibValue + " Calibvalue");
                }
                else{
                    bleDeviceInfoModel.breathCalibration = 0;
                }
            }
            else if(characteristic.getUuid().toString().equals("00002a19-0000-1000-8000-00805f9b34fb")){
                // Battery Level is a single unsigned byte holding a percentage.
                int calibValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.i(TAG,"Battery Level : " + calibValue + " battery level");
                bleDeviceInfoModel.batteryLevel = calibValue;
            }
            else if(characteristic.getUuid().toString().equals("f0001113-6865-6172-7469-73656e7365ae")){
                byte[] colorId = characteristic.getValue();
                if(colorId.length == 2){
                    // Two bytes, color first and number second; other lengths leave the model
                    // unchanged.
                    bleDeviceInfoModel.color = colorId[0];
                    bleDeviceInfoModel.number = colorId[1];
                }

            }
            else if(characteristic.getUuid().toString().equals("f0001114-6865-6172-7469-73656e7365ae")){
                byte[] piezoUserCalibrationInit = characteristic.getValue();
                // Only an exactly 20-byte value is copied; anything else keeps the previous
                // calibration.
                if(piezoUserCalibrationInit != null && piezoUserCalibrationInit.length == 20){
                    for(int m =0 ; m < 20; m++){
                        bleDeviceInfoModel.pizeoCalibration[m] = piezoUserCalibrationInit[m];
                    }
                }
            }

            else if(characteristic.getUuid().toString().equals("f0001116-6865-6172-7469-73656e7365ae")){
                byte[] piezoUserCalibrationInit = characteristic.getValue();
                if(piezoUserCalibrationInit != null && piezoUserCalibrationInit.length == 20){
                    for(int m =0 ; m < 20; m++){
                        bleDeviceInfoModel.pizeoUserCalibration[m] = piezoUserCalibrationInit[m];
                    }
                }
            }


            else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")){
                int connectionValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.i(TAG,"Connection Level: "+connectionValue + " connection");
                // Any nonzero byte means a breath sensor is attached.
                if(connectionValue == 0){
                    bleDeviceInfoModel.breathSensorConnection = false;
                }else{
                    bleDeviceInfoModel.breathSensorConnection = true;
                    // Calibration counts as valid only when nonzero and not the 65535 marker
                    // (stored times ten);
                    // breathCalibration has to be read before this point, which the start-up order
                    // ensures.
                    if(bleDeviceInfoModel.breathCalibration != 0 && bleDeviceInfoModel.breathCalibration != 65535 * 10){
                        bleDeviceInfoModel.breathSensorCalibrationState = true;
                    }else {
                        bleDeviceInfoModel.breathSensorCalibrationState = false;
                    }
                }
                // This read is the last step of the start-up sequence, so the connected state and
                // the ACTION_GATT_CONNECTED broadcast are published only here, after every other
                // device value has arrived; onConnectionStateChange only starts service discovery.
                bleDeviceInfoModel.connectionState = true;

                new Handler(Looper.getMainLooper()).post(() -> bleDeviceViewModel.setConnectionStateInViewModel(true));
                bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                Log.e(TAG, "setBluetootDeviceMutableLiveData called (BleDeviceInfoModel 변경됨)");

                final String action = "com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED";
                final Intent intent = new Intent(action);
                int result = bleDeviceInfoModel.deviceId;

                intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_ID",result);
                Log.i(TAG,"model : " + bleDeviceInfoModel.modelNumber + " // now ver : " + bleDeviceInfoModel.firmwareNumber);

                // dfuState codes: 0 nothing pending; 1 for BabyBuddy and 2 for PromptBaby when
                // firmware is anything but exactly "2.0.2"; 5 for Cube_pro below 1.0.4; 3 for a
                // universal non-pro model below 2.2.7; 4 for a universal model below 1.0.4.
                int dfuState = 0;
                if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BabyBuddy)){
                    if(bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuState = 0;
                    }else{
                        dfuState = 1;
                    }
                }
                else if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.PromptBaby)){
                    if(bleDeviceInfoModel.firmwareNumber.equals("2.0.2")){
                        dfuState = 0;
                    }else{
                        dfuState = 2;
                    }
                }


                AokSenseLib aokSenseLib = new AokSenseLib();
                if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube_pro)){
                    if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)) {
                        dfuState = 5;
                        intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA", 5);
                    }

                    if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }
                    else{
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);

                    }
                }else if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube)){

                }
                else {

                    // universal model without pro support
                    if (bleDeviceInfoModel.univModelState && !bleDeviceInfoModel.proModelState) {


                        if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,2,2,7)) {
                            dfuState = 3;
                            intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA", 3);

                        }
                        if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                            intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA", 1);
                        }
                        else{
                            intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);

                        }
                    }
                    else {
                        if (bleDeviceInfoModel.univModelState) {
                            if(aokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,1,0,4)) {
                                intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA",4);
                                dfuState = 4;
                            }
                            if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                                intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA", 1);
                            }
                            else{
                                intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);

                            }
                        } else {
                            if (bleDeviceInfoModel.proModelState) {


                                if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                                    intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA", 1);
                                }
                                else{
                                    intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);

                                }
                            } else {

                                if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                                    intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA", 1);
                                }
                                else{
                                    intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                                }
                            }
                        }
                    }
                }


                // Putting a key again replaces its earlier value, so the broadcast carries this
                // final dfuState and the univ-model flag computed below, not the values set in the
                // branches above. UNIV_MODEL_DATA ends up 1 only for a universal-model device
                // whose manikin is Unknown.
                intent.putExtra("com.imlabworld.bluetooth.le.DFU_STATE_DATA",dfuState);
                if(bleDeviceInfoModel.univModelState ){
                    if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Unknown)){
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA", 1);
                    }
                    else{
                        intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);

                    }
                }else{
                    intent.putExtra("com.imlabworld.bluetooth.le.UNIV_MODEL_DATA",0);
                }
                // COLOR_ID_DATA is 0 when the device has no color-ID characteristic, 1 when it has
                // one but color is still 0, and 2 when a color has been set.
                if(bleDeviceInfoModel.colorIdSupport){
                    if(bleDeviceInfoModel.color != 0) {
                        intent.putExtra("com.imlabworld.bluetooth.le.COLOR_ID_DATA", 2);
                    }
                    else{
                        intent.putExtra("com.imlabworld.bluetooth.le.COLOR_ID_DATA", 1);
                    }

                }
                else{
                    intent.putExtra("com.imlabworld.bluetooth.le.COLOR_ID_DATA", 0);
                }


                // ACTION_GATT_CONNECTED_BREATH is 0 with no breath sensor, 1 with a sensor that is
                // uncalibrated, 2 with a calibrated one. Each branch sends the connected broadcast
                // exactly once.
                if(bleDeviceInfoModel.breathSensorConnection){
                    if(!bleDeviceInfoModel.breathSensorCalibrationState){
                        intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_BREATH",1);
                        sendBroadcast(intent);
                    }
                    else{
                        intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_BREATH",2);
                        sendBroadcast(intent);
                    }
                }else{
                    intent.putExtra("com.imlabworld.bluetooth.le.ACTION_GATT_CONNECTED_BREATH",0);
                    sendBroadcast(intent);
                }
            }
            Log.i(TAG,"DataInputService : InputRead");
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.i(TAG,"characteristic : " + Arrays.toString(characteristic.getValue()));
            if(characteristic.getUuid().toString().equals("f000feeb-6865-6172-7469-73656e7365ae")){
                final String action = "com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A";
                final Intent intent = new Intent(action);
                int[] compress, breath;
                int time;
                byte[] value = characteristic.getValue();

                // Payload layout by length: 5 bytes is a time step plus four 8-bit compression
                // values, with breath set to zeros; 9 bytes adds two breath values; 13 bytes
                // widens compression to four 16-bit values. Any other length is only logged, with
                // no broadcast.
                if (value.length == 5) {
                    // Masking with 0xFF reads the byte unsigned, so 0xFF gives 255 rather than -1.
                    time = value[0] & 0xFF;
                    Log.i(TAG,"InputDataA : " + time +" time");
                    compress = new int[]{value[1] & 0xFF, value[2] & 0xFF, value[3] & 0xFF, value[4] & 0xFF};
                    int[] temp = {0,0};
                    breath = temp;
                    intent.putExtra("com.imlabworld.bluetooth.le.TIME_STEP",time);
                    intent.putExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA",compress);
                    intent.putExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA",breath);
                    sendBroadcast(intent);

                } else if (value.length == 9) {
                    time = value[0] & 0xFF;
                    Log.i(TAG,"InputDataA : " + time +" time");
                    compress = new int[]{value[1] & 0xFF, value[2] & 0xFF, value[3] & 0xFF, value[4] & 0xFF};
                    // Breath values are little-endian uint16 scaled by 10; bytes 0x2C, 0x01 give
                    // 300, sent as 3000.
                    breath = new int[]{(((value[6] & 0xFF) << 8) + (value[5] & 0xFF))*10,
                            (((value[8] & 0xFF) << 8) + (value[7] & 0xFF))*10};
                    intent.putExtra("com.imlabworld.bluetooth.le.TIME_STEP",time);
                    intent.putExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA",compress);
                    intent.putExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA",breath);
                    sendBroadcast(intent);

                } else if (value.length == 13) {
                    time = value[0] & 0xFF;
                    // Each compression value is a little-endian uint16; bytes 0x10, 0x02 give 528.
                    compress = new int[]{((value[2] & 0xFF) << 8) + (value[1] & 0xFF), ((value[4] & 0xFF) << 8) + (value[3] & 0xFF),
                            ((value[6] & 0xFF) << 8) + (value[5] & 0xFF), ((value[8] & 0xFF) << 8) + (value[7] & 0xFF)};
                    breath = new int[]{(((value[10] & 0xFF) << 8) + (value[9] & 0xFF))*10,
                            (((value[12] & 0xFF) << 8) + (value[11] & 0xFF))*10};
                    intent.putExtra("com.imlabworld.bluetooth.le.TIME_STEP",time);
                    intent.putExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA",compress);
                    intent.putExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA",breath);
                    sendBroadcast(intent);
                }
                Log.i(TAG,"DataInputService : InputChangeA " + value.length);
            }else if(characteristic.getUuid().toString().equals("f000feec-6865-6172-7469-73656e7365ae")){

                // Live changes of the breath-sensor connection are forwarded as DATA_TYPE 7 on
                // ACTION_DATA_READ, apart from the one-time connected broadcast.
                int connectionValue = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Log.i(TAG,"Connection Level : "+ connectionValue + " connection level");



                final String action = "com.imlabworld.bluetooth.le.ACTION_DATA_READ";
                final Intent intent = new Intent(action);
                intent.putExtra("com.imlabworld.bluetooth.le.DATA_TYPE",7);
                intent.putExtra("com.imlabworld.bluetooth.le.CONNECTION_DATA",connectionValue);
                sendBroadcast(intent);
            }
        }
    };

    public void setDfuCommandSend(){

        if(HSDfuCharacteristic != null) {
            // Writes the single byte 0x01; nothing happens if the device exposes no DFU
            // characteristic.
            byte[] value = new byte[1];
            value[0] = 0x01;
            HSDfuCharacteristic.setValue(value);
            bluetoothGatt.writeCharacteristic(HSDfuCharacteristic);
        }

    }

    /**
     * Replaces the service's model with the caller's and writes its 20 calibration entries, each
     * cast to its low 8 bits, so 300 is sent as 44.
     */
    public void setPiezoUserCalibrationData(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if(HSPiezoUserCalibrationCharacteristic != null){
            byte[] tempData = new byte[20];
            for(int i =0; i < 20 ; i++){
                tempData[i] = (byte) bleDeviceInfoModel.pizeoUserCalibration[i];
            }
            HSPiezoUserCalibrationCharacteristic.setValue(tempData);
            bluetoothGatt.writeCharacteristic(HSPiezoUserCalibrationCharacteristic);
            if (bleDeviceViewModel != null) {
                bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
            }
        }
    }

    public class InitAoKDeviceInfo extends Thread{
        @Override
        public void run() {
            boolean isModelNumber = false;
            boolean isNickname = false;
            boolean isFirmware = false;
            boolean isBattery = false;
            boolean isSerialNum = false;
            boolean isCalibration = false;
            boolean isColorId =false;
            boolean isPiezoCalibration = false;
            boolean isPiezoUserCalibration = false;
            boolean isBreathConnection = false;

            if(HSModelNumberCharacteristic == null || HSNicknameCharacteristic == null || HSFirmwareRevCharacteristic == null
                    || HSCalibrationCharateristic == null || HSBreathConnectionCharacteristic == null){
                Log.w(TAG, "Required characteristic not found.");
                disconnect();
                return;
            }

            // Any exception, including an interrupt during sleep, ends the thread without a log.
            try{

                // Reads are issued one at a time and retried every 100 ms, because the Android
                // GATT stack refuses a new request while another is pending and readCharacteristic
                // then returns false. The order matters: the model number, firmware and breath
                // calibration must already be in the model before the breath-connection read,
                // whose result handler builds the connected broadcast from them.
                while (true) {
                    if (!isModelNumber) {
                        if (readDeviceInfoInitValueNotify(HSModelNumberCharacteristic))
                            isModelNumber = true;
                    } else if (!isNickname) {
                        if (readDeviceInfoInitValueNotify(HSNicknameCharacteristic))
                            isNickname = true;
                    } else if (!isFirmware) {
                        if (readDeviceInfoInitValueNotify(HSFirmwareRevCharacteristic))
                            isFirmware = true;
                    }  else if (!isBattery) {
                        // Optional characteristics count as done when absent; only one that is
                        // present has to be read.
                        if ((HSBatteryCharacteristic != null && readDeviceInfoInitValueNotify(HSBatteryCharacteristic)) || HSBatteryCharacteristic == null)
                            isBattery = true;
                    } else if (!isSerialNum) {
                        if ((HSSerialNumCharacteristic != null && readDeviceInfoInitValueNotify(HSSerialNumCharacteristic))|| HSSerialNumCharacteristic == null)
                            isSerialNum = true;
                    }else if (!isCalibration) {
                        Log.i(TAG,"Breath : Breath Calibration Check");
                        if (readDeviceInfoInitValueNotify(HSCalibrationCharateristic))
                            isCalibration = true;

                    } else if (!isColorId) {
                        if ((HSColorNumberIdCharacteristic != null && readDeviceInfoInitValueNotify(HSColorNumberIdCharacteristic))|| HSColorNumberIdCharacteristic == null)
                            isColorId = true;

                    } else if(!isPiezoCalibration){
                        if ((HSPiezoCalibrationCharacteristic != null && readDeviceInfoInitValueNotify(HSPiezoCalibrationCharacteristic))|| HSPiezoCalibrationCharacteristic == null)
                            isPiezoCalibration = true;
                    } else if(!isPiezoUserCalibration){
                        if ((HSPiezoUserCalibrationCharacteristic != null && readDeviceInfoInitValueNotify(HSPiezoUserCalibrationCharacteristic))|| HSPiezoUserCalibrationCharacteristic == null)
                            isPiezoUserCalibration = true;
                    }
                    else {
                        // The breath-connection read comes last and ends the loop once accepted. A
                        // required characteristic (model number, nickname, firmware, calibration or
                        // breath connection) is checked at start and polled until its read is queued
                        // or the thread is interrupted.
                        if(isBreathConnection){
                            break;
                        }
                        else{
                            if (readDeviceInfoInitValueNotify(HSBreathConnectionCharacteristic))
                                isBreathConnection = true;
                        }
                    }
                    if(killThread) break;
                    sleep(100);
                }
            }
            catch(Exception e){
                
            }
        }
    }




    /**
     * Returns false both for a missing characteristic and for a read the stack would not accept,
     * so the start-up loop retries required characteristics in either case.
     */
    public boolean readDeviceInfoInitValueNotify(BluetoothGattCharacteristic characteristic){
        if(characteristic != null ) {
            return bluetoothGatt.readCharacteristic(characteristic);
        }
        return false;
    }

    public BleDeviceInfoModel getBleDeviceInfoModel(){
        return bleDeviceInfoModel;
    }


    public boolean  setSensoreNotify(){
        // Notifications can only be enabled after the start-up reads have marked the device
        // connected.
        if(bleDeviceInfoModel.connectionState == false ){
            return false;
        }
        if( HSDistanceCharacteristic == null){
            return false;
        }
        if( bluetoothGatt == null){
            return false;
        }
        BluetoothGattService bluetoothGattService_found = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
        if( bluetoothGattService_found == null){
            return false;
        }

        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService_found.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
        if(bluetoothGattCharacteristic == null){
            return false;
        }
        // Enabling takes two steps: setCharacteristicNotification routes callbacks to this client,
        // and writing the standard Client Characteristic Configuration descriptor (0x2902) tells
        // the peripheral to send them. The return value only says whether the write was queued.
        bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic,true);
        UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(uuid);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        boolean val = bluetoothGatt.writeDescriptor(descriptor);
        return val;
    }
    public boolean deleteSensorNotify(){
        if(bleDeviceInfoModel.connectionState == false ){
            return false;
        }
        if( HSDistanceCharacteristic == null){
            return false;
        }
        if( bluetoothGatt == null){
            return false;
        }
        BluetoothGattService bluetoothGattService_found = bluetoothGatt.getService(UUID.fromString("f000feea-6865-6172-7469-73656e7365ae"));
        if( bluetoothGattService_found == null){
            return false;
        }

        BluetoothGattCharacteristic bluetoothGattCharacteristic = bluetoothGattService_found.getCharacteristic(UUID.fromString("f000feeb-6865-6172-7469-73656e7365ae"));
        if(bluetoothGattCharacteristic == null){
            return false;
        }
        // Mirror of setSensoreNotify: stops local delivery and writes the disable value to the
        // same descriptor.
        bluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic,false);
        UUID uuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(uuid);
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        boolean val = bluetoothGatt.writeDescriptor(descriptor);
        return val;
    }

    public void setNickName(String nickname){
        // A null nickname changes nothing; the local model is updated even when the device has no
        // nickname characteristic.
        if(nickname != null){
            if(bleDeviceInfoModel != null){
                bleDeviceInfoModel.nickName = nickname;
            }
            if(HSNicknameCharacteristic != null){
                HSNicknameCharacteristic.setValue(nickname);
                bluetoothGatt.writeCharacteristic(HSNicknameCharacteristic);
                if(bleDeviceViewModel != null){
                    if(bleDeviceInfoModel != null){
                        bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                    }
                }
            }
        }
    }

    public void setBreathCalibrationValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        // Zero or negative values are neither written nor published.
        if(bleDeviceInfoModel.breathCalibration > 0){
            if(HSCalibrationCharateristic != null) {
                //calibraState Format_uint16 10으로 나눠서 보내줘야한다.
                int value16 = bleDeviceInfoModel.breathCalibration/10;
                // Integer division drops the last digit, so 1505 is sent as 150 and reads back as
                // 1500.
                HSCalibrationCharateristic.setValue(value16,BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                bluetoothGatt.writeCharacteristic(HSCalibrationCharateristic);
                if(bleDeviceViewModel != null){
                    bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
                }
            }
        }

    }

    public void setColorIdValue(BleDeviceInfoModel bleDeviceInfoModel){
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        if(HSColorNumberIdCharacteristic != null) {
            byte[] tempInit = new byte[2];
            // Each value is truncated to its low byte.
            tempInit[0] = (byte) bleDeviceInfoModel.color;
            tempInit[1] = (byte) bleDeviceInfoModel.number;
            HSColorNumberIdCharacteristic.setValue(tempInit);
            bluetoothGatt.writeCharacteristic(HSColorNumberIdCharacteristic);
            if(bleDeviceViewModel != null){
                bleDeviceViewModel.setBluetootDeviceMutableLiveData(bleDeviceInfoModel);
            }
        }
    }

    public void sendColorIdBuzzerSound(){
        if(bluetoothGatt!=  null) {
            if (HSBuzzerSoundCharacteristic != null) {
                byte[] tempInit = new byte[1];
                tempInit[0] = 0x01;
                HSBuzzerSoundCharacteristic.setValue(tempInit);
                bluetoothGatt.writeCharacteristic(HSBuzzerSoundCharacteristic);
            }
        }
    }

    public void setLedFeedBackControl(int red, int green, int blue){
        if(bluetoothGatt!=  null) {
            if (HSLedFeedBackharacteristic != null) {
                byte[] tempInit = new byte[3];
                // Each component is truncated to one byte; 256 is sent as 0 and 200 as 0xC8.
                tempInit[0] = (byte) red;
                tempInit[1] = (byte) green;
                tempInit[2] = (byte) blue;
                HSLedFeedBackharacteristic.setValue(tempInit);
                bluetoothGatt.writeCharacteristic(HSLedFeedBackharacteristic);
                Log.i(TAG,"Led : Led Write");
            }
        }
    }

    public void setUnivModelValue(int univModelNum){
        if(bluetoothGatt!=  null) {
            if (HSUnivModelChangeCharacteristic != null) {
                byte[] tempInit = new byte[1];
                // Only the low 8 bits of univModelNum are sent.
                tempInit[0] = (byte) univModelNum;
                HSUnivModelChangeCharacteristic.setValue(tempInit);
                bluetoothGatt.writeCharacteristic(HSUnivModelChangeCharacteristic);
                Log.i(TAG,"Led : Led Write");
            }
        }
    }





    public void disconnect(){
        // Set before the checks so a requested disconnect is recorded even with no link; the
        // actual state change arrives later through onConnectionStateChange.
        requestDisconnect = true;
        if(bluetoothAdapter == null || bluetoothGatt == null){
            Log.w(TAG,"BluetoothAdapter not initialized");

            return;
        }
        bluetoothGatt.disconnect();
    }

    public void close(){

        stopInitAoKDeviceInfo();
        if(bluetoothGatt == null){
            return;
        }
        // After this, connect() always builds a new BluetoothGatt, since bluetoothGatt is null.
        bluetoothGatt.close();
        bluetoothGatt = null;

    }

    private void stopInitAoKDeviceInfo(){
        InitAoKDeviceInfo thread = initAoKDeviceInfo;
        if(thread != null){
            thread.interrupt();
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG,"onCreate is called ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.e(TAG,"onDestroy is called ");
    }

}
