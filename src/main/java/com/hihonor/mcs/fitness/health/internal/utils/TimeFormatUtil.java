package com.hihonor.mcs.fitness.health.internal.utils;

public class TimeFormatUtil {
    /** Cuts a time down to the start of its minute. */
    public static long alignToMinute(long time) {
        return time - time % 60000;
    }

    /** Cuts an instant down to the start of its second. */
    public static long alignInstant(long time) {
        return time - time % 1000;
    }
}
