/*
 * Holds one session's compression, breathing and fraction results plus an overall score, every
 * value a String except compBreathRatio.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.deeplink

data class SessionResultAndScore(
    val compScore: String, val compDepth: String, val compAvgSpeed: String, val compRecoil: String,
    val breathScore: String, val breathAvgVolume: String,
    val fractionScore: String, val fractionHot: String, val fractionSessionTime: String,
    val overallScore: String, val compBreathRatio: Int)
