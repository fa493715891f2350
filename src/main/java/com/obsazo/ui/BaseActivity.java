/*
 * Base for the app's activities. In onCreate each instance is put in ActivitySet and an analytics
 * event is opened; in onDestroy the instance is removed and the event is closed with the value of
 * onEventResult. Subclasses override onEventAction and onEventResult to name and score that event,
 * and call setTitleBar after setContentView to tie the title bar's left button to back and show
 * the offline label. onResume and onPause report page start and end to MobclickAgent, and onResume
 * also cancels notifications.
 */
package com.obsazo.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.obsazo.ActivitySet;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalNetworkState;
import com.obsazo.NotifyHelper;
import com.obsazo.android.R;
import com.obsazo.widget.TitleBar;

import mobi.melviria.common.util.Logggz;

public class BaseActivity extends Activity implements IActivity {
	public static final int EVENT_RESULT_SUCCESS = 1;
	public static final int EVENT_RESULT_FAILURE = 0;

	protected int mEventResult;

	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so a subclass's onEventAction cannot rely on views or fields
		// the subclass sets up later.
		AnalysisHelper.onEventBegin(this, getClass(), onEventAction());
		ActivitySet.put(this);
		super.onCreate(savedInstanceState);

		// Tints the status and navigation bars with one fixed color.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);

		tintManager.setTintColor(Color.parseColor("#5c399d"));

	}

	/**
	 * Defaults to failure; a subclass overrides this to choose the outcome reported when the event
	 * ends in onDestroy.
	 */
	protected int onEventResult() {
		return EVENT_RESULT_FAILURE;
	}

	protected String onEventAction() {
		return "";

	}

	@Override
	protected void onDestroy() {
		AnalysisHelper
				.onEventEnd(this, getClass(), onEventAction(), onEventResult());
		ActivitySet.remove(this);
		super.onDestroy();
	}

	@Override
	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * Needs the layout set first; if findViewById returns null, the getButtonLeft call throws a
	 * NullPointerException.
	 */
	@Override
	public void setTitleBar(int resId) {
		mTitleBar = (TitleBar) findViewById(resId);
		mTitleBar.getButtonLeft().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNeterrLabel();
	}

	/**
	 * Shows the title bar's offline label while the network state reports no connection; any
	 * exception, such as having no title bar yet, is only logged.
	 */
	public void setNeterrLabel() {
		try {
			GlobalNetworkState globalNetworkState = GlobalApplication
					.getInstance().getNetworkState();
			getTitleBar().getNeterrLabel().setVisibility(
					globalNetworkState.connected() ? View.GONE : View.VISIBLE);

		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
		try {
			GlobalNetworkState globalNetworkState = GlobalApplication
					.getInstance().getNetworkState();
			getTitleBar().getNeterrLabel().setVisibility(
					globalNetworkState.connected() ? View.GONE : View.VISIBLE);

		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}

	}

	@Override
	public void onBackPressed() {
		// The analytics event and finish in onBaseBackPressed run after the framework has already
		// handled back.
		super.onBackPressed();
		onBaseBackPressed();
	}

	protected void onBaseBackPressed() {
		AnalysisHelper.onEvent(this, getClass().getSimpleName()
				+ "_onBaseBackPressed");
		finish(); // 默认
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);

		// 清除相关的通知
		NotifyHelper.cancel(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.label_feedback);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Every menu item, not only the feedback entry added above, opens the feedback screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		new FeedbackAgent(this).startFeedbackActivity();
		return true;
	}
}
