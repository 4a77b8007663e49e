/*
 * Room entity for the StudentMainDbHelper table: one summary row per session with date, duration,
 * device and manikin details and four scores.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.viewmodel;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class StudentMainDbHelper {

    @PrimaryKey(autoGenerate = true)
    public int key;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int cycle_count;

    public int using_minute;
    public int using_sec;

    public String device_name;
    public int manikin;
    public String manikin_name;
    public String manikin_age;

    public int main_score;
    public int compress_main_score;
    public int breath_main_score;
    public int hand_off_time_main_score;


    /**
     * Leaves key at 0, so a newly built object inserts as a new row with a fresh key; readers
     * assign key after construction.
     */
    public StudentMainDbHelper(int year, int month, int day, int hour, int minute, int cycle_count,
                               int using_minute, int using_sec, String device_name, int manikin,
                               String manikin_name, String manikin_age, int main_score,
                               int compress_main_score, int breath_main_score, int hand_off_time_main_score) {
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
    }
}
