/*
 * Runs one shared background loop that polls a callback every mInterval milliseconds. start stores
 * the callback and launches a worker only when none runs; each pass calls onClock while isClock is
 * true, else onClose. stop sets the stop flag and clears the thread reference, so the loop ends at
 * its next check.
 */
package mobi.melviria.common.util;

public class ThreadUtil {
    private static int mInterval = 1000;
    private static volatile boolean mIsStop;
    private static volatile Thread mThread;
    private static RunnableClock mRunnableClock;

    private static Runnable mRunnable = new Runnable() {
        public void run() {
            // Checking mThread too lets a worker left over from before a stop end even if a later
            // start has reset mIsStop to false.
            while (!mIsStop && Thread.currentThread() == mThread) {
                if (mRunnableClock != null) {
                    if (mRunnableClock.isClock()) {
                        mRunnableClock.onClock();
                    } else {
                        mRunnableClock.onClose();
                        close();
                    }
                }

                try {
                    // mInterval is reread on each pass, so setInterval applies from the next
                    // sleep.
                    Thread.sleep(mInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public static int getInterval() {
        return mInterval;
    }

    public static void setInterval(int interval) {
        mInterval = interval;
    }

    public static void start(RunnableClock runnableClock) {
        mRunnableClock = runnableClock;

        if (mRunnableClock != null) {
            if (mRunnableClock.isClock()) {
                // A worker thread is created only when none runs, so later calls only swap the
                // callback that the running loop polls.
                if (mThread == null) {
                    mThread = new Thread(mRunnable);
                    mIsStop = false;
                    mThread.start();
                }
            } else {
                // A callback whose isClock is already false stops the worker without onClose being
                // called.
                stop();
            }
        }
    }

    public static void stop() {
        mIsStop = true;
        mThread = null;
        setInterval(1000);
    }

    public static void close() {

    }

    public interface RunnableClock {
        public void onClock();
        public boolean isClock();
        public void onClose();
    }
}
