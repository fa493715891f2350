/*
 * A FrameLayout whose height follows its width by a stored height-to-width ratio, unless the
 * parent fixes its width exactly. The ratio can be set directly or from a width and height pair,
 * and both setters request a new layout so that onMeasure applies it.
 */
package com.ixsatro.videoplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RatioFrameLayout extends FrameLayout {

    float ratio = 1;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public void requestLayout(float width, float height) {
        // The ratio is height over width, so a 1920 by 1080 source gives 0.5625.
        ratio = height / width;
        requestLayout();
    }

    private void init(Context context, AttributeSet attrs) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dwm = MeasureSpec.getMode(widthMeasureSpec);

        if (dwm == MeasureSpec.EXACTLY)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // The parent's height is ignored here. A width of 800 with ratio 0.5625 gives a height
            // of 450, and both sizes are passed on as EXACTLY.
            height = (int) (ratio * width);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }
}
