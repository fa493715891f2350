// Stand-in for the Umeng feedback SDK's FeedbackAgent (not served anywhere). Its feedback screen
// sends what the user writes to the feedback service's stand-in on the back-end stand-in
// (FeedbackActivity); a sync finds no replies.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        Log.d(TAG, "sync: no replies");
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, FeedbackActivity.class));
    }
}
