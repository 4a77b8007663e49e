/*
 * Holds one revision constant with the code "A0". Parsing any other string returns null, and
 * parsing null throws NullPointerException.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum HSRevision {
    A;

    public static HSRevision getEnumFromString(String gStringValue) {
        if (gStringValue.equals("A0")) { return A; }
        return null;
    }

    String getStringValue() {
        return "A0";
    }

}
