/*
 * Shows a seconds countdown on one of two layouts, chosen by isStar; the non-star layout also gets
 * a replacement tip. A Timer task decrements time_count once per second and posts CHANGE_CLOCK for
 * the handler to render on the constructing thread's Looper, and getTime_count exposes the
 * remaining seconds.
 */
package com.obsazo.interaction.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsazo.android.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示点赞的页面
 * 
 */
public class InteractionPriseView extends BaseInteractionView {

    private static final int CHANGE_CLOCK = 0;

    private Handler mHandler;
    private int time_count = 0;
    private TextView tv_clock;
    private TextView tv_tips;
    private boolean isStar;
    private Timer timer;

    public InteractionPriseView(Context context,ViewGroup parent,int time,boolean isStar) {
        super(context,parent);
        // Both layouts are searched for the same tv_clock and tv_tips ids below.
        if(isStar){
            setContentView(View.inflate(context, R.layout.interaction_prise, null));
        }else{
            setContentView(View.inflate(context, R.layout.interaction_prise_fans, null));
        }
        
        tv_clock = (TextView)mContentView.findViewById(R.id.tv_clock);
        tv_tips = (TextView)mContentView.findViewById(R.id.tv_tips);
        
        mHandler = new MyHandler();
        time_count = time;
        if(!isStar){
            tv_tips.setText("此刻不砸花,更待何时？");
        }
        
        timer = new Timer();
        timer.schedule(new TimeCountTask(), 0,1000);
    }
    
    private class TimeCountTask extends TimerTask{

        @Override
        public void run() {
            if(time_count > 0){
                time_count--;
                mHandler.sendEmptyMessage(CHANGE_CLOCK);
            }else{
                timer.cancel();
            }
        }
        
    }
    
    private class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHANGE_CLOCK:
                tv_clock.setText(time_count+"s");
                break;

            default:
                break;
            }
        }
        
    }

    /**
     * Returns the value the timer thread counts down, from the constructor's time to 0.
     */
    public int getTime_count() {
        return time_count;
    }
    
    
}
