package com.obsazo.ui.model;

import android.support.v4.app.Fragment;

/**
 * A page of MelviriaFragmentPagerAdapter: its fragment and its title.
 */
public class MelviriaFragmentPagerItem {
	private Fragment fragment;
	private CharSequence title;

	public MelviriaFragmentPagerItem(Fragment fragment, CharSequence title) {
		this.fragment = fragment;
		this.title = title;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public CharSequence getTitle() {
		return title;
	}
}
