/*
 * Drives a search screen with two states: a scrolling list of history and recommended words, and a
 * result area with two tabs backed by a star fragment and a content fragment. Submitting from the
 * keyboard, tapping the search bar or tapping a word chip all lead into requestSearch.
 * requestSearch hands the keyword to both fragments and updates the tab counts through their
 * listeners. Past keywords persist in the "search" SharedPreferences as one string joined by
 * "~!@", newest first, and a background task fills in the recommended words. searchWord holds the
 * last keyword actually sent, so repeat requests only switch the view.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.fragment.SearchContentFragment;
import com.obsazo.ui.fragment.SearchStarFragment;
import com.obsazo.widget.FlowLayout;

import mobi.melviria.common.util.Logggz;

import org.json.JSONArray;

public class SearchActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private RelativeLayout rl_history;
	private EditText et_search;
	/**
	 * Starts empty, so the first non-empty keyword always differs from it and triggers a search.
	 */
	private String searchWord = "";

	private RelativeLayout rl_searchbar;
	private ImageView iv_searchbar_clean;
	private Button btn_cancel;

	private ScrollView sv_word_list;// 未进入搜索 选择词语的布局
	private TextView tv_clean;
	private FlowLayout mHistoryFlowLayout;
	private FlowLayout mRecommendFlowLayout;

	private RelativeLayout rl_result;// 已经进入搜索界面

	private CheckBox cb_left;
	private CheckBox cb_right;
	private ImageView iv_left;
	private ImageView iv_right;

	private FrameLayout fl_star_list;
	private FrameLayout fl_content_list;

	private FragmentTransaction transaction;
	private SearchStarFragment mStarFragment;
	private SearchContentFragment mContentFragment;
	private InputMethodManager imm;
	private SharedPreferences sp;

	/**
	 * Also set by the search bar, by word chips and while the chip lists are built; the right tab
	 * searches with whatever it holds.
	 */
	private String mKeyword;// oncreate里初始化

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initView must run before initData, which reads the views it finds, and both need the
		// layout set first.
		initView();
		initData();
	}

	private void initView() {
		rl_history = (RelativeLayout) findViewById(R.id.rl_history);
		et_search = (EditText) findViewById(R.id.et_search);
		rl_searchbar = (RelativeLayout) findViewById(R.id.rl_searchbar);
		iv_searchbar_clean = (ImageView) findViewById(R.id.iv_searchbar_clean);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		sv_word_list = (ScrollView) findViewById(R.id.sv_word_list);
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		mHistoryFlowLayout = (FlowLayout) findViewById(R.id.fl_history);
		mRecommendFlowLayout = (FlowLayout) findViewById(R.id.fl_recommend);
		rl_result = (RelativeLayout) findViewById(R.id.rl_result);
		cb_left = (CheckBox) findViewById(R.id.cb_left);
		cb_right = (CheckBox) findViewById(R.id.cb_right);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		fl_star_list = (FrameLayout) findViewById(R.id.fl_star_list);
		fl_content_list = (FrameLayout) findViewById(R.id.fl_content_list);

		tv_clean.setOnClickListener(this);
		rl_searchbar.setOnClickListener(this);
		iv_searchbar_clean.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		cb_left.setOnClickListener(this);
		cb_right.setOnClickListener(this);

		// Re-shows the cursor that word chips hide when tapped.
		et_search.setOnTouchListener(this);

		// textWatcher is initialized when the activity object is constructed, before onCreate, so
		// it is non-null here even though it is declared further down.
		et_search.addTextChangedListener(textWatcher);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logggz.d("umeng", "进入onEditorAction");
				// imm is assigned in initData, which finishes before any editor action can fire.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				mKeyword = et_search.getText().toString().trim();
				// The tab switch to users happens before the empty check, so an empty keyword
				// still resets the tabs.
				checkLeftTitle(true);
				fl_star_list.setVisibility(View.VISIBLE);
				fl_content_list.setVisibility(View.GONE);
				// An empty keyword only shows a warning and does not search.
				if (TextUtils.isEmpty(mKeyword)) {
					Toast.makeText(SearchActivity.this, "搜索内容不能为空", Toast.LENGTH_LONG).show();
					// Returning false leaves the action unconsumed, so the editor's default
					// handling still runs.
					return false;
				}
				requestSearch(mKeyword);
				return false;
			}
		});

	}

	private void initData() {
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// 添加fra
		transaction = getFragmentManager().beginTransaction();
		mStarFragment = new SearchStarFragment();
		mContentFragment = new SearchContentFragment();
		// Both fragments are attached up front so requestSearch can call them directly; the
		// content container is then hidden so the users tab shows first.
		transaction.replace(R.id.fl_star_list, mStarFragment);
		transaction.replace(R.id.fl_content_list, mContentFragment);
		transaction.commit();

		fl_content_list.setVisibility(View.GONE);

		// 获取推荐搜索
		new RecommendTask().execute();

		// 获取本地历史纪录
		sp = getSharedPreferences("search", MODE_PRIVATE);
		String history = sp.getString("history", "");
		if (history.equals("")) {
			rl_history.setVisibility(View.GONE);
			mHistoryFlowLayout.setVisibility(View.GONE);
		} else {
			rl_history.setVisibility(View.VISIBLE);
			mHistoryFlowLayout.setVisibility(View.VISIBLE);
			Logggz.e("liucankuui", "history" + history);
			final String[] historys;
			// A single stored word has no delimiter, so it becomes a one-element array.
			if (!history.contains("~!@")) {
				historys = new String[] { history };
			} else {
				historys = history.split("~!@");
			}

			// saveLocal prepends, so index 0 is the most recent word and gets the pink highlight;
			// for example, the stored "b~!@a" yields the chips "b" and "a", with "b" highlighted.
			for (int i = 0; i < historys.length; i++) {
				View mHistoryView = View.inflate(this, R.layout.item_search, null);
				TextView tv_history = (TextView) mHistoryView.findViewById(R.id.tv_history);
				final String word = historys[i];
				// After the loop, mKeyword holds the last, oldest stored word, which the right tab
				// uses until something else sets it.
				mKeyword = word;
				tv_history.setText(historys[i]);
				tv_history.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
						et_search.setCursorVisible(false);
						sv_word_list.setVisibility(View.GONE);
						rl_result.setVisibility(View.VISIBLE);
						mKeyword = word;
						// requestSearch runs before setText; a non-empty word does not hit the
						// watcher's empty branch, so the result area stays visible.
						requestSearch(word);
						et_search.setText(word);
					}
				});
				if (i == 0) {
					tv_history.setBackgroundResource(R.drawable.bg_search_text_pink);
					tv_history.setTextColor(Color.parseColor("#ffffff"));
				}

				mHistoryFlowLayout.addView(mHistoryView);
			}
		}
	}

	public void saveLocal(String keyword) {
		String history = sp.getString("history", "");
		if (!history.contains(keyword)) {
			SharedPreferences.Editor editor = sp.edit();
			if (history.equals("")) {
				editor.putString("history", keyword);
			} else {
				editor.putString("history", keyword + "~!@" + history);
			}

			editor.commit();
		}
	}

	/**
	 * Exactly one tab is checked, and only its indicator image is visible; INVISIBLE keeps the
	 * hidden indicator's space so the layout does not shift.
	 */
	private void checkLeftTitle(boolean isCheck) {
		cb_left.setChecked(isCheck);
		cb_right.setChecked(!isCheck);
		if (isCheck) {
			iv_left.setVisibility(View.VISIBLE);
			iv_right.setVisibility(View.INVISIBLE);
		} else {
			iv_left.setVisibility(View.INVISIBLE);
			iv_right.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Always shows the result tabs; the search runs only when the keyword differs from the previous
	 * one, so tapping the same word again keeps the current results. Each run resets both counts to 0 and replaces both listeners, so
	 * callbacks report against this keyword.
	 */
	public void requestSearch(final String keyword) {
		sv_word_list.setVisibility(View.GONE);
		rl_result.setVisibility(View.VISIBLE);
		if (!searchWord.equals(keyword)) {

			// Counts reset before the fragments are asked. The listeners only update on a positive
			// count, so without this reset a keyword with no results would keep the previous
			// keyword's numbers.
			cb_left.setText("用户(0)");
			cb_right.setText("内容(0)");

			mStarFragment.searchStar(keyword);
			mContentFragment.searchContent(keyword);

			/**
			 * 获取搜索结果后修改title
			 */
			mStarFragment.setStarTotalItemsListener(new SearchStarFragment.StarTotalItemsListener() {

				@Override
				public void setTotalItems(int num) {
					// A zero count leaves the tab at 0 and the keyword unsaved.
					if (num > 0) {
						saveLocal(keyword);
						cb_left.setText("用户(" + num + ")");
					}
				}
			});
			mContentFragment.setContentTotalItemsListener(new SearchContentFragment.ContentTotalItemsListener() {

				@Override
				public void setTotalItems(int num) {
					if (num > 0) {
						saveLocal(keyword);
						cb_right.setText("内容(" + num + ")");
					}
				}
			});
			// Recorded only after both fragments are started and the listeners replaced.
			searchWord = keyword;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_searchbar:
			// Same steps as the keyboard search action, started by tapping the search bar.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

			mKeyword = et_search.getText().toString().trim();
			checkLeftTitle(true);
			fl_star_list.setVisibility(View.VISIBLE);
			fl_content_list.setVisibility(View.GONE);
			if (TextUtils.isEmpty(mKeyword)) {
				Toast.makeText(this, "搜索内容不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			requestSearch(mKeyword);
			break;

		case R.id.iv_searchbar_clean:
			// Emptying the field triggers textWatcher's length-0 branch, which brings back the
			// word list and hides the results.
			et_search.setText("");
			break;

		case R.id.btn_cancel:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;

		case R.id.tv_clean:
			// Clears the stored history and hides the section. Chips already added stay in
			// mHistoryFlowLayout, only hidden, and the section is shown again only when initData
			// runs.
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("history", "");
			editor.commit();

			rl_history.setVisibility(View.GONE);
			mHistoryFlowLayout.setVisibility(View.GONE);
			break;
		case R.id.cb_left:
			checkLeftTitle(true);
			fl_star_list.setVisibility(View.VISIBLE);
			fl_content_list.setVisibility(View.GONE);
			break;
		case R.id.cb_right:
			checkLeftTitle(false);
			// When mKeyword equals searchWord, this call only shows the result area without
			// searching again.
			requestSearch(mKeyword);
			fl_star_list.setVisibility(View.GONE);
			fl_content_list.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		et_search.setCursorVisible(true);
		// Returning false lets the EditText still handle the touch itself, for focus and cursor
		// placement.
		return false;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only an empty field acts: it returns to the word list. Other edits leave the current
			// view as it is.
			if (s.length() == 0) {
				sv_word_list.setVisibility(View.VISIBLE);
				rl_result.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 推荐搜索异步任务
	 *
	 */
	private class RecommendTask extends AsyncTask<Integer, Integer, String> {

		public RecommendTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread; onPostExecute then receives the raw response on the UI
			// thread, where it can add chips.
			return RequestHelper.getSearchRecommend(SearchActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logggz.e("liucankui", "RecommendTask" + result);
			try {
				// A parse failure or a missing "list" entry lands in the catch and is only logged,
				// leaving any chips added before the failure.
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(SearchActivity.this)) {
					JSONArray arrayJson = jsonResult.getArrayJson("list");

					for (int i = 0; i < arrayJson.length(); i++) {
						View mRecommendView = View.inflate(SearchActivity.this, R.layout.item_search2, null);
						TextView tv_recommend = (TextView) mRecommendView.findViewById(R.id.tv_recommend);
						tv_recommend.setText(arrayJson.getString(i));
						final String word = arrayJson.getString(i);
						// Only while no search has been sent does mKeyword follow each recommended
						// word, ending on the last one.
						if (TextUtils.isEmpty(searchWord)) {
							mKeyword = word;
						}
						tv_recommend.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								et_search.setCursorVisible(false);
								imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
								sv_word_list.setVisibility(View.GONE);
								rl_result.setVisibility(View.VISIBLE);
								mKeyword = word;
								requestSearch(word);
								et_search.setText(word);
							}
						});
						// The first recommended word gets a dark background with white text.
						if (i == 0) {
							tv_recommend.setBackgroundResource(R.drawable.bg_search_text2_black);
							tv_recommend.setTextColor(Color.parseColor("#ffffff"));
						}
						mRecommendFlowLayout.addView(mRecommendView);
					}
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}
}
