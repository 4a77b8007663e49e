/*
 * Immutable value for one roster row: id, display name, volume, signal strength and whether the
 * attendee is speaking. Every field is final, so an update means building a new instance with the
 * changed value and putting it where the old one was, for example in MeetingModel's roster map
 * keyed by attendee id.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.remote.data;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel;

/** One attendee of the meeting roster, replaced whole when its signal changes. */
public class RosterAttendee {
    private final String attendeeId;
    private final String attendeeName;
    private final VolumeLevel volumeLevel;
    private final SignalStrength signalStrength;
    private final boolean isActiveSpeaker;

    /**
     * No argument is checked; nulls are stored as given.
     */
    public RosterAttendee(String attendeeId, String attendeeName, VolumeLevel volumeLevel,
                          SignalStrength signalStrength, boolean isActiveSpeaker) {
        this.attendeeId = attendeeId;
        this.attendeeName = attendeeName;
        this.volumeLevel = volumeLevel;
        this.signalStrength = signalStrength;
        this.isActiveSpeaker = isActiveSpeaker;
    }

    public String getAttendeeId() { return attendeeId; }
    public String getAttendeeName() { return attendeeName; }
    public VolumeLevel getVolumeLevel() { return volumeLevel; }
    public SignalStrength getSignalStrength() { return signalStrength; }
    public boolean isActiveSpeaker() { return isActiveSpeaker; }
}
