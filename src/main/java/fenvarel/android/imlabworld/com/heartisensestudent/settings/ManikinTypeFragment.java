/*
 * Shows a dialog for choosing one of three manikin types, adult, child and infant, which
 * manikinType holds as the codes "A", "C" and "I". On accept it passes the chosen code to a
 * callback. onCreateDialog preselects the type returned by StudentSenseLib.getPatient. When a
 * device model is present and connected, it then dims and locks the types the device reports as
 * disabled. A single listener keeps one button checked and updates the code.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

import java.util.HashMap;

public class ManikinTypeFragment extends DialogFragment {

    private RadioButton radioButtonAdault;
    private RadioButton radioButtonChild;
    private RadioButton radioButtonInfant;

    /**
     * The "A" default lasts only until onCreateDialog replaces it with getPatient's result. That
     * result may be null or a code other than these three. In that case no button starts checked,
     * and that value is what accept sends unless the user picks a type.
     */
    private String manikinType = "A";

    public interface IManikinTypeFragment {
        public void iManikinTypeFragment(String manikinType);
    }

    public IManikinTypeFragment iManikinTypeFragment;
    /**
     * Optional. When it is null, or its connectionState is false, all three types stay selectable.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;

    public static ManikinTypeFragment newInstance(IManikinTypeFragment iManikinTypeFragment, BleDeviceInfoModel bleDeviceInfoModel) {
        ManikinTypeFragment frag = new ManikinTypeFragment();
        frag.iManikinTypeFragment = iManikinTypeFragment;
        frag.bleDeviceInfoModel = bleDeviceInfoModel;
        return frag;
    }

    private android.widget.CompoundButton.OnCheckedChangeListener radioButtonOnCheckedChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            // Only the newly checked button acts: it sets its code and unchecks the other two.
            // Their uncheck events fail this test and are ignored.
            if (isChecked) {
                if (buttonView.getId() == R.id.fragment_manikin_type_adault_radiobutton) {
                    manikinType = "A";
                    radioButtonChild.setChecked(false);
                    radioButtonInfant.setChecked(false);
                } else if (buttonView.getId() == R.id.fragment_manikin_type_child_radiobutton) {
                    manikinType = "C";
                    radioButtonAdault.setChecked(false);
                    radioButtonInfant.setChecked(false);
                } else if (buttonView.getId() == R.id.fragment_manikin_type_infant_radiobutton) {
                    manikinType = "I";
                    radioButtonAdault.setChecked(false);
                    radioButtonChild.setChecked(false);
                }
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_manikin_type, null);
        radioButtonAdault = view.findViewById(R.id.fragment_manikin_type_adault_radiobutton);
        radioButtonChild = view.findViewById(R.id.fragment_manikin_type_child_radiobutton);
        radioButtonInfant = view.findViewById(R.id.fragment_manikin_type_infant_radiobutton);

        // Listeners are attached before preselection, so checking the stored button also runs the
        // listener, which sets manikinType to the same code again.
        radioButtonAdault.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonChild.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        radioButtonInfant.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);

        manikinType = new StudentSenseLib().getPatient(getActivity());
        if (manikinType != null) {
            if (manikinType.compareTo("A") == 0) {
                radioButtonAdault.setChecked(true);
            } else if (manikinType.compareTo("C") == 0) {
                radioButtonChild.setChecked(true);
            } else if (manikinType.compareTo("I") == 0) {
                radioButtonInfant.setChecked(true);
            }
        }

        // Example: if the device reports child as disabled, the child button is unchecked, drawn
        // at 30% opacity and made unclickable, while adult and infant stay usable.
        if (bleDeviceInfoModel != null) {
            if (bleDeviceInfoModel.connectionState) {
                // The map must hold adult, child and infant entries, because each value is unboxed
                // directly with booleanValue.
                HashMap<String, Boolean> manikinAges = bleDeviceInfoModel.hsModelIdentifier.manikin.getEnableManikinAge();
                boolean adult = manikinAges.get("adult").booleanValue();
                boolean child = manikinAges.get("child").booleanValue();
                boolean infant = manikinAges.get("infant").booleanValue();

                if (!adult) {
                    radioButtonAdault.setChecked(false);
                    radioButtonAdault.setAlpha(0.3f);
                    radioButtonAdault.setClickable(false);
                }
                if (!child) {
                    radioButtonChild.setChecked(false);
                    radioButtonChild.setAlpha(0.3f);
                    radioButtonChild.setClickable(false);
                }
                if (!infant) {
                    radioButtonInfant.setChecked(false);
                    radioButtonInfant.setAlpha(0.3f);
                    radioButtonInfant.setClickable(false);
                }
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(R.string.Set_target).setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Passes manikinType as it stands when accept is pressed. Cancel passes nothing.
                if (iManikinTypeFragment != null) {
                    iManikinTypeFragment.iManikinTypeFragment(manikinType);
                }
            }
        });

        return alertDialogBuilder.create();
    }
}
