package com.hihonor.mcs.fitness.health.internal.utils;

/**
 * Tells how a data type is sampled in time.
 */
public class FieldUtil {
    /** The activity types counted per minute, each sample one whole minute. */
    public static boolean isMinuteData(int dataType) {
        return dataType == 6 || dataType == 7 || dataType == 9;
    }

    /** The measurements taken at an instant, start and end alike. */
    public static boolean isInstantData(int dataType) {
        return dataType == 3 || dataType == 4 || dataType == 5 || dataType == 8 || dataType == 10 || dataType == 11;
    }
}
