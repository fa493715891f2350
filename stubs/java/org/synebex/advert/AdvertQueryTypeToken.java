// Stand-in for a piece of the apkplug ad plug-in (not served anywhere): the Gson type of a query
// answer that updates a cached one, made inside AdvertQueryCallback.
package org.synebex.advert;

import com.apkplug.AdsPlug.model.AdvertQueryModel;
import com.google.gson.reflect.TypeToken;

class AdvertQueryTypeToken extends TypeToken<AdvertQueryModel> {
    /** The callback that makes it adds nothing to the type. */
    AdvertQueryTypeToken(AdvertQueryCallback callback) {
        super();
    }
}
