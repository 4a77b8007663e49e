// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): MeetingSessionStatusCode.
package com.amazonaws.services.chime.sdk.meetings.session;

/**
 * Only three codes exist here; the SDK's enum has many more failure codes.
 */
public enum MeetingSessionStatusCode {
    OK,
    Left,
    AuthenticationRejected
}
