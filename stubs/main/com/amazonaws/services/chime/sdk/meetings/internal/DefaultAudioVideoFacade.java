// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): the
// AudioVideoFacade of a DefaultMeetingSession, joined to a meeting of this process (MeetingRegistry).
package com.amazonaws.services.chime.sdk.meetings.internal;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.Nullable;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoPauseState;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileState;
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDeviceType;
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver;
import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionConfiguration;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionCredentials;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatusCode;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * start() joins the meeting if the attendee id and join token are the ones the meeting issued;
 * everyone present is told through onAttendeesJoined. A started local video is a tile every other
 * session with remote video on sees as a remote tile. Observers are called on the main thread.
 */
public class DefaultAudioVideoFacade implements AudioVideoFacade {
    private static final String TAG = "InProcessMeeting";

    private final Context context;
    private final MeetingSessionConfiguration configuration;
    private final Logger logger;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<AudioVideoObserver> audioVideoObservers = new CopyOnWriteArrayList<>();
    private final List<VideoTileObserver> videoTileObservers = new CopyOnWriteArrayList<>();
    private final List<DeviceChangeObserver> deviceChangeObservers = new CopyOnWriteArrayList<>();
    private final List<RealtimeObserver> realtimeObservers = new CopyOnWriteArrayList<>();

    private MeetingRegistry.Room room;
    private AttendeeInfo self;
    private Integer localTileId;
    private boolean remoteVideoOn;
    private boolean videoSessionStarted;
    private final Map<Integer, VideoTileState> remoteTiles = new LinkedHashMap<>();
    private final Map<Integer, VideoRenderView> boundViews = new HashMap<>();
    private MediaDevice chosenAudioDevice;
    private AudioDeviceCallback audioDeviceCallback;

    /**
     * The SDK builds this facade from its audio-video, realtime, device and video tile
     * controllers, while this stub takes only the configuration and logger and keeps all meeting
     * state in its own fields.
     */
    public DefaultAudioVideoFacade(Context context, MeetingSessionConfiguration configuration, Logger logger) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.configuration = configuration;
        this.logger = logger;
    }

    @Override
    public void start() {
        synchronized (MeetingRegistry.LOCK) {
            if (room != null) return;
            tell(audioVideoObservers, o -> o.onAudioSessionStartedConnecting(false));
            MeetingSessionCredentials credentials = configuration.getCredentials();
            MeetingRegistry.Room found = MeetingRegistry.room(configuration.getMeetingId());
            Attendee issued = found == null ? null : found.attendees.get(credentials.getAttendeeId());
            if (issued == null || !issued.getJoinToken().equals(credentials.getJoinToken())) {
                logger.error(TAG, "join rejected for attendee " + credentials.getAttendeeId()
                        + " in meeting " + configuration.getMeetingId());
                MeetingSessionStatus rejected = new MeetingSessionStatus(MeetingSessionStatusCode.AuthenticationRejected);
                tell(audioVideoObservers, o -> o.onAudioSessionStopped(rejected));
                return;
            }
            room = found;
            self = new AttendeeInfo(credentials.getAttendeeId(), credentials.getExternalUserId());
            room.present.add(this);
            tell(audioVideoObservers, o -> o.onAudioSessionStarted(false));
            List<AttendeeInfo> everyone = new ArrayList<>();
            for (DefaultAudioVideoFacade p : room.present) {
                everyone.add(p.self);
            }
            AttendeeInfo[] present = everyone.toArray(new AttendeeInfo[0]);
            tell(realtimeObservers, o -> o.onAttendeesJoined(present));
            AttendeeInfo[] joined = {self};
            for (DefaultAudioVideoFacade other : others()) {
                other.tell(other.realtimeObservers, o -> o.onAttendeesJoined(joined));
            }
            watchAudioDevices();
        }
    }

    @Override
    public void stop() {
        synchronized (MeetingRegistry.LOCK) {
            if (room == null) return;
            stopLocalVideo();
            stopRemoteVideo();
            room.present.remove(this);
            AttendeeInfo[] left = {self};
            for (DefaultAudioVideoFacade other : room.present) {
                other.tell(other.realtimeObservers, o -> o.onAttendeesLeft(left));
            }
            MeetingSessionStatus status = new MeetingSessionStatus(MeetingSessionStatusCode.Left);
            tell(audioVideoObservers, o -> o.onAudioSessionStopped(status));
            if (videoSessionStarted) {
                videoSessionStarted = false;
                tell(audioVideoObservers, o -> o.onVideoSessionStopped(status));
            }
            room = null;
            if (audioDeviceCallback != null) {
                audioManager().unregisterAudioDeviceCallback(audioDeviceCallback);
                audioDeviceCallback = null;
            }
        }
    }

    @Override
    public void startLocalVideo() {
        synchronized (MeetingRegistry.LOCK) {
            // No camera is opened here, unlike the SDK, which captures from the device camera; the
            // local tile exists only as state that the meeting's other sessions see.
            if (room == null || localTileId != null) return;
            startVideoSession();
            int tileId = MeetingRegistry.nextTileId();
            localTileId = tileId;
            VideoTileState local = new VideoTileState(tileId, self.getAttendeeId(), 0, 0,
                    VideoPauseState.Unpaused, true, false);
            tell(videoTileObservers, o -> o.onVideoTileAdded(local));
            for (DefaultAudioVideoFacade other : others()) {
                other.remoteTileAdded(self.getAttendeeId(), tileId);
            }
        }
    }

    @Override
    public void stopLocalVideo() {
        synchronized (MeetingRegistry.LOCK) {
            if (localTileId == null) return;
            int tileId = localTileId;
            localTileId = null;
            VideoTileState local = new VideoTileState(tileId, self.getAttendeeId(), 0, 0,
                    VideoPauseState.Unpaused, true, false);
            tell(videoTileObservers, o -> o.onVideoTileRemoved(local));
            for (DefaultAudioVideoFacade other : others()) {
                other.remoteTileRemoved(tileId);
            }
        }
    }

    @Override
    public void startRemoteVideo() {
        synchronized (MeetingRegistry.LOCK) {
            if (room == null || remoteVideoOn) return;
            startVideoSession();
            remoteVideoOn = true;
            for (DefaultAudioVideoFacade other : others()) {
                if (other.localTileId != null) {
                    remoteTileAdded(other.self.getAttendeeId(), other.localTileId);
                }
            }
        }
    }

    @Override
    public void stopRemoteVideo() {
        synchronized (MeetingRegistry.LOCK) {
            remoteVideoOn = false;
            for (VideoTileState tile : new ArrayList<>(remoteTiles.values())) {
                remoteTileRemoved(tile.getTileId());
            }
        }
    }

    @Override
    public void bindVideoView(VideoRenderView videoView, int tileId) {
        synchronized (MeetingRegistry.LOCK) {
            // A view shows one tile at a time.
            Iterator<Map.Entry<Integer, VideoRenderView>> it = boundViews.entrySet().iterator();
            while (it.hasNext()) {
                if (it.next().getValue() == videoView) it.remove();
            }
            boundViews.put(tileId, videoView);
            VideoTileState tile = tileState(tileId);
            if (videoView instanceof View) {
                ((View) videoView).setContentDescription(tile == null ? null : tile.getAttendeeId());
            }
        }
    }

    @Override
    public void unbindVideoView(int tileId) {
        synchronized (MeetingRegistry.LOCK) {
            VideoRenderView videoView = boundViews.remove(tileId);
            if (videoView instanceof View) {
                ((View) videoView).setContentDescription(null);
            }
        }
    }

    @Override
    public void pauseRemoteVideoTile(int tileId) {
        synchronized (MeetingRegistry.LOCK) {
            VideoTileState tile = remoteTiles.get(tileId);
            if (tile == null || tile.getPauseState() != VideoPauseState.Unpaused) return;
            VideoTileState paused = new VideoTileState(tileId, tile.getAttendeeId(), 0, 0,
                    VideoPauseState.PausedByUserRequest, false, false);
            remoteTiles.put(tileId, paused);
            tell(videoTileObservers, o -> o.onVideoTilePaused(paused));
        }
    }

    @Override
    public boolean realtimeLocalMute() {
        return tellMute(true);
    }

    @Override
    public boolean realtimeLocalUnmute() {
        return tellMute(false);
    }

    private boolean tellMute(boolean muted) {
        synchronized (MeetingRegistry.LOCK) {
            if (room == null) return false;
            AttendeeInfo[] who = {self};
            for (DefaultAudioVideoFacade p : room.present) {
                if (muted) {
                    p.tell(p.realtimeObservers, o -> o.onAttendeesMuted(who));
                } else {
                    p.tell(p.realtimeObservers, o -> o.onAttendeesUnmuted(who));
                }
            }
            return true;
        }
    }

    /** The phone's audio routes: Bluetooth and wired headsets it reports, the handset unless a wired one is in, the speaker. */
    @Override
    public List<MediaDevice> listAudioDevices() {
        List<MediaDevice> devices = new ArrayList<>();
        boolean wired = false;
        for (AudioDeviceInfo info : audioManager().getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (info.getType()) {
                case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                    break;
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                    devices.add(new MediaDevice(info.getProductName() + " (Bluetooth)", MediaDeviceType.AUDIO_BLUETOOTH));
                    break;
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                    wired = true;
                    devices.add(new MediaDevice(info.getProductName() + " (Wired)", MediaDeviceType.AUDIO_WIRED_HEADSET));
                    break;
                default:
                    devices.add(new MediaDevice(info.getProductName() + " (" + info.getType() + ")", MediaDeviceType.OTHER));
            }
        }
        if (!wired) {
            devices.add(new MediaDevice("Handset", MediaDeviceType.AUDIO_HANDSET));
        }
        devices.add(new MediaDevice("Built-in Speaker", MediaDeviceType.AUDIO_BUILTIN_SPEAKER));
        return devices;
    }

    /** The chosen route while it is there; otherwise a headset if one is in, else the speaker. */
    @Nullable
    @Override
    public MediaDevice getActiveAudioDevice() {
        List<MediaDevice> devices = listAudioDevices();
        if (chosenAudioDevice != null && devices.contains(chosenAudioDevice)) {
            return chosenAudioDevice;
        }
        for (MediaDevice device : devices) {
            if (device.getType() == MediaDeviceType.AUDIO_BLUETOOTH || device.getType() == MediaDeviceType.AUDIO_WIRED_HEADSET) {
                return device;
            }
        }
        return devices.get(devices.size() - 1);
    }

    @Override
    public void chooseAudioDevice(MediaDevice mediaDevice) {
        // Only the speakerphone flag is set here, while the SDK also starts Bluetooth SCO when a
        // Bluetooth device is chosen and stops it for other routes.
        chosenAudioDevice = mediaDevice;
        audioManager().setSpeakerphoneOn(mediaDevice.getType() == MediaDeviceType.AUDIO_BUILTIN_SPEAKER);
    }

    @Override
    public void addAudioVideoObserver(AudioVideoObserver observer) { audioVideoObservers.add(observer); }

    @Override
    public void removeAudioVideoObserver(AudioVideoObserver observer) { audioVideoObservers.remove(observer); }

    @Override
    public void addVideoTileObserver(VideoTileObserver observer) { videoTileObservers.add(observer); }

    @Override
    public void removeVideoTileObserver(VideoTileObserver observer) { videoTileObservers.remove(observer); }

    @Override
    public void addDeviceChangeObserver(DeviceChangeObserver observer) { deviceChangeObservers.add(observer); }

    @Override
    public void removeDeviceChangeObserver(DeviceChangeObserver observer) { deviceChangeObservers.remove(observer); }

    @Override
    public void addRealtimeObserver(RealtimeObserver observer) { realtimeObservers.add(observer); }

    private void startVideoSession() {
        if (videoSessionStarted) return;
        videoSessionStarted = true;
        MeetingSessionStatus ok = new MeetingSessionStatus(MeetingSessionStatusCode.OK);
        tell(audioVideoObservers, o -> o.onVideoSessionStartedConnecting());
        tell(audioVideoObservers, o -> o.onVideoSessionStarted(ok));
    }

    private void remoteTileAdded(String attendeeId, int tileId) {
        if (!remoteVideoOn || remoteTiles.containsKey(tileId)) return;
        VideoTileState tile = new VideoTileState(tileId, attendeeId, 0, 0, VideoPauseState.Unpaused, false, false);
        remoteTiles.put(tileId, tile);
        tell(videoTileObservers, o -> o.onVideoTileAdded(tile));
    }

    private void remoteTileRemoved(int tileId) {
        VideoTileState tile = remoteTiles.remove(tileId);
        if (tile != null) {
            tell(videoTileObservers, o -> o.onVideoTileRemoved(tile));
        }
    }

    private VideoTileState tileState(int tileId) {
        if (localTileId != null && localTileId == tileId) {
            return new VideoTileState(tileId, self.getAttendeeId(), 0, 0, VideoPauseState.Unpaused, true, false);
        }
        return remoteTiles.get(tileId);
    }

    private List<DefaultAudioVideoFacade> others() {
        List<DefaultAudioVideoFacade> others = new ArrayList<>(room.present);
        others.remove(this);
        return others;
    }

    private void watchAudioDevices() {
        audioDeviceCallback = new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                List<MediaDevice> devices = listAudioDevices();
                DefaultAudioVideoFacade.this.tell(deviceChangeObservers, o -> o.onAudioDeviceChanged(devices));
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                List<MediaDevice> devices = listAudioDevices();
                DefaultAudioVideoFacade.this.tell(deviceChangeObservers, o -> o.onAudioDeviceChanged(devices));
            }
        };
        audioManager().registerAudioDeviceCallback(audioDeviceCallback, mainHandler);
    }

    private AudioManager audioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Calls the observers registered now, later on the main thread, skipping any removed by then. */
    private <T> void tell(List<T> observers, Consumer<T> call) {
        List<T> registered = new ArrayList<>(observers);
        mainHandler.post(() -> {
            for (T observer : registered) {
                if (observers.contains(observer)) {
                    call.accept(observer);
                }
            }
        });
    }
}
