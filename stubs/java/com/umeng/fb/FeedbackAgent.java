// Stand-in for the Umeng feedback SDK's FeedbackAgent (not served anywhere). There is no
// feedback service here: a sync finds no replies and the feedback screen does not open.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        Log.d(TAG, "sync: no feedback service, no replies");
    }

    public void startFeedbackActivity() {
        Log.d(TAG, "startFeedbackActivity from " + mContext.getClass().getSimpleName()
                + ": no feedback service");
    }
}
