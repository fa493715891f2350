/*
 * Sets up five buttons that all share one click handler, but only the button with id button does
 * anything. It asks the server for the daily-login state. When the returned data says status 0, it
 * opens DayLoginActivity with the returned url. Any parse error on the success path is reported
 * through ToastShow.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obsazo.android.R;
import com.obsazo.animation.AnimationSetUtils;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.widget.PercentageLayout;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

import org.json.JSONObject;

public class TextActivity extends Activity implements View.OnClickListener {
	protected static final int UI_REMOVE_VIEW = 1;
	protected static final int UI_ADD_VIEW = 0;
	private Button button;
	private PercentageLayout pl_parent;
	private Button button2;
	private Button button3;
	private Button button4;
	private AnimationSetUtils mAnimationSetUtils;
	private View view;
	private Button button5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text);
		pl_parent = (PercentageLayout) findViewById(R.id.pl_parent);
		mAnimationSetUtils = new AnimationSetUtils();

		button = (Button) findViewById(R.id.button);
		button2 = (Button) findViewById(R.id.button2);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);
		button5 = (Button) findViewById(R.id.button5);

		button.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		button4.setOnClickListener(this);
		button5.setOnClickListener(this);

	}

	public void setFlowersAnimation(final Context context, final ViewGroup viewGroup) {
		View.inflate(context, R.layout.animation_flowers, null);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UI_ADD_VIEW:
				break;

			case UI_REMOVE_VIEW:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			// The callback receives the raw response string; other button ids match no case in the
			// switch and do nothing.
			RequestHelper.getDayLogin(this, 0, new DayLoginCallback());
			break;

		}

	}

	/**
	 * 跳转到每日登录页面
	 * 
	 */
	private class DayLoginCallback extends BaseResultCallback<String> {
		@Override
		public void success(String result) {
			Logggz.e("每日登录", result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(TextActivity.this)) {
					// The "data" entry comes back as a JSON string and is parsed again into an
					// object holding status and url; any status other than 0 opens nothing.
					String json = jsonResult.getListJson("data");
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("status") == 0) {
						Intent intent = new Intent(TextActivity.this, DayLoginActivity.class);
						intent.putExtra("url", jsonObject.getString("url"));
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				// A JSON error, such as a missing status or url key, is reported through ToastShow
				// instead of being thrown on.
				ToastShow.printStackTrace(TextActivity.this, e);
			}
		}
	}

}
