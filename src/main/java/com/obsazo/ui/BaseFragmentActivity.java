package com.obsazo.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.obsazo.GlobalApplication;
import com.obsazo.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import mobi.melviria.common.util.Logggz;

/**
 * Base of the screens that hold support fragments, with BaseActivity's title bar handling.
 */
public class BaseFragmentActivity extends FragmentActivity implements IActivity {

	private TitleBar mTitleBar;

	@Override
	public TitleBar getTitleBar() {
		return mTitleBar;
	}

	/**
	 * resId must name a TitleBar in the current content view; the left button goes back.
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
		try {
			mTitleBar.getNeterrLabel().setVisibility(
					GlobalApplication.getInstance().getNetworkState().connected() ? View.GONE : View.VISIBLE);
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
