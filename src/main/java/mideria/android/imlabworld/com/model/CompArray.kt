/*
 * Holds one compression's timing, falling-edge time, and maximum and recoil depths.
 */
package mideria.android.imlabworld.com.model

data class CompArray(
    val end: Double,
    val fallingEdgeTime: Double,
    val maxDepth: Int,
    val recoilDepth: Int,
    val start: Double
)
