/*
 * Asks in a dialog whether to run in remote or local mode, reports the choice to a listener as a
 * SYSTEM_ENUMS value, then closes. When the do-not-ask-again box is checked, the choice is also
 * saved through StudentSenseLib before the listener is called. The listener is held only in a
 * field set by newInstance.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.settings.CycleFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;

public class ModeSelectionFragment extends DialogFragment {
    public static ModeSelectionFragment newInstance(IModeSelectionFragment iModeSelectionFragment) {
        ModeSelectionFragment fragment = new ModeSelectionFragment();

        fragment.iModeSelectionFragment = iModeSelectionFragment;

        return  fragment;
    }

    /**
     * This overload builds a CycleFragment and hands it the cycle listener. Which of the two
     * newInstance methods is called depends only on the argument's type.
     */
    public static CycleFragment newInstance(CycleFragment.ICycleFragment iCycleFragment) {
        CycleFragment fragment = new CycleFragment();

        fragment.iCycleFragment = iCycleFragment;

        return fragment;
    }

    public interface IModeSelectionFragment {
        void iModeSelectionFragment(SYSTEM_ENUMS systemEnums);
    }

    public IModeSelectionFragment iModeSelectionFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_mode_selection, null);

        // Both buttons share one listener. The remote button is recognised by its id, and any
        // other click counts as local.
        rootView.findViewById(R.id.fragment_mode_selection_remote_mode_button).setOnClickListener(onClickListener);
        rootView.findViewById(R.id.fragment_mode_selection_local_mode_button).setOnClickListener(onClickListener);

        doNotAskAgainCheckBox = (CheckBox) rootView.findViewById(R.id.fragment_mode_selection_check_box);


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(rootView);


        return builder.create();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Without a listener, which a recreated dialog lacks, neither choice is saved and the
            // dialog stays open.
            if (iModeSelectionFragment == null) return;

            if (R.id.fragment_mode_selection_remote_mode_button == v.getId()) {
                if(iModeSelectionFragment != null) {
                    if(doNotAskAgainCheckBox.isChecked()) {
                        StudentSenseLib senseLib = new StudentSenseLib();
                        // The choice is saved before the listener runs, so the stored value is in
                        // place by the time the listener acts on it.
                        senseLib.setSavedRemoteModeSelectionState(getContext(), SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE.toString());
                    }

                    iModeSelectionFragment.iModeSelectionFragment(SYSTEM_ENUMS.REMOTE_MODE_SELECT_REMOTE);
                }
            } else {
                if(iModeSelectionFragment != null) {

                    if(doNotAskAgainCheckBox.isChecked()) {
                        StudentSenseLib senseLib = new StudentSenseLib();
                        senseLib.setSavedRemoteModeSelectionState(getContext(), SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL.toString());
                    }

                    iModeSelectionFragment.iModeSelectionFragment(SYSTEM_ENUMS.REMOTE_MODE_SELECT_LOCAL);
                }
            }

            dismiss();
        }
    };

    /**
     * Set in onCreateDialog; its checked state decides whether a choice is saved.
     */
    CheckBox doNotAskAgainCheckBox;
}
