/*
 * Template base for list screens: onCreate sets the subclass's layout, binds the shared title bar
 * and pull-to-refresh list by fixed ids, then calls onInitView. Any exception in these steps is
 * logged and swallowed, so a failing setup leaves the screen partly built instead of crashing.
 */
package com.obsazo.ui.activity;

import android.os.Bundle;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obsazo.android.R;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.adapter.BaseListAdapter;

import mobi.melviria.common.util.Logggz;

public abstract class BasePullToRefreshListActivity extends BaseActivity {

	protected PullToRefreshListView mPullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(getContentViewId());
			setTitleBar(R.id.xyh_common_titlebar);
			setPullList(R.id.xyh_common_pulllist);

			onInitView();
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	protected abstract int getContentViewId();

	protected abstract void onInitView();

	protected void setPullList(int resId) {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(resId);
	}

	protected PullToRefreshListView getPullToRefreshList() {
		return mPullToRefreshListView;
	}

	/**
	 * Does nothing when the layout had no list under the expected id.
	 */
	protected void setListAdapter(BaseListAdapter adapter) {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.setAdapter(adapter);
		}
	}
}
