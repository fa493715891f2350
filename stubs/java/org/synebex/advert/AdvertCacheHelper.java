// Stand-in for a piece of the apkplug ad plug-in (not served anywhere): drops the cached ad query
// answer.
package org.synebex.advert;

import android.content.Context;

class AdvertCacheHelper {
    static void clearCache(Context context) {
        SharedPrefsHelper.getPrefs(context).putString(AdvertManager.CACHE_KEY, null);
    }
}
