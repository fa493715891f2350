// Stand-in for the apkplug ad plug-in's AdvertManager (not served anywhere): the part that the
// app's AdvertQueryCallback uses. There is no ad service here, so no query is sent; the
// manager starts from the answer kept in the cache, if there is one.
package org.synebex.advert;

import android.content.Context;

import com.apkplug.AdsPlug.model.AdvertQueryModel;
import com.google.gson.Gson;

public class AdvertManager {
    static final String CACHE_KEY = "advert_query";

    public interface AdvertListener {
        void onInitSuccess();

        void onFlushSuccess();
    }

    /** The plug-in's host, which hands out the Android context. */
    static class Host {
        private final Context mContext;

        Host(Context context) {
            mContext = context;
        }

        Context getAndroidContext() {
            return mContext;
        }
    }

    final Host mcontext;
    final Gson gson = new Gson();
    final AdvertListener listener;
    private AdvertQueryModel mModel;

    public AdvertManager(Context context, AdvertListener listener) {
        mcontext = new Host(context);
        this.listener = listener;
        applyCache();
    }

    static void applyQueryModel(AdvertManager manager, AdvertQueryModel model) {
        manager.mModel = model;
    }

    /** Takes the model from the cached answer; none when nothing is cached. */
    void applyCache() {
        String json = SharedPrefsHelper.getPrefs(mcontext.getAndroidContext()).getString(CACHE_KEY, null);
        mModel = json == null ? null : gson.fromJson(json, AdvertQueryModel.class);
    }
}
