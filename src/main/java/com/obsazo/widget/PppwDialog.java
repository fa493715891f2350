/*
 * Wraps a PopupWindow around a content view that is set in the constructor or with setContentView,
 * which also builds the window. The show methods build a fresh window from the current size and
 * content on each call, and the back key and touches outside the content bounds both go through
 * hide(). An OnHideListener that returns true keeps the window open in both cases, and doHide()
 * drops the window so that the next show builds it again.
 */
package com.obsazo.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Thin wrapper over a PopupWindow. Each show call toggles: it builds and shows a new window when
 * none is showing, otherwise it dismisses the current one.
 */
public class PppwDialog {
    private Context mContext;
    private View mContentView;
    private PopupWindow mPopupWindow;
    private OnHideListener mOnHideListener;
    private int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mAnimationStyle = 0;

    /**
     * The listener set here is asked by hide(), which covers both the back key and outside
     * touches.
     */
    public void setOnOutsideListener(OnHideListener mOnHideListener) {
        this.mOnHideListener = mOnHideListener;
    }

    private boolean onHide() {
        // Without a listener this returns false, so hide() dismisses.
        return mOnHideListener != null ? mOnHideListener.onHide() : false;
    }

    public PppwDialog(Context mContext) {
        init(mContext);
    }

    public PppwDialog(Context mContext, int resourceId) {
        init(mContext);
        // Only inflates; no window is built until a show call.
        mContentView = inflate(resourceId);
    }

    private View inflate(int resourceId) {
        // Inflating with a null parent means the layout_* attributes on the root of the XML are
        // not applied.
        return LayoutInflater.from(mContext).inflate(resourceId, null);
    }

    private void init(Context mContext) {
        this.mContext = mContext;
    }

    public void setLayoutParams(int mWidth, int mHeight) {
        // Takes effect the next time initPopupWindow builds a window, on the next show or
        // setContentView.
        this.mWidth = mWidth;
        this.mHeight = mHeight;
    }

    public void setContentView(int resourceId) {
        mContentView = inflate(resourceId);
        initPopupWindow(); //为了setOutsideTouchable()有效
    }

    public void setContentView(View mContentView) {
        this.mContentView = mContentView;
        initPopupWindow();//为了setOutsideTouchable()有效
    }

    public View getContentView() {
        return mContentView;
    }

    public void showAsDropDown(View anchor) {
        showAsDropDown(anchor, 0, 0);
    }

    public void showAsDropDown(View anchor, int xOff, int yOff) {
        // Each show rebuilds the window, so changes to size and content apply.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            initPopupWindow();
            mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        } else {
            doHide();
        }
    }

    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            initPopupWindow();
            mPopupWindow.showAtLocation(parent, gravity, x, y);
        } else {
            doHide();
        }
    }

    private void doHide() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            // Dropping the reference makes the next show build a new window.
            mPopupWindow = null;
        }
    }

    public void hide() {
        // A listener that returns true keeps the window open.
        if (!onHide()) {
            doHide();
        }
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean consumed = false;
            // This fires on both key down and key up; once the window is gone, doHide ignores the
            // second call.
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                hide();
                consumed = true;
            }
            return consumed;
        }
    };
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        /**
         * 这个监听器是用于当点击PopupWindow之外的范围，使PopupWindow消失的，
         * 但是这里必须给个返回值，给它返回fale就可以了，
         * 因为如果返回true那么PopupWindow能够消失，但是却会将PopupWindow之外的区域的点击影响掉，
         * 比如我给PopupWindow之外的区域设置了的点击监听，就不能被触发了，
         * 当然如果你需要PopupWindow消失时将其他View点击影响掉就返回true
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // A touch outside the left, right, top and bottom edges, as they are compared here,
            // goes through hide().
            if (x >= v.getLeft() && x <= v.getRight() && y >= v.getTop() && y <= v.getBottom()) {
            } else {
                hide();
            }
            return false;
        }
    };

    /**
     * 必须设置了mContentView
     */
    public void initPopupWindow() {
        // Builds a new PopupWindow on every call, dismissing the old one first if it is showing.
        // Width and height are read from the current fields.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            // The old window is dismissed and then replaced by the new one below.
            mPopupWindow.dismiss();
        }
        mContentView.setOnKeyListener(mOnKeyListener);
        // 如果不设置，那么按返回键是不起作用的
        mContentView.setOnTouchListener(mOnTouchListener);
        mPopupWindow = new PopupWindow(mContentView, mWidth, mHeight);
        // Focusable lets the popup take key events, so the back key reaches mOnKeyListener; being
        // outside-touchable passes touches outside the window to it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        if (mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);//必须在update()之前
        }
        // Applies the flags and animation style set above to the window.
        mPopupWindow.update();
    }

    public interface OnHideListener {
        boolean onHide();
    }
}
