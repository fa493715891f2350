package mobi.melviria.common.app;

import android.view.View;

public class ViewHelper {

	/**
	 * Shows the view, or removes it from the layout (GONE).
	 */
	public static void setVisibility(View view, boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
