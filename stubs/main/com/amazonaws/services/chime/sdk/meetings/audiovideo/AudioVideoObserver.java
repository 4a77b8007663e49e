// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): AudioVideoObserver.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionStatus;

/** Session events, called on the main thread. */
public interface AudioVideoObserver {
    void onAudioSessionStartedConnecting(boolean reconnecting);

    void onAudioSessionStarted(boolean reconnecting);

    void onAudioSessionDropped();

    void onAudioSessionStopped(MeetingSessionStatus sessionStatus);

    void onAudioSessionCancelledReconnect();

    void onConnectionRecovered();

    void onConnectionBecamePoor();

    void onVideoSessionStartedConnecting();

    void onVideoSessionStarted(MeetingSessionStatus sessionStatus);

    void onVideoSessionStopped(MeetingSessionStatus sessionStatus);
}
