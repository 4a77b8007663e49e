/*
 * Builds a PDF report of one stored result record and its detail rows by filling this fragment's
 * own layout and drawing that view onto PdfDocument pages. onCreateView binds the header values
 * from the main record. onViewCreated posts createPDF, which averages the detail rows, draws them
 * 15 per page and writes the file to external storage. The result goes to the ICreatePdfFragment
 * callback: the name and File on success, or (null, null) on the failure paths. While paging,
 * createPDF narrows the detail list field, so the fragment's state changes during export.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import android.content.Context;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CreatePdfFragment extends Fragment {

    /**
     * Used only to build the output file name, AoK-<key>.pdf.
     */
    public int key;
    public ICreatePdfFragment iCreatePdfFragment;

    /**
     * Header record: its date parts, manikin, duration, cycle count and scores feed the top of
     * every page.
     */
    public StudentMainDbHelper studentMainDbHelper;
    /**
     * Rows for the table and the averages. createPDF reassigns this field to ever shorter subLists
     * as pages are drawn, so after a multi-page export it holds only the rows of the last page.
     */
    public List<StudentDetailDbbHelper> studentDetailDbbHelperList;

    private View view;

    private TextView topDocumentTextview;
    private TextView pageNumberTextView;
    private TextView timeTextview;
    private TextView manikinTextview;
    private TextView guidelineTextview;
    private TextView durationTextview;
    private TextView totalScoreTextview;
    private TextView compressScoreTextview;
    private TextView breathScoreTextview;
    private TextView handoffTimeSocreTextview;

    private TextView averageCycleCountTextview;
    private TextView compressAverageDepthTextview;
    private TextView compressAverageRateTextview;
    private TextView compressAverageAccuracyTextview;
    private TextView breathAverageVolumeTextview;
    private TextView breathAverageAccuracyTextview;
    private TextView handOffTimeTextview;
    /**
     * The table drawn on each page; createPDF gives it a new adapter for every page before the
     * view is drawn.
     */
    public ListView firstPageListview;
    private TextView bottoDocumentTextview;

    private String timeStr;

    public interface ICreatePdfFragment
    {
        /**
         * filename is the bare file name and pdfFile the full File under the external storage
         * root; both are null when there was nothing to export or a step failed.
         */
        void iCreatePdfFragment(String filename, File pdfFile);
    }

    /**
     * Maps a zero-based month index (0 is January, 11 is December) to its English name; any other
     * index throws ArrayIndexOutOfBoundsException. onCreateView passes the stored month minus one,
     * so the stored month counts from 1.
     */
    public static String theMonth(int month) {
        String[] monthNames = {"January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December"};
        return monthNames[month];
    }

    /**
     * Sets the fields directly and puts nothing in the arguments Bundle. A fragment that the
     * framework rebuilds through the no-argument constructor therefore starts with a null list,
     * null callback and key 0, and onCreateView and createPDF take their early-return paths.
     */
    public static CreatePdfFragment newInstance(ICreatePdfFragment inICreatePdfFragment, int inKey, StudentMainDbHelper inStudentMainDbHelper, List<StudentDetailDbbHelper> inStudentDetailDbbHelperList)
    {
        CreatePdfFragment createPdfFragment = new CreatePdfFragment();
        createPdfFragment.key = inKey;
        createPdfFragment.iCreatePdfFragment = inICreatePdfFragment;
        createPdfFragment.studentMainDbHelper = inStudentMainDbHelper;
        createPdfFragment.studentDetailDbbHelperList = inStudentDetailDbbHelperList;
        return createPdfFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_create_pdf, container, false);

        // With no detail list the text views stay unbound; createPDF checks the same list and then
        // only calls back with (null, null).
        if(studentDetailDbbHelperList == null)
        {
            return view;
        }

        // Fills the exportedSign format with the app name and the locale-formatted date and time
        // of the record.
        String topString = getString(R.string.exportedSign, getString(R.string.app_name), getDateString(studentMainDbHelper));
        topDocumentTextview = (TextView) view.findViewById(R.id.create_pdf_view_layout_top_text_view);
        topDocumentTextview.setText(topString);

        timeStr += theMonth(studentMainDbHelper.month - 1);
        timeStr += ". " +String.valueOf(studentMainDbHelper.day);
        timeStr += ", "+String.valueOf(studentMainDbHelper.year +1900);

        timeTextview = (TextView)view.findViewById(R.id.create_pdf_view_layout_time_text_view);
        timeTextview.setText(getDateString(studentMainDbHelper));

        manikinTextview = (TextView)view.findViewById(R.id.create_pdf_view_layout_manikin_value_textview);
        manikinTextview.setText(studentMainDbHelper.manikin_name);


        // Turns the stored manikin integer into a guideline value whose text is resolved through
        // the activity.
        CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(studentMainDbHelper.manikin);

        guidelineTextview = (TextView)view.findViewById(R.id.create_pdf_view_layout_guideline_value_textview);
        guidelineTextview.setText(guideline.toString(getActivity()));

        // Duration reads '<cycles><cycle label>, MM:SS'. A part of 9 or less gets a leading zero:
        // 3 minutes 5 seconds gives 03:05, and 12 minutes 40 seconds gives 12:40.
        String stringMainCycleCount = String.valueOf(studentMainDbHelper.cycle_count)+getString(R.string.Set_cycle)+", ";

        if(studentMainDbHelper.using_minute > 9)
        {
            stringMainCycleCount += String.valueOf(studentMainDbHelper.using_minute);
        }
        else
        {
            stringMainCycleCount += "0"+studentMainDbHelper.using_minute;
        }

        stringMainCycleCount += ":";

        if(studentMainDbHelper.using_sec > 9)
        {
            stringMainCycleCount += String.valueOf(studentMainDbHelper.using_sec);
        }
        else
        {
            stringMainCycleCount += "0"+studentMainDbHelper.using_sec;
        }

        durationTextview = (TextView)view.findViewById(R.id.create_pdf_view_layout_duration_value_textview);
        durationTextview.setText(stringMainCycleCount);


        totalScoreTextview = (TextView)view.findViewById(R.id.fragment_create_pdf_total_score_textview);
        totalScoreTextview.setText(String.valueOf(studentMainDbHelper.main_score));

        compressScoreTextview = (TextView)view.findViewById(R.id.fragment_create_pdf_compress_total_score_textview);
        compressScoreTextview.setText(String.valueOf(studentMainDbHelper.compress_main_score));

        breathScoreTextview = (TextView)view.findViewById(R.id.fragment_create_pdf_breath_total_score_textview);
        breathScoreTextview.setText(String.valueOf(studentMainDbHelper.breath_main_score));

        handoffTimeSocreTextview = (TextView)view.findViewById(R.id.fragment_create_pdf_hand_off_time_total_score_textview);
        handoffTimeSocreTextview.setText(String.valueOf(studentMainDbHelper.hand_off_time_main_score));

        averageCycleCountTextview = (TextView)view.findViewById(R.id.fragment_create_pdf_cycle_average_cycle_value_textview);
        // export_totalcycle is filled with the raw cycle count of the main record.
        String averageCycle =  getString(R.string.export_totalcycle, studentMainDbHelper.cycle_count);
        averageCycleCountTextview.setText(averageCycle);

        // The average views are only looked up here. createPDF fills them once every detail row
        // has been summed.
        compressAverageDepthTextview = (TextView)view.findViewById(R.id.fragment_create_pdf_depth_average_textview);
        compressAverageRateTextview = (TextView)view.findViewById(R.id.fragment_create_pdf_rate_average_textview);
        compressAverageAccuracyTextview  = (TextView)view.findViewById(R.id.fragment_create_pdf_accuracy_average_textview);

        breathAverageVolumeTextview  = (TextView)view.findViewById(R.id.fragment_create_pdf_breath_volume_average_textview);
        breathAverageAccuracyTextview  = (TextView)view.findViewById(R.id.fragment_create_pdf_breath_accuracy_average_textview);

        handOffTimeTextview  = (TextView)view.findViewById(R.id.fragment_create_pdf_hand_off_time_average_textview);

        // The table and the page label are rebound by createPDF for every page it draws.
        firstPageListview = (ListView)view.findViewById(R.id.fragment_create_pdf_first_page_listview);

        pageNumberTextView = (TextView)view.findViewById(R.id.fragment_create_pdf_page_number_textview);

        return view;
    }

    /**
     * Rebuilds a Date from the separate stored fields. It joins them as
     * minute/hour/day/month/year, parses the result with the matching pattern, then formats it in
     * the configuration locale with a long date style and a short time style. The stored year is
     * offset by 1900. The month goes straight into the MM field, where January is 1.
     */
    private String getDateString(StudentMainDbHelper studentMainDbHelper)
    {
        int year = studentMainDbHelper.year + 1900;
        int month = studentMainDbHelper.month;
        int day = studentMainDbHelper.day;

        String dateString = "";
        dateString += String.valueOf(studentMainDbHelper.minute)+"/";
        dateString += String.valueOf(studentMainDbHelper.hour)+"/";
        dateString += String.valueOf(day)+"/";
        dateString += String.valueOf(month)+"/";
        dateString += String.valueOf(year);

        Date convertedDate = null;
        // Pattern letters match the joined order: mm is minute, HH is the 24-hour hour, dd is day,
        // MM is month and yyyy is year.
        SimpleDateFormat format = new SimpleDateFormat("mm/HH/dd/MM/yyyy");

        try {
            convertedDate = format.parse(dateString);
        } catch (ParseException e) {}

        DateFormat timeFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, getResources().getConfiguration().locale);

        return timeFormat.format(convertedDate);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posting defers createPDF until this view has been laid out, so the getWidth and
        // getHeight values used for the page size are set.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                createPDF();
            }
        });
    }

    /**
     * Sums the detail rows, fills the average views, then draws the whole fragment view onto one
     * PDF page per 15 rows and writes the document to external storage. It runs on the UI thread
     * and changes the view's texts, the list adapter and the detail list field as it goes.
     */
    private void createPDF()
    {
        if(studentDetailDbbHelperList == null || studentDetailDbbHelperList.size() == 0)
        {
            if (iCreatePdfFragment != null)
            {
                iCreatePdfFragment.iCreatePdfFragment(null, null);
            }
            return;
        }
        if(studentDetailDbbHelperList != null)
        {
            if(studentDetailDbbHelperList.size() >0)
            {
                int compressCorrectCount = 0;
                int compressTotalCount = 0;
                int compressCount = 0;

                int compressRate = 0;
                int compressRateCPM = 0;
                int compressDepth = 0;

                int breathCorrectCount = 0;
                int breathTotalCount = 0;
                int breathVolume = 0;

                float handOffTimeCount = 0;

                int countAnotherPage = 0;

                // Starts at 1 because the list is known to be nonempty here.
                int countSheet = 1;

                for(int i = 0; i < this.studentDetailDbbHelperList.size(); i++)
                {
                    StudentDetailDbbHelper studentDetailDbbHelper = this.studentDetailDbbHelperList.get(i);

                    // Compression sums take only rows with a nonzero correct or total compression
                    // count, and compressCount counts those rows. Breath and hand-off sums take
                    // every row.
                    if((studentDetailDbbHelper.compress_correct_count > 0) || (studentDetailDbbHelper.compress_total_count > 0))
                    {
                        compressRate += studentDetailDbbHelper.compress_rate;
                        compressRateCPM += studentDetailDbbHelper.compress_rate_cpm;
                        compressDepth += studentDetailDbbHelper.compress_depth;
                        compressCorrectCount += studentDetailDbbHelper.compress_correct_count;
                        compressTotalCount += studentDetailDbbHelper.compress_total_count;
                        compressCount += 1;

                    }

                    breathVolume+=studentDetailDbbHelper.breath_volume;
                    breathCorrectCount += studentDetailDbbHelper.breath_correct_count;
                    breathTotalCount += studentDetailDbbHelper.breath_total_count;
                    handOffTimeCount += studentDetailDbbHelper.hand_off_time;

                    // Rows 16, 31, ... start a new sheet and count as its first row, so 15 rows give
                    // countSheet 1 and 31 give 3. The value is the total shown in the page label.
                    countAnotherPage++;

                    if(countAnotherPage > 15)
                    {
                        countAnotherPage = 1;
                        countSheet++;
                    }
                }

                // With no compression rows the divisor becomes 1, so the integer averages below
                // show 0 instead of throwing ArithmeticException for division by zero.
                if(compressCount == 0)
                {
                    compressCount = 1;
                }

                DecimalFormat df = new DecimalFormat("0.0");

                // Takes the integer average first, then tenths: a depth sum of 1055 over 2 rows
                // gives 527, shown as 52.7.
                String result = df.format(compressDepth/compressCount/10.0f) ;
                compressAverageDepthTextview.setText(result+getString(R.string.Feed_depthUnit));

                float average_rate =  (compressRate/compressCount)/100;

                // The rate shown is the integer average of compress_rate_cpm; for example, 230
                // over 2 rows gives 115.
                average_rate =  compressRateCPM/compressCount;

                result = String.valueOf(average_rate);
                compressAverageRateTextview.setText(String.valueOf((int)average_rate)+"/"+getString(R.string.Feed_timeUnit_min));

                // Example: 45 correct of 60 gives 75%. When no row has compressions, both counts
                // are 0, 0f/0f is NaN, and the int cast turns it into 0, so the text reads
                // 0/0(0%).
                float compressAverageAccuracy = (float)compressCorrectCount/(float)compressTotalCount * 100.0f;
                compressAverageAccuracyTextview.setText(String.valueOf(compressCorrectCount)+"/"+String.valueOf(compressTotalCount)+"("+String.valueOf((int)compressAverageAccuracy)+"%)");

                // An integer average over every row, including rows without compressions: 1500
                // over 4 rows gives 375.
                breathVolume = breathVolume/this.studentDetailDbbHelperList.size();
                breathAverageVolumeTextview.setText(String.valueOf(breathVolume)+getString(R.string.Feed_volumeUnit));

                float breathAverageAccuracy = (float)breathCorrectCount/(float)breathTotalCount * 100.0f;
                breathAverageAccuracyTextview.setText(String.valueOf(breathCorrectCount)+"/"+String.valueOf(breathTotalCount)+"("+String.valueOf((int)breathAverageAccuracy)+"%)");

                // A float average shown with the 0.0 pattern: a sum of 7.0 over 4 rows is 1.75,
                // which the default half-even rounding shows as 1.8.
                handOffTimeCount = handOffTimeCount/(float)this.studentDetailDbbHelperList.size();
                handOffTimeTextview.setText(df.format(handOffTimeCount)+getString(R.string.Feed_timeUnit));

                PdfDocument pdfDocument = new PdfDocument();

                PdfDocument.PageInfo pageInfo;

                PdfDocument.Page page;

                try
                {
                    // Every page takes the size the fragment view has on screen. PageInfo.Builder
                    // throws for a width or height of zero or less, and that exception lands in
                    // the catch, which reports (null, null).
                    pageInfo = new PdfDocument.PageInfo.Builder(view.getWidth(), view.getHeight(), 1).create();
                }
                catch (Exception err)
                {
                    if (iCreatePdfFragment != null)
                    {
                        iCreatePdfFragment.iCreatePdfFragment(null, null);
                    }
                    Toast.makeText(getActivity(), "Error : " + err.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                int pageCount = 0;

                String exportedTitle = "%d";

                try
                {
                    // Each full page shows 15 rows; the last page takes the remaining rows.
                    while(true)
                    {
                        if(pageInfo == null)
                        {
                            if (iCreatePdfFragment != null)
                            {
                                iCreatePdfFragment.iCreatePdfFragment(null, null);
                            }
                            return;
                        }

                        // With fewer than 16 rows left, one page takes them all and the loop ends.
                        // That is the only normal exit from the loop.
                        if(this.studentDetailDbbHelperList.size() < 16)
                        {
                            page = pdfDocument.startPage(pageInfo);

                            String pageNumber = getString(R.string.export_page, countSheet, pageCount+1);

                            pageNumberTextView.setText(pageNumber);

                            ListviewAdapter listviewAdapter = new ListviewAdapter(pageCount, getActivity(), this.studentDetailDbbHelperList);
                            firstPageListview.setAdapter(listviewAdapter);
                            listviewAdapter.notifyDataSetChanged();

                            int pageWidth = page.getCanvas().getWidth();
                            int pageHeight = page.getCanvas().getHeight();

                            // Measures and lays out again at the exact page size before drawing,
                            // so the view, including the list rows from the adapter just set, is
                            // rebuilt at that size for this page.
                            int measuredWidth = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);

                            int measuredHeight = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY);

                            view.measure(measuredWidth, measuredHeight);

                            view.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());

                            // Draws the whole fragment view onto the page, so each page repeats
                            // the header, scores and averages above the table.
                            view.draw(page.getCanvas());

                            pdfDocument.finishPage(page);
                            break;

                        }

                        page = pdfDocument.startPage(pageInfo);

                        exportedTitle = getActivity().getString(R.string.export_page);

                        String pageNumber1 = String.format(exportedTitle, countSheet, pageCount + 1);
                        pageNumberTextView.setText(pageNumber1);

                        // A full page shows rows 0 to 14 of the rows still left.
                        List<StudentDetailDbbHelper> tempStudentDetailDbbHelperList = this.studentDetailDbbHelperList.subList(0, 15);


                        ListviewAdapter listviewAdapter = new ListviewAdapter(pageCount,getActivity(), tempStudentDetailDbbHelperList);
                        firstPageListview.setAdapter(listviewAdapter);
                        listviewAdapter.notifyDataSetChanged();

                        int pageWidth = page.getCanvas().getWidth();
                        int pageHeight = page.getCanvas().getHeight();

                        int measuredWidth = View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY);

                        int measuredHeight = View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY);

                        view.invalidate();
                        view.measure(measuredWidth, measuredHeight);

                        view.layout(0, 0, page.getCanvas().getWidth(), page.getCanvas().getHeight());

                        view.draw(page.getCanvas());

                        pdfDocument.finishPage(page);


                        // Drops the 15 rows just drawn. For example, 32 rows go to 17, then to 2,
                        // and the third pass draws the last page, which matches a countSheet of 3.
                        this.studentDetailDbbHelperList = this.studentDetailDbbHelperList.subList(15, this.studentDetailDbbHelperList.size());

                        // pageCount is zero-based: the label shows pageCount + 1, and the adapter
                        // uses it to offset the row numbers.
                        pageCount += 1;
                    }
                }
                catch (Exception err)
                {
                    if (iCreatePdfFragment != null)
                    {
                        iCreatePdfFragment.iCreatePdfFragment(null, null);
                    }
                    Toast.makeText(getActivity(), "Error : " + err.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                try
                {
                    // Writes only when external storage is mounted; otherwise it reports (null,
                    // null).
                    String state = Environment.getExternalStorageState();
                    if(Environment.MEDIA_MOUNTED.equals(state)) {}
                    else
                    {
                        if (iCreatePdfFragment != null)
                        {
                            iCreatePdfFragment.iCreatePdfFragment(null, null);
                        }
                        return;
                    }


                    // The file goes into the external storage root: key 12 gives AoK-12.pdf.
                    // FileOutputStream truncates any existing file with that name.
                    String exportString = "AoK-";
                    String workName =  exportString+String.valueOf(key) + ".pdf";
                    File outputFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), workName);

                    pdfDocument.writeTo(new FileOutputStream(outputFile));



                    // The document is closed before the callback, which then receives the bare
                    // name and the full File.
                    pdfDocument.close();

                    if (iCreatePdfFragment != null)
                    {
                        iCreatePdfFragment.iCreatePdfFragment(workName, outputFile);

                    }
                }
                catch (IOException e)
                {
                    // Write failures print the stack trace, report (null, null) and show the
                    // exception text in a toast.
                    e.printStackTrace();
                    if (iCreatePdfFragment != null)
                    {
                        iCreatePdfFragment.iCreatePdfFragment(null, null);
                    }
                    Toast.makeText(getActivity(), "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
    }

    /**
     * Supplies one page's rows to the table; pageIndex offsets the displayed row numbers so
     * numbering continues across pages.
     */
    class ListviewAdapter extends BaseAdapter
    {
        private Context context;
        private List<StudentDetailDbbHelper> studentDetailDbbHelperList;
        private int pageIndex=0;

        public ListviewAdapter(int inIndex, Context inContext, List<StudentDetailDbbHelper> inStudentDetailDbbHelperList)
        {
            this.pageIndex = inIndex;
            this.context = inContext;
            this.studentDetailDbbHelperList = inStudentDetailDbbHelperList;
        }

        @Override
        public int getCount() {
            return studentDetailDbbHelperList.size();
        }

        @Override
        public Object getItem(int position) {
            return studentDetailDbbHelperList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a new row view on every call rather than reusing convertView, then fills
            // each column from the record at this position.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.create_pdf_view_layout, null);
            TextView number_text = (TextView) convertView.findViewById(R.id.create_pdf_view_layout_number_textview);


            DecimalFormat df = new DecimalFormat("0.0");

            // Row numbers are 1-based across pages: pageIndex 1 and position 0 give 16.
            int cuttentIndex = pageIndex * 15 + position+1;
            number_text.setText(String.valueOf((cuttentIndex)));

            TextView compression_depth_text = (TextView) convertView.findViewById(R.id.create_pdf_view_layout_compression_depth_textview);
            // Depth divided by 10 and shown with one decimal, so 52 becomes 5.2, as in the page
            // average.
            String result = df.format(studentDetailDbbHelperList.get(position).compress_depth/10.0f) ;
            compression_depth_text.setText(result+getString(R.string.Feed_depthUnit));

            TextView compression_rate_text = (TextView) convertView.findViewById(R.id.create_pdf_view_layout_compression_rate_textview);
            compression_rate_text.setText(String.valueOf(studentDetailDbbHelperList.get(position).compress_rate_cpm)+"/"+getString(R.string.Feed_timeUnit_min));

            TextView compression_accuracy_text = (TextView) convertView.findViewById(R.id.create_pdf_view_layout_compression_accuracy_textview);
            // A row with a total of 0 gives NaN, which the int cast below shows as 0%.
            float accuracy = ((float)studentDetailDbbHelperList.get(position).compress_correct_count / (float)studentDetailDbbHelperList.get(position).compress_total_count)*100.0f;

            compression_accuracy_text.setText(String.valueOf(studentDetailDbbHelperList.get(position).compress_correct_count)+"/"+String.valueOf(studentDetailDbbHelperList.get(position).compress_total_count)+"("+String.valueOf((int)accuracy)+"%)");

            TextView breath_volume_text = (TextView) convertView.findViewById(R.id.create_pdf_view_layout_breath_volume_textview);
            breath_volume_text.setText(String.valueOf(studentDetailDbbHelperList.get(position).breath_volume)+getString(R.string.Feed_volumeUnit));

            TextView breath_accuracy_text = (TextView) convertView.findViewById(R.id.create_pdf_view_layout_breath_accuracy_textview);
            accuracy = ((float)studentDetailDbbHelperList.get(position).breath_correct_count / (float)studentDetailDbbHelperList.get(position).breath_total_count)*100.0f;

            breath_accuracy_text.setText(String.valueOf(studentDetailDbbHelperList.get(position).breath_correct_count)+"/"+String.valueOf(studentDetailDbbHelperList.get(position).breath_total_count)+"("+String.valueOf((int)accuracy)+"%)");

            TextView hand_off_time_text = (TextView) convertView.findViewById(R.id.create_pdf_view_layout_hand_off_time_textview);
            // Printed with String.valueOf rather than the 0.0 pattern used for the hand-off
            // average.
            hand_off_time_text.setText(String.valueOf((studentDetailDbbHelperList.get(position).hand_off_time))+getString(R.string.Feed_timeUnit));

            // The end line is shown under the last row of a page that has at least two rows. On a
            // single-row page it keeps the visibility the layout sets.
            if((position!=0)&&(position == studentDetailDbbHelperList.size()-1))
            {
                View end_bar_view = (View) convertView.findViewById(R.id.create_pdf_view_layout_end_line_view);

                end_bar_view.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
