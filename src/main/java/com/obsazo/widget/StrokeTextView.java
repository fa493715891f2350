/*
 * Outlines a TextView's text by drawing its layout once with a FILL_AND_STROKE paint in the stroke
 * color, then letting TextView draw the normal fill on top. While stroking is on, the left and
 * right padding are widened by the stroke width so the outline is not clipped. setStrokeWidth,
 * enableStroke and disableStroke adjust the padding as the state changes.
 */
package com.obsazo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obsazo.android.R;

public class StrokeTextView extends TextView {
	private boolean stroked = true;
	private int strokeColor;
	private float strokeWidth;

	public StrokeTextView(Context context) {
		this(context, null);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.StrokeTextView);
		// Styleable indices are positional (0 color, 1 stroked, 2 width), so they depend on the
		// attribute order in R.styleable.StrokeTextView. Defaults are stroked, black and 1 pixel.
		stroked = a.getBoolean(1, true);
		strokeColor = a
				.getColor(0, Color.BLACK);
		strokeWidth = a
				.getDimension(2, 1.0f);
		a.recycle();
		// Padding is widened only when a visible stroke will be drawn.
		resize(stroked && strokeWidth > 0);
		initStrokeStyle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stroked) {
			final Paint p;
			try {
				// getPaint is the same paint TextView draws with. The style is set back to FILL
				// before super.onDraw paints the fill over the outline.
				p = getPaint();
				p.setColor(strokeColor);
				p.setStrokeWidth(strokeWidth);
				p.setStyle(Paint.Style.FILL_AND_STROKE);

				canvas.save(Canvas.MATRIX_SAVE_FLAG);
				// Layout.draw paints at the origin, so the canvas is shifted by the padding to
				// line the outline up with the text drawn by super.
				canvas.translate(getPaddingLeft(), getPaddingTop());
				if (getLayout() != null) {
					getLayout().draw(canvas);
				}
				canvas.restore();

				p.setStyle(Paint.Style.FILL);
			} catch (Exception e) {
			}
		}
		super.onDraw(canvas);
	}

	/**
	 * Adds or removes strokeWidth on the left and right padding. With padding 10 and width 2, each
	 * side becomes 12, and calling it with false brings it back to 10.
	 */
	private void resize(boolean strench) {
		if (strench) {
			setPadding((int) (getPaddingLeft() + strokeWidth), getPaddingTop(),
					(int) (getPaddingRight() + strokeWidth), getPaddingBottom());
		} else {
			setPadding((int) (getPaddingLeft() - strokeWidth), getPaddingTop(),
					(int) (getPaddingRight() - strokeWidth), getPaddingBottom());
		}

	}

	private void initStrokeStyle() {
		TextPaint p = getPaint();
		p.setStrokeCap(Paint.Cap.ROUND);
		p.setStrokeJoin(Paint.Join.ROUND);
	}

	/**
	 * While stroked, moves the padding from the old width to the new one; the drawing takes
	 * effect on the next draw.
	 */
	public void setStrokeWidth(float width) {
		// The padding for the old width is removed before the new width is added, so the padding
		// never accumulates.
		if (stroked) {
			resize(false);
		}
		strokeWidth = width;
		if (stroked) {
			resize(true);
		}
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void enableStroke() {
		// Padding is widened only on a real off-to-on change, so repeated calls do not keep adding
		// width.
		if (!stroked) {
			resize(true);
		}
		stroked = true;
	}

	public void disableStroke() {
		if (stroked) {
			resize(false);
		}
		stroked = false;
	}

	public void setStrokeColor(int color) {
		// Takes effect on the next draw.
		strokeColor = color;
	}

	public boolean isStroked() {
		return stroked;
	}

	public int getStrokeColor() {
		return strokeColor;
	}
}
