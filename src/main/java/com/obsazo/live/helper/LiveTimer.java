/*
 * Tick source: start spawns a thread that sleeps mInterval ms and then calls the listener with an
 * increasing index, until close. The running flag and the current thread are read and written
 * under mLock, so a thread from an earlier start exits once close clears mThread or a later start
 * replaces it. The listener is called on that background thread, not the UI thread.
 */
package com.obsazo.live.helper;

import mobi.melviria.common.util.Logggz;

/**
 * 简单计时器
 */
public class LiveTimer {
	
    /**间隔*/
    private int mInterval=LiveCurrentHelper.INTERVAL_MS_000100;
    /**运行状态*/
    private Boolean mIsRunning = false;
    /**线程*/
    private Thread mThread;
    /**同步锁*/
    private final Object mLock = new Object();
    /**监听器*/
    private OnTickListener mOnTickListener;
    
    /**
     * The callback interface used to indicate the time has elapsed.
     */
    public interface OnTickListener {
        void onTick(long tickIndex);
    }

    /**
     * 注册一个回调通知监听
     * @param listener {@link OnTickListener }
     */
    public void setOnTickListener(OnTickListener listener){
        mOnTickListener = listener;
    }

    private boolean isCurrentThreadRunning() {
        synchronized (mLock) {
            // Checking thread identity lets start after close launch a new thread while the old
            // one exits at its next check.
            return mIsRunning && mThread == Thread.currentThread();
        }
    }

    private void onTick(long tickIndex) {
        if (mOnTickListener != null) {
            mOnTickListener.onTick(tickIndex);
        }
    }
    
    /**
     * 设置时钟间隔
     * @param interval 间隔(ms)
     */
    public void setInterval(int interval) {
        // Read before every sleep, so a change applies from the next tick.
        mInterval = interval;
    }
    

    /**
     * 启动时钟
     */
    public void start() {
        synchronized (mLock) {
            // A start while already running is ignored.
            if (!mIsRunning) {
                mThread = new Thread(mRunnable);
                mIsRunning = true;
                mThread.start();
            }
        }
    }

    /**
     * 停止时钟
     */
    public void close() {
        synchronized (mLock) {
            // The thread is not interrupted; a thread already sleeping still delivers one more
            // tick before its loop check fails.
            mIsRunning = false;
            //注：mIsRunning值为false时mRunnable中while条件为false,线程自动结束
            mThread = null;
        }
    }
    
    /**
     * 计时线程:每隔mInterval毫秒回调一次onTick
     * */
    private Runnable mRunnable = new Runnable() {
        public void run() {
        	long tickIndex=0;
            while ( isCurrentThreadRunning() ) {
                try {
                    // An interrupt is only logged, and the tick below still fires early.
                    Thread.sleep(mInterval);
                } catch ( InterruptedException ex ) {
                	Logggz.printStackTrace(ex);
                }
                // tickIndex is local to each run, so every start counts from 0 again.
                onTick(tickIndex);
                tickIndex++;
            }
        }
    };

}
