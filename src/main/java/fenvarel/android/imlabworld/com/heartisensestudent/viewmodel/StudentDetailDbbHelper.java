/*
 * Row object for one detail record: a key, the parent main_data_id, ten integer summary values and
 * six string series. The constructor fills only the parent id and the summary values, leaving key
 * at 0 and the strings null. The DAO insert reads key 0 as a new row.
 * setArrayDataStudentDetailDbbHelper reassigns the scalar fields and sets the string series passed
 * to it in one call.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

public class StudentDetailDbbHelper
{
    /**
     * Stays 0 until assigned. Insert binds 0 as NULL, so an object whose key is still 0 is
     * inserted without a key of its own.
     */
    public int key;

    /**
     * Links the record to a main record. The DAO deletes and queries all rows by this value, so
     * many detail rows can share one main_data_id.
     */
    public int main_data_id;
    public int compress_rate;
    public int compress_rate_cpm;
    public int compress_depth;
    public int compress_correct_count;
    public int compress_total_count;
    public int breath_volume;
    public int breath_correct_count;
    public int breath_total_count;
    public int hand_off_time;

    /**
     * Stored as text columns. Any of them may be null, and insert then writes SQL NULL.
     */
    public String compress_rate_array;
    public String compress_rate_cpm_array;
    public String compress_depth_array;
    public String compress_max_depth_array;
    public String compress_recoil_depth_array;
    public String breath_volume_array;

    public StudentDetailDbbHelper(
            int main_data_id,
            int compress_rate,
            int compress_rate_cpm,
            int compress_depth,
            int compress_correct_count,
            int compress_total_count,
            int breath_volume,
            int breath_correct_count,
            int breath_total_count,
            int hand_off_time)
    {
        this.main_data_id               = main_data_id;

        this.compress_rate              = compress_rate;
        this.compress_rate_cpm          = compress_rate_cpm;
        this.compress_depth             = compress_depth;

        this.compress_correct_count     = compress_correct_count;
        this.compress_total_count       = compress_total_count;

        this.breath_volume              = breath_volume;

        this.breath_correct_count       = breath_correct_count;
        this.breath_total_count         = breath_total_count;

        this.hand_off_time              = hand_off_time;
    }

    /**
     * Refills an existing object and leaves key untouched. For example, an object loaded by
     * getAllStudentDetailDb keeps its row key after being refilled.
     */
    public void setArrayDataStudentDetailDbbHelper(
            int main_data_id,
            int compress_rate,
            int compress_rate_cpm,
            int compress_depth,

            int compress_correct_count,
            int compress_total_count,

            int breath_volume,
            int breath_correct_count,
            int breath_total_count,

            int hand_off_time,

            String compress_rate_array,
            String compress_rate_cpm_array,
            String compress_max_depth_array,
            String compress_recoil_depth_array,
            String breath_volume_array
            )
    {
        this.main_data_id               = main_data_id;
        this.compress_rate              = compress_rate;
        this.compress_rate_cpm          = compress_rate_cpm;
        this.compress_depth             = compress_depth;

        this.compress_correct_count     = compress_correct_count;
        this.compress_total_count       = compress_total_count;

        this.breath_volume              = breath_volume;
        this.breath_correct_count       = breath_correct_count;
        this.breath_total_count         = breath_total_count;

        this.hand_off_time              = hand_off_time;

        this.compress_rate_array        = compress_rate_array;
        this.compress_rate_cpm_array    = compress_rate_cpm_array;
        this.compress_max_depth_array   = compress_max_depth_array;
        this.compress_recoil_depth_array = compress_recoil_depth_array;
        this.breath_volume_array        = breath_volume_array;
    }
}
