/*
 * Runs a color-number flow by swapping one child screen (tutorial, choose or attach) at a time
 * into a container and passing each child's result up to a parent listener. newInstance sets the
 * starting state, the listener and the device model. onCreateView picks the first screen from the
 * model and starts a repeating buzzer timer. Child callbacks go through onFragmentChange, which
 * keeps system_enums and the single live child reference in step, so backPressEvent can forward to
 * whichever screen is showing. onDestroy stops the timer.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.color_number;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements all three child callback interfaces so each child screen can report back to this
 * host.
 */
public class ColorNumberControlFragment extends Fragment implements ColorNumberFirstConnectionTutorialFragment.IColorNumberFirstConnectionTutorialFragment, ColorNumberChooseFragment.IColorNumberChooseFragment, ColorNumberAttachFragment.IColorNumberAttachFragment{

    /**
     * Current screen state. newInstance sets the requested start, onCreateView may override it,
     * and onFragmentChange overwrites it with the screen just shown; backPressEvent reads it to
     * choose the child.
     */
    public SYSTEM_ENUMS system_enums;
    /**
     * The parent receives COLOR_ID_CHANGE_DONE with a null model when the flow ends, or
     * COLOR_ID_CHANGE_ASSIGEN with the device model once the attach screen is shown.
     */
    public interface IColorNumberControlFragment {
        void iColorNumberControlFragment(SYSTEM_ENUMS system_enums, BleDeviceInfoModel bleDeviceInfoModel);
    }

    public IColorNumberControlFragment iColorNumberControlFragment;
    public BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Only the reference for the screen on show is non-null, because onFragmentChange clears the
     * other two.
     */
    private ColorNumberFirstConnectionTutorialFragment colorNumberFirstConnectionTutorialFragment;
    private ColorNumberChooseFragment colorNumberChooseFragment;
    private ColorNumberAttachFragment colorNumberAttachFragment;
    /**
     * True when the device reports color 0 and number 0; it is handed to the choose and attach
     * screens.
     */
    private boolean firstConnection = false;
    /**
     * Repeats the buzzer call on its own background thread until onDestroy cancels it.
     */
    private Timer timer;

    @Override
    public void iColorNumberFirstConnectionTutorialFragment(SYSTEM_ENUMS system_enums) {
        // Cancel and skip both end the whole flow. Any other value, such as
        // COLOR_ID_SELECTING_FRAGMENT from the tutorial's next button, is treated as a screen to
        // show.
        if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_CANCEL) || system_enums.equals(SYSTEM_ENUMS.COLOR_ID_SKIP)) {
            if (iColorNumberControlFragment != null) {
                iColorNumberControlFragment.iColorNumberControlFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE, null);
            }
        } else {
            onFragmentChange(system_enums);
        }
    }

    @Override
    public void iColorNumberChooseFragment(SYSTEM_ENUMS system_enums, BleDeviceInfoModel bleDeviceInfoModel, boolean b) {
        // The flag b picks the routing. With b true, cancel goes back to the tutorial and skip
        // ends the flow. With b false, cancel ends the flow and skip is ignored.
        if (b) {
            if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_CANCEL)) {
                onFragmentChange(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT);
            } else if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_SKIP)) {
                if (iColorNumberControlFragment != null) {
                    iColorNumberControlFragment.iColorNumberControlFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE, null);
                }
            } else if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_ASSIGNED_FRAGMENT)) {
                // The attach screen is switched in first; only then does the parent get the model
                // with COLOR_ID_CHANGE_ASSIGEN.
                onFragmentChange(system_enums);
                if (iColorNumberControlFragment != null) {
                    iColorNumberControlFragment.iColorNumberControlFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN, bleDeviceInfoModel);
                }
            }
        } else {
            if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_CANCEL)) {
                if (iColorNumberControlFragment != null) {
                    iColorNumberControlFragment.iColorNumberControlFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE, null);
                }
            } else if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_ASSIGNED_FRAGMENT)) {
                onFragmentChange(system_enums);
                if (iColorNumberControlFragment != null) {
                    iColorNumberControlFragment.iColorNumberControlFragment(SYSTEM_ENUMS.COLOR_ID_CHANGE_ASSIGEN, bleDeviceInfoModel);
                }
            }
        }
    }

    @Override
    public void iColorNumberAttachFragment(SYSTEM_ENUMS system_enums) {
        // Cancel on the attach screen returns to the choose screen. COLOR_ID_CHANGE_DONE goes to
        // the parent unchanged, with a null model. Other values are ignored.
        if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_CANCEL)) {
            onFragmentChange(SYSTEM_ENUMS.COLOR_ID_SELECTING_FRAGMENT);
        } else if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_CHANGE_DONE)) {
            if (iColorNumberControlFragment != null) {
                iColorNumberControlFragment.iColorNumberControlFragment(system_enums, null);
            }
        }
    }

    /**
     * Fields are set directly rather than through arguments, so an instance the system recreates
     * starts with a null state, listener and model.
     */
    public static ColorNumberControlFragment newInstance(SYSTEM_ENUMS system_enums, IColorNumberControlFragment iColorNumberControlFragment, final BleDeviceInfoModel bleDeviceInfoModel) {
        ColorNumberControlFragment colorNumberControlFragment = new ColorNumberControlFragment();
        colorNumberControlFragment.system_enums = system_enums;
        colorNumberControlFragment.iColorNumberControlFragment = iColorNumberControlFragment;
        colorNumberControlFragment.bleDeviceInfoModel = bleDeviceInfoModel;
        return colorNumberControlFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_number_control, container, false);
        if (bleDeviceInfoModel != null) {
            // Color 0 with number 0 marks a device without a color ID, so the requested state is
            // kept; for example, COLOR_ID_ASSIGN_FRAGMENT opens the tutorial. Any other pair
            // forces the choose screen. A null model keeps the requested state and leaves
            // firstConnection as it was.
            if (bleDeviceInfoModel.color == 0 && bleDeviceInfoModel.number == 0) {
                firstConnection = true;
            } else {
                system_enums = SYSTEM_ENUMS.COLOR_ID_SELECTING_FRAGMENT;
                firstConnection = false;
            }
        }
        // A null system_enums, as after recreation by the system, skips the screen change. A value
        // other than the three screen states leaves the container empty.
        if (system_enums != null) onFragmentChange(system_enums);
        // Casts the host activity to MainActivity and asks it to sound the buzzer for this device
        // model.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("Timer", "Call");
                ((MainActivity)getActivity()).setBuzzerSound(bleDeviceInfoModel);
            }
        };
        timer = new Timer();
        // A zero delay makes the first call happen at once, then again every 5000 ms.
        timer.schedule(timerTask, 0, 5000);
        return view;
    }

    /**
     * Replaces the container's contents through the activity's fragment manager, so this fragment
     * must be attached. Each branch creates a fresh child, drops the other two references and
     * records the new state. The tutorial is tagged COLOR_ID_TUTORIAL, while the choose and attach
     * screens share the tag COLOR_ID.
     */
    private void onFragmentChange(SYSTEM_ENUMS system_enums) {
        if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT)) {
            colorNumberFirstConnectionTutorialFragment = ColorNumberFirstConnectionTutorialFragment.newInstance(this, bleDeviceInfoModel);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_number_control_fragment_contain_layout, colorNumberFirstConnectionTutorialFragment, "COLOR_ID_TUTORIAL").commit();
            colorNumberChooseFragment = null;
            colorNumberAttachFragment = null;
            this.system_enums = SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT;
        } else if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_SELECTING_FRAGMENT)) {
            colorNumberChooseFragment = ColorNumberChooseFragment.newInstance(this, bleDeviceInfoModel, firstConnection);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_number_control_fragment_contain_layout, colorNumberChooseFragment, "COLOR_ID").commit();
            colorNumberFirstConnectionTutorialFragment = null;
            colorNumberAttachFragment = null;
            this.system_enums = SYSTEM_ENUMS.COLOR_ID_SELECTING_FRAGMENT;
        } else if (system_enums.equals(SYSTEM_ENUMS.COLOR_ID_ASSIGNED_FRAGMENT)) {
            colorNumberAttachFragment = ColorNumberAttachFragment.newInstance(this, bleDeviceInfoModel, firstConnection);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_color_number_control_fragment_contain_layout, colorNumberAttachFragment, "COLOR_ID").commit();
            colorNumberFirstConnectionTutorialFragment = null;
            colorNumberChooseFragment = null;
            this.system_enums = SYSTEM_ENUMS.COLOR_ID_ASSIGNED_FRAGMENT;
        }
    }

    /**
     * Forwards the back press to the child that matches system_enums. Nothing happens when the
     * state or that child reference is null.
     */
    public void backPressEvent() {
        if (this.system_enums != null) {
            if (this.system_enums.equals(SYSTEM_ENUMS.COLOR_ID_ASSIGN_FRAGMENT)) {
                if (colorNumberFirstConnectionTutorialFragment != null) {
                    colorNumberFirstConnectionTutorialFragment.bacPressEvent();
                }
            } else if (this.system_enums.equals(SYSTEM_ENUMS.COLOR_ID_SELECTING_FRAGMENT)) {
                if (colorNumberChooseFragment != null) {
                    colorNumberChooseFragment.backPressEvent();
                }
            } else if (this.system_enums.equals(SYSTEM_ENUMS.COLOR_ID_ASSIGNED_FRAGMENT)) {
                if (colorNumberAttachFragment != null) {
                    colorNumberAttachFragment.backPressEvent();
                }
            }
        }
    }

    /**
     * Cancelling stops the repeated buzzer calls; otherwise the timer thread would keep running
     * after the fragment is gone.
     */
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
    }
}
