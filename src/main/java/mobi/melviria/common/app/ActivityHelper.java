/*
 * Makes an activity title-less and full-screen; call it before setContentView, because window
 * features must be requested before content is added.
 */
package mobi.melviria.common.app;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class ActivityHelper {

	public static void onCreateFullScreen(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
