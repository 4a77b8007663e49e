/*
 * Runs a breath-sensor calibration screen. Integer samples arrive through a broadcast and are fed
 * one at a time into a BreathCalibrator, whose fill fraction and step count drive a moving bar and
 * five step icons. When the fifth step is reached with both range bounds known, a reset/save row
 * replaces the progress views. Save writes max minus base into the shared device model and reports
 * DONE through the static callback; close and skip report CANCEL or SKIP with a null model. A
 * background thread posts a message every 100 ms so a handler can cycle ten animation frames until
 * killAnimationThread is set. newInstance must run before the view is created, because it fills
 * the static callback and device model that onCreateView and the listeners read.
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
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.BreathCalibrator;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

import java.util.HashMap;

/**
 * Fragment hosting one calibration session; results leave only through the static
 * IBreathCalibrationFragment callback, never through a return value.
 */
public class BreathCalibrationFragment extends Fragment {

    /**
     * Calibrator that accumulates samples. It is rebuilt in every onCreateView, so each new view
     * starts a fresh session, and restart() clears it on reset.
     */
    private BreathCalibrator breathCalibrator;

    private RelativeLayout breathCalibrationMainLayout; //做整個動畫的Layout
    private RelativeLayout breathCalibrationStateViewLayout;
    private RelativeLayout breathMoveAnimationLayout; //呼吸時移動的動畫圖片
    private ImageView breathCalibrationImageview1; //空氣量1
    private ImageView breathCalibrationImageview2; //空氣量2
    private ImageView breathCalibrationImageview3; //空氣量3
    private ImageView breathCalibrationImageview4; //空氣量4
    private ImageView breathCalibrationImageview5; //空氣量5

    private TextView breathStateTextview; //呼吸的狀態描述text
    private RelativeLayout skipLayout;
    private LinearLayout resetSaveLayout;
    private ImageView animationBreathAnimatinImageview;
    private RelativeLayout breathDoneAnimationLayout; //呼吸校正成功的動畫圖片

    /**
     * Static, so it is shared by every instance and overwritten by each newInstance call.
     * onCreateView reads nickName, serialNumber and breathSensorCalibrationState from it, and save
     * writes the result back into it.
     */
    public static BleDeviceInfoModel bleDeviceInfoModel;


    /**
     * Stop flag polled by AnimationThread between frames. It is set by close, skip, save and
     * onDestroyView, and cleared only in onCreateView just before a new thread starts.
     */
    private boolean killAnimationThread=false;
    /**
     * Index of the next animation frame, 0 to 9. The handler advances it and wraps from 9 back to
     * 0; the animation thread resets it to 0 when it stops.
     */
    private int animationState = 0;
    /**
     * Only skipCalibration branches on this flag: when it is true, skipping needs confirmation in
     * a dialog. It is also passed back unchanged in every callback.
     */
    private boolean firstConnectionCalibration = false;
    /**
     * Once true, raw samples bypass add() and only move the bar through PressureToVolume; reset
     * sets it back to false.
     */
    private boolean carlibrationFinish=false;

    /**
     * Range bounds copied from the calibrator after every add(). -1 means a bound is not known
     * yet, which blocks completion in step 5. Save stores max minus base, so max 820 and base 300
     * would store 520.
     */
    private int max;
    private int base;



    /**
     * Outcome callback. The enum tells CANCEL, SKIP or DONE apart; the model is non-null only for
     * DONE.
     */
    public interface IBreathCalibrationFragment{
        public void iBreathCalibrationFragment(SYSTEM_ENUMS systemEnum, BleDeviceInfoModel bleDeviceInfoModel, boolean _firstConnectionCalibration);
    }

    public static IBreathCalibrationFragment iBreathCalibrationFragment;

    /**
     * Stores the callback and device model in static fields, but keeps the first-connection flag
     * on the new instance; nothing is placed in an arguments Bundle.
     */
    public static BreathCalibrationFragment newInstance(IBreathCalibrationFragment _iBreathCalibrationFragment, BleDeviceInfoModel _bleDeviceInfoModel, boolean _firstConnectionCalibration){
        BreathCalibrationFragment breathCalibrationFragment = new BreathCalibrationFragment();
        iBreathCalibrationFragment = _iBreathCalibrationFragment;
        bleDeviceInfoModel = _bleDeviceInfoModel;
        breathCalibrationFragment.firstConnectionCalibration=_firstConnectionCalibration;
        return breathCalibrationFragment;
    }


    /**
     * Public no-argument constructor, which the fragment framework uses when it instantiates the
     * fragment itself.
     */
    public BreathCalibrationFragment() {
    }


    /*
     * Function:獲取呼吸校正傳感器的資料並計算
     * Input:int
     * Output:None
     * */
    public void setBreathCalibrationSensorData(int ultra){
        // After completion, each sample is converted to a volume fraction and only resizes the
        // bar; icons and bounds stay frozen until reset.
        if(carlibrationFinish){
            updateBreathCalibrationLayout(breathCalibrator.PressureToVolume(ultra));
        }else {
            // Lazy creation covers a sample that arrives before onCreateView has built the
            // calibrator.
            if(breathCalibrator==null){
                breathCalibrator = new BreathCalibrator();
                breathCalibrator.initCaliValues();
            }

            // add() returns both values as strings in a map, so they are parsed here. countAtm is
            // the number of completed steps and percent is the bar's fill fraction.
            HashMap<String,Object> info = breathCalibrator.add(ultra);
            int countAtm =  Integer.parseInt((String) info.get("countAtm"));
            double percent =  Double.parseDouble((String) info.get("percent"));

            updateBreathCalibrationLayout(percent);

            // Bounds are refreshed on every sample, so step 5 and the save listener see the latest
            // range.
            max = breathCalibrator.getRange_max();
            base = breathCalibrator.getRange_base();

            Log.i("BreathCalibration", percent+" per"+" "+countAtm+" atm");
            /*
             *根據空氣量來設定顯示空氣量的icon
             * */
            switch (countAtm){
                case 1:
                    breathCalibrationImageview1.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview2.setImageResource(R.drawable.vent_unchecked_icon);
                    breathCalibrationImageview3.setImageResource(R.drawable.vent_unchecked_icon);
                    breathCalibrationImageview4.setImageResource(R.drawable.vent_unchecked_icon);
                    breathCalibrationImageview5.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                case 2:
                    breathCalibrationImageview1.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview2.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview3.setImageResource(R.drawable.vent_unchecked_icon);
                    breathCalibrationImageview4.setImageResource(R.drawable.vent_unchecked_icon);
                    breathCalibrationImageview5.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                case 3:
                    breathCalibrationImageview1.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview2.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview3.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview4.setImageResource(R.drawable.vent_unchecked_icon);
                    breathCalibrationImageview5.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                case 4:
                    breathCalibrationImageview1.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview2.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview3.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview4.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview5.setImageResource(R.drawable.vent_unchecked_icon);
                    break;
                case 5:
                    // Text and all five icons are updated before the bounds check, so the confirm
                    // text appears even when completion is still blocked by a -1 bound.
                    breathStateTextview.setText(R.string.CaliConfirm);
                    breathCalibrationImageview1.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview2.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview3.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview4.setImageResource(R.drawable.vent_check_icon);
                    breathCalibrationImageview5.setImageResource(R.drawable.vent_check_icon);
                    if(max==-1||base==-1) break;
                    breathCalibrationStateViewLayout.setVisibility(LinearLayout.INVISIBLE);
                    skipLayout.setVisibility(LinearLayout.INVISIBLE);
                    resetSaveLayout.setVisibility(LinearLayout.VISIBLE);

                    //在界面顯示size5時校正完成
                    // Reached only when both range bounds are known. If max or base is still -1,
                    // the case stops just above: the reset/save row is not shown, and
                    // carlibrationFinish stays false, so later samples still go to add().
                    carlibrationFinish=true;
                    // The two bound fractions are only logged; the done band below is placed with
                    // the fixed fractions 0.5 and 0.7.
                    float basePercent = breathCalibrator.getPercent(base);
                    float maxPercent = breathCalibrator.getPercent(max);
                    updateBreathCalibreationDoneLayout(0.5f, 0.7f);
                    Log.e("BreathCalibration","basePercent : " + basePercent + "maxPercent : " + maxPercent);
                    break;
            }
        }
    }

    /*
     * Function: 依據百分比去設定breathMoveAnimationLayout的LayoutParam
     * 藉此顯示動畫
     * Input: double
     * Output: None
     * */
    private void updateBreathCalibrationLayout(double percent){
        // The main layout is null before onCreateView, so early samples change nothing on screen.
        // Before the first layout pass, getWidth() returns 0, which gives the bar zero width.
        if(breathCalibrationMainLayout != null){
            int width = breathCalibrationMainLayout.getWidth();
            Log.i("Breath", width + " width");
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) breathMoveAnimationLayout.getLayoutParams();
            // The bar width is a fraction of the container width: 800 px at 0.25 gives 200 px. A
            // fraction above 1 makes the bar wider than its container.
            layoutParams.width = (int) (width * percent); //呼氣動畫寬度
            breathMoveAnimationLayout.setLayoutParams(layoutParams);
        }
    }


    /*
     * Function: 依據percentStrat和percentEnd 設定呼吸校正完成範圍的動畫顯示
     * Input: float percentStrat , percentEnd
     * percentStrat 表示動畫顯示的開始百分比
     * percentEnd 表示動畫顯示的結束百分比
     * Output: None
     * */
    private void updateBreathCalibreationDoneLayout(float percentStrat, float percentEnd){
        // Unlike the bar update, this has no null guard, so it must only be called after
        // onCreateView has found the views.
        float width = breathCalibrationMainLayout.getWidth();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) breathDoneAnimationLayout.getLayoutParams();
        // With a 600 px container and fractions 0.5 and 0.7, the band is (0.2 × 600 × 1.5) = 180
        // px wide and starts at 300 px. Passing 0 and 0, as reset does, collapses it to zero width
        // at the left edge.
        layoutParams.width = (int) ((percentEnd-percentStrat) * width * 1.5f); //呼氣動畫寬度
        layoutParams.leftMargin = (int) (width * percentStrat);
        breathDoneAnimationLayout.setLayoutParams(layoutParams);

        Log.i("Calibration",percentStrat+" "+percentEnd);
    }


    /* Function: 關閉界面事件
     * */
    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { //使用者按下關閉按鈕動作
            // With no callback registered, the tap does nothing and the animation keeps running.
            if(iBreathCalibrationFragment != null){
                // Both branches do the same thing: stop the animation and report CANCEL with no
                // model.
                if(firstConnectionCalibration){
                    killAnimationThread=true;
                    iBreathCalibrationFragment.iBreathCalibrationFragment(SYSTEM_ENUMS.BREATH_CALIBRATION_CANCEL, null, firstConnectionCalibration); //叫另一邊的activity做UI動作
                }else{
                    killAnimationThread=true;
                    iBreathCalibrationFragment.iBreathCalibrationFragment(SYSTEM_ENUMS.BREATH_CALIBRATION_CANCEL, null, firstConnectionCalibration); //叫另一邊的activity做UI動作
                }
            }
        }
    };

    /*
     * Function: 透過dialog, 警示使用者進一步確認是否跳過呼吸校正
     * */
    private View.OnClickListener skipOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirmation dialog; setCancelable(false) means the user has to choose skip or
            // cancel, because back or an outside tap will not dismiss it.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle(R.string.Title_SkipCali).setMessage(R.string.Text_SkipCali)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Action_skip, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Skip is reported only after confirmation, and the animation is
                            // stopped only when a callback exists.
                            if(iBreathCalibrationFragment != null){
                                killAnimationThread=true;
                                iBreathCalibrationFragment.iBreathCalibrationFragment(SYSTEM_ENUMS.BREATH_CALIBRATION_SKIP, null,firstConnectionCalibration); //叫另一邊的activity做UI動作
                            }
                        }
                    })
                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // 取消跳過, 關閉dialog
                            dialog.cancel();
                        }
                    });
            //Alert Dialog
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    };

    /*
     * Function: 保存呼吸校正結果
     * Input: bleDeviceInfoModel(設備信息Model)
     * */
    private View.OnClickListener saveButtonOnClickListener = new View.OnClickListener() {
        // The model is marked as calibrated before the callback fires, so the receiver gets the
        // updated state. The stored value uses the max and base last copied in
        // setBreathCalibrationSensorData, which were known (not -1) when step 5 showed this row.
        @Override
        public void onClick(View v) {
            bleDeviceInfoModel.breathSensorCalibrationState = true;
            bleDeviceInfoModel.breathCalibration = max-base;
            Log.e("BreathCalibration","save : " +  bleDeviceInfoModel.breathCalibration);
            if(iBreathCalibrationFragment != null){
                killAnimationThread = true;
                iBreathCalibrationFragment.iBreathCalibrationFragment(SYSTEM_ENUMS.BREATH_CALIBRATION_DONE, bleDeviceInfoModel, firstConnectionCalibration); //叫另一邊的activity做UI動作
            }
        }
    };

    /*
     * Function: 重置呼吸校正
     * >> 歸零
     * ******************************
     * Input: None
     * */
    private View.OnClickListener resetOnClickListener =  new View.OnClickListener() {
        // Handler for the reset text view. It returns the screen to its initial state while
        // keeping the same calibrator object, which restart() clears.
        @Override
        public void onClick(View v) {
            //呼吸校正
            breathCalibrator.restart();

            breathCalibrationImageview1.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview2.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview3.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview4.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview5.setImageResource(R.drawable.vent_unchecked_icon);
            // Clearing the flag sends later samples back through add(), so progress is rebuilt
            // from scratch.
            carlibrationFinish=false;
            // Collapses the done band from the previous session.
            updateBreathCalibreationDoneLayout(0f, 0f);
            breathStateTextview.setText(R.string.TakeBreath);
            breathCalibrationStateViewLayout.setVisibility(LinearLayout.VISIBLE);

            // Skip is offered again only for a device that has no saved calibration, matching the
            // rule in onCreateView.
            if(bleDeviceInfoModel.breathSensorCalibrationState){
                skipLayout.setVisibility(LinearLayout.INVISIBLE);
            }else{
                skipLayout.setVisibility(LinearLayout.VISIBLE);
            }

            resetSaveLayout.setVisibility(LinearLayout.INVISIBLE);
        }
    };

    /**
     * Handler for the reset button in the reset/save row; it performs the same steps as the reset
     * text view's handler.
     */
    private View.OnClickListener resetButtonOnClickListener =  new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            //呼吸校正
            breathCalibrator.restart();

            breathCalibrationImageview1.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview2.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview3.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview4.setImageResource(R.drawable.vent_unchecked_icon);
            breathCalibrationImageview5.setImageResource(R.drawable.vent_unchecked_icon);
            carlibrationFinish=false;
            updateBreathCalibreationDoneLayout(0f, 0f);
            breathStateTextview.setText(R.string.TakeBreath);
            breathCalibrationStateViewLayout.setVisibility(LinearLayout.VISIBLE);

            if(bleDeviceInfoModel.breathSensorCalibrationState){
                skipLayout.setVisibility(LinearLayout.INVISIBLE);
            }else{
                skipLayout.setVisibility(LinearLayout.VISIBLE);
            }

            resetSaveLayout.setVisibility(LinearLayout.INVISIBLE);
        }
    };

    /**
     * Built during field initialization, so the no-argument Handler binds to the looper of the
     * thread that constructs the fragment; view changes made here therefore run on that thread.
     * The message content is ignored, and each message shows one frame chosen by animationState.
     */
    private Handler animationHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Frames run 0 to 9 and then wrap, so at one message every 100 ms a full cycle takes
            // about one second.
            switch(animationState){
                case 0:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath_0_00);
                    break;
                case 1:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_03);
                    break;
                case 2:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_06);
                    break;
                case 3:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_09);
                    break;
                case 4:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_12);
                    break;
                case 5:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_15);
                    break;
                case 6:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_18);
                    break;
                case 7:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_21);
                    break;
                case 8:
                    animationState++;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_24);
                    break;
                case 9:
                    animationState=0;
                    animationBreathAnimatinImageview.setImageResource(R.drawable.breath0_27);
                    break;
            }

        }

    };

    /**
     * Only the data-notify action is acted on; any other registered action reaches this method and
     * does nothing.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A".equals(intent.getAction())){

                // Each broadcast can carry several samples. They are processed in array order, so
                // countAtm and the bounds reflect the last one; a missing array is ignored.
                int[] values = intent.getIntArrayExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA");
                if(values == null) return;

                for(int value : values){
                    setBreathCalibrationSensorData(value);
                }
            }
        }
    };



    /*
     * Function:初始化UI
     * bleDeviceInfoModel表示該裝置信息
     * Output: View
     * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view creation resets the calibrator, listeners and visibility, so returning to
        // this screen starts a new session.
        View view = inflater.inflate(R.layout.fragment_breath_calibration, container, false);

        breathCalibrator = new BreathCalibrator();
        breathCalibrator.initCaliValues();

        //Layout
        breathCalibrationStateViewLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_breath_calibration_state_view_layout); //做顯示breath calibration的visibility

        breathCalibrationMainLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_animation_main_layout); //做整個動畫的Layout
        breathMoveAnimationLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_animation_breath_move_layout); //呼吸時移動的動畫圖片
        breathCalibrationImageview1 = (ImageView) view.findViewById(R.id.fragment_breath_calibration_breath_check_1_imageview); //空氣量1
        breathCalibrationImageview2 = (ImageView) view.findViewById(R.id.fragment_breath_calibration_breath_check_2_imageview); //空氣量2
        breathCalibrationImageview3 = (ImageView) view.findViewById(R.id.fragment_breath_calibration_breath_check_3_imageview); //空氣量3
        breathCalibrationImageview4 = (ImageView) view.findViewById(R.id.fragment_breath_calibration_breath_check_4_imageview); //空氣量4
        breathCalibrationImageview5 = (ImageView) view.findViewById(R.id.fragment_breath_calibration_breath_check_5_imageview); //空氣量5

        // The instruction text is reset here as well as on reset, because step 5 replaces it with
        // the confirm text.
        breathStateTextview = (TextView) view.findViewById(R.id.fragment_breath_calibration_state_textview); breathStateTextview.setText(R.string.TakeBreath);
        skipLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_skip_calibration_layout);
        resetSaveLayout = (LinearLayout) view.findViewById(R.id.fragment_breath_calibration_reset_save_layout);

        // Start state: skip visible and reset/save hidden; the device check further down may hide
        // skip again.
        skipLayout.setVisibility(LinearLayout.VISIBLE);
        resetSaveLayout.setVisibility(LinearLayout.INVISIBLE);

        /*skip listener*/
        Button skipCalibrationButton = (Button) view.findViewById(R.id.fragment_breath_calibration_skip_calibration_button);
        skipCalibrationButton.setOnClickListener(skipOnClickListener);//跳過按鈕
        skipCalibrationButton.setPaintFlags(skipCalibrationButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //底線
        view.findViewById(R.id.fragment_breath_calibration_reset_textview).setOnClickListener(resetOnClickListener);

        /*reset and save listener*/
        view.findViewById(R.id.fragment_breath_calibration_save_button).setOnClickListener(saveButtonOnClickListener);
        view.findViewById(R.id.fragment_breath_calibration_reset_button).setOnClickListener(resetButtonOnClickListener);

        animationBreathAnimatinImageview = (ImageView) view.findViewById(R.id.fragment_breath_calibration_animation_imageview); //主圖畫
        breathDoneAnimationLayout = (RelativeLayout) view.findViewById(R.id.fragment_breath_calibration_animation_breath_done_layout); //呼吸校正完成動畫圖片

        //關閉事件
        view.findViewById(R.id.fragment_breath_calibration_close_imagebutton).setOnClickListener(closeOnClickListener);

        //Manikin名稱
        String caliManikinName = getResources().getString(R.string.cali_kit, bleDeviceInfoModel.nickName);
        TextView caliManikinNameText = (TextView) view.findViewById(R.id.fragment_breath_calibration_manikin_name_textview);
        caliManikinNameText.setText(caliManikinName);

        //Manikin serial code
        String manikinSerial = "("+ bleDeviceInfoModel.serialNumber +")";
        TextView caliManikinSerialText = (TextView) view.findViewById(R.id.fragment_breath_calibration_manikin_serial_textview);
        caliManikinSerialText.setText(manikinSerial);

        //如果已經校正, skip按鈕設置為不可見
        if(bleDeviceInfoModel.breathSensorCalibrationState) skipLayout.setVisibility(LinearLayout.INVISIBLE);

        // Must be cleared before the thread starts; a true value left from an earlier view would
        // make the new thread stop immediately.
        killAnimationThread = false; //更新killAnimationThread為false(用來結束動畫執行緒)
        new AnimationThread(animationHandler).start(); //呼吸校正console無辨識時, 顯示動畫

        return view;
    }

    /*
     * Function: 動畫執行緒, 直到killAnimationThread為真時結束
     * Input: Handler animationHandler (動畫handler)
     * Output:None
     * */
    class AnimationThread extends Thread {
        /**
         * Handler that receives one empty message per tick; the handler itself decides which frame
         * to show.
         */
        private Handler animationHandler;
        public AnimationThread(Handler animationHandler) {
            this.animationHandler = animationHandler;
        }
        @Override
        public void run() {
            super.run();
            // Polls the stop flag before each frame. On stop, it sends one last message after
            // zeroing animationState, so the image ends on the first frame.
            while(true){
                try{
                    //若killAnimationThread時為真時, 則結束執行緒
                    if(killAnimationThread){
                        animationState = 0;
                        animationHandler.sendEmptyMessage(0);
                        return;
                    }

                    //告訴animationHandler我要Execute
                    animationHandler.sendEmptyMessage(0);
                    // Sets the animation pace at roughly ten frames per second. An interrupt
                    // during the sleep is swallowed by the catch, and the loop keeps running.
                    Thread.sleep(100);
                }catch(Exception e){

                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered on the activity rather than the fragment, so delivery continues while the
        // activity is alive. RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
        ContextCompat.registerReceiver(getActivity(), broadcastReceiver, gattUpdateIntentFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /*
     * Function: skip calibration
     * >> 透過dialog,確定使用者是否執行跳過呼吸校正
     * Input:None
     * Output:None
     * */
    public void skipCalibration(){
        // Public entry point for skipping. A first-connection session asks for confirmation;
        // otherwise the skip is reported at once.
        if(firstConnectionCalibration){
            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle(R.string.Title_SkipCali).setMessage(R.string.Text_SkipCali)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Action_skip, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(iBreathCalibrationFragment != null){
                                killAnimationThread=true;
                                iBreathCalibrationFragment.iBreathCalibrationFragment(SYSTEM_ENUMS.BREATH_CALIBRATION_SKIP, null,firstConnectionCalibration); //叫另一邊的activity做UI動作
                            }
                        }
                    })
                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // 取消跳過, 關閉dialog
                            dialog.cancel();
                        }
                    });
            //Alert Dialog
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }else{
            if(iBreathCalibrationFragment != null){
                killAnimationThread=true;
                iBreathCalibrationFragment.iBreathCalibrationFragment(SYSTEM_ENUMS.BREATH_CALIBRATION_SKIP, null,firstConnectionCalibration); //叫另一邊的activity做UI動作
            }
        }
    }

    /**
     * Lists the two broadcast actions this fragment listens for; the receiver acts only on the
     * first.
     */
    private static IntentFilter gattUpdateIntentFilter(){
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A");
        intentFilter.addAction("com.imlabworld.bluetooth.le.ACTION_GATT_DISCONNECTED");
        return intentFilter;
    }

    @Override
    public void onDestroyView(){
        // Stops the animation thread with the view, so it does not keep posting frames to image
        // views that are gone.
        killAnimationThread = true;
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        try{
            // Registration happens on every view creation, but unregistration happens only here.
            // Any exception, such as a receiver that is not registered, is swallowed.
            getActivity().unregisterReceiver(broadcastReceiver);
        }catch (Exception e){

        }
    }

}
