// Stand-in for the Umeng social SDK's UMSsoHandler (not served anywhere): takes back the result of
// a sign-in done in a platform's own app.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
