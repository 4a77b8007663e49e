/*
 * Shows the guidelines of GUIDELINES as a single-choice list and checks the one that matches the
 * raw value read from StudentSenseLib. On Accept it passes the checked guideline's raw value to
 * the listener, or the stored value if nothing is checked. The names are built in the same order
 * as GUIDELINES, so a list position is a direct index into that array.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;

/**
 * Dialog for picking the CPR guideline from a single-choice list, the stored one checked. The callback receives the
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
        // A fragment the system recreates is built without this call, so the field is then null;
        // the accept handler checks for that.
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
    private ListView guidelineListView;
    /**
     * The stored raw value; handed back unchanged on accept when it is not offered and nothing is
     * checked.
     */
    private int guidelineValue;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because AlertDialog supplies the container.
        View view = inflater.inflate(R.layout.fragment_guideline, null);
        guidelineListView = (ListView) view.findViewById(R.id.fragment_guideline_listview);

        String[] names = new String[GUIDELINES.length];
        for (int i = 0; i < GUIDELINES.length; i++) {
            names[i] = GUIDELINES[i].toString(getActivity());
        }
        guidelineListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));

        // The value is read again each time the dialog is created, so the dialog shows the setting
        // as it is at that moment.
        guidelineValue = new StudentSenseLib().getGuideLine(getActivity());
        // A stored value that is not offered leaves every row unchecked.
        for (int i = 0; i < GUIDELINES.length; i++) {
            if (GUIDELINES[i].getRawValue() == guidelineValue) {
                guidelineListView.setItemChecked(i, true);
            }
        }

        // The layout carries the title.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setView(view);
        // Cancel does nothing beyond the dismissal AlertDialog performs, so the listener is not
        // called.
        alertDialog.setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Checking the third row, for example, yields ERC_2015's raw value.
                int checked = guidelineListView.getCheckedItemPosition();
                if (checked != ListView.INVALID_POSITION) {
                    guidelineValue = GUIDELINES[checked].getRawValue();
                }
                if (iGuidelineFragment != null) {
                    iGuidelineFragment.iGuidelineFragment(guidelineValue);
                }
            }
        });
        return alertDialog.create();
    }
}
