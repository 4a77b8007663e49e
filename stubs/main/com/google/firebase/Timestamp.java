// Stand-in for Firebase (com.google.firebase): Timestamp.
package com.google.firebase;

import java.util.Date;

/** A point in time: whole seconds since the epoch and nanoseconds within the second. */
public final class Timestamp {
    private final long seconds;
    private final int nanoseconds;

    /**
     * Neither value is range-checked here, unlike Firebase, whose constructor rejects nanoseconds
     * outside 0 to 999,999,999 with IllegalArgumentException.
     */
    public Timestamp(long seconds, int nanoseconds) {
        this.seconds = seconds;
        this.nanoseconds = nanoseconds;
    }

    public Timestamp(Date date) {
        long millis = date.getTime();
        long secs = Math.floorDiv(millis, 1000L);
        this.seconds = secs;
        this.nanoseconds = (int) (millis - secs * 1000L) * 1000000;
    }

    public static Timestamp now() {
        return new Timestamp(new Date());
    }

    public long getSeconds() { return seconds; }
    public int getNanoseconds() { return nanoseconds; }

    public Date toDate() {
        return new Date(seconds * 1000L + nanoseconds / 1000000);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Timestamp)) return false;
        Timestamp other = (Timestamp) o;
        return seconds == other.seconds && nanoseconds == other.nanoseconds;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(seconds) * 31 + nanoseconds;
    }

    @Override
    public String toString() {
        return "Timestamp(seconds=" + seconds + ", nanoseconds=" + nanoseconds + ")";
    }
}
