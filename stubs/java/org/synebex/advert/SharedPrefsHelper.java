// Stand-in for a piece of the apkplug ad plug-in (not served anywhere): the preferences in which
// the ad query answer is cached.
package org.synebex.advert;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPrefsHelper {
    private final SharedPreferences mPrefs;

    private SharedPrefsHelper(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    static SharedPrefsHelper getPrefs(Context context) {
        return new SharedPrefsHelper(context.getSharedPreferences("advert", Context.MODE_PRIVATE));
    }

    String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    /** A null value removes the key. */
    void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
