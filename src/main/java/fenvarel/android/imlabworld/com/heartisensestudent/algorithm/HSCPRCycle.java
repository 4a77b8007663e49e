/*
 * Holds one cycle's finished compression and breath strokes and its hands-off time, and counts how
 * many strokes of each kind pass their own isStrokeCorrect check for a given manikin age.
 * AoKAlorithm fills the lists and handsofftime; HSCPRResult reads them to build per-cycle rows.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One cycle of a session: the compressions up to a pause and the breaths given in that pause.
 * Only finished strokes are listed, so every stroke here has the time stamps its type needs.
 */
public class HSCPRCycle {

    /**
     * Entries are appended in the order strokes end, so each stroke's prevStroke is the entry
     * before it.
     */
    public ArrayList<CompStroke> compStrokes = new ArrayList<>();
    public ArrayList<BreathStroke> breathStrokes = new ArrayList<>();

    public Date startTime = null;

    /**
     * Seconds from the end of this cycle's last compression to the first compression of the next
     * cycle, or to the end of the session for the last cycle.
     */
    public double handsofftime = 0;

    /**
     * The session this cycle belongs to; strokes judge themselves against its guideline.
     */
    public HSCPRResult analysis = null;

    /**
     * Fixed at construction; AoKAlorithm passes the list size plus one.
     */
    private int cycleNum;

    public HSCPRCycle(HSCPRResult analysis, int cycleNum, Date startTime) {
        this.analysis = analysis;
        this.cycleNum = cycleNum;
        this.startTime = startTime;
    }

    /**
     * 1-based position of this cycle in the session.
     */
    public int getCycleNum() {
        return cycleNum;
    }

    /**
     * "count" is the number of compressions, "correct" those that pass isStrokeCorrect.
     */
    public HashMap<String, Integer> getCompCount(HSManikinAge manikin) {
        return count(compStrokes, manikin);
    }

    /**
     * "count" is the number of breaths, "correct" those that pass isStrokeCorrect.
     */
    public HashMap<String, Integer> getBreathCount(HSManikinAge manikin) {
        return count(breathStrokes, manikin);
    }

    /**
     * End of the last finished compression, or null when the cycle has none.
     */
    public Date getLastCompEndTime() {
        if (compStrokes.isEmpty())
            return null;
        // Entries are appended as strokes end, so the last one has the latest end.
        return compStrokes.get(compStrokes.size() - 1).end;
    }

    /**
     * The manikin age is passed through to each stroke. An empty list gives 0 for both keys, and
     * both keys are always present, so callers can unbox them.
     */
    private static HashMap<String, Integer> count(ArrayList<? extends HSCPRStroke> strokes, HSManikinAge manikin) {
        int correct = 0;
        for (HSCPRStroke stroke : strokes) {
            if (stroke.isStrokeCorrect(manikin))
                correct++;
        }
        HashMap<String, Integer> map = new HashMap<>();
        map.put("correct", correct);
        map.put("count", strokes.size());
        return map;
    }
}
