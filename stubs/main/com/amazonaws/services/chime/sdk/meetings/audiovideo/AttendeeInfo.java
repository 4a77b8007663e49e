// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): AttendeeInfo.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

import java.util.Objects;

/** An attendee as the roster reports it; component1/component2 let Kotlin destructure it. */
public class AttendeeInfo {
    private final String attendeeId;
    private final String externalUserId;

    public AttendeeInfo(String attendeeId, String externalUserId) {
        this.attendeeId = attendeeId;
        this.externalUserId = externalUserId;
    }

    public String getAttendeeId() { return attendeeId; }
    public String getExternalUserId() { return externalUserId; }

    public String component1() { return attendeeId; }
    public String component2() { return externalUserId; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AttendeeInfo)) return false;
        AttendeeInfo other = (AttendeeInfo) o;
        return Objects.equals(attendeeId, other.attendeeId) && Objects.equals(externalUserId, other.externalUserId);
    }

    @Override
    public int hashCode() { return Objects.hash(attendeeId, externalUserId); }

    /**
     * This leaves out the property names, unlike the toString of the SDK's Kotlin data class.
     */
    @Override
    public String toString() { return "AttendeeInfo(" + attendeeId + ", " + externalUserId + ")"; }
}
