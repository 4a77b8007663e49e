// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): VideoTileObserver.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

/** Video tile events, called on the main thread. */
public interface VideoTileObserver {
    void onVideoTileAdded(VideoTileState tileState);

    void onVideoTileRemoved(VideoTileState tileState);

    void onVideoTilePaused(VideoTileState tileState);

    void onVideoTileResumed(VideoTileState tileState);

    void onVideoTileSizeChanged(VideoTileState tileState);
}
