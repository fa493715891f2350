/*
 * Asks the user to confirm a chosen interaction: both buttons close the dialog first. Confirm then
 * moves the player activity to its first page and sends a request with liveId and type, while
 * cancel brings the choose title back.
 */
package com.obsazo.interaction.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.live.ui.activity.MainPlayerActivity;
import com.obsazo.socketsender.InteractionSender;

/**用于选择了某种互动后的提示 */
public class InteractionConfirmView extends BaseInteractionView implements OnClickListener{

	private TextView tv_tips;
	/**
	 * With the two-argument constructor type and liveId stay 0, and confirm still sends them.
	 */
	private int type=0;
	private int liveId;
	private MainPlayerActivity mainPlayerActivity=null;

	//-----------------------------------共通方法-------------------------------------------//
	public InteractionConfirmView(Context context, ViewGroup parent) {
		super(context, parent);
		initView(context);
	}
	
	public InteractionConfirmView(Context context, ViewGroup parent,String tips,int type,int liveId,MainPlayerActivity mainPlayerActivity) {
		super(context, parent);
		this.mainPlayerActivity=mainPlayerActivity;
		this.liveId=liveId;
		this.type=type;
		initView(context);
		// Concatenating with an empty string turns a null tips into the text null.
		tv_tips.setText(tips+"");
	}
	private void initView(Context context)
	{
		setContentView(View.inflate(context, R.layout.dialog_interaction_test, null));
		mContentView.findViewById(R.id.tv_confirm).setOnClickListener(this);
		mContentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
		tv_tips=(TextView) mContentView.findViewById(R.id.tv_tips);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_confirm:
				close();
				// The activity is optional; without it only the request is sent.
				if(mainPlayerActivity!=null)
					mainPlayerActivity.turnToFirstPage();
				InteractionSender.reqGetRockTask(liveId, type);
				break;
			case R.id.tv_cancel:
				close();
				if(mainPlayerActivity!=null)
					mainPlayerActivity.showChooseTitle();
				break;

			default:
				break;
		}
	}
	public MainPlayerActivity getMainPlayerActivity() {
		return mainPlayerActivity;
	}
	public void setMainPlayerActivity(MainPlayerActivity mainPlayerActivity) {
		this.mainPlayerActivity = mainPlayerActivity;
	}
	
	
}
