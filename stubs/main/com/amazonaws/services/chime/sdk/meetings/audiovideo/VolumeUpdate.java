// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): VolumeUpdate.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

/** An attendee's new volume level. */
public class VolumeUpdate {
    /**
     * There is no equals, hashCode or component method here, unlike the SDK's data class.
     */
    private final AttendeeInfo attendeeInfo;
    private final VolumeLevel volumeLevel;

    public VolumeUpdate(AttendeeInfo attendeeInfo, VolumeLevel volumeLevel) {
        this.attendeeInfo = attendeeInfo;
        this.volumeLevel = volumeLevel;
    }

    public AttendeeInfo getAttendeeInfo() { return attendeeInfo; }
    public VolumeLevel getVolumeLevel() { return volumeLevel; }
}
