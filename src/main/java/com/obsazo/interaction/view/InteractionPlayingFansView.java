/*
 * Shows an in-progress interaction screen with a title, a status tip and a type image. setReject
 * stores the status and posts CHANGE_STATUS, and MyHandler then writes the matching tip on the
 * handler's thread, so it may be called from another thread. The hide button only forwards to the
 * onHide callback set on the base class.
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
import com.obsazo.util.Utils;

/**互动进行中时展示画面的逻辑view */
public class InteractionPlayingFansView extends BaseInteractionView implements OnClickListener{

	private static final int CHANGE_TITLE=0;
	private static final int CHANGE_STATUS=1;
	private TextView tv_title;
	private TextView tv_tips;
	private String titleContent;
	private boolean status=false;
	private Handler mHandler;
	private ImageView iv_type;
	
	//-----------------------------------共通方法-------------------------------------------//
	public InteractionPlayingFansView(Context context, ViewGroup parent,String title,int type) {
		super(context, parent);
		setContentView(View.inflate(context, R.layout.interaction_playing_fans, null));
		this.titleContent=title;
		tv_title=(TextView) mContentView.findViewById(R.id.tv_title);
		// A null title is shown as the text null.
		tv_title.setText(titleContent+"");
		tv_tips=(TextView) mContentView.findViewById(R.id.tv_tips);
		iv_type=(ImageView) mContentView.findViewById(R.id.iv_type);
		mContentView.findViewById(R.id.iv_hide).setOnClickListener(this);
		setBackground(type);
		mHandler=new MyHandler();
	}
	/**设置大标题的背景图 */
	public void setBackground(int type)
	{
		// Types map to title images out of numeric order, e.g. type 2 uses the _03 image; other
		// values leave the layout's image.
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
	/**设置主播是否拒绝了互动 */
	public void setReject(boolean isReject)
	{
		this.status=isReject;
		mHandler.sendEmptyMessage(CHANGE_STATUS);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_hide:
				// Clicks that Utils.isFastClick() reports as too quick are ignored.
				if(Utils.isFastClick())
					return;
				// Nothing happens if no onHide callback was set; the base class hide() is not
				// called here.
				if(getOnHide()!=null)
					getOnHide().hide();
				break;

			default:
				break;
		}
	}
	
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_TITLE:
				tv_title.setText(titleContent+"");
				break;
			case CHANGE_STATUS:
				// true shows the rejected text, false the in-progress text.
				if(status)
					tv_tips.setText("TA拒绝了该游戏");
				else
					tv_tips.setText("游戏进行中~");
			default:
				break;
			}
		}
	}

}
