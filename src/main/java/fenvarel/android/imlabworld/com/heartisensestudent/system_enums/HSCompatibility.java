/*
 * Converts device capability sets between constants and the string codes "1" to "4". It also
 * reports whether ventilation or position feedback is included.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum HSCompatibility {
    Comp, CompVent, CompPos, CompPosVent;

    /**
     * Unmatched text, such as "5", gives null, and a null argument throws NullPointerException.
     */
    public static HSCompatibility getEnumFromString(String value) {
        if(value.equals("1")) return Comp;
        else if(value.equals("2")) return CompVent;
        else if(value.equals("3")) return CompPos;
        else if(value.equals("4")) return CompPosVent;
        else
            return null;
    }

    public String getStringValue() {
        if(this == Comp) return "1";
        else if(this == CompVent) return "2";
        else if(this == CompPos) return "3";
        else if(this == CompPosVent) return "4";
        else
            return null;
    }


    /**
     * True only for CompVent and CompPosVent.
     */
    public boolean supportVent() {
        return (this == CompVent || this == CompPosVent);
    }

    public boolean supportPos() {
        return (this == CompPosVent || this == CompPos);
    }
}
