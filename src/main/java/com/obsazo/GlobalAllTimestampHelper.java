/*
 * Decides whether home items need reloading by comparing the newest timestamp with the one before
 * it. For example, setting 100 and then 200 gives true, and marking completed after that gives
 * false.
 */
package com.obsazo;

public class GlobalAllTimestampHelper {

    private static long sHomeItemTimestampCurrent;
    private static long sHomeItemTimestampPrevious;

    // home item
    public static void setHomeItemTimestamp(long newtimestamp) {
        // The previous value shifts forward on every set, so setting the same value twice in a row
        // also clears the reload flag.
        sHomeItemTimestampPrevious = sHomeItemTimestampCurrent;
        sHomeItemTimestampCurrent = newtimestamp;
    }

    public static boolean isNeedReloadHomeItem() {
        if (sHomeItemTimestampCurrent > sHomeItemTimestampPrevious) {
            return true;
        }
        return false;
    }

    public static void markCompletedHomeItemTimestamp() {
        sHomeItemTimestampPrevious = sHomeItemTimestampCurrent;
    }
}
