// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): SignalStrength.
package com.amazonaws.services.chime.sdk.meetings.audiovideo;

/**
 * The SDK's constants carry an int value, while these carry none.
 */
public enum SignalStrength {
    None,
    Low,
    High
}
