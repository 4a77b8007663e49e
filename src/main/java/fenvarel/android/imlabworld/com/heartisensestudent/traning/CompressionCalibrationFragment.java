/*
 * Guides the user through compression calibration of a connected device. It shows the device name
 * from the shared BleDeviceViewModel, listens for broadcast pressure arrays, and counts completed
 * compression strokes, ticking one of seven check icons per stroke. updatePressureValue detects
 * each stroke with a rise-above-60, fall-below-50 rule and records its peak; once seven peaks are
 * stored, updateCalibration scales a 20-entry standard curve chosen by model number by the seventh
 * peak and hands the result to the host through ICompressionCalibrationFragment. The observer must
 * have delivered a device model before the seventh stroke ends, or no calibration is sent.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel;

public class CompressionCalibrationFragment extends Fragment {

    private BleDeviceViewModel bleDeviceViewModel;
    /**
     * Latest device from the observer, read by the init dialog and by updateCalibration; null
     * until the first LiveData update arrives.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;

    private TextView deviceNameTextView;
    private RelativeLayout animationMainLayout;
    private RelativeLayout pressureMoveMainLayout;

    public interface ICompressionCalibrationFragment{
        void iCompressionCalibrationFragment(SYSTEM_ENUMS system_enums, BleDeviceInfoModel bleDeviceInfoModel );
    }
    /**
     * Host callback set only through newInstance; every use checks it for null, so without one the
     * fragment reports nothing.
     */
    public ICompressionCalibrationFragment iCompressionCalibrationFragment;

    public static CompressionCalibrationFragment newInstance(ICompressionCalibrationFragment iCompressionCalibrationFragment){
        CompressionCalibrationFragment compressionCalibrationFragment=   new CompressionCalibrationFragment();
        compressionCalibrationFragment.iCompressionCalibrationFragment =iCompressionCalibrationFragment;
        return  compressionCalibrationFragment;
    }

    /**
     * Stroke detector state kept across calls to updatePressureValue, so a stroke can start in one
     * packet and end in the next: strokeOverThr is true while a stroke is in progress,
     * strokeMaxValue is its running peak, strokeArray keeps the peaks of up to seven finished
     * strokes, and strokeArrayIndex counts them, stopping at 7.
     */
    private boolean strokeOverThr = false;
    private int strokeMaxValue = 0;
    private int strokeArrayIndex = 0;
    private int[] strokeArray = new int[7];
    /**
     * Set once updateCalibration has run for the current seven strokes, so later packets don't
     * send it again; cleared only by the reset link.
     */
    private boolean calibrationDone = false;

    /**
     * One icon per stroke; after each packet the first strokeArrayIndex of them are ticked.
     */
    private ImageView check1;
    private ImageView check2;
    private ImageView check3;
    private ImageView check4;
    private ImageView check5;
    private ImageView check6;
    private ImageView check7;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_compression_calibration,container,
                false);

        ImageButton closeImageButton=(ImageButton)mainView.findViewById(R.id.fragment_compression_calibration_close_imagebutton);
        closeImageButton.setOnClickListener(closeButtonOnClickListener);

        deviceNameTextView=(TextView)mainView.findViewById(R.id.fragment_compression_calibration_device_name_textview);
       animationMainLayout=(RelativeLayout)mainView.findViewById(R.id.fragment_compression_calibration_animation_main_layout);
       pressureMoveMainLayout=(RelativeLayout)mainView.findViewById(R.id.fragment_compression_calibration_animation_compress_move_layout);

        check1=(ImageView)mainView.findViewById(R.id.fragment_compression_calibration_check_1_imageview);
        check2=(ImageView)mainView.findViewById(R.id.fragment_compression_calibration_check_2_imageview);
        check3=(ImageView)mainView.findViewById(R.id.fragment_compression_calibration_check_3_imageview);
        check4=(ImageView)mainView.findViewById(R.id.fragment_compression_calibration_check_4_imageview);
        check5=(ImageView)mainView.findViewById(R.id.fragment_compression_calibration_check_5_imageview);
        check6=(ImageView)mainView.findViewById(R.id.fragment_compression_calibration_check_6_imageview);
        check7=(ImageView)mainView.findViewById(R.id.fragment_compression_calibration_check_7_imageview);

        TextView ressetTextview=(TextView)mainView.findViewById(R.id.fragment_compression_calibration_reset_textview);
        ressetTextview.setOnClickListener(ressetOnClickListener);

        TextView initTextView=(TextView)mainView.findViewById(R.id.fragment_compression_calibration_init_textview);
        initTextView.setOnClickListener(compressionInitOnClickListener);

        initTextView.setPaintFlags(initTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        return mainView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

         // Scoped to the activity, so this fragment sees the same device LiveData as the activity
         // and its other fragments.
         bleDeviceViewModel=ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);
        bleDeviceViewModel.getBluetoothDeviceMutableLiveData().observe(this,bleDeviceViewModelObserver);
        // Registered on the activity, so it has to be released in onDestroy; the filter passes
        // data and disconnect actions, but onReceive acts only on the data one.
        getActivity().registerReceiver(broadcastReceiver ,gattUpdateIntentFilter());
    }

    private View.OnClickListener closeButtonOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(iCompressionCalibrationFragment!=null){
                // Cancel carries no device model.
                iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_CANCEL,null);
            }
        }
    };

    private View.OnClickListener ressetOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index and the done flag are rewound. Old peaks in strokeArray are overwritten as
            // new strokes come in.
            strokeArrayIndex = 0;
            // strokeOverThr and strokeMaxValue are left as they are, so a stroke in progress still
            // completes into slot 0; the check icons refresh only when the next pressure packet
            // arrives.
            calibrationDone = false;
        }
    };

    private View.OnClickListener compressionInitOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Not cancelable, so back or an outside touch can't close it and the user must pick
            // one of the two buttons.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.Compression_Calibration_Init)
                    .setMessage(R.string.Initialize_sensor_popup)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Initialize_sensor_Action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (iCompressionCalibrationFragment != null) {
                                // Sends the last observed device, which is still null if the
                                // observer has not run yet.
                                iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_INIT, bleDeviceInfoModel);
                            }
                        }
                    })
                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (iCompressionCalibrationFragment != null) {
                                iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_CANCEL, null);
                            }
                        }
                    });

            builder.show();
        }
    };

    private Observer bleDeviceViewModelObserver =new Observer() {
        @Override
        public void onChanged(Object o) {

            // Cached for the init dialog and updateCalibration; the label shows the nickname with
            // the serial number in brackets on a second line.
            bleDeviceInfoModel=(BleDeviceInfoModel) o;

            String txt = null;
            if(deviceNameTextView!=null){
                txt=bleDeviceInfoModel.nickName + "\n(" + bleDeviceInfoModel.serialNumber + ")";
                if(txt!=null){
                    deviceNameTextView.setText(txt);
                }
            }
        }
    };

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the data action is handled; disconnect broadcasts pass the filter but are
            // ignored here.
            if (action == "com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A") {

                int[] pressureValue =intent.getIntArrayExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA");
                // The array extra may be absent, in which case updatePressureValue returns at
                // once.
                updatePressureValue(pressureValue);
            }
        }
    };

    public void updatePressureValue(int[] pressureValue){

        if (pressureValue == null || pressureValue.length == 0) {
            return;
        }

        // Each sample steps the detector: with samples 30, 70, 120, 90, 40 the 70 opens a stroke,
        // the peak grows to 120, and the 40 closes it, storing 120. A value from 50 to 60 neither
        // starts nor ends a stroke, so jitter around one threshold does not split or start
        // strokes.
        for(int x = 0; x< pressureValue.length; x++){

            if (strokeOverThr) {
                strokeMaxValue = Math.max(pressureValue[x], strokeMaxValue);
                if (pressureValue[x] < 50) {
                    //pressure finished one compression
                    if (strokeArrayIndex < strokeArray.length) {
                        // Peaks after the seventh are dropped, and the index stays at 7 until
                        // reset.
                        strokeArray[strokeArrayIndex] = strokeMaxValue;
                        strokeArrayIndex++;

                    }
                    //reset
                    strokeOverThr = (false);
                    strokeMaxValue = 0;
                }
            } else {
                if ((pressureValue[x]) > 60) {
                    strokeOverThr = (true);
                    strokeMaxValue = Math.max(pressureValue[x], strokeMaxValue);
                }
            }
        }

        // Ticks as many icons as strokes recorded; the default case covers 7, the highest value
        // the index reaches.
        switch (strokeArrayIndex){
            case 0:
                check1.setImageResource(R.drawable.vent_unchecked_icon);
                check2.setImageResource(R.drawable.vent_unchecked_icon);
                check3.setImageResource(R.drawable.vent_unchecked_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
                break;
            case 1:
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_unchecked_icon);
                check3.setImageResource(R.drawable.vent_unchecked_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
                break;

            case 2:
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_unchecked_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
                break;
            case 3:
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_unchecked_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
                break;
            case 4:
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_unchecked_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
                break;
            case 5:
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_check_icon);
                check6.setImageResource(R.drawable.vent_unchecked_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
                break;
            case 6:
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_check_icon);
                check6.setImageResource(R.drawable.vent_check_icon);
                check7.setImageResource(R.drawable.vent_unchecked_icon);
                break;
            default:
                check1.setImageResource(R.drawable.vent_check_icon);
                check2.setImageResource(R.drawable.vent_check_icon);
                check3.setImageResource(R.drawable.vent_check_icon);
                check4.setImageResource(R.drawable.vent_check_icon);
                check5.setImageResource(R.drawable.vent_check_icon);
                check6.setImageResource(R.drawable.vent_check_icon);
                check7.setImageResource(R.drawable.vent_check_icon);
        }

       // Runs once when the seventh peak lands; calibrationDone blocks repeats from later packets
       // until reset clears it.
       if (strokeArrayIndex == 7 && !calibrationDone) {
           updateCalibration();
           calibrationDone = true;
       }

        // Only the first sample of each packet drives the bar, as a share of 512: e.g. 256 gives
        // 0.5, half the parent width, and values above 512 make the bar wider than its parent.
        updatePressure(((double)pressureValue[0]/512));
    }

    private void updatePressure(double progress){

        if(animationMainLayout !=null){
            // getWidth is 0 before layout, which yields a zero-width bar.
            int parentWidth = animationMainLayout.getWidth();
            Log.i("Breath",parentWidth +" width");
            RelativeLayout.LayoutParams moveParams= (RelativeLayout.LayoutParams)pressureMoveMainLayout.getLayoutParams();
            moveParams.width=(int)((double)parentWidth*progress);
            pressureMoveMainLayout.setLayoutParams(moveParams);
        }
    }

     /**
      * Twenty-entry standard curves, one per model branch in updateCalibration, scaled there by
      * the user's stroke peak.
      */
     int[] promptStandardCalibration =new int[]{6,  40,  42,  39,  36,  32,  27,  22,  19,  16,  14,  13,  12,  11,  10,   9,   9,   8,   8,   6 };
     int[] buddyStandardCalibration  =new int[]{3,  19,  26,  26,  27,  27,  27,  26,  25,  23,  20,  18,  16,  14,  13,  11,  10,   9,   8,   6 };

    // Scales the model's standard curve by the peak of the last recorded stroke
    private void updateCalibration(){

        // Nothing is sent when no device was observed or the model number matches neither branch,
        // so an unknown model never gets an OK callback.
        if (bleDeviceInfoModel != null) {

            if ((bleDeviceInfoModel.modelNumber.equals("NIB200"))) {

                int[] userCalibration = new int[20];
                for(int i = 0; i< 20; i++){
                    // Only the seventh peak, strokeArray[6], sets the scale, and the int cast
                    // truncates: with a peak of 206, entry 19 becomes 19 * 206 / 206 * 1.03 =
                    // 19.57, stored as 19.
                    float scaleFactor  = (strokeArray[6]);
                    int calibrtion =(int)(buddyStandardCalibration[i] * scaleFactor / 206.0f * 1.03f);
                    userCalibration[i] = calibrtion;
                }

                // Values are copied into the shared device model only when a host is attached; the
                // same model object is then passed back with OK.
                if(iCompressionCalibrationFragment!=null){
                    for(int i = 0; i< 20; i++){
                        bleDeviceInfoModel.pizeoUserCalibration[i] = userCalibration[i];
                    }
                    iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_OK,bleDeviceInfoModel);
                }
            } else if((bleDeviceInfoModel.modelNumber.equals("NIP200"))){
                int[] userCalibration = new int[20];
                for(int i = 0; i< 20; i++){
                    float scaleFactor  = (strokeArray[6]);
                    // Same scaling with 263 and 1.05: a peak of 263 turns entry 42 into 42 * 1.05
                    // = 44.1, stored as 44.
                    int calibration =(int)(promptStandardCalibration[i] * scaleFactor / 263.0f * 1.05f);
                    userCalibration[i] = calibration;
                }

                if(iCompressionCalibrationFragment!=null){
                    for(int i = 0; i< 20; i++){
                       bleDeviceInfoModel.pizeoUserCalibration[i] = userCalibration[i];
                    }
                    iCompressionCalibrationFragment.iCompressionCalibrationFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION_OK, bleDeviceInfoModel);
                }
            }
        }
    }

    /**
     * Built fresh for each registration.
     */
    private static IntentFilter gattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A");
        intentFilter.addAction("com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED");

        return intentFilter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, and the empty catch
            // keeps that from crashing teardown.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }
}
