// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MediaDeviceType.
package com.amazonaws.services.chime.sdk.meetings.device;

/**
 * There are no video camera types here, unlike the SDK's enum.
 */
public enum MediaDeviceType {
    AUDIO_BLUETOOTH,
    AUDIO_WIRED_HEADSET,
    AUDIO_BUILTIN_SPEAKER,
    AUDIO_HANDSET,
    OTHER
}
