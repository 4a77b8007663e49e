// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): VideoPauseState.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

/**
 * The SDK's constants carry int values, while these carry none.
 */
public enum VideoPauseState {
    Unpaused,
    PausedByUserRequest,
    PausedForPoorConnection
}
