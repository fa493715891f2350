/*
 * Supplies a ViewPager with fragments and page titles taken from a list of page items, one page
 * per item in list order, and returns 0 as the icon id for every page to satisfy the indicator's
 * icon interface.
 */
package com.obsazo.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;
import com.obsazo.ui.model.MelviriaFragmentPagerItem;

import java.util.List;

public class MelviriaFragmentPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
	
	/**
	 * Pages are read from this list on each call, so its current size is the page count.
	 */
	private List<MelviriaFragmentPagerItem> mFragmentPagerList;

	public MelviriaFragmentPagerAdapter(Context activity, FragmentManager fm, List<MelviriaFragmentPagerItem> lstFragment) {
		super(fm);
        this.mFragmentPagerList = lstFragment;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentPagerList.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return mFragmentPagerList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFragmentPagerList.get(position).getTitle();
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

}
