/*
 * Shows the app's settings screen: a ListView menu plus three more pages held in a ViewFlipper
 * (child 0 is the menu, 1 the score ratio page, 2 the kit info page, 3 the app version page). A
 * menu tap either opens a dialog fragment or flips to one of those pages, and each page change is
 * also reported to the host through ISettingsFragment with a SYSTEM_ENUMS code. The dialogs are
 * created with this fragment as their callback, so their results come back here; each result is
 * saved through StudentSenseLib and the adapter is invalidated so the menu rows show the new
 * value. Device state comes from an activity-scoped BleDeviceViewModel through a LiveData
 * observer, which fills the kit info page and opens the page named by system_enums once.
 * onCreateView must bind every view field before onViewCreated registers that observer, because
 * the observer writes into those fields.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;

import fenvarel.android.imlabworld.com.heartisensestudent.BaseApplication;
import fenvarel.android.imlabworld.com.heartisensestudent.MainActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.PolicyActivity;
import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.algorithm.StudentSenseLib;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.COMPRESSION_GUIDE_SOUND_SPEED;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinManufacturer;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.Language;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.traning.TrainingEditNameFragment;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceViewModel;

/**
 * Implements each dialog's callback interface, so a dialog created with SettingsFragment.this
 * reports the user's choice straight back to the matching i... method below.
 */
public class SettingsFragment extends Fragment implements LanguageFragment.ILanguageFragment, CompressionMetronomeFragment.ICompressionMetronomeFragment,
        ManikinTypeFragment.IManikinTypeFragment, CycleFragment.ICycleFragment,
        GuidelineFragment.IGuidelineFragment, TrainingEditNameFragment.ITrainingEditNameFragment{

    /**
     * Outgoing channel to the host. The string argument is null for every call in this class
     * except SETTINGS_NAME_CHANGE, where it carries the nickname typed into the edit dialog.
     */
    public interface ISettingsFragment{
        void iSettingsFragment(SYSTEM_ENUMS system_enums, String input);
    }

    /**
     * Root view kept after onCreateView returns, so the menu listener and the observer can look up
     * the version page's views later.
     */
    private View view;
    private Button fwUpdateButton;
    private TextView kitInfoCompCalibrationButton;

    private TextView titleTextview;
    private ListView settingsMenuListView;
    private TextView compressionScoreTextview;
    private TextView breathScoreTextview;
    private SeekBar compressionBreathScoreSeekbar;
    private TextView kitInfoTopDeviceNameTextview;
    private TextView kitInfoDeviceNameTextview;
    private TextView kitInfoKitNumberTextview;
    private TextView kitInfoManikinTextview;
    private TextView kitInfoKitSotwareVersionTextview;
    private TextView kitInfoBatteryTextview;
    private TextView kitInfoCalibrationStateTextview;
    private TextView kitInfoCalibrationDateTextview;

    private TextView kitInfoColorIdNumberTextView;
    private RelativeLayout kitInfoColorIdColorLayout;
    private TextView kitInfoCalibrationTitleTextview;
    private TextView kitInfoKitNumberTitleTextview;
    private TextView kitInfoManikinTitleTextview;
    private TextView kitInfoKitoftwareTitleTextview;
    private TextView kitInfoBatteryTitleTextview;

    private Button kitInfoCalibrationButton;

    private LinearLayout kitInfoColorIdLayout;
    private LinearLayout kitInfoCompCalibrationLayout;

    private TextView kitInfoCompCalibrationTextView;
    private Button kitInfoUnivModelCalibrationButton;

    private ImageView kitInfoBatteryLevelImageview;

    /**
     * Child indexes used throughout: 0 menu, 1 score calculation, 2 kit info, 3 app version.
     */
    private ViewFlipper settingsViewFlipper;
    /**
     * Shown only while a sub-page is displayed; both ways back to the menu hide it again.
     */
    private ImageButton imageBackBugtton;
    private BleDeviceViewModel bleDeviceViewModel;
    private SettingsFragmentListviewAdapter settingsFragmentListviewAdapter;

    /**
     * Latest value delivered by the observer, replaced on every emission. It is null until the
     * first emission, so every listener that reads it checks for null first.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;

    /**
     * Returns to the menu page, restores the settings title and tells the host the menu is showing
     * again; backPress performs the same steps.
     */
    private View.OnClickListener backButtonOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            imageBackBugtton.setVisibility(View.GONE);
            titleTextview.setText(R.string.Action_settings);
            settingsViewFlipper.setDisplayedChild(0);
            if(iSettingsFragment != null){
                iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_FRAGMENT, null);
            }
        }
    };

    /**
     * Opens the nickname edit dialog seeded with the current nickname. Before any device model has
     * arrived the tap does nothing. The dialog's result arrives in iTrainingEditNameFragment.
     */
    private View.OnClickListener nickNameChangeOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(bleDeviceInfoModel != null){
                TrainingEditNameFragment
                        .newInstance(bleDeviceInfoModel.nickName, SettingsFragment.this)
                        .show(getActivity().getSupportFragmentManager(), "EDIT_NAME_DIALG");
            }

        }
    };

    /**
     * Forwards a breath calibration request only when a model exists and reports a connection; a
     * null model or a disconnected device makes the tap a silent no-op.
     */
    private View.OnClickListener kitInfoCalibrationOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(bleDeviceInfoModel != null) {
                if (bleDeviceInfoModel.connectionState == false) {
                    return;
                }
            }else{
                return;
            }

             if(iSettingsFragment != null){
                 iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT_BREATH_CALIBRATION, null);
             }


        }
    };

    /**
     * Asks the host to open the color ID control page; nothing is checked here, unlike the
     * calibration listener.
     */
    private View.OnClickListener colorIdChangeOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(iSettingsFragment != null){
                iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.COLOR_ID_CONTROL_FRAGMENT, null);
            }
        }
    };

    /**
     * Attached by the observer to the universal model button, which it shows only when
     * univModelState is true.
     */
    private View.OnClickListener univModelOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            if(iSettingsFragment != null){
                iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.UNIV_MODEL_FRAGMENT, null);
            }
        }
    };

    /**
     * The bar has 21 positions (max 20). Each step is worth 5 points of compression weight and
     * breath gets the rest, so the two labels always sum to 100. Example: progress 14 gives
     * compression 70 and breath 30. The value saved is compno/5, which equals the raw step i
     * again, and the same step is read back in onCreateView and onViewCreated.
     */
    private SeekBar.OnSeekBarChangeListener compressBreathScoreChangeOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            int compno = i * 5;
            int breathNo = 100 - compno;

            compressionScoreTextview.setText(String.valueOf(compno));
            breathScoreTextview.setText(String.valueOf(breathNo));
            StudentSenseLib studentSenseLib = new StudentSenseLib();
            studentSenseLib.setComBreathRatio(getActivity(), compno/5);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * One listener serves all four scoring switches and dispatches on the switch's view id; any
     * other id falls to default and changes nothing. Each case saves the new checked state
     * straight away, and onCreateView attaches this listener only after the switches have been
     * restored, so restoring them does not write the values back.
     */
    private CompoundButton.OnCheckedChangeListener scoreCalculationSwitchOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                switch (compoundButton.getId()){
                    case R.id.fragment_settings_score_calculation_breath_volume_switch :
                        new StudentSenseLib().setUseBreath(getActivity(), b);
                        break;

                    case R.id.fragment_settings_score_calculation_hands_off_time_switch:
                        new StudentSenseLib().setUseHandsofftime(getActivity(), b);
                        break;

                    case R.id.fragment_settings_score_calculation_rate_switch:
                        new StudentSenseLib().setUseCompRate(getActivity(), b);
                        break;

                    case R.id.fragment_settings_score_calculation_recoil_switch:
                        new StudentSenseLib().setUseRecoil(getActivity(), b);
                        break;

                    default:
                        break;
                }
        }
    };

    /**
     * Converts the dialog's raw int to a Language and saves its postfix. It then applies the
     * locale through LocalHelper, resets the title text, and asks the activity to refresh its
     * views. The cast means the host activity must be a MainActivity, otherwise a
     * ClassCastException is thrown. Invalidating the adapter makes the menu rows redraw with the
     * new locale's strings.
     */
    @Override
    public void iLanguageFragment(int type) {
        Language language = Language.getLanguageFromRawInt(type);
        String languageStr = language.getPostfix();
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        studentSenseLib.saveLanguageInfo(getActivity(), languageStr);
        LocalHelper.setAppLocale(getActivity(), languageStr);

        titleTextview.setText(R.string.Action_settings);
        ((MainActivity) getActivity()).changeLocalUpdateView();
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }

    /**
     * Maps the dialog's int to the metronome speed enum and stores the enum's toString() form, not
     * the int.
     */
    @Override
    public void iCompressionMetronomeFragment(int type) {
        COMPRESSION_GUIDE_SOUND_SPEED compression_guide_sound_speed = COMPRESSION_GUIDE_SOUND_SPEED.getEnumFromIntValue(type);
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        studentSenseLib.saveCompressionGuideSoundSpeed(getActivity(), compression_guide_sound_speed.toString());
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }

    /**
     * Stores the manikin string chosen in the dialog and refreshes the menu so its row shows the
     * new choice.
     */
    @Override
    public void iManikinTypeFragment(String input) {
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        studentSenseLib.savePatient(getActivity(), input);
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }

    /**
     * Same pattern as the other dialog callbacks: save the cycle value, then invalidate the list
     * so the row redraws.
     */
    @Override
    public void iCycleFragment(int input) {
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        studentSenseLib.saveCycle(getActivity(), input);
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }

    /**
     * Saves the guideline choice and invalidates the adapter.
     */
    @Override
    public void iGuidelineFragment(int input) {
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        studentSenseLib.saveGuideLine(getActivity(), input);
        settingsFragmentListviewAdapter.notifyDataSetInvalidated();
    }

    /**
     * Only forwards the new nickname to the host. This fragment writes the nickname label only in
     * the observer, so the kit info page shows the new name once a model carrying it is emitted.
     */
    @Override
    public void iTrainingEditNameFragment(String string) {
        if(iSettingsFragment != null){
            iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_NAME_CHANGE, string);
        }
    }

    /**
     * Dispatches on the row position, so these case numbers must follow the adapter's row order.
     * Positions 0, 4 and 8, and any position above 12, reach default and do nothing.
     */
    private AdapterView.OnItemClickListener settingsOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            switch(i){
                case 1:
                    // Dialog-style rows (1, 3, 5, 6, 7) only show a dialog; the choice is saved
                    // later in the matching callback.
                    LanguageFragment.newInstance(SettingsFragment.this).show(getActivity().getSupportFragmentManager(), "LANGUAGE");
                    break;
                case 2:
                    // Row 2 flips to the score ratio page and shows the back button.
                    imageBackBugtton.setVisibility(View.VISIBLE);
                    titleTextview.setText(R.string.Set_score);
                    settingsViewFlipper.setDisplayedChild(1);

                    if(iSettingsFragment != null){
                        iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_SCORE_INFO_FRAGMENT, null);
                    }

                    break;
                case 3:
                    CompressionMetronomeFragment.newInstance(SettingsFragment.this).show(getActivity().getSupportFragmentManager(), "COMPRESS_METRONOME");
                    break;
                case 5:
                    GuidelineFragment.newInstance(SettingsFragment.this).show(getActivity().getSupportFragmentManager(), "GUIDLINE_DIALG");
                    break;
                case 6:
                    // Passes the current device model to the manikin dialog; it can still be null
                    // if no emission has arrived yet.
                    ManikinTypeFragment.newInstance(SettingsFragment.this, bleDeviceInfoModel).show(getActivity().getSupportFragmentManager(), "MAIKIN");
                    break;
                case 7:
                    CycleFragment.newInstance(SettingsFragment.this).show(getActivity().getSupportFragmentManager(), "CYCLE");
                    break;
                // Row 9 builds the version page each time it is tapped: the localized label plus a
                // fixed version string, and an underlined open-source link that starts the Play
                // Services license list activity.
                case 9:

                    imageBackBugtton.setVisibility(View.VISIBLE);
                    titleTextview.setText(R.string.Set_version);

                    Resources res = getActivity().getResources();
                    String text = res.getString(R.string.Set_version);
                    TextView appVersionTextView = (TextView)SettingsFragment.this.view.findViewById(R.id.fragment_settings_app_version_textview);
                    appVersionTextView.setText(text + " 1.2.29");

                    Button openSourceButton = (Button)SettingsFragment.this.view.findViewById(R.id.fragment_settings_open_source_button);
                    openSourceButton.setPaintFlags(openSourceButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    openSourceButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), OssLicensesMenuActivity.class);
                            startActivity(intent);
                        }
                    });

                    // Application-level flag that decides how the policy buttons behave. It is
                    // final so the click listeners created below can capture it.
                    final boolean isQQApp = ((BaseApplication)getActivity().getApplication()).isQQApp;


                    if(isQQApp){
                        // The terms button is made visible and wired only when the flag is set;
                        // otherwise it keeps whatever visibility the layout gives it.
                        Button termsOfUseButton = (Button)SettingsFragment.this.view.findViewById(R.id.fragment_settings_term_of_use_button);
                        termsOfUseButton.setVisibility(View.VISIBLE);
                        termsOfUseButton.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // Starts the policy activity with POLICY_TYPE 0, the privacy
                                // button below uses 1, then finishes the host activity. Any
                                // exception is caught and dropped, so a failed launch leaves the
                                // screen unchanged.
                                try {
                                    Intent intent = new Intent(getActivity(), PolicyActivity.class);
                                    intent.putExtra("POLICY_ACTIVITY_TYPE", 1);
                                    intent.putExtra("POLICY_TYPE", 0);
                                    startActivity(intent);
                                    getActivity().finish();
                                }catch(Exception e){}
                            }
                        });
                    }

                    Button privacyPolicyButton = (Button)SettingsFragment.this.view.findViewById(R.id.fragment_settings_privacy_policy_button);

                    // Replaces the button label only when the flag is set; otherwise the layout's
                    // own text stays.
                    if(isQQApp)
                        privacyPolicyButton.setText("《隐私政策》");
                    privacyPolicyButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {

                            try {
                                if (isQQApp) {
                                    Intent intent = new Intent(getActivity(), PolicyActivity.class);
                                    intent.putExtra("POLICY_ACTIVITY_TYPE", 1);
                                    intent.putExtra("POLICY_TYPE", 1);
                                    startActivity(intent);
                                    getActivity().finish();
                                } else {

                                    // Without the flag the policy page is opened through
                                    // ACTION_VIEW in whatever app handles the URI. If no app
                                    // handles it, the exception is swallowed by the surrounding
                                    // catch.
                                    String POLICY_URL = "https://vendor.example/company/privacy-policy/";
                                    Intent intent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse(POLICY_URL)
                                    );
                                    startActivity(intent);
                                }
                            }catch(Exception e){}
                        }
                    });

                    // The version page is shown only after all its views have been set up.
                    settingsViewFlipper.setDisplayedChild(3);

                    if(iSettingsFragment != null){
                        iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_APP_VERSION_FRAGMENT, null);
                    }

                    break;
                // Row 10 shows no page here; the host decides what to do.
                case 10:
                    if(iSettingsFragment != null){
                        iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_TUTORIAL, null);
                    }

                    break;
                // Row 11 flips to the kit info page only for a non-null, connected model, but it
                // notifies the host in every case. So when no device is connected, the menu stays
                // visible while the host still receives SETTINGS_KIT_INFO_FRAGMENT.
                case 11:
                    if(bleDeviceInfoModel != null){
                        if(bleDeviceInfoModel.connectionState){
                            imageBackBugtton.setVisibility(View.VISIBLE);
                            titleTextview.setText(R.string.Set_kitinfoShort);
                            settingsViewFlipper.setDisplayedChild(2);
                        }
                    }

                    if(iSettingsFragment != null){
                        iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_KIT_INFO_FRAGMENT, null);
                    }

                    break;
                // Row 12 forwards the breath calibration request only when all three hold: a model
                // exists, it is connected, and a breath sensor is attached. Otherwise nothing
                // happens.
                case 12:
                    if (bleDeviceInfoModel != null) {
                        if (bleDeviceInfoModel.connectionState) {
                            if(bleDeviceInfoModel.breathSensorConnection){
                                if(iSettingsFragment != null){
                                    iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_BREATH_CALIBRATION, null);
                                }
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Bound to the compression calibration control on the kit info page, whose layout the observer
     * shows only for BabyBuddy and PromptBaby manikins.
     */
    private View.OnClickListener compCalibrationOnClickListenr = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            if(iSettingsFragment != null){
                iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.BABY_COMP_CALIBRATION, null);
            }
        }
    };

    /**
     * Both fields are plain fields set by newInstance, not Bundle arguments. A fragment re-created
     * through the no-argument constructor therefore starts with both null, and the null checks
     * before each forward turn those calls into no-ops.
     */
    public ISettingsFragment iSettingsFragment;
    /**
     * Page to open once data arrives. The observer clears it to null after opening that page, so
     * later emissions do not force the page again.
     */
    public SYSTEM_ENUMS system_enums;
    public SettingsFragment(){}

    /**
     * Builds the fragment and stores the callback and the requested start page on it directly.
     */
    static public SettingsFragment newInstance(SYSTEM_ENUMS system_enums_input, ISettingsFragment iSettingsFragment_input){
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.iSettingsFragment = iSettingsFragment_input;
        settingsFragment.system_enums = system_enums_input;
        return settingsFragment;
    }


    /**
     * Runs on every emission, not only the first. The page chosen by system_enums is opened once,
     * after which system_enums is cleared so the user can go back to the menu.
     */
    private Observer bleDeviceViewModelObserver = new Observer() {
        @Override
        public void onChanged(Object o) {

            // The unchecked cast relies on the LiveData carrying BleDeviceInfoModel values; a null
            // emission falls through to the disconnected branch below.
            bleDeviceInfoModel = (BleDeviceInfoModel)o;

            if(bleDeviceInfoModel != null){
                if(bleDeviceInfoModel.connectionState){
                    // On every connected emission the adapter is marked connected and the kit info
                    // titles are set again from resources.
                    settingsFragmentListviewAdapter.setConnectionState(true);
                    kitInfoKitNumberTitleTextview.setText(R.string.Kit_number);
                    kitInfoManikinTitleTextview.setText(R.string.Manikin);
                    kitInfoCalibrationTitleTextview.setText(R.string.Calibration_full);
                    kitInfoKitoftwareTitleTextview.setText(R.string.Kit_software);
                    kitInfoBatteryTitleTextview.setText(R.string.Battery);
                    kitInfoCompCalibrationTextView.setText(R.string.Compression_Calibration_Title);

                    // The header shows the manufacturer enum's toString() form; the nickname and
                    // serial number are shown as the model holds them.
                    kitInfoTopDeviceNameTextview.setText(bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.toString());
                    kitInfoDeviceNameTextview.setText(bleDeviceInfoModel.nickName);
                    kitInfoKitNumberTextview.setText(bleDeviceInfoModel.serialNumber);

                    // The compression calibration row is visible for BabyBuddy or PromptBaby only
                    // and hidden (GONE) for every other manikin.
                    if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.BabyBuddy)){
                        kitInfoCompCalibrationLayout.setVisibility(View.VISIBLE);
                    }
                    else if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.PromptBaby)){
                        kitInfoCompCalibrationLayout.setVisibility(View.VISIBLE);
                    }else{
                        kitInfoCompCalibrationLayout.setVisibility(View.GONE);
                    }

                    // Only Nasco manikins get the literal "CPR " prefix before the manikin name.
                    if(bleDeviceInfoModel.hsModelIdentifier.manikinManufacturer.equals(HSManikinManufacturer.Nasco)){
                        kitInfoManikinTextview.setText("CPR " + bleDeviceInfoModel.hsModelIdentifier.manikin.toString());
                    }
                    else {
                        kitInfoManikinTextview.setText(bleDeviceInfoModel.hsModelIdentifier.manikin.toString());
                    }
                    kitInfoKitSotwareVersionTextview.setText(bleDeviceInfoModel.firmwareNumber);

                    // The firmware update button is kept invisible both here and in onCreateView;
                    // no code in this class ever shows it.
                    fwUpdateButton.setVisibility(View.INVISIBLE);

                    // For TERi the three battery views are hidden, but their text and icon are
                    // still updated below, so they would be correct if shown.
                    if(bleDeviceInfoModel.hsModelIdentifier.manikin.equals(HSManikin.TERi)){
                        kitInfoBatteryLevelImageview.setVisibility(View.INVISIBLE);
                        kitInfoBatteryTextview.setVisibility(View.INVISIBLE);
                        kitInfoBatteryTitleTextview.setVisibility(View.INVISIBLE);
                    }
                    else {
                        kitInfoBatteryLevelImageview.setVisibility(View.VISIBLE);
                        kitInfoBatteryTextview.setVisibility(View.VISIBLE);
                        kitInfoBatteryTitleTextview.setVisibility(View.VISIBLE);
                    }

                    kitInfoBatteryTextview.setText(String.valueOf(bleDeviceInfoModel.batteryLevel) + " %");
                    // Icon thresholds are strict: above 85 full, 51 to 85 the 75 icon, 16 to 50
                    // the 25 icon, 15 or below the 5 icon. Example: 86 gives battery_100, 85 gives
                    // battery_75 and 15 gives battery_5.
                    if(bleDeviceInfoModel.batteryLevel > 85){
                        kitInfoBatteryLevelImageview.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_100));
                    }
                    else if(bleDeviceInfoModel.batteryLevel > 50){
                        kitInfoBatteryLevelImageview.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_75));
                    }
                    else if(bleDeviceInfoModel.batteryLevel > 15){
                        kitInfoBatteryLevelImageview.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_25));
                    }
                    else{
                        kitInfoBatteryLevelImageview.setBackground(getActivity().getResources().getDrawable(R.drawable.battery_5));
                    }

                    // The label is a literal string, not a resource, so it does not follow the
                    // language setting.
                    kitInfoUnivModelCalibrationButton.setText("Change");
                    kitInfoUnivModelCalibrationButton.setOnClickListener(univModelOnClickListener);

                    if(bleDeviceInfoModel.univModelState){
                        kitInfoUnivModelCalibrationButton.setVisibility(View.VISIBLE);
                    }else{
                        kitInfoUnivModelCalibrationButton.setVisibility(View.INVISIBLE);
                    }
                    kitInfoCalibrationButton.setText(R.string.Action_calibration);
                    kitInfoCompCalibrationButton.setText(R.string.Action_calibration);

                    // With a breath sensor present the calibration button is always visible and
                    // clickable; only its styling and the state text depend on calibrationState.
                    // "Needed" uses a red filled button with white text, "done" an outlined button
                    // with black text. The date view is hidden in both cases.
                    if(bleDeviceInfoModel.breathSensorConnection){

                        kitInfoCalibrationButton.setVisibility(View.VISIBLE);
                        if(bleDeviceInfoModel.breathSensorCalibrationState == false){
                            kitInfoCalibrationStateTextview.setTextColor(getActivity().getResources().getColor(R.color.hs_100));
                            kitInfoCalibrationStateTextview.setText(R.string.CalState_needed);
                            kitInfoCalibrationDateTextview.setVisibility(View.GONE);
                            kitInfoCalibrationDateTextview.setText("");
                            kitInfoCalibrationButton.setBackground(getActivity().getResources().getDrawable(R.drawable.radius8_red_boarder_fill_red));
                            kitInfoCalibrationButton.setTextColor(Color.parseColor("#FFFFFF"));
                            kitInfoCalibrationButton.setClickable(true);
                            kitInfoCalibrationButton.setOnClickListener(kitInfoCalibrationOnClickListener);
                        }
                        else{
                            //calibration done
                            kitInfoCalibrationStateTextview.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                            kitInfoCalibrationStateTextview.setText(R.string.CalState_done);
                            kitInfoCalibrationDateTextview.setVisibility(View.GONE);

                            kitInfoCalibrationButton.setTextColor(Color.parseColor("#000000"));
                            kitInfoCalibrationButton.setBackground(getActivity().getResources().getDrawable(R.drawable.radius8_black30_boarder));
                            kitInfoCalibrationButton.setClickable(true);
                            kitInfoCalibrationButton.setOnClickListener(kitInfoCalibrationOnClickListener);
                        }
                    }
                    else {

                        // Without a breath sensor the state line shows the no-module message, and
                        // the button is hidden and made unclickable.
                        kitInfoCalibrationStateTextview.setTextColor(getActivity().getResources().getColor(R.color.cigrey));
                        kitInfoCalibrationStateTextview.setText(R.string.Msg_nomoduleShort);
                        kitInfoCalibrationDateTextview.setVisibility(View.GONE);
                        kitInfoCalibrationDateTextview.setText("");
                        kitInfoCalibrationButton.setVisibility(View.INVISIBLE);

                        kitInfoCalibrationButton.setTextColor(Color.parseColor("#000000"));
                        kitInfoCalibrationButton.setBackground(getActivity().getResources().getDrawable(R.drawable.radius8_black30_boarder));
                        kitInfoCalibrationButton.setClickable(false);
                    }

                    // Color values 1 to 6 map one step lower, to round_color_id_0 through
                    // round_color_id_5; 0 and any other value hide the swatch. The swatch is made
                    // visible first, so one hidden by an earlier emission reappears when a valid
                    // color arrives. A number of 0 hides the number label.
                    if(bleDeviceInfoModel.colorIdSupport){

                        kitInfoColorIdLayout.setVisibility(View.VISIBLE);

                        kitInfoColorIdColorLayout.setVisibility(View.VISIBLE);
                        switch(bleDeviceInfoModel.color){
                            case 0 :
                                kitInfoColorIdColorLayout.setVisibility(View.INVISIBLE);
                                break;
                            case 1 :
                                kitInfoColorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_0);
                                break;
                            case 2 :
                                kitInfoColorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_1);
                                break;
                            case 3 :
                                kitInfoColorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_2);
                                break;
                            case 4 :
                                kitInfoColorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_3);
                                break;
                            case 5 :
                                kitInfoColorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_4);
                                break;
                            case 6 :
                                kitInfoColorIdColorLayout.setBackgroundResource(R.drawable.round_color_id_5);
                                break;
                            default :
                                kitInfoColorIdColorLayout.setVisibility(View.INVISIBLE);
                                break;
                        }
                        if(bleDeviceInfoModel.number == 0){
                            kitInfoColorIdNumberTextView.setVisibility(View.INVISIBLE);
                        }else{
                            kitInfoColorIdNumberTextView.setVisibility(View.VISIBLE);
                            kitInfoColorIdNumberTextView.setText(String.valueOf(bleDeviceInfoModel.number));
                        }

                    }
                    else{
                        kitInfoColorIdLayout.setVisibility(View.GONE);
                    }

                    // system_enums may be null, so the page checks call equals on the constant.
                    // The kit info page opens only for a connected device, and only once.
                    if(SYSTEM_ENUMS.SETTINGS_KIT_INFO_FRAGMENT.equals(system_enums)){
                        // The nested checks repeat the connected-branch test, so this block runs
                        // only for a connected model.
                        if(bleDeviceInfoModel != null){
                            if(bleDeviceInfoModel.connectionState){
                                system_enums = null;
                                imageBackBugtton.setVisibility(View.VISIBLE);
                                titleTextview.setText(R.string.Set_kitinfoShort);
                                settingsViewFlipper.setDisplayedChild(2);
                            }
                        }
                    }
                }
                else{
                    settingsFragmentListviewAdapter.setConnectionState(false);
                }
            }
            else{
                settingsFragmentListviewAdapter.setConnectionState(false);
            }

            // Unlike the kit info page, the score and version pages open whatever the connection
            // state is, even when the model is null. Clearing system_enums first makes each of
            // them open only once.
            if(SYSTEM_ENUMS.SETTINGS_SCORE_INFO_FRAGMENT.equals(system_enums)){
                system_enums = null;
                imageBackBugtton.setVisibility(View.VISIBLE);
                titleTextview.setText(R.string.Set_score);
                settingsViewFlipper.setDisplayedChild(1);
            }
            else if(SYSTEM_ENUMS.SETTINGS_APP_VERSION_FRAGMENT.equals(system_enums)){
                system_enums = null;
                imageBackBugtton.setVisibility(View.VISIBLE);
                titleTextview.setText(R.string.Set_version);

                // Same version text and open-source link setup as menu row 9. Here view is the
                // fragment's root field, because onChanged has no view parameter.
                Resources res = getActivity().getResources();
                String text = res.getString(R.string.Set_version);
                TextView appVersionTextView = (TextView)view.findViewById(R.id.fragment_settings_app_version_textview);
                appVersionTextView.setText(text + " 1.2.29");
                
                Button openSourceButton = (Button)view.findViewById(R.id.fragment_settings_open_source_button);
                openSourceButton.setPaintFlags(openSourceButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                openSourceButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), OssLicensesMenuActivity.class);
                        startActivity(intent);
                    }
                });

                settingsViewFlipper.setDisplayedChild(3);

            }

            // Runs after every emission, connected or not, so the list redraws with the connection
            // state just set on the adapter.
            settingsFragmentListviewAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, as Fragment.onCreateView requires.
        view = inflater.inflate(R.layout.fragment_settings, container, false);

        // A new StudentSenseLib is created wherever settings are read or written; values persist
        // across these instances, since each read below restores a value saved by another
        // instance.
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        imageBackBugtton = (ImageButton)view.findViewById(R.id.fragment_settings_close_imagebutton);
        imageBackBugtton.setOnClickListener(backButtonOnClickListener);

        ImageButton editButton = (ImageButton)view.findViewById(R.id.fragment_settings_kit_info_edit_imagebutton);
        editButton.setOnClickListener(nickNameChangeOnClickListener);

        titleTextview = (TextView)view.findViewById(R.id.fragment_settings_title_textview);
        settingsMenuListView = (ListView)view.findViewById(R.id.fragment_settings_listview);
        // The adapter must exist before the observer runs, because every emission calls
        // setConnectionState and notifyDataSetChanged on it.
        settingsFragmentListviewAdapter = new SettingsFragmentListviewAdapter();

        settingsMenuListView.setAdapter(settingsFragmentListviewAdapter);
        settingsMenuListView.setOnItemClickListener(settingsOnItemClickListener);

        TextView scoreCalcTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_title_textview);
        scoreCalcTitle.setText(getResources().getText(R.string.Set_calRatio));

        TextView compressionScoreTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_compression_score_title_textview);
        compressionScoreTitle.setText(R.string.Compression);
        TextView breathScoreTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_breath_score_title_textview);
        breathScoreTitle.setText(R.string.Breath);

        TextView compCalcTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_compress_score_title_textview);
        compCalcTitle.setText(R.string.Set_calComp);
        TextView compDepthSwitchTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_compress_depth_title_textview);
        compDepthSwitchTitle.setText(R.string.Set_CalDepth);
        TextView compRecoilSwitchTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_recoil_title_textview);
        compRecoilSwitchTitle.setText(R.string.Set_CalRecoil);
        TextView compRateSwitchTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_rate_title_textview);
        compRateSwitchTitle.setText(R.string.Set_CalRate);

        TextView breathCalcTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_breath_score_title_texview);
        breathCalcTitle.setText(R.string.Set_calBreath);
        TextView breathVolumeSwitchTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_breath_volume_title_textview);
        breathVolumeSwitchTitle.setText(R.string.Set_CalVolume);

        TextView handsOffTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_hands_off_score_title_textview);
        handsOffTitle.setText(R.string.Set_calFraction);
        TextView handsOffTimeTitle = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_hands_off_time_title_textview);
        handsOffTimeTitle.setText(R.string.Set_CalHOT);

        // These labels are bound before the seekbar listener is attached, because setProgress
        // below can call onProgressChanged, which writes into them.
        compressionScoreTextview = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_compression_score_textview);
        breathScoreTextview = (TextView)view.findViewById(R.id.fragment_settings_score_calculation_breath_score_textview);

        compressionBreathScoreSeekbar = (SeekBar)view.findViewById(R.id.fragment_settings_score_calculation_seekbar);
        // 20 steps of 5 points cover the range 0 to 100.
        compressionBreathScoreSeekbar.setMax(20);
        compressionBreathScoreSeekbar.setOnSeekBarChangeListener(compressBreathScoreChangeOnSeekBarChangeListener);
        // Restores the saved step (0 to 20). If it differs from the current progress, the change
        // listener fires and saves the same step again.
        compressionBreathScoreSeekbar.setProgress(studentSenseLib.getCompBreathRatio(getActivity()));

        Switch recoilSwitch = (Switch)view.findViewById(R.id.fragment_settings_score_calculation_recoil_switch);
        recoilSwitch.setChecked(studentSenseLib.getUseRecoil(getActivity()));

        Switch rateSwitch = (Switch)view.findViewById(R.id.fragment_settings_score_calculation_rate_switch);
        rateSwitch.setChecked(studentSenseLib.getUseCompRate(getActivity()));

        Switch breathVolumeSwitch = (Switch)view.findViewById(R.id.fragment_settings_score_calculation_breath_volume_switch);
        breathVolumeSwitch.setChecked(studentSenseLib.getUseBreath(getActivity()));

        Switch handsOffTimeSwitch = (Switch)view.findViewById(R.id.fragment_settings_score_calculation_hands_off_time_switch);
        handsOffTimeSwitch.setChecked(studentSenseLib.getUseHandsofftime(getActivity()));

        // Listeners are attached only after setChecked, so restoring the saved states does not
        // call the setters.
        recoilSwitch.setOnCheckedChangeListener(scoreCalculationSwitchOnCheckedChangeListener);
        rateSwitch.setOnCheckedChangeListener(scoreCalculationSwitchOnCheckedChangeListener);
        breathVolumeSwitch.setOnCheckedChangeListener(scoreCalculationSwitchOnCheckedChangeListener);
        handsOffTimeSwitch.setOnCheckedChangeListener(scoreCalculationSwitchOnCheckedChangeListener);

        kitInfoKitNumberTitleTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_serial_number_title_textview);
        kitInfoManikinTitleTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_manikin_title_textview);
        kitInfoCalibrationTitleTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_cpr_calibration_title_textview);
        kitInfoKitoftwareTitleTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_software_version_title_textview);
        kitInfoBatteryTitleTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_battery_title_textview);

        kitInfoTopDeviceNameTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_name_textview);
        kitInfoDeviceNameTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_nickname_textview);
        kitInfoKitNumberTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_serial_number_textview);
        kitInfoManikinTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_manikin_textview);
        kitInfoKitSotwareVersionTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_software_version_textview);
        kitInfoBatteryTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_battery_level_textview);
        kitInfoBatteryLevelImageview = (ImageView)view.findViewById(R.id.fragment_settings_kit_info_battery_level_imageview);

        kitInfoCompCalibrationTextView = (TextView)view.findViewById(R.id.fragment_settings_kit_info_comp_calibration_title_textview);
        // This calibration control is a TextView, not a Button; its click forwards
        // BABY_COMP_CALIBRATION to the host.
        kitInfoCompCalibrationButton = (TextView)view.findViewById(R.id.fragment_settings_kit_info_comp_calibration_button);
        kitInfoCompCalibrationButton.setOnClickListener(compCalibrationOnClickListenr);

        kitInfoCompCalibrationLayout = (LinearLayout)view.findViewById(R.id.fragment_settings_kit_info_comp_calibration_layout);

        kitInfoUnivModelCalibrationButton = (Button)view.findViewById(R.id.fragment_settings_kit_info_univ_model_calibration_button);
        // Starts hidden; only a connected model with univModelState set makes it visible.
        kitInfoUnivModelCalibrationButton.setVisibility(View.INVISIBLE);

        fwUpdateButton = (Button)view.findViewById(R.id.fragment_settings_kit_info_software_update_button);
        fwUpdateButton.setVisibility(View.INVISIBLE);

        kitInfoCalibrationStateTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_cpr_calibration_textview);

        kitInfoCalibrationDateTextview = (TextView)view.findViewById(R.id.fragment_settings_kit_info_cpr_calibration_date_textview);

        kitInfoCalibrationButton = (Button)view.findViewById(R.id.fragment_settings_kit_info_calibration_button);

        kitInfoColorIdLayout = (LinearLayout)view.findViewById(R.id.fragment_settings_kit_info_color_id_layout);
        kitInfoColorIdColorLayout = (RelativeLayout)view.findViewById(R.id.fragment_settings_kit_info_color_id_color_layout);
        kitInfoColorIdNumberTextView = (TextView)view.findViewById(R.id.fragment_settings_kit_info_color_id_number_textview);

        View colorIdUpdateButton = view.findViewById(R.id.fragment_settings_kit_info_color_id_update_button);
        colorIdUpdateButton.setOnClickListener(colorIdChangeOnClickListener);


        // Bound last; the menu listener and the observer use it, and neither runs before this
        // method returns.
        settingsViewFlipper = (ViewFlipper)view.findViewById(R.id.fragment_settings_viewflipper);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ViewModel is taken from the activity, so this fragment observes the same device
        // LiveData as the activity's other users. Observing with the fragment as lifecycle owner
        // delivers the current value once the fragment becomes active, so the kit info page fills
        // without waiting for a new event.
        bleDeviceViewModel = ViewModelProviders.of(getActivity()).get(BleDeviceViewModel.class);
        bleDeviceViewModel.getBluetoothDeviceMutableLiveData().observe(this, bleDeviceViewModelObserver);

        StudentSenseLib studentSenseLib = new StudentSenseLib();
        // The labels are computed from the saved step: compression is step*5 and breath is 100
        // minus that, e.g. step 16 gives 80 and 20. This also covers the case where setProgress
        // caused no change callback.
        compressionScoreTextview.setText(String.valueOf(studentSenseLib.getCompBreathRatio(getContext()) * 5));
        breathScoreTextview.setText(String.valueOf(100 - studentSenseLib.getCompBreathRatio(getContext()) * 5));
    }

    /**
     * Public way back to the menu for code outside this fragment. It performs exactly the steps of
     * the back button listener, including the SETTINGS_FRAGMENT notice to the host.
     */
    public void backPress(){
        imageBackBugtton.setVisibility(View.GONE);
        titleTextview.setText(R.string.Action_settings);
        settingsViewFlipper.setDisplayedChild(0);
        if(iSettingsFragment != null){
            iSettingsFragment.iSettingsFragment(SYSTEM_ENUMS.SETTINGS_FRAGMENT, null);
        }
    }
}
