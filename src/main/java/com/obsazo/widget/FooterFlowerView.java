/*
 * Shows a transparent overlay that, when play() is called, plays a flower sound and draws a row of
 * fading, bobbing flower bitmaps from a worker thread, for up to fifty frames of 200 ms each. When
 * drawing ends, a message to a main-thread handler hides the view and, unless play was stopped,
 * calls the stop listener. The volatile stop flag is shared by play, stop, detach, the drawing
 * loop and the handler. A lock on the bitmap keeps the recycle on detach from running during a
 * play. Drawing uses the size saved in onMeasure, so the view must be measured before play is
 * called.
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.obsazo.android.R;
import com.obsazo.live.helper.LiveSoundsFactory;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.AssetsHelper;
import mobi.melviria.common.util.Logggz;

public class FooterFlowerView extends SurfaceView implements SurfaceHolder.Callback {


  public static final int TIME_TOTAL  = 10000;
  private static final int TIME_STEP = 200;
  /**
   * 10000 / 200 gives 50 frames per play.
   */
  private static final int COUNT_DRAW = TIME_TOTAL / TIME_STEP;
  private static final int COUNT_FLOWER = 5;
  private int mWidth;
  private int mHeight;
  private SurfaceHolder mSurfaceHolder;
  /**
   * Written on the UI thread and read by the drawing thread, so it is volatile to make changes
   * visible there.
   */
  private volatile boolean mPlayIsStop;
  private Bitmap mBitmapFlower;
  private int mTestCount;

  public FooterFlowerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.init(context);
  }

  public FooterFlowerView(Context context) {
    super(context);
    this.init(context);
  }

  private void init(Context context) {
    mSurfaceHolder = this.getHolder();
    mSurfaceHolder.addCallback(this);
    // Placing the surface above the window with a transparent pixel format lets cleared pixels
    // show what lies beneath.
    this.setZOrderOnTop(true);
    mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    mBitmapFlower = AssetsHelper.getBitmapFromAssets(context, "live_ico_flower.png");
  }


  /**
   * 视图从窗口分离时调用
   */
  @Override
  protected void onDetachedFromWindow() {
    // Raising the flag first makes a running loop leave at its next check, so the lock below waits
    // at most about one frame.
    mPlayIsStop = true;
    super.onDetachedFromWindow();
    try {
      // The drawing loop locks this bitmap, so the recycle waits until a running play has ended.
      synchronized (mBitmapFlower) {
        mBitmapFlower.recycle();
      }
    } catch (Exception ex) {
      Logggz.printStackTrace(ex);
    }
  }


  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Logggz.e("FlowerShowerView", "surfaceChanged!!!");
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Logggz.e("FlowerShowerView", "surfaceCreated!!!");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Logggz.e("FlowerShowerView", "surfaceDestroyed!!!");
  }


  /**
   * 播放特效
   */
  public void play() {
    // Cleared before the thread starts so the loop and the handler both see an active play; each
    // call starts a new thread.
    mPlayIsStop = false;
    this.setVisibility(View.VISIBLE);
    new Thread(mRunnable).start();
  }

  /**
   * 停止特效
   */
  public void stop() {
    // Only raises the flag; the loop ends at its next check, and the handler then hides the view
    // without calling the listener.
    mPlayIsStop = true;
  }

  /**
   * 设置完成监听事件
   * @param onstoplistener
   */
  public void setOnStopListener(OnStopListener onstoplistener) {
    mOnStopListener = onstoplistener;
  }

  /**
   * 播放完成监听事件
   */
  public OnStopListener mOnStopListener;

  /**
   * Bound to the main looper so setVisibility runs on the UI thread; the drawing thread sends one
   * message whenever drawFlowers returns, including after an exception or a null canvas.
   */
  private Handler mHandler = new Handler(getContext().getMainLooper()) {
    @Override
    public void handleMessage(Message message) {
      setVisibility(View.GONE);
      if (!mPlayIsStop) {
        if (null != mOnStopListener) {
          mOnStopListener.onStop();
        }
      }
    }
  };


  public interface OnStopListener {
    void onStop();
  }
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    Logggz.e("onMeasure", "mTestCount:" + mTestCount++);
    // Height sets the flowers' vertical centre and scale, and width sets their horizontal spacing.
    mWidth = this.getMeasuredWidth();
    mHeight = this.getMeasuredHeight();
  }

  private List<FooterFlowerItem> mFooterFlowerItemList;
  /**
   * Built only once, so a later play reuses the items with the counts earlier plays advanced.
   */
  private void loadFooterFlowerItemList() {
    if (null != mFooterFlowerItemList) {
      return;
    }
     mFooterFlowerItemList = new ArrayList<FooterFlowerItem>(COUNT_FLOWER);
    for(int i = 0; i < COUNT_FLOWER; i++) {
      // Passes true for odd indexes, with starting values 0, 4, 8, 12 and 16.
      FooterFlowerItem footerFlowerItem = new FooterFlowerItem(i % 2 != 0, i * 4);
      mFooterFlowerItemList.add(footerFlowerItem);
    }
  }
  private Runnable mRunnable = new Runnable() {
    @Override
    public void run() {
      LiveSoundsFactory.play(R.raw.live18_flower);
      FooterFlowerView.this.drawFlowers();
      mHandler.sendMessage(mHandler.obtainMessage());
    }
  };

  private void drawFlowers() {
    Logggz.e("run()","run()run()run()run()run()run()");
    Canvas canvas;
    Paint paint;
    Matrix matrix;
    int n;
    FooterFlowerItem flowerShowerItem;
    int i;
    paint = new Paint();
    // The integer division truncates before the float conversion: a 45-pixel icon gives 22. Width
    // 1080 gives pitch 216.
    float iconHalfW = mBitmapFlower.getWidth() / 2;
    float iconHalfH = mBitmapFlower.getHeight() / 2;
    float viewHalfH = mHeight / 2;
    float pitch = mWidth / COUNT_FLOWER;
    loadFooterFlowerItemList();
    try {
      // Held for the whole play so a recycle in onDetachedFromWindow waits until drawing stops.
      synchronized (mBitmapFlower) {
        n = 0;
        while ((!mPlayIsStop) && (n < COUNT_DRAW)) {
          synchronized (mSurfaceHolder) {
            // A null canvas means the surface is not ready; the play ends at once and the handler
            // still runs.
            canvas = mSurfaceHolder.lockCanvas();
            if (null == canvas) {
              return;
            }
            try {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            i = 0;
            while (!mPlayIsStop && i < COUNT_FLOWER) {
              flowerShowerItem = mFooterFlowerItemList.get(i);
              // Fades from the first flower to the last: 255, 204, 153, 102, 51.
              int alpha = 255 * (COUNT_FLOWER - i) / COUNT_FLOWER;
              // scaleBase makes the icon's height match the view's; the factor then gives 1.0,
              // 0.9, 0.8, 0.7 and 0.6 of that for indexes 0 to 4.
              float scaleBase = viewHalfH / iconHalfH;
              float scaleFactor = 5.0F - i / 2.0F;
              float scale = scaleBase * scaleFactor / 5.0F;
              // Half a pitch per count: count 4 with pitch 216 puts the centre at 432.
              float centerLeft = flowerShowerItem.count * pitch * 2.0F / 4.0F;
              float centerTop;
              if (flowerShowerItem.isalt) {
                // The angle is taken in radians, and the offset moves the flower at most 16 pixels
                // above or below the middle.
                centerTop = viewHalfH + (float) Math.cos(45.0F + 45.0F*flowerShowerItem.count)*16F;
              } else {
                centerTop = viewHalfH + (float) Math.sin(45.0F + 45.0F*flowerShowerItem.count)*16F;
              }
              paint.setAlpha(alpha);
              matrix = new Matrix();
              matrix.setTranslate(centerLeft - iconHalfW, centerTop - iconHalfH);
              // The scale is applied after the translate, about the flower's centre.
              matrix.postScale(scale, scale, centerLeft, centerTop);
              canvas.drawBitmap(mBitmapFlower, matrix, paint);
              // Each frame moves every flower half a pitch to the right.
              flowerShowerItem.count = 1.0F + flowerShowerItem.count;
              i++;
            }
            // On every fourth frame an item with count -2 (centre at minus one pitch) goes in
            // front and the last is dropped, so the list stays at five. Because of this shift, a
            // flower fades and shrinks as it moves to higher indexes. The first argument is always
            // false here.
            if (n % 4 == 0) {
              mFooterFlowerItemList.add(0, new FooterFlowerItem(n % 4 != 0, -2));
              mFooterFlowerItemList.remove(mFooterFlowerItemList.size() - 1);
            }
            if (!mPlayIsStop) {
              // The sleep runs before the finally posts the frame, so each frame appears at the
              // end of its 200 ms step.
              Thread.sleep(TIME_STEP);
            }
            } finally {
              // Posting in the finally unlocks the surface even when drawing throws.
              mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
          }
          n++;
        }
      }
    } catch (Exception e) {
      Logggz.printStackTrace(e);
    }
  }
}
