/*
 * Shows a five-page image guide on first run and then hands off to the home screen. On later
 * launches InitHelper reports the app as initialised, and onCreate jumps straight to
 * AppsHomeActivity without inflating any layout. Each page view is inflated once into pagers and
 * served by MyAdapter, while the page-change listener keeps one of five dots visible and records
 * the scroll state. onPageScrolled reads the state that onPageScrollStateChanged records, so a
 * drag on the final page opens the home screen and closes the guide.
 */
package com.obsazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obsazo.InitHelper;
import com.obsazo.android.R;
import com.obsazo.ui.AppsHomeActivity;
import com.obsazo.ui.BaseActivity;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;

public class AppSplashActivity extends BaseActivity {

	private ViewPager mViewPager;

	/**
	 * Pre-inflated page views, one per guide image; MyAdapter serves these same instances rather
	 * than inflating new ones.
	 */
	private ArrayList<View> pagers = new ArrayList<View>();

	/**
	 * Holds the pager's scroll state, so a drag while on the last page counts as a further swipe.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;

	private LinearLayout ll_container_point;

	/**
	 * Dot indicators for pages 0 to 4; one of them is made VISIBLE on each page selection.
	 */
	private View focus_point1, focus_point2, focus_point3, focus_point4, focus_point5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 当前版本已初始化过: 直接进入主界面
		if (InitHelper.isInit(this)) {
			startActivity(new Intent(this, AppsHomeActivity.class));
			finish();
			// The return matters: without it the rest of onCreate would build the guide for an
			// activity that is already finishing.
			return;
		}

		setContentView(R.layout.app_splash);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		ll_container_point = (LinearLayout) findViewById(R.id.ll_container_point);
		focus_point1 = findViewById(R.id.view_focus_point1);
		focus_point2 = findViewById(R.id.view_focus_point2);
		focus_point3 = findViewById(R.id.view_focus_point3);
		focus_point4 = findViewById(R.id.view_focus_point4);
		focus_point5 = findViewById(R.id.view_focus_point5);
		int[] splashs = new int[] { R.drawable.init01, R.drawable.init02, R.drawable.init03, R.drawable.init04,
				R.drawable.init05, };

		// The bound of 5 must match both the splashs array length and the five dot views, so
		// adding an image means changing all three.
		for (int x = 0; x < 5; x++) {
			View view = View.inflate(this, R.layout.splash_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.iv);
			iv.setBackgroundResource(splashs[x]);

			pagers.add(view);
		}

		mViewPager.setAdapter(new MyAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Only the dot for the selected index is shown and the other four are set GONE,
				// e.g. position 2 shows focus_point3. Positions outside 0 to 4 change nothing.
				if (position == 0) {
					focus_point1.setVisibility(View.VISIBLE);
					focus_point2.setVisibility(View.GONE);
					focus_point3.setVisibility(View.GONE);
					focus_point4.setVisibility(View.GONE);
					focus_point5.setVisibility(View.GONE);
				} else if (position == 1) {
					focus_point2.setVisibility(View.VISIBLE);
					focus_point1.setVisibility(View.GONE);
					focus_point3.setVisibility(View.GONE);
					focus_point4.setVisibility(View.GONE);
					focus_point5.setVisibility(View.GONE);
				} else if (position == 2) {
					focus_point3.setVisibility(View.VISIBLE);
					focus_point2.setVisibility(View.GONE);
					focus_point1.setVisibility(View.GONE);
					focus_point4.setVisibility(View.GONE);
					focus_point5.setVisibility(View.GONE);
				} else if (position == 3) {
					focus_point4.setVisibility(View.VISIBLE);
					focus_point2.setVisibility(View.GONE);
					focus_point3.setVisibility(View.GONE);
					focus_point1.setVisibility(View.GONE);
					focus_point5.setVisibility(View.GONE);
				} else if (position == 4) {
					focus_point5.setVisibility(View.VISIBLE);
					focus_point2.setVisibility(View.GONE);
					focus_point3.setVisibility(View.GONE);
					focus_point4.setVisibility(View.GONE);
					focus_point1.setVisibility(View.GONE);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Logggz.d("devuser", "onPageScrolled");
				// Swiping further on the last page opens the home screen
				if (scrollState == ViewPager.SCROLL_STATE_DRAGGING && position == pagers.size() - 1 && !isFinishing()) {

					startActivityForResult(new Intent(AppSplashActivity.this, AppsHomeActivity.class), 0);
					
					AppSplashActivity.this.finish();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Logggz.d("devuser", "onPageScrollStateChanged");
				scrollState = state;
			}
		});
		
		// The guide is marked as seen as soon as it is shown, so it appears once even if the user
		// leaves before reaching the last page.
		InitHelper.setInited(this);
	}

	/**
	 * The key for each page is the view itself, which is why isViewFromObject compares by
	 * identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pagers.get(position));
			return pagers.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the pager and stays in pagers, so instantiateItem can
			// add the same instance back when the user scrolls back.
			container.removeView(pagers.get(position));
		}

	}
}
