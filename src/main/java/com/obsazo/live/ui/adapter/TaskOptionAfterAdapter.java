/*
 * Renders a live task's options as list rows in two modes. Before voting, each row is a button
 * that passes its position to an item-click listener. After voting, each row shows the option
 * text, its digg count and a progress bar measured against the sum of all counts. Host code sets
 * the mode flags, the task and the height through setters, and BaseListAdapter then calls
 * getHolder and setHolderView for each row. Row heights come from the height passed to
 * setTotalHeight, so that call has to come after the parent view has been laid out, since
 * getHeight is 0 before layout.
 */
package com.obsazo.live.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsazo.android.R;
import com.obsazo.live.ui.model.LiveTask;
import com.obsazo.live.ui.model.LiveTaskOption;
import com.obsazo.ui.adapter.BaseListAdapter;

public class TaskOptionAfterAdapter extends BaseListAdapter<TaskOptionAfterAdapter.Holder, LiveTaskOption> {

	private AdapterView.OnItemClickListener mOnItemClickListener;
	/**
	 * When voting is shown, true makes rows mark the task's correct option and the user's pick
	 * instead of using the per-position colors.
	 */
	private boolean mIsShowResult;
	/**
	 * Picks the after-voting layout; false shows the option buttons.
	 */
	private boolean mIsShowVoting;
	private LiveTask mTask;
	/**
	 * Pixel sizes read once from dimension resources and subtracted in the height helpers.
	 */
	private int mMargin, mPending;
	private int mTotalHeight;
	private boolean mMaskActionable;
	/**
	 * While true, rows bound in non-result voting mode start the voting progress animation.
	 */
	private boolean mMarkIsPlayAnim;

	public TaskOptionAfterAdapter(Activity v, int itemLayoutId) {
		super(v, itemLayoutId);
		mMargin = v.getResources().getDimensionPixelSize(R.dimen.live_listitem_taskoptionlist_margin);
		mPending = v.getResources().getDimensionPixelSize(R.dimen.live_listitem_taskoptionlist_pending);
	}

	public void setTotalHeight(View v) {
		// Removes the margin at the top and bottom: a 620px view with a 10px margin gives 600.
		mTotalHeight = v.getHeight() - mMargin * 2;
	}

	private int getItemHeight() {
		// Three buttons fill the height, so 600 gives 200 each.
		return mTotalHeight / 3;
	}

	private int getItemHeightAfter() {
		// The after-voting text is shorter by twice mPending: 600 with mPending 8 gives 200 - 16 =
		// 184.
		return mTotalHeight / 3 - mPending * 2;
	}

	public void markPlayAnim() {
		this.mMarkIsPlayAnim = true;
	}

	public void markStopAnim() {
		this.mMarkIsPlayAnim = false;
	}

	@Override
	protected Holder getHolder(View v) {
		Holder holder = new Holder();
		holder.$all = v;
		holder.button = (Button) v.findViewById(R.id.live_listitem_taskoption_befor_button);
		holder.after = (RelativeLayout) v.findViewById(R.id.live_listitem_taskoption_after_layout);
		holder.progressbar = (ProgressBar) v.findViewById(R.id.listitem_taskoption_voting_progressbar);
		holder.optiontext = (TextView) v.findViewById(R.id.listitem_taskoption_voting_optiontext);
		holder.diggtext = (TextView) v.findViewById(R.id.listitem_taskoption_voting_diggtext);
		holder.right = (ImageView) v.findViewById(R.id.live_listitem_taskoption_viting_right);
		return holder;
	}

	@Override
	protected void setHolderView(int position, TaskOptionAfterAdapter.Holder holder, LiveTaskOption item) {
		if (!mIsShowVoting) {
			holder.button.setVisibility(View.VISIBLE);
			holder.after.setVisibility(View.GONE);

			holder.button.setText(item.getText());
			// Each bind builds a new listener holding this position, because a recycled row view
			// can be rebound to a different option.
			holder.button.setOnClickListener(new OnItemButtonClickListener(position));
			// Masking disables every option button, so no pick can be made while it is set.
			holder.button.setEnabled(!mMaskActionable);
			
			holder.button.setHeight(getItemHeight());
		} else {
			holder.button.setVisibility(View.GONE);
			holder.after.setVisibility(View.VISIBLE);
			holder.right.setVisibility(View.GONE);
			holder.diggtext.setVisibility(View.VISIBLE);
			holder.optiontext.setText(item.getText());
			holder.diggtext.setText(item.getDigg_count() + "");
			if (this.getCount() > 0) {
				holder.optiontext.setHeight(getItemHeightAfter());
			}

			// The maximum is the sum of all digg counts, so each bar shows its option's share:
			// counts 3, 5 and 2 give a max of 10, and the bar at 5 is half full.
			holder.progressbar.setMax(this.getMax());
			holder.progressbar.setProgress(item.getDigg_count());
			if (!mIsShowResult) {
				
				// Colors cycle through six drawables by position, so rows 0 and 6 share the same
				// color.
				switch (position % 6) {
				case 0:
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress0));
					break;
				case 1:
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress1));
					break;
				case 2:
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress2));
					break;
				case 3:
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress3));
					break;
				case 4:
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress4));
					break;
				case 5:
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress5));
					break;
				}

				
				if (mMarkIsPlayAnim) {
					holder.progressbar.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.live_listitem_taskoption_voting));
				}

				// The user's own pick overrides the cycled color and gets bold text. The else
				// branch resets bold and the color because a recycled row may still carry them
				// from an earlier bind.
				if (mTask != null && mTask.isUserCompleted() && mTask.getUser_seleced_id() == item.getId()) {
					holder.optiontext.getPaint().setFakeBoldText(true);
					holder.diggtext.setTextColor(Color.parseColor("#303134"));
					holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_user));
				} else {
					holder.optiontext.getPaint().setFakeBoldText(false);
					holder.diggtext.setTextColor(Color.parseColor("#c7c6c1"));
				}

			} else {
				// Result mode depends on the task type. Select tasks show full bars with a right
				// or wrong icon. Voting tasks keep bars in proportion and only recolor them.
				switch (mTask.getTask_type_id()) {
				case LiveTask.TASK_TYPE_ID_SELECT:
					// Select tasks ignore the counts: every bar is filled to 100 of 100, and only
					// the drawable shows the outcome.
					holder.progressbar.setMax(100);
					holder.progressbar.setProgress(100);
					holder.diggtext.setVisibility(View.GONE);
					// The correct option is checked first, so when the user picked it, the row
					// shows as right, not wrong.
					if (mTask.getTask_seleced_id() == item.getId()) {
						holder.right.setImageResource(R.drawable.ico_choice_right);
						holder.right.setVisibility(View.VISIBLE);
						holder.right.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.live_taskoption_item_right_show));
						holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_right));
					} else if (mTask.isUserCompleted() && mTask.getUser_seleced_id() == item.getId()) {
						holder.right.setImageResource(R.drawable.ico_choice_wrong);
						holder.right.setVisibility(View.VISIBLE);
						holder.right.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.live_taskoption_item_right_show));
						holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_error));
					} else {
						holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_none));
					}
					break;
				// Voting tasks keep the max and progress set above, so bar lengths still follow
				// the digg counts.
				case LiveTask.TASK_TYPE_ID_VOTING:
					if (mTask.getTask_seleced_id() == item.getId()) {
						holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_right));
					} else if (mTask.isUserCompleted() && mTask.getUser_seleced_id() == item.getId()) {
						holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_error));
					} else {
						holder.progressbar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.live_listitem_option_progress_none));
					}
					break;
				}
			}
		}
	}

	/**
	 * Sums the digg counts over all rows; an empty list gives 0.
	 */
	private int getMax() {
		int result = 0;
		for (int i = 0; i < this.getCount(); i++) {
			result += this.getItemX(i).getDigg_count();
		}
		return result;
	}

	public void setMaskActionable(boolean mask_actionable) {
		this.mMaskActionable = mask_actionable;
	}

	public void setIsResult(boolean isShowResult) {
		this.mIsShowResult = isShowResult;
	}

	public void setIsShowAfter(boolean isShowAfter) {
		this.mIsShowVoting = isShowAfter;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	public void setTask(LiveTask task) {
		this.mTask = task;
	}

	/**
	 * Only the before-voting button reaches the item listener. It passes a null parent, a null
	 * view and id 0, so listeners can rely only on the position.
	 */
	@Override
	protected void onItemButtonClick(int position, View v) {
		switch (v.getId()) {
		case R.id.live_listitem_taskoption_befor_button:
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(null, null, position, 0);
			}
			break;
		}

	}

	/**
	 * Per-row view references found once in getHolder and reused on each bind.
	 */
	public class Holder {
		View $all;
		Button button;
		RelativeLayout after;
		ProgressBar progressbar;
		TextView optiontext, diggtext;
		ImageView right;
	}
}
