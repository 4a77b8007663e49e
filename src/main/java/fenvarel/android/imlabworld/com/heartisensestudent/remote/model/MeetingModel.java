/*
 * Holds one screen's meeting state in a ViewModel so that it outlives configuration changes. The
 * two maps are final and handed out directly, so callers change their contents in place and never
 * replace them. The device list, by contrast, is swapped whole through its setter. Nothing here is
 * synchronized.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote.model;

import androidx.lifecycle.ViewModel;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice;

import fenvarel.android.imlabworld.com.heartisensestudent.remote.data.RosterAttendee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The meeting state of a screen: mute and camera flags, audio devices, video tiles by tile id, roster by attendee id. */
public class MeetingModel extends ViewModel {
    /**
     * Starts unmuted. The flags only record state; they do not mute anything or stop the camera
     * themselves.
     */
    private boolean isMuted = false;
    /** Every screen starts local video together with the meeting. */
    private boolean isCameraOn = true;
    private List<MediaDevice> currentMediaDevices = new ArrayList<>();
    private final Map<Integer, VideoTile> currentVideoTiles = new HashMap<>();
    private final Map<String, RosterAttendee> currentRoster = new HashMap<>();

    public boolean isMuted() { return isMuted; }
    public void setMuted(boolean muted) { isMuted = muted; }

    public boolean isCameraOn() { return isCameraOn; }
    public void setCameraOn(boolean cameraOn) { isCameraOn = cameraOn; }

    public List<MediaDevice> getCurrentMediaDevices() { return currentMediaDevices; }
    public void setCurrentMediaDevices(List<MediaDevice> currentMediaDevices) { this.currentMediaDevices = currentMediaDevices; }

    /**
     * Returns the live map: whatever callers put or remove is what the model holds.
     */
    public Map<Integer, VideoTile> getCurrentVideoTiles() { return currentVideoTiles; }

    public Map<String, RosterAttendee> getCurrentRoster() { return currentRoster; }

    /** A video tile of the meeting, as its state was last reported. */
    public static class VideoTile {
        private final VideoTileState videoTileState;

        public VideoTile(VideoTileState videoTileState) { this.videoTileState = videoTileState; }

        public VideoTileState getVideoTileState() { return videoTileState; }
    }
}
