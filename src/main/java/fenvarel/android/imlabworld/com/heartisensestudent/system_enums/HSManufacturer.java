/*
 * Maps two maker constants to the codes "IM" and "SW" and back. Other codes return null, and a
 * null code throws NullPointerException.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum HSManufacturer {
    IMLAB,
    SAMWOO;

    public String getStringValue() {
        if(this == IMLAB) { return "IM"; }
        if(this == SAMWOO) { return "SW"; }
        return null;
    }

    public static HSManufacturer getEnumFromString(String gStringValue) {
        if (gStringValue.equals("IM")) { return IMLAB; }
        if (gStringValue.equals("SW")) { return SAMWOO; }
        return null;
    }
}
