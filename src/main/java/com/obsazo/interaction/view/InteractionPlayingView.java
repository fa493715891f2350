/*
 * Shows the performer's side of an interaction, with buttons that depend on a state value.
 * initState sets visibilities and texts for start, playing or any other value, which it treats as
 * refused. The constructor calls it directly, and setState posts CHANGE_STATE so MyHandler reruns
 * it on the handler's thread. Clicks go to the InteractionStarManager set via setmStarManager;
 * without one only the close and hide buttons have an effect.
 */
package com.obsazo.interaction.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.interaction.manager.InteractionStarManager;
import com.obsazo.util.Utils;

/**互动进行中时展示画面的逻辑view */
public class InteractionPlayingView extends BaseInteractionView implements OnClickListener{

	public static final int STATE_START=0;
	public static final int STATE_PLAYING=1;
	public static final int STATE_REFUSE=2;
	private static final int CHANGE_STATE=3;
	/**
	 * Starts as initState from the constructor and changes only through setState.
	 */
	private int state=STATE_START;
	private int titleType=0;
	private TextView tv_tips;
	private TextView tv_cancel;
	private TextView tv_confirm;
	private TextView tv_finish;
	private InteractionStarManager mStarManager=null;
	private Handler mHandler;
	private ImageView iv_type;
	private ImageView iv_close;
	private ImageView iv_hide;
	//-----------------------------------共通方法-------------------------------------------//
	public InteractionPlayingView(Context context, ViewGroup parent,int initState,String title,int type) {
		super(context, parent);
		state=initState;
		setContentView(View.inflate(context, R.layout.interaction_playing, null));
		mContentView.findViewById(R.id.iv_close).setOnClickListener(this);;
		iv_hide=(ImageView) mContentView.findViewById(R.id.iv_hide);
		iv_hide.setOnClickListener(this);
		iv_close=(ImageView) mContentView.findViewById(R.id.iv_close);
		tv_tips=(TextView) mContentView.findViewById(R.id.tv_tips);
		iv_type=(ImageView) mContentView.findViewById(R.id.iv_type);
		tv_cancel=(TextView) mContentView.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_confirm=(TextView) mContentView.findViewById(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		tv_finish=(TextView) mContentView.findViewById(R.id.tv_finish);
		tv_finish.setOnClickListener(this);
		
		TextView tv_title = (TextView) mContentView.findViewById(R.id.tv_title);
		tv_title.setText(title);
		initState();
		setBackground(type);
		mHandler=new MyHandler();
	}

	/**
	 * 设置大标题的背景图 
	 * */
	public void setBackground(int type)
	{
		switch (type) {
			case 1:
				iv_type.setBackgroundResource(R.drawable.game_dialog_game_title_01);
				break;
			case 2:
				iv_type.setBackgroundResource(R.drawable.game_dialog_game_title_03);
				break;
			case 3:
				iv_type.setBackgroundResource(R.drawable.game_dialog_game_title_04);
				break;
			case 4:
				iv_type.setBackgroundResource(R.drawable.game_dialog_game_title_05);
				break;
			case 5:
				iv_type.setBackgroundResource(R.drawable.game_dialog_game_title_02);
				break;
	
			default:
				break;
		}
	}
	/** 初始化状态 */
	private void initState()
	{
		// Each branch sets only the views it names, so the others keep their previous or layout
		// visibility; e.g. going from start to refused leaves iv_close GONE, while a view built in
		// refused state keeps the layout's iv_close.
		if(state==STATE_START)
		{//发出任务时
			iv_hide.setVisibility(View.GONE);
			iv_close.setVisibility(View.GONE);
			tv_finish.setVisibility(View.GONE);
		}
		else if(state==STATE_PLAYING)
		{//正在表演
			iv_hide.setVisibility(View.VISIBLE);
			iv_close.setVisibility(View.GONE);

			tv_cancel.setVisibility(View.GONE);
			tv_confirm.setVisibility(View.GONE);
			tv_finish.setVisibility(View.VISIBLE);
			tv_finish.setText("结束");
			tv_tips.setText("请确保粉丝对您的表演满意\n才能结束游戏哦!\n游戏结束后,即将进入打赏环节");
		}
		else
		{//被拒绝
			iv_hide.setVisibility(View.GONE);
			
			tv_cancel.setVisibility(View.GONE);
			tv_confirm.setVisibility(View.GONE);
			
			tv_finish.setVisibility(View.VISIBLE);
			tv_finish.setText("换一个");
			tv_tips.setText("您已经拒绝该游戏\n粉丝端即将收到通知");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				close();
				break;
			case R.id.tv_confirm:
				// Confirm and cancel both call beginGame, with false and true respectively; cancel
				// also clears the playing flag.
				if(mStarManager!=null)
					mStarManager.beginGame(false);
				break;
			case R.id.tv_cancel:
				if(mStarManager!=null)
				{
					mStarManager.beginGame(true);
					mStarManager.setPlaying(false);
				}
				break;
			case R.id.iv_hide:
				if(Utils.isFastClick())
					return;
				if(getOnHide()!=null)
					getOnHide().hide();
				break;
			case R.id.tv_finish://结束或者换一个
				if(mStarManager!=null)
				{
					// The same button means finish while playing and pick another in any other
					// state.
					if(state==STATE_PLAYING)//正在游戏就结束
						mStarManager.beginReward();
					else//主动拒绝就回到选择
					{
						// The view is closed before the manager switches back to choosing.
						close();
						mStarManager.turnToChoose();
					}
				}
				break;
			default:
				break;
		}
	}

	public void setState(int state) {
		this.state = state;
		// Callable off the UI thread: the field is written here, and initState reads it when the
		// message is handled.
		mHandler.sendEmptyMessage(CHANGE_STATE);
	}
	public InteractionStarManager getmStarManager() {
		return mStarManager;
	}
	public void setmStarManager(InteractionStarManager mStarManager) {
		this.mStarManager = mStarManager;
	}

	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_STATE:
				initState();
				break;
			default:
				break;
			}
		}
	}
}
