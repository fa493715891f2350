/*
 * Wraps a PopupWindow whose content is inflated from a layout and filled in by a subclass through
 * initContentView. The window is built lazily on the first show call and is then reused until hide
 * discards it. Size and animation settings therefore only take effect on the next build.
 */
package mobi.melviria.common.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class PopupWindowDialog {

	private Context mContext;
	private int mContentResId;
	private int mAnimResId = android.R.style.Animation_Translucent;
	private PopupWindow mPopupWindow;
	private int mWidth = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
	private int mHeight = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
	private View mContentView;

	public PopupWindowDialog(Context context, int contentResId) {
		// Passing 0 replaces the field's default animation, so no animation is set unless
		// setAnimationStyle gives a non-zero style.
		init(context, contentResId, 0);
	}

	private void init(Context context, int contentResId, int animResId) {
		mContext = context;
		mContentResId = contentResId;
		mAnimResId = animResId;
	}

	public void setAnimationStyle(int animResId) {
		mAnimResId = animResId;
	}

	public void setWindowSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	private void initPopupWindow() {
		// After hide, the next show inflates a new content view and calls initContentView again.
		if (mPopupWindow == null) {
			mContentView = LayoutInflater.from(mContext).inflate(mContentResId,
					null);
			initContentView(mContentView);
			mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setOutsideTouchable(false);
			if (mAnimResId != 0) {
				mPopupWindow.setAnimationStyle(mAnimResId);
			}
			mPopupWindow.update();
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
		}
	}

	public void showAsDropDown(View anchor) {
		showAsDropDown(anchor, 0, 0);
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		initPopupWindow();
		mPopupWindow.showAsDropDown(anchor, xoff, yoff);
	}

	public void showAtLocation(View parent) {
		showAtLocation(parent, 0, 0);
	}
	
	public void showAtLocation(View parent, int x, int y) {
		// With CENTER gravity, x and y shift the popup from the centre.
		showAtLocation(parent, Gravity.CENTER, x, y);
	}

	public void showAtLocation(View parent, int gravity) {
		initPopupWindow();
		mPopupWindow.showAtLocation(parent, gravity, 0, 0);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		initPopupWindow();
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Returns false before the first show and after hide.
	 */
	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void hide() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			// Dropping the window forces a fresh build, which is how new size or animation
			// settings get applied.
			mPopupWindow = null;
		}
	}

	/**
	 * 内容视图初始化时回调
	 */
	protected abstract void initContentView(View v);
}
