// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): VolumeLevel.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

/**
 * The SDK's constants carry int values, while these carry none.
 */
public enum VolumeLevel {
    Muted,
    NotSpeaking,
    Low,
    Medium,
    High
}
