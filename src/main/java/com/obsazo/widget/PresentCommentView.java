/*
 * Shows one gift-comment row, inflated from a layout, inside a parent ViewGroup and removes it 15
 * seconds after the last hit. Each setter stores its value in a field and then sends a message
 * code or posts a Runnable to a Handler, so the widget changes run on the thread whose Looper
 * built the object. A Timer task posts REMOVE_VIEW, and doubleHit raises the count and restarts
 * that timer. On removal, the entry keyed by who is dropped from the map given to setHashMap.
 * addToParent touches the parent directly, so call it on the UI thread.
 */
package com.obsazo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.util.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.util.Logggz;

public class PresentCommentView {

    // ID
    private static final int SET_NAME = 0;
    /**
     * Message codes handled by MyHandler. The handler reads the field when the message runs, not
     * when it was sent, so two quick setUserName calls both display the second name.
     */
    private static final int SET_COMMENT = 1;
    private static final int DOUBLE_HIT = 2;
    private static final int REMOVE_VIEW = 3;
    private static final int CHANGE_COUNT = 4;
    private static final int SET_STROKE_COLOR = 5;

    private String mUsername = "";
    private String mComment = "";
    /**
     * Map shared with the owner. REMOVE_VIEW deletes this view's entry under the key who, so the
     * owner can tell that the row is gone.
     */
    private HashMap<String, PresentCommentView> mHashMap = null;
    private String who = "";
    /**
     * Starts at 1 and is shown as "x" + count. Two doubleHit calls give "x3".
     */
    private int count = 1;
    /**
     * Parsed with Color.parseColor only when SET_STROKE_COLOR runs, so it must be a color string
     * that method accepts.
     */
    private String color = "";

    // 上下文
    private Context mContext;

    // widget

    private ViewGroup mParent;
    private View mView;
    private StrokeTextView tv_count;
    private TextView tv_username;
    private TextView tv_comment;
    private RelativeLayout rl_comment;
    private ImageView iv_icon;

    // helper
    private Timer mTimer;
    private Handler mHandler;

    public PresentCommentView(Context context, ViewGroup parent, String who) {
        mContext = context;
        mParent = parent;
        this.who = who;
        // Inflated with a null root. Layout params are assigned when addToParent adds the view to
        // mParent.
        mView = View.inflate(mContext, R.layout.present_comment_item, null);
        tv_count = (StrokeTextView) mView.findViewById(R.id.tv_count);
        tv_username = (TextView) mView.findViewById(R.id.tv_username);
        tv_comment = (TextView) mView.findViewById(R.id.tv_comment);

        // The count text uses a font from the app assets, and createFromAsset throws if the file
        // cannot be read.
        Typeface customFont = Typeface.createFromAsset(mContext.getAssets(),
                "font/doctor_soos_light_1_1.ttf");
        StrokeTextView rfw = (StrokeTextView) mView
                .findViewById(R.id.tv_count);
        rfw.setTypeface(customFont);

        rl_comment = (RelativeLayout) mView.findViewById(R.id.rl_comment);

        iv_icon = (ImageView) mView.findViewById(R.id.iv_icon);
        mTimer = new Timer();
        // The no-argument Handler binds to the constructing thread's Looper and throws if that
        // thread has none. Construct this on the main thread so the widget updates land there.
        mHandler = new MyHandler();
    }

    public void setHashMap(HashMap<String, PresentCommentView> hashMap) {
        this.mHashMap = hashMap;
    }

    public void setBackgroud(final int resId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                rl_comment.setBackgroundResource(resId);
            }
        });
    }

    /**
     * resId must resolve to a shape drawable, because the background is cast to GradientDrawable.
     * The fill is replaced only when Utils.isRGB accepts color; otherwise the drawable keeps its
     * own color.
     */
    public void setBackgroud(final int resId, final String color) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                rl_comment.setBackgroundResource(resId);
                GradientDrawable myGrad = (GradientDrawable) rl_comment
                        .getBackground();
                if (Utils.isRGB(color)) {
                    myGrad.setColor(Color.parseColor(color));
                }
            }
        });
    }

    public void setStrokeColor(String color) {
        this.color = color;
        mHandler.sendEmptyMessage(SET_STROKE_COLOR);
    }

    public void setIcon(final Drawable drawable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                iv_icon.setImageDrawable(drawable);
            }
        });
    }

    /**
     * count is raised on the caller's thread. CHANGE_COUNT is queued before DOUBLE_HIT, so the new
     * number is set before the pulse animation starts. A cancelled Timer cannot schedule again, so
     * a fresh one is created. Hits at 0s and 10s move removal from 15s to 25s.
     */
    public void doubleHit() {
        count++;
        mHandler.sendEmptyMessage(CHANGE_COUNT);
        mHandler.sendEmptyMessage(DOUBLE_HIT);
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new MyTask(), 15 * 1000);
    }

    public void setUserName(String username) {
        this.mUsername = username;
        mHandler.sendEmptyMessage(SET_NAME);
    }

    public void setComment(String comment) {
        this.mComment = comment;
        mHandler.sendEmptyMessage(SET_COMMENT);
    }

    /**
     * Starts the first 15-second removal countdown. doubleHit later replaces this timer.
     */
    public void addToParent() {
        mParent.addView(mView);
        mTimer.schedule(new MyTask(), 15 * 1000);
    }

    public void setCount(int x) {
        count = x;
        mHandler.sendEmptyMessage(CHANGE_COUNT);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SET_NAME:
                    tv_username.setText(mUsername);
                    break;
                case SET_COMMENT:
                    tv_comment.setText(mComment);
                    break;
                case DOUBLE_HIT: {
                    Animation anim = AnimationUtils.loadAnimation(mContext,
                            R.anim.double_hit_anim);
                    tv_count.startAnimation(anim);
                }
                    break;
                // Runs once the countdown ends. The containsKey check keeps removal harmless when
                // no map was set or the entry is already gone.
                case REMOVE_VIEW:
                    Logggz.d("devlog", "移除view");
                    mParent.removeView(mView);
                    if (mHashMap != null && mHashMap.containsKey(who)) {
                        Logggz.d("devlog", "移除map");
                        mHashMap.remove(who);
                    }
                    break;
                case CHANGE_COUNT: {
                    tv_count.setText("x" + count);
                }
                    break;
                case SET_STROKE_COLOR: {
                    tv_count.setStrokeColor(Color.parseColor(color));
                }
                    break;
            }
        }
    }

    private class MyTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only sends a message and leaves the view work
            // to the handler.
            mHandler.sendEmptyMessage(REMOVE_VIEW);

        }
    }
}
