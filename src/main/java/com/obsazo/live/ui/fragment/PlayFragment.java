/*
 * Fragment whose content is the _live_fragment_play layout, returned from getContentViewId, with
 * an empty onInitView that adds no view setup.
 */
package com.obsazo.live.ui.fragment;

import android.view.LayoutInflater;

import com.obsazo.android.R;
import com.obsazo.ui.fragment.BaseFragment;

public class PlayFragment extends BaseFragment {

	@Override
	protected int getContentViewId() {
		return R.layout._live_fragment_play;
	}

	@Override
	protected void onInitView(LayoutInflater inflater) {
		
	}
	
	
}
