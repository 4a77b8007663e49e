/*
 * Maps the three patient types to integer codes 1, 2 and 3 and to display strings.
 * getEnumFromRawValue and getRawValue convert in opposite directions, so a type round-trips
 * through its code.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum TYPE_PATIENT {
    ADULT,
    CHILD,
    INFANT;

    /**
     * Returns null for any code other than 1, 2 or 3, for example 0 or 4, so callers must check
     * the result.
     */
    public static TYPE_PATIENT getEnumFromRawValue(int rawValue)
    {
        TYPE_PATIENT result = null;
        if ( rawValue == 1 ) {    //1 : Adult
            result = TYPE_PATIENT.ADULT;
        } else if (rawValue == 2) { //2 : pedestrian
            result = TYPE_PATIENT.CHILD;
        } else if (rawValue == 3) { //3  : Infant
            result = TYPE_PATIENT.INFANT;
        }

        return result;
    }

    @Override
    public String toString() {
        String result = null;
        if ( this == ADULT ) {    //1 : Adult
            result = "Adult";
        } else if (this == CHILD) { //2 : pedestrian
            // CHILD displays as "Pedestrian", not "Child", while name() still gives "CHILD".
            result = "Pedestrian";
        } else if (this == INFANT) { //3  : Infant
            result = "Infant";
        }

        return result;
    }

    public int getRawValue() {
        int result = 0x00;

        if ( this == TYPE_PATIENT.ADULT ) {
            result = 1;     // 환자 유형 Adult : 1
        } else if ( this == TYPE_PATIENT.CHILD ) {
            result = 2;     // 환자 유형 Child : 2
        } else if ( this == INFANT)  {
            result = 3;     // 환자 유형 Infant|baby : 3
        }

        return result;
    }
}
