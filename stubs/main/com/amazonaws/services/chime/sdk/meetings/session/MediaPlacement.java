// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MediaPlacement.
package com.amazonaws.services.chime.sdk.meetings.session;

import com.google.gson.annotations.SerializedName;

/** The media URLs of a meeting. */
public class MediaPlacement {
    @SerializedName("AudioHostUrl")
    private String audioHostUrl;
    @SerializedName("AudioFallbackUrl")
    private String audioFallbackUrl;
    @SerializedName("SignalingUrl")
    private String signalingUrl;
    @SerializedName("TurnControlUrl")
    private String turnControlUrl;

    public MediaPlacement() {
    }

    public MediaPlacement(String audioHostUrl, String audioFallbackUrl, String signalingUrl, String turnControlUrl) {
        this.audioHostUrl = audioHostUrl;
        this.audioFallbackUrl = audioFallbackUrl;
        this.signalingUrl = signalingUrl;
        this.turnControlUrl = turnControlUrl;
    }

    public String getAudioHostUrl() { return audioHostUrl; }
    public String getAudioFallbackUrl() { return audioFallbackUrl; }
    public String getSignalingUrl() { return signalingUrl; }
    public String getTurnControlUrl() { return turnControlUrl; }
}
