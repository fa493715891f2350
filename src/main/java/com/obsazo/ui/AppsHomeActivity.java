package com.obsazo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.MelviriaService;
import com.obsazo.android.R;
import com.obsazo.ui.fragment.BaseFragment;
import com.obsazo.ui.fragment.HomeFragment;
import com.obsazo.ui.fragment.NaviFragment;
import com.obsazo.widget.TitleBar;

import mobi.melviria.common.util.Logggz;

/**
 * The home screen: the content area shows one section fragment at a time, and the sliding menu
 * (NaviFragment) chooses the section.
 */
public class AppsHomeActivity extends BaseFragmentActivity {

	private SlidingMenu mSlidingMenu;

	private Fragment mContent;

	private NaviFragment mNaviFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slidingmenumain);
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingmenumain);
		GlobalApplication.getInstance().setAppsHomeActivity(this);

		mNaviFragment = new NaviFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.slidingmenu_frame_left, mNaviFragment).commit();
		// 菜单打开时刷新用户信息和消息
		mSlidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				mNaviFragment.refreshShowView();
			}
		});
		showContent(HomeFragment.class);

		// 后台服务(消息、时戳、欢迎页)和启动时的更新检查
		MelviriaService.startService(this);
		AnalysisHelper.start(this);
	}

	@Override
	protected void onDestroy() {
		if (GlobalApplication.getHomeActivity() == this) {
			GlobalApplication.getInstance().setAppsHomeActivity(null);
		}
		super.onDestroy();
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * Shows the section fragment of the given class and closes the menu. The section already shown
	 * stays as it is.
	 */
	public void showContent(Class<?> cls) {
		try {
			if (mContent == null || !mContent.getClass().equals(cls)) {
				mContent = (Fragment) cls.newInstance();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.slidingmenu_frame_center, mContent).commit();
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
		mSlidingMenu.showContent();
	}

	/**
	 * The title bar of the section shown, which carries the network label.
	 */
	@Override
	public TitleBar getTitleBar() {
		return mContent instanceof BaseFragment ? ((BaseFragment) mContent).getTitleBar() : null;
	}

	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
