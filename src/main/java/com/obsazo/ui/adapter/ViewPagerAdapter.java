package com.obsazo.ui.adapter;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Pages through a list adapter's rows: page i is the row view adapter.getView(i). When the list
 * adapter is notified of a change, the pager rebuilds its pages.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private BaseAdapter mAdapter;

	public ViewPagerAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return mAdapter.getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mAdapter.getView(position, null, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后所有页重新生成
		return POSITION_NONE;
	}
}
