package com.obsazo.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.obsazo.widget.TitleBar;

/**
 * Base of the app's fragments: each content fragment keeps the title bar of its own layout.
 */
public class BaseFragment extends Fragment {

	private TitleBar mTitleBar;

	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * resId names the TitleBar inside v, the fragment's inflated layout.
	 */
	public void setTitleBar(View v, int resId) {
		mTitleBar = (TitleBar) v.findViewById(resId);
	}
}
