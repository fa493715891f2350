/*
 * Lays out a task's options to fill a list of known height, in one of two modes chosen by
 * setIsShowAfter. Before voting each option is a button whose tap reaches the listener from
 * setOnItemClickListener; after voting each option is a progress bar scaled to the total vote
 * count, styled by the user's choice or, once setIsResult(true) is set, by the task's selected
 * option. setTotalHeight and setTask must come before rows are bound, since row heights derive
 * from the list height and the result styling reads the task.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.android.R;
import com.obsazo.live.ui.model.LiveTask;
import com.obsazo.live.ui.model.LiveTaskOption;
import com.obsazo.ui.adapter.BaseListAdapter;

public class TaskOptionAdapter extends  BaseListAdapter<TaskOptionAdapter.Holder, LiveTaskOption>{
	
	/**
	 * Vertical padding per voting row; getItemHeightAfter subtracts it twice.
	 */
	private int mPending;
	/**
	 * When true the option buttons are bound disabled.
	 */
	private boolean mMaskActionable;

	private boolean mIsShowVoting;

	private boolean mMarkIsPlayAnim;

	private AdapterView.OnItemClickListener mOnItemClickListener;

	private LiveTask mTask;

	private boolean mIsShowResult;

	/**
	 * Subtracted twice from the list height in setTotalHeight.
	 */
	private int mMargin;

	public TaskOptionAdapter(Activity activity, int itemLayoutId) {
		super(activity, itemLayoutId);
		mMargin = activity.getResources().getDimensionPixelSize(R.dimen.live_listitem_taskoptionlist_margin);
		mPending = activity.getResources().getDimensionPixelSize(R.dimen.live_listitem_taskoptionlist_pending);
	}
	private int mTotalHeight;
	/**
	 * Needs the list to be laid out already, because getHeight is 0 before that; with height 640
	 * and margin 20 the usable height is 600.
	 */
	public void setTotalHeight(View list){
		mTotalHeight = list.getHeight()-mMargin*2;
	}
	/**
	 * Picks how many rows share the height: fewer than 4 options or 5 to 6 options use 3, exactly
	 * 4 or 7 and more use 4. With 600 pixels and 5 options each row gets 200; with 8 options each
	 * gets 150.
	 */
	private int getItemHeight(){
		int rows=4;
		int all=getCount();
		if(all<4){
			rows=3;
		}else if(all>4&&all<7){
			rows=3;
		}
		return mTotalHeight/rows;
	}
	private int getItemHeightAfter(){
		// With a 200-pixel row and padding 10 the voting text is 180 high.
		return getItemHeight()-mPending*2;
	}

	public void markPlayAnim(){
		mMarkIsPlayAnim=true;
	}
	public void markStopAnim(){
		mMarkIsPlayAnim=false;
	}

	public class Holder{
		Button button;
		RelativeLayout after;
		ProgressBar progressbar;
		TextView optiontext;
		TextView diggtext;
		View root;
		ImageView right;
	}
	@Override
	protected Holder getHolder(View view) {
		Holder holder = new Holder();
		holder.root=view;
		holder.button=(Button) view.findViewById(R.id.live_listitem_taskoption_befor_button);
		holder.after = (RelativeLayout) view.findViewById(R.id.live_listitem_taskoption_after_layout);
		holder.progressbar = (ProgressBar) view.findViewById(R.id.listitem_taskoption_voting_progressbar);
		holder.optiontext = (TextView) view.findViewById(R.id.listitem_taskoption_voting_optiontext);
		holder.diggtext = (TextView) view.findViewById(R.id.listitem_taskoption_voting_diggtext);
		holder.right = (RecyclingImageView) view.findViewById(R.id.live_listitem_taskoption_viting_right);
		return holder;
	}

	@Override
	protected void setHolderView(int position, Holder holder, LiveTaskOption item) {
		// Before voting: the button alone is shown, disabled while masked, sized to the row
		// height.
		if(!mIsShowVoting){
			holder.button.setVisibility(View.VISIBLE);
			holder.after.setVisibility(View.GONE);
			holder.button.setText(item.getText());
			holder.button.setOnClickListener(new OnItemButtonClickListener(position));
			holder.button.setEnabled(!mMaskActionable);
			holder.button.setHeight(getItemHeight());

		}else{
			holder.button.setVisibility(View.GONE);
			holder.after.setVisibility(View.VISIBLE);
			// The tick or cross is hidden first so a recycled row does not keep it; only the
			// select-type result case shows it again.
			holder.right.setVisibility(View.GONE);
			holder.optiontext.setText(item.getText());
			holder.diggtext.setText(""+item.getDigg_count());
			if(getCount()>0)
				holder.optiontext.setHeight(getItemHeightAfter());
			// Every bar shares the same max, the sum of all votes, so votes 3, 5 and 2 give max 10
			// and the option with 5 fills half its bar.
			holder.progressbar.setMax(getMax());
			holder.progressbar.setProgress(item.getDigg_count());
			if(!mIsShowResult){
				// Before the result is shown, only the option the user picked, once the user has
				// completed the task, gets bold text and the user drawable; bold is reset
				// otherwise because the paint flag stays on a recycled row.
				if(mTask!=null
						&&mTask.isUserCompleted()
						&&mTask.getUser_seleced_id()==item.getId()
						){
					holder.optiontext.getPaint().setFakeBoldText(true);
					holder.diggtext.setTextColor(Color.parseColor("#303134"));
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_user));
				}else{
					holder.optiontext.getPaint().setFakeBoldText(false);
					holder.diggtext.setTextColor(Color.parseColor("#303134"));
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_none));
				}
			}else{
				switch(mTask.getTask_type_id()){
					case LiveTask.TASK_TYPE_ID_SELECT:
						// For a select task every bar is filled to 100, so only the drawable and
						// icon tell options apart; the task's option is checked first, so a user
						// who picked it sees the tick rather than the cross.
						holder.progressbar.setMax(100);
						holder.progressbar.setProgress(100);
						if(mTask.getTask_seleced_id()==item.getId()){
							holder.right.setImageResource(R.drawable.ico_choice_right);
							holder.right.setVisibility(View.VISIBLE);
							holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_right));
						}else if(mTask.isUserCompleted()
								&&mTask.getUser_seleced_id()==item.getId()){
							holder.right.setImageResource(R.drawable.ico_choice_wrong);
							holder.right.setVisibility(View.VISIBLE);
							holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_error));
						}else{
							holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_none));
						}
						break;
					case LiveTask.TASK_TYPE_ID_VOTING:
						// Voting results keep the vote-based fill and show no icon, only the right
						// or error drawable.
						if(mTask.getTask_seleced_id()==item.getId()){
							holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_right));
						}else if(mTask.isUserCompleted()
								&&mTask.getUser_seleced_id()==item.getId()){
							holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_error));
						}else{
							holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_none));
						}
						break;
					default:
						break;
				}
			}
		}
	}

	private int getMax(){
		// Sum of the digg counts of all options; 0 when there are no options or no votes.
		int max=0;
		for(int i=0;i<getCount();i++){
			max+=getItemX( i).getDigg_count();
		}
		return max;
	}

	public void setMaskActionable(boolean mMaskActionable) {
		this.mMaskActionable = mMaskActionable;
	}
	/**
	 * Switches voting mode from the user-choice styling to the result styling in setHolderView.
	 */
	public void setIsResult(boolean mIsResult) {
		this.mIsShowResult = mIsResult;
	}
	public boolean isResult(){
		return mIsShowResult;
	}

	public void setIsShowAfter(boolean mIsShowVoting){
		this.mIsShowVoting=mIsShowVoting;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setTask(LiveTask task) {
		this.mTask = task;
	}

	@Override
	protected void onItemButtonClick(int position, View view) {
		// Only the before-voting button is handled; the listener receives null for the AdapterView
		// and View and 0 as the id, so it can rely only on position.
		switch (view.getId()) {
		case R.id.live_listitem_taskoption_befor_button:
			if(mOnItemClickListener!=null){
				mOnItemClickListener.onItemClick(null, null, position, 0);
			}
			break;
		}
	}


}
