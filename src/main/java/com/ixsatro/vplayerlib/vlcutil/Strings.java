package com.ixsatro.vplayerlib.vlcutil;

import java.util.Locale;

public class Strings {

    /**
     * A play time as "m:ss", or "h:mm:ss" from an hour on; 65000 gives "1:05", 3725000 gives
     * "1:02:05".
     */
    public static String millisToString(long millis) {
        millis /= 1000;
        int sec = (int) (millis % 60);
        millis /= 60;
        int min = (int) (millis % 60);
        int hours = (int) (millis / 60);
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, min, sec)
                : String.format(Locale.US, "%d:%02d", min, sec);
    }
}
