/*
 * Shows the comments of one programme as a paged pull-to-refresh list and lets a logged-in user
 * post a new one. initView builds the paging helper with this fragment as its listener, and
 * setProgrammeItem then loads the first page, so the view must exist before a programme is set.
 * Each page request goes through onRequest, which reads the programme id from mProgrammeItem.
 * Posting goes from the keyboard send action through a login check to publish, which validates the
 * text and runs PublishCommentAsyncTask; a successful post is inserted at the top of the adapter
 * without reloading the list.
 */
package com.obsazo.ui.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.CommentAdapter;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.ProgrammeItem;
import com.obsazo.ui.model.SpecialItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;

public class ProgrammeRightFragment extends BaseFragment implements
		PullToRefreshHelper.OnChangedListener<String, List<CommentItem>> {

	/**
	 * Created in initView, so it is null until the view has been built; onRequest also pushes the
	 * server's page count into it.
	 */
	private PullToRefreshHelper<String, List<SpecialItem>> mPullListViewHelper;
	private CommentAdapter mCommentAdapter;
	
	private ProgrammeItem mProgrammeItem;

	/**
	 * The returned string becomes the parameter of later page requests; onRequest ignores it and
	 * identifies the programme through mProgrammeItem instead.
	 */
	@Override
	public String onRefresh() {
		return "";
	}

	/**
	 * Called by the helper for each page. Every failure path yields an empty list rather than
	 * null: being offline, a response that is not a success, or any exception, which is also shown
	 * as a toast.
	 */
	@Override
	public List<CommentItem> onRequest(String parameter, int pageNumber,
			int pageSize) {
		List<CommentItem> lstItem;
		if (GlobalApplication.getInstance().getNetworkState().connected()) {
			try {
				String strResponse = RequestHelper.getProgrammeCommentList(
						getActivity(), mProgrammeItem.getProgram_id(),
						pageNumber);
				JsonResult jsonResult = new JsonResult(strResponse);
				if (jsonResult.isSuccess(this)) {
					lstItem = (List<CommentItem>) JsonToItemHelper
							.fromJson(jsonResult.getListJson("commentlist"),
									new TypeToken<List<CommentItem>>() {
									}.getType());
					JsonResult.PageInfo page = jsonResult.getListPageInfo();
					// Tells the helper how many pages exist so it can stop asking for more.
					mPullListViewHelper.setPageCount(page.pageCount());
				} else {
					lstItem = new ArrayList<CommentItem>();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ToastShow.showException(getActivity(), ex);
				lstItem = new ArrayList<CommentItem>();
			}
		} else {
			lstItem = new ArrayList<CommentItem>();
		}
		return lstItem;
	}

	@Override
	public void onFinish() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRootView;
		try {
			// Inflating with a null parent means the root element's own layout attributes are not
			// applied against the container.
			mRootView = inflater.inflate(
					R.layout.xyh_fragment_programmedetails_right, null);
			initView(mRootView);
		} catch (Exception ex) {
			ex.printStackTrace();
			// If inflation or wiring fails, the base fragment's view is used instead, and the
			// list, adapter and input fields stay unset.
			mRootView = super.onCreateView(inflater, container,
					savedInstanceState);
		}
		return mRootView;
	}

	public void setProgrammeItem(ProgrammeItem programmeItem) {
		try {
			mProgrammeItem = programmeItem;
			// Loads page one for the new programme. If this runs before initView, the call throws
			// on the null helper and the exception is only printed.
			mPullListViewHelper.first("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private EditText xyh_fragment_programmedetails_right_input;
	
	private void initView(View v) {
		PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.xyh_fragment_programmedetails_right_list);
		mCommentAdapter = new CommentAdapter(this, R.layout.comment_item);
		mPullListViewHelper = new PullToRefreshHelper<String, List<SpecialItem>>(
				mPullRefreshListView, mCommentAdapter,
				this);
		mPullListViewHelper.setTitleBar(getTitleBar());
		
		View vRightHeader = getActivity().getLayoutInflater().inflate(R.layout.xyh_layout_programmedetails_right_header, null);
		// The header is added to the inner ListView, so it scrolls above the comments.
		mPullRefreshListView.getRefreshableView().addHeaderView(vRightHeader);
		
		xyh_fragment_programmedetails_right_input = (EditText) v.findViewById(R.id.xyh_fragment_programmedetails_right_input);
		xyh_fragment_programmedetails_right_input.setOnEditorActionListener(mOnEditorActionListener);
		xyh_fragment_programmedetails_right_input.addTextChangedListener(mTextWatcher);
	}
	
	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the send action is handled, and false is returned so the editor's default
			// handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				if (UserCommon.isLoggedForword(ProgrammeRightFragment.this, 0)) {
					publish();
				}
			}
			return false;
		}
	};
	
	private UserCommon mUserCommon = new UserCommon();
	private UserItem mUserItem;
	/**
	 * Characters left out of 140; it stays 0 until the text first changes.
	 */
	private int mLastWords;

	private TextWatcher mTextWatcher = new TextWatcher() {

		// Recomputed from the whole field rather than from the change. For example, 150 characters
		// gives 140 - 150 = -10, which publish rejects.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// remaining characters out of a 140 character limit
			mLastWords = 140
					- xyh_fragment_programmedetails_right_input.getText().toString().length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void publish() {
		// The logged-in user is captured here so the comment added after a successful post carries
		// this author.
		mUserItem = GlobalCurrentData.getLogin();
		String strCommentContent = xyh_fragment_programmedetails_right_input.getText().toString().trim();
		// The content is trimmed, so whitespace-only input counts as empty, while the length limit
		// still counts the untrimmed text.
		if (strCommentContent.equals("")) {
			DialogHelper.showDialog(getActivity(),
					R.string.dialog_message_valid_comment_empty);
			return;
		}

		// Exactly 140 characters leaves 0, which is still accepted.
		if (mLastWords >= 0) {
			new PublishCommentAsyncTask(strCommentContent).execute();
		} else {
			DialogHelper
					.showDialog(getActivity(),
							R.string.dialog_message_valid_comment_invalid);
		}
	}

	private class PublishCommentAsyncTask extends
			AsyncTask<String, Integer, String> {

		private ProgressDialog mProgress = null;
		private String mCommentContent = "";

		private PublishCommentAsyncTask(String commentContent) {
			mCommentContent = commentContent;
			// The dialog is created here on the calling thread and shown in onPreExecute.
			mProgress = DialogHelper.showProgress(getActivity());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The varargs are unused; the text comes from the constructor and the id from the
			// fragment's current programme.
			return RequestHelper
					.getProgrammeCommentAppend(getActivity(),
							mProgrammeItem.getProgram_id(), mCommentContent);
		}

		@Override
		protected void onPostExecute(String strResponse) {
			// Dismissed before parsing so the dialog closes even when the response is not a
			// success or parsing throws.
			mProgress.dismiss();
			mProgress = null;

			try {
				JsonResult jsonResult = new JsonResult(strResponse);
				if (jsonResult.isSuccess(ProgrammeRightFragment.this)) {
					// The local item uses the device's current time and takes only its id from the
					// server response.
					CommentItem item = new CommentItem(mCommentContent,
							System.currentTimeMillis(), mUserItem);
					item.id = JsonToItemHelper.toCommentItem(jsonResult).id;
					// Inserted at index 0 so the new comment appears first.
					mCommentAdapter.getItemList().add(0, item);
					mCommentAdapter.notifyDataSetChanged();
					// Clearing the field fires the text watcher, which resets the remaining count
					// to 140.
					xyh_fragment_programmedetails_right_input.setText("");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ToastShow.showException(getActivity(), ex);
			}
		}
	}
	
}
