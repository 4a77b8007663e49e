/*
 * Keeps the app's settings in one private SharedPreferences file and offers small helpers for
 * versions, screen units, dates and result text. Each save or set method writes one key and calls
 * commit, and each get method reads the same key with a fixed default when nothing was saved yet.
 * Instance methods hold no fields, so every instance reads and writes the same stored values.
 * getUUID creates and stores an identifier on first use, so later calls return that value.
 * getScoreSetting gathers four of the stored settings into one map.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import fenvarel.android.imlabworld.com.heartisensestudent.system_enums.CPR_GUIDELINE;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class AokSenseLib
{
    /**
     * Compares a "major.minor.patch" string with a target, first by major, then minor, then patch.
     * Equal versions return false. For example, "1.2.3" against 1.3.0 has equal majors and 2 < 3,
     * so it returns true; "1.2.3" against 1.2.3 returns false.
     */
    public static boolean isVersionLowerThen(String nowVersion, int verMajor, int verMinor, int verPatch)
    {
        // Starts as lower; only the branches where the current version is at or above the target
        // set it to false.
        boolean isLower = true;
        Log.e("AokSenseLib", "nowVer : " + nowVersion + " targetVer : " + verMajor + "." + verMinor + "." + verPatch);

        // split takes a regex, so the dot is escaped. The string needs at least three numeric
        // parts: fewer parts throw ArrayIndexOutOfBoundsException, and a part like "3-beta" throws
        // NumberFormatException.
        int nowVerMajor = Integer.parseInt(nowVersion.split("\\.")[0]);
        int nowVerMinor = Integer.parseInt(nowVersion.split("\\.")[1]);
        int nowVerPatch = Integer.parseInt(nowVersion.split("\\.")[2]);

        if(nowVerMajor > verMajor)
        {
            isLower = false;
            Log.e("AokSenseLib", "nowVer isn't lower then targetVer because of verMajor : " + nowVerMajor + " targetVerMajor : " + verMajor);
        }
        else if(nowVerMajor < verMajor)
            Log.e("AokSenseLib", "nowVer is lower then targetVer");
        else if(nowVerMinor > verMinor)
        {
            isLower = false;
            Log.e("AokSenseLib", "nowVer isn't lower then targetVer because of verMinor : " + nowVerMinor + " targetVerMinor : " + verMinor);
        }
        else if(nowVerMinor < verMinor)
            Log.e("AokSenseLib", "nowVer is lower then targetVer");
        else if(nowVerPatch >=verPatch)
        {
            isLower = false;
            Log.e("AokSenseLib", "nowVer isn't lower then targetVer because of verPatch : " + nowVerPatch + " targetVerPatch : " + verPatch);
        }
        else
            Log.e("AokSenseLib", "nowVer is lower then targetVer");

        return isLower;
    }


    /**
     * Every setting in this class lives in this one "HeartiSense" file, so keys must stay unique
     * across all the methods.
     */
    private static SharedPreferences getPref(Context mContext)
    {
        return mContext.getSharedPreferences("HeartiSense", Context.MODE_PRIVATE);
    }

    public static String getUUID(Context mContext)
    {
        SharedPreferences pref = getPref(mContext);

        String uuid = pref.getString("uuid", null);

        // Null means no identifier has been stored yet; generateUUID commits before returning, so
        // the second read sees the new value.
        if(uuid == null)
        {
            generateUUID(mContext);
            uuid = pref.getString("uuid", null);
        }

        Log.e("AoKSenseLib", "UUID : " + uuid);

        return uuid;
    }

    /**
     * Always writes a fresh random identifier and replaces any stored one, so calling it directly
     * changes what getUUID returns from then on.
     */
    public static void generateUUID(Context mContext)
    {
        String uuid = UUID.randomUUID().toString();

        SharedPreferences pref = getPref(mContext);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("uuid", uuid);
        // commit writes synchronously, so the value is stored before getUUID reads it back.
        editor.commit();

        Log.e("AoKSenseLib", "UUID is generated : " + uuid);
    }


    /**
     * Scales by densityDpi over the 160 dpi baseline and does not round. For example, 10 dp at 480
     * dpi gives 30.0 px.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }



    public boolean getIsTutorialNeed(Context mContext)
    {
        SharedPreferences pref = getPref(mContext);
        // Defaults to true, so the tutorial counts as needed until setIsTutorialNeed stores false.
        return pref.getBoolean("isTutorialNeed", true);
    }
    public void setIsTutorialNeed(Context mContext, Boolean isTutorailNeed)
    {
        SharedPreferences pref = getPref(mContext);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("isTutorialNeed", isTutorailNeed);
        editor.commit();
    }








	/* LANGUAGE METHOD --------------------------------------------------------- */
    public void saveLanguageInfo(Context chapter, String languageCode)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("languageCode", languageCode);
        editor.commit();
    }
    public String getLanguageInfo(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Falls back to "en" when no language was saved.
        return pref.getString("languageCode", "en");
    }

    /* TIME STAMP METHOD --------------------------------------------------------- */
    public static double timeIntervalSecond(Date time, Date yetTime)
    {
        long diff = time.getTime() - yetTime.getTime();

        return (double)diff / 1000.0f;
    }

    /**
     * A negative interval moves the date backward; the argument is an int of milliseconds, so one
     * call covers at most about 24.8 days.
     */
    public static Date addTimeInterval(Date sinceTime, int addInterval)	//	Interval unit is millisecond
    {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(sinceTime);
        calendar.add(Calendar.MILLISECOND, addInterval);

        return calendar.getTime();
    }


    /**
     * Seconds from sinceTime up to the current clock, positive for past dates.
     */
    public double timeInterverSinceNow(Date sinceTime)
    {
        long diff = (new Date()).getTime() - sinceTime.getTime();

        return (double)diff / 1000.0f;
    }

    /**
     * Picks SHORT date, time or date-and-time formats in the default locale, and returns an empty
     * string when both flags are false. The locale's own AM/PM markers are then swapped for the
     * English "AM" and "PM" in place.
     */
    public String getHSDate(Date date, boolean bWithDate, boolean bWithTime)
    {
        DateFormat dateFormat;

        if(bWithDate && bWithTime)
            dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        else if(bWithDate && !bWithTime)
            dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        else if(!bWithDate && bWithTime)
            dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        else
            return "";

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

        String[] amPmStrings = symbols.getAmPmStrings();

        String strDate = dateFormat.format(date);

        for(int ampmIndex = 0; ampmIndex < amPmStrings.length; ++ampmIndex)
        {
            String oldStr = amPmStrings[ampmIndex];

            // In DateFormatSymbols the first am/pm entry is the morning marker and the second is
            // the afternoon marker, which is why index 0 maps to "AM".
            String newStr =  (( ampmIndex == 0) ? "AM" : "PM" );

            if(strDate.contains(oldStr))
            {
                strDate = strDate.replace(oldStr, newStr);
            }
        }

        return strDate;
    }

    /**
     * Builds a three-line summary of manikin, guideline and duration. The drawer form has no
     * labels; the other form adds "Manikin:", "GuideLine:" and "Duration:". Needs non-null
     * result.end and result.date.
     */
    public String getResultDesc(HSCPRResult result, boolean forDrawer)
    {
        // The cast drops fractional seconds. For example, 135.7 s becomes 135, giving diffMin 2
        // and diffSec 15, which renders as "2min. 15sec."; under a minute only the seconds part is
        // shown, such as "45sec.".
        int diff = (int)timeIntervalSecond(result.end, result.date);

        int diffMin = diff / 60;
        int diffSec = diff % 60;

        String time;
        if(diffMin == 0)
            time = diffSec + "sec.";
        else
            time = diffMin + "min. " + diffSec + "sec.";


        return (forDrawer) ? (result.manikin + "\n" + CPR_GUIDELINE.getGuidelineFromRawInt(result.guideline).toString() + "\n" +
                result.cycles.size() + " cycles, " + time)
                :
                ("Manikin: " + result.manikin + "\n" + "GuideLine: " + CPR_GUIDELINE.getGuidelineFromRawInt(result.guideline).toString() + "\n" +
                        "Duration: " + result.cycles.size() + " cycles, " + time);
    }







    /**
     * Stores the speed as the raw display string, as in the default "110 BPM"; nothing here parses
     * the number.
     */
    public void saveCompressionGuideSoundSpeed(Context chapter, String rawBpmValue)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("rawBpmValue", rawBpmValue);
        editor.commit();
    }
    public String getCompressionGuideSoundSpeed(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        return pref.getString("rawBpmValue", "110 BPM");
    }


    public void saveGuideLine(Context chapter, int guideLine)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("guideLine", guideLine);
        editor.commit();
    }
    public int getGuideLine(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Returns the raw guideline integer, defaulting to 0.
        return pref.getInt("guideLine", 0);
    }
    public void savePatient(Context chapter, String patient)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString("patient", patient);
        editor.commit();
    }
    public String getPatient(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Defaults to "A".
        return pref.getString("patient", "A");
    }

    /**
     * Appends "_patient" to the caller's key, so key "x" is stored under "x_patient", separate
     * from the plain "patient" entry that savePatient uses.
     */
    public void saveMultipleTypePatient(Context chapter, String key, String patient)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(key + "_patient", patient);
        editor.commit();
    }
    public String getMultipleTypePatient(Context chapter, String key)
    {
        SharedPreferences pref = getPref(chapter);
        return pref.getString(key + "_patient", "A");
    }


    public void saveCycle(Context chapter, int cycle)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("cycle", cycle);
        editor.commit();
    }
    public int getCycle(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);

        // Defaults to 5.
        return pref.getInt("cycle", 5);
    }


    public int getCompBreathRatio(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);

        // Defaults to 15; setComBreathRatio writes this same "compBreathRatio" key.
        return pref.getInt("compBreathRatio", 15);
    }
    public void setComBreathRatio(Context chapter, int ratio)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("compBreathRatio", ratio);
        editor.commit();
    }

    public boolean getUseCompMaxDepth(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Defaults to true.
        return pref.getBoolean("useCompMaxDepth", true);
    }

    public void setUseCompMaxDepth(Context chapter, boolean useCompMaxDepth)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useCompMaxDepth", useCompMaxDepth);
        editor.commit();
    }



    //useCompRecoilDepth
    public boolean getUseCompRecoilDepth(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Defaults to true; getScoreSetting reports this value as "useRecoil", not the separate
        // "useRecoil" key read by getUseRecoil.
        return pref.getBoolean("useCompRecoilDepth", true);
    }

    /**
     * Writes the "useCompRecoilDepth" key that getUseCompRecoilDepth and getScoreSetting read.
     */
    public void HsetUseCompRecoilDepth(Context chapter, boolean useCompRecoilDepth)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useCompRecoilDepth", useCompRecoilDepth);
        editor.commit();
    }

    //useCompRate
    public boolean getUseCompRate(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Unlike most flags here, defaults to false.
        return pref.getBoolean("useCompRate", false);
    }

    public void setUseCompRate(Context chapter, boolean useCompRate)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useCompRate", useCompRate);
        editor.commit();
    }


    public boolean getUseBreathVolume(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        return pref.getBoolean("useBreathVolume", true);
    }

    public void setUseBreathVolume(Context chapter, boolean useBreathVolume)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useBreathVolume", useBreathVolume);
        editor.commit();
    }

    public boolean getUseHandsofftime(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        return pref.getBoolean("useHandsofftime", true);
    }

    /**
     * Despite the parameter name, the value is stored under "useHandsofftime".
     */
    public void setUseHandsofftime(Context chapter, boolean useBreathVolume)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useHandsofftime", useBreathVolume);
        editor.commit();
    }

    public boolean getUseBreath(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        return pref.getBoolean("useBreath", true);
    }

    /**
     * Despite the parameter name, the value is stored under "useBreath".
     */
    public void setUseBreath(Context chapter, boolean useCompRate)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useBreath", useCompRate);
        editor.commit();
    }

    public boolean getUseComp(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        return pref.getBoolean("useComp", true);
    }

    public void setUseComp(Context chapter, boolean useComp)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useComp", useComp);
        editor.commit();
    }



    public void setUseRecoil(Context chapter, boolean useRecoil)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("useRecoil", useRecoil);
        editor.commit();
    }

    public boolean getUseRecoil(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Separate key from "useCompRecoilDepth"; defaults to true.
        return pref.getBoolean("useRecoil", true);
    }






    public void setConnectionState(Context chapter, boolean connectionState)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("connectionState", connectionState);
        editor.commit();
    }
    public boolean getConnectionState(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Defaults to false, meaning not connected until set.
        return pref.getBoolean("connectionState", false);
    }

    public void setBreathSensorConnectionState(Context chapter, boolean breathConnection)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("breathConnection", breathConnection);
        editor.commit();
    }

    public boolean getBreathSensorConnectionState(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Defaults to true, unlike the general connection state.
        return pref.getBoolean("breathConnection", true);
    }


    public void setBreathCalibrationState(Context chapter, boolean breathCalibration)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("breathCalibration", breathCalibration);
        editor.commit();
    }
    public boolean getBreathCalibrationState(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Defaults to false, meaning not calibrated until set.
        return pref.getBoolean("breathCalibration", false);
    }

    public void setUseBreathSensor(Context chapter, boolean breathSensorUse)
    {
        SharedPreferences pref = getPref(chapter);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("breathSensorUse", breathSensorUse);
        editor.commit();
    }

    public boolean getUseBreathSensor(Context chapter)
    {
        SharedPreferences pref = getPref(chapter);
        // Defaults to false.
        return pref.getBoolean("breathSensorUse", false);
    }


    /**
     * Returns ratio (Integer) and useRecoil, useCompRate, useHandsOffTime (Boolean). With a null
     * Context it uses fixed values equal to the getters' defaults.
     */
    public HashMap<String, Object> getScoreSetting(Context chapter)
    {
        HashMap<String, Object> data = new HashMap<String, Object>();

        if(chapter != null)
        {
            data.put("ratio", getCompBreathRatio(chapter));
            data.put("useRecoil", getUseCompRecoilDepth(chapter));
            data.put("useCompRate", getUseCompRate(chapter));
            data.put("useHandsOffTime", getUseHandsofftime(chapter));
        }
        else
        {
            data.put("ratio", 15);
            data.put("useRecoil", true);
            data.put("useCompRate", false);
            data.put("useHandsOffTime", true);
        }

        return data;
    }

}
