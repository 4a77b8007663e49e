// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): ConsoleLogger.
package com.amazonaws.services.chime.sdk.meetings.utils.logger;

import android.util.Log;

/** Writes to the Android log what is at or above its level. */
public class ConsoleLogger implements Logger {
    private final LogLevel level;

    /**
     * The level has no default here, unlike the SDK's ConsoleLogger, which defaults to WARN.
     */
    public ConsoleLogger(LogLevel level) {
        this.level = level;
    }

    @Override
    public void info(String tag, String msg) {
        if (LogLevel.INFO.compareTo(level) >= 0) {
            Log.i(tag, msg);
        }
    }

    @Override
    public void error(String tag, String msg) {
        if (LogLevel.ERROR.compareTo(level) >= 0) {
            Log.e(tag, msg);
        }
    }
}
