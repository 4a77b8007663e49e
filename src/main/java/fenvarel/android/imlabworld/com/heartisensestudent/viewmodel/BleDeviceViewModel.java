/*
 * Exposes one device's info, its connection state and an unregistered flag to the UI as LiveData.
 * Each is backed by a private MutableLiveData, so observers can read the values but cannot write
 * them. Both booleans start at false, so observers get a value at once. The device info has no
 * value until it is first posted.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class BleDeviceViewModel extends ViewModel
{
    private final MutableLiveData<BleDeviceInfoModel> bluetootDeviceMutableLiveData = new MutableLiveData<>();

    private final MutableLiveData<Boolean> connectionStateInViewModel;

    private final MutableLiveData<Boolean> isUnregistered;

    public BleDeviceViewModel()
    {
        connectionStateInViewModel  = new MutableLiveData<>(false);
        isUnregistered              = new MutableLiveData<>(false);
    }

    /**
     * Uses postValue(), so it may be called from a background thread.
     */
    public void setBluetootDeviceMutableLiveData(BleDeviceInfoModel bleDeviceInfoModel)
    {
        // When several values are posted before the main thread runs, observers receive only the
        // last one.
        bluetootDeviceMutableLiveData.postValue(bleDeviceInfoModel);
    }

    public LiveData<BleDeviceInfoModel> getBluetoothDeviceMutableLiveData()
    {
        return bluetootDeviceMutableLiveData;
    }

    public void setConnectionStateInViewModel(Boolean connectionStateInViewModel)
    {
        // setValue must run on the main thread; LiveData throws IllegalStateException when it is
        // called from another thread.
        this.connectionStateInViewModel.setValue(connectionStateInViewModel);
    }

    public LiveData<Boolean> getConnectionStateInViewModel()
    {
        return connectionStateInViewModel;
    }

    public void setisUnregistered(Boolean isUnregistered)
    {
        this.isUnregistered.setValue(isUnregistered);
    }

    public LiveData<Boolean> getisUnregistered()
    {
        return isUnregistered;
    }
}
