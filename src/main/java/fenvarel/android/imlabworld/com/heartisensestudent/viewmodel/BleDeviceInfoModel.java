/*
 * Holds the state of one connected training device: its identity and Bluetooth handle,
 * device-information strings, battery level, calibration arrays, feature flags and the selected
 * manikin age. Every field is public and is read and written directly by other code. The
 * constructor sets only the id and student name, so every other field keeps its declared default
 * until assigned.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import android.bluetooth.BluetoothDevice;

import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSModelIdentifier;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;

public class BleDeviceInfoModel
{
    public int deviceId = 0;
    public String studentName = "Student 1";
    public boolean connectionState = false;
    public BluetoothDevice bluetoothDevice = null;
    public String manufactorName = null;
    public String nickName = null;
    public String modelNumber = null;
    public String serialNumber = null;
    public String firmwareNumber = null;
    public int batteryLevel = 0;
    public int breathCalibration = 0;
    /**
     * Both calibration arrays are fixed at 20 entries, so valid indexes run from 0 to 19.
     */
    public int[] pizeoCalibration = new int[20];
    public int[] pizeoUserCalibration = new int[20];
    public boolean piezoSensor = false;

    public boolean colorIdSupport = false;
    public int color = 0;
    public int number = 0;
    public boolean ledFeedBackControl = false;
    public boolean dfuSupport = false;
    public boolean breathSensorConnection = false;
    public boolean breathSensorCalibrationState=false;
    public boolean univModelState = false;
    public boolean proModelState = false;

    public HSModelIdentifier hsModelIdentifier = null;

    //default is Adult
    public HSManikinAge hsManikinAge = HSManikinAge.Adult;

    /**
     * The name passed here replaces the "Student 1" default.
     */
    public BleDeviceInfoModel(int id, String name)
    {
        deviceId = id;
        studentName = name;
    }
}
