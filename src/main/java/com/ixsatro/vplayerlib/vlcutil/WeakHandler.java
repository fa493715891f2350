package com.ixsatro.vplayerlib.vlcutil;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so queued messages do not keep the owner alive;
 * getOwner returns null once the owner is gone.
 */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mOwner;

    public WeakHandler(T owner) {
        mOwner = new WeakReference<T>(owner);
    }

    public T getOwner() {
        return mOwner.get();
    }
}
