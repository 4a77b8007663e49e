/*
 * Maps each maker constant to a display label and a one-letter code, and parses codes back to
 * constants. Labels are for showing only, and codes are what should be saved and parsed.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum HSManikinManufacturer {
    Nasco,
    Prestan,
    IMLAB,
    BestCPR,
    Ambu,
    Laerdal,
    Innosonian,
    ThreeBScientific,
    CUBE,
    BT,
    VitalSigns
    ;

    /**
     * Overrides Enum.toString, so name() still gives the identifier. Two constants show the same
     * "IMLAB" label, so a label does not identify a constant. The null branch is reached only by a
     * constant added without its own branch.
     */
    public String toString() {
        if (this == Nasco) {
            return "Nasco";
        } else if (this == Prestan) {
            return "Prestan";
        } else if (this == IMLAB) {
            return "IMLAB";
        } else if (this == BestCPR) {
            return "BestCPR";
        } else if (this == Ambu) {
            return "Ambu";
        } else if (this == Laerdal) {
            return "Laerdal";
        } else if (this == ThreeBScientific) {
            return "3B Scientific";
        } else if (this == Innosonian) {
            return "Innosonian";
        } else if (this == CUBE) {
            return "IMLAB";
        } else if (this == BT) {
            return "BT";
        } else if (this == VitalSigns) {
            return "Vital Signs";
        } else {
            return null;
        }
    }

    /**
     * IMLAB writes "U". CUBE writes "O", which parses back as IMLAB.
     */
    public String getStringValue() {
        // Each of the eleven constants writes a different letter, so no two constants write the
        // same code.
        if (this == Nasco) {
            return "N";
        } else if (this == Prestan) {
            return "P";
        } else if (this == IMLAB) {
            return "U";
        } else if (this == Innosonian) {
            return "I";
        } else if (this == BestCPR) {
            return "B";
        } else if (this == Ambu) {
            return "A";
        } else if (this == Laerdal) {
            return "L";
        } else if (this == ThreeBScientific) {
            return "S";
        } else if (this == CUBE) {
            return "O";
        } else if (this == BT) {
            return "T";
        } else if (this == VitalSigns) {
            return "V";
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on eleven letters. Anything else, including "" or a lower-case
     * letter, returns null, and a null argument throws NullPointerException.
     */
    public static HSManikinManufacturer getEnumFromString(String gStringValue) {
        if (gStringValue.equals("N")) { return Nasco; }
        else if (gStringValue.equals("P")) { return Prestan; }
        else if (gStringValue.equals("U")) { return IMLAB; }
        else if (gStringValue.equals("B")) { return BestCPR; }
        else if (gStringValue.equals("A")) { return Ambu; }
        else if (gStringValue.equals("L")) { return Laerdal; }
        else if (gStringValue.equals("S")) { return ThreeBScientific; }
        else if (gStringValue.equals("I")) { return Innosonian; }
        else if (gStringValue.equals("O")) { return IMLAB; }
        else if (gStringValue.equals("T")) { return BT; }
        else if (gStringValue.equals("V")) { return VitalSigns; }
        return null;
    }
}
