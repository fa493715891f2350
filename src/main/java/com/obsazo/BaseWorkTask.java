/*
 * Runs workMethod repeatedly on a new background thread, sleeping getInterval milliseconds between
 * runs, until stop() is called. start() launches at most one thread while one is running, and
 * calls onStart on the caller's thread before the thread begins.
 */
package com.obsazo;

import android.content.Context;

import mobi.melviria.common.util.Logggz;

public abstract class BaseWorkTask {

    private Context mContext;

    private Boolean mIsRunning = false;

    private final Object mStartLock = new Object();

    private Boolean mIsStop = false;

    public Context getContext() {
        return mContext;
    }

    public void start(Context context) {
        synchronized (mStartLock) {
            if (!mIsRunning) {
                mIsRunning = true;
                mContext = context;
                onStart();
                new Thread(mRunnable).start();
            }
        }
    }

    protected void onStart() {
    }

    /**
     * Only sets the flag, so the loop exits after its current work and sleep. The flag is never
     * cleared, so a later start() runs onStart, then a thread that ends at once.
     */
    public void stop() {
        synchronized (mIsStop) {
            if (!mIsStop) {
                mIsStop = true;
            }
        }
    }

    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            mIsRunning = true;
            while (!mIsStop) {
                try {
                    // Exceptions are logged and the loop continues, so a failing run does not end
                    // the task.
                    workMethod();
                } catch (Exception ex) {
                    Logggz.printStackTrace(ex);
                }
                try {
                    Thread.sleep(getInterval());
                } catch (InterruptedException e) {
                    Logggz.printStackTrace(e);
                }
            }
            mIsRunning = false;
        }

    };

    protected abstract void workMethod();

    protected abstract int getInterval();
}
