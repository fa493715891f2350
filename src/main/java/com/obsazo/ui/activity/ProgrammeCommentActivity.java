/*
 * Lists the comments for the programme held in GlobalCurrentData and lets a signed-in user post a
 * new one. PullToRefreshHelper drives the paging: it calls onRequest with page numbers and fills
 * CommentAdapter, and first("") starts the initial load. A text watcher caps the length of the
 * input box and keeps the submit button and the remaining-count hint in step. Both the button and
 * the keyboard's send action go through publishComment. A successful post is put at the top of the
 * adapter's list without reloading.
 */
package com.obsazo.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalCurrentData;
import com.obsazo.PullToRefreshHelper;
import com.obsazo.SF;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.CommentAdapter;
import com.obsazo.ui.model.CommentItem;
import com.obsazo.ui.model.ProgrammeEndedItem;
import com.obsazo.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.SoftInputHelper;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class ProgrammeCommentActivity extends BasePullToRefreshListActivity
		implements View.OnClickListener, PullToRefreshHelper.OnChangedListener<String, List<CommentItem>> {

	private RelativeLayout live_layout_commentcontrol_publish;
	private TextView live_layout_commentcontrol_publish_hint;
	private EditText live_layout_commentcontrol_publish_input;
	private Button live_layout_commentcontrol_publish_submit;
	/**
	 * Characters left before the limit. It is rewritten on every text change and read by
	 * publishComment; a negative value means the text is too long.
	 */
	private int mLastWords;

	private CommentAdapter mCommentAdapter;
	private PullToRefreshHelper<String, List<CommentItem>> mPullListViewHelper;
	private ProgrammeEndedItem mProgrammeEndedItem;

	@Override
	protected int getContentViewId() {

		return R.layout.xyh_activity_programmecomment;
	}

	@Override
	protected void onInitView() {
		// Expects GlobalCurrentData to already hold the ended programme; its name becomes the
		// title.
		mProgrammeEndedItem = GlobalCurrentData.getProgrammeEndedItem();
		getTitleBar().getTextTitle().setText(mProgrammeEndedItem.getName());
		mCommentAdapter = new CommentAdapter(this, R.layout.comment_item);
		mPullListViewHelper = new PullToRefreshHelper<String, List<CommentItem>>(getPullToRefreshList(),
				mCommentAdapter, this);
		mPullListViewHelper.setTitleBar(getTitleBar());
		setListAdapter(mCommentAdapter);
		// Called after the helper and adapter are wired, since the first load fills that adapter.
		mPullListViewHelper.first("");

		initViewCommentInputControl();
	}

	private void initViewCommentInputControl() {

		live_layout_commentcontrol_publish = (RelativeLayout) findViewById(R.id.xyh_programmecomment_commentcontrol_publish);
		live_layout_commentcontrol_publish_hint = (TextView) findViewById(R.id.live_layout_commentcontrol_publish_hint);
		live_layout_commentcontrol_publish_submit = (Button) findViewById(R.id.live_layout_commentcontrol_publish_submit);
		live_layout_commentcontrol_publish_submit.setOnClickListener(this);
		// Starts disabled; the text watcher enables it once the box holds any text.
		live_layout_commentcontrol_publish_submit.setEnabled(false);
		live_layout_commentcontrol_publish_input = (EditText) findViewById(R.id.live_layout_commentcontrol_publish_input);
		live_layout_commentcontrol_publish_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = live_layout_commentcontrol_publish_input.getText().toString();
				// 评论最多 20 个字
				mLastWords = SF.Count.LIVE_COMMENT_MAX_LIMITWORDS - content.length();

				// Empty input clears the hint and disables submit. Text over the limit is cut back
				// to the limit and the cursor moved to its end. That setText fires this method
				// again, which sets mLastWords to 0 before the outer call writes the hint, so the
				// hint shows 0 over the limit. With a limit of 20, typing 5 characters shows
				// 15/20.
				if (mLastWords == SF.Count.LIVE_COMMENT_MAX_LIMITWORDS) // 一个字都没有输入的时候
				{
					live_layout_commentcontrol_publish_hint.setText("");
					live_layout_commentcontrol_publish_submit.setEnabled(false);
				} else {
					live_layout_commentcontrol_publish_submit.setEnabled(true);
					if (mLastWords < 0) {
						live_layout_commentcontrol_publish_input.setText(
								content.substring(0, SF.Count.LIVE_COMMENT_MAX_LIMITWORDS));
						live_layout_commentcontrol_publish_input.setSelection(SF.Count.LIVE_COMMENT_MAX_LIMITWORDS);
					}
					live_layout_commentcontrol_publish_hint
							.setText(new StringBuilder().append(mLastWords).append("/")
									.append(SF.Count.LIVE_COMMENT_MAX_LIMITWORDS).toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The keyboard's send action posts only non-blank text, but it reports the action as
		// handled either way.
		live_layout_commentcontrol_publish_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String content = live_layout_commentcontrol_publish_input.getText().toString();
					if (!StringUtil.isNullOrWhiteSpace(content)) {
						publishComment();
					}
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Validates the text and starts the post; it returns false in every case. Empty text and
	 * over-limit text show a dialog, blank text does nothing, and a false result from
	 * UserCommon.isLoggedForword stops it. Otherwise submit is disabled while the task runs, so
	 * the same comment is not sent twice.
	 */
	public synchronized boolean publishComment() {
		String content = live_layout_commentcontrol_publish_input.getText().toString();
		if (content.equals("")) {
			DialogHelper.showDialog(this, R.string.dialog_message_valid_comment_empty);
		} else if (mLastWords < 0) {
			DialogHelper.showDialog(this, R.string.dialog_message_valid_comment_invalid);
		} else {// 数据是有效的了再进行判断
			if (StringUtil.isNullOrWhiteSpace(content)) { // 清空后的再次判断
			} else if (!UserCommon.isLoggedForword(this, 0)) {
			} else {
				live_layout_commentcontrol_publish_submit.setEnabled(false);
				new PublishCommentAsyncTask(content).execute();
			}
		}
		return false;
	}

	@Override
	public String onRefresh() {
		// No extra parameter is needed; the programme id comes from GlobalCurrentData.
		return null;
	}

	@Override
	public List<CommentItem> onRequest(String param, int pageNumber, int pageSize) {
		// Runs as the helper's loader for the page it asks for. The page count is set from the
		// reply before parsing, so the helper knows when to stop. A failure reply or any exception
		// gives an empty list rather than null.
		try {
			String json = RequestHelper.getProgrammeCommentList(this, GlobalCurrentData.getProgrammeId(), pageNumber);
			JsonResult jsonResult = new JsonResult(json);

			if (jsonResult.isSuccess(this)) {
				mPullListViewHelper.setPageCount(jsonResult.getListPageInfo().pageCount());
				return JsonToItemHelper.fromJson(jsonResult.getListJson("commentlist"),
						new TypeToken<List<CommentItem>>() {
						}.getType());
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);

			return new ArrayList<CommentItem>();
		}

		return new ArrayList<CommentItem>();
	}

	@Override
	public void onFinish() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_layout_commentcontrol_publish_submit:
			publishComment();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts one comment. It is built on the main thread, since its constructor creates the
	 * progress dialog that onPreExecute shows.
	 */
	private class PublishCommentAsyncTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;
		private String mCommentContent;

		private PublishCommentAsyncTask(String commentContent) {
			mCommentContent = commentContent;
			mProgress = DialogHelper.showProgress(ProgrammeCommentActivity.this);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();

		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getProgrammeCommentAppend(ProgrammeCommentActivity.this,
					GlobalCurrentData.getProgrammeId(), mCommentContent);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			mProgress = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(ProgrammeCommentActivity.this)) {

					// The new row is built locally with the current time and the logged-in user,
					// and only its id comes from the reply, so the list updates without fetching
					// again.
					CommentItem newComment = new CommentItem(mCommentContent, System.currentTimeMillis(),
							GlobalCurrentData.getLogin());
					newComment.id = JsonToItemHelper.toCommentItem(jsonResult).id;
					mCommentAdapter.getItemList().add(0, newComment);
					mCommentAdapter.notifyDataSetChanged();
					// Clearing the box fires the text watcher, which disables submit again; only a
					// failure reply re-enables it directly.
					live_layout_commentcontrol_publish_input.setText("");
					SoftInputHelper.hideSoftInput(live_layout_commentcontrol_publish_input);
				} else {
					live_layout_commentcontrol_publish_submit.setEnabled(true);
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(ProgrammeCommentActivity.this, e);
			}
		}
	}
}
