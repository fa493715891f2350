/*
 * Shows a seconds countdown and a like count, each refreshed through a Handler. A java.util.Timer
 * task runs on its own thread, decrements timeCount once per second and posts CHANGE_CLOCK;
 * setPriseCount stores the new count and posts CHANGE_PRISE_COUNT. The handler then copies the
 * shared field into its label. The no-argument Handler binds to the Looper of the thread running
 * the constructor, so the view must be built on a thread that has one, normally the main thread.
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示点赞的页面
 * 
 */
public class InteractionPriseCountView extends BaseInteractionView {

    private static final int CHANGE_PRISE_COUNT = 1;
    private static final int CHANGE_CLOCK = 0;

    private Handler mHandler;
    private Timer mTimer;
    private int timeCount = 0;
    private int priseCount = 0;
    private TextView tv_count;
    private TextView tv_prise_count;

    public InteractionPriseCountView(Context context,ViewGroup parent,int time) {
        super(context,parent);
        setContentView(View.inflate(context, R.layout.interaction_prise_count, null));
        
        this.timeCount = time;
        tv_count = (TextView)mContentView.findViewById(R.id.tv_count);
        tv_prise_count = (TextView)mContentView.findViewById(R.id.tv_prise_count);
        
        // The font is loaded from assets on every construction; createFromAsset throws if the file
        // is absent.
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
        tv_prise_count.setTypeface(customFont);
        
        mHandler = new MyHandler();
        
        mTimer = new Timer();
        // The delay is 0 with a period of 1000 ms, so the first tick fires at once. With time 10
        // the label shows "9s" immediately and "0s" about nine seconds later.
        mTimer.schedule(new TimeCount(), 0, 1000);
    }
    
    public void setPriseCount(int priseCount){
        this.priseCount = priseCount;
        mHandler.sendEmptyMessage(CHANGE_PRISE_COUNT);
    }
    
    private class TimeCount extends TimerTask{

        @Override
        public void run() {
            // Once the count hits 0, no more CHANGE_CLOCK messages are posted, the timer stops and
            // the label stays at "0s".
            if(timeCount > 0){
                timeCount--;
                mHandler.sendEmptyMessage(CHANGE_CLOCK);
            }
            // This is a separate check rather than an else, so the timer is cancelled on the same
            // tick that reaches 0. A time of 0 or less cancels on the first run without ever
            // updating the label.
            if(timeCount <= 0){
                mTimer.cancel();
            }
        }
        
    }
    
    private class MyHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {
            // Fields are read when the message is handled, not when it was sent, so each update
            // shows the latest stored value.
            switch (msg.what) {
            case CHANGE_CLOCK:
                tv_count.setText(timeCount+"s");
                break;
            case CHANGE_PRISE_COUNT:
                tv_prise_count.setText(priseCount+"");
                break;

            default:
                break;
            }
        }
        
    }
    
    
    

}
