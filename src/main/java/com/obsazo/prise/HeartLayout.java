/*
 * A RelativeLayout with only the two-argument constructor, so it can be inflated from XML layouts.
 */
package com.obsazo.prise;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 点赞飘心的容器：调用方把带动画的心形图片加进来，动画结束时移除最早的一个。
 */
public class HeartLayout extends RelativeLayout {

	public HeartLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
