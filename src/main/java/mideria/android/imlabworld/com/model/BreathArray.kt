/*
 * Holds one breath's start and end times with an inhale count.
 */
package mideria.android.imlabworld.com.model

data class BreathArray(
    val end: Double,
    val inhale: Int,
    val start: Double
)
