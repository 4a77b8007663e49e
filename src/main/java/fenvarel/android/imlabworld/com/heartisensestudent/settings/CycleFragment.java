/*
 * Shows a dialog of six radio buttons for choosing a cycle setting, five numbered choices plus an
 * infinite one, pre-selecting the button that matches the value read through StudentSenseLib.
 * onCreateDialog builds the view, connects every button to one shared listener and checks the
 * button for the stored value. The listener keeps cycleValue in step with the checked button and
 * unchecks the other five, so at most one stays on. Accept reports cycleValue to the callback
 * given to newInstance; cancel only closes the dialog.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;

public class CycleFragment extends DialogFragment {
    public interface ICycleFragment {
        /**
         * Receives cycleValue as an index from 0 to 5 once a button has been picked, with 5
         * standing for the infinite button, not the number shown on the button.
         */
        void iCycleFragment(int cycle);
    }

    /**
     * The callback lives on the instance, not in the fragment arguments, so an instance made any
     * other way has a null callback and accept reports nothing.
     */
    public static CycleFragment newInstance(ICycleFragment iCycleFragment) {
        CycleFragment cycleFragment = new CycleFragment();
        cycleFragment.iCycleFragment = iCycleFragment;
        return  cycleFragment;
    }

    public ICycleFragment iCycleFragment;
    private RadioButton radioButtonCycle1;
    private RadioButton radioButtonCycle2;
    private RadioButton radioButtonCycle3;
    private RadioButton radioButtonCycle4;
    private RadioButton radioButtonCycle5;
    private RadioButton radioButtonCycleInfinite;
    /**
     * The initial 5 is always replaced in onCreateDialog by the stored value before any button is
     * checked.
     */
    private int cycleValue = 5;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_cycle, null);
        radioButtonCycle1 = (RadioButton) view.findViewById(R.id.fragment_cycle_1_radiobutton);
        radioButtonCycle2 = (RadioButton) view.findViewById(R.id.fragment_cycle_2_radiobutton);
        radioButtonCycle3 = (RadioButton) view.findViewById(R.id.fragment_cycle_3_radiobutton);
        radioButtonCycle4 = (RadioButton) view.findViewById(R.id.fragment_cycle_4_radiobutton);
        radioButtonCycle5 = (RadioButton) view.findViewById(R.id.fragment_cycle_5_radiobutton);
        radioButtonCycleInfinite = (RadioButton) view.findViewById(R.id.fragment_cycle_infinite_radiobutton);
        // Listeners are attached before the stored value is applied, so the setChecked(true) in
        // the switch below also runs the listener, which sets cycleValue to the same index and
        // unchecks the rest.
        radioButtonCycle1.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle2.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle3.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle4.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycle5.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonCycleInfinite.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);

        // The stored value is used directly as a button index: 0 selects the button with id "1"
        // and so on up to 4 for "5", while 5 selects the infinite button.
        cycleValue = new StudentSenseLib().getCycle(getActivity());
        // A stored value outside 0 to 5 checks no button, and cycleValue keeps that value, which
        // accept passes on unless the user picks a button first.
        switch (cycleValue) {
            case 0:
                radioButtonCycle1.setChecked(true);
                break;
            case 1:
                radioButtonCycle2.setChecked(true);
                break;
            case 2:
                radioButtonCycle3.setChecked(true);
                break;
            case 3:
                radioButtonCycle4.setChecked(true);
                break;
            case 4:
                radioButtonCycle5.setChecked(true);
                break;
            case 5:
                radioButtonCycleInfinite.setChecked(true);
                break;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(view);
        alertDialog.setTitle(R.string.Set_cycle)
                .setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Without a callback, accept only closes the dialog.
                if (iCycleFragment != null) {
                    iCycleFragment.iCycleFragment(cycleValue);
                }
            }
        });
        return alertDialog.create();
    }

    /**
     * Shared by all six buttons; it tells them apart by view id.
     */
    private CompoundButton.OnCheckedChangeListener radioButtonOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Ignoring unchecks matters because every setChecked(false) below calls back into this
            // listener with isChecked false, and those calls must neither change cycleValue nor
            // uncheck anything further.
            if (isChecked) {
                switch (compoundButton.getId()) {
                    // Each case writes the button's zero-based index, one less than the number on
                    // the button, and unchecks the other five; for example, checking the button
                    // with id "3" sets cycleValue to 2 and clears buttons 1, 2, 4, 5 and infinite.
                    case R.id.fragment_cycle_1_radiobutton:
                        cycleValue = 0;
                        radioButtonCycle2.setChecked(false);
                        radioButtonCycle3.setChecked(false);
                        radioButtonCycle4.setChecked(false);
                        radioButtonCycle5.setChecked(false);
                        radioButtonCycleInfinite.setChecked(false);
                        break;
                    case R.id.fragment_cycle_2_radiobutton:
                        cycleValue = 1;
                        radioButtonCycle1.setChecked(false);
                        radioButtonCycle3.setChecked(false);
                        radioButtonCycle4.setChecked(false);
                        radioButtonCycle5.setChecked(false);
                        radioButtonCycleInfinite.setChecked(false);
                        break;
                    case R.id.fragment_cycle_3_radiobutton:
                        cycleValue = 2;
                        radioButtonCycle1.setChecked(false);
                        radioButtonCycle2.setChecked(false);
                        radioButtonCycle4.setChecked(false);
                        radioButtonCycle5.setChecked(false);
                        radioButtonCycleInfinite.setChecked(false);
                        break;
                    case R.id.fragment_cycle_4_radiobutton:
                        cycleValue = 3;
                        radioButtonCycle1.setChecked(false);
                        radioButtonCycle2.setChecked(false);
                        radioButtonCycle3.setChecked(false);
                        radioButtonCycle5.setChecked(false);
                        radioButtonCycleInfinite.setChecked(false);
                        break;
                    case R.id.fragment_cycle_5_radiobutton:
                        cycleValue = 4;
                        radioButtonCycle1.setChecked(false);
                        radioButtonCycle2.setChecked(false);
                        radioButtonCycle3.setChecked(false);
                        radioButtonCycle4.setChecked(false);
                        radioButtonCycleInfinite.setChecked(false);
                        break;
                    // The infinite button maps to 5, which is also the field's starting value, and
                    // is the only case that leaves all five numbered buttons unchecked.
                    case R.id.fragment_cycle_infinite_radiobutton:
                        cycleValue = 5;
                        radioButtonCycle1.setChecked(false);
                        radioButtonCycle2.setChecked(false);
                        radioButtonCycle3.setChecked(false);
                        radioButtonCycle4.setChecked(false);
                        radioButtonCycle5.setChecked(false);
                        break;
                }
            }
        }
    };
}
