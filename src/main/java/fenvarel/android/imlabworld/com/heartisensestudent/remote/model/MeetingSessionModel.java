/*
 * Keeps one MeetingSession for a screen, so its lifetime follows the ViewModel, and offers
 * shortcuts to the session's audio-video facade and credentials.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote.model;

import androidx.lifecycle.ViewModel;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSession;
import com.amazonaws.services.chime.sdk.meetings.session.MeetingSessionCredentials;

/**
 * Holds the meeting session of a screen. audioVideo and credentials read through it, so it must be
 * set before either is read.
 */
public class MeetingSessionModel extends ViewModel {
    private MeetingSession meetingSession;

    public MeetingSession getMeetingSession() { return meetingSession; }

    public void setMeetingSession(MeetingSession meetingSession) { this.meetingSession = meetingSession; }

    public AudioVideoFacade getAudioVideo() { return meetingSession.getAudioVideo(); }

    /**
     * Reads through the session's configuration on each call rather than caching, so a replaced
     * session gives its own credentials.
     */
    public MeetingSessionCredentials getCredentials() { return meetingSession.getConfiguration().getCredentials(); }
}
