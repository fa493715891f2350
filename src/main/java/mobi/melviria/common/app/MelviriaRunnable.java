/*
 * Runnable that stores its constructor arguments and hands the same array to the subclass's xyrun
 * each time run is called.
 */
package mobi.melviria.common.app;

public abstract class MelviriaRunnable<Param> implements Runnable {
	private Param[] mParams;

	public MelviriaRunnable(Param... params) {
		mParams = params;
	}

	@Override
	public void run() {
		xyrun(mParams);
	}
	
	public abstract void xyrun(Param... params);

	
}
