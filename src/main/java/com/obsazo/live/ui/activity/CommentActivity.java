/*
 * Shows the comments on one feed item, whose id comes from the "feedid" intent extra (0 when
 * absent), and lets a logged-in user post a new one. getCommentListTask fetches comments in the
 * background and, on success, installs a new FeedCommentAdapter built from the list, the total
 * page count, the feed id and the refresh layout. Later pages are then requested through that
 * adapter's loadMore, which onLoad calls. addCommentTask posts the input text, clears the box and,
 * on success, starts getCommentListTask again so the new comment shows. Pull-to-refresh reruns the
 * same list task.
 */
package com.obsazo.live.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.live.ui.adapter.FeedCommentAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.model.FeedComment;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;

public class CommentActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener{
	private int feedId;
	private ListView mListView;
	private RelativeLayout rl_no_comment;
	private EditText et_comment;
	private RefreshLayout swipeRefreshLayout;
	
	/**
	 * Page number sent with every list request; nothing in this class changes it, so each fetch
	 * asks for page 1.
	 */
	private int page = 1;
	
	/**
	 * Stays null until a successful fetch returns at least one comment; onLoad checks it so a
	 * load-more gesture before then does nothing.
	 */
	private FeedCommentAdapter mAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		
		feedId = getIntent().getIntExtra("feedid", 0);
		// Keeps the keyboard closed when the screen opens, even though the layout has an input
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.listview);
		rl_no_comment = (RelativeLayout)findViewById(R.id.rl_no_comment);
		et_comment = (EditText)findViewById(R.id.et_comment);
		swipeRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, 
        		android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);
		// Touching the page area closes the keyboard; returning true consumes the touch so it goes
		// no further.
		findViewById(R.id.rl_page).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		        }
				return true;
			}
		});
		
		findViewById(R.id.tv_send).setOnClickListener(this);
		
		// First load; the same task is reused for refresh and after a successful post.
		new getCommentListTask().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_send:
			// Closes the keyboard before sending, as the page touch handler does.
			if (getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
			// Posting needs a logged-in user; otherwise the login screen is opened for a result
			// with request code 0 and nothing is sent.
			if(GlobalCurrentData.getLogin() != null){
				// Empty input is ignored silently, with no request and no message.
				if(et_comment.getText().toString()!=null && !et_comment.getText().toString().equals(""))
					new addCommentTask().execute();
			}else{
				Intent login = new Intent(this,com.obsazo.ui.activity.LoginActivity.class);
				startActivityForResult(login, 0);
			}
			break;
		}
	}
	
	/**
	 * 添加评论
	 */
	private class addCommentTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(CommentActivity.this,"评论中");
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Reads the input text and the login id on the background thread, at the moment the
			// request is built.
			return RequestHelper.addFeedComment(CommentActivity.this,feedId,(int)GlobalCurrentData.getLogin().id,et_comment.getText().toString());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// The input is cleared before the response is parsed, so the text is gone whether or
			// not the post succeeded.
			et_comment.setText("");
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(CommentActivity.this)) {
					new getCommentListTask().execute();
				}else{
					Toast.makeText(CommentActivity.this, "发送评论失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}

	}
	
	/**
	 * 获取评论列表
	 */
	private class getCommentListTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getCommentList(CommentActivity.this,feedId,page);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Stops the refresh spinner first, whatever the outcome.
			swipeRefreshLayout.setRefreshing(false);
			Logggz.d("devuser1",result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(CommentActivity.this)) {
					Gson gson = GlobalApplication.getGson();
					ArrayList<FeedComment> itemList = gson.fromJson(
							jsonResult.getListJson("comments"),new TypeToken<ArrayList<FeedComment>>() {
							}.getType());
					// A null or empty list hides the ListView and shows the rl_no_comment
					// placeholder instead.
					if (itemList != null && itemList.size() > 0) {
						// Each successful fetch builds a new adapter instead of appending, so the
						// list resets to the returned items.
						mAdapter = new FeedCommentAdapter(itemList, CommentActivity.this, jsonResult.getIntListJson("totalPage"), feedId, swipeRefreshLayout);
						mListView.setAdapter(mAdapter);
						mListView.setVisibility(View.VISIBLE);
						rl_no_comment.setVisibility(View.GONE);
					}else{
						mListView.setVisibility(View.GONE);
						rl_no_comment.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}

	@Override
	public void onLoad() {
		// Paging is left entirely to the adapter, which was given the refresh layout and the total
		// page count.
		if(mAdapter!=null)mAdapter.loadMore();
	}

	@Override
	public void onRefresh() {
		new getCommentListTask().execute();
	}
}
