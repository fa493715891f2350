/*
 * Shake theme dialog: a looping shake GIF, a percent in a custom font, a seconds countdown and a
 * tip line. A Timer task decrements timeCount every second with no lower bound and posts
 * CHANGE_TIME_COUNT. The handler shows only values of 0 or more, so the label stays at "0s" while
 * the timer keeps running until close cancels it. setPercent and setTips each store a value and
 * post their own message type.
 */
package com.obsazo.interaction.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.widget.GifView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 摇一摇主题弹框
 */
public class InteractionShakeThemeView extends BaseInteractionView{

    private static final int CHANGE_PERCENT = 0;
    private static final int CHANGE_TIME_COUNT = 1;
    private static final int CHANGE_TIPS = 2;
    
    private int percent = 0;
    
    private GifView gif;
    private TextView tv_time_count;
    private TextView tv_tips;
    private Handler mHandler;
    private Timer mTimer = null;
    private int timeCount = 0;
   TextView tv_percent;
   private String tips = "";

    public InteractionShakeThemeView(Context context,ViewGroup parent,int timeCount) {
        super(context,parent);
        setContentView(View.inflate(context, R.layout.interaction_shake_theme, null));
        this.timeCount = timeCount;
        
        gif = (GifView) mContentView.findViewById(R.id.gif);
        gif.setMovieResource(R.raw.game_ico_mobile_shake);
        
        tv_time_count = (TextView)mContentView.findViewById(R.id.tv_time_count);
        tv_percent = (TextView)mContentView.findViewById(R.id.tv_shake_percent);
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
        tv_percent.setTypeface(customFont);
        // percent is still 0 here, so the label starts as "0" until setPercent is called.
        tv_percent.setText(percent+"");
        
        tv_tips = (TextView)mContentView.findViewById(R.id.tv_tips);
        
        mHandler = new MyHandler();
        mTimer = new Timer();
        // Zero delay means the first tick runs at once; with timeCount 5 the label shows "4s"
        // straight away.
        mTimer.schedule(new TimeCountTask(), 0, 1000);
    }
    
    private class TimeCountTask extends TimerTask{

        @Override
        public void run() {
            // Keeps counting below zero (-1, -2, …) because only close stops this task.
            timeCount--;
            mHandler.sendEmptyMessage(CHANGE_TIME_COUNT);
        }
    }
    
    public void setPercent(int percent){
        this.percent = percent;
        mHandler.sendEmptyMessage(CHANGE_PERCENT);
    }
    
    private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_TIME_COUNT:
				// Negative counts are not displayed.
				if(timeCount >= 0){
					tv_time_count.setText(timeCount+"s");
				}
				break;
			case CHANGE_PERCENT:
				tv_percent.setText(percent+"");
				break;
			case CHANGE_TIPS:
				tv_tips.setText(tips);
				break;
			default:
				break;
			}
		}
    	
    }
    
    @Override
    public void close() {
        super.close();
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    public void setTips(String tips){
        this.tips = tips;
        mHandler.sendEmptyMessage(CHANGE_TIPS);
        
    }
    

}
