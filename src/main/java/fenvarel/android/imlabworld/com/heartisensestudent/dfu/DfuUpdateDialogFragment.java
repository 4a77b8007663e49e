/*
 * Shows a dialog that lists nearby Bluetooth LE devices with a name and hands the device the user
 * taps to the caller's listener. onCreateDialog builds the list and asks for a scan. The LE scan
 * callback posts each device to the UI thread, where the inner adapter adds it or replaces its
 * entry. Scanning stops on cancel and in onPause and is asked for again in onResume. The listener
 * must be set through newInstance before the dialog shows, because the tap handler calls it
 * directly.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.dfu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

import java.util.ArrayList;

public class DfuUpdateDialogFragment  extends DialogFragment {

    /**
     * Receives the device the user picked; it is the only way a selection leaves this dialog.
     */
    public interface IDfuUpdateDialog {
        void iDfuUpdateDialog(BluetoothDevice bluetoothDevice);
    }

    /**
     * Taken from the system BluetoothManager in onCreateDialog. When the phone has no Bluetooth
     * adapter it is null, scanLeDevice does nothing and the list stays empty.
     */
    private BluetoothAdapter bluetoothAdapter;
    private BleDeviceScanAdapter bleDeviceScanAdapter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The listener is kept only in a field, not in the arguments Bundle, so a copy the framework
     * recreates has it null.
     */
    public static DfuUpdateDialogFragment newInstance(IDfuUpdateDialog iDfuUpdateDialog) {
        DfuUpdateDialogFragment fragment = new DfuUpdateDialogFragment();

        fragment.iDfuUpdateDialog = iDfuUpdateDialog;

        return fragment;
    }

    public IDfuUpdateDialog iDfuUpdateDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View layout = inflater.inflate(R.layout.fragment_dfu_update_dialog, null);

        bleDeviceScanAdapter = new BleDeviceScanAdapter(getActivity());
        bluetoothAdapter = ((BluetoothManager)getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        ListView listView = (ListView) layout.findViewById(R.id.fragment_device_list_dialog_listview);

        listView.setAdapter(bleDeviceScanAdapter);
        listView.setOnItemClickListener(onItemClickListener);

        // Both this call and onResume ask for a scan while the dialog opens. The later request
        // cancels the earlier pending start, so the scan begins 500 ms after the last request.
        scanLeDevice(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(layout);
        builder.setTitle("Device Connect")
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops a running scan and drops a pending start before the dialog goes,
                        // so results stop reaching an adapter nobody sees.
                        scanLeDevice(false);
                        dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * With true, startLeScan is scheduled 500 ms later on the main thread; with false, a pending
     * start is cancelled and the scan stops at once. Both branches pass the same scanCallback
     * instance, which stopLeScan needs in order to find the scan it stops.
     */
    private void scanLeDevice(final boolean enable) {
        if(bluetoothAdapter != null) {
            if(enable) {
                // The handler is bound to the main Looper. A start still pending is replaced, so
                // only one start is ever scheduled.
                handler.removeCallbacksAndMessages(null);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothAdapter.startLeScan(scanCallback);
                    }
                }, 500);

            } else {
                handler.removeCallbacksAndMessages(null);
                bluetoothAdapter.stopLeScan(scanCallback);
            }
        }
    }

    /**
     * The tapped row's device goes to the listener and the dialog closes. No scan stop is called
     * here; onPause does that when the fragment is removed.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BluetoothDevice bluetoothDevice = bleDeviceScanAdapter.getBluetoothDevice(position);
            iDfuUpdateDialog.iDfuUpdateDialog(bluetoothDevice);
            dismiss();
        }
    };

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Devices that report no name are ignored, so only named devices are listed.
            if(device.getName() == null) return;

            // getActivity() is null once the fragment is detached, and results that arrive then
            // are dropped. The adapter list and notifyDataSetChanged are touched only on the UI
            // thread, the same thread on which the ListView reads them.
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The name is checked again because addDevice compares names and getView
                        // shows them, so an entry without a name must not reach the adapter.
                        if(device.getName() != null) {
                            bleDeviceScanAdapter.addDevice(device, scanRecord);
                            bleDeviceScanAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        scanLeDevice(false);
    }

    /**
     * Scanning is scheduled again whenever the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        scanLeDevice(true);
    }

    /**
     * Backs the ListView with the devices found, in the order they were first seen, one entry per
     * device.
     */
    class BleDeviceScanAdapter extends BaseAdapter {

        private ArrayList<BluetoothDevice> bluetoothDeviceArrayList;
        private LayoutInflater inflater;

        private boolean deviceDetail = false;

        public BleDeviceScanAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            bluetoothDeviceArrayList = new ArrayList<>();
        }

        /**
         * BluetoothDevice equality compares hardware addresses, so a device seen again keeps its
         * slot. Its entry is replaced only when the name differs: a device at index 2 stored as A
         * and later seen as B is removed and reinserted at index 2, so the row order stays put.
         */
        public void addDevice(BluetoothDevice device, byte[] scanRecord) {

            if(bluetoothDeviceArrayList.contains(device) == false) {
                bluetoothDeviceArrayList.add(device);
            } else {
                int index = bluetoothDeviceArrayList.indexOf(device);

                if((bluetoothDeviceArrayList.get(index).getName().compareTo(device.getName())) != 0){
                    bluetoothDeviceArrayList.remove(index);
                    bluetoothDeviceArrayList.add(index, device);
                }


                Log.i("Find save device", device.getName());
            }
        }

        public void clear() {
            bluetoothDeviceArrayList.clear();
        }

        @Override
        public int getCount() {
            return bluetoothDeviceArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return bluetoothDeviceArrayList.get(position);
        }

        /**
         * Returns null for a position at or past the end instead of throwing; with 3 devices,
         * position 3 gives null.
         */
        public BluetoothDevice getBluetoothDevice(int position) {
            return position < bluetoothDeviceArrayList.size() ? bluetoothDeviceArrayList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call without using convertView, and the row shows
            // only the device name.
            View cell = inflater.inflate(R.layout.fragment_dfu_updte_dialog_cell, null);

            TextView textView = (TextView)cell.findViewById(R.id.fragment_device_list_dialog_listview_cell_name_textview);
            textView.setText(bluetoothDeviceArrayList.get(position).getName());

            return cell;
        }
    }
}
