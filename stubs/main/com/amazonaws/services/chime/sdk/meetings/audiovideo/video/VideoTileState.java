// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): VideoTileState.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

/** One attendee's video as one viewer sees it. Width and height stay 0: no frames flow in-process. */
public class VideoTileState {
    /**
     * There is no equals or hashCode here, so two states with the same values are not equal, while
     * the SDK's data class compares them by value.
     */
    private final int tileId;
    private final String attendeeId;
    private final int videoStreamContentWidth;
    private final int videoStreamContentHeight;
    private final VideoPauseState pauseState;
    private final boolean isLocalTile;
    private final boolean isContent;

    public VideoTileState(int tileId, String attendeeId, int videoStreamContentWidth, int videoStreamContentHeight,
                          VideoPauseState pauseState, boolean isLocalTile, boolean isContent) {
        this.tileId = tileId;
        this.attendeeId = attendeeId;
        this.videoStreamContentWidth = videoStreamContentWidth;
        this.videoStreamContentHeight = videoStreamContentHeight;
        this.pauseState = pauseState;
        this.isLocalTile = isLocalTile;
        this.isContent = isContent;
    }

    public int getTileId() { return tileId; }
    public String getAttendeeId() { return attendeeId; }
    public int getVideoStreamContentWidth() { return videoStreamContentWidth; }
    public int getVideoStreamContentHeight() { return videoStreamContentHeight; }
    public VideoPauseState getPauseState() { return pauseState; }
    public boolean isLocalTile() { return isLocalTile; }
    public boolean isContent() { return isContent; }
}
