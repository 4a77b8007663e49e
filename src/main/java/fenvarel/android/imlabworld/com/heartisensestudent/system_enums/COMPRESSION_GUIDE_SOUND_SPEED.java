/*
 * Converts three compression guide speeds between enum constants, display labels and
 * beats-per-minute integers. The label and integer forms round-trip through getStringToIntValue
 * and getEnumFromIntValue.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum COMPRESSION_GUIDE_SOUND_SPEED {
    BPM100, BPM110, BPM120;

    public String toString() {
        if (this == BPM100) return "100 BPM";
        else if (this == BPM110) return "110 BPM";
        else if (this == BPM120) return "120 BPM";
        else
            return null;
    }

    public int getIntValue() {
        if (this == BPM100) return 100;
        else if (this == BPM110) return 110;
        else if (this == BPM120) return 120;
        else
            return 0;
    }

    public static COMPRESSION_GUIDE_SOUND_SPEED getEnumFromIntValue(int value){
        if(value == 100) return BPM100;
        else if(value == 110) return BPM110;
        else if(value == 120) return BPM120;
        else return null;
    }

    /**
     * Parses a display label. Any other text, such as "90 BPM", yields the default of 110, and a
     * null argument throws NullPointerException.
     */
    public static int getStringToIntValue(String value){
        if(value.equals("100 BPM")) return 100;
        else if(value.equals("110 BPM")) return 110;
        else if(value.equals("120 BPM")) return 120;
        else return 110;
    }
}
