package com.miui.zeus.utils;

public final class TimeUtils {
    public static final long ONE_SECOND_MILLIS = 1000L;
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * ONE_SECOND_MILLIS;

    private TimeUtils() {
    }

    /**
     * Whether more than span milliseconds have passed since time.
     */
    public static boolean isOlderThan(long time, long span) {
        // Exactly span counts as not older. For example, time 0, span 1000 and now 1000 give
        // false.
        return System.currentTimeMillis() - time > span;
    }
}
