/*
 * Draws a row of page-indicator dots for a banner, using one bitmap for the current page and
 * another for the rest. The bitmaps load from assets at construction, and onMeasure records the
 * view size. setPager stores the count and index, then requests a redraw that centers the row
 * along the bottom edge.
 */
package mobi.melviria.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import mobi.melviria.common.app.AssetsHelper;

/**
 * Banner的滚动图标指示器
 * 
 */
public class BinnerNaviView extends View {

	/* 页数 */
	private int mPageCount;

	/* 当前的位置 */
	private int mPageIndex;

	/* 背景图标 */
	private Bitmap mBitmapN, mBitmapC;

	/* 图标间的间距 */
	private int mIconSize;

	/* 画笔对象 */
	private Paint mPaint = new Paint();

	/* 显示的宽和高 */
	private int mWidth, mHeight;

	public BinnerNaviView(Context context) {
		super(context);
		init(context);
	}

	public BinnerNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mBitmapN = AssetsHelper.getBitmapFromAssets(context,
				"banner_navi_n.png");
		mBitmapC = AssetsHelper.getBitmapFromAssets(context,
				"banner_navi_c.png");
		// Each dot gets a slot twice the normal bitmap's width.
		mIconSize = mBitmapN.getWidth() * 2;
	}

	/**
	 * 设置翻页索引
	 * 
	 * @param count
	 *            总数
	 * @param index
	 *            当前位置
	 */
	public void setPager(int count, int index) {
		mPageCount = count;
		mPageIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// One page or fewer draws nothing. Example: width 300, 5 pages and icon width 10 give slot
		// 20, startX 100, and dots at x 95, 115, 135, 155, 175.
		if (mPageCount > 1) {
			/*
			 * 算出居中的X的起始位置
			 */
			int startX = (mWidth - mPageCount * mIconSize) / 2;

			/*
			 * Y的起始位置取View的大小和Icon的大小的差距
			 */
			int startY = mHeight - mIconSize;

			for (int i = 0; i < mPageCount; i++) {
				// An index outside 0 to count minus 1 highlights no dot.
				if (i == mPageIndex) {
					canvas.drawBitmap(mBitmapC, startX + mIconSize * i
							- mBitmapN.getWidth() / 2, startY, mPaint);
				} else {
					canvas.drawBitmap(mBitmapN, startX + mIconSize * i
							- mBitmapN.getWidth() / 2, startY, mPaint);
				}
			}
		}
	}
}
