/*
 * Groups one cycle's breaths, compressions, start, end and hands-off time.
 */
package mideria.android.imlabworld.com.model

data class CycleItem(
    val breathArray: List<BreathArray>,
    val compArray: List<CompArray>,
    val endTime: Double,
    val handsofftime: Double,
    val startTime: Double
)
