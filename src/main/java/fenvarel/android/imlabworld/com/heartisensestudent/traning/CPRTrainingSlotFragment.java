/*
 * Runs one live CPR training session screen. Each BLE data broadcast carries four compression
 * samples and two breath samples, which updateAokAlforithm feeds into AoKAlorithm; the algorithm's
 * focusing state (PRESS, BREATH, HANDSOFFTIME or FINISH) picks which of three layouts is set up
 * and which view update runs. hscprAlgorithmFocusingState mirrors that state between packets, and
 * blockDataInput stops all packet handling once the session ends. Ending by timeout, by FINISH or
 * through an end dialog builds the result, which SaveStudentDataTask writes to the databases
 * before the host is told through ICprTrainingSlotFragment. Create it with newInstance;
 * onViewCreated registers the receiver and onDestroy removes it.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AoKAlorithm;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.BreathStroke;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.CompStroke;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRAlgorithmUIResult;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRCycle;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.HSCPRResult;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentResultCycleDataModel;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.COMPRESSION_GUIDE_SOUND_SPEED;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRMessages;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.view.SingleArcCanvasView;
import fenvarel.android.imlabworld.com.heartisensestudent.view.SingleVerticalView;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;

/**
 * Every timer, counter and flag is an instance field, so the three layouts and the packet handler
 * share one set of state; each init method resets only the part that belongs to the phase being
 * entered.
 */
public class CPRTrainingSlotFragment extends Fragment {
    //Fragment function
    public interface ICprTrainingSlotFragment{
        /**
         * Tells the host where to go next: a SYSTEM_ENUMS target, the key of the saved main record
         * (or -1 when nothing was saved) and that record, or null.
         */
        void iCprTrainingSlotFragment(SYSTEM_ENUMS systemEnums, int mainDbKey, StudentMainDbHelper studentMainDbHelper);
        /**
         * Forwards the rate, maximum depth and recoil depth of a completed compression while LED
         * feedback is on; the fragment sends 0, 0, 0 once when compressions first stop.
         */
        void iCprTrainingSlotFragment(int cpm, int maxDepth, int recoilDepth);
    }

    /**
     * Host callback, set only by newInstance; a fragment rebuilt through the empty constructor has
     * it null, and every use here is null-checked.
     */
    public ICprTrainingSlotFragment iCprTrainingSlotFragment;
    /**
     * Device and manikin settings; onCreateView falls back to MainActivity's model when this is
     * null and overwrites its hsManikinAge with the stored patient age.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;


    /**
     * Created in onCreateView; every packet sample goes through it, and its getState decides every
     * phase switch.
     */
    private AoKAlorithm aoKAlorithm ;
    /**
     * Compression timer divider: compressTime rises by one only after compressTimerCount passes
     * this value, so once every 11 compression view updates.
     */
    private int COMPRESS_TIME_COUNT = 10;

    /**
     * Breath timer divider: breathTime and the timeout counter step once every 20 breath view
     * updates, which is every 10 packets since each packet yields two breath updates.
     */
    private int BREATH_TIME_COUNT = 20;

    /**
     * Cap for breathDataUpdateCount, and so the largest value ever passed to updateBreathTimer.
     */
    private int BREATH_DATA_COUNT = 240;

    /**
     * Hands-off timer divider, used like COMPRESS_TIME_COUNT: one step of compressTime per 11
     * hands-off updates.
     */
    private int HAND_OFF_TIME_COUNT = 10;

    /**
     * Depth shown for the current compression, in the raw units of CompStroke.maxDepth; the screen
     * shows it divided by ten.
     */
    private int lastMaxDepth = 0;

    /**
     * compressTime and compressTimerCount are shared by the compression and hands-off phases;
     * initCompressCPM and initHandOffTime both reset them.
     */
    private int compressTime = 0;
    private int compressTimerCount = 0;
    /**
     * Set by the first non-null in-progress stroke and not cleared in this class; until then the
     * compression timer does not move.
     */
    private boolean compressStartState = false;
    /**
     * Checked by the broadcast receiver before any packet reaches the algorithm.
     */
    private boolean blockDataInput = false;

    /**
     * Largest breath volume on the vertical bar; replaced by a finished breath's inhale and raised
     * by live volume while a breath is in progress.
     */
    private int lastMaxBreath = 0;

    private int breathTime = 0;
    private int breathTimerCount = 0;
    /**
     * Breath sample counter since the breath phase began, capped at BREATH_DATA_COUNT; it is also
     * the position used to mark where each breath starts and ends on the arc.
     */
    private int breathDataUpdateCount = 0;
    /**
     * Value of breathDataUpdateCount when the current breath began; 0 means no breath segment is
     * open.
     */
    private int breathTargetStartAngle = 0;
    /**
     * Number of breaths drawn in the current breath phase, passed to the arc so each breath
     * segment gets its own index.
     */
    private int breathDrawCount = 0;
    /**
     * Breath timer steps since the last reset; breath strokes and compression updates (once
     * compressions have begun) reset it, and the session ends when it reaches 30.
     */
    private int timeoutTimerCount = 0;

    /**
     * Read from stored settings in onCreateView; when false, breath samples are not fed during
     * compressions and the breath icon is drawn at quarter opacity.
     */
    private boolean useBreath = false;
    private int targetCycle = 0;
    private boolean blockForEnd = false;
    private boolean compressStart = false;
    /**
     * soundOnOffState is the user preference; bpmSoundEnableState tracks whether the metronome is
     * playing, so the player is started only when not playing and paused by phase changes only
     * when playing.
     */
    private boolean soundOnOffState = true;
    private boolean bpmSoundEnableState = false;
    /**
     * Copy of aoKAlorithm's state as of the last packet; updateAokAlforithm branches on it and
     * compares it with the live state after each sample to spot a phase change.
     */
    private HSCPRAlgorithmFocusingState hscprAlgorithmFocusingState;

    /**
     * Set only when a save starts from the calibration dialog; onPostExecute reads it to choose
     * the next screen.
     */
    private boolean isBreathCalibrationButtonClick = false;

    /**
     * Makes the zero LED feedback go out once; nothing in this class clears it, so it is sent at
     * most once per fragment.
     */
    private boolean ledFeedBackInit = false;

    //Sound and guideline
    private MediaPlayer bpmMediaPlayer;
    /**
     * Guideline from stored settings; it picks the depth range used to color the depth value and
     * is passed to the vertical view.
     */
    private CPR_GUIDELINE cpr_guideline;

    //TextView
    private TextView titleTextView;

    private TextView cycleCountTextView;
    private TextView correctCountTextView;
    private TextView totalCountTextView;
    private TextView trainingMessageStateTextView;
    private TextView breathModuleStateTextView;

    private TextView rateTitleTextView;
    private TextView rateValueTextView;
    private TextView rateUnitTextView;
    private TextView cpmMeaningTextView;
    private TextView depthVolumeTitleTextView;
    private TextView depthVolumeUnitTextView;
    private TextView depthVolumeValueTextView;

    private Button breathCalibrationButton;

    //ImageView
    private ImageView trainingTypeImageView;
    private ImageView singleArcCanvasArrowImageView;

    //ImageButton
    private ImageButton backButtonImageButton;
    private ImageButton bpmOnOffImageButton;

    private LinearLayout normalModeBottomLayout;
    private RelativeLayout needBreathCalibrationBottomLayout;
    private LinearLayout normalModeRateBottomLayout;

    //Canvas
    private SingleArcCanvasView singleArcCanvasView;
    private SingleVerticalView singleVerticalView;

    //init function
    private void initCompressCPM(){
        // Sets up the compression screen: clears the timer and counts, shows the rate widgets with
        // dashes and puts the arc and rate arrow back to zero. It ends by copying the algorithm's
        // state into the mirror field, so callers that return right after it need no separate
        // assignment.
        compressTime = 0;
        compressTimerCount = 0;
        normalModeBottomLayout.setVisibility(View.VISIBLE);
        needBreathCalibrationBottomLayout.setVisibility(View.INVISIBLE);
        trainingMessageStateTextView.setVisibility(View.INVISIBLE);
        breathModuleStateTextView.setVisibility(View.INVISIBLE);
        trainingTypeImageView.setBackgroundResource(R.drawable.compressions_temp);
        correctCountTextView.setText("-");
        totalCountTextView.setText("-");
        rateTitleTextView.setVisibility(View.VISIBLE);
        rateValueTextView.setVisibility(View.VISIBLE);
        rateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        rateValueTextView.setText("-");
        rateUnitTextView.setVisibility(View.VISIBLE);
        rateUnitTextView.setText(R.string.Feed_CPM);
        rateUnitTextView.setVisibility(View.VISIBLE);
        depthVolumeTitleTextView.setVisibility(View.VISIBLE);
        depthVolumeTitleTextView.setText(R.string.Feed_depth);
        depthVolumeTitleTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        depthVolumeValueTextView.setText("-");
        depthVolumeUnitTextView.setText(getString(R.string.Feed_depthUnit));
        cpmMeaningTextView.setVisibility(View.VISIBLE);
        singleArcCanvasView.initUpdateCompressionCPM(bleDeviceInfoModel.hsManikinAge);
        singleArcCanvasArrowImageView.setRotation(0);
        singleArcCanvasArrowImageView.setVisibility(View.VISIBLE);

        // The vertical view gets true only for the Cube and Cube_pro manikins, false for every
        // other manikin.
        if(bleDeviceInfoModel != null){
            if(!bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube) &&
                    !bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube_pro))
                singleVerticalView.initUpdateCompressCPM(cpr_guideline, bleDeviceInfoModel.hsManikinAge, false);
            else
                singleVerticalView.initUpdateCompressCPM(cpr_guideline, bleDeviceInfoModel.hsManikinAge, true);
        }
        else {
            singleVerticalView.initUpdateCompressCPM(cpr_guideline, bleDeviceInfoModel.hsManikinAge, false);
        }

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Sets up the breath screen: clears all breath counters and shows the normal bottom layout
     * when the breath sensor is calibrated, the calibration prompt when it is not. Rate widgets
     * and the arrow are hidden and the depth slot turns into the volume slot. updateAokAlforithm
     * may overwrite the counters right after this call to give the phase a head start.
     */
    private void initBreathCPM(){
        breathTime = 0;
        breathTimerCount = 0;
        breathDataUpdateCount = 0;
        breathDrawCount = 0;
        breathTargetStartAngle = 0;

        normalModeBottomLayout.setVisibility(View.INVISIBLE);
        needBreathCalibrationBottomLayout.setVisibility(View.INVISIBLE);

        // With a null device model both bottom layouts stay hidden.
        if(bleDeviceInfoModel != null){
            if(bleDeviceInfoModel.breathSensorCalibrationState == false){
                needBreathCalibrationBottomLayout.setVisibility(View.VISIBLE);
            }
            else {
                normalModeBottomLayout.setVisibility(View.VISIBLE);
            }
        }


        trainingMessageStateTextView.setVisibility(View.INVISIBLE);
        breathModuleStateTextView.setVisibility(View.INVISIBLE);
        // Full opacity when breath sensing is on, quarter opacity otherwise.
        if (useBreath == true)
            trainingTypeImageView.setAlpha(1.0f);
        else
            trainingTypeImageView.setAlpha(0.25f);
        trainingTypeImageView.setBackgroundResource(R.drawable.breath);
        correctCountTextView.setText("-");
        totalCountTextView.setText("-");
        rateTitleTextView.setVisibility(View.INVISIBLE);
        rateUnitTextView.setVisibility(View.INVISIBLE);
        rateValueTextView.setVisibility(View.INVISIBLE);
        cpmMeaningTextView.setVisibility(View.INVISIBLE);
        depthVolumeTitleTextView.setText(R.string.Feed_volume);
        depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        depthVolumeValueTextView.setText("-");
        depthVolumeUnitTextView.setText(getString(R.string.Feed_volumeUnit));
        singleArcCanvasView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
        singleArcCanvasView.initUpdateBreathHandOffState(false);
        singleArcCanvasArrowImageView.setVisibility(View.INVISIBLE);
        singleVerticalView.initUpdateBreathVolume(bleDeviceInfoModel.hsManikinAge);
        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Sets up the hands-off screen: it reuses the compression layout, shows a line about the
     * breath module, keeps the arrow hidden and resets compressTime, which now counts toward the
     * 30-step hands-off limit.
     */
    private void initHandOffTime(){
        compressTime = 0;
        compressTimerCount = 0;
        trainingMessageStateTextView.setVisibility(View.INVISIBLE);
        breathModuleStateTextView.setVisibility(View.VISIBLE);
        // Connected breath sensor gives the breath-off message; no sensor gives the no-module
        // message.
        if(bleDeviceInfoModel.breathSensorConnection == true){
            breathModuleStateTextView.setText(R.string.Msg_breathoff);
        }
        else{
            breathModuleStateTextView.setText(R.string.Msg_nomodule);
        }
        trainingTypeImageView.setAlpha(0.3f);
        trainingTypeImageView.setBackgroundResource(R.drawable.breath);
        correctCountTextView.setText("-");
        totalCountTextView.setText("-");
        rateTitleTextView.setVisibility(View.VISIBLE);
        rateValueTextView.setVisibility(View.VISIBLE);
        rateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        rateValueTextView.setText("-");
        rateUnitTextView.setVisibility(View.VISIBLE);
        rateUnitTextView.setText(R.string.Feed_CPM);
        cpmMeaningTextView.setVisibility(View.VISIBLE);
        depthVolumeTitleTextView.setVisibility(View.VISIBLE);
        depthVolumeTitleTextView.setText(R.string.Feed_depth);
        depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
        depthVolumeValueTextView.setText("-");
        depthVolumeUnitTextView.setText(getString(R.string.Feed_depthUnit));
        singleArcCanvasView.initUpdateHandOffTime(bleDeviceInfoModel.hsManikinAge);
        singleArcCanvasArrowImageView.setRotation(0);
        singleArcCanvasArrowImageView.setVisibility(View.INVISIBLE);

        if(bleDeviceInfoModel != null){
            if(!bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube) &&
                    !bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Cube_pro))
                singleVerticalView.initUpdateCompressCPM(cpr_guideline, bleDeviceInfoModel.hsManikinAge, false);
            else
                singleVerticalView.initUpdateCompressCPM(cpr_guideline, bleDeviceInfoModel.hsManikinAge, true);
        }
        else {
            singleVerticalView.initUpdateCompressCPM(cpr_guideline, bleDeviceInfoModel.hsManikinAge, false);
        }

        hscprAlgorithmFocusingState = aoKAlorithm.getState();
    }

    /**
     * Refreshes the compression screen from one packet's merged results: cycle label, counts,
     * message and recoil flag from a completed stroke, rate arrow and value from its CPM, depth
     * value and bar from the in-progress stroke, then the compression timer. Each null argument
     * just skips its part, so a packet with no stroke only advances the timer.
     */
    private void oneCompressCprTrainingViewUpdate(int inputDepth, int correctCount, int totalCount, HSCPRCycle curCycle, CompStroke stroke, CompStroke completeStroke){
        if(curCycle != null) {
            String cycleString = getActivity().getResources().getString(R.string.Set_cycle) + String.valueOf(curCycle.getCycleNum());
            cycleCountTextView.setText(cycleString);
        }
        // Stays true unless the first message says recoil was too shallow; it goes to
        // updateCompressionRecoil.
        boolean correctComression = true;
        // Counts, message and recoil change only when a stroke completes; between completions the
        // screen keeps the last values.
        if (completeStroke != null) {
            correctCountTextView.setText(String.valueOf(correctCount));
            totalCountTextView.setText(String.valueOf(totalCount));

            HSCPRMessages disMessage;

            // Only the first message is shown; an empty list leaves the previous text on screen.
            ArrayList<HSCPRMessages> messages = completeStroke.getMessages(bleDeviceInfoModel.hsManikinAge, bleDeviceInfoModel.hsModelIdentifier.manikin);

            if(!messages.isEmpty()){
                disMessage = messages.get(0);
            }
            else{
                disMessage = null;
            }

            if(disMessage != null){
                Log.i("Correct",disMessage.getStringValue(this.getActivity()));
                if (disMessage == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH) {
                    correctComression = false;
                }
            }

            // The message line is made visible only when there is a message and stays visible
            // until an init method hides it.
            if(!messages.isEmpty()){
                trainingMessageStateTextView.setVisibility(View.VISIBLE);
            }

            if(disMessage != null){
                if(disMessage == HSCPRMessages.GOOD){
                    Log.i("Correct","Good Message");
                    trainingMessageStateTextView.setText(disMessage.getStringValue(this.getActivity()));
                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                }
                else if(disMessage == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH){
                    trainingMessageStateTextView.setText(R.string.Msg_RecoilNeeded);
                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                }
                else{
                    trainingMessageStateTextView.setText(disMessage.getStringValue(this.getActivity()));
                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                }
            }

            singleVerticalView.updateCompressionRecoil(correctComression);
        }

        if(completeStroke != null){
            int cpm = completeStroke.getCPM();
            // A CPM of 0 or less skips the arrow and the rate text. Example: 130 CPM gives
            // (130-110)*240/100 = 48 degrees; 85 CPM gives -60.
            if(cpm > 0){
                // map CPM onto the arrow angle, 110 CPM points straight up
                int targetAngle = (int) ((cpm - 110) * 240.0 / 100.0);
                // Clamped to plus or minus 120 degrees, so below 60 or above 160 CPM the arrow
                // sits at an end; 50 CPM would give -144 and becomes -120.
                if(targetAngle < -120)
                    targetAngle = -120;
                if(targetAngle > 120)
                    targetAngle = 120;

                singleArcCanvasArrowImageView
                        .animate()
                        .setDuration(250)
                        .rotation(targetAngle)
                        .start();

                // Plus or minus 24 degrees is where 100 and 120 CPM land on this scale, since
                // (100-110)*2.4 = -24, the same band the rate text uses below.
                if(singleArcCanvasArrowImageView.getRotation() < -24){
                    singleArcCanvasArrowImageView.setImageResource(R.drawable.rate_arrow_red);
                }
                else if(singleArcCanvasArrowImageView.getRotation() > 24){
                    singleArcCanvasArrowImageView.setImageResource(R.drawable.rate_arrow_red);
                }
                else{
                    singleArcCanvasArrowImageView.setImageResource(R.drawable.rate_arrow_green);
                }

                // Grey for 100 to 120 inclusive, highlight color outside it.
                if(cpm >= 100 && cpm <= 120) {
                    rateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                }
                else{
                    rateValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                }
                rateValueTextView.setText(String.valueOf(cpm));
            }
        }

        if(stroke != null) {
            // The first stroke starts the compression timer.
            compressStartState = true;

            depthVolumeValueTextView.setVisibility(View.VISIBLE);
            depthVolumeTitleTextView.setVisibility(View.VISIBLE);

            // When the stroke reports its peak as found, maxDepth replaces the shown depth;
            // otherwise the shown depth is a running maximum, so it only grows until the next
            // found peak.
            if(stroke.maxFound == true){
                lastMaxDepth = stroke.maxDepth;
                singleVerticalView.updateCompressionMaxDepth(lastMaxDepth);
                Log.i("Max Find","max find "+lastMaxDepth);
                // Dividing by ten gives one decimal place, e.g. 55 shows as 5.5, and the color
                // checks below compare in these shown units.
                float needSettingDepth = (float)lastMaxDepth/10;
                depthVolumeValueTextView.setText(String.valueOf(needSettingDepth));

                // Grey inside the guideline's range, highlight color outside. Adult: 5.0 to 6.0
                // for AHA, Heart and Stroke, KACPR and ERC; at least 5.0 for ARC_2016; 4.0 to 6.0
                // for SRFAAC_2018. Child: at least 5.0, except at least 4.0 for KACPR_2015 and 4.0
                // to 5.0 for SRFAAC_2018. Infant: at least 4.0, except 3.0 to 4.0 for SRFAAC_2018.
                // An unlisted guideline leaves the color unchanged. Example: adult AHA_2020 at 6.2
                // is highlighted.
                if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)){
                    if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                            cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                        if (needSettingDepth >= 4.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
                else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)) {
                    if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                            cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                        if (needSettingDepth >= 4.0 && needSettingDepth <= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
                else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                            cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                        if (needSettingDepth >= 3.0 && needSettingDepth <= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            }
            else{
                // Running maximum while the peak is not yet found: stroke depths 30, then 48, then
                // 41 show 3.0, 4.8, 4.8.
                lastMaxDepth = Math.max(lastMaxDepth, stroke.maxDepth);
                singleVerticalView.updateCompressionMaxDepth(lastMaxDepth);
                float needSettingDepth = (float)lastMaxDepth/10;
                depthVolumeValueTextView.setText(String.valueOf(needSettingDepth));

                // Same ranges per age and guideline as in the found-peak branch.
                if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Adult)){
                    if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                            cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)){
                        if (needSettingDepth >= 5.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                        if (needSettingDepth >= 4.0 && needSettingDepth <= 6.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
                else if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Child)){
                    if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                            cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                        if (needSettingDepth >= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                        if (needSettingDepth >= 4.0 && needSettingDepth <= 5.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
                else if (bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                    if(cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                            cpr_guideline.equals(CPR_GUIDELINE.AHA_2020)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)){
                        if (needSettingDepth >= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                    else if(cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)){
                        if (needSettingDepth >= 3.0 && needSettingDepth <= 4.0) {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        } else {
                            depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                        }
                    }
                }
            }


            // The bar gets the current raw depth sample, not the maximum.
            singleVerticalView.updateCompressionDepth(inputDepth);
        }

        // The timer moves only once compressions have begun, and each such update also resets the
        // breath timeout counter.
        if(compressStartState == true){
            ++compressTimerCount;
            // With the divider at 10 the counter runs 1 to 11, and compressTime steps on the 11th
            // call.
            if(compressTimerCount > COMPRESS_TIME_COUNT){
                ++compressTime;
                compressTimerCount = 0;
            }

            // The arc marks the sample as pressed when depth is above the algorithm's entry
            // threshold.
            if(inputDepth > AoKAlorithm.DEPTH_ABSOLUTE_ENTER_THRESHOLD){
                singleArcCanvasView.updateCompressValidate(true);
            }
            else{
                singleArcCanvasView.updateCompressValidate(false);
            }
            timeoutTimerCount = 0;
        }

        singleArcCanvasView.updateCompressionTime(compressTime);
    }

    /**
     * Runs once per breath sample, twice per packet, in the breath phase. It advances the breath
     * timer and timeout, then, with a calibrated sensor, draws each breath on the arc, rates its
     * inhale and updates counts and the bar; without calibration it only shows breath timing, a
     * full or empty bar and the calibration message.
     */
    public void oneBreathCprTrainingViewUpdate(HSCPRAlgorithmUIResult cprAlforithmUIResult){
        ++breathTimerCount;
        // Reaching 20 steps breathTime; after entering from compressions with the counter preset
        // to 10, the first step comes after 10 samples.
        if(breathTimerCount >= BREATH_TIME_COUNT){
            ++breathTime;
            ++timeoutTimerCount;
            // Thirty steps without a reset, which from zero is 600 breath samples or 300 packets,
            // end the session and show a timeout dialog; endSlot blocks further packets.
            if(timeoutTimerCount == 30){
                endSlot();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.Title_timeout)
                        .setMessage(R.string.Text_timeout)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            singleArcCanvasView.updateBreathVolumeTime(breathTime);
            breathTimerCount = 0;
        }

        // Calibrated path: measured volumes are shown and rated.
        if(bleDeviceInfoModel.breathSensorCalibrationState == true){
            if(cprAlforithmUIResult != null){
                if(cprAlforithmUIResult.curCycle != null){
                    String cycleString = getActivity().getResources().getString(R.string.Set_cycle) + String.valueOf(cprAlforithmUIResult.curCycle.getCycleNum());
                    cycleCountTextView.setText(cycleString);
                }

                // A stroke in this sample means a breath is in progress or just ended; it resets
                // the timeout and marks the arc as receiving a breath.
                if(cprAlforithmUIResult.stroke != null){
                    BreathStroke breathStroke = (BreathStroke)cprAlforithmUIResult.stroke;
                    timeoutTimerCount = 0;
                    Log.i("Volume","Stroke");
                    singleArcCanvasView.updateBreathValidate(true);
                    // The first stroke result of a breath only records where it began; later ones
                    // redraw the segment from that start to now, with state 1 for an inhale in
                    // range and 0 otherwise.
                    if(breathTargetStartAngle == 0) {
                        breathTargetStartAngle = breathDataUpdateCount;
                    }
                    else {
                        // Infant good range is 50 to 70 inclusive; every other age uses 400 to
                        // 600.
                        if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                            if(breathStroke.inhale >= 50 && breathStroke.inhale <= 70){
                                singleArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 1);
                            }
                            else{
                                singleArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 0);
                            }
                        }
                        else{
                            if(breathStroke.inhale >= 400 && breathStroke.inhale <= 600){
                                singleArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 1);
                            }
                            else{
                                singleArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle, breathDataUpdateCount, 0);
                            }
                        }
                    }

                    // A valid stroke is a finished breath: its inhale is shown and rated, counts
                    // update, the bar's maximum is set and the start marker is cleared so the next
                    // breath opens a new segment.
                    if(cprAlforithmUIResult.stroke.isValid()){
                        Log.i("Volume","Valid");
                        if(breathStroke != null) {

                            trainingMessageStateTextView.setVisibility(View.VISIBLE);
                            depthVolumeValueTextView.setVisibility(View.VISIBLE);
                            depthVolumeUnitTextView.setVisibility(View.VISIBLE);
                            boolean isGoodBreath = false;
                            // Adult example: inhale 380 shows the weak message, 450 the good one,
                            // 650 the strong one; only the middle case marks the breath good on
                            // the bar.
                            if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)){
                                if(breathStroke.inhale < 50){
                                    trainingMessageStateTextView.setText(R.string.Msg_VentWeak);
                                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    String breathVolumeStroke = String.valueOf(breathStroke.inhale);
                                    depthVolumeValueTextView.setText(breathVolumeStroke);
                                }
                                else if(breathStroke.inhale <= 70){
                                    trainingMessageStateTextView.setText(R.string.Msg_Good);
                                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    String breathVolumeStroke = String.valueOf(breathStroke.inhale);
                                    depthVolumeValueTextView.setText(breathVolumeStroke);
                                    isGoodBreath = true;
                                }
                                else{
                                    trainingMessageStateTextView.setText(R.string.Msg_VentStrong);
                                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    String breathVolumeStroke = String.valueOf(breathStroke.inhale);
                                    depthVolumeValueTextView.setText(breathVolumeStroke);
                                }
                            }
                            else{
                                if(breathStroke.inhale < 400){
                                    trainingMessageStateTextView.setText(R.string.Msg_VentWeak);
                                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    String breathVolumeStroke = String.valueOf(breathStroke.inhale);
                                    depthVolumeValueTextView.setText(breathVolumeStroke);
                                }
                                else if(breathStroke.inhale <= 600){
                                    trainingMessageStateTextView.setText(R.string.Msg_Good);
                                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.green_100));
                                    depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                                    String breathVolumeStroke = String.valueOf(breathStroke.inhale);
                                    depthVolumeValueTextView.setText(breathVolumeStroke);
                                    isGoodBreath = true;
                                }
                                else{
                                    trainingMessageStateTextView.setText(R.string.Msg_VentStrong);
                                    trainingMessageStateTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    depthVolumeValueTextView.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                                    String breathVolumeStroke = String.valueOf(breathStroke.inhale);
                                    depthVolumeValueTextView.setText(breathVolumeStroke);
                                }
                            }
                            // cycleCount returns a map read by the keys count and correct.
                            if(cprAlforithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge) != null){
                                int totalCount = cprAlforithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                                int correctCount = cprAlforithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");

                                correctCountTextView.setText(String.valueOf(correctCount));
                                totalCountTextView.setText(String.valueOf(totalCount));
                            }
                            // The bar maximum restarts from this inhale, so the next breath's live
                            // volume moves it only after passing this value.
                            lastMaxBreath = breathStroke.inhale;
                            singleVerticalView.updateBreathMaxVolume(breathStroke.inhale, isGoodBreath);
                            breathTargetStartAngle = 0;
                            ++breathDrawCount;
                        }
                    }
                    else{
                        // While a breath is in progress the bar maximum follows live volume upward
                        // only; its good flag uses the stroke's inhale with the same ranges.
                        if(lastMaxBreath < cprAlforithmUIResult.volume){
                            lastMaxBreath = cprAlforithmUIResult.volume;
                            boolean isGoodBreath = false;
                            if(bleDeviceInfoModel.hsManikinAge.equals(HSManikinAge.Infant)) {
                                if(breathStroke.inhale >= 50 && breathStroke.inhale <= 70)
                                    isGoodBreath = true;
                            }
                            else{
                                if(breathStroke.inhale >= 400 && breathStroke.inhale <= 600)
                                    isGoodBreath = true;
                            }
                            singleVerticalView.updateBreathMaxVolume(cprAlforithmUIResult.volume, isGoodBreath);
                        }
                    }

                }
                else{
                    // No stroke in this sample, so the arc shows no breath.
                    singleArcCanvasView.updateBreathValidate(false);
                }
                // Live volume goes to the bar on every calibrated sample that has a result.
                singleVerticalView.updateBreathVolume(cprAlforithmUIResult.volume);
            }

        }
        else{
            // Uncalibrated path: the correct count shows a dash and the calibration message is set
            // on every sample.
            correctCountTextView.setText("-");
            breathModuleStateTextView.setVisibility(View.VISIBLE);

            breathModuleStateTextView.setText(R.string.Msg_calineeded);

            if(cprAlforithmUIResult != null){
                if(cprAlforithmUIResult.curCycle != null){
                    String cycleString = getActivity().getResources().getString(R.string.Set_cycle) + String.valueOf(cprAlforithmUIResult.curCycle.getCycleNum());
                    cycleCountTextView.setText(cycleString);
                }

                Log.i("Volume","" + cprAlforithmUIResult.volume + " Stroke");

                if(cprAlforithmUIResult.stroke != null){
                    Log.i("Volume","Stroke");
                    singleArcCanvasView.updateBreathValidate(true);
                    // Segments are drawn with state 2 once a start has been recorded, whatever the
                    // volume.
                    if(breathTargetStartAngle == 0)
                        breathTargetStartAngle = breathDataUpdateCount;
                    else
                        singleArcCanvasView.updateBreathVolumeState(breathDrawCount, breathTargetStartAngle,breathDataUpdateCount, 2);

                    if(cprAlforithmUIResult.stroke.isValid()){
                        Log.i("Volume","Valid");
                        BreathStroke breathStroke = (BreathStroke)cprAlforithmUIResult.stroke;

                        // A valid stroke still resets the timeout and closes the segment, so
                        // breaths keep the session alive without calibration.
                        if(breathStroke != null) {
                            Log.i("Volume",""+breathStroke.inhale+" mL");
                            timeoutTimerCount = 0;
                            breathTargetStartAngle = 0;
                            ++breathDrawCount;
                        }
                    }
                    // Without calibration the bar shows 1000 while a stroke is active and 0 when
                    // none is.
                    singleVerticalView.updateBreathVolume(1000);
                }
                else {
                    singleVerticalView.updateBreathVolume(0);
                    singleArcCanvasView.updateBreathValidate(false);
                }
            }

        }

        // The counter saturates at 240 so the arc timer stops at its end instead of growing.
        ++breathDataUpdateCount;
        if(breathDataUpdateCount >= BREATH_DATA_COUNT){
            breathDataUpdateCount = BREATH_DATA_COUNT;
        }

        singleArcCanvasView.updateBreathTimer(breathDataUpdateCount);
    }

    /**
     * Runs once per packet in the hands-off phase; compressTime steps every 11 calls and the
     * session ends at 30. Entering from compressions presets compressTime to 2 and the counter to
     * 5, so the first step comes after 6 calls and the limit after 6 + 27*11 = 303 calls.
     */
    private void oneHandOffTimeCprTrainingViewUpdate(){
        ++compressTimerCount;
        if(compressTimerCount > HAND_OFF_TIME_COUNT){
            ++compressTime;
            compressTimerCount = 0;
        }

        singleArcCanvasView.updateHandOffTime(compressTime);

        // Equality check fires once, because blockDataInput then stops further calls.
        if(compressTime == 30){
            blockDataInput = true;

            endSlot();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.Title_timeout)
                    .setMessage(R.string.Text_timeout)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    /**
     * Ends the session after a timeout or FINISH: blocks packets, forces the algorithm into
     * FINISH, asks it for the result and the main database record, then saves both in the
     * background or, when either is null, sends the host TRAINING_FRAGMENT with key -1.
     */
    public void endSlot(){
        blockDataInput = true;
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.FINISH;
        aoKAlorithm.setState(hscprAlgorithmFocusingState);
        HSCPRResult hscprResult = aoKAlorithm.finish(getActivity());

        StudentMainDbHelper studentMainDbHelper = aoKAlorithm.getStudentMainDbHelper(getActivity(), bleDeviceInfoModel);

        if(hscprResult != null && studentMainDbHelper != null){
            new SaveStudentDataTask(hscprResult, studentMainDbHelper).execute();
        }
        else{
            if(iCprTrainingSlotFragment != null){
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, -1, null);
            }
        }
    }

    //AokUpdate
    private void updateAokAlforithm(int timeStep, int[] compressDatas, int[] breathDatas){
        // Feeds one packet into the algorithm for the current phase. Compression samples get
        // indices timeStep*4+i and breath samples timeStep*2+i, e.g. timeStep 7 gives 28 to 31 and
        // 14, 15. A phase change spotted after any sample sets up the new screen and returns at
        // once, skipping the rest of the packet and its view update.
        if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.PRESS)){
                // The metronome starts on the first compression packet after being paused or
                // re-enabled, since bpmSoundEnableState is false then; turning sound back on with
                // the button takes effect here.
                if(soundOnOffState){
                    if(bpmSoundEnableState == false) {
                        bpmMediaPlayer.start();
                        bpmSoundEnableState = true;
                        Log.i("Start Media", "sound");
                    }
                }

                // These keep the last non-null cycle and strokes over the four samples, so a
                // stroke reported by sample 1 is not lost when sample 3 returns null.
                HSCPRCycle hscCycle = null;
                CompStroke compStroke = null;
                CompStroke completeCompStroke = null;
                int depth = 0;
                HSCPRAlgorithmUIResult alforithmUIResult;
                int totalCount = 0;
                int correctCount = 0;
                for(int i = 0; i < 4; i++){
                    alforithmUIResult = aoKAlorithm.addDistance(compressDatas[i], timeStep*4+i);
                    // Leaving PRESS for BREATH starts the breath screen part way, with breathTime
                    // 2, the timer counter 10 and the data counter 50, and turns on the arc's
                    // hand-off state.
                    if(HSCPRAlgorithmFocusingState.BREATH.equals(aoKAlorithm.getState())){
                        initBreathCPM();
                        singleArcCanvasView.initUpdateBreathHandOffState(true);
                        breathTime = BREATH_TIME_COUNT/10;
                        breathTimerCount = BREATH_TIME_COUNT/2;
                        breathDataUpdateCount = 50;
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    } else if(HSCPRAlgorithmFocusingState.HANDSOFFTIME.equals(aoKAlorithm.getState())){
                        initHandOffTime();
                        compressTime = HAND_OFF_TIME_COUNT/5;
                        compressTimerCount = HAND_OFF_TIME_COUNT/2;
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    } else if(HSCPRAlgorithmFocusingState.FINISH.equals(aoKAlorithm.getState())){
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    } else if(HSCPRAlgorithmFocusingState.PRESS.equals(aoKAlorithm.getState())) {
                        // Depth and counts come from the latest non-null result; depth stays 0
                        // when no sample gave one.
                        if (alforithmUIResult != null) {
                            depth = alforithmUIResult.depth;
                            HSCPRCycle tempCycle = alforithmUIResult.curCycle;
                            CompStroke tempCompStroke = (CompStroke) alforithmUIResult.stroke;
                            CompStroke tempCompleteStroke = (CompStroke) alforithmUIResult.completeStroke;

                            if(tempCycle != null){
                                hscCycle = tempCycle;
                            }

                            if(tempCompStroke != null){
                                compStroke = tempCompStroke;
                            }

                            if(tempCompleteStroke != null){
                                Log.i("Correct","Get "+i);
                                completeCompStroke = tempCompleteStroke;
                            }

                            totalCount = alforithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("count");
                            correctCount = alforithmUIResult.cycleCount(bleDeviceInfoModel.hsManikinAge).get("correct");
                        }
                    }
                }

                // LED feedback for a completed compression goes to the host only while still in
                // PRESS.
                if(bleDeviceInfoModel.ledFeedBackControl == true){
                    if(HSCPRAlgorithmFocusingState.PRESS.equals(aoKAlorithm.getState()) && completeCompStroke != null){
                        int bpm = completeCompStroke.getCPM();
                        if(iCprTrainingSlotFragment != null){
                            iCprTrainingSlotFragment.iCprTrainingSlotFragment(bpm, completeCompStroke.maxDepth, completeCompStroke.recoilDepth);
                        }
                    }
                }

                // Breath samples are fed during compressions only when breath sensing is on; a
                // breath detected here switches to the breath screen, with the hand-off arc state
                // only in cycle 1.
                if(useBreath) {
                    for (int i = 0; i < 2; i++) {
                        aoKAlorithm.addPress(breathDatas[i], timeStep * 2 + i);
                        if(HSCPRAlgorithmFocusingState.BREATH.equals(aoKAlorithm.getState())){
                            initBreathCPM();
                            if(hscCycle != null && hscCycle.getCycleNum() == 1){
                                singleArcCanvasView.initUpdateBreathHandOffState(true);
                            }
                            hscprAlgorithmFocusingState = aoKAlorithm.getState();
                            return;
                        }
                    }
                }
                // Reached only when no sample changed the phase.
                oneCompressCprTrainingViewUpdate(depth, correctCount, totalCount, hscCycle, compStroke, completeCompStroke);
        }
        else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.BREATH)){
                // Pausing here leaves bpmSoundEnableState false, which lets the next PRESS packet
                // start the metronome again.
                if(bpmSoundEnableState == true){
                    bpmMediaPlayer.pause();
                    bpmSoundEnableState = false;
                }

                HSCPRAlgorithmUIResult alforithmUIResult;
                // Compression samples are fed first so a new press returns to the compression
                // screen before breath samples are handled; initCompressCPM updates the mirror
                // itself.
                for(int i = 0; i < 4; i++) {
                    aoKAlorithm.addDistance(compressDatas[i], timeStep * 4 + i);
                    if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.PRESS)){
                        initCompressCPM();
                        return;
                    }
                    else if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.FINISH)){
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    }
                }

                // Each breath sample gets its own view update, so the breath timers advance twice
                // per packet.
                for(int i = 0; i < 2; i++){
                    alforithmUIResult = aoKAlorithm.addPress(breathDatas[i], timeStep*2+i);
                    oneBreathCprTrainingViewUpdate(alforithmUIResult);
                }

                // Zero LED feedback is sent the first time compressions stop.
                if(bleDeviceInfoModel.ledFeedBackControl == true){
                    if(ledFeedBackInit == false){
                        if(iCprTrainingSlotFragment != null){
                            iCprTrainingSlotFragment.iCprTrainingSlotFragment(0, 0, 0);
                            Log.i("Led","Set Zero");
                        }
                        ledFeedBackInit = true;
                    }
                }

        } else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.HANDSOFFTIME)){
                // As in the breath phase: pause the metronome, feed compression samples first and
                // return when compressions resume or the session finishes.
                if(bpmSoundEnableState == true){
                    bpmMediaPlayer.pause();
                    bpmSoundEnableState = false;
                }
                for(int i = 0; i < 4; i++) {
                    aoKAlorithm.addDistance(compressDatas[i], timeStep * 4 + i);
                    if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.PRESS)){
                        initCompressCPM();
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    }
                    else if(aoKAlorithm.getState().equals(HSCPRAlgorithmFocusingState.FINISH)){
                        hscprAlgorithmFocusingState = aoKAlorithm.getState();
                        return;
                    }
                }
                // The hands-off timer advances once per packet, not once per sample.
                oneHandOffTimeCprTrainingViewUpdate();

            // Same one-time zero LED feedback as in the breath phase.
            if(bleDeviceInfoModel.ledFeedBackControl == true){
                if(ledFeedBackInit == false){
                    if(iCprTrainingSlotFragment != null){
                        iCprTrainingSlotFragment.iCprTrainingSlotFragment(0, 0, 0);
                        Log.i("Led","Set Zero");
                    }
                    ledFeedBackInit = true;
                }
            }
        }
        else if(hscprAlgorithmFocusingState.equals(HSCPRAlgorithmFocusingState.FINISH)){
            // The block is set before endSlot, which also sets it.
            blockDataInput = true;
            endSlot();
        }
    }

    /**
     * Receives the BLE data broadcast; registered without a handler, onReceive runs on the main
     * thread, so the view updates inside happen there.
     */
    final private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extras carry the time step, the compression samples and the breath samples.
            if(intent.getAction() == "com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A"){
                int time = intent.getIntExtra("com.imlabworld.bluetooth.le.TIME_STEP", 0);
                int[] compressDatas = intent.getIntArrayExtra("com.imlabworld.bluetooth.le.COMPRESS_ARRAY_DATA");
                int[] breathDatas = intent.getIntArrayExtra("com.imlabworld.bluetooth.le.BREATH_ARRAY_DATA");

                // Missing or short arrays are dropped because updateAokAlforithm reads indexes 0
                // to 3 and 0 to 1 without checks.
                if(compressDatas == null || compressDatas.length < 4
                        || breathDatas == null || breathDatas.length < 2){
                    return;
                }

                // This flag is set by endSlot, the end dialogs and the timeouts, and nothing clears
                // it, so once it is set no further packet reaches the algorithm in this fragment.
                if(blockDataInput == false){
                    updateAokAlforithm(time, compressDatas, breathDatas);
                }
            }
        }
    };


    /**
     * End-session dialog from the close button. Ending stops the metronome, blocks packets and
     * finishes the algorithm, then saves or reports -1 as endSlot does; Cancel leaves the session
     * running because the block is not set.
     */
    private View.OnClickListener closeButtonOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.end_session)
                    .setMessage(R.string.Text_endsession)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Action_end, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            bpmMediaPlayer.stop();
                            blockDataInput = true;

                            HSCPRResult hscprResult = aoKAlorithm.finish(getActivity());

                            StudentMainDbHelper studentMainDbHelper = aoKAlorithm.getStudentMainDbHelper(getActivity(), bleDeviceInfoModel);
                            if(hscprResult != null && studentMainDbHelper != null){
                                new SaveStudentDataTask(hscprResult, studentMainDbHelper).execute();
                            }
                            else{
                                if(iCprTrainingSlotFragment != null){
                                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, -1, null);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Sound toggle: off pauses the metronome at once; on only records the preference, and the next
     * compression packet starts playback. The stored setting is what onCreateView reads next time.
     */
    private View.OnClickListener bpmOnOffOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(soundOnOffState == true){
                bpmMediaPlayer.pause();

                soundOnOffState = false;
                bpmSoundEnableState = false;
                bpmOnOffImageButton.setBackgroundResource(R.drawable.sound_off);
                StudentSenseLib studentSenseLib = new StudentSenseLib();
                studentSenseLib.setSoundOnOffState(getActivity(), soundOnOffState);
            }
            else{
                soundOnOffState = true;
                StudentSenseLib studentSenseLib = new StudentSenseLib();
                studentSenseLib.setSoundOnOffState(getActivity(), soundOnOffState);

                bpmOnOffImageButton.setBackgroundResource(R.drawable.sound_on);
            }
        }
    };

    /**
     * Calibration dialog: same end-and-save steps as the close button, but a started save sets
     * isBreathCalibrationButtonClick so the host is sent to breath calibration instead of results.
     * When nothing can be saved the host gets TRAINING_FRAGMENT and -1.
     */
    private View.OnClickListener breathCalibrationOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.end_session)
                    .setMessage(R.string.Text_endsession)
                    .setCancelable(false)
                    .setPositiveButton(R.string.Calibration, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            bpmMediaPlayer.stop();
                            blockDataInput = true;

                            HSCPRResult hscprResult = aoKAlorithm.finish(getActivity());

                            StudentMainDbHelper studentMainDbHelper = aoKAlorithm.getStudentMainDbHelper(getActivity(), bleDeviceInfoModel);
                            if(hscprResult != null && studentMainDbHelper != null){
                                // Set before execute so onPostExecute, which runs after the
                                // background save, sees it.
                                isBreathCalibrationButtonClick = true;
                                new SaveStudentDataTask(hscprResult, studentMainDbHelper).execute();
                            }
                            else{
                                if(iCprTrainingSlotFragment != null){
                                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, -1, null);
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Matches only the data-notify action that the receiver checks.
     */
    private static IntentFilter gattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.imlabworld.bluetooth.le.ACTION_DATA_NOTIFY_A");
        return intentFilter;
    }

    /**
     * Empty constructor for the fragment framework; newInstance is what sets the callback and
     * device model.
     */
    public CPRTrainingSlotFragment() {
    }

    /**
     * Fields are assigned directly, not through an arguments Bundle, so they do not survive the
     * system recreating the fragment.
     */
    public static CPRTrainingSlotFragment newInstance(ICprTrainingSlotFragment fragment, BleDeviceInfoModel bleDeviceInfoModel) {
        CPRTrainingSlotFragment cprTrainingSlotFragment = new CPRTrainingSlotFragment();
        cprTrainingSlotFragment.iCprTrainingSlotFragment = fragment;
        cprTrainingSlotFragment.bleDeviceInfoModel = bleDeviceInfoModel;
        return cprTrainingSlotFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_cprtraining_slot, container, false);

        // Session settings come from StudentSenseLib: breath use, cycle count, patient age,
        // metronome speed, sound preference and guideline.
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        useBreath = studentSenseLib.getUseBreathSensor(getActivity());
        targetCycle = studentSenseLib.getCycle(getActivity())+1;

        String patientAge = studentSenseLib.getPatient(getActivity());
        HSManikinAge hsManikinAge = HSManikinAge.Adult;
        if(patientAge != null){
            if(patientAge.compareTo("A") == 0){
                hsManikinAge = HSManikinAge.Adult;
            }
            else if(patientAge.compareTo("C") == 0){
                hsManikinAge = HSManikinAge.Child;
            }
            else if(patientAge.compareTo("I") == 0){
                hsManikinAge = HSManikinAge.Infant;
            }
        }

        // Falls back to the activity's shared model; the chosen age then overwrites hsManikinAge
        // on whichever model is used.
        if(bleDeviceInfoModel == null)
            bleDeviceInfoModel = ((MainActivity)getActivity()).getBleDeviceInfoModel();
        if(bleDeviceInfoModel != null)
            bleDeviceInfoModel.hsManikinAge = hsManikinAge;

        // Metronome track: 100 and 110 pick their own files; any other value gets the 120 track.
        int studentBpm = COMPRESSION_GUIDE_SOUND_SPEED.getStringToIntValue(studentSenseLib.getCompressionGuideSoundSpeed(getActivity()));

        if(studentBpm == 100){
            bpmMediaPlayer = MediaPlayer.create(getActivity(), R.raw.marimba_100);
        }
        else if(studentBpm == 110){
            bpmMediaPlayer = MediaPlayer.create(getActivity(), R.raw.marimba_110);
        }
        else{
            bpmMediaPlayer = MediaPlayer.create(getActivity(), R.raw.marimba_120);
        }

        // The sound preference also decides the toggle icon set below.
        soundOnOffState = studentSenseLib.getSoundOnOffState(getActivity());

        titleTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_title_textview);
        titleTextView.setText(R.string.cpr_training);

        backButtonImageButton = (ImageButton)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_close_imagebutton);
        backButtonImageButton.setOnClickListener(closeButtonOnClickListener);

        cycleCountTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_cycle_number_textview);

        trainingTypeImageView = (ImageView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_training_type_imageview);

        correctCountTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_correct_textview);
        totalCountTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_total_textview);

        bpmOnOffImageButton = (ImageButton)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_bpm_imagebutton);
        bpmOnOffImageButton.setOnClickListener(bpmOnOffOnClickListener);
        if(soundOnOffState == true){
            bpmOnOffImageButton.setBackgroundResource(R.drawable.sound_on);
        }
        else{
            bpmOnOffImageButton.setBackgroundResource(R.drawable.sound_off);
        }

        singleArcCanvasView = (SingleArcCanvasView) myFragmentView.findViewById(R.id.fragment_cpr_training_slot_arc_canvas_view_layout);

        singleArcCanvasArrowImageView = (ImageView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_compress_arrow_imageview);

        singleVerticalView = (SingleVerticalView) myFragmentView.findViewById(R.id.fragment_cpr_training_slot_vertical_canvas_view_layout);

        breathModuleStateTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_no_breath_module_state_textview);

        trainingMessageStateTextView = (TextView) myFragmentView.findViewById(R.id.fragment_cpr_training_slot_middle_msg_state_textview);

        normalModeBottomLayout = (LinearLayout) myFragmentView.findViewById(R.id.fragment_cpr_training_slot_cpm_breath_normal_layout);
        normalModeRateBottomLayout = (LinearLayout)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_cpm_breath_normal_rate_layout);
        rateTitleTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_rate_title_textview);
        rateValueTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_rate_value_textview);
        rateUnitTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_rate_unit_textview);
        cpmMeaningTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_cpm_means_textview);
        depthVolumeTitleTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_depth_volume_title_textview);
        depthVolumeValueTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_depth_volume_value_textview);
        depthVolumeUnitTextView = (TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_depth_volume_unit_textview);

        needBreathCalibrationBottomLayout = (RelativeLayout)myFragmentView.findViewById(R.id.fragment_cprtraining_breath_calibration_layout);
        breathCalibrationButton = (Button)myFragmentView.findViewById(R.id.fragment_cprtraining_breath_calibration_button);
        breathCalibrationButton.setOnClickListener(breathCalibrationOnClickListener);

        RelativeLayout resultLayout = (RelativeLayout)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_color_id_layout);

        // Color ID badge: color 0 hides it, 1 to 6 select round_color_id_0 to round_color_id_5,
        // and other values keep the layout's default background. Number 0 hides the number text.
        if(bleDeviceInfoModel.colorIdSupport == true){
            resultLayout.setVisibility(View.VISIBLE);

            switch (bleDeviceInfoModel.color){
                case 0:
                    resultLayout.setVisibility(View.GONE);
                    break;

                case 1:
                    resultLayout.setBackgroundResource(R.drawable.round_color_id_0);
                    break;

                case 2:
                    resultLayout.setBackgroundResource(R.drawable.round_color_id_1);
                    break;

                case 3:
                    resultLayout.setBackgroundResource(R.drawable.round_color_id_2);
                    break;

                case 4:
                    resultLayout.setBackgroundResource(R.drawable.round_color_id_3);
                    break;
                case 5:
                    resultLayout.setBackgroundResource(R.drawable.round_color_id_4);
                    break;

                case 6:
                    resultLayout.setBackgroundResource(R.drawable.round_color_id_5);
                    break;
            }

            if(bleDeviceInfoModel.number == 0)
                ((TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_color_id_number_textview)).setVisibility(View.INVISIBLE);
            else {
                ((TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_color_id_number_textview)).setVisibility(View.VISIBLE);
                ((TextView)myFragmentView.findViewById(R.id.fragment_cpr_training_slot_color_id_number_textview)).setText(String.valueOf(bleDeviceInfoModel.number));
            }
        }
        else{
            resultLayout.setVisibility(View.GONE);
        }

        cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(studentSenseLib.getGuideLine(getActivity()));

        // Algorithm from the injected or activity model; with neither, the host is told to go back
        // with -1.
        if(bleDeviceInfoModel != null){
            aoKAlorithm = new AoKAlorithm(getActivity(), bleDeviceInfoModel);
            aoKAlorithm.setState(HSCPRAlgorithmFocusingState.PRESS);
            aoKAlorithm.setUseBreath(useBreath);
        }else if((bleDeviceInfoModel = ((MainActivity)getActivity()).getBleDeviceInfoModel()) != null){
            aoKAlorithm = new AoKAlorithm(getActivity(), bleDeviceInfoModel);
            aoKAlorithm.setState(HSCPRAlgorithmFocusingState.PRESS);
            aoKAlorithm.setUseBreath(useBreath);
        }
        else {
            if(iCprTrainingSlotFragment != null){
                iCprTrainingSlotFragment.iCprTrainingSlotFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, -1, null);
            }
        }

        // A new algorithm is built here in every case and put in PRESS with the stored breath
        // setting, then initCompressCPM lays out the compression screen and syncs the mirror.
        aoKAlorithm = new AoKAlorithm(getActivity(), bleDeviceInfoModel);
        hscprAlgorithmFocusingState = HSCPRAlgorithmFocusingState.PRESS;
        aoKAlorithm.setState(hscprAlgorithmFocusingState);
        aoKAlorithm.setUseBreath(studentSenseLib.getUseBreathSensor(getActivity()));
        initCompressCPM();

        return myFragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens once the views exist, since onReceive updates them; onDestroy
        // unregisters.
        getActivity().registerReceiver(broadcastReceiver, gattUpdateIntentFilter());
    }


    /**
     * Called by the host on back press; same end dialog and steps as the close button.
     */
    public void backPressEvent(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.end_session)
                .setMessage(R.string.Text_endsession)
                .setCancelable(false)
                .setPositiveButton(R.string.Action_end, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        bpmMediaPlayer.stop();
                        blockDataInput = true;

                        HSCPRResult hscprResult = aoKAlorithm.finish(getActivity());

                        StudentMainDbHelper studentMainDbHelper = aoKAlorithm.getStudentMainDbHelper(getActivity(), bleDeviceInfoModel);

                        if(hscprResult != null && studentMainDbHelper != null){
                            new SaveStudentDataTask(hscprResult, studentMainDbHelper).execute();
                        }
                        else{
                            if(iCprTrainingSlotFragment != null){
                                iCprTrainingSlotFragment.iCprTrainingSlotFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, -1, null);
                            }
                        }

                    }
                })
                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Releases the metronome and unregisters the receiver. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered; the catch swallows it, and
     * the view-model flag is then not set because it follows in the same try.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // MediaPlayer.create returns null on failure, and the player is created only in
        // onCreateView.
        if(bpmMediaPlayer != null){
            bpmMediaPlayer.release();
        }
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            BleDeviceViewModel bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);
            bleDeviceViewModel.setisUnregistered(true);
        }
        catch (Exception ex){

        }
    }

    /**
     * Saves one finished session off the main thread: a main record, then one detail record per
     * cycle tied to its key; onPostExecute hands the key to the host on the main thread.
     */
    class SaveStudentDataTask extends AsyncTask<Void,Void,Void> {

        private HSCPRResult hscprResult;
        private StudentMainDbHelper studentMainDbHelper;
        /**
         * Row key returned by the main insert, narrowed from long to int; written in
         * doInBackground and read in onPostExecute.
         */
        private int mainDbKey;

        public SaveStudentDataTask(HSCPRResult hscprResult, StudentMainDbHelper studentMainDbHelper) {
            this.hscprResult = hscprResult;
            this.studentMainDbHelper = studentMainDbHelper;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The main record is inserted first because every detail row needs its key.
            mainDbKey = (int)StudentDataManager.getInstance(getActivity()).getStudentMainRoomDb().studentMainDao().insertStudentMainDb(studentMainDbHelper);
            // One data model per cycle; an empty list saves only the main record.
            ArrayList<StudentResultCycleDataModel> studentResultCylceData = hscprResult.getStudentResultCylceDataModel(bleDeviceInfoModel);

            for(int i = 0 ; i < studentResultCylceData.size(); i++){
                StudentDetailDbbHelper studentDetailDbbHelper = new StudentDetailDbbHelper(mainDbKey,
                        studentResultCylceData.get(i).compressRate, studentResultCylceData.get(i).compressCPM,
                        studentResultCylceData.get(i).compressDepth, studentResultCylceData.get(i).compressCorrectCount,
                        studentResultCylceData.get(i).compressTotalCount, studentResultCylceData.get(i).breathVolume,
                        studentResultCylceData.get(i).breathCorrectCount, studentResultCylceData.get(i).breathTotalCount,
                        (int)studentResultCylceData.get(i).handOffTime
                        );

                // The constructor fills the per-cycle summary; this call adds the per-stroke
                // arrays for rate, CPM, maximum depth, recoil depth and breath volume.
                studentDetailDbbHelper.setArrayDataStudentDetailDbbHelper(
                        mainDbKey,
                        studentResultCylceData.get(i).compressRate,
                        studentResultCylceData.get(i).compressCPM,
                        studentResultCylceData.get(i).compressDepth,
                        studentResultCylceData.get(i).compressCorrectCount,
                        studentResultCylceData.get(i).compressTotalCount,
                        studentResultCylceData.get(i).breathVolume,
                        studentResultCylceData.get(i).breathCorrectCount,
                        studentResultCylceData.get(i).breathTotalCount,
                        (int)studentResultCylceData.get(i).handOffTime,
                        studentResultCylceData.get(i).compress_rate_array,
                        studentResultCylceData.get(i).compress_rate_cpm_array,
                        studentResultCylceData.get(i).compress_max_depth_array,
                        studentResultCylceData.get(i).compress_recoil_depth_array,
                        studentResultCylceData.get(i).breath_volume_array
                );

                StudentDataManager.getInstance(getActivity()).getStudentDetailRoomDb().studentDetailDao().insertStudentDetailDb(studentDetailDbbHelper);
            }

            Log.i("DataBaseKey",mainDbKey+" Key");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(iCprTrainingSlotFragment != null){

                // Next screen is breath calibration when the save began from the calibration
                // dialog, results otherwise, both with the new key and main record.
                if(isBreathCalibrationButtonClick == true){
                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(SYSTEM_ENUMS.TRAINING_CPR_SLOT_BREATH_CALIBRATION_FRAGMENT, mainDbKey, studentMainDbHelper);
                }
                else{
                    iCprTrainingSlotFragment.iCprTrainingSlotFragment(SYSTEM_ENUMS.TRAINING_CPR_SLOT_RESULT_FRAGMENT, mainDbKey, studentMainDbHelper);
                }

            }
        }
    }

}
