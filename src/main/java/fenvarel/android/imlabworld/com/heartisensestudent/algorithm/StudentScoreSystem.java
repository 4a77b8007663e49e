/*
 * Scores one CPR training session. The constructor reads the guideline, manikin age and scoring
 * switches once through StudentSenseLib and picks mapper parameter sets for depth and breath
 * volume. Analyze then walks each cycle's compression and breath strokes and averages per-stroke
 * mapper scores for depth, recoil, rate and volume. It also derives a hands-on fraction from the
 * summed stroke intervals over the session span, combines the parts by the compression/breath
 * weight, and writes truncated percentages into result.score. Settings changed after construction
 * take effect only in a new instance.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import android.content.Context;
import android.util.Log;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;

import java.util.ArrayList;
import java.util.Date;

public class StudentScoreSystem {

    private Context context;
    private StudentSenseLib studentSenseLib;
    /**
     * Copied from preferences in the constructor and only read by Analyze afterwards.
     */
    boolean useCompRecoil, useCompRate, useBreath, useFraction, useComp, useCompDepth, isBystander;
    /**
     * Weight of the compression score in the combined score; the breath volume score gets the
     * remainder, one minus this value.
     */
    double compBreathRatio;

    /**
     * Each metric uses a pair of mappers, and Analyze keeps the smaller of the two results for
     * every stroke.
     */
    StudentScoreMapper compCountMapper1 = new StudentScoreMapper(15, 30, 0, 100, 20, 25, 25, 75);
    StudentScoreMapper compCountMapper2 = new StudentScoreMapper(30, 45, 100, 0, 35, 40, 75, 25);

    StudentScoreMapper compRateMapper1 = new StudentScoreMapper(54.9, 100, 20, 100, 62.2, 92.7, 13.2, 86.8);
    StudentScoreMapper compRateMapper2 = new StudentScoreMapper(120, 165.1, 100, 20, 127.3, 157.8, 86.8, 13.2);

    StudentScoreMapper compRecoilMapper = new StudentScoreMapper(5, 18.1, 100, 0, 8.45, 14.65, 3.65, 96.35);

    StudentScoreMapper breathVolumeMapper1 = new StudentScoreMapper(0, 35, 35, 100, 13.3, 21.7, 35.9, 64.1);
    StudentScoreMapper breathVolumeMapper2 = new StudentScoreMapper(70, 105, 100, 35, 83.3, 91.7, 64.1, 35.9);

    StudentScoreMapper compDepthMapper1;
    StudentScoreMapper compDepthMapper2;
    StudentScoreMapper fractionMapper;
    boolean useBreathVolume = true;

    /**
     * Guideline and age pairs not listed below leave both depth mappers null. Analyze then stops
     * each cycle's stroke loop before any end time is recorded, so every compression-based score
     * stays zero.
     */
    public StudentScoreSystem(Context context) {
        this.context = context;
        studentSenseLib = new StudentSenseLib();
        // The raw int defaults to 1 when nothing is stored.
        CPR_GUIDELINE cpr_guideline = CPR_GUIDELINE.getGuidelineFromRawInt(studentSenseLib.getGuideLine(context));
        isBystander = cpr_guideline.iSPerformerBystander();
        HSManikinAge hsManikinAge = HSManikinAge.getEnumFromString(studentSenseLib.getPatient(context));
        // A null age from the conversion would make this switch throw a NullPointerException.
        switch (hsManikinAge) {
            case Adult:
                if (
                        cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                        cpr_guideline.equals(CPR_GUIDELINE.AHA_2020) ||
                        cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020) ||
                        cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015) ||
                        cpr_guideline.equals(CPR_GUIDELINE.ERC_2015)
                    ) {
                    compDepthMapper1 = new StudentScoreMapper(32, 50, 0, 100, 38, 44, 39.4, 60.6);
                    compDepthMapper2 = new StudentScoreMapper(60, 78, 100, 0, 66, 72, 60.6, 39.4);
                } else if (cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    compDepthMapper1 = new StudentScoreMapper(32, 50, 0, 100, 38, 44, 39.4, 60.6);
                    compDepthMapper2 = new StudentScoreMapper(32, 50, 0, 100, 38, 44, 39.4, 60.6);
                } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    compDepthMapper1 = new StudentScoreMapper(22, 40, 0, 100, 28, 34, 39.4, 60.6);
                    compDepthMapper2 = new StudentScoreMapper(60, 78, 100, 0, 66, 72, 60.6, 39.4);
                }
                // For adults and children the breath mappers are replaced here whatever the
                // guideline, so the field initialisers apply to none of the listed ages.
                breathVolumeMapper1 = new StudentScoreMapper(0, 50, 35, 100, 20, 30, 35.9, 64.1);
                breathVolumeMapper2 = new StudentScoreMapper(75, 100, 100, 35, 85, 92, 64.1, 35.9);
                break;
            case Child:
                if (
                        cpr_guideline.equals(CPR_GUIDELINE.AHA_2019) ||
                        cpr_guideline.equals(CPR_GUIDELINE.AHA_2020) ||
                        cpr_guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020) ||
                        cpr_guideline.equals(CPR_GUIDELINE.ERC_2015) ||
                        cpr_guideline.equals(CPR_GUIDELINE.ARC_2016)
                    ) {
                    compDepthMapper1 = new StudentScoreMapper(32, 50, 0, 100, 38, 44, 39.4, 60.6);
                    compDepthMapper2 = new StudentScoreMapper(32, 50, 0, 100, 38, 44, 39.4, 60.6);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                        compDepthMapper1 = new StudentScoreMapper(22, 40, 0, 100, 28, 34, 39.4, 60.6);
                        compDepthMapper2 = new StudentScoreMapper(22, 40, 0, 100, 28, 34, 39.4, 60.6);
                    } else if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                        compDepthMapper1 = new StudentScoreMapper(22, 40, 0, 100, 28, 34, 39.4, 60.6);
                        compDepthMapper2 = new StudentScoreMapper(50, 68, 100, 0, 56, 62, 60.6, 39.4);
                    }
                breathVolumeMapper1 = new StudentScoreMapper(0, 50, 35, 100, 20, 30, 35.9, 64.1);
                breathVolumeMapper2 = new StudentScoreMapper(75, 100, 100, 35, 85, 92, 64.1, 35.9);
                break;
            case Infant:
                // Only this guideline gets different breath volume mappers for infants; every
                // other guideline uses the shared infant set below.
                if (cpr_guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    compDepthMapper1 = new StudentScoreMapper(40, 58, 100, 0, 46, 52, 60.6, 39.4);
                    compDepthMapper2 = new StudentScoreMapper(12, 30, 0, 100, 18, 24, 39.4, 60.6);
                    breathVolumeMapper1 = new StudentScoreMapper(0, 42.85714286, 35, 100, 20, 22.5, 35.9, 64.1);
                    breathVolumeMapper2 = new StudentScoreMapper(72, 100, 100, 35, 92, 90, 64.1, 35.9);
                } else {
                    compDepthMapper1 = new StudentScoreMapper(40, 58, 100, 0, 46, 52, 60.6, 39.4);
                    compDepthMapper2 = new StudentScoreMapper(40, 58, 100, 0, 46, 52, 60.6, 39.4);
                    breathVolumeMapper1 = new StudentScoreMapper(0, 50, 35, 100, 20, 30, 35.9, 64.1);
                    breathVolumeMapper2 = new StudentScoreMapper(70, 100, 100, 35, 85, 92, 64.1, 35.9);
                }

                break;
        }

        useComp = studentSenseLib.getUseComp(context);
        // The stored ratio is scaled by 5/100. The default 15 gives 0.75, so compression counts
        // three quarters and breath one quarter. A stored 20 would give 1.0 and leave breath no
        // weight.
        compBreathRatio = (double) studentSenseLib.getCompBreathRatio(context) * 5 / 100;
        useCompRecoil = studentSenseLib.getUseCompRecoilDepth(context);
        useCompRate = studentSenseLib.getUseCompRate(context);
        useBreath = studentSenseLib.getUseBreath(context);
        useFraction = studentSenseLib.getUseHandsofftime(context);

        // The hands-on fraction is mapped with a different parameter set depending on whether
        // breaths are scored.
        if (useBreath) {
            fractionMapper = new StudentScoreMapper(40, 70, 0, 100, 46.88, 63.12, 8.68, 91.32);
        } else {
            fractionMapper = new StudentScoreMapper(70, 100, 0, 100, 76.88, 93.12, 8.68, 91.32);
        }
    }

    /**
     * Fills result.score in place and returns the same object, so result.score must be non-null.
     * When result.cycles is null, every part score stays 0.
     */
    public HSCPRResult Analyze(HSCPRResult result) {
        double compressionScore = 0, depthScore = 0, rateScore = 0, fractionScore = 0, volScore = 0;
        double calcScore = 0, recoilScore = 0;
        if (result.cycles != null) {
            ArrayList<HSCPRCycle> cycles = result.cycles;
            // Sums of per-stroke scores and of timed intervals across all cycles; each is divided
            // by a count after the loop.
            double compCount = 0, comptemp = 0, ratetemp = 0, startEndTemp = 0, recoilTemp = 0, breathCount, breathTemp;
            Date startDate = null, endDate = null;
            breathCount = breathTemp = 0;
            for (int i = 0; i < cycles.size(); i++) {
                Object o = cycles.get(i);
                if (o instanceof HSCPRCycle) {
                    HSCPRCycle cycle = (HSCPRCycle)o;
                    if (cycle.compStrokes != null) {
                        ArrayList<CompStroke> compStrokes = cycle.compStrokes;
                        Date temp = null;
                        for (int j = 0; j < compStrokes.size(); j++) {
                            CompStroke stroke = compStrokes.get(j);
                            // The first stroke with a start time marks the start of the span used
                            // for the fraction.
                            if (startDate == null) {
                                if (stroke.start != null)
                                    startDate = stroke.start;
                            }

                            compCount++;
                            // The stroke is already counted when this check fails, and the break
                            // leaves only this cycle's stroke loop; breaths are still scored.
                            if (compDepthMapper1 != null && compDepthMapper2 != null) {
                                comptemp += Math.min(compDepthMapper1.calculate(stroke.maxDepth), compDepthMapper2.calculate(stroke.maxDepth));
                                recoilTemp += compRecoilMapper.calculate(stroke.recoilDepth);
                            } else {
                                break;
                            }

                            // temp holds the previous stroke's falling edge, so later strokes are
                            // timed edge to edge. For example, edges 0.5 s apart give 60 / 0.5 =
                            // 120 per minute for the rate mappers.
                            if (temp != null) {
                                if (stroke.fallingEdgeTime != null) {
                                    endDate = stroke.fallingEdgeTime;
                                    // A zero interval makes 60 / cprDeltaTime positive infinity in
                                    // double arithmetic; it does not throw.
                                    double cprDeltaTime = StudentSenseLib.timeIntervalSecond(endDate, temp);

                                    startEndTemp += cprDeltaTime;

                                    ratetemp += Math.min(compRateMapper1.calculate(60 / cprDeltaTime), compRateMapper2.calculate(60 / cprDeltaTime));
                                }
                            } else {
                                // The first timed stroke of a cycle, or one after a stroke without
                                // a falling edge, is measured from its own start to its falling
                                // edge.
                                if (stroke.fallingEdgeTime != null){
                                    endDate = stroke.fallingEdgeTime;
                                    if (stroke.start != null) {
                                        temp = stroke.start;
                                        if (startDate == null)
                                            startDate = temp;
                                        double cprDeltaTime = StudentSenseLib.timeIntervalSecond(endDate, temp);

                                        startEndTemp += cprDeltaTime;

                                        ratetemp += Math.min(compRateMapper1.calculate(60 / cprDeltaTime), compRateMapper2.calculate(60 / cprDeltaTime));
                                    }
                                }
                            }
                            // A null falling edge resets temp, so the next stroke is timed from
                            // its own start.
                            temp = stroke.fallingEdgeTime;
                        }
                    }

                    if (cycle.breathStrokes != null) {
                        ArrayList<BreathStroke> breathStrokes = cycle.breathStrokes;
                        for (int j = 0; j < breathStrokes.size(); j++) {
                            BreathStroke stroke = breathStrokes.get(j);
                            breathCount++;
                            // Inhale is scaled down by ten before mapping. The average uses the
                            // breath count, which is independent of the compression count.
                            breathTemp += Math.min(breathVolumeMapper1.calculate(stroke.inhale / 10), breathVolumeMapper2.calculate(stroke.inhale / 10));
                        }
                    }
                }
            }

            // Without a counted stroke and both span ends, all compression, rate, recoil and
            // fraction scores stay 0. Rate and recoil divide by every counted stroke, so untimed
            // strokes lower the rate average.
            if (compCount != 0 && startDate != null && endDate != null) {
                compressionScore = depthScore = comptemp / compCount;
                rateScore = ratetemp / compCount;
                // Fraction input is a percentage, for example 40 s of summed intervals over a 50 s
                // span gives 80 before mapping.
                fractionScore = fractionMapper.calculate(startEndTemp * 100 / StudentSenseLib.timeIntervalSecond(endDate, startDate));
                recoilScore = recoilTemp / compCount;
                Log.i("handsofftime", startEndTemp * 100 / StudentSenseLib.timeIntervalSecond(endDate, startDate) + " score");
            }

            if (breathCount != 0) {
                volScore = breathTemp / breathCount;
            }
        }

        // A recoil or rate score of exactly 0 zeroes compressionScore when that component is
        // enabled.
        if (useCompRecoil) {
            compressionScore *= recoilScore;
        }

        if (useCompRate) {
            compressionScore *= rateScore;
        }

        // Compression and breath each enabled or not selects one branch. With both off, no score
        // field except comments is written.
        if (useComp && useBreath) {
            // Example with ratio 0.75, compression 0.8 and volume 0.6: 0.6 + 0.15 = 0.75. A
            // fraction score of 0.9 then makes overall (int) 67.5, which is 67.
            calcScore = compressionScore * compBreathRatio + volScore * (1 - compBreathRatio);

            result.score.overall = (int) (calcScore * (useFraction ? fractionScore : 1) * 100);
            result.score.compression = (int) (compressionScore * 100);
            result.score.breath = (int) (volScore * 100);
            result.score.depth = (int) (depthScore * 100);
            // Both branches give 0 when rate scoring is off, and a zero rate score also yields 0.
            if (rateScore != 0) {
                result.score.compRate = useCompRate ? (int) (rateScore * 100) : 0;
            } else {
                result.score.compRate = useCompRate ? 0 : 0;
            } if (recoilScore != 0) {
                result.score.recoil = useCompRecoil ? (int) (recoilScore * 100) : 0;
            } else {
                result.score.recoil = useCompRecoil ? 0 : 0;
            }
            result.score.fraction = (int) (fractionScore * 100);
            result.score.volume = (int) (volScore * 100);
        } else if (useComp && !useBreath) {
            // Breath-only fields are left untouched in this branch.
            calcScore = compressionScore;
            result.score.overall = (int) (calcScore * (useFraction ? fractionScore : 1) * 100);
            result.score.compression = (int) (compressionScore * 100);
            result.score.depth = (int) (depthScore * 100);
            if (rateScore != 0) {
                result.score.compRate = useCompRate ? (int) (rateScore * 100) : 0;
            } else {
                result.score.compRate = useCompRate ? 0 : 0;
            } if (recoilScore != 0) {
                result.score.recoil = useCompRecoil ? (int) (recoilScore * 100) : 0;
            } else {
                result.score.recoil = useCompRecoil ? 0 : 0;
            }
            result.score.fraction = (int) (fractionScore * 100);
        } else if (!useComp && useBreath) {
            calcScore = volScore;

            // The hands-on fraction never scales the breath-only overall score.
            result.score.overall = (int) (calcScore * 100);
            result.score.breath = (int) (volScore * 100);
            result.score.volume = (int) (volScore * 100);
        }

        result.score.comments = "";

        return result;
    }
}
