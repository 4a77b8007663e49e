/*
 * Shows saved results as one list with a date header before each day's records, for use in a
 * swipe-menu ListView. The constructor and updateStudentMainDbHelper turn the record list into a
 * flat node list, where each node is either a header or a record row. getView then draws each node
 * from that shared list. Headers show a locale long date, and record rows show the date and time,
 * the score and a guideline/manikin-age line. Headers report themselves as not swipeable. The
 * selection flag only decides whether record rows show their checkbox.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataFragmentSwipListAdapter extends BaseSwipListAdapter {

    /**
     * Display order: list position N is node N, so ListView positions index this list directly.
     * Header nodes make it longer than the record list.
     */
    private List<DataFragmentSwipDataNode> dataFragmentSwipDataNodeList = new ArrayList<>();
    private Context context;
    /**
     * Read only in getView, so a change shows only on rows drawn after it.
     */
    private boolean selection = false;
    /**
     * Takes a zero-based index, 0 = January. Any value outside 0..11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String theMonth(int month){
        String[] monthNames = {"January", "February", "March", "April", "May", "June", "July",
                "August", "September", "October", "November", "December"};
        return monthNames[month];
    }


    /**
     * Groups records by day in input order. For days A, A, B you get [header A, A1, A2, header B,
     * B1]. Days stay together only if the input is already sorted by date. A later record for a
     * day that already has a header is added at the end, not under that header.
     */
    public DataFragmentSwipListAdapter(List<StudentMainDbHelper> studentMainDbHelperList, Context context){
        for (int index = 0; index < studentMainDbHelperList.size(); index++){
            StudentMainDbHelper studentMainDbHelper = studentMainDbHelperList.get(index);
            int checkYear = studentMainDbHelper.year;
            int checkMonth = studentMainDbHelper.month;
            int checkDay = studentMainDbHelper.day;

            boolean checkSame = false;

            // Only header nodes carry year/month/day. Record nodes keep the default 0 values and
            // are skipped, so each record is checked against existing headers only.
            for (int sectionCheck = 0 ; sectionCheck < dataFragmentSwipDataNodeList.size(); sectionCheck++){
                DataFragmentSwipDataNode dataFragmentSwipDataNode = dataFragmentSwipDataNodeList.get(sectionCheck);
                if (dataFragmentSwipDataNode.section){
                    if (checkYear == dataFragmentSwipDataNode.year &&
                            checkMonth == dataFragmentSwipDataNode.month &&
                            checkDay == dataFragmentSwipDataNode.day){
                        checkSame = true;
                        break;
                    }
                }
            }

            // The day already has a header, so only a record node is added.
            if (checkSame){
                DataFragmentSwipDataNode dataFragmentSwipDataNode2 = new DataFragmentSwipDataNode();
                dataFragmentSwipDataNode2.section = false;
                dataFragmentSwipDataNode2.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(dataFragmentSwipDataNode2);
            } else {
                // First record of a new day: a header is added, keeping the date for later matches
                // and this record for its label, then the record row itself.
                DataFragmentSwipDataNode dataFragmentSwipDataNode2 = new DataFragmentSwipDataNode();
                dataFragmentSwipDataNode2.section = true;
                dataFragmentSwipDataNode2.year = checkYear;
                dataFragmentSwipDataNode2.month = checkMonth;
                dataFragmentSwipDataNode2.day = checkDay;
                dataFragmentSwipDataNode2.studentMainDbHelper = studentMainDbHelperList.get(index);

                dataFragmentSwipDataNodeList.add(dataFragmentSwipDataNode2);

                DataFragmentSwipDataNode dataFragmentSwipDataNode3 = new DataFragmentSwipDataNode();
                dataFragmentSwipDataNode3.section = false;
                dataFragmentSwipDataNode3.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(dataFragmentSwipDataNode3);
            }
        }
        // Stored after grouping. Only getView and the date formatters use it.
        this.context = context;
    }

    /**
     * Builds "day/month/year" with the stored year offset by 1900, parses it, then formats it as a
     * long date in the configured locale. For day 3, month 7, year 124 the text "3/7/2024" is
     * parsed, and the long date is formatted from that result.
     */
    private String getSectionString(StudentMainDbHelper studentMainDbHelper) {
        int yearInt = studentMainDbHelper.year + 1900;
        int monthInt = studentMainDbHelper.month;
        int day = studentMainDbHelper.day;

        String stringDate = String.valueOf(day) + "/";
        stringDate += (String.valueOf(monthInt));
        stringDate += "/";
        stringDate += String.valueOf(yearInt);

        // Fields are split by slashes, so one-digit day or month values still parse under the
        // two-letter pattern.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(stringDate);
        } catch (ParseException e) {

        }
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, context.getResources().getConfiguration().locale);
        return df.format(date);
    }

    /**
     * Same approach as getSectionString with minute and hour added. For minute 5, hour 14, day 3,
     * month 7, year 124 it parses "5/14/3/7/2024" with the matching pattern, then formats a long
     * date plus a short time in the configured locale.
     */
    private String getDateString(StudentMainDbHelper studentMainDbHelper){
        int yearInt = studentMainDbHelper.year + 1900;
        int monthInt = studentMainDbHelper.month;
        int day = studentMainDbHelper.day;
        int hour = studentMainDbHelper.hour;
        int minute = studentMainDbHelper.minute;

        String stringDate = String.valueOf(minute) + "/";
        stringDate += String.valueOf(hour) + "/";
        stringDate += String.valueOf(day) + "/";
        stringDate += (String.valueOf(monthInt));
        stringDate += "/";
        stringDate += String.valueOf(yearInt);

        SimpleDateFormat dateFormat = new SimpleDateFormat("mm/HH/dd/MM/yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(stringDate);
        } catch (ParseException e) {
        }
        DateFormat dateFormat1 = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, context.getResources().getConfiguration().locale);
        return dateFormat1.format(date);
    }

    @Override
    public int getCount() {
        return dataFragmentSwipDataNodeList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The ViewHolder constructor stores itself as the view's tag. A recycled convertView
        // already has one, which is why both branches below read it back with getTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fragment_data_swipe_list_adapter_cell, null);
            viewHolder = new ViewHolder(convertView);
        }

        // Header row. Rows are recycled, so each branch sets both the header text and the content
        // layout visibility.
        if (dataFragmentSwipDataNodeList.get(position).section){
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.sectionTextView.setVisibility(View.VISIBLE);
            // INVISIBLE hides the record content but keeps it in the layout, so header rows keep
            // the cell's measured size.
            viewHolder.contentLayout.setVisibility(View.INVISIBLE);

            String sectionInfo = getSectionString(dataFragmentSwipDataNodeList.get(position).studentMainDbHelper);
            viewHolder.sectionTextView.setText(sectionInfo);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            // The checkbox uses GONE rather than INVISIBLE, so its space is removed when selection
            // mode is off.
            if (selection == true){
             viewHolder.mainDataCheckBox.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mainDataCheckBox.setVisibility(View.GONE);
            }

            viewHolder.sectionTextView.setVisibility(View.INVISIBLE);
            viewHolder.contentLayout.setVisibility(View.VISIBLE);

            StudentMainDbHelper studentMainDbHelper = dataFragmentSwipDataNodeList.get(position).studentMainDbHelper;

            int yearInt = studentMainDbHelper.year + 1990;
            int monthInt = studentMainDbHelper.month;
            int day = studentMainDbHelper.day;

            String yearString = String.valueOf(yearInt);
            String monthString = String.valueOf(monthInt);
            String daysString = String.valueOf(day);
            int hour = studentMainDbHelper.hour;

            String hourString;
            if (hour > 12){
                hour = hour - 12;
                if (hour < 10){
                    hourString = "0" + String.valueOf(hour);
                    Log.i("Result Hour 12 > ", "PM " + hourString);
                } else {
                    hourString = String.valueOf(hour);
                    Log.i("Result Hour 12 > ", "PM " + hourString);
                }
            } else if (hour == 12){
                hourString = String.valueOf(hour);
                Log.i("Result Hour 12 == ", "PM " + hourString);

            } else {
                if (hour < 10){
                    hourString = "0" + String.valueOf(hour);
                    Log.i("Result Hour 12 < ", "AM " + hourString);
                } else {
                    hourString = String.valueOf(hour);
                    Log.i("Result Hour 12 < ", "AM " + hourString);
                }
            }

            int minute = studentMainDbHelper.minute;
            String minuteString;
            if (minute < 10 ){
                minuteString = "0" + String.valueOf(minute);
            } else {
                minuteString = String.valueOf(minute);
            }

            // The time text shown comes from getDateString, formatted in the locale, not from the
            // hour and minute strings above.
            String dateString = getDateString(studentMainDbHelper);

           viewHolder.detailTimeTextView.setText(dateString);

            String mainScore = String.valueOf(studentMainDbHelper.main_score);
            viewHolder.mainScoreTextView.setText(mainScore);

            // The stored manikin value is read as a raw guideline code, and manikin_age as a
            // string name. The row text joins their localized names with ", ".
            CPR_GUIDELINE cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(studentMainDbHelper.manikin);
            HSManikinAge hsManikinAge = HSManikinAge.getEnumFromString(studentMainDbHelper.manikin_age);

            String result = cpr_guideline.toString(context);

            result += ", ";

            result = result + HSManikinAge.getNameStringValue(context, hsManikinAge);


            viewHolder.resultDetailInfoTextView.setText(result);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return dataFragmentSwipDataNodeList.get(position);
    }

    /**
     * Ids are just positions, so they change whenever updateStudentMainDbHelper rebuilds the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Date headers cannot be swiped. Every record row can.
     */
    @Override
    public boolean getSwipEnableByPosition(int position) {
        Log.i("Swipe", String.valueOf(position) + " swipe position");
        if (dataFragmentSwipDataNodeList.get(position).section){
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the position is a date header. Callers use this to ignore taps on headers.
     */
    public boolean getSectionInfo(int position){
        return dataFragmentSwipDataNodeList.get(position).section;
    }

    /**
     * For a header this returns the day's first record, not null.
     */
    public StudentMainDbHelper getStudentMainDbHelper (int position){
        return dataFragmentSwipDataNodeList.get(position).studentMainDbHelper;
    }

    /**
     * Clears and rebuilds the node list with the same grouping as the constructor. It does not
     * notify the list, so the caller must call notifyDataSetChanged afterwards, as the fragment's
     * delete task does.
     */
    public void updateStudentMainDbHelper(List<StudentMainDbHelper> studentMainDbHelperList){
        this.dataFragmentSwipDataNodeList.clear();

        for (int index = 0; index < studentMainDbHelperList.size(); index++) {
            StudentMainDbHelper studentMainDbHelper = studentMainDbHelperList.get(index);
            int checkYear = studentMainDbHelper.year;
            int checkMonth = studentMainDbHelper.month;
            int checkDay = studentMainDbHelper.day;

            boolean checkSame = false;

            for (int sectionCheck = 0; sectionCheck < dataFragmentSwipDataNodeList.size(); sectionCheck++) {
                DataFragmentSwipDataNode dataFragmentSwipDataNode = dataFragmentSwipDataNodeList.get(sectionCheck);
                if (dataFragmentSwipDataNode.section) {
                    if (checkYear == dataFragmentSwipDataNode.year &&
                            checkMonth == dataFragmentSwipDataNode.month &&
                            checkDay == dataFragmentSwipDataNode.day) {
                        checkSame = true;
                        break;
                    }
                }
            }

            if (checkSame == true) {
                DataFragmentSwipDataNode dataFragmentSwipDataNode2 = new DataFragmentSwipDataNode();
                dataFragmentSwipDataNode2.section = false;
                dataFragmentSwipDataNode2.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(dataFragmentSwipDataNode2);
            } else {
                DataFragmentSwipDataNode dataFragmentSwipDataNode2 = new DataFragmentSwipDataNode();
                dataFragmentSwipDataNode2.section = true;
                dataFragmentSwipDataNode2.year = checkYear;
                dataFragmentSwipDataNode2.month = checkMonth;
                dataFragmentSwipDataNode2.day = checkDay;
                dataFragmentSwipDataNode2.studentMainDbHelper = studentMainDbHelperList.get(index);

                dataFragmentSwipDataNodeList.add(dataFragmentSwipDataNode2);

                DataFragmentSwipDataNode dataFragmentSwipDataNode3 = new DataFragmentSwipDataNode();
                dataFragmentSwipDataNode3.section = false;
                dataFragmentSwipDataNode3.studentMainDbHelper = studentMainDbHelperList.get(index);
                dataFragmentSwipDataNodeList.add(dataFragmentSwipDataNode3);
            }
        }
    }


    /**
     * Does not refresh the list by itself. Visible rows change only once they are redrawn.
     */
    public void setSelection(boolean selection){
        this.selection = selection;
    }

    /**
     * Looks up the cell's child views once per inflated cell and attaches itself as the view's
     * tag, so recycled cells skip findViewById.
     */
    class ViewHolder{
        public ViewHolder(View view){
            sectionTextView = view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_result_section_title_textview);
            contentLayout = view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_result_detail_layout);

            mainDataCheckBox = view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_check_box);

            detailTimeTextView = view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_time_textview);
            mainScoreTextView = view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_score_textview);
            resultDetailInfoTextView = view.findViewById(R.id.fragment_data_swipe_list_adapter_cell_main_result_detail_info_textview);

            view.setTag(this);
        }

        TextView sectionTextView;

        TextView detailTimeTextView;
        TextView mainScoreTextView;
        TextView resultDetailInfoTextView;

        RelativeLayout contentLayout;

        CheckBox mainDataCheckBox;
    }

    /**
     * One list entry. Headers set section, the day fields and the day's first record. Record rows
     * set only the record.
     */
    class DataFragmentSwipDataNode {

        public DataFragmentSwipDataNode(){
            section = false;
        }

        public boolean section;
        public int year;
        public int month;
        public int day;
        public StudentMainDbHelper studentMainDbHelper;
    }
}
