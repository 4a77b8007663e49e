// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MeetingSessionURLs.
package com.amazonaws.services.chime.sdk.meetings.session;

/** The meeting's media URLs after the caller's URL rewriter. */
public class MeetingSessionURLs {
    private final String audioFallbackURL;
    private final String audioHostURL;
    private final String turnControlURL;
    private final String signalingURL;

    public MeetingSessionURLs(String audioFallbackURL, String audioHostURL, String turnControlURL, String signalingURL) {
        this.audioFallbackURL = audioFallbackURL;
        this.audioHostURL = audioHostURL;
        this.turnControlURL = turnControlURL;
        this.signalingURL = signalingURL;
    }

    public String getAudioFallbackURL() { return audioFallbackURL; }
    public String getAudioHostURL() { return audioHostURL; }
    public String getTurnControlURL() { return turnControlURL; }
    public String getSignalingURL() { return signalingURL; }
}
