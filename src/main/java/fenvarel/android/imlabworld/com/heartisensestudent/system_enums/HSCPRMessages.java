/*
 * Lists feedback outcomes for compressions, ventilation and position. Each one turns into a
 * localized message through a Context, or into an integer code from 0 to 9. The two getIntValue
 * overloads return the same codes. WRONG_POSITION has no branch in any method, so it yields a null
 * message and the code -1.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

import android.content.Context;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public enum HSCPRMessages {
    GOOD, INSUFFICIENCY_OF_DEPTH, EXCESSIVE_DEPTH, INSUFFICIENCY_OF_RECOILDEPTH, SLOW_COMPRESSION_RATE, FAST_COMPRESSION_RATE, INSUFFICIENCY_OF_INHALE, EXCESSIVE_INHALE, FAST_RESPIRATION, SLOW_RESPIRATION, WRONG_POSITION;

    /**
     * Resolves the message through the Context's string resources. A null Context throws
     * NullPointerException, and callers must handle a null result for WRONG_POSITION.
     */
    public String getStringValue(Context context) {

        // FAST_RESPIRATION and SLOW_RESPIRATION reuse the fast and slow compression strings, so
        // they show the same text as FAST_COMPRESSION_RATE and SLOW_COMPRESSION_RATE.
        if (this == GOOD) return context.getResources().getString(R.string.Msg_Good);
        else if (this == INSUFFICIENCY_OF_DEPTH)
            return context.getResources().getString(R.string.Msg_CompWeak);
        else if (this == EXCESSIVE_DEPTH)
            return context.getResources().getString(R.string.Msg_CompStrong);
        else if (this == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH)
            return context.getResources().getString(R.string.Msg_RecoilNeeded);
        else if (this == SLOW_COMPRESSION_RATE)
            return context.getResources().getString(R.string.Msg_CompSlow);
        else if (this == FAST_COMPRESSION_RATE)
            return context.getResources().getString(R.string.Msg_CompFast);
        else if (this == INSUFFICIENCY_OF_INHALE)
            return context.getResources().getString(R.string.Msg_VentWeak);
        else if (this == EXCESSIVE_INHALE)
            return context.getResources().getString(R.string.Msg_VentStrong);
        else if (this == FAST_RESPIRATION)
            return context.getResources().getString(R.string.Msg_CompFast);
        else if (this == SLOW_RESPIRATION)
            return context.getResources().getString(R.string.Msg_CompSlow);
        else
            return null;
    }
    /**
     * Gives the same mapping as getIntValue() and never reads the Context argument, so the two
     * methods must be changed together.
     */
    public int getIntValue(Context context) {
        if (this == GOOD) return 0;
        else if (this == INSUFFICIENCY_OF_DEPTH)
            return 1;
        else if (this == EXCESSIVE_DEPTH)
            return 2;
        else if (this == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH)
            return 3;
        else if (this == SLOW_COMPRESSION_RATE)
            return 4;
        else if (this == FAST_COMPRESSION_RATE)
            return 5;
        else if (this == INSUFFICIENCY_OF_INHALE)
            return 6;
        else if (this == EXCESSIVE_INHALE)
            return 7;
        else if (this == FAST_RESPIRATION)
            return 8;
        else if (this == SLOW_RESPIRATION)
            return 9;
        else
            return -1;
    }

    /**
     * Codes follow declaration order, from GOOD as 0 to SLOW_RESPIRATION as 9. They are written
     * out rather than taken from ordinal(), so inserting a constant earlier does not shift them.
     */
    public int getIntValue(){
        if (this == GOOD) return 0;
        else if (this == INSUFFICIENCY_OF_DEPTH)
            return 1;
        else if (this == EXCESSIVE_DEPTH)
            return 2;
        else if (this == HSCPRMessages.INSUFFICIENCY_OF_RECOILDEPTH)
            return 3;
        else if (this == SLOW_COMPRESSION_RATE)
            return 4;
        else if (this == FAST_COMPRESSION_RATE)
            return 5;
        else if (this == INSUFFICIENCY_OF_INHALE)
            return 6;
        else if (this == EXCESSIVE_INHALE)
            return 7;
        else if (this == FAST_RESPIRATION)
            return 8;
        else if (this == SLOW_RESPIRATION)
            return 9;
        else
            return -1;
    }
}
