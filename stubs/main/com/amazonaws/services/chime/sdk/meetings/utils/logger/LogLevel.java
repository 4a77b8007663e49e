// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): LogLevel.
package com.amazonaws.services.chime.sdk.meetings.utils.logger;

/** Levels in rising order; a logger writes what is at or above its own level. */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    OFF
}
