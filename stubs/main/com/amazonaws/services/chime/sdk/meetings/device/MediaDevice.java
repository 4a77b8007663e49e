// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MediaDevice.
package com.amazonaws.services.chime.sdk.meetings.device;

import java.util.Objects;

/** An audio route; its label is its text in lists. */
public class MediaDevice {
    private final String label;
    private final MediaDeviceType type;

    public MediaDevice(String label, MediaDeviceType type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() { return label; }
    public MediaDeviceType getType() { return type; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaDevice)) return false;
        MediaDevice other = (MediaDevice) o;
        return Objects.equals(label, other.label) && type == other.type;
    }

    @Override
    public int hashCode() { return Objects.hash(label, type); }

    @Override
    public String toString() { return label; }
}
