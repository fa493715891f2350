/*
 * Shows a paged ranking list of new artists loaded through RequestHelper.getRankList, with
 * pull-to-refresh and load-more on scroll. GetRankList fetches a page, appends its rows to
 * mItemList (clearing them first after a refresh) and takes curpage and totalPage from the
 * response. NewStarAdapter is created once over that same list and is then only notified.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.adapter.NewStarAdapter;
import com.obsazo.ui.adapter.NewStarAdapter.NewSatr;
import com.obsazo.widget.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

public class NewStarActivity extends Activity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

	private ListView mNewStarList;
	private RefreshLayout mRefreshLayout;

	/**
	 * Fixed keyword sent with every ranking request.
	 */
	private String keyword = "1";
	private int mCurpage = 1;
	private int mTotalPage;

	private List<NewSatr> mItemList = new ArrayList<NewSatr>();
	private NewStarAdapter mNewStarAdapter;
	/**
	 * Hex colour parsed with Color.parseColor for the tab bar background.
	 */
	private String color = "#000000";
	private RelativeLayout rl_tab;
	private ImageView iv_back;

	private boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_star);
		initView();
		initData();

	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_tab = (RelativeLayout) findViewById(R.id.rl_tab);
		mRefreshLayout = (RefreshLayout) findViewById(R.id.swipe);
		mNewStarList = (ListView) findViewById(R.id.lv_newStar_list);
	}

	private void initData() {
		rl_tab.setBackgroundColor(Color.parseColor(color));
		iv_back.setOnClickListener(this);
		mRefreshLayout.setOnRefreshListener(this);
		mRefreshLayout.setOnLoadListener(this);
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		new GetRankList().execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoad() {
		// The next page number goes to the task as a parameter, so mCurpage does not change until
		// the response reports its curpage; with mCurpage 1 and mTotalPage 3, page "2" is
		// requested.
		if (mNewStarAdapter != null && mCurpage < mTotalPage) {
			new GetRankList().execute((mCurpage + 1) + "");
			mRefreshLayout.setLoading(true);
		}
	}

	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			mCurpage = 1;
			// Shows the spinner itself and resets to page 1; isRefreshing makes the response
			// replace the list.
			mRefreshLayout.setRefreshing(true);
			isRefreshing = true;
			new GetRankList().execute();
		}

	}

	private class GetRankList extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses the page passed by onLoad if there is one, otherwise mCurpage, which is 1 on
			// the first load and after a refresh.
			return RequestHelper.getRankList(NewStarActivity.this, keyword,
					params.length > 0 ? params[0] : mCurpage + "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mRefreshLayout.setRefreshing(false);
			mRefreshLayout.setLoading(false);
			Logggz.d("wangwu", "新艺人列表:" + result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(NewStarActivity.this)) {
					List<NewSatr> itemList = (List<NewSatr>) GlobalApplication
							.getGson().fromJson(jsonResult.getListJson("list"),
									new TypeToken<ArrayList<NewSatr>>() {
									}.getType());
					if (isRefreshing) {
						mItemList.clear();
						isRefreshing = false;
					}
					mItemList.addAll(itemList);
					// The current and total page both come from the server, which keeps onLoad's
					// next request in step with what was loaded.
					mCurpage = jsonResult.getIntListJson("curpage");
					mTotalPage = jsonResult.getIntListJson("totalPage");
					// The adapter gets mItemList itself, so later pages only need
					// notifyDataSetChanged.
					if (mNewStarAdapter == null) {
						mNewStarAdapter = new NewStarAdapter(
								NewStarActivity.this, mItemList, mNewStarList);
						mNewStarList.setAdapter(mNewStarAdapter);
					}

					mNewStarAdapter.notifyDataSetChanged();
				}

			} catch (Exception e) {
				ToastShow.printStackTrace(NewStarActivity.this, e);
			}
			// Cleared whatever happened, so a failed refresh keeps the old rows but still lets the
			// next pull start a new request.
			isRefreshing = false;

		}
	}

}
