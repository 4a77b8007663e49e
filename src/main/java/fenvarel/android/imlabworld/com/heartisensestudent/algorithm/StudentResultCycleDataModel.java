/*
 * Mutable holder for one CPR cycle's student results: compression and breath figures, hand-off
 * time, and per-cycle series stored as strings. It contains no logic. Numbers start at zero, and
 * the series strings start at null until assigned.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.algorithm;

public class StudentResultCycleDataModel {
    public int compressRate = 0;
    public int compressCPM = 0;
    public int compressDepth = 0;
    public int compressCorrectCount = 0;
    public int compressTotalCount = 0;

    public int breathVolume = 0;
    public int breathCorrectCount = 0;
    public int breathTotalCount = 0;

    public double handOffTime = 0;

    public String compress_rate_array = null;
    public String compress_rate_cpm_array = null;
    public String compress_max_depth_array = null;
    public String compress_recoil_depth_array = null;
    public String breath_volume_array = null;
    public String compress_graph_array = null;
    public String breath_graph_array = null;
}
