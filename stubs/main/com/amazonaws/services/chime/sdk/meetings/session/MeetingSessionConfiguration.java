// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MeetingSessionConfiguration.
package com.amazonaws.services.chime.sdk.meetings.session;

import kotlin.jvm.functions.Function1;

/**
 * Built from the join service's meeting and attendee. Every media URL goes through urlRewriter. A
 * missing meeting or attendee throws, as the callers expect a bad reply to.
 */
public class MeetingSessionConfiguration {
    private final String meetingId;
    private final String externalMeetingId;
    private final MeetingSessionCredentials credentials;
    private final MeetingSessionURLs urls;

    /**
     * The rewriter is applied once here and not kept, unlike the SDK's class, which also exposes
     * it as urlRewriter.
     */
    public MeetingSessionConfiguration(CreateMeetingResponse createMeetingResponse,
                                       CreateAttendeeResponse createAttendeeResponse,
                                       Function1<String, String> urlRewriter) {
        Meeting meeting = createMeetingResponse.getMeeting();
        Attendee attendee = createAttendeeResponse.getAttendee();
        if (meeting == null || attendee == null) {
            throw new IllegalArgumentException("meeting or attendee missing");
        }
        MediaPlacement placement = meeting.getMediaPlacement();
        if (placement == null) {
            throw new IllegalArgumentException("media placement missing");
        }
        this.meetingId = meeting.getMeetingId();
        this.externalMeetingId = meeting.getExternalMeetingId();
        this.credentials = new MeetingSessionCredentials(attendee.getAttendeeId(),
                attendee.getExternalUserId(), attendee.getJoinToken());
        this.urls = new MeetingSessionURLs(urlRewriter.invoke(placement.getAudioFallbackUrl()),
                urlRewriter.invoke(placement.getAudioHostUrl()),
                urlRewriter.invoke(placement.getTurnControlUrl()),
                urlRewriter.invoke(placement.getSignalingUrl()));
    }

    public String getMeetingId() { return meetingId; }
    public String getExternalMeetingId() { return externalMeetingId; }
    public MeetingSessionCredentials getCredentials() { return credentials; }
    public MeetingSessionURLs getUrls() { return urls; }
}
