/*
 * Shows the results of one CPR training session. A headline score and a session summary come from
 * a StudentMainDbHelper. Averages are computed from detail rows loaded from the Room database for
 * the session key. newInstance sets the host callback, result type, key and main record on fields.
 * onCreateView fills the summary and, when a main record is present, starts
 * LoadStudentDetailDataTask, whose onPostExecute sums the rows, writes the averages and feeds a
 * horizontal RecyclerView. The close button, back press and share menu all report to the host
 * through ICPRTrainingResultFragment.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.SYSTEM_ENUMS;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDataManager;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class CPRTrainingResultFragment extends Fragment {
    public ICPRTrainingResultFragment icprTrainingResultFragment;
    private RecyclerView resultRecyclerView;
    /**
     * Stays null until the background load finishes, so a save or send picked earlier passes null
     * to the host.
     */
    public List<StudentDetailDbbHelper> studentDetailDbbHelperList;
    public StudentMainDbHelper studentMainDbHelper;
    public SYSTEM_ENUMS resultType;
    private TextView compressAvgCpmTextview;
    private TextView compressAvgDepthTextview;
    private TextView compressAvgAccuracyTextveiw;
    private TextView breathAvgVolumeTextview;
    private TextView breathAvgAccurcyTextview;
    private TextView handOffTimeTextview;
    /**
     * Session key used both to query the detail rows and in the save and send callbacks.
     */
    public int key;
    private View view;
    /**
     * Request code passed with each write-storage permission request from the share menu.
     */
    private final int REQUEST_ENABLE_WRITE = 101;
    private int optionClickFlag = 0;

    public CPRTrainingResultFragment() {
    }

    /**
     * The four values go straight onto fields, not into an arguments bundle, so onCreateView and
     * the listeners rely on this factory having built the instance; resultType must be non-null
     * because it is compared with equals.
     */
    public static CPRTrainingResultFragment newInstance(ICPRTrainingResultFragment icprTrainingResultFragment, SYSTEM_ENUMS resultType, int key, StudentMainDbHelper studentMainDbHelper) {
        CPRTrainingResultFragment cprTrainingResultFragment = new CPRTrainingResultFragment();
        cprTrainingResultFragment.icprTrainingResultFragment = icprTrainingResultFragment;
        cprTrainingResultFragment.key = key;
        cprTrainingResultFragment.resultType = resultType;
        cprTrainingResultFragment.studentMainDbHelper = studentMainDbHelper;
        return cprTrainingResultFragment;
    }

    /**
     * Builds a locale-formatted date and time title from the stored fields by writing them into a
     * slash-joined string and parsing it back with the matching pattern.
     */
    private String getDateString(StudentMainDbHelper mainDbHelper) {
        // The stored year is an offset from 1900, so a stored 124 becomes 2024 before parsing.
        int year = 1900 + mainDbHelper.year;
        int month = mainDbHelper.month;
        int date = mainDbHelper.day;
        int minute = mainDbHelper.minute;
        int hourOfDay = mainDbHelper.hour;
        // The fields are joined minute first, so the string matches the "mm/HH/dd/MM/yyyy" pattern
        // used to parse it back.
        String mainDate = String.valueOf(minute) + "/" + String.valueOf(hourOfDay) + "/" + String.valueOf(date) + "/" + String.valueOf(month) + "/" + String.valueOf(year);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm/HH/dd/MM/yyyy");
        Date result = null;
        try {
            // The parse format reads MM as a month number from 1 to 12, so the stored month is
            // used as that number directly.
            result = simpleDateFormat.parse(mainDate);
        } catch (ParseException e) {
        }
        // Uses a long date and a short time in the current configuration locale.
        return DateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT, getResources().getConfiguration().locale).format(result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_cprtraining_result, container, false);
        ImageButton cancelImagebutton = view.findViewById(R.id.fragment_cprtraining_result_cancel_imagebutton);
        ImageButton shareImagebutton = view.findViewById(R.id.fragment_cprtraining_result_share_imagebutton);
        TextView titleTextview = view.findViewById(R.id.fragment_cprtraining_result_title_textview);
        // A result opened right after training gets a close icon and a fixed title; any other type
        // gets a back arrow and the session date as its title.
        if (resultType.equals(SYSTEM_ENUMS.RESULT_TYPE_CPR_TRAINING_FRAGMENT)) {
            cancelImagebutton.setImageResource(R.drawable.cancel);
            titleTextview.setText(R.string.cpr_training);
        } else {
            cancelImagebutton.setImageResource(R.drawable.ic_back_arrow);
            titleTextview.setText(getDateString(studentMainDbHelper));
        }
        cancelImagebutton.setOnClickListener(cancelOnClickListener);
        shareImagebutton.setOnClickListener(shareOnClickListener);

        TextView mainScroreTextview = view.findViewById(R.id.fragment_cprtraining_result_main_score_textview);
        ProgressBar mainScoreProgressbar = view.findViewById(R.id.fragment_cprtraining_result_main_progressbar);
        TextView deviceNameTextview = view.findViewById(R.id.fragment_cprtraining_result_main_device_name_textview);
        TextView manikinNameTextview = view.findViewById(R.id.fragment_cprtraining_result_main_manikin_name_textview);
        TextView usingTimeTextview = view.findViewById(R.id.fragment_cprtraining_result_main_using_time_textview);
        TextView compressMainScoreTextview = view.findViewById(R.id.fragment_cprtraining_result_compress_main_score);
        TextView breathMainScoreTextview = view.findViewById(R.id.fragment_cprtraining_result_breath_main_score);
        TextView handOffMainScoreTextview = view.findViewById(R.id.fragment_cprtraining_result_hand_off_time_main_score);
        compressAvgCpmTextview = view.findViewById(R.id.fragment_cprtraining_result_compress_cpm_avg_textview);
        compressAvgDepthTextview = view.findViewById(R.id.fragment_cprtraining_result_compress_depth_avg_textview);
        compressAvgAccuracyTextveiw = view.findViewById(R.id.fragment_cprtraining_result_compress_accuracy_avg_textview);
        breathAvgVolumeTextview = view.findViewById(R.id.fragment_cprtraining_result_breath_volume_avg_textview);
        breathAvgAccurcyTextview = view.findViewById(R.id.fragment_cprtraining_result_breath_accuracy_avg_textview);
        handOffTimeTextview = view.findViewById(R.id.fragment_cprtraining_result_hand_off_avg_time_textview);

        resultRecyclerView = view.findViewById(R.id.fragment_cprtraining_result_recyclerview);

        // Without a main record the summary stays at its layout defaults and no detail rows are
        // loaded.
        if (studentMainDbHelper != null) {
            mainScroreTextview.setText(String.valueOf(studentMainDbHelper.main_score));
            mainScoreProgressbar.setProgress(studentMainDbHelper.main_score);
            // Scores below 70 get one color for both the number and the progress bar; 70 and above
            // get the other.
            if (studentMainDbHelper.main_score < 70) {
                mainScroreTextview.setTextColor(Color.parseColor("#e6aa64"));
                mainScoreProgressbar.getProgressDrawable().setColorFilter(Color.parseColor("#e6aa64"), PorterDuff.Mode.SRC_IN);
            } else {
                mainScroreTextview.setTextColor(Color.parseColor("#5f9b8c"));
                mainScoreProgressbar.getProgressDrawable().setColorFilter(Color.parseColor("#5f9b8c"), PorterDuff.Mode.SRC_IN);
            }
            deviceNameTextview.setText(studentMainDbHelper.device_name);
            manikinNameTextview.setText(CPR_GUIDELINE.getGuidelineFromRawInt(studentMainDbHelper.manikin).toString(getActivity()));
            // Produces text such as "5" plus the cycle label, then ", 03:07" for 3 minutes 7
            // seconds; values above 9 are written as they are, so 12 minutes gives "12".
            String usingTime = String.valueOf(studentMainDbHelper.cycle_count) + getActivity().getResources().getString(R.string.Set_cycle) + ", ";
            if (studentMainDbHelper.using_minute > 9)
                usingTime += String.valueOf(studentMainDbHelper.using_minute);
            else usingTime += "0" + studentMainDbHelper.using_minute;
            usingTime += ":";
            if (studentMainDbHelper.using_sec > 9)
                usingTime += String.valueOf(studentMainDbHelper.using_sec);
            else
                usingTime += "0" + studentMainDbHelper.using_sec;
            usingTimeTextview.setText(usingTime);
            compressMainScoreTextview.setText(String.valueOf(studentMainDbHelper.compress_main_score));
            breathMainScoreTextview.setText(String.valueOf(studentMainDbHelper.breath_main_score));
            handOffMainScoreTextview.setText(String.valueOf(studentMainDbHelper.hand_off_time_main_score));

            // The task is built here, while the fragment is attached, because its constructor
            // needs the activity for the progress dialog.
            new LoadStudentDetailDataTask(key).execute();
        }

        return view;
    }

    /**
     * Loads the detail rows for one key on a worker thread, then computes and shows the averages
     * on the main thread. A spinner dialog is shown for the duration of the load.
     */
    class LoadStudentDetailDataTask extends AsyncTask<Void, Void, Void> {
        private List<StudentDetailDbbHelper> loadStudentDetailDbbHelperList;
        private ProgressDialog asyncDialog;
        private int key;

        public LoadStudentDetailDataTask(int key) {
            this.key = key;
            asyncDialog = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncDialog.setMessage("Load Data Please Wait...");
            asyncDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread; the result is only read in onPostExecute, after this
            // returns.
            loadStudentDetailDbbHelperList = StudentDataManager.getInstance(getActivity()).getStudentDetailRoomDb().studentDetailDao().getAllStudentDetailDb(key);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            asyncDialog.dismiss();
            // A load that ends after the screen was left has no views to fill.
            if (!isAdded()) {
                return;
            }
            // Published to the fragment field so the share menu can pass the same list to the
            // host.
            studentDetailDbbHelperList = loadStudentDetailDbbHelperList;
            int idx = 0;
            // number of details that carry compression counts
            int compress_count = 0;
            int i_compress_total_count = 0;
            int i_compress_correct_count = 0;
            double cpm = 0;
            int avg_cpm = 0;
            int compress_cpm = 0;
            int depth = 0;
            int volume = 0;
            int avg_volume = 0;
            int breath_total_count = 0;
            int breath_correct_count = 0;
            float hand_off_time = 0;

            Log.i("Data", key + " " + studentDetailDbbHelperList.size() + " detail size");
            // With no rows, the average views and the list keep their layout defaults.
            if (studentDetailDbbHelperList != null && studentDetailDbbHelperList.size() > 0) {
                DecimalFormat df = new DecimalFormat("0.0");
                for (idx = 0; idx < studentDetailDbbHelperList.size(); idx++) {
                    StudentDetailDbbHelper helper = studentDetailDbbHelperList.get(idx);
                    // Only rows with a nonzero compression count are counted in compress_count, so
                    // rows without compressions do not dilute the rate average.
                    if (helper.compress_correct_count > 0 || helper.compress_total_count > 0) {
                        i_compress_correct_count += helper.compress_correct_count;
                        i_compress_total_count += helper.compress_total_count;
                        compress_count++;
                    }
                    // One try covers all four arrays, so a malformed array skips the arrays after
                    // it for that row. Anything already summed stays, and the breath and hand-off
                    // sums after the catch still run.
                    try {
                        String cpmListString = helper.compress_rate_array;
                        Log.i("JSON", String.valueOf(cpmListString));
                        if (cpmListString != null) {
                            JSONArray cpmJArray = new JSONArray(cpmListString);
                            Log.i("JSON", cpmJArray.toString());
                            Log.i("JSON", "Not NULl");
                            for (int i = 0; i < cpmJArray.length(); i++) {
                                cpm += cpmJArray.getDouble(i);
                                // Counts every rate entry across all rows; this count is the
                                // divisor for the cpm, depth and rate averages below.
                                avg_cpm++;
                            }
                        }
                        cpmListString = helper.compress_rate_cpm_array;
                        if (cpmListString != null) {
                            JSONArray cpmJArray = new JSONArray(cpmListString);
                            Log.i("JSON", cpmJArray.toString());
                            Log.i("JSON", "Not NULl");
                            for (int i = 0; i < cpmJArray.length(); i++) {
                                compress_cpm += cpmJArray.getInt(i);
                            }
                        }
                        String depthListString = helper.compress_max_depth_array;
                        if (depthListString != null) {
                            JSONArray depthJArray = new JSONArray(depthListString);
                            Log.i("JSON", depthJArray.toString());
                            Log.i("JSON", "Not NULl");
                            for (int i = 0; i < depthJArray.length(); i++) {
                                depth += depthJArray.getInt(i);
                            }
                        }
                        String volumeString = helper.breath_volume_array;
                        if (volumeString != null) {
                            JSONArray volumeJArray = new JSONArray(volumeString);
                            Log.i("JSON", volumeJArray.toString());
                            Log.i("JSON", "Not NULl");
                            for (int i = 0; i < volumeJArray.length(); i++) {
                                volume += volumeJArray.getInt(i);
                                // Counts breath entries across all rows; it is the divisor for the
                                // average volume.
                                avg_volume++;
                            }
                        }
                    } catch (Exception e) {
                        Log.i("JSON", e.toString());
                    }
                    breath_correct_count += helper.breath_correct_count;
                    breath_total_count += helper.breath_total_count;
                    hand_off_time += helper.hand_off_time;
                }
                // Each divisor is raised to 1 when nothing was counted, so an empty sum shows 0
                // rather than dividing by zero.
                if (compress_count == 0) compress_count = 1;
                if (avg_cpm == 0) avg_cpm = 1;
                if (avg_volume == 0) avg_volume = 1;
                // Truncates to two decimals: a rate sum of 3.456 over 2 compression rows gives
                // 172.8, then 172, then "1.72".
                String str = String.valueOf((int) (((cpm * 100) / compress_count)) / 100.0);
                // Integer division: a cpm sum of 330 over 3 rate entries shows 110.
                int cpmValue = compress_cpm / avg_cpm;
                compressAvgCpmTextview.setText(str + "s\n(" + String.valueOf(cpmValue) + ")");
                // The integer depth sum is divided by the rate-entry count, then by ten, and shown
                // with one decimal: 165 over 3 gives 55, then "5.5".
                String depthString = df.format(depth / avg_cpm / 10.0F);
                compressAvgDepthTextview.setText(depthString + getString(R.string.Feed_depthUnit));
                // 45 correct of 60 gives 75%; with a total of 0 the float division yields NaN,
                // which the int cast turns into 0.
                compressAvgAccuracyTextveiw.setText(String.valueOf((int) (i_compress_correct_count / (float) i_compress_total_count * 100)) + "%");
                // Integer average: 1500 over 3 volume entries gives 500.
                avg_volume = volume / avg_volume;
                breathAvgVolumeTextview.setText(String.valueOf(avg_volume) + getString(R.string.Feed_volumeUnit));
                breathAvgAccurcyTextview.setText(String.valueOf((int) (breath_correct_count / (float) breath_total_count * 100)) + "%");
                // Averaged over every row, not only rows with compressions: 12.5 seconds over 5
                // rows shows "2.5s".
                hand_off_time = hand_off_time / studentDetailDbbHelperList.size();
                handOffTimeTextview.setText(df.format(hand_off_time) + "s");
                CPRTrainingResultFragmentAdapter adapter = new CPRTrainingResultFragmentAdapter(studentDetailDbbHelperList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                resultRecyclerView.setLayoutManager(layoutManager);
                resultRecyclerView.setAdapter(adapter);
            }
        }
    }

    /**
     * Sends the host back to the training screen or to the result list, depending on where this
     * result was opened from; any other type does nothing.
     */
    private View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (icprTrainingResultFragment != null) {
                if (resultType.equals(SYSTEM_ENUMS.RESULT_TYPE_CPR_TRAINING_FRAGMENT))
                    icprTrainingResultFragment.iCPRTrainingResultFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, 0, null, null);
                else if (resultType.equals(SYSTEM_ENUMS.RESULT_TYPE_DETAIL_FRAGMENT))
                    icprTrainingResultFragment.iCPRTrainingResultFragment(SYSTEM_ENUMS.RESULT_FRAGMENT, 0, null, null);
            }
        }
    };
    private View.OnClickListener shareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            getActivity().getMenuInflater().inflate(R.menu.result_top_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
            popupMenu.show();
        }
    };
    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Without write permission, only the permission request is made and the host is not
            // called. The user must pick the item again once permission is held.
            switch (item.getItemId()) {
                case R.id.save_to_device:
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ENABLE_WRITE);
                    } else {
                        optionClickFlag = 0;
                        // Hands the host the key, the main record and the loaded detail list so it
                        // can write them out.
                        if (icprTrainingResultFragment != null)
                            icprTrainingResultFragment.iCPRTrainingResultFragment(SYSTEM_ENUMS.RESULT_DATA_SAVE, key, studentMainDbHelper, studentDetailDbbHelperList);
                    }
                    break;
                case R.id.send_file:
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ENABLE_WRITE);
                    } else {
                        optionClickFlag = 2;
                        // Same data as a save, but tagged so the host sends a file.
                        if (icprTrainingResultFragment != null)
                            icprTrainingResultFragment.iCPRTrainingResultFragment(SYSTEM_ENUMS.RESULT_DATA_SEND, key, studentMainDbHelper, studentDetailDbbHelperList);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * The host must call this on a back press; it mirrors the close button's navigation.
     */
    public void backPressEvent() {
        if (icprTrainingResultFragment != null) {
            if (resultType.equals(SYSTEM_ENUMS.RESULT_TYPE_CPR_TRAINING_FRAGMENT))
                icprTrainingResultFragment.iCPRTrainingResultFragment(SYSTEM_ENUMS.TRAINING_FRAGMENT, 0, null, null);
            else if (resultType.equals(SYSTEM_ENUMS.RESULT_TYPE_DETAIL_FRAGMENT))
                icprTrainingResultFragment.iCPRTrainingResultFragment(SYSTEM_ENUMS.RESULT_FRAGMENT, 0, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Single callback to the host: navigation requests pass key 0 and null data, while save and
     * send requests pass the session key and its records.
     */
    public interface ICPRTrainingResultFragment {
        void iCPRTrainingResultFragment(SYSTEM_ENUMS type, int key, StudentMainDbHelper mainDbHelper, List<StudentDetailDbbHelper> detailDbbHelperList);
    }
}
