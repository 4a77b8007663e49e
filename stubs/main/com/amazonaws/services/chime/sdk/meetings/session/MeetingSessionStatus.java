// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MeetingSessionStatus.
package com.amazonaws.services.chime.sdk.meetings.session;

/**
 * Equality is by identity, unlike the SDK's data class, which compares statusCode.
 */
public class MeetingSessionStatus {
    private final MeetingSessionStatusCode statusCode;

    public MeetingSessionStatus(MeetingSessionStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public MeetingSessionStatusCode getStatusCode() { return statusCode; }

    @Override
    public String toString() { return "MeetingSessionStatus(" + statusCode + ")"; }
}
