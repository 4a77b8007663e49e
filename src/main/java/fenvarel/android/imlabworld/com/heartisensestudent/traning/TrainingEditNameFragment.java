/*
 * Shows a rename dialog for a device: the current nickname fills the message and the input hint,
 * and a non-empty entry is passed to the host through ITrainingEditNameFragment when Rename is
 * pressed.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public class TrainingEditNameFragment extends DialogFragment {

    public interface ITrainingEditNameFragment{
        void iTrainingEditNameFragment(String newName);
    }
    public ITrainingEditNameFragment iTrainingEditNameFragment;

    private EditText editNameEditText;
    /**
     * Set by newInstance and used only for display, never returned to the host.
     */
    public String  nickName;

    public static TrainingEditNameFragment newInstance(String nickName, ITrainingEditNameFragment iTrainingEditNameFragment){
        TrainingEditNameFragment trainingEditNameFragment=new TrainingEditNameFragment();
        trainingEditNameFragment.iTrainingEditNameFragment =iTrainingEditNameFragment;
        trainingEditNameFragment.nickName =nickName;
        return trainingEditNameFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View mainView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_training_edit_name,null);
        // String.format fills the placeholder in the rename text resource with nickName.
        String message= String.format(getResources().getString(R.string.Text_rename), nickName);

        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setView(mainView);
        builder.setMessage(message)
                .setTitle(R.string.Title_rename_manikin)
                .setNegativeButton(R.string.Action_cancel, new DialogInterface.OnClickListener() {
                    // Empty handler, so the dialog just closes.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.Rename, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(iTrainingEditNameFragment!=null){

                            // Read at click time; the field is assigned further down in
                            // onCreateDialog, before the dialog can be shown.
                            String editName = editNameEditText.getText().toString();

                            // An empty entry closes the dialog without a callback, keeping the old
                            // name.
                            if(editName != null && editName.length() > 0){
                                iTrainingEditNameFragment.iTrainingEditNameFragment(editName);
                            }
                        }
                    }
                });

        editNameEditText =(EditText)mainView.findViewById(R.id.fragment_training_edit_name_edittextview);
        // Set as the hint, not the text, so the field starts empty and Rename does nothing unless
        // the user types.
        editNameEditText.setHint(nickName);
        editNameEditText.requestFocus();

        Dialog dialog=builder.create();
        // Lets the dialog window resize when the soft keyboard opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return dialog;

    }

}
