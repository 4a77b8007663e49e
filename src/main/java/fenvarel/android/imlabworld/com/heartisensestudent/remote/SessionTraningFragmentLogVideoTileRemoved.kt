/*
 * Adds a SessionTraningFragment extension that logs, at info level, the tile id and attendee id of
 * a removed video tile.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState

internal fun SessionTraningFragment.logVideoTileRemoved(tileState: VideoTileState) {
    val tileId = tileState.tileId
    logger.info(TAG, "Video track removed, tileId: $tileId, attendeeId: ${tileState.attendeeId}")
}
