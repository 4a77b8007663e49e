/*
 * Calibrates a breath pressure sensor from a stream of raw readings. The first reading sets the
 * zero baseline with a 7500-unit span. add then follows each rise and fall, counting peaks. After
 * the fifth peak falls back, base and max are fixed from the average peak, and PressureToVolume
 * maps later readings into 0..1 of that range. initCaliValues resets only the peak tracking;
 * restart also clears the baseline and the stored samples.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class BreathCalibrator {
    private boolean isSetATMMapsToZero = false;
    private int ATMMapsToZero = 0;
    private int ATMMapsTo100 = 7500;

    private int base = -1;
    private int max = -1;

    public boolean cali_value00_isIncreasingAtm = true;
    public int cali_value01_prevMaxAtm = 0;
    public int cali_value02_maxAtm = 100;
    public int cali_value03_minAtm = 100;
    public int cali_value04_sumAtm = 0;
    public int cali_value05_countAtm = 0;
    public ArrayList<Integer> buf = new ArrayList<>();

    public void initCaliValues()
    {
        base = -1;
        max = -1;

        cali_value00_isIncreasingAtm = true;
        cali_value01_prevMaxAtm = 0;
        cali_value02_maxAtm = 100;
        cali_value03_minAtm = 100;
        cali_value04_sumAtm = 0;
        cali_value05_countAtm = 0;
    }

    public void restart()
    {
        initCaliValues();

        isSetATMMapsToZero = false;
        ATMMapsToZero = 0;
        ATMMapsTo100 = 7500;

        buf.clear();
    }

    HashMap<String, Object> resultHashmap;

    public HashMap<String, Object> add(int value)
    {
        // Takes a new baseline when none is set or when either bound is zero, so a first reading
        // of 0 gets replaced by the next reading.
        if(!isSetATMMapsToZero || 0 == ATMMapsToZero || 0 == ATMMapsTo100)
        {
            ATMMapsToZero = value;
            ATMMapsTo100 = value + 7500;
            isSetATMMapsToZero = true;
        }

        // Clamped to 0..1 over at least 7500 units. For example, baseline 1000 and value 4750 give
        // 3750 / 7500 = 0.5.
        double percent = Math.min(Math.max(value - ATMMapsToZero, 0.0) / Math.max(ATMMapsTo100 - ATMMapsToZero, 7500.0), 1.0);

        // Halfway between the baseline and the last peak; on the first breath the count == 0
        // branch uses baseline + 100 instead.
        int middle = ATMMapsToZero + (cali_value01_prevMaxAtm - ATMMapsToZero) / 2;

        if (cali_value00_isIncreasingAtm)
        { //	increase breath
            if (cali_value05_countAtm == 0 && value <= ATMMapsToZero + 100)
                cali_value02_maxAtm = Math.max(cali_value02_maxAtm, value);
            else if (cali_value05_countAtm > 0 && value <= middle)
                cali_value02_maxAtm = Math.max(cali_value02_maxAtm, value);
            else if (value + 100 < cali_value02_maxAtm)
            { // decrease breath
                cali_value00_isIncreasingAtm = false;

                cali_value04_sumAtm += cali_value02_maxAtm;
                cali_value01_prevMaxAtm = cali_value02_maxAtm;
                // Reset below the baseline so the next breath's peak is tracked from scratch.
                cali_value02_maxAtm = ATMMapsToZero - 100;
                ++cali_value05_countAtm;
            }
            else
                cali_value02_maxAtm = Math.max(cali_value02_maxAtm, value);
        }
        else
        {
            if (value <= middle)
            {
                cali_value00_isIncreasingAtm = true;
                cali_value03_minAtm = ATMMapsTo100 + 100;

                Log.i("BreathCalibration", "breath : " + value);

                // Runs only on the fall that follows the fifth peak, because the count has become
                // 6 by the next fall.
                if(cali_value05_countAtm == 5)
                {
                    base = ATMMapsToZero;
                    // Scales so the average peak sits at 62% of the range. For example, base 1000
                    // and sum 25000 give an average of 5000 and (4000 × 100) / 62 = 6451 by
                    // integer division, so max is 7451.
                    max = base + ((cali_value04_sumAtm / 5 - base) * 100) / 62;
                }
            }
        }

        // Keeps every raw reading until restart; initCaliValues leaves the buffer as it is.
        buf.add(value);

        resultHashmap = new HashMap<String, Object>();
        resultHashmap.put("percent", percent + "");
        resultHashmap.put("countAtm", cali_value05_countAtm + "");
        resultHashmap.put("bRange_base", base);
        resultHashmap.put("bRange_max", max);

        return resultHashmap;
    }


    public int getRange_base()
    {
        return base;
    }

    public int getRange_max() { return max; }

    /**
     * Returns 0 before calibration. Otherwise it clamps the reading to base..max and scales it.
     * For example, base 1000, max 7451 and value 4225 give 3225 / 6451 ≈ 0.5.
     */
    public double PressureToVolume(int value)
    {
        if(base == -1 || max == -1)
            return 0;

        int correctedValue = Math.min(Math.max(0, value - base), max - base);
        return (double)correctedValue / (double)(max - base);
    }

    public float getPercent(int value)
    {
        return (float)((double)value / 15000.0 / 10.0);
    }
}
