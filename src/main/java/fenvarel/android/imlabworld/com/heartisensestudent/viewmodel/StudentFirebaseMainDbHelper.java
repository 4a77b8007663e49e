/*
 * Plain data holder for one student session record stamped with a Firebase Timestamp, combining
 * the summary fields of StudentMainDbHelper, measurement fields named like the
 * StudentDetailDbbHelper columns, and a student name. Every field is public and filled by the
 * constructor, which copies its 34 arguments with no checks, so nulls and any int values pass
 * through unchanged.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import com.google.firebase.Timestamp;

public class StudentFirebaseMainDbHelper {

    /**
     * Unlike the int key of StudentMainDbHelper, this key is a String.
     */
    public String key;
    public String studentName;
    /**
     * Session date and time are kept as separate ints; the timestamp field below is set
     * independently and is not derived from them.
     */
    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int cycle_count;
    /**
     * Duration is split into a minute part and a seconds part.
     */
    public int using_minute;
    public int using_sec;
    public String device_name;
    public int manikin;
    public String manikin_name;
    public String manikin_age;
    /**
     * Same names and int types as the four score columns of StudentMainDbHelper.
     */
    public int main_score;
    public int compress_main_score;
    public int breath_main_score;
    public int hand_off_time_main_score;


    /**
     * Same names and int types as the nine INTEGER measurement columns of the
     * StudentDetailDbbHelper table.
     */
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
     * Named like that table's TEXT array columns; each series travels as one string and is not
     * parsed here.
     */
    public String compress_rate_array;
    public String compress_rate_cpm_array;
    public String compress_max_depth_array;
    public String compress_recoil_depth_array;
    public String breath_volume_array;

    /**
     * Firebase Timestamp, an instant of seconds plus nanoseconds, separate from the year-to-minute
     * fields above.
     */
    public Timestamp timestamp;

    /**
     * Stored as given; nothing in this class reads it.
     */
    public boolean useBreath;

    /**
     * Parameters follow field declaration order; since many neighbours are ints, swapping two at a
     * call site still compiles.
     */
    public StudentFirebaseMainDbHelper(String key, String studentName, int year, int month, int day,
                                       int hour, int minute, int cycle_count, int using_minute, int using_sec,
                                       String device_name, int manikin, String manikin_name,
                                       String manikin_age, int main_score, int compress_main_score,
                                       int breath_main_score, int hand_off_time_main_score,
                                       int compress_rate, int compress_rate_cpm,
                                       int compress_depth, int compress_correct_count,
                                       int compress_total_count, int breath_volume,
                                       int breath_correct_count, int breath_total_count,
                                       int hand_off_time, String compress_rate_array,
                                       String compress_rate_cpm_array, String compress_max_depth_array,
                                       String compress_recoil_depth_array, String breath_volume_array,
                                       Timestamp timestamp, boolean useBreath) {
        this.key = key;
        this.studentName = studentName;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.cycle_count = cycle_count;
        this.using_minute = using_minute;
        this.using_sec = using_sec;
        this.device_name = device_name;
        this.manikin = manikin;
        this.manikin_name = manikin_name;
        this.manikin_age = manikin_age;
        this.main_score = main_score;
        this.compress_main_score = compress_main_score;
        this.breath_main_score = breath_main_score;
        this.hand_off_time_main_score = hand_off_time_main_score;
        this.compress_rate = compress_rate;
        this.compress_rate_cpm = compress_rate_cpm;
        this.compress_depth = compress_depth;
        this.compress_correct_count = compress_correct_count;
        this.compress_total_count = compress_total_count;
        this.breath_volume = breath_volume;
        this.breath_correct_count = breath_correct_count;
        this.breath_total_count = breath_total_count;
        this.hand_off_time = hand_off_time;
        this.compress_rate_array = compress_rate_array;
        this.compress_rate_cpm_array = compress_rate_cpm_array;
        this.compress_max_depth_array = compress_max_depth_array;
        this.compress_recoil_depth_array = compress_recoil_depth_array;
        this.breath_volume_array = breath_volume_array;
        this.timestamp = timestamp;
        this.useBreath = useBreath;
    }
}
