// Stand-in for LibVLC's LibVlcUtil (not served as a library): the Android version checks.
package org.videolan.libvlc;

import android.os.Build;

public class LibVlcUtil {
    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
