/*
 * Shows a dialog with three radio buttons for choosing the compression metronome speed,
 * pre-selecting the one that matches the speed stored through StudentSenseLib. onCreateDialog
 * builds the view, seeds the bpm field from the stored setting and ties every button to one shared
 * listener, which overwrites bpm and unchecks the other two buttons whenever one is checked.
 * Pressing accept hands the bpm held at that moment to the callback given to newInstance; cancel
 * only closes the dialog.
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
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.COMPRESSION_GUIDE_SOUND_SPEED;

public class CompressionMetronomeFragment extends DialogFragment {
    /**
     * Called from the accept button with the bpm field at that moment, which is 100, 110 or 120
     * once a button has been picked.
     */
    public interface ICompressionMetronomeFragment {
        void iCompressionMetronomeFragment(int bpm);
    }
    /**
     * The callback is stored straight on the instance, so an instance not made through this method
     * has a null callback and accept then reports nothing.
     */
    public static CompressionMetronomeFragment newInstance(ICompressionMetronomeFragment iCompressionMetronomeFragment) {
        CompressionMetronomeFragment compressionMetronomeFragment = new CompressionMetronomeFragment ();
        compressionMetronomeFragment.iCompressionMetronomeFragment = iCompressionMetronomeFragment;
        return compressionMetronomeFragment;
    }

    /**
     * Written by onCreateDialog from the stored setting, rewritten by the checked-change listener
     * and read only by the accept handler.
     */
    private int bpm;
    private RadioButton radioButton100BPM;
    private RadioButton radioButton110BPM;
    private RadioButton radioButton120BPM;
    public ICompressionMetronomeFragment iCompressionMetronomeFragment;

    @Override
    public Dialog onCreateDialog(Bundle savedInstant)
    {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_compression_metronome, null);
        // Reads the stored speed as a string and turns it into an int through the enum, so the
        // switch below can match it against 100, 110 and 120.
        bpm = COMPRESSION_GUIDE_SOUND_SPEED.getStringToIntValue(new StudentSenseLib().getCompressionGuideSoundSpeed(getActivity()));
        radioButton100BPM = (RadioButton) view.findViewById(R.id.fragment_compression_metronome_100bpm_radiobutton);
        radioButton110BPM = (RadioButton) view.findViewById(R.id.fragment_compression_metronome_110bpm_radiobutton);
        radioButton120BPM = (RadioButton) view.findViewById(R.id.fragment_compression_metronome_120bpm_radiobutton);
        // The listener is attached before the switch below, so the initial setChecked(true) also
        // runs it, which sets bpm to the same value and unchecks the other two buttons.
        radioButton100BPM.setOnCheckedChangeListener(radioButtonOChekcedChangeListener);
        radioButton110BPM.setOnCheckedChangeListener(radioButtonOChekcedChangeListener);
        radioButton120BPM.setOnCheckedChangeListener(radioButtonOChekcedChangeListener);

        // For any value other than these three, no button starts checked and bpm keeps the
        // converted value until the user picks one.
        switch (bpm) {
            case 100:
                radioButton100BPM.setChecked(true);
                break;
            case 110:
                radioButton110BPM.setChecked(true);
                break;
            case 120:
                radioButton120BPM.setChecked(true);
                break;
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(view);
        alertDialog.setTitle(R.string.Set_metronome)
                .setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Skips the report when no callback was given, so accept then just closes the
                // dialog.
                if(iCompressionMetronomeFragment != null) {
                    iCompressionMetronomeFragment.iCompressionMetronomeFragment(bpm);
                }
            }
        });
        return  alertDialog.create();
    }

    private CompoundButton.OnCheckedChangeListener radioButtonOChekcedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Only a button turning on changes bpm; the setChecked(false) calls below re-enter
            // this listener with isChecked false and fall through every branch, so they cause no
            // further updates.
            if (isChecked && compoundButton.getId() == R.id.fragment_compression_metronome_100bpm_radiobutton) {
                bpm = 100;
                radioButton110BPM.setChecked(false);
                radioButton120BPM.setChecked(false);
            } else if (isChecked && compoundButton.getId() == R.id.fragment_compression_metronome_110bpm_radiobutton) {
                bpm = 110;
                radioButton100BPM.setChecked(false);
                radioButton120BPM.setChecked(false);
            } else if (isChecked && compoundButton.getId() == R.id.fragment_compression_metronome_120bpm_radiobutton) {
                bpm = 120;
                radioButton100BPM.setChecked(false);
                radioButton110BPM.setChecked(false);
            }
        }
    };
}
