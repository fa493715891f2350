/*
 * Scales its children's pixel sizes and margins once from a design width, then lays them out as a
 * RelativeLayout.
 */
package com.obsazo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obsazo.android.R;

/**
 * 按设计稿等比缩放的布局：子视图的宽高和边距按 base_width 宽的设计稿给出，第一次测量时
 * 乘以 实际宽度/base_width。没有设置 base_width 时与 RelativeLayout 相同。
 */
public class PercentageLayout extends RelativeLayout {

	private final float mBaseWidth;
	/**
	 * Set after the first scaling, so later measure passes do not multiply the sizes again.
	 * Children added after that keep their sizes unscaled.
	 */
	private boolean mScaled = false;

	public PercentageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentageLayout);
		mBaseWidth = a.getDimension(R.styleable.PercentageLayout_base_width, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (!mScaled && mBaseWidth > 0 && width > 0) {
			mScaled = true;
			// Example: base_width 360 and an actual width of 1080 give a scale of 3, so a 100 px
			// width becomes 300.
			float scale = width / mBaseWidth;
			for (int i = 0; i < getChildCount(); i++) {
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getChildAt(i).getLayoutParams();
				// Only positive sizes are scaled; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left
				// as they are.
				if (lp.width > 0) {
					lp.width = Math.round(lp.width * scale);
				}
				if (lp.height > 0) {
					lp.height = Math.round(lp.height * scale);
				}
				lp.leftMargin = Math.round(lp.leftMargin * scale);
				lp.topMargin = Math.round(lp.topMargin * scale);
				lp.rightMargin = Math.round(lp.rightMargin * scale);
				lp.bottomMargin = Math.round(lp.bottomMargin * scale);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
