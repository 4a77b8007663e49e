/*
 * Mutable session totals and averages, each starting at zero so that fields can be filled in one
 * at a time.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

/**
 * actualStartTime alone is nullable, and it defaults to null rather than zero.
 */
data class CalculatedSessionResult(
  var compDepth: Double = 0.0,
  var compRate: Double = 0.0,
  var compRecoilRatio: Int = 0,
  var compCorrect: Int = 0,
  var compCount: Int = 0,
  var breathVolume: Int = 0,
  var totalCompCount: Int = 0,
  var totalCompDepth: Int = 0,
  var totalCompTime: Double = 0.0,
  var totalRecoilCorrectCount: Int = 0,
  var totalBreathCount: Int = 0,
  var totalBreathVolume: Int = 0,
  var handsofftime: Double = 0.0,
  var actualStartTime: Double? = null,
  var duration: Double = 0.0)
