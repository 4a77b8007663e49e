// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): AudioVideoFacade.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

import androidx.annotation.Nullable;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoRenderView;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.video.VideoTileObserver;
import com.amazonaws.services.chime.sdk.meetings.device.DeviceChangeObserver;
import com.amazonaws.services.chime.sdk.meetings.device.MediaDevice;
import com.amazonaws.services.chime.sdk.meetings.realtime.RealtimeObserver;

import java.util.List;

/** The controls of one meeting session. */
public interface AudioVideoFacade {
    /**
     * The SDK's facade declares more, such as metrics, data message and content share calls, while
     * this one has only these.
     */
    void start();

    void stop();

    void startLocalVideo();

    void stopLocalVideo();

    void startRemoteVideo();

    void stopRemoteVideo();

    void bindVideoView(VideoRenderView videoView, int tileId);

    void unbindVideoView(int tileId);

    void pauseRemoteVideoTile(int tileId);

    boolean realtimeLocalMute();

    boolean realtimeLocalUnmute();

    List<MediaDevice> listAudioDevices();

    @Nullable
    MediaDevice getActiveAudioDevice();

    void chooseAudioDevice(MediaDevice mediaDevice);

    void addAudioVideoObserver(AudioVideoObserver observer);

    void removeAudioVideoObserver(AudioVideoObserver observer);

    void addVideoTileObserver(VideoTileObserver observer);

    void removeVideoTileObserver(VideoTileObserver observer);

    void addDeviceChangeObserver(DeviceChangeObserver observer);

    void removeDeviceChangeObserver(DeviceChangeObserver observer);

    void addRealtimeObserver(RealtimeObserver observer);
}
