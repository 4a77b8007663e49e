/*
 * Wraps one private SharedPreferences file named "HeartiSense" with getter and setter pairs for
 * app settings: sound, tutorial, language, metronome speed, guideline, patient code, cycle count,
 * scoring switches and remote-mode details. Setters use commit, which writes synchronously and
 * whose boolean result is ignored. Getters that check the context for null return the same default
 * as when the key is missing; the others throw on a null context in getPref. Two static helpers
 * convert between dates and second or millisecond offsets, and a static flag shared across the
 * process changes how the guideline is read.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import fenvarel.android.imlabworld.com.heartisensestudent.BaseApplication;
import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class StudentSenseLib {

    public boolean getSoundOnOffState(Context context) {

        return getPref(context).getBoolean("sound", true);
    }

    public void setSoundOnOffState(Context context, boolean isSound) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("sound", isSound);
        // commit blocks the calling thread until the write finishes.
        editor.commit();
    }

    public boolean getIsTutorialNeed(Context context) {

        return getPref(context).getBoolean("isTutorialNeed", true);
    }

    public void setIsTutorialNeed(Context context, Boolean value) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("isTutorialNeed", value);
        editor.commit();
    }

    public void saveLanguageInfo(Context context, String value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("languageCode", value);
        editor.commit();
    }

    public String getLanguageInfo(Context context) {
        // The context must be an Activity whose application is BaseApplication; an application or
        // service context fails this cast with a ClassCastException. The flag only changes the
        // fallback language used when no code is stored.
        boolean isQQApp = ((BaseApplication)((Activity) context).getApplication()).isQQApp;
        if (isQQApp) {
            return getPref(context).getString("languageCode", "zh");
        } else {
            return getPref(context).getString("languageCode", Locale.getDefault().getLanguage());
        }
    }

    /**
     * Returns date1 minus date2 in seconds, positive when date1 is later; 1500 ms gives 1.5. A
     * null date returns 0.0, the same as two equal dates.
     */
    public static double timeIntervalSecond(Date date1, Date date2) {
        if (date1 == null || date2 == null) return 0.0;
        return (date1.getTime() - date2.getTime()) / 1000.0;
    }

    /**
     * The interval is in milliseconds, and a negative value moves the date back.
     */
    public static Date addTimeInterval(Date data, int interval) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(data);
        calendar.add(Calendar.MILLISECOND, interval);
        return calendar.getTime();
    }

    public void saveCompressionGuideSoundSpeed(Context context, String rawBpm) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("rawBpmValue", rawBpm);
        editor.commit();
    }

    public String getCompressionGuideSoundSpeed(Context context) {

        // The default is display text, so callers get a string with a unit and not a number.
        return getPref(context).getString("rawBpmValue", "110 BPM");
    }

    /**
     * Static and false until set elsewhere. While it is false, a stored guideline of 8 is returned
     * unchanged.
     */
    public static boolean isDbMigrated3to4 = false;

    public void saveGuideLine(Context context, int guidelineRawInt) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt("guideLine", guidelineRawInt);
        editor.commit();
    }

    /**
     * A null context or a missing key gives 1.
     */
    public int getGuideLine(Context context) {
        if (context != null) {
            SharedPreferences pref = getPref(context);
            // After the 3 to 4 migration, a stored raw value of 8 is replaced by AHA 2020
            if (isDbMigrated3to4 && pref.getInt("guideLine", 1) == 8) {
                // The replacement is written back, so later reads return it even after the flag is
                // cleared.
                saveGuideLine(context, CPR_GUIDELINE.AHA_2020.getRawValue());
                return CPR_GUIDELINE.AHA_2020.getRawValue();
            } else if (pref != null) {
                return pref.getInt("guideLine", 1);
            }
        }
        return 1;
    }

    public void savePatient(Context context, String patient) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("patient", patient);
        editor.commit();
    }

    /**
     * StudentScoreSystem converts this code to a manikin age.
     */
    public String getPatient(Context context) {
        if (context != null) {
            return getPref(context).getString("patient", "A");
        }
        return "A";
    }

    public void saveCycle(Context context, int cycleValue) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt("cycle", cycleValue);
        editor.commit();
    }

    public int getCycle(Context context) {
        if (context != null) {
            return getPref(context).getInt("cycle", 5);
        }
        return 5;
    }

    /**
     * StudentScoreSystem turns this into a weight by multiplying by 5/100, so 15 becomes 0.75.
     */
    public int getCompBreathRatio(Context context) {
        if (context != null) {
            return getPref(context).getInt("compBreathRatio", 15);
        }
        return 15;
    }

    /**
     * Writes the same key that getCompBreathRatio reads, despite the different spelling.
     */
    public void setComBreathRatio(Context context, int value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putInt("compBreathRatio", value);
        editor.commit();
    }

    /**
     * StudentScoreSystem reads this key for recoil scoring; setUseRecoil and getUseRecoil use it too.
     */
    public boolean getUseCompRecoilDepth(Context context) {
        if (context != null) {
            return getPref(context).getBoolean("useCompRecoilDepth", true);
        }
        return true;
    }

    public boolean getUseCompRate(Context context) {
        if (context != null) {
            return getPref(context).getBoolean("useCompRate", false);
        }
        return false;
    }

    public void setUseCompRate(Context context, boolean value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useCompRate", value);
        editor.commit();
    }

    /**
     * Separate key from useBreath; StudentScoreSystem reads useBreath, not this one.
     */
    public boolean getUseBreathVolume(Context context) {
        if (context != null) {
            return getPref(context).getBoolean("useBreathVolume", true);
        }
        return true;
    }

    /**
     * When true, StudentScoreSystem multiplies the overall score by the hands-on fraction score.
     */
    public boolean getUseHandsofftime(Context context) {
        if (context != null) {
            return getPref(context).getBoolean("useHandsofftime", true);
        }
        return true;
    }

    public void setUseHandsofftime(Context context, boolean value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useHandsofftime", value);
        editor.commit();
    }

    public boolean getUseBreath(Context context) {
        if (context != null) {
            return getPref(context).getBoolean("useBreath", true);
        }
        return true;
    }

    public void setUseBreath(Context context, boolean value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useBreath", value);
        editor.commit();
    }

    public boolean getUseComp(Context context) {
        if (context != null) {
            return getPref(context).getBoolean("useComp", true);
        }
        return true;
    }

    public void setUseRecoil(Context context, boolean value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("useCompRecoilDepth", value);
        editor.commit();
    }

    /**
     * Reads the same useCompRecoilDepth key as getUseCompRecoilDepth.
     */
    public boolean getUseRecoil(Context context) {
        if (context != null) {
            return getPref(context).getBoolean("useCompRecoilDepth", true);
        }
        return true;
    }

    public void setUseBreathSensor(Context context, boolean value) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putBoolean("breathSensorUse", value);
        editor.commit();
    }

    public boolean getUseBreathSensor(Context context) {

        // There is no null-context check here, unlike most getters.
        return getPref(context).getBoolean("breathSensorUse", false);
    }

    public void setSavedRemoteModeSelectionState(Context context, String value) {
        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("savedRemoteModeSelection", value);
        editor.commit();
    }

    public String getSavedRemoteModeSelectionState(Context context) {

        // Returns null when nothing has been saved, so callers must handle null.
        return getPref(context).getString("savedRemoteModeSelection", null);
    }

    public String getSavedRemoteStudentName(Context context) {
        return getPref(context).getString("savedRemoteStudentName", null);
    }

    public void setSavedRemoteStudentName(Context context, String value) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("savedRemoteStudentName", value);
        editor.commit();
    }

    public String getSavedRemoteStudentMail(Context context) {
        return getPref(context).getString("savedRemoteStudentMail", null);
    }

    public void setSavedRemoteStudentMail(Context context, String value) {

        SharedPreferences.Editor editor = getPref(context).edit();
        editor.putString("savedRemoteStudentMail", value);
        editor.commit();
    }

    /**
     * The map keys differ from the preference keys, and values are boxed Integer and Boolean. The
     * null-context branch repeats each getter's default, so the two stay equal only if both are
     * changed together.
     */
    public HashMap<String, Object> getScoreSetting(Context context) {

        HashMap<String, Object> scoreSetting = new HashMap<>();

        if (context != null) {
            scoreSetting.put("ratio", this.getCompBreathRatio(context));
            scoreSetting.put("useRecoil", this.getUseCompRecoilDepth(context));
            scoreSetting.put("useCompRate", this.getUseCompRate(context));
            scoreSetting.put("useHandsOffTime", this.getUseHandsofftime(context));
        } else {
            scoreSetting.put("ratio", 15);
            scoreSetting.put("useRecoil", true);
            scoreSetting.put("useCompRate", false);
            scoreSetting.put("useHandsOffTime", true);
        }

        return scoreSetting;

    }
    /**
     * Every accessor opens the same file on each call, and a null context throws here.
     */
    private SharedPreferences getPref(Context context) {

        return context.getSharedPreferences("HeartiSense", Context.MODE_PRIVATE);
    }
}
