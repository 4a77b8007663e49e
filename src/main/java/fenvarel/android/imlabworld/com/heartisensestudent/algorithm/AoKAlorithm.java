/*
 * Turns live depth and pressure samples into finished compression and breath strokes, groups them
 * into numbered cycles of one HSCPRResult, and at the end passes that result to
 * StudentScoreSystem. addDistance and addPress both time their sample through sampleTime on one
 * shared AokTimeManager clock and feed it to the open stroke. A stroke moves into curCycle's list
 * only once it ends. The two entry points share state, curCycle and the open strokes, so a breath
 * that starts takes the state out of PRESS and makes the next compression open a new cycle. finish
 * must run before getStudentMainDbHelper, which reads the span and score that finish writes.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import android.content.Context;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRAlgorithmFocusingState;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.BleDeviceInfoModel;
import fenvarel.android.imlabworld.com.heartisensestudent.viewmodel.StudentMainDbHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns the kit's sample streams into strokes and cycles. Compression samples are depths in mm,
 * four per packet at 25 ms, indexed timeStep*4+i; breath samples are the kit's pressure times 10,
 * two per packet at 50 ms, indexed timeStep*2+i. Both are timed on the compression counter, which
 * wraps at 1024.
 * <p>
 * States: PRESS while compressions come; BREATH when a breath starts (breaths used) or, with
 * breaths used, when compressions stop; HANDSOFFTIME when compressions stop without breaths; the
 * next compression goes back to PRESS and opens a new cycle, or gives FINISH once the target
 * number of cycles (pref "cycle": 0-4 for 1-5 cycles, 5 unlimited) is done.
 */
public class AoKAlorithm {

    /**
     * A compression starts when the depth passes this, in mm.
     */
    public static final int DEPTH_ABSOLUTE_ENTER_THRESHOLD = 10;

    // The maximum is found once the depth falls this far below it (mm).
    private static final int DEPTH_MAX_DROP = 3;
    // After the maximum, the release ends at this depth or below (mm),
    private static final int DEPTH_RELEASED = 2;
    // or when the depth rises this far above the lowest point of the release again (mm),
    private static final int DEPTH_RISE = 3;
    // or when the lowest point has not changed for this long (ms).
    private static final int RECOIL_SETTLE_TIME = 250;

    // Compressions stopped for this long leave PRESS (ms).
    private static final int HANDS_OFF_ENTER_TIME = 2000;

    // A breath starts above the base by the larger of this (raw units)
    private static final int BREATH_MIN_ENTER = 100;
    // and this percentage of the device's breath calibration, and ends back below it.
    private static final int BREATH_ENTER_PERCENT = 5;
    // Volumes that fill the calibrated pressure range, in mL. The breath calibration maps a good
    // breath to 62% of that range: about 500 mL for adults and children, 62 mL for infants.
    private static final int BREATH_FULL_VOLUME = 800;
    private static final int BREATH_FULL_VOLUME_INFANT = 100;

    /**
     * Every tick difference is taken modulo this, so a step from 1023 to 0 counts as one step.
     */
    private static final int COUNTER_WRAP = 1024;
    // Samples up to this many steps behind the clock come from the packet already counted.
    private static final int LATE_STEPS = 8;

    /**
     * Read again on each breath sample for breathCalibration and hsManikinAge, so the current
     * field values of this object are used, not those at construction.
     */
    private BleDeviceInfoModel bleDeviceInfoModel;
    private AokTimeManager timeManager = new AokTimeManager();
    /**
     * Grows as cycles open; finish hands it to the scorer and getStudentMainDbHelper reads it
     * afterwards.
     */
    private HSCPRResult result = new HSCPRResult();

    /**
     * Starts in PRESS, and the hands-off check needs a cycle with a finished compression, so
     * waiting before the first compression is never counted as a pause.
     */
    private HSCPRAlgorithmFocusingState state = HSCPRAlgorithmFocusingState.PRESS;
    private boolean useBreath = false;
    // 0 for no limit
    private int targetCycles;

    /**
     * Null until the first compression or breath opens cycle 1; after that it is always the last
     * entry of result.cycles.
     */
    private HSCPRCycle curCycle = null;
    /**
     * The compression in progress; it joins a cycle's list only through addCompression, and
     * callers clear this field afterwards.
     */
    private CompStroke compStroke = null;
    private BreathStroke breathStroke = null;
    /**
     * Lowest depth since the last compression ended, handed to the next stroke as minimaBeforeMax;
     * because it starts at 0, it can only be 0 or below until a compression has ended.
     */
    private int lowDepth = 0;
    /**
     * -1 means no breath sample yet; the first one sets the base.
     */
    private int breathBase = -1;
    private int breathPeak = 0;

    private Date evaluationStartTime;
    /**
     * Latest sample time; finish uses it as the session end, so idle time after the last sample is
     * not counted.
     */
    private Date lastSampleTime = null;

    /**
     * Reads the guideline and the cycle target from the settings.
     */
    public AoKAlorithm(Context context, BleDeviceInfoModel bleDeviceInfoModel) {
        this.bleDeviceInfoModel = bleDeviceInfoModel;
        StudentSenseLib studentSenseLib = new StudentSenseLib();
        result.guideline = studentSenseLib.getGuideLine(context);
        int cycle = studentSenseLib.getCycle(context);
        // Pref 0 gives 1 cycle and 4 gives 5; 5 or more gives 0, which startCompression treats as
        // no limit.
        targetCycles = (cycle >= 5) ? 0 : cycle + 1;
        if (bleDeviceInfoModel.hsModelIdentifier != null)
            result.manikin = bleDeviceInfoModel.hsModelIdentifier.manikin;
        evaluationStartTime = new Date();
    }

    public HSCPRAlgorithmFocusingState getState() {
        return state;
    }

    public void setState(HSCPRAlgorithmFocusingState state) {
        this.state = state;
    }

    /**
     * Off: breath samples are ignored and addPress returns null.
     */
    public void setUseBreath(boolean useBreath) {
        this.useBreath = useBreath;
    }

    /**
     * Time of the first sample; the construction time until one came.
     */
    public Date getEvaluationStartTime() {
        return evaluationStartTime;
    }

    /**
     * One compression sample: raw is the depth in mm, index timeStep*4+i. completeStroke is set on
     * the sample where a compression ends, stroke while one is in progress and, on the sample where
     * one ends with no new one started, to the compression that ended (the remote screens read the
     * rate and depth of a finished compression only while stroke is set).
     */
    public HSCPRAlgorithmUIResult addDistance(int raw, int index) {
        HSCPRAlgorithmUIResult uiResult = new HSCPRAlgorithmUIResult();
        // Compression samples tick once per sample, so index modulo 1024 is the counter value:
        // timeStep 300 with i 2 is index 1202, which gives tick 178.
        uiResult.now = sampleTime(index % COUNTER_WRAP);
        uiResult.depth = raw;

        // After FINISH the sample is still timed and reported, but no stroke, cycle or span
        // changes.
        if (state != HSCPRAlgorithmFocusingState.FINISH) {
            markSample(uiResult.now);
            // An open stroke takes the sample; otherwise the sample only lowers lowDepth for the
            // next stroke.
            if (compStroke != null)
                uiResult.completeStroke = trackCompression(raw, uiResult.now);
            else
                lowDepth = Math.min(lowDepth, raw);

            // This check runs after tracking, so a sample that ends a compression by rising can
            // start the next one at once. With recoil 8, depth 12 ends the old stroke and opens a
            // new one.
            if (compStroke == null && raw > DEPTH_ABSOLUTE_ENTER_THRESHOLD)
                startCompression(raw, uiResult.now);

            // Example: the last compression ended at t and this sample is at t + 2.0 s, so 2.0 ×
            // 1000 reaches 2000 and the state leaves PRESS. An open stroke, or a cycle without a
            // finished compression, blocks the change.
            if (state == HSCPRAlgorithmFocusingState.PRESS && compStroke == null && curCycle != null
                    && curCycle.getLastCompEndTime() != null
                    && StudentSenseLib.timeIntervalSecond(uiResult.now, curCycle.getLastCompEndTime()) * 1000 >= HANDS_OFF_ENTER_TIME) {
                state = useBreath ? HSCPRAlgorithmFocusingState.BREATH : HSCPRAlgorithmFocusingState.HANDSOFFTIME;
            }
        }

        uiResult.state = state;
        uiResult.curCycle = curCycle;
        uiResult.stroke = compStroke != null ? compStroke : uiResult.completeStroke;
        return uiResult;
    }

    /**
     * One breath sample: raw is the kit's pressure times 10, index timeStep*2+i. stroke is the
     * breath in progress, or the one that ended on this sample (then isValid). volume is the live
     * volume in mL. Returns null when breaths are not used.
     */
    public HSCPRAlgorithmUIResult addPress(int raw, int index) {
        if (!useBreath)
            return null;

        HSCPRAlgorithmUIResult uiResult = new HSCPRAlgorithmUIResult();
        // Breath samples come at half the compression rate, so index * 2 places them on the
        // compression tick. For timeStep 10 and i 1, index 21 gives tick 42, two ticks after that
        // packet's first compression sample at 40.
        uiResult.now = sampleTime((index * 2) % COUNTER_WRAP);

        // With no breath open, a pressure below the base resets the base at once; the base only
        // rises slowly, through the drift below.
        if (breathBase < 0 || (breathStroke == null && raw < breathBase))
            breathBase = raw;
        int delta = raw - breathBase;
        // Volume is computed before the FINISH check, so live volume is still reported after the
        // session ends.
        uiResult.volume = toVolume(delta);

        if (state != HSCPRAlgorithmFocusingState.FINISH) {
            markSample(uiResult.now);
            // Example: calibration 1000 gives 50, so the floor of 100 applies; calibration 4000
            // gives 200.
            int enter = Math.max(BREATH_MIN_ENTER, bleDeviceInfoModel.breathCalibration * BREATH_ENTER_PERCENT / 100);
            if (breathStroke == null) {
                // Otherwise the base creeps toward raw by a sixteenth of the gap, truncated toward
                // zero. Base 500 with raw 532 moves it to 502, and any gap under 16 leaves it in
                // place.
                if (delta > enter) {
                    // A breath before any compression opens cycle 1, so stroke.cycle is never
                    // null.
                    if (curCycle == null)
                        openCycle(uiResult.now);
                    BreathStroke stroke = new BreathStroke();
                    stroke.start = uiResult.now;
                    stroke.entered = true;
                    stroke.inhale = uiResult.volume;
                    stroke.cycle = curCycle;
                    if (!curCycle.breathStrokes.isEmpty())
                        stroke.prevStroke = curCycle.breathStrokes.get(curCycle.breathStrokes.size() - 1);
                    breathStroke = stroke;
                    breathPeak = delta;
                    // BREATH is set even from PRESS, so the next compression sees state != PRESS
                    // and opens a new cycle if this one already has compressions.
                    state = HSCPRAlgorithmFocusingState.BREATH;
                    uiResult.stroke = stroke;
                } else {
                    // the resting pressure drifts slowly
                    breathBase += (raw - breathBase) / 16;
                }
            } else {
                BreathStroke stroke = breathStroke;
                // The falling edge is taken once, when the rise drops more than the entry
                // threshold below the peak: with peak 600 and enter 100, that happens below 500.
                if (delta > breathPeak) {
                    breathPeak = delta;
                    stroke.inhale = Math.max(stroke.inhale, uiResult.volume);
                } else if (stroke.fallingEdgeTime == null && delta < breathPeak - enter) {
                    stroke.maxFound = true;
                    stroke.exitable = true;
                    stroke.fallingEdgeTime = uiResult.now;
                }
                // The breath ends back within enter of the base, and one that never met the
                // falling-edge test gets the edge stamped here. The state stays BREATH until a
                // compression comes.
                if (delta <= enter) {
                    if (stroke.fallingEdgeTime == null)
                        stroke.fallingEdgeTime = uiResult.now;
                    addBreath(stroke, uiResult.now);
                }
                uiResult.stroke = stroke;
            }
        }

        uiResult.state = state;
        uiResult.curCycle = curCycle;
        return uiResult;
    }

    /**
     * Closes the open strokes and the last cycle, stamps the session's span and scores it with
     * StudentScoreSystem. Leaves the state at FINISH; later samples are ignored.
     */
    public HSCPRResult finish(Context context) {
        // Before any sample has come, the end falls back to the wall clock.
        Date end = (lastSampleTime != null) ? lastSampleTime : new Date();

        if (compStroke != null) {
            // A compression whose maximum was never found has no falling edge and is dropped, not
            // counted.
            if (compStroke.fallingEdgeTime != null)
                addCompression(compStroke, end);
            compStroke = null;
        }
        // An open breath is always kept, with its falling edge set to the end if it has none.
        if (breathStroke != null) {
            if (breathStroke.fallingEdgeTime == null)
                breathStroke.fallingEdgeTime = end;
            addBreath(breathStroke, end);
        }
        // The last cycle's hands-off time runs to the session end.
        if (curCycle != null)
            closeHandsOff(curCycle, end);

        state = HSCPRAlgorithmFocusingState.FINISH;
        result.date = evaluationStartTime;
        result.end = end;

        return new StudentScoreSystem(context).Analyze(result);
    }

    /**
     * The main row of the finished session: start date (year since 1900, month 1-12), cycles,
     * duration, device, guideline raw value, manikin, age code and the four scores.
     */
    public StudentMainDbHelper getStudentMainDbHelper(Context context, BleDeviceInfoModel bleDeviceInfoModel) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(result.date);
        // Whole seconds, truncated: 125.7 s becomes 125, stored as 2 minutes and 5 seconds.
        int seconds = (int) StudentSenseLib.timeIntervalSecond(result.end, result.date);

        return new StudentMainDbHelper(
                calendar.get(Calendar.YEAR) - 1900,
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                result.cycles.size(),
                seconds / 60,
                seconds % 60,
                bleDeviceInfoModel.nickName,
                result.guideline,
                (result.manikin != null) ? result.manikin.toString() : null,
                HSManikinAge.getStringValue(bleDeviceInfoModel.hsManikinAge),
                result.score.overall,
                result.score.compression,
                result.score.breath,
                result.score.fraction);
    }

    /**
     * Steps the compression counter forward through AokTimeManager. A sample a few steps behind
     * (a breath sample of a packet whose compressions came first, or the other way round) is
     * placed before the clock without moving it.
     */
    private Date sampleTime(int tick) {
        if (timeManager.now != null) {
            // Steps forward from prevDate around the wrap. prevDate 1020 with tick 3 gives 7
            // steps. Tick 1018 gives 1022, which lies within the last 8, so that sample is 2 steps
            // late and is placed 2 ideal intervals before now.
            int steps = (tick - timeManager.prevDate + COUNTER_WRAP) % COUNTER_WRAP;
            // Same tick as the last advance: both streams' samples of that tick share one time.
            if (steps == 0)
                return timeManager.now;
            if (steps >= COUNTER_WRAP - LATE_STEPS)
                return timeManager.addTimeInterval(timeManager.now, -(COUNTER_WRAP - steps) * (int) timeManager.COMPRESS_IDEAL_INTERVAL);
        }
        // Every other case, including the first sample, moves the clock.
        timeManager.advance(tick);
        return timeManager.now;
    }

    private void markSample(Date now) {
        // The first sample replaces the construction time, and a late sample may move the start
        // earlier.
        if (lastSampleTime == null || now.before(evaluationStartTime))
            evaluationStartTime = now;
        if (lastSampleTime == null || now.after(lastSampleTime))
            lastSampleTime = now;
    }

    /**
     * A new compression goes into the current cycle while in PRESS. After a pause it opens the
     * next cycle, or finishes when the target number of cycles is done.
     */
    private void startCompression(int depth, Date now) {
        // The first compression opens cycle 1. Otherwise a new cycle opens only for a compression
        // after a pause in a cycle that already has compressions, so a cycle opened by a breath
        // keeps its first compression.
        if (curCycle == null) {
            openCycle(now);
        } else if (state != HSCPRAlgorithmFocusingState.PRESS && !curCycle.compStrokes.isEmpty()) {
            // Example: with target 2 and two cycles done, the session ends here; this compression
            // is not recorded and later samples are ignored.
            if (targetCycles > 0 && result.cycles.size() >= targetCycles) {
                closeHandsOff(curCycle, now);
                state = HSCPRAlgorithmFocusingState.FINISH;
                return;
            }
            openCycle(now);
        }
        state = HSCPRAlgorithmFocusingState.PRESS;

        CompStroke stroke = new CompStroke();
        stroke.start = now;
        stroke.entered = true;
        stroke.maxDepth = depth;
        stroke.minimaBeforeMax = lowDepth;
        stroke.cycle = curCycle;
        if (!curCycle.compStrokes.isEmpty())
            stroke.prevStroke = curCycle.compStrokes.get(curCycle.compStrokes.size() - 1);
        compStroke = stroke;
    }

    /**
     * Follows the open compression to its maximum, then through its release. Returns the stroke
     * on the sample where it ends.
     */
    private CompStroke trackCompression(int depth, Date now) {
        CompStroke stroke = compStroke;
        if (!stroke.maxFound) {
            // The maximum counts as found once depth is 3 below it: max 20 qualifies at depth 17
            // but not at 18.
            if (depth > stroke.maxDepth) {
                stroke.maxDepth = depth;
            } else if (depth <= stroke.maxDepth - DEPTH_MAX_DROP) {
                stroke.maxFound = true;
                stroke.exitable = true;
                stroke.fallingEdgeTime = now;
                stroke.recoilDepth = depth;
                stroke.recoilDepthUpdatedDate = now;
            }
            // Before the maximum, or while still above 2 mm after it, the stroke waits; at 2 mm or
            // less it ends on this same sample below.
            if (!stroke.maxFound || depth > DEPTH_RELEASED)
                return null;
        }

        if (depth < stroke.recoilDepth) {
            stroke.recoilDepth = depth;
            stroke.recoilDepthUpdatedDate = now;
        }
        // The release stays open only while all three conditions hold. Example: recoil 5 is set at
        // t; depth 7 at t + 100 ms waits, depth 8 ends it by rising, and depth 6 at t + 250 ms
        // ends it by settling.
        if (depth > DEPTH_RELEASED && depth < stroke.recoilDepth + DEPTH_RISE
                && StudentSenseLib.timeIntervalSecond(now, stroke.recoilDepthUpdatedDate) * 1000 < RECOIL_SETTLE_TIME)
            return null;

        addCompression(stroke, now);
        compStroke = null;
        // The end depth becomes the start of the next minima search.
        lowDepth = depth;
        return stroke;
    }

    /**
     * Links the stroke after its predecessor and appends it; it does not clear compStroke, so
     * callers must.
     */
    private void addCompression(CompStroke stroke, Date end) {
        stroke.end = end;
        stroke.decided = true;
        if (stroke.prevStroke != null)
            stroke.prevStroke.nextStroke = stroke;
        stroke.cycle.compStrokes.add(stroke);
    }

    private void addBreath(BreathStroke stroke, Date end) {
        stroke.end = end;
        stroke.decided = true;
        if (stroke.prevStroke != null)
            stroke.prevStroke.nextStroke = stroke;
        stroke.cycle.breathStrokes.add(stroke);
        breathStroke = null;
    }

    private void openCycle(Date now) {
        if (curCycle != null)
            closeHandsOff(curCycle, now);
        // Numbers follow the list size, so the first cycle is 1.
        curCycle = new HSCPRCycle(result, result.cycles.size() + 1, now);
        result.cycles.add(curCycle);
    }

    private void closeHandsOff(HSCPRCycle cycle, Date until) {
        Date lastEnd = cycle.getLastCompEndTime();
        // The result is clamped at 0, for example when a late sample stamps until before the last
        // compression end.
        if (lastEnd != null)
            cycle.handsofftime = Math.max(0, StudentSenseLib.timeIntervalSecond(until, lastEnd));
    }

    /**
     * Pressure above the resting base to mL, through the device's breath calibration (the
     * pressure range, same units). 0 when the kit is not calibrated.
     */
    private int toVolume(int delta) {
        int calibration = bleDeviceInfoModel.breathCalibration;
        // No calibration, or pressure at or below the base, gives 0 rather than dividing by zero
        // or going negative.
        if (calibration <= 0 || delta <= 0)
            return 0;
        int fullVolume = HSManikinAge.Infant.equals(bleDeviceInfoModel.hsManikinAge) ? BREATH_FULL_VOLUME_INFANT : BREATH_FULL_VOLUME;
        // Computed through long so the product cannot overflow. Example: calibration 1000 and
        // delta 620 give 496 mL for an adult and 62 mL for an infant.
        return (int) ((long) delta * fullVolume / calibration);
    }
}
