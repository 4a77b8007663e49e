// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): DeviceChangeObserver.
package com.amazonaws.services.chime.sdk.meetings.device;

import java.util.List;

/** Told the new list of audio devices when one is plugged in or removed, on the main thread. */
public interface DeviceChangeObserver {
    void onAudioDeviceChanged(List<MediaDevice> freshAudioDeviceList);
}
