/*
 * Backs a list view of Bluetooth devices found by a scan, each carrying a color code and a number.
 * Scan results come in through addDevice, which keeps one entry per device in arrival order.
 * getView renders each entry either as a name with a color badge and number, or as the hardware
 * address once deviceDetailUpdate(true) is called. None of these methods calls
 * notifyDataSetChanged, so the list redraws only when the owner asks for it.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

import java.util.ArrayList;

public class BleDeviceScanAdapter extends BaseAdapter {
    /**
     * Order here is the row order, and a row's index is also its item id.
     */
    private ArrayList<BleDeviceScanNode> bleDeviceScanNodeArrayList;
    private LayoutInflater inflater;
    /**
     * When true, rows show the hardware address instead of the name and badges.
     */
    private boolean deviceDetail = false;

    /**
     * The Activity is used only to obtain its LayoutInflater for building rows.
     */
    public BleDeviceScanAdapter(Activity context){
        super();
        inflater = context.getLayoutInflater();
        bleDeviceScanNodeArrayList = new ArrayList<>();
    }

    /**
     * colorState 0 hides the color badge and 1 to 6 pick a drawable; numberState 0 hides the
     * number.
     */
    public void addDevice( BluetoothDevice device, byte[] scanRecord, int colorState, int numberState) {
        BleDeviceScanNode bleDeviceScanNode = new BleDeviceScanNode();
        bleDeviceScanNode.bluetoothDevice = device;
        bleDeviceScanNode.colorState = colorState;
        bleDeviceScanNode.numberState = numberState;
        int i;

        boolean deviceFound = false;
        // Device Filter: an already listed device is replaced in place
        int size = bleDeviceScanNodeArrayList.size();
        // BluetoothDevice.equals compares hardware addresses, so repeated scan hits for one device
        // find its existing slot.
        for( i=0; i<size; i++) {
            if ( bleDeviceScanNodeArrayList.get(i).bluetoothDevice.equals(device)) {
                deviceFound = true;
                break;
            }
        }

        // With no match, i equals size after the loop and the node is appended. With a match, the
        // node is replaced at the same index so the row keeps its place. Example: for list A, B, C
        // with B seen again, i is 1 and B's new node goes back at index 1 with its new color and
        // number.
        if ( !deviceFound) {
            bleDeviceScanNodeArrayList.add(bleDeviceScanNode);
        } else {
            bleDeviceScanNodeArrayList.remove(i);
            bleDeviceScanNodeArrayList.add(i,bleDeviceScanNode);
            Log.i("Find save device", String.valueOf(device.getName()));
        }
    }

    public void clear() {
        bleDeviceScanNodeArrayList.clear();
    }

    @Override
    public int getCount() {
        return bleDeviceScanNodeArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return bleDeviceScanNodeArrayList.get(i);
    }

    public BluetoothDevice getBluetoothDevice(int position){
        // Returns null for a position past the end instead of throwing; a negative position still
        // throws.
        if (position < bleDeviceScanNodeArrayList.size()) {
            BleDeviceScanNode info = bleDeviceScanNodeArrayList.get(position);
            return info.bluetoothDevice;
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position, so it changes after clear or when entries move.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TraningFragment.ViewHolder viewHolder;
        // A new row inflates the layout and stores its ViewHolder in the tag; a recycled row
        // reuses that holder.
        if ( view == null ) {
            view = inflater.inflate(R.layout.fragment_training_device_scan_listview_layout, null);
            viewHolder = new TraningFragment.ViewHolder();
            viewHolder.deviceNameTextView = (TextView) view.findViewById(R.id.fragment_training_device_scan_listview_textview);
            viewHolder.deviceNumberTextView = (TextView) view.findViewById(R.id.fragment_training_device_scan_listview_color_number_textview);
            viewHolder.deviceColorLayout = (RelativeLayout) view.findViewById(R.id.fragment_training_device_scan_listview_layout_color_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TraningFragment.ViewHolder) view.getTag();
        }

        final BluetoothDevice bluetoothDevice = bleDeviceScanNodeArrayList.get(i).bluetoothDevice;
        final int c_id = bleDeviceScanNodeArrayList.get(i).colorState;
        final int n_id = bleDeviceScanNodeArrayList.get(i).numberState;
        if (!deviceDetail) {
            String deviceName = "";
            String rawName = bluetoothDevice.getName();
            // A null name becomes empty, which leads to the "Unknown Device" branch below.
            char[] nameChars = rawName != null ? rawName.toCharArray() : new char[0];
            // Name ends at the first NUL character
            for ( int iIdx=0; iIdx < nameChars.length; iIdx++) {
                if ( nameChars[iIdx] != 0x00 ) {
                    deviceName = deviceName + nameChars[iIdx];
                } else {
                    break;
                }
            }

            if ((deviceName != null) && (deviceName.length() > 0)) {
                viewHolder.deviceNameTextView.setText(deviceName);

                if ( c_id != 0x00) {
                    viewHolder.deviceColorLayout.setVisibility(View.VISIBLE);
                    // Codes 1 to 6 map to round_color_id_0 through round_color_id_5; any other
                    // nonzero code makes the badge visible without setting its background.
                    switch (c_id) {
                        case 1:
                            viewHolder.deviceColorLayout.setBackgroundResource(R.drawable.round_color_id_0);
                            break;
                        case 2:
                            viewHolder.deviceColorLayout.setBackgroundResource(R.drawable.round_color_id_1);
                            break;
                        case 3:
                            viewHolder.deviceColorLayout.setBackgroundResource(R.drawable.round_color_id_2);
                            break;
                        case 4:
                            viewHolder.deviceColorLayout.setBackgroundResource(R.drawable.round_color_id_3);
                            break;
                        case 5:
                            viewHolder.deviceColorLayout.setBackgroundResource(R.drawable.round_color_id_4);
                            break;
                        case 6:
                            viewHolder.deviceColorLayout.setBackgroundResource(R.drawable.round_color_id_5);
                            break;
                    }
                } else {
                    viewHolder.deviceColorLayout.setVisibility(View.GONE);
                }

                if ( n_id == 0x00) {
                    viewHolder.deviceNumberTextView.setVisibility(View.GONE);
                } else {
                    viewHolder.deviceNumberTextView.setVisibility(View.VISIBLE);
                    viewHolder.deviceNumberTextView.setText(String.valueOf(n_id));
                }
            }
            else{
                // Nameless devices hide both badges, whatever their color and number codes.
                viewHolder.deviceNameTextView.setText("Unknown Device");
                viewHolder.deviceColorLayout.setVisibility(View.GONE);
                viewHolder.deviceNumberTextView.setVisibility(View.GONE);
            }
        } else  {
            // In detail mode the row text is the device's hardware address.
            String deviceAddress = bluetoothDevice.getAddress();
            if( deviceAddress != null){
                viewHolder.deviceNameTextView.setText(deviceAddress);
            }
        }

        return view;
    }

    public void deviceDetailUpdate(boolean detail) {
        this.deviceDetail = detail;
    }

    /**
     * Plain per-device record whose public fields addDevice writes and getView reads.
     */
    public class BleDeviceScanNode{
        public BluetoothDevice bluetoothDevice;
        public int colorState;
        public int numberState;
    }
}
