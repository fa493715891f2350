// Stand-in for the apkplug base library's BaseMsg (not served anywhere): a service's answer, a
// status (negative on failure) and its message text.
package com.apkplug.base;

public class BaseMsg {
    private final int mStutes;
    private final String mMsg;

    public BaseMsg(int stutes, String msg) {
        mStutes = stutes;
        mMsg = msg;
    }

    public int getStutes() {
        return mStutes;
    }

    public String getMsg() {
        return mMsg;
    }

    public String log() {
        return "stutes=" + mStutes + " msg=" + mMsg;
    }
}
