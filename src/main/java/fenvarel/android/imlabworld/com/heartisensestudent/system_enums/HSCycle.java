/*
 * Declares no constants, so the type has no values besides null.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum HSCycle {
    ;
}
