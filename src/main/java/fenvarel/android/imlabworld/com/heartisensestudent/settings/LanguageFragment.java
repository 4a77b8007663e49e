/*
 * Shows a dialog with twelve language radio buttons, preselects the one matching the language
 * stored through StudentSenseLib, and on accept hands the chosen index to a callback the caller
 * supplies. The index lives in languageRow. onCreateDialog sets it from storage before any button
 * is looked up, and the shared check-change listener updates it on each new selection. Every
 * button uses that one listener, which unchecks the other eleven, so only one stays checked.
 * Cancel sends nothing, so the caller hears about a choice only after accept.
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
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.Language;

public class LanguageFragment extends DialogFragment {

    /**
     * One field per choice, assigned in onCreateDialog. The listener calls setChecked on all the
     * others, so all twelve must be assigned before any button is checked.
     */
    private RadioButton englishRadioButton;
    private RadioButton koreaRadioButton;
    private RadioButton deutschRadioButton;
    private RadioButton espanolRadioButton;
    private RadioButton francaiseRadioButton;
    private RadioButton chineseRadioButton;
    private RadioButton englishUsRadioButton;
    private RadioButton portugalRadioButton;
    private RadioButton japanRadioButton;
    private RadioButton turkeyRadioButton;
    private RadioButton russiaRadioButton;
    private RadioButton nederlandsRadioButton;

    /**
     * Index of the selected language, 0 to 11. The listener and the preselect switch share this
     * numbering: 9 is the russia button and 10 the turkey button, which differs from the order the
     * fields are declared. The 0 default is replaced in onCreateDialog by the stored language.
     */
    private int languageRow = 0;
    /**
     * Callback through which the accepted index reaches the caller. It receives languageRow as it
     * stands when accept is pressed.
     */
    public interface ILanguageFragment {
        public void iLanguageFragment(int language);
    }
    /**
     * Set only by newInstance. When it is null, accept closes the dialog without reporting
     * anything.
     */
    public ILanguageFragment iLanguageFragment;

    /**
     * Factory that stores the callback directly on the new instance rather than in an arguments
     * Bundle.
     */
    public static LanguageFragment newInstance(ILanguageFragment iLanguageFragment) {
        LanguageFragment frag = new LanguageFragment();
        frag.iLanguageFragment = iLanguageFragment;
        return frag;
    }

    /**
     * Shared by all twelve buttons. It acts only on a check event: it records that button's index
     * in languageRow and unchecks the rest, keeping a single selection by hand.
     */
    private android.widget.CompoundButton.OnCheckedChangeListener radioButtonOnCheckedChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            // Unchecking the others calls this listener again, with isChecked false, for each
            // button whose state actually changes. This guard ignores those calls, so languageRow
            // keeps the new index.
            if (isChecked) {
                // Example: tapping the japan button gives id fragment_language_japan_radiobutton,
                // so languageRow becomes 8 and the other eleven are cleared. If english was
                // checked before, its uncheck re-enters here with isChecked false and is skipped.
                switch (buttonView.getId()) {
                    case R.id.fragment_language_english_radiobutton:
                        languageRow = 0;
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_korea_radiobutton:
                        languageRow = 1;
                        englishRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_deutsch_radiobutton:
                        languageRow = 2;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_espanol_radiobutton:
                        languageRow = 3;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_francaise_radiobutton:
                        languageRow = 4;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_chinese_radiobutton:
                        languageRow = 5;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_english_us_radiobutton:
                        languageRow = 6;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_portugal_radiobutton:
                        languageRow = 7;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_japan_radiobutton:
                        languageRow = 8;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    // The russia case takes 9 and the turkey case 10, matching the preselect
                    // switch in onCreateDialog rather than the field order.
                    case R.id.fragment_language_russia_radiobutton:
                        languageRow = 9;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    case R.id.fragment_language_turkey_radiobutton:
                        languageRow = 10;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        nederlandsRadioButton.setChecked(false);
                        break;
                    // Last index, 11. Adding a language needs a new field, a new case here, its
                    // lookup and listener in onCreateDialog, a matching preselect case, and an
                    // unchecking line in every other case.
                    case R.id.fragment_language_nederlands_radiobutton:
                        languageRow = 11;
                        englishRadioButton.setChecked(false);
                        koreaRadioButton.setChecked(false);
                        deutschRadioButton.setChecked(false);
                        espanolRadioButton.setChecked(false);
                        francaiseRadioButton.setChecked(false);
                        chineseRadioButton.setChecked(false);
                        englishUsRadioButton.setChecked(false);
                        portugalRadioButton.setChecked(false);
                        japanRadioButton.setChecked(false);
                        turkeyRadioButton.setChecked(false);
                        russiaRadioButton.setChecked(false);
                        break;

                }
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated with no parent because AlertDialog.setView attaches the view afterwards.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_language, null);

        // Converts the stored language info to a Language and then to its raw int. The switch
        // below assumes that int follows the same 0 to 11 numbering as the listener. A value
        // outside that range checks no button, yet it is still what accept sends unless the user
        // picks a language.
        languageRow = Language.getLanguageFromPostFix(new StudentSenseLib().getLanguageInfo(getActivity())).getRawIntValue();

        englishRadioButton = view.findViewById(R.id.fragment_language_english_radiobutton);
        koreaRadioButton = view.findViewById(R.id.fragment_language_korea_radiobutton);
        deutschRadioButton = view.findViewById(R.id.fragment_language_deutsch_radiobutton);
        espanolRadioButton = view.findViewById(R.id.fragment_language_espanol_radiobutton);
        francaiseRadioButton = view.findViewById(R.id.fragment_language_francaise_radiobutton);
        chineseRadioButton = view.findViewById(R.id.fragment_language_chinese_radiobutton);
        englishUsRadioButton = view.findViewById(R.id.fragment_language_english_us_radiobutton);
        portugalRadioButton = view.findViewById(R.id.fragment_language_portugal_radiobutton);
        japanRadioButton = view.findViewById(R.id.fragment_language_japan_radiobutton);
        turkeyRadioButton = view.findViewById(R.id.fragment_language_turkey_radiobutton);
        russiaRadioButton = view.findViewById(R.id.fragment_language_russia_radiobutton);
        nederlandsRadioButton = view.findViewById(R.id.fragment_language_nederlands_radiobutton);

        // Listeners are attached before the preselect switch, so checking the stored button also
        // runs the listener. The listener sets languageRow to the same index again and clears the
        // other buttons.
        englishRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        koreaRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        deutschRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        espanolRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        francaiseRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        chineseRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        englishUsRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        portugalRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        japanRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        turkeyRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        russiaRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);
        nederlandsRadioButton.setOnCheckedChangeListener(radioButtonOnCheckedChangeListener);

        // Example: a stored language whose raw int is 5 checks the chinese button, and the
        // listener then sets languageRow to 5 again.
        switch (languageRow) {
            case 0: {
                englishRadioButton.setChecked(true);
                break;
            }
            case 1: {
                koreaRadioButton.setChecked(true);
                break;
            }
            case 2: {
                deutschRadioButton.setChecked(true);
                break;
            }
            case 3: {
                espanolRadioButton.setChecked(true);
                break;
            }
            case 4: {
                francaiseRadioButton.setChecked(true);
                break;
            }
            case 5: {
                chineseRadioButton.setChecked(true);
                break;
            }
            case 6: {
                englishUsRadioButton.setChecked(true);
                break;
            }
            case 7: {
                portugalRadioButton.setChecked(true);
                break;
            }
            case 8: {
                japanRadioButton.setChecked(true);
                break;
            }
            case 9: {
                russiaRadioButton.setChecked(true);
                break;
            }
            case 10: {
                turkeyRadioButton.setChecked(true);
                break;
            }
            case 11: {
                nederlandsRadioButton.setChecked(true);
                break;
            }
        }

        // Both buttons close the dialog through AlertDialog's default handling. Cancel's empty
        // handler means the caller gets no callback at all.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);
        alertDialogBuilder.setTitle(R.string.Set_Language).setNegativeButton(getString(R.string.Action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends languageRow as the listener last set it. This fragment writes nothing to
                // storage itself; it only passes the index on.
                if (iLanguageFragment != null) {
                    iLanguageFragment.iLanguageFragment(languageRow);
                }
            }
        });

        return alertDialogBuilder.create();
    }
}
