/*
 * Collects one session's cycles, time span, manikin and guideline, and flattens each cycle into a
 * StudentResultCycleDataModel row of counts, averages and JSON array strings. AoKAlorithm fills
 * the cycles and the span, StudentScoreSystem.Analyze writes the score, and the row builder reads
 * each cycle's strokes and hands-off time.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * One training session: its cycles, its time span, the manikin and guideline it was judged
 * against, and the score StudentScoreSystem.Analyze writes.
 */
public class HSCPRResult {

    /**
     * Component scores, 0 to 100, as StudentScoreSystem.Analyze fills them.
     */
    public static class Score {
        public int overall;
        public int compression;
        public int breath;
        public int depth;
        public int compRate;
        public int recoil;
        public int fraction;
        public int volume;
        public String comments = "";
    }

    /**
     * Kept in cycle-number order, as AoKAlorithm appends them.
     */
    public ArrayList<HSCPRCycle> cycles = new ArrayList<>();
    public Score score = new Score();

    /**
     * Set by AoKAlorithm.finish: date to the first sample time and end to the last.
     */
    public Date date = null;
    public Date end = null;

    /**
     * Null when the device reported no model identifier.
     */
    public HSManikin manikin = null;

    /**
     * Raw CPR_GUIDELINE value, -1 for none.
     */
    public int guideline = -1;

    /**
     * One row per cycle for the result screens. compressRate is the cycle's compression time in
     * hundredths of a second (the sum of compress_rate_array), compressCPM and compressDepth (mm)
     * are averages over the cycle's compressions, breathVolume the average inhale in mL and
     * handOffTime the cycle's hands-off seconds. The array fields are JSON array text: rate as
     * seconds per compression, CPM, max and recoil depth and inhale as ints.
     */
    public ArrayList<StudentResultCycleDataModel> getStudentResultCylceDataModel(BleDeviceInfoModel bleDeviceInfoModel) {
        ArrayList<StudentResultCycleDataModel> list = new ArrayList<>();

        for (HSCPRCycle cycle : cycles) {
            StudentResultCycleDataModel model = new StudentResultCycleDataModel();

            // Counts use the device's manikin age, not the manikin field of this result.
            HashMap<String, Integer> compCount = cycle.getCompCount(bleDeviceInfoModel.hsManikinAge);
            // Both keys are always present, so unboxing always gets a value.
            model.compressCorrectCount = compCount.get("correct");
            model.compressTotalCount = compCount.get("count");

            StringBuilder rate = new StringBuilder("[");
            StringBuilder cpm = new StringBuilder("[");
            StringBuilder maxDepth = new StringBuilder("[");
            StringBuilder recoilDepth = new StringBuilder("[");
            double rateSum = 0;
            int cpmSum = 0, depthSum = 0;
            for (int i = 0; i < cycle.compStrokes.size(); i++) {
                // Example: falling edges at 1.00 s and 1.55 s give 0.55, while a first stroke from
                // 1.00 s to 1.40 s gives its own length, 0.40.
                CompStroke stroke = cycle.compStrokes.get(i);
                // From the previous falling edge, or the stroke's own length for a cycle's first.
                double interval = (stroke.prevStroke != null && stroke.prevStroke.fallingEdgeTime != null)
                        ? StudentSenseLib.timeIntervalSecond(stroke.fallingEdgeTime, stroke.prevStroke.fallingEdgeTime)
                        : StudentSenseLib.timeIntervalSecond(stroke.end, stroke.start);
                int strokeCpm = stroke.getCPM();
                // No comma comes before the first element, so a cycle without compressions gives
                // "[]".
                String separator = (i == 0) ? "" : ",";
                rate.append(separator).append(interval);
                cpm.append(separator).append(strokeCpm);
                maxDepth.append(separator).append(stroke.maxDepth);
                recoilDepth.append(separator).append(stroke.recoilDepth);
                rateSum += interval;
                cpmSum += strokeCpm;
                depthSum += stroke.maxDepth;
            }
            // With no compressions, the three averages keep the model's defaults instead of
            // dividing by zero.
            if (!cycle.compStrokes.isEmpty()) {
                // Example: intervals 0.55 and 0.60 sum to 1.15 s, which is stored as 115.
                model.compressRate = (int) Math.round(rateSum * 100);
                // Integer division truncates: CPM 110 and 113 average to 111, and depths 50 and 53
                // average to 51.
                model.compressCPM = cpmSum / cycle.compStrokes.size();
                model.compressDepth = depthSum / cycle.compStrokes.size();
            }
            model.compress_rate_array = rate.append("]").toString();
            model.compress_rate_cpm_array = cpm.append("]").toString();
            model.compress_max_depth_array = maxDepth.append("]").toString();
            model.compress_recoil_depth_array = recoilDepth.append("]").toString();

            HashMap<String, Integer> breathCount = cycle.getBreathCount(bleDeviceInfoModel.hsManikinAge);
            model.breathCorrectCount = breathCount.get("correct");
            model.breathTotalCount = breathCount.get("count");

            StringBuilder volume = new StringBuilder("[");
            int volumeSum = 0;
            for (int i = 0; i < cycle.breathStrokes.size(); i++) {
                BreathStroke stroke = cycle.breathStrokes.get(i);
                // inhale is the highest live volume reached during the breath, in mL.
                volume.append((i == 0) ? "" : ",").append(stroke.inhale);
                volumeSum += stroke.inhale;
            }
            // Truncated average: inhales 480 and 515 give 497.
            if (!cycle.breathStrokes.isEmpty())
                model.breathVolume = volumeSum / cycle.breathStrokes.size();
            model.breath_volume_array = volume.append("]").toString();

            // In seconds, as AoKAlorithm's closeHandsOff wrote it.
            model.handOffTime = cycle.handsofftime;

            list.add(model);
        }

        return list;
    }
}
