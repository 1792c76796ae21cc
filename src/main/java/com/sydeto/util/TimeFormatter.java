/*
 * Formats durations as zero-padded clock strings, clamping negatives to zero.
 */
package com.sydeto.util;

import java.util.Locale;

public class TimeFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        // Hours do not wrap: 90061000 ms gives 25:01:01.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static String formatSeconds(long seconds) {
        long s = Math.max(0, seconds);
        // Minutes do not wrap, e.g. 3725 gives 62:05.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
