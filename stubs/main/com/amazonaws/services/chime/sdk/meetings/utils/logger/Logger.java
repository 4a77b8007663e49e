// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): Logger.
package com.amazonaws.services.chime.sdk.meetings.utils.logger;

/**
 * Only info and error exist here, unlike the SDK's Logger, which also has verbose, debug, warn and
 * level methods.
 */
public interface Logger {
    void info(String tag, String msg);

    void error(String tag, String msg);
}
