/*
 * Lets the user pick which manikin model a connected kit should use, from a list of ten model
 * rows. When the view is built, some rows are hidden depending on whether the kit reports itself
 * as a pro model and on its firmware version. Tapping the row for the model the kit already has
 * reports a cancel state through the callback, and the kit is left unchanged. Tapping any other
 * row opens a confirmation dialog. Confirming it calls MainActivity.setUnivModel with that row's
 * integer code and then reports a select state. The three public fields must be filled through
 * newInstance before the view is created.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.AokSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

/**
 * The view setup and click handlers read the three public fields filled by newInstance. A bare
 * constructor leaves the callback and the device info null.
 */
public class UnivModelCalibrationFragment extends Fragment
{


    /**
     * Every call through this callback is guarded by a null check. With no callback, the back
     * button and a tap on the current model do nothing. A tap on another row still shows the
     * dialog, but RESET then does nothing, not even the setUnivModel call.
     */
    public IUnivModelCalibrationFragment iUnivModelCalibrationFragment;
    /**
     * Gives firmwareNumber and proModelState for hiding rows, and hsModelIdentifier.manikin for
     * telling the current model apart. The same reference is handed back in every callback.
     */
    public BleDeviceInfoModel bleDeviceInfoModel;
    /**
     * Never read here; it is only passed back unchanged as the third argument of each callback.
     */
    public boolean firstConnection;

    /**
     * One of ten row layouts, all sharing modelOnClickListener, which tells them apart only by
     * view id. The view id also picks the setUnivModel code in showDialog.
     */
    private RelativeLayout littleAnneLaoyut;
    private RelativeLayout littleJuniorLayout;
    private RelativeLayout littleJuniorQcrLayout;
    private RelativeLayout ambuInstrumentLayout;
    private RelativeLayout btLayout;
    private RelativeLayout braybenLayout;
    private RelativeLayout ambuSamLayout;
    private RelativeLayout actarLayout;
    private RelativeLayout ambuBaby;
    private RelativeLayout ambuBasic;


    /**
     * The host gets the device info, a SYSTEM_ENUMS state and the firstConnection flag. Only
     * UNIV_MODEL_FRAGMENT_CANCEL and UNIV_MODEL_FRAGMENT_SELECT are ever sent from here.
     */
    public interface IUnivModelCalibrationFragment
    {
        void iUnivModelCalibrationFragment(BleDeviceInfoModel bleInfo, SYSTEM_ENUMS STATE, boolean firstConnection);
    }



    /**
     * Uses field assignment instead of a Bundle, so these values live only on this instance. They
     * are not in the fragment's saved arguments.
     */
    public static UnivModelCalibrationFragment newInstance(IUnivModelCalibrationFragment iUnivModelCalibrationFragment, BleDeviceInfoModel bleDeviceInfoModel, boolean firstConnection)
    {
        UnivModelCalibrationFragment fragment = new UnivModelCalibrationFragment();
        fragment.iUnivModelCalibrationFragment = iUnivModelCalibrationFragment;
        fragment.bleDeviceInfoModel = bleDeviceInfoModel;
        fragment.firstConnection = firstConnection;
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_univ_model_calibration, container, false);

        // The back button reports a cancel and never touches the kit's model.
        view.findViewById(R.id.fragment_univ_model_calibration_back_imagebutton).setOnClickListener(cancelOnClickListener);

        littleAnneLaoyut = view.findViewById(R.id.fragment_univ_model_calibration_litte_anne_layout);
        littleJuniorLayout = view.findViewById(R.id.fragment_univ_model_calibration_litte_junior_layout);
        littleJuniorQcrLayout = view.findViewById(R.id.fragment_univ_model_calibration_litte_junior_qcpr_layout);
        ambuSamLayout = view.findViewById(R.id.fragment_univ_model_calibration_ambu_sam_layout);
        ambuInstrumentLayout = view.findViewById(R.id.fragment_univ_model_calibration_ambu_instrument_layout);
        braybenLayout = view.findViewById(R.id.fragment_univ_model_calibration_brayden_layout);
        btLayout = view.findViewById(R.id.fragment_univ_model_calibration_bt_layout);
        actarLayout = view.findViewById(R.id.fragment_univ_model_calibration_actar_layout);

        ambuBaby = view.findViewById(R.id.fragment_univ_model_calibration_ambu_baby_layout);
        ambuBasic = view.findViewById(R.id.fragment_univ_model_calibration_ambu_basic_layout);


        // One shared listener serves every row. Any new row needs its id handled both in
        // modelOnClickListener and in the showDialog RESET handler, or a tap on it does nothing.
        littleAnneLaoyut.setOnClickListener(modelOnClickListener);
        littleJuniorLayout.setOnClickListener(modelOnClickListener);
        littleJuniorQcrLayout.setOnClickListener(modelOnClickListener);
        ambuSamLayout.setOnClickListener(modelOnClickListener);
        ambuInstrumentLayout.setOnClickListener(modelOnClickListener);
        braybenLayout.setOnClickListener(modelOnClickListener);
        btLayout.setOnClickListener(modelOnClickListener);
        actarLayout.setOnClickListener(modelOnClickListener);
        ambuBaby.setOnClickListener(modelOnClickListener);
        ambuBasic.setOnClickListener(modelOnClickListener);


        // Hide the models that the connected kit's firmware version does not support

        if (bleDeviceInfoModel != null && !bleDeviceInfoModel.proModelState ) {

            // For non-pro kits this is an else-if chain, tested from the lowest threshold (2,2,1)
            // upward. Only the first threshold whose check returns true applies, and each branch
            // hides its whole set of rows. If every check returns false, all ten rows stay
            // visible.
            if(AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    2, 2,
                    1)) {

                // The first check returned true, so six rows are hidden. Only the first four rows
                // set up above stay visible.
                littleJuniorQcrLayout.setVisibility(View.GONE);
                ambuInstrumentLayout.setVisibility(View.GONE);
                btLayout.setVisibility(View.GONE);
                actarLayout.setVisibility(View.GONE);
                ambuBaby.setVisibility(View.GONE);
                ambuBasic.setVisibility(View.GONE);

            } else if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    2, 2,
                    6)) {

                // The 2,2,1 check returned false and the 2,2,6 check returned true. Four rows are
                // hidden, and the two rows kept here over the previous branch reappear.
                btLayout.setVisibility(View.GONE);
                actarLayout.setVisibility(View.GONE);
                ambuBaby.setVisibility(View.GONE);
                ambuBasic.setVisibility(View.GONE);

            } else if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    2, 2,
                    7)) {

                // Reached when the first two checks returned false and the 2,2,7 check returned
                // true, leaving three rows hidden.
                actarLayout.setVisibility(View.GONE);
                ambuBaby.setVisibility(View.GONE);
                ambuBasic.setVisibility(View.GONE);

            } else if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    2, 2,
                    9)) {

                // Reached when only the 2,2,9 check returned true, hiding the last two rows.
                ambuBaby.setVisibility(View.GONE);
                ambuBasic.setVisibility(View.GONE);

            } else if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    2, 2,
                    10)) {

                // Only the last row is hidden, when the 2,2,10 check is the first one to return
                // true.
                ambuBasic.setVisibility(View.GONE);
            }


        } else  if (bleDeviceInfoModel != null && bleDeviceInfoModel.proModelState) {

            // For pro kits the four checks against 1,0,x are independent ifs, not a chain, and
            // each one hides a single row. For example, if all four return true, all four rows are
            // hidden. If only the 1,0,7 check returns true, only the last row is hidden. If
            // bleDeviceInfoModel is null, neither branch runs and every row stays visible.
            if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    1, 0,
                    3)) {

                btLayout.setVisibility(View.GONE);
            }

            if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    1, 0,
                    4)) {

                actarLayout.setVisibility(View.GONE);
            }

            if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    1, 0,
                    6)) {

                ambuBaby.setVisibility(View.GONE);
            }

            if (AokSenseLib.isVersionLowerThen(bleDeviceInfoModel.firmwareNumber,
                    1, 0,
                    7)) {

                ambuBasic.setVisibility(View.GONE);
            }

        }

        // The callback is not invoked here, so the host hears nothing until the user presses back
        // or taps a row.
        return view;
    }


    /**
     * Sends the cancel state with the unchanged device info, so the host can close this screen
     * without resetting anything.
     */
    private View.OnClickListener cancelOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if(iUnivModelCalibrationFragment!=null)
            {
                iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL,firstConnection);
            }
        }
    };




    /**
     * Compares the tapped row's id, then checks the kit's current model against the HSManikin
     * constant tied to that row. A match means nothing needs changing and a cancel is reported. A
     * mismatch opens the reset dialog. A null bleDeviceInfoModel or hsModelIdentifier makes this
     * dereference throw.
     */
    private View.OnClickListener modelOnClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.fragment_univ_model_calibration_litte_anne_layout) {
                // If the kit already reports this row's model, the tap is treated like back:
                // cancel is sent and no reset happens.
                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Anne)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    // Passes the tapped view on so that the dialog's RESET handler can pick the
                    // model code from its id.
                    showDialog(v);
                }
            } else if (v.getId() == R.id.fragment_univ_model_calibration_litte_junior_layout) {
                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.LittleAnne)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);
                }
            } else if (v.getId() == R.id.fragment_univ_model_calibration_litte_junior_qcpr_layout) {
                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.LittleAnneQCPR)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);
                }
            } else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_sam_layout) {
                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuSam)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);
                }
            } else if (v.getId() == R.id.fragment_univ_model_calibration_brayden_layout) {

                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Brayden)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);
                }
            } else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_instrument_layout) {

                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuInstrument)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);

                }
            } else if (v.getId() == R.id.fragment_univ_model_calibration_bt_layout) {
                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BT_CPTA)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);
                }
            } else if (v.getId() == R.id.fragment_univ_model_calibration_actar_layout) {

                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.Actar_D_fib)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);
                }
            }else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_baby_layout) {

                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuBaby)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    showDialog(v);
                }
            }else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_basic_layout) {

                if (bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.AmbuBasic)) {

                    if (iUnivModelCalibrationFragment != null) {
                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_CANCEL, firstConnection);
                    }
                }else{
                    // A view id not listed here is ignored, with no dialog and no callback.
                    showDialog(v);
                }
            }
        }
    };


    /**
     * v is final so the anonymous RESET handler can read its id after the dialog has closed. The
     * builder uses getActivity(), so this must run while the fragment is attached.
     */
    private void showDialog(final View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // setCancelable(false) stops the back key and outside taps from dismissing the dialog. The
        // user has to press RESET or cancel.
        builder.setTitle("Reset")
                .setMessage("The kit will be reset if you \nchange the manikin model.")
                .setCancelable(false)
                .setPositiveButton("RESET",
                        new DialogInterface.OnClickListener(){
                            // Maps the tapped row's id to the integer code sent through
                            // setUnivModel. For example, the first row's layout sends 13 and the
                            // last row's sends 7. It then reports the select state.
                            public void onClick(DialogInterface dialog, int id){


                                // The whole mapping sits inside this null check. Without a
                                // callback, confirming RESET sends nothing to the activity either.
                                if (iUnivModelCalibrationFragment != null) {
                                    if (v.getId() == R.id.fragment_univ_model_calibration_litte_anne_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 13);
                                        // setUnivModel runs before the callback, so the kit is
                                        // told the new model before the host reacts to SELECT. The
                                        // cast needs the host activity to be MainActivity; any
                                        // other host throws ClassCastException here.
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_litte_junior_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 16);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_litte_junior_qcpr_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 19);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_sam_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 5);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_brayden_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 17);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_instrument_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 18);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_bt_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 26);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_actar_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 25);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_baby_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 22);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    } else if (v.getId() == R.id.fragment_univ_model_calibration_ambu_basic_layout) {
                                        ((MainActivity)getActivity()).setUnivModel(bleDeviceInfoModel, 7);
                                        iUnivModelCalibrationFragment.iUnivModelCalibrationFragment(bleDeviceInfoModel, SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT_SELECT, firstConnection);
                                    }
                                }
                            }
                        }).setNegativeButton(R.string.Action_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the dialog closes. No state is sent, and the user stays on the list
                        // with the kit unchanged.
                        dialog.cancel();
                    }
                });
        // show() both builds and displays the dialog. The listener returns right away and the
        // choice arrives later through the button handlers.
        builder.show();
    }





}
