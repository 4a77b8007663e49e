/*
 * Shows one row per stored training result in a RecyclerView list. The adapter keeps the list it
 * was given and inflates a cell layout per row, and onBindViewHolder copies one result's
 * compression, breath and hand-off figures into the seven TextViews that the view holder looks up
 * once. Row numbers come from the list position, so reordering the list renumbers the rows.
 * Compression columns are blanked when either compression count is negative, while breath and
 * hand-off columns are filled for every row.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.traning;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import fenvarel.android.imlabworld.com.heartisensestudent.R;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentDetailDbbHelper;

import java.text.DecimalFormat;
import java.util.List;

public class CPRTrainingResultFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; changes to it show only after the owner calls one of the
     * RecyclerView notify methods.
     */
    private List<StudentDetailDbbHelper> studentDetailDbbHelperList;

    // Provide a suitable constructor (depends on the kind of dataset)
    public CPRTrainingResultFragmentAdapter(List<StudentDetailDbbHelper> studentDetailDbbHelperList) {
        this.studentDetailDbbHelperList = studentDetailDbbHelperList;
    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_cprtraining_result_cell, parent, false);
        RecyclerView.ViewHolder viewHolder = new CPRTrainingResultFragmentAdapterViewHolder(view);
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        StudentDetailDbbHelper studentDetailDbbHelper=studentDetailDbbHelperList.get(position);

        // The cast holds because onCreateViewHolder builds only this holder type, whatever
        // viewType is passed.
        CPRTrainingResultFragmentAdapterViewHolder cprTrainingResultFragmentAdapterViewHolder =(CPRTrainingResultFragmentAdapterViewHolder)holder;

        //Count
        cprTrainingResultFragmentAdapterViewHolder.countTextview.setVisibility(View.VISIBLE);
        // Shows a 1-based row number, e.g. position 0 shows "1".
        cprTrainingResultFragmentAdapterViewHolder.countTextview.setText(String.valueOf(position+1));

        //Rate
        cprTrainingResultFragmentAdapterViewHolder.rateTextview.setVisibility(View.VISIBLE);

        //Accuracy
        cprTrainingResultFragmentAdapterViewHolder.accuracyTextview.setVisibility(View.VISIBLE);

        //Depth
        cprTrainingResultFragmentAdapterViewHolder.depthTextview.setVisibility(View.VISIBLE);

        // Negative counts mark a result without compression figures, and such rows get empty rate,
        // accuracy and depth text; setting the text in both branches also clears values left over
        // from a recycled row.
        if(studentDetailDbbHelper.compress_correct_count >=0 && studentDetailDbbHelper.compress_total_count >=0){
            // The stored rate is divided by 100, e.g. 11050 shows as 110.5, with the
            // compress_rate_cpm value on a second line in brackets.
            Double rate=studentDetailDbbHelper.compress_rate/100.0;
            String rateStr=String.valueOf(rate)+"\n" +
                    "("+ String.valueOf(studentDetailDbbHelper.compress_rate_cpm)+")";
            cprTrainingResultFragmentAdapterViewHolder.rateTextview.setText(rateStr);

            // Accuracy is correct over total, e.g. 18 and 20 give "18/20".
            String accuracyStr=String.valueOf(studentDetailDbbHelper.compress_correct_count)+"/"
                    +String.valueOf(studentDetailDbbHelper.compress_total_count);

            cprTrainingResultFragmentAdapterViewHolder.accuracyTextview.setText(accuracyStr);
            // Float division by 10, e.g. 52 shows as 5.2.
            Float depthCM=studentDetailDbbHelper.compress_depth/10.0f;
            cprTrainingResultFragmentAdapterViewHolder.depthTextview.setText(String.valueOf(depthCM));
        }
        else{
            cprTrainingResultFragmentAdapterViewHolder.rateTextview.setText("");
            cprTrainingResultFragmentAdapterViewHolder.accuracyTextview.setText("");
            cprTrainingResultFragmentAdapterViewHolder.depthTextview.setText("");
        }

        //Volume
        cprTrainingResultFragmentAdapterViewHolder.volumeTextview.setVisibility(View.VISIBLE);
        cprTrainingResultFragmentAdapterViewHolder.volumeTextview.setText(String.valueOf(studentDetailDbbHelper.breath_volume));
        cprTrainingResultFragmentAdapterViewHolder.volumeAccuracyTextview.setVisibility(View.VISIBLE);
        // Breath accuracy is correct over total, e.g. 4 and 5 give "4/5", and unlike the
        // compression columns it is not checked for negative counts.
        String volumeAccuracyStr=String.valueOf(studentDetailDbbHelper.breath_correct_count)+"/"+
                String.valueOf(studentDetailDbbHelper.breath_total_count);
        cprTrainingResultFragmentAdapterViewHolder.volumeAccuracyTextview.setText(volumeAccuracyStr);

        //Hand-Off-Time
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // The 0.0 pattern rounds to one decimal place, e.g. 3.27 shows as "3.3"; a new formatter
        // is built on every bind.
        String hand_off_time=decimalFormat.format(studentDetailDbbHelper.hand_off_time);
        cprTrainingResultFragmentAdapterViewHolder.handOffTimeTextview.setVisibility(View.VISIBLE);
        cprTrainingResultFragmentAdapterViewHolder.handOffTimeTextview.setText(hand_off_time);

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return studentDetailDbbHelperList.size();
    }


    /**
     * Looks up the seven cell TextViews once per inflated row, so each bind reuses them without
     * repeated findViewById calls.
     */
    public static class CPRTrainingResultFragmentAdapterViewHolder extends RecyclerView.ViewHolder{

        TextView countTextview;
        TextView rateTextview;
        TextView depthTextview;
        TextView accuracyTextview;
        TextView volumeTextview;
        TextView volumeAccuracyTextview;
        TextView handOffTimeTextview;

        CPRTrainingResultFragmentAdapterViewHolder(View itemView){
            super(itemView);

            countTextview =(TextView)itemView.findViewById(R.id.fragment_cprtraining_result_cell_count_textview);
            rateTextview = (TextView)itemView.findViewById(R.id.fragment_cprtraining_result_cell_rate_textview);
            depthTextview = (TextView)itemView.findViewById(R.id.fragment_cprtraining_result_cell_depth_textview);
            accuracyTextview = (TextView)itemView.findViewById(R.id.fragment_cprtraining_result_cell_accuracy_textview);
            volumeTextview = (TextView)itemView.findViewById(R.id.fragment_cprtraining_result_cell_volume_textview);
            volumeAccuracyTextview = (TextView)itemView.findViewById(R.id.fragment_cprtraining_result_cell_volume_accuracy_textview);
            handOffTimeTextview = (TextView)itemView.findViewById(R.id.fragment_cprtraining_result_cell_hand_off_time_textview);

        }
    }
}
