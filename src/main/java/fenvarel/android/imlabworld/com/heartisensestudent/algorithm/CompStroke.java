/*
 * Compression stroke holding max depth, recoil depth, the minimum before the max, and its owning
 * cycle.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

public class CompStroke extends HSCPRStroke {
    public int maxDepth;
    public int recoilDepth;
    public int minimaBeforeMax;
    public HSCPRCycle cycle;
}
