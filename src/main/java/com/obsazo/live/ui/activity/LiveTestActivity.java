/*
 * Activity that inflates the live_activity_livetest layout when created and then calls init, whose
 * body is empty, so the screen shows only the layout.
 */
package com.obsazo.live.ui.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.obsazo.android.R;
import com.obsazo.live.ui.adapter.RankingAdapter;
import com.obsazo.ui.BaseActivity;

public class LiveTestActivity extends BaseActivity {

	private ListView live_activity_livetest_list;
	private RankingAdapter mrRankingAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_activity_livetest);
		init();
	}
	
	private void init(){
	}
}
