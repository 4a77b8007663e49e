/*
 * Four plain constants whose ordinal() follows declaration order, starting with IDLE at 0.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.system_enums;

public enum HSDeviceEvaluationState {
    IDLE, EVALUATING, PAUSED, CALIBRATING
}
