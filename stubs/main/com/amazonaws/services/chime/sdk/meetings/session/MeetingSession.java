// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MeetingSession.
package com.amazonaws.services.chime.sdk.meetings.session;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger;

public interface MeetingSession {
    MeetingSessionConfiguration getConfiguration();

    Logger getLogger();

    AudioVideoFacade getAudioVideo();
}
