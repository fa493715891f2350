// Stand-in for the apkplug base library's MSGCallBack (not served anywhere): the end of a request
// to an apkplug service.
package com.apkplug.base;

import org.apache.http.Header;

public interface MSGCallBack {
    void onFailure(int statusCode, Header[] headers, Throwable error, String response);

    void onSuccess(BaseMsg msg);
}
