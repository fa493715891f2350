/*
 * Draws one dot per ScrollLayout child and highlights the current one. It rebinds to the layout's
 * screen-change callback so the dots follow paging.
 */
package com.obsazo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsazo.android.R;

/**
 * 翻页圆点：ScrollLayout 每屏一个点，当前屏的点高亮，翻屏时更新。
 */
public class PageControlView extends LinearLayout {

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		// The page count is read once at bind time, so pages added later get no dots until bind is
		// called again.
		final int count = scrollViewGroup.getChildCount();
		showPoints(count, scrollViewGroup.getCurScreen());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				showPoints(count, currentIndex);
			}
		});
	}

	private void showPoints(int count, int currentIndex) {
		// All dots are recreated on every change instead of updating only the two that changed.
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView point = new ImageView(getContext());
			point.setImageResource(i == currentIndex ? R.drawable.present_dialog_point : R.drawable.point_normal);
			addView(point);
		}
	}
}
