/*
 * Holds one recorded CPR stroke from a training manikin, either a compression (CompStroke) or a
 * breath (BreathStroke), and grades it against the guideline stored in its cycle's analysis for a
 * given manikin age group. Strokes are chained through prevStroke and nextStroke, and the
 * compression rate comes only from the falling edge of this stroke and of the one before it.
 * isValid decides whether a stroke has the time stamp it needs to be added to a cycle,
 * isStrokeCorrect gives a pass or fail verdict, isCorrectAmount checks compression depth alone,
 * and getMessages builds the feedback list for the stroke. The grading methods read subclass
 * fields such as maxDepth, recoilDepth, inhale and cycle, so those must be filled in before these
 * methods are called.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import android.util.Log;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSCPRMessages;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikin;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.HSManikinAge;

import java.util.ArrayList;
import java.util.Date;

/**
 * Base type for both stroke kinds; every method branches on the runtime subclass with instanceof,
 * and a stroke of any other subclass falls through to the default returns, so it is never valid,
 * correct or of the correct amount, and gets an empty message list.
 */
public class HSCPRStroke {

    public boolean decided;

    public boolean entered;

    public boolean exitable;

    public boolean maxFound;

    /**
     * Completion time of the stroke; for a BreathStroke, isValid treats a non-null end as the sign
     * that the stroke can be added to its cycle.
     */
    public Date end = null;

    /**
     * Time stamp of last recoil depth updated
     */

    public Date recoilDepthUpdatedDate = null;

    /**
     * Start time of the stroke; getMessages returns an empty list while this is null, for either
     * stroke kind.
     */
    public Date start = null;

    /**
     * Time of the falling edge reported by the device; a CompStroke needs it to be valid and to be
     * graded, and getCPM measures the rate from the gap between this value and the previous
     * stroke's value.
     */
    public Date fallingEdgeTime = null;

    /**
     * Next stroke in the chain; no method here reads it.
     */
    public HSCPRStroke nextStroke = null;

    /**
     * Previous stroke in the chain; getCPM treats null as the first stroke of the cycle and
     * returns a default rate of 110.
     */
    public HSCPRStroke prevStroke = null;

    /**
     * Method to check whether stroke is valid to add into cycle, for BreathStroke, we can add breath with just inhale finished, but for
     * CompStroke, we can only add compressions where the falling edge event is recorded by device,
     * <p>
     * it doesn't guarentee the compression we added later is valid, need to check {@link #isStrokeCorrect(HSManikinAge)}
     *
     * @return true if the stroke has the time stamp needed for its type
     */
    public boolean isValid() {
        // A compression can only be added once its falling edge is known, because the rate check
        // needs it; a breath only needs an end time.
        if (this instanceof CompStroke) {
            return (this.fallingEdgeTime != null);
        } else if (this instanceof BreathStroke) {
            return (this.end != null);
        }

        // Any stroke that is neither kind is never valid.
        return false;
    }


    /**
     * Method to check whether this stroke meets the depth, rate, recoil and inhale targets of the
     * guideline of its cycle for the given manikin age.
     *
     * @param manikinYear age group of the manikin
     * @return true if the stroke is correct
     */
    public boolean isStrokeCorrect(HSManikinAge manikinYear) {

        // The compression checks return false at the first failed rule, in this order: missing
        // falling edge, unknown guideline, poor recoil, then depth and rate for the age group and
        // guideline.
        if (this instanceof CompStroke) {
            CompStroke cs = (CompStroke) this;
            if (cs.fallingEdgeTime == null) {
                return false;
            }

            // Get checking guideline
            CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(cs.cycle.analysis.guideline);
            if (guideline == null) {
                return false;
            }

            // Check recoil depth
            if (cs.recoilDepth >= 10) {
                return false;
            }

            // Within each age group every guideline branch requires a rate of 100 to 120 inclusive
            // from getCPM, and only the depth limits differ. For adults, most guidelines need a
            // depth from 50 to 60 inclusive, ARC_2016 sets no upper limit and SRFAAC_2018 accepts
            // 40 to 60. No manikin is considered here, so an adult depth of 65 fails even on a
            // Cube, which getMessages reports as GOOD.
            if (manikinYear.equals(HSManikinAge.Adult)) {

                if (guideline.equals(CPR_GUIDELINE.AHA_2019) || guideline.equals(CPR_GUIDELINE.AHA_2020)) {
                    // Example: a depth of 55 with falling edges 0.55 s apart gives a getCPM of 109
                    // and passes; the same depth with edges 0.45 s apart gives 133 and fails on
                    // rate.
                    if (cs.maxDepth < 50 || cs.maxDepth > 60 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)) {
                    if (cs.maxDepth < 50 || cs.maxDepth > 60 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    if (cs.maxDepth < 50 || cs.maxDepth > 60 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    if (cs.maxDepth < 50 || cs.maxDepth > 60 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    if (cs.maxDepth < 50 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {

                    if (cs.maxDepth < 40|| cs.maxDepth > 60 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;

                }

            } else if (manikinYear.equals(HSManikinAge.Child)) {

                // For children only a minimum depth applies: 50 for the AHA,
                // HEART_AND_STROKE_2020, ERC_2015 and ARC_2016 branches and 40 for KACPR_2015,
                // while SRFAAC_2018 also caps depth at 50 and so accepts 40 to 50.
                if (guideline.equals(CPR_GUIDELINE.AHA_2019) || guideline.equals(CPR_GUIDELINE.AHA_2020)) {
                    if (cs.maxDepth < 50 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)) {
                    if (cs.maxDepth < 50 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    if (cs.maxDepth < 40 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    if (cs.maxDepth < 50 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    if (cs.maxDepth < 50 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {

                    if (cs.maxDepth < 40 || cs.maxDepth > 50 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;

                }

            } else if (manikinYear.equals(HSManikinAge.Infant)) {

                // For infants the minimum depth is 40 with no upper limit, except under
                // SRFAAC_2018, which accepts 30 to 40; the rate band is again 100 to 120.
                if (guideline.equals(CPR_GUIDELINE.AHA_2019) || guideline.equals(CPR_GUIDELINE.AHA_2020)) {
                    if (cs.maxDepth < 40 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)) {
                    if (cs.maxDepth < 40 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {
                    if (cs.maxDepth < 40 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {
                    if (cs.maxDepth < 40 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {
                    if (cs.maxDepth < 40 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;
                } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {

                    if (cs.maxDepth < 30 || cs.maxDepth > 40 || cs.getCPM() < 100 || cs.getCPM() > 120) {
                        return false;
                    }
                    return true;

                }

            }

            // Reached when the age group or guideline matches none of the branches above, so an
            // unlisted guideline never counts as correct.
            return false;
        } else if (this instanceof BreathStroke) {
            // Breath grading looks only at the inhale volume; rate, timing and the time stamps
            // used by isValid are not checked here.
            BreathStroke bs = (BreathStroke) this;

            // Get checking guideline
            CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(bs.cycle.analysis.guideline);
            // Check inhale
            if (manikinYear.equals(HSManikinAge.Infant)) { // CPR for Infant check
                // The null guideline check only guards the infant path, because the adult and
                // child band below is the same for every guideline.
                if (guideline == null) {
                    return false;
                }
                // Infant inhale must lie within 30 to 50 inclusive under SRFAAC_2018 and within 50
                // to 70 under any other guideline; for example 45 passes under SRFAAC_2018 but
                // fails under the others.
                if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    if (bs.inhale < 30 || bs.inhale > 50) {
                        return false;
                    }
                } else {
                    if (bs.inhale < 50 || bs.inhale > 70) {
                        return false;
                    }
                }
            } else { // CPR for Adult and Child
                // Adults and children share one band of 400 to 600 inclusive whatever the
                // guideline, so 399 fails and 600 passes.
                if (bs.inhale < 400 || bs.inhale > 600) {
                    return false;
                }

            }

            return true;
        }

        // Strokes of any other type are never correct.
        return false;
    }

    /**
     * Checks compression depth only, ignoring recoil and rate: the depth must be at least 50, and
     * a depth over 60 is rejected unless the guideline reports a bystander performer, in which
     * case there is no upper limit. For example 70 passes under a bystander guideline and fails
     * otherwise, and breaths always return false. The guideline is passed in rather than read from
     * the cycle, and it is dereferenced whenever the depth is at least 50.
     */
    public boolean isCorrectAmount(CPR_GUIDELINE guideline) {
        if (this instanceof CompStroke) {
            CompStroke cs = (CompStroke) this;

            if (cs.maxDepth < 50 ||
                    (!guideline.iSPerformerBystander() && cs.maxDepth > 60)) {
                return false;
            }
            return true;

        }

        return false;
    }

    /**
     * Method to get current CPM, it returns CPM 110 if prevStroke is not found
     * assuming current stroke is first stroke of cycle.
     *
     * @return compressions per minute from the falling edges of this and the previous stroke
     */
    public int getCPM() {

        // The rate is 60 divided by the seconds between the two falling edges, truncated to an
        // int: 0.5 s gives 120, 0.55 s gives 109 and 0.61 s gives 98. Without a previous stroke
        // the assumed 110 lies inside the 100 to 120 band that isStrokeCorrect and getMessages
        // test, so a first compression is never marked too fast or too slow.
        if (this.prevStroke != null) {
            Date lastComp = prevStroke.fallingEdgeTime;

            if (lastComp != null && this.fallingEdgeTime != null) {

                // Only a positive interval is used, which also avoids dividing by zero when both
                // edges carry the same time.
                double sec = StudentSenseLib.timeIntervalSecond(this.fallingEdgeTime, lastComp);
                if (sec > 0) {
                    return (int) (60.0 / sec);

                }
            }

        } else {
            // Assume
            return 110;
        }
        // When there is a previous stroke but either falling edge is missing, or the interval is
        // zero or less, the result is 0. Callers then see a rate below 100, so the stroke fails
        // isStrokeCorrect and getMessages adds SLOW_COMPRESSION_RATE.
        return 0;
    }

    /**
     * Method to get feedback messages for this stroke based on the guideline of its cycle,
     * the manikin age and the manikin model.
     *
     * @return list of messages, empty if the stroke or its guideline is not available
     */
    public ArrayList<HSCPRMessages> getMessages(HSManikinAge year, HSManikin manikin) {
        // Messages are appended in a fixed order for compressions (recoil, then depth, then rate),
        // while a breath gets at most one inhale message.
        ArrayList<HSCPRMessages> result = new ArrayList<>();
        // Breaths as well as compressions need both time stamps here, so a breath without a
        // falling edge or a start gets no feedback; the log line under the tag "Correct" shows
        // which stamp was missing.
        if (fallingEdgeTime == null || this.start == null) {
            if (this.fallingEdgeTime == null) {
                Log.i("Correct", "Error 0 Fall Null");
            } else if (this.start == null) {
                Log.i("Correct", "Error 0 Start Null");
            } else {
                Log.i("Correct", "Error 0 Fall Start Null");
            }
            return result;
        }

        if (this instanceof CompStroke) {
            CompStroke cs = (CompStroke) this;
            // A raw guideline of -1 on the cycle analysis is treated as no guideline, and the
            // empty list is returned before any lookup.
            if (cs.cycle != null && cs.cycle.analysis != null
                    && cs.cycle.analysis.guideline == -1) {
                Log.i("Correct", "Error 1");
                return result;
            }

            // A compression that belongs to no cycle cannot be graded, because the guideline is
            // stored on the cycle.
            if (cs.cycle == null) {
                Log.i("Correct", "Error 3");
                return result;
            }

            CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(cs.cycle.analysis.guideline);
            if (guideline == null) {
                Log.i("Correct", "Error 2");
                return result;
            }

            // Uses the same recoil limit as isStrokeCorrect: 10 or more adds a recoil warning, but
            // grading goes on so that depth and rate messages can be added as well.
            if (cs.recoilDepth >= 10) {
                result.add(HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH);
            }

            // Check  depth
            if (year.equals(HSManikinAge.Infant)) { // CPR for Infant
                // Infant depth follows isStrokeCorrect: under SRFAAC_2018 a depth below 30 or
                // above 40 is flagged, and under the other guidelines only a depth below 40 is.
                if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {
                    if (cs.maxDepth < 30) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                    }
                    if (cs.maxDepth > 40) {
                        result.add(HSCPRMessages.EXCESSIVE_DEPTH);
                    }
                } else {
                    if (cs.maxDepth < 40) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                    }
                }

            } else { // CPR for Adult and Child

                // For adults and children the thresholds match the depth limits in
                // isStrokeCorrect; an age group other than Adult or Child in this branch adds no
                // depth message.
                if (guideline.equals(CPR_GUIDELINE.AHA_2019) || guideline.equals(CPR_GUIDELINE.AHA_2020)) {
                    if (year.equals(HSManikinAge.Adult)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                        if (cs.maxDepth > 60) {
                            // On Cube and Cube_pro manikins an adult depth over 60 is reported as
                            // GOOD instead of EXCESSIVE_DEPTH. That GOOD stays in the list next to
                            // any rate message: an adult AHA_2020 stroke of 65 at 125 per minute
                            // on a Cube yields GOOD followed by FAST_COMPRESSION_RATE.
                            if(manikin.equals(HSManikin.Cube_pro) || manikin.equals(HSManikin.Cube)){
                                result.add(HSCPRMessages.GOOD);
                            } else {
                                result.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        }
                    } else if (year.equals(HSManikinAge.Child)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                    }
                } else if (guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)) {

                    if (year.equals(HSManikinAge.Adult)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                        if (cs.maxDepth > 60) {
                            if(manikin.equals(HSManikin.Cube_pro) || manikin.equals(HSManikin.Cube)){
                                result.add(HSCPRMessages.GOOD);
                            } else {
                                result.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        }
                    } else if (year.equals(HSManikinAge.Child)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                    }

                } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {

                    if (year.equals(HSManikinAge.Adult)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                        if (cs.maxDepth > 60) {
                            if(manikin.equals(HSManikin.Cube_pro) || manikin.equals(HSManikin.Cube)){
                                result.add(HSCPRMessages.GOOD);
                            } else {
                                result.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        }
                    } else if (year.equals(HSManikinAge.Child)) {
                        if (cs.maxDepth < 40) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                    }

                } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {

                    if (year.equals(HSManikinAge.Adult)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                        if (cs.maxDepth > 60) {
                            if(manikin.equals(HSManikin.Cube_pro) || manikin.equals(HSManikin.Cube)){
                                result.add(HSCPRMessages.GOOD);
                            } else {
                                result.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        }
                    } else if (year.equals(HSManikinAge.Child)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                    }

                } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {

                    // ARC_2016 sets only a minimum depth of 50 for adults and children, so no
                    // excessive depth message comes from this guideline.
                    if (year.equals(HSManikinAge.Adult)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                    } else if (year.equals(HSManikinAge.Child)) {
                        if (cs.maxDepth < 50) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                    }

                } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {

                    // SRFAAC_2018 lowers the adult minimum to 40 and gives children a band of 40
                    // to 50; only the adult over-depth case applies the Cube exception.
                    if (year.equals(HSManikinAge.Adult)) {
                        if (cs.maxDepth < 40) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }
                        if (cs.maxDepth > 60) {
                            if(manikin.equals(HSManikin.Cube_pro) || manikin.equals(HSManikin.Cube)){
                                result.add(HSCPRMessages.GOOD);
                            } else {
                                result.add(HSCPRMessages.EXCESSIVE_DEPTH);
                            }
                        }
                    } else if (year.equals(HSManikinAge.Child)) {
                        if (cs.maxDepth < 40) {
                            result.add(HSCPRMessages.INSUFFICIENCY_OF_DEPTH);
                        }

                        if (cs.maxDepth > 50) {
                            result.add(HSCPRMessages.EXCESSIVE_DEPTH);
                        }
                    }

                }
            }

            // getCPM is computed once for each check; a rate of exactly 100 or 120 adds no rate
            // message, matching the inclusive band in isStrokeCorrect.
            if (cs.getCPM() > 120) {
                result.add(HSCPRMessages.FAST_COMPRESSION_RATE);
            }

            if (cs.getCPM() < 100) {
                result.add(HSCPRMessages.SLOW_COMPRESSION_RATE);
            }

            // GOOD is added here only when no warning was collected, so GOOD can appear next to a
            // warning only through the Cube over-depth case above.
            if (result.isEmpty()) {
                result.add(HSCPRMessages.GOOD);
            }

        } else if (this instanceof BreathStroke) {

            BreathStroke bs = (BreathStroke) this;
            // Unlike the compression path, a breath reads the guideline without first checking for
            // a missing cycle or analysis, a raw -1 or a null lookup, so the breath's cycle must
            // carry a known guideline before this is called.
            CPR_GUIDELINE guideline = CPR_GUIDELINE.getGuidelineFromRawInt(bs.cycle.analysis.guideline);

            // Each age branch below adds exactly one message, INSUFFICIENCY_OF_INHALE,
            // EXCESSIVE_INHALE or GOOD. Adults and children use 400 to 600 under every guideline,
            // and infants use 50 to 70; a guideline outside these branches leaves the list empty.
            if (guideline.equals(CPR_GUIDELINE.AHA_2019) || guideline.equals(CPR_GUIDELINE.AHA_2020)) {
                if (year.equals(HSManikinAge.Adult)) {

                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }

                } else if (year.equals(HSManikinAge.Child)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                } else if (year.equals(HSManikinAge.Infant)) {

                    // The infant band of 50 to 70 inclusive is the one isStrokeCorrect applies to
                    // every guideline except SRFAAC_2018.
                    if (bs.inhale < 50) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 70) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                }
            } else if (guideline.equals(CPR_GUIDELINE.HEART_AND_STROKE_2020)) {

                if (year.equals(HSManikinAge.Adult)) {

                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }

                } else if (year.equals(HSManikinAge.Child)) {

                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                } else if (year.equals(HSManikinAge.Infant)) {

                    if (bs.inhale < 50) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 70) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                }

            } else if (guideline.equals(CPR_GUIDELINE.KACPR_2015)) {

                if (year.equals(HSManikinAge.Adult)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }

                } else if (year.equals(HSManikinAge.Child)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                } else if (year.equals(HSManikinAge.Infant)) {

                    if (bs.inhale < 50) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 70) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                }

            } else if (guideline.equals(CPR_GUIDELINE.ERC_2015)) {

                if (year.equals(HSManikinAge.Adult)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }

                } else if (year.equals(HSManikinAge.Child)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                } else if (year.equals(HSManikinAge.Infant)) {

                    if (bs.inhale < 50) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 70) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                }

            } else if (guideline.equals(CPR_GUIDELINE.ARC_2016)) {

                if (year.equals(HSManikinAge.Adult)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }

                } else if (year.equals(HSManikinAge.Child)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                } else if (year.equals(HSManikinAge.Infant)) {

                    if (bs.inhale < 50) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 70) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                }

            } else if (guideline.equals(CPR_GUIDELINE.SRFAAC_2018)) {

                if (year.equals(HSManikinAge.Adult)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }

                } else if (year.equals(HSManikinAge.Child)) {
                    // 500(mean)*0.8 ~ 500(mean)*1.2
                    if (bs.inhale < 400) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 600) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                } else if (year.equals(HSManikinAge.Infant)) {

                    // SRFAAC_2018 is the only guideline with a different infant band, 30 to 50
                    // inclusive, which matches isStrokeCorrect; an inhale of 45 is GOOD here but
                    // INSUFFICIENCY_OF_INHALE under the other guidelines.
                    if (bs.inhale < 30) {
                        result.add(HSCPRMessages.INSUFFICIENCY_OF_INHALE);
                    } else if (bs.inhale > 50) {
                        result.add(HSCPRMessages.EXCESSIVE_INHALE);
                    } else {
                        result.add(HSCPRMessages.GOOD);
                    }
                }

            }
        }
        // The list is never null, and it is empty when the stroke could not be graded.
        return result;
    }
}
