package mobi.melviria.common.util;

/**
 * A background loop owned by one screen: every interval it asks its callback whether to tick;
 * when the callback says no, the loop calls onClose and ends.
 */
public class ThreadClock {

	private volatile int mInterval = 1000;
	private volatile Thread mThread;
	private volatile RunnableClock mRunnableClock;

	public void setInterval(int interval) {
		mInterval = interval;
	}

	/**
	 * Starts the loop, or hands a running loop the new callback.
	 */
	public synchronized void start(RunnableClock runnableClock) {
		mRunnableClock = runnableClock;
		if (mThread == null) {
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					loop(Thread.currentThread());
				}
			});
			mThread.start();
		}
	}

	public synchronized void stop() {
		Thread thread = mThread;
		mThread = null;
		if (thread != null) {
			thread.interrupt();
		}
	}

	private void loop(Thread self) {
		while (mThread == self) {
			RunnableClock clock = mRunnableClock;
			if (clock.isClock()) {
				clock.onClock();
			} else {
				clock.onClose();
				synchronized (this) {
					if (mThread == self) {
						mThread = null;
					}
				}
				return;
			}
			try {
				Thread.sleep(mInterval);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public interface RunnableClock extends ThreadUtil.RunnableClock {
	}
}
