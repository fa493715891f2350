package mobi.melviria.common.app;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputHelper {

	private static InputMethodManager getInputMethodManager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * Closes the keyboard of the window that holds the view.
	 */
	public static void hideSoftInput(View view) {
		getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Focuses the view and opens the keyboard for it.
	 */
	public static void showSoftInput(View view) {
		view.requestFocus();
		getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
