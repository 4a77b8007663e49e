// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): Meeting.
package com.amazonaws.services.chime.sdk.meetings.session;

import com.google.gson.annotations.SerializedName;

/** A meeting as the join service describes it; gson fills it from the service's JSON. */
public class Meeting {
    @SerializedName("MeetingId")
    private String meetingId;
    @SerializedName("ExternalMeetingId")
    private String externalMeetingId;
    @SerializedName("MediaRegion")
    private String mediaRegion;
    @SerializedName("MediaPlacement")
    private MediaPlacement mediaPlacement;

    public Meeting() {
    }

    public Meeting(String meetingId, String externalMeetingId, String mediaRegion, MediaPlacement mediaPlacement) {
        this.meetingId = meetingId;
        this.externalMeetingId = externalMeetingId;
        this.mediaRegion = mediaRegion;
        this.mediaPlacement = mediaPlacement;
    }

    public String getMeetingId() { return meetingId; }
    public String getExternalMeetingId() { return externalMeetingId; }
    public String getMediaRegion() { return mediaRegion; }
    public MediaPlacement getMediaPlacement() { return mediaPlacement; }
}
