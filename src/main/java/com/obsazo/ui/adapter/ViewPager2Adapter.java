/*
 * Shows a fixed array of ready-made views as pages. The pager adds and removes those same view
 * objects and never builds new ones.
 */
package com.obsazo.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages through views that already exist, in the order given.
 */
public class ViewPager2Adapter extends PagerAdapter {

	private View[] mViews;

	public ViewPager2Adapter(View... views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews[position]);
		return mViews[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in mViews, so the same page can be added again later.
		container.removeView((View) object);
	}
}
