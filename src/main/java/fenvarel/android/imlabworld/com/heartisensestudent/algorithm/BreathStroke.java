/*
 * Breath stroke holding an inhale value and its owning cycle.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

public class BreathStroke extends HSCPRStroke {
    public int inhale;
    public HSCPRCycle cycle;
}
