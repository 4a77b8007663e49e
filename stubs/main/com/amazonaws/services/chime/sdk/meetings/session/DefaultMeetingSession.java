// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): DefaultMeetingSession.
package com.amazonaws.services.chime.sdk.meetings.session;

import android.content.Context;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.internal.DefaultAudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger;

/** A session in the in-process meeting service (see internal.MeetingRegistry). */
public class DefaultMeetingSession implements MeetingSession {
    private final MeetingSessionConfiguration configuration;
    private final Logger logger;
    private final AudioVideoFacade audioVideo;

    public DefaultMeetingSession(MeetingSessionConfiguration configuration, Logger logger, Context context) {
        this.configuration = configuration;
        this.logger = logger;
        // This facade joins the in-process meeting held by MeetingRegistry, not the Chime media
        // servers that the SDK's session connects to.
        this.audioVideo = new DefaultAudioVideoFacade(context, configuration, logger);
    }

    @Override
    public MeetingSessionConfiguration getConfiguration() { return configuration; }

    @Override
    public Logger getLogger() { return logger; }

    @Override
    public AudioVideoFacade getAudioVideo() { return audioVideo; }
}
