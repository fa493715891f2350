/*
 * Adds no behaviour of its own; all drawing comes from StrokeTextView.
 */
package com.obsazo.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 压在图片上的描边文字（如页码“1/5”），描边由 StrokeTextView 绘制。
 */
public class MagicTextView extends StrokeTextView {

	public MagicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
