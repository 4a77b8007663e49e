/*
 * Converts age-group constants to and from one-letter codes, a small integer and a display label.
 * Lookups that find no match return null, or -1 for getIntValue.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

import android.content.Context;

import fenvarel.android.imlabworld.com.heartisensestudent.R;

public enum HSManikinAge {
    Newborn,
    Infant,
    Baby,
    Child,
    Adult;

    /**
     * Exact, case-sensitive match on one letter. An unmatched string returns null, and a null
     * argument throws NullPointerException.
     */
    public static HSManikinAge getEnumFromString(String gStringValue) {
        if (gStringValue.equals("N")) { return Newborn; }
        else if (gStringValue.equals("I")) { return Infant; }
        else if (gStringValue.equals("B")) { return Baby; }
        else if (gStringValue.equals("C")) { return Child; }
        else if (gStringValue.equals("A")) { return Adult; }
        return null;
    }

    public static String getStringValue(HSManikinAge type){
        String value = null;
        if(type == Newborn) { value = "N"; }
        else if(type == Infant) { value = "I"; }
        else if(type == Baby) { value = "B"; }
        else if(type == Child) { value = "C"; }
        else if (type == Adult) { value = "A"; }
        return value;
    }

    /**
     * Only three groups have a number: Adult 1, Child 2 and Infant 3. Newborn, Baby and null all
     * give -1.
     */
    public static int getIntValue(HSManikinAge type) {
        int value = -1;

        if(type == Infant) { value = 3; }
        else if(type == Child) { value = 2; }
        else if(type == Adult) { value = 1; }

        return value;
    }

    /**
     * The Infant, Child and Adult labels come from Android string resources, so they follow the
     * app's resource configuration. Newborn and Baby use fixed English text. context is read only
     * for those three cases, and a null type returns null without touching it.
     */
    public static String getNameStringValue(Context context, HSManikinAge type) {
        String value = null;

        if(type == Newborn) { value = "Newborn"; }
        else if(type == Infant) { value = context.getResources().getString(R.string.Set_typeI); }
        else if(type == Baby) { value = "Baby"; }
        else if(type == Child) { value = context.getResources().getString(R.string.Set_typeC); }
        else if(type == Adult) { value = context.getResources().getString(R.string.Set_typeA); }

        return value;
    }
}
