/*
 * Shake result dialog: a looping shake GIF, the percent in a custom font, a tip line and, for a
 * star, confirm and cancel buttons. Clicks are forwarded to the InteractionStarManager given
 * through setmStarManager. Without a manager, close still closes the dialog, but confirm and
 * cancel do nothing. setTips and setStar store their value and post a message, so the label or
 * button visibility changes on the constructing thread's Looper whichever thread calls them.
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
import com.obsazo.interaction.manager.InteractionStarManager;
import com.obsazo.widget.GifView;

/**
 * 摇一摇结果弹框
 */
public class InteractionShakeResultView extends BaseInteractionView implements View.OnClickListener{

    TextView tv_confirm;
    TextView tv_cancel;
    private TextView tv_tips;
    
    private static final int CHANGE_TIPS = 0;
    private static final int CHANGE_BUTTON = 1;
    
    private Handler mHandler;
    private boolean isStar = false;
    private String tips = "";
    private InteractionStarManager mStarManager = null;
    GifView gif;

    public InteractionShakeResultView(Context context,ViewGroup parent,
    		boolean isStar ,int percent) {
        super(context,parent);
        setContentView(View.inflate(context, R.layout.interaction_shake_result, null));
        
        this.isStar = isStar;
        gif = (GifView) mContentView.findViewById(R.id.gif);
        gif.setMovieResource(R.raw.game_ico_mobile_shake);
        
        TextView tv_percent = (TextView)mContentView.findViewById(R.id.tv_shake_percent);
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "font/AVENGEANCE MIGHTIEST AVENGER.ttf");
        tv_percent.setTypeface(customFont);
        // Appending "" makes a String; passing the int to setText would be read as a string
        // resource id.
        tv_percent.setText(percent+"");
        
        mContentView.findViewById(R.id.iv_close).setOnClickListener(this);
        tv_cancel = (TextView)mContentView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        tv_confirm = (TextView)mContentView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        tv_tips = (TextView)mContentView.findViewById(R.id.tv_tips);
        
        // Sets the same initial visibility that the CHANGE_BUTTON branch applies later; GONE also
        // frees the buttons' layout space.
        if(isStar){
            tv_confirm.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.VISIBLE);
        }else{
            tv_confirm.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }
        
        mHandler = new MyHandler();
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_close:
        	// Clears the manager's playing flag before the dialog closes.
        	if(mStarManager!=null){
        		mStarManager.setPlaying(false);
        	}
            close();
            break;
        case R.id.tv_confirm:
            //选择后面的题
        	if(mStarManager!=null){
        		close();
        		mStarManager.setPlaying(false);
        		mStarManager.turnToChoose();
        	}
            break;
        case R.id.tv_cancel:
            //换题
        	if(mStarManager!=null){
        		// The dialog stays open while reqTitle is called on the manager.
        		mStarManager.reqTitle();
        	}
            break;

        default:
            break;
        }
        
    }
    
    public void setTips(String tips){
        this.tips = tips;
        mHandler.sendEmptyMessage(CHANGE_TIPS);
    }
    
    /**
     * Buttons appear or disappear only when the handler runs, not during this call.
     */
    public void setStar(boolean isStar){
        this.isStar = isStar;
        mHandler.sendEmptyMessage(CHANGE_BUTTON);
    }
    
    private class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_BUTTON:
				if(isStar){
					tv_confirm.setVisibility(View.VISIBLE);
		            tv_cancel.setVisibility(View.VISIBLE);
		        }else{
		            tv_confirm.setVisibility(View.GONE);
		            tv_cancel.setVisibility(View.GONE);
		        }
				break;
			case CHANGE_TIPS:
				tv_tips.setText(tips);
				break;

			default:
				break;
			}
		}
    	
    }

	public InteractionStarManager getmStarManager() {
		return mStarManager;
	}

	/**
	 * Must be set before the user taps, or confirm and cancel have no effect.
	 */
	public void setmStarManager(InteractionStarManager mStarManager) {
		this.mStarManager = mStarManager;
	}
    

}
