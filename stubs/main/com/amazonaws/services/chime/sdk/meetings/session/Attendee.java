// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): Attendee.
package com.amazonaws.services.chime.sdk.meetings.session;

import com.google.gson.annotations.SerializedName;

/** An attendee of a meeting as the join service describes it; gson fills it from the service's JSON. */
public class Attendee {
    @SerializedName("AttendeeId")
    private String attendeeId;
    @SerializedName("ExternalUserId")
    private String externalUserId;
    @SerializedName("JoinToken")
    private String joinToken;

    public Attendee() {
    }

    public Attendee(String attendeeId, String externalUserId, String joinToken) {
        this.attendeeId = attendeeId;
        this.externalUserId = externalUserId;
        this.joinToken = joinToken;
    }

    public String getAttendeeId() { return attendeeId; }
    public String getExternalUserId() { return externalUserId; }
    public String getJoinToken() { return joinToken; }
}
