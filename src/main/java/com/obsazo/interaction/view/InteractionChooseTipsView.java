/*
 * Builds a countdown-and-shake panel: the constructor binds the title and tips views, picks title
 * images by type and runs initShakeView, which loads the shake animation, sets the percent font
 * and starts a one-second Timer. TimeCountTask runs on the Timer's thread, and it, setPercent and
 * setShakeTips only write fields and post a message; MyHandler then copies those fields into the
 * TextViews on the handler's thread. changeToShakeView rotates the parent and swaps the choose
 * panel for the shake panel halfway through.
 */
package com.obsazo.interaction.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.widget.GifView;
import com.obsazo.widget.RotateAnimation;

import java.util.Timer;
import java.util.TimerTask;

/**主题输出用的控件 */
public class InteractionChooseTipsView extends BaseInteractionView{

	private static final int CHANGE_PERCENT=0;
	private static final int CHANGE_TIME_COUNT=1;
	private static final int CHANGE_TIPS=2;
	private Context context;
	private ImageView iv_type;
	private ImageView iv_type_bg;
	private GifView gif;
	private RelativeLayout rl_choose;
	private TextView tv_choose_tips;
	private RelativeLayout rl_shake;
	private TextView tv_time_count;
	/**
	 * Read by MyHandler when the message is handled, not when posted, so quick repeated setPercent
	 * calls show only the latest value.
	 */
	private int percent=0;
	private Handler mHandler;
	/**
	 * Seconds left; starts at taskDuration and is decremented by TimeCountTask.
	 */
	private int timeCount=0;
	TextView tv_percent;
	private Timer mTimer=null;
	private TextView tv_tips;
	private String tips="";
	/**
	 * One-shot guard: after the first swap it stays false, so later calls to changeToShakeView
	 * rotate without swapping the panels again.
	 */
	private boolean enableRefresh=true;

	
	//-----------------------------------共通方法-------------------------------------------//
	public InteractionChooseTipsView(Context context, ViewGroup parent,int type,String tips,int taskDuration) {
		super(context, parent);
		this.context=context;
		this.timeCount=taskDuration;
		setContentView(View.inflate(context, R.layout.interaction_choose_theme_tips, null));
		iv_type=(ImageView) mContentView.findViewById(R.id.iv_type);
		tv_choose_tips=(TextView) mContentView.findViewById(R.id.tv_tips);
		iv_type_bg=(ImageView) mContentView.findViewById(R.id.iv_type_bg);
		rl_shake=(RelativeLayout) mContentView.findViewById(R.id.rl_shake);
		rl_choose=(RelativeLayout) mContentView.findViewById(R.id.rl_choose);
		setTips(tips);
		setBackground(type);
		mHandler=new MyHandler();
		initShakeView(true);
	}
	/**提示 */
	public void setTips(String tips)
	{
		tv_choose_tips.setText(tips+"");
	}
	/**设置大标题的背景图 */
	public void setBackground(int type)
	{
		// Types 1 to 5 each set a title image and its background; any other value leaves both as
		// the layout has them.
		switch (type) {
			case 1:
				iv_type.setBackgroundResource(R.drawable.game_title_01);
				iv_type_bg.setBackgroundResource(R.drawable.interaction_title_bg);
				break;
			case 2:
				iv_type.setBackgroundResource(R.drawable.game_title_02);
				iv_type_bg.setBackgroundResource(R.drawable.interaction_title_bg2);
				break;
			case 3:
				iv_type.setBackgroundResource(R.drawable.game_title_03);
				iv_type_bg.setBackgroundResource(R.drawable.interaction_title_bg3);
				break;
			case 4:
				iv_type.setBackgroundResource(R.drawable.game_title_04);
				iv_type_bg.setBackgroundResource(R.drawable.interaction_title_bg4);
				break;
			case 5:
				iv_type.setBackgroundResource(R.drawable.game_title_05);
				iv_type_bg.setBackgroundResource(R.drawable.interaction_title_bg5);
				break;

			default:
				break;
		}
	}
	
	//-----------------------------------动画方法-------------------------------------------//
	/**
	 * 旋转到显示摇一摇的view 
	 * */
	public void changeToShakeView(boolean isFans)
	{
		float cX=mContentView.getWidth()/2f;
		float cY=mContentView.getHeight()/2f;
		// The pivot is the content view's centre, so the view must already be laid out; before
		// layout getWidth() and getHeight() return 0.
		RotateAnimation anim=new RotateAnimation(cX, cY, false);
		anim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
			
			@Override
			public void interpolatedTime(float interpolatedTime) {
				// The swap waits until the rotation is past its halfway point.
				if(enableRefresh&&interpolatedTime>0.5)
				{
					rl_choose.setVisibility(View.GONE);
					rl_shake.setVisibility(View.VISIBLE);
					enableRefresh=false;
				}
			}
		});
		anim.setFillAfter(true);
		// The animation runs on the parent rather than the content view, and setFillAfter keeps
		// its end state.
		mParent.startAnimation(anim);
	}
	
	//-----------------------------------摇一摇方法-------------------------------------------//
	public void initShakeView(boolean isFans)
	{
		gif=(GifView) mContentView.findViewById(R.id.gif);
		gif.setMovieResource(R.raw.game_ico_mobile_shake);

		
		tv_time_count=(TextView) mContentView.findViewById(R.id.tv_time_count);
		tv_percent=(TextView) mContentView.findViewById(R.id.tv_shake_percent);
		// createFromAsset throws if the font file is absent from the assets.
		Typeface customFont = Typeface.createFromAsset(context.getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
		tv_percent.setTypeface(customFont);
		tv_percent.setText(percent+"");
		tv_tips=(TextView) mContentView.findViewById(R.id.tv_shake_tips);
		mHandler=new MyHandler();
		
		
		mTimer=new Timer();
		// The first tick runs immediately: with taskDuration 3 the label shows 2s, then 1s and 0s
		// a second apart, and the timer is cancelled on the 0 tick; with taskDuration 0 the first
		// tick gives -1, leaves the label unchanged and stops the timer.
		mTimer.schedule(new TimeCountTask(), 0, 1000);
	}
	/**刷新摇晃进度 */
	public void setPercent(int percent)
	{
		this.percent=percent;
		mHandler.sendEmptyMessage(CHANGE_PERCENT);
	}
	/**设置摇晃view的提示，如摇晃的大了、摇晃的小了。。。 */
	public void setShakeTips(String tips)
	{
		this.tips=tips;
		mHandler.sendEmptyMessage(CHANGE_TIPS);
	}
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_PERCENT:
				tv_percent.setText(percent+"");
				break;
			case CHANGE_TIME_COUNT:
				// Once timeCount drops below zero the label stays at "0s".
				if(timeCount>=0)
					tv_time_count.setText(timeCount+"s");
				break;
			case CHANGE_TIPS:
				tv_tips.setText(tips);
			default:
				break;
			}
		}
	}
	private class TimeCountTask extends TimerTask
	{
		@Override
		public void run() {
			// Runs on the Timer's thread, so the TextView is only touched through mHandler.
			timeCount--;
			mHandler.sendEmptyMessage(CHANGE_TIME_COUNT);
			if(timeCount<=0)
				mTimer.cancel();
		}
	}
}
