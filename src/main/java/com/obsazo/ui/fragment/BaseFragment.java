package com.obsazo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obsazo.GlobalApplication;
import com.obsazo.widget.TitleBar;

import mobi.melviria.common.util.Logggz;

/**
 * Base of the app's fragments. A fragment either builds its own view in onCreateView, or names its
 * layout in getContentViewId and finds its views in onInitView. Content fragments keep the title
 * bar of their own layout.
 */
public class BaseFragment extends Fragment {

	private View mContentView;

	private TitleBar mTitleBar;

	/** The layout this fragment shows, or 0 when it overrides onCreateView. */
	protected int getContentViewId() {
		return 0;
	}

	/** Called once the layout of getContentViewId is inflated; findViewById works from here. */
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

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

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
	 * The title bar's network label shows only while disconnected.
	 */
	public void setNeterrLabel() {
		try {
			getTitleBar().getNeterrLabel().setVisibility(
					GlobalApplication.getInstance().getNetworkState().connected() ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
	}
}
