// Stand-in for the Umeng social SDK's WXCallbackActivity (not served anywhere), the base of the
// activity that WeChat opens with its answers. WeChat is never installed here, so no answer comes:
// the activity closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
