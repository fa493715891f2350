// Stand-in for a piece of the apkplug ad plug-in (not served anywhere): the Gson type of the first
// query answer, made inside AdvertQueryCallback when nothing is cached yet.
package org.synebex.advert;

import com.apkplug.AdsPlug.model.AdvertQueryModel;
import com.google.gson.reflect.TypeToken;

class AdvertInitTypeToken extends TypeToken<AdvertQueryModel> {
    /** The callback that makes it adds nothing to the type. */
    AdvertInitTypeToken(AdvertQueryCallback callback) {
        super();
    }
}
