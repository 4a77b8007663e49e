/*
 * Drives AoKAlorithm with made-up kit streams and checks several results: the states it passes
 * through, the per-cycle counts, timings and scores in the HSCPRResult that finish returns, and
 * the saved rows built from that result. Stream fills a depth list (one sample per 25 ms) and a
 * breath list (one per 50 ms) side by side, so each stays at two depth samples per breath sample.
 * feed replays them in the training slot's packet order, while the second test replays them breath
 * first. Each test stores its cycle setting before building the algorithm; the expected states
 * show that this setting decides whether and when FINISH comes.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Feeds made-up kit streams packet by packet the way CPRTrainingSlotFragment does: four depth
 * samples (mm) at timeStep*4+i, then two breath samples (kit pressure x10) at timeStep*2+i, with the
 * screen's early returns on a state change.
 */
@RunWith(RobolectricTestRunner.class)
public class AoKAlorithmTest {

    /**
     * Resting pressure level. Compression and pause samples carry exactly this value, and breaths
     * add a half-sine rise on top of it.
     */
    private static final int BREATH_BASE = 20000;
    /**
     * Stored as the kit's breathCalibration and also used by breaths to turn a volume into a
     * pressure rise, so both sides use one scale: 500 ml gives 500 * 5000 / 800 = 3125 above
     * BREATH_BASE.
     */
    private static final int CALIBRATION = 5000;

    private Context context;
    private BleDeviceInfoModel kit;

    /**
     * Settings are written before each test builds its algorithm. Guideline 14 and patient "A"
     * come back later as the saved row's manikin and manikin_age.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        StudentSenseLib settings = new StudentSenseLib();
        settings.saveGuideLine(context, 14); // AHA 2020
        settings.savePatient(context, "A");
        settings.setUseCompRate(context, true);

        // nickName comes back as the saved device_name; the model, age and calibration are what
        // the algorithm is given about the kit.
        kit = new BleDeviceInfoModel(1, "Student 1");
        kit.nickName = "Kit 7";
        kit.hsModelIdentifier = new HSModelIdentifier("UU02AN");
        kit.hsManikinAge = HSManikinAge.Adult;
        kit.breathCalibration = CALIBRATION;
    }

    /** Depth samples every 25 ms and breath samples every 50 ms, built side by side. */
    private static class Stream {
        List<Integer> depth = new ArrayList<>();
        List<Integer> breath = new ArrayList<>();

        /** n compressions of peakMm, one every period samples (25 ms each). */
        Stream compressions(int n, int peakMm, int period) {
            // Pressing takes 8/11 of the period and the rest stays at 0. For period 22, down = 16,
            // so samples 0 to 15 follow a half sine up to peakMm and 6 samples stay 0. For period
            // 12, down = 96 / 11 = 8, so 4 samples stay 0.
            int down = period * 8 / 11;
            for (int s = 0; s < n; s++) {
                for (int k = 0; k < period; k++)
                    depth.add(k < down ? (int) Math.round(peakMm * Math.sin(Math.PI * k / down)) : 0);
                // Half as many breath samples as depth samples keep both lists covering the same
                // time.
                for (int k = 0; k < period / 2; k++)
                    breath.add(BREATH_BASE);
            }
            return this;
        }

        /**
         * Each 50 ms step adds two depth zeros and one resting breath sample. ms is cut down to a
         * multiple of 50, so pause(1000) adds 40 depth samples and pause(30) adds nothing.
         */
        Stream pause(int ms) {
            for (int k = 0; k < ms / 50; k++) {
                depth.add(0);
                depth.add(0);
                breath.add(BREATH_BASE);
            }
            return this;
        }

        /** n breaths of about ml each: 1.5 s of air in and out, then 0.5 s rest. */
        Stream breaths(int n, int ml) {
            int peak = ml * CALIBRATION / 800;
            for (int b = 0; b < n; b++) {
                // Each breath is 40 breath samples (2 s) with 80 depth zeros beside them. The
                // first 30 samples (1.5 s) rise and fall as a half sine peaking at k = 15, and the
                // last 10 stay at the base.
                for (int k = 0; k < 40; k++) {
                    breath.add(BREATH_BASE + (k < 30 ? (int) Math.round(peak * Math.sin(Math.PI * k / 30)) : 0));
                    depth.add(0);
                    depth.add(0);
                }
            }
            return this;
        }
    }

    /** Runs the stream through the algorithm as the training slot does; returns the states seen. */
    private List<HSCPRAlgorithmFocusingState> feed(AoKAlorithm algorithm, Stream stream, boolean useBreath) {
        List<HSCPRAlgorithmFocusingState> states = new ArrayList<>();
        HSCPRAlgorithmFocusingState screen = algorithm.getState();
        states.add(screen);
        // Starting at 250 makes the counter wrap after six packets. The times passed to
        // addDistance then drop from 1023 to 0, and those passed to addPress from 511 to 0, early
        // in every stream.
        int timeStep = 250; // the kit's packet counter wraps at 256
        // Only whole packets of four depth samples are fed; a remainder of one to three samples is
        // dropped.
        for (int p = 0; p * 4 + 3 < stream.depth.size(); p++, timeStep = (timeStep + 1) % 256) {
            if (screen == HSCPRAlgorithmFocusingState.FINISH)
                break;
            // Breaking out of this block on a state change skips the rest of the packet's samples,
            // the way the screen returns early.
            packet:
            {
                for (int i = 0; i < 4; i++) {
                    algorithm.addDistance(stream.depth.get(p * 4 + i), timeStep * 4 + i);
                    if (algorithm.getState() != screen)
                        break packet;
                }
                // screen is the state at the packet's start. So breath samples are dropped for
                // every packet that began in HANDSOFFTIME or when breath is off, and their indices
                // are never used later.
                if (useBreath && screen != HSCPRAlgorithmFocusingState.HANDSOFFTIME) {
                    for (int i = 0; i < 2; i++) {
                        algorithm.addPress(stream.breath.get(p * 2 + i), timeStep * 2 + i);
                        if (algorithm.getState() != screen)
                            break packet;
                    }
                }
            }
            // Only changes are added, so the list holds the distinct states in order, starting
            // with the initial one.
            if (algorithm.getState() != screen) {
                screen = algorithm.getState();
                states.add(screen);
            }
        }
        return states;
    }

    @Test
    public void twoCyclesWithBreathsAreCountedJudgedTimedScoredAndSaved() throws Exception {
        new StudentSenseLib().saveCycle(context, 1); // two cycles
        AoKAlorithm algorithm = new AoKAlorithm(context, kit);
        algorithm.setState(HSCPRAlgorithmFocusingState.PRESS);
        algorithm.setUseBreath(true);

        // 110/min is one compression every 22 samples (0.55 s, 109 by falling edges).
        Stream stream = new Stream()
                .compressions(30, 55, 22).pause(1000).breaths(2, 500).pause(500)
                .compressions(30, 55, 22).pause(2500).breaths(2, 500)
                .compressions(1, 55, 22);
        // The stream runs 16.5 s of compressions, 1 s pause, two 2 s breaths, 0.5 s pause, 16.5 s
        // of compressions, 2.5 s pause, two breaths, and one last compression after them.
        List<HSCPRAlgorithmFocusingState> states = feed(algorithm, stream, true);

        // a breath leaves PRESS in cycle 1, two seconds without compressions in cycle 2
        assertEquals(List.of(HSCPRAlgorithmFocusingState.PRESS, HSCPRAlgorithmFocusingState.BREATH,
                HSCPRAlgorithmFocusingState.PRESS, HSCPRAlgorithmFocusingState.BREATH,
                HSCPRAlgorithmFocusingState.FINISH), states);

        HSCPRResult result = algorithm.finish(context);
        assertEquals(2, result.cycles.size());
        for (HSCPRCycle cycle : result.cycles) {
            assertEquals(30, (int) cycle.getCompCount(HSManikinAge.Adult).get("correct"));
            assertEquals(30, (int) cycle.getCompCount(HSManikinAge.Adult).get("count"));
            assertEquals(2, (int) cycle.getBreathCount(HSManikinAge.Adult).get("correct"));
            // Stroke 5 lies mid-cycle, away from a cycle's first stroke, which has no rate of its
            // own.
            assertEquals(109, cycle.compStrokes.get(5).getCPM());
            assertEquals(55, cycle.compStrokes.get(5).maxDepth);
            assertTrue(cycle.breathStrokes.get(0).inhale >= 480 && cycle.breathStrokes.get(0).inhale <= 500);
        }
        // end of the last compression to the next one: 0.125 + 1 + 4 + 0.5 + 0.025 s
        assertEquals(5.65, result.cycles.get(0).handsofftime, 0.06);
        // 6.65 s: unlike cycle 1, no pause lies between the breaths and the next compression.
        assertEquals(0.125 + 2.5 + 4 + 0.025, result.cycles.get(1).handsofftime, 0.06);

        // scored by StudentScoreSystem: good depth, rate, recoil, volume and fraction
        assertTrue(result.score.overall >= 90);
        assertEquals(100, result.score.depth);
        assertEquals(100, result.score.volume);

        StudentMainDbHelper main = algorithm.getStudentMainDbHelper(context, kit);
        Calendar start = Calendar.getInstance();
        start.setTime(result.date);
        // The row keeps the year as an offset from 1900 and the month counted from 1, while
        // Calendar counts months from 0.
        assertEquals(start.get(Calendar.YEAR) - 1900, main.year);
        assertEquals(start.get(Calendar.MONTH) + 1, main.month);
        assertEquals(start.get(Calendar.DAY_OF_MONTH), main.day);
        assertEquals(start.get(Calendar.HOUR_OF_DAY), main.hour);
        assertEquals(14, main.manikin);
        assertEquals("A", main.manikin_age);
        assertEquals("Anne", main.manikin_name);
        assertEquals("Kit 7", main.device_name);
        assertEquals(2, main.cycle_count);
        assertEquals(result.score.overall, main.main_score);
        assertEquals(result.score.fraction, main.hand_off_time_main_score);
        // The fed stream lasts about 45.5 s (16.5 + 1 + 4 + 0.5 + 16.5 + 2.5 + 4 + 0.55), so at
        // least 40 s of use must be stored.
        assertTrue(main.using_minute * 60 + main.using_sec >= 40);

        StudentResultCycleDataModel row = result.getStudentResultCylceDataModel(kit).get(0);
        JSONArray rates = new JSONArray(row.compress_rate_array);
        assertEquals(30, rates.length());
        // Index 1 is the first stroke with a predecessor: 22 samples of 25 ms give 0.55 s, and 60
        // / 0.55 = 109.09 gives the 109 checked next.
        assertEquals(0.55, rates.getDouble(1), 1e-9);
        assertEquals(109, new JSONArray(row.compress_rate_cpm_array).getInt(1));
        assertEquals(55, new JSONArray(row.compress_max_depth_array).getInt(29));
        assertEquals(2, new JSONArray(row.breath_volume_array).length());
        assertEquals(55, row.compressDepth);
        assertEquals(30, row.compressCorrectCount);
        assertTrue(row.compressRate > 1600 && row.compressRate < 1660); // ~16.3 s of compressions
        assertTrue(row.breathVolume >= 480 && row.breathVolume <= 500);
        // Cycle 1's 5.65 s of hands-off time is stored with the fraction dropped.
        assertEquals(5, (int) row.handOffTime);
    }

    @Test
    public void remoteScreensFeedingBreathFirstKeepOneClock() {
        // RemoteTabViewModel, DeepLinkFlowViewModel and SessionTraningFragment feed both breath
        // samples of a packet before its four depth samples, and never skip any.
        new StudentSenseLib().saveCycle(context, 5); // unlimited
        AoKAlorithm algorithm = new AoKAlorithm(context, kit);
        algorithm.setState(HSCPRAlgorithmFocusingState.PRESS);
        algorithm.setUseBreath(true);
        Stream stream = new Stream().compressions(30, 55, 22).pause(500).breaths(2, 500).pause(500)
                .compressions(30, 55, 22);
        // Starting at 200 makes the counter wrap after 56 packets, well inside the first 165
        // packets of compressions.
        int timeStep = 200;
        // Unlike feed, each packet's breath samples go in before its depth samples, and no sample
        // is skipped on a state change.
        for (int p = 0; p * 4 + 3 < stream.depth.size(); p++, timeStep = (timeStep + 1) % 256) {
            for (int i = 0; i < 2; i++)
                algorithm.addPress(stream.breath.get(p * 2 + i), timeStep * 2 + i);
            for (int i = 0; i < 4; i++)
                algorithm.addDistance(stream.depth.get(p * 4 + i), timeStep * 4 + i);
        }
        // With unlimited cycles no FINISH comes, so the last compressions leave the state in
        // PRESS.
        assertEquals(HSCPRAlgorithmFocusingState.PRESS, algorithm.getState());

        HSCPRResult result = algorithm.finish(context);
        assertEquals(2, result.cycles.size());
        HSCPRCycle first = result.cycles.get(0);
        assertEquals(109, first.compStrokes.get(29).getCPM());
        // the first breath starts 0.5 s + 125 ms after the last compression ended
        assertEquals(0.675, StudentSenseLib.timeIntervalSecond(first.breathStrokes.get(0).start,
                first.getLastCompEndTime()), 0.03);
        // 5.15 s: the 0.5 s pause, 4 s of breaths and the 0.5 s pause after them, with the same
        // 0.125 s and 0.025 s at the ends as in the first test.
        assertEquals(0.125 + 0.5 + 4 + 0.5 + 0.025, first.handsofftime, 0.03);
        assertEquals(30, result.cycles.get(1).compStrokes.size());
    }

    @Test
    public void handsOnlyShallowOrFastCompressionsAreJudgedWrongAndScoredLower() {
        new StudentSenseLib().saveCycle(context, 0); // one cycle
        // Period 12 is 12 x 25 ms = 0.3 s per compression, which is 200/min.
        int[][] series = {{55, 22}, {35, 22}, {55, 12}}; // good, shallow, 200/min
        int[] correct = new int[3];
        int[] overall = new int[3];
        for (int s = 0; s < series.length; s++) {
            AoKAlorithm algorithm = new AoKAlorithm(context, kit);
            algorithm.setState(HSCPRAlgorithmFocusingState.PRESS);
            algorithm.setUseBreath(false);
            // The 3 s pause is what moves PRESS to HANDSOFFTIME, and the single compression after
            // it ends the one cycle with FINISH.
            Stream stream = new Stream().compressions(30, series[s][0], series[s][1]).pause(3000)
                    .compressions(1, 55, 22);
            assertEquals(List.of(HSCPRAlgorithmFocusingState.PRESS, HSCPRAlgorithmFocusingState.HANDSOFFTIME,
                    HSCPRAlgorithmFocusingState.FINISH), feed(algorithm, stream, false));
            assertEquals(null, algorithm.addPress(BREATH_BASE, 0));

            HSCPRResult result = algorithm.finish(context);
            assertEquals(1, result.cycles.size());
            HSCPRCycle cycle = result.cycles.get(0);
            assertEquals(30, (int) cycle.getCompCount(HSManikinAge.Adult).get("count"));
            // For period 22 this is about 0.125 + 3 + 0.025 = 3.15 s.
            assertTrue(cycle.handsofftime > 3.0 && cycle.handsofftime < 3.3);
            correct[s] = cycle.getCompCount(HSManikinAge.Adult).get("correct");
            overall[s] = result.score.overall;
        }
        assertEquals(30, correct[0]);
        assertEquals(0, correct[1]);
        assertEquals(1, correct[2]); // a cycle's first stroke has no rate and counts as 110/min
        assertTrue(overall[1] < overall[0] - 30);
        assertTrue(overall[2] < overall[0] - 30);
    }

    /** Compressions of good depth and rate that never release (recoil score 0) score no compression points. */
    @Test
    public void noRecoilAtAllGivesNoCompressionScore() {
        // The result is built and scored by hand, with no algorithm in between, so only
        // StudentScoreSystem is tested.
        HSCPRResult result = new HSCPRResult();
        HSCPRCycle cycle = new HSCPRCycle(result, 1, new Date(0));
        for (int i = 0; i < 30; i++) {
            CompStroke stroke = new CompStroke();
            // Strokes start every 550 ms, the 109/min of the other tests, and reach the falling
            // edge 250 ms in.
            stroke.start = new Date(i * 550L);
            stroke.fallingEdgeTime = new Date(i * 550L + 250);
            stroke.maxDepth = 55;
            stroke.recoilDepth = 25;
            cycle.compStrokes.add(stroke);
        }
        result.cycles.add(cycle);
        new StudentScoreSystem(context).Analyze(result);
        assertEquals(100, result.score.depth);
        assertEquals(0, result.score.compression);
    }
}
