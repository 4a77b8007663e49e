/*
 * Turns device sample counters into wall-clock timestamps, keeping compression and breath channels
 * separate. The first call on each channel anchors its date to the current time. Each later call
 * adds the counter steps since the last call times a fixed milliseconds-per-step interval, and
 * treats a smaller counter as having wrapped at 1024.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AokTimeManager {

    // ideal interval per counter step, unit : millisecond
    public float COMPRESS_IDEAL_INTERVAL 	= 60.0f / 60.0f * 25.0f;
    /**
     * 50 ms per breath step; the compression field above gives 25 ms per step.
     */
    public float BREATH_IDEAL_INTERVAL     = 60.0f / 60.0f * 50.0f;

    public Date now 	 				= null;
    public int prevDate 			= 0;

    public Date breathNow 	 		= null;
    public int prevBreathDate 	   	= 0;

    public AokTimeManager() {
    }

    /**
     * For example, prevDate 1020 and date 4 gives (4 + 1024 − 1020) = 8 steps × 25 = 200 ms. An
     * unchanged counter falls into the wrap branch and adds 1024 steps. If date + 1024 is below
     * prevDate, nothing changes.
     */
    public void advance(int date) {
        if(now == null)
            now = new Date();
        else if(prevDate < date)
            now = addTimeInterval(now, (date - prevDate) * (int)COMPRESS_IDEAL_INTERVAL);
        else if(date + 1024 - prevDate  >= 0)
            now = addTimeInterval(now, (((date + 1024) - prevDate) * (int)COMPRESS_IDEAL_INTERVAL));
        else
            return;

        prevDate = date;
    }
    /**
     * Same stepping as advance but with 50 ms per step and its own date and counter.
     */
    public void advanceBreath(int date) {
        if(breathNow == null)
            breathNow = new Date();
        else if(prevBreathDate < date)
            breathNow = addTimeInterval(breathNow, (date - prevBreathDate) * (int)BREATH_IDEAL_INTERVAL);
        else if(date + 1024 - prevBreathDate  >= 0)
            breathNow = addTimeInterval(breathNow, (((date + 1024) - prevBreathDate) * (int)BREATH_IDEAL_INTERVAL));
        else
            return;

        prevBreathDate = date;
    }

    public Date addTimeInterval(Date sinceTime, int addInterval)	//	Interval unit is millisecond
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(sinceTime);
        calendar.add(Calendar.MILLISECOND, addInterval);

        return calendar.getTime();
    }
}
