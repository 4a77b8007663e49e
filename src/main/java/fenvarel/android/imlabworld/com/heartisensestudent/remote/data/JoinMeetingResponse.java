/*
 * Mirrors the nested JSON of the join reply so gson can fill it field by field. A caller walks
 * getJoinInfo, then getMeetingResponse().getMeeting() and getAttendeeResponse().getAttendee(), to
 * reach the SDK's Meeting and Attendee objects.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote.data;

import com.amazonaws.services.chime.sdk.meetings.session.Attendee;
import com.amazonaws.services.chime.sdk.meetings.session.Meeting;
import com.google.gson.annotations.SerializedName;

/**
 * The join service's reply, parsed by gson:
 * {"JoinInfo":{"Meeting":{"Meeting":{...}},"Attendee":{"Attendee":{...}}}}.
 */
public class JoinMeetingResponse {
    /**
     * A level missing from the JSON stays null, so any getter on that path can return null.
     */
    @SerializedName("JoinInfo")
    private JoinInfo joinInfo;

    public JoinInfo getJoinInfo() { return joinInfo; }

    public static class JoinInfo {
        @SerializedName("Meeting")
        private MeetingResponse meetingResponse;
        @SerializedName("Attendee")
        private AttendeeResponse attendeeResponse;

        public MeetingResponse getMeetingResponse() { return meetingResponse; }
        public AttendeeResponse getAttendeeResponse() { return attendeeResponse; }
    }

    public static class MeetingResponse {
        @SerializedName("Meeting")
        private Meeting meeting;

        public Meeting getMeeting() { return meeting; }
    }

    public static class AttendeeResponse {
        @SerializedName("Attendee")
        private Attendee attendee;

        public Attendee getAttendee() { return attendee; }
    }
}
