/*
 * Holds one snapshot of algorithm state for the screen. cycleCount returns breath or compression
 * counts from the current cycle, depending on the focus state, or zeroed "correct" and "count"
 * entries when there is no cycle. getHandsofftime gives seconds since the last compression ended.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;

import java.util.Date;
import java.util.HashMap;

public class HSCPRAlgorithmUIResult {
    //UI
    public Date now = null;

    public HSCPRAlgorithmFocusingState state = null;

    public HSCPRCycle curCycle = null;
    public HSCPRStroke stroke = null;
    public CompStroke completeStroke = null;
    public int depth;
    public int volume;

    public HashMap<String, Integer> cycleCount(HSManikinAge manikin)
    {
        if(curCycle != null)
        {
            if(state == HSCPRAlgorithmFocusingState.BREATH)
                return curCycle.getBreathCount(manikin);
            else
                return curCycle.getCompCount(manikin);
        }
        else
        {
            HashMap<String, Integer> initMap = new HashMap<String, Integer>();
            initMap.put("correct", 0);
            initMap.put("count", 0);

            return initMap;
        }
    }

    public HSCPRAlgorithmUIResult()
    {
    }


    public double getHandsofftime()
    {
        // Returns 0 when there is no cycle or no compression has ended; otherwise now must be set,
        // or the subtraction fails.
        if(curCycle == null || curCycle.getLastCompEndTime() == null)
            return 0;

        return StudentSenseLib.timeIntervalSecond(now, curCycle.getLastCompEndTime());
    }

}
