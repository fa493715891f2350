/*
 * Shows a live stream's comments in a list that holds at most the latest 100. refreshCommentList
 * appends each new batch to the list given to the adapter and drops the oldest entries.
 * updateCommentToLast then either refreshes the list and jumps to the newest comment, or only
 * invalidates it. The host must be a LiveActivity, because onInitView casts to it and the
 * comment-control methods forward to it.
 */
package com.obsazo.live.ui.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.obsazo.android.R;
import com.obsazo.live.ui.activity.LiveActivity;
import com.obsazo.live.ui.adapter.LiveCommentAdapter;
import com.obsazo.ui.model.CommentItem;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.util.Logggz;
import com.obsazo.ui.fragment.BaseFragment;

public class LiveCommentFragment extends BaseFragment implements View.OnClickListener{
	
	static String tag = LiveActivity.class.getSimpleName(); 
	
	private ListView live_fragment_task_comment_list;
	
	private LiveCommentAdapter mCommentAdapter;
	
	private List<CommentItem> mCommentList = new ArrayList<CommentItem>();
	
	private boolean mIsShow = false;	
	private Handler mHandlerShowHideView = new Handler();
	private LiveActivity mLiveActivity;
	
	@Override
	protected int getContentViewId() {
		return R.layout.live_fragment_body_comment;
	}

	@Override
	protected void onInitView(LayoutInflater inflater) {

		// The cast throws if the fragment is hosted by another activity. The reference is kept for
		// the comment-control methods at the end.
		mLiveActivity = (LiveActivity)getActivity();

		live_fragment_task_comment_list = (ListView) this.findViewById(R.id.live_fragment_task_comment_list);
		mCommentAdapter = new LiveCommentAdapter(this, R.layout.live_listitem_comment);
		live_fragment_task_comment_list.setAdapter(mCommentAdapter);
		// The adapter gets the fragment's own list, which refreshCommentList later fills and
		// trims.
		mCommentAdapter.setItemList(mCommentList);
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.live_fragment_task_comment_list:{
				break;
			}		
		}
		return;
	}

	public int getCommentListSize(){
		return mCommentList.size();
	}
	
	public void refreshCommentList(List<CommentItem> mLstComment){
		
		// A null or empty batch returns before any adapter refresh or scrolling.
		if(mLstComment == null || mLstComment.isEmpty()){
			return;
		}
		mCommentList.addAll(mLstComment);

		// keep only the latest 100 comments
		while(mCommentList.size()>100){
			// Removing index 0 drops the oldest comment first: 95 held plus 10 new gives 105, so
			// five are removed.
			mCommentList.remove(0);
		}
		
		updateCommentToLast();
		
		Logggz.e(LiveActivity.class.getSimpleName(),"private void refreshCommentList(List<CommentItem> lstComment) {----end");
	}
	
	
	private void updateCommentToLast(){

		// Both positions are read before the adapter is notified. With 50 rows the last index is
		// 49, so the list jumps to the newest comment only when row 47 or later is visible.
		int lastCommentPosition = this.live_fragment_task_comment_list.getCount() - 1;
		int lastVisiblePosition = this.live_fragment_task_comment_list.getLastVisiblePosition(); 
		// only auto-scroll when the user is already near the bottom
		if (lastVisiblePosition >= lastCommentPosition - 2) {
			mCommentAdapter.notifyDataSetChanged();
			live_fragment_task_comment_list.setSelection(mCommentList.size()-1);
		} else {
			mCommentAdapter.notifyDataSetInvalidated();
		}
	}	
	
	
	public void showSwitchButton() {
		try {
			mIsShow = true;
			// Only a non-empty list is scrolled, so index -1 is never passed to setSelection.
			if(mCommentList.size() > 0){
				live_fragment_task_comment_list.setSelection(mCommentList.size() - 1);
			}			
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}
	
	public void hideSwitchButton() {
		try {
			mIsShow = false;
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}
	
	public void showCommentControlIgnition(){
		// Showing the ignition controls hides the activity's publish controls, and hiding them
		// shows publish. Both methods do nothing until onInitView has set the activity.
		if(mLiveActivity != null){
			mLiveActivity.hideCommentControlPublish();
		}
	}
	
	public void hideCommentControlIgnition(){
		if(mLiveActivity != null){
			mLiveActivity.showCommentControlPublish();
		}
	}
}
