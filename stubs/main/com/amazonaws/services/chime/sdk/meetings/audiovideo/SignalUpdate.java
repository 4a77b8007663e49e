// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): SignalUpdate.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

/** An attendee's new signal strength; component1/component2 let Kotlin destructure it. */
public class SignalUpdate {
    /**
     * There is no equals or hashCode here, so updates compare by identity, unlike the SDK's data
     * class.
     */
    private final AttendeeInfo attendeeInfo;
    private final SignalStrength signalStrength;

    public SignalUpdate(AttendeeInfo attendeeInfo, SignalStrength signalStrength) {
        this.attendeeInfo = attendeeInfo;
        this.signalStrength = signalStrength;
    }

    public AttendeeInfo getAttendeeInfo() { return attendeeInfo; }
    public SignalStrength getSignalStrength() { return signalStrength; }

    public AttendeeInfo component1() { return attendeeInfo; }
    public SignalStrength component2() { return signalStrength; }
}
