/*
 * A demo screen with a PullToRefreshScrollView that holds three pull-to-refresh grids. All three
 * grids share one ArrayAdapter over thirteen fixed strings, each has one column, and each is sized
 * to its content so the outer scroll view does the scrolling. Pulling the scroll view starts
 * GetDataTask, which waits four seconds on a background thread and then ends the refresh without
 * changing the data.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obsazo.android.R;

import java.util.Arrays;
import java.util.LinkedList;

import mobi.melviria.common.widget.ScrollListUtility;

/**
 * 滚动和刷新
 */
public final class PullToRefreshScrollViewActivity extends Activity {
	
	/**
	 * Thirteen fixed entries, copied into mListItems by initGrid.
	 */
	private String[] mStrings = { "第一条数据", "第二条数据", "第三条数据", "第四条数据",
			"第五条数据", "第六条数据", "第七条数据", "第八条数据", "第九条数据", "第十条数据", "第十一条数据",
			"第十二条数据", "第十三条数据" };
	
	private LinkedList<String> mListItems;
	private ArrayAdapter<String> mGridViewAdapter;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private PullToRefreshGridView mGridView0;
	private PullToRefreshGridView mGridView1;
	private PullToRefreshGridView mGridView2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ptr_scrollview);
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		
		// Each completed pull starts a new GetDataTask, and the refresh indicator stays on until
		// that task's onPostExecute.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				new GetDataTask().execute();
			}
		});
		
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		initGrid();

	}

	private void initGrid() {
		// Copied into a LinkedList because Arrays.asList is fixed-size, which gives the adapter a
		// list that can grow.
		mListItems = new LinkedList<String>();
		mListItems.addAll(Arrays.asList(mStrings));
		mGridViewAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListItems);
		mGridView0 = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid0);
		mGridView1 = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid1);
		mGridView2 = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid2);
		// One adapter backs all three grids, so any change to mListItems shows in every grid.
		mGridView0.setAdapter(mGridViewAdapter);
		mGridView1.setAdapter(mGridViewAdapter);
		mGridView2.setAdapter(mGridViewAdapter);
		// The same column count goes to setNumColumns and to the height helper, which computes
		// rows from it: thirteen items at one column give thirteen rows.
		int iNumColumns = 1;
		mGridView0.getRefreshableView().setNumColumns(iNumColumns);
		mGridView1.getRefreshableView().setNumColumns(iNumColumns);
		mGridView2.getRefreshableView().setNumColumns(iNumColumns);
		// Heights are measured after the adapter and column count are set, because the helper
		// works from the current items.
		ScrollListUtility.setGridViewHeightBasedOnChildren(mGridView0.getRefreshableView(), iNumColumns);
		ScrollListUtility.setGridViewHeightBasedOnChildren(mGridView1.getRefreshableView(), iNumColumns);
		ScrollListUtility.setGridViewHeightBasedOnChildren(mGridView2.getRefreshableView(), iNumColumns);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
			}
			// The result is ignored by onPostExecute; only the delay matters.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread after the delay and ends the pull-to-refresh state started in
			// onRefresh.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
}
