package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;

/**
 * Dialog for picking the CPR guideline, one radio button per guideline. The callback receives the
 * guideline's raw value (CPR_GUIDELINE.getRawValue), the form it is stored in.
 */
public class GuidelineFragment extends DialogFragment {
    public interface IGuidelineFragment {
        void iGuidelineFragment(int raw);
    }

    /**
     * As in CycleFragment, the listener is kept only in a field.
     */
    public static GuidelineFragment newInstance(IGuidelineFragment iGuidelineFragment) {
        GuidelineFragment guidelineFragment = new GuidelineFragment();
        guidelineFragment.iGuidelineFragment = iGuidelineFragment;
        return guidelineFragment;
    }

    /**
     * The guidelines offered. The older ones (raw values 1 to 8) are not: MainActivity replaces a
     * stored raw value of 8 or less with AHA_2020's at every start.
     */
    private static final CPR_GUIDELINE[] GUIDELINES = {
            CPR_GUIDELINE.AHA_2019, CPR_GUIDELINE.KACPR_2015, CPR_GUIDELINE.ERC_2015,
            CPR_GUIDELINE.ARC_2016, CPR_GUIDELINE.SRFAAC_2018, CPR_GUIDELINE.AHA_2020,
            CPR_GUIDELINE.HEART_AND_STROKE_2020};

    public IGuidelineFragment iGuidelineFragment;
    /**
     * The stored raw value until the user picks another; a stored value not offered checks no
     * button and is handed back unchanged on accept.
     */
    private int guidelineValue;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.fragment_guideline, null);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.fragment_guideline_radiogroup);

        guidelineValue = new StudentSenseLib().getGuideLine(getActivity());
        for (CPR_GUIDELINE cpr_guideline : GUIDELINES) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setId(View.generateViewId());
            radioButton.setText(cpr_guideline.toString(getActivity()));
            radioButton.setTag(cpr_guideline.getRawValue());
            radioGroup.addView(radioButton);
            if (cpr_guideline.getRawValue() == guidelineValue) {
                radioGroup.check(radioButton.getId());
            }
        }
        // Attached after the initial check, so only the user's choice changes guidelineValue.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                guidelineValue = (Integer) group.findViewById(checkedId).getTag();
            }
        });

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(view);
        alertDialog.setTitle(R.string.Set_guideline)
                .setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (iGuidelineFragment != null) {
                    iGuidelineFragment.iGuidelineFragment(guidelineValue);
                }
            }
        });
        return alertDialog.create();
    }
}
