package com.obsazo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsazo.widget.TitleBar;

/**
 * Base of the app's fragments: each content fragment keeps the title bar of its own layout. A
 * fragment that names its layout in getContentViewId gets it as its view and sets it up in
 * onInitView, finding its views with findViewById.
 */
public class BaseFragment extends Fragment {

	private TitleBar mTitleBar;

	private View mContentView;

	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * resId names the TitleBar inside v, the fragment's inflated layout.
	 */
	public void setTitleBar(View v, int resId) {
		mTitleBar = (TitleBar) v.findViewById(resId);
	}

	/**
	 * The layout of the fragment's view; 0 when the fragment makes its view in onCreateView.
	 */
	protected int getContentViewId() {
		return 0;
	}

	/**
	 * Called once the layout of getContentViewId is inflated; a fragment without one has nothing
	 * to set up here.
	 */
	protected void onInitView(LayoutInflater inflater) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getContentViewId() == 0) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		mContentView = inflater.inflate(getContentViewId(), container, false);
		onInitView(inflater);
		return mContentView;
	}

	/**
	 * A view of the layout of getContentViewId, from onInitView on.
	 */
	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
