/*
 * Shows the daily login page in a DialogWebView loaded from the url extra. Tapping the close icon
 * finishes the activity and then calls RequestHelper.getDayLogin with 1, and DayLoginCallback
 * handles the reply.
 */
package com.obsazo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obsazo.android.R;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.widget.DialogWebView;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

import org.json.JSONObject;

public class DayLoginActivity extends BaseActivity implements View.OnClickListener{
private ImageView iv_close;
private DialogWebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daylogin);
		String url = getIntent().getStringExtra("url");
		mWebView = (DialogWebView) findViewById(R.id.wv_daylogin);
		mWebView.setActivity(this);
		mWebView.loadUrl(url);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Picks for the page's file input come back here.
		mWebView.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View view) {
		finish();
		// The request is made after finish(), which only schedules teardown, so the call still
		// runs and the callback still uses this activity as its context.
		RequestHelper.getDayLogin(this, 1, new DayLoginCallback());
	}
	private class DayLoginCallback extends BaseResultCallback<String> {

		@Override
		public void success(String result) {
			Logggz.e("每日登录",result);
				try {
					JsonResult jsonResult = new JsonResult(result);
					// On success the item JSON is parsed; a malformed body throws and is reported
					// through ToastShow.printStackTrace in the catch.
					if (jsonResult.isSuccess(DayLoginActivity.this)) {
						String json = jsonResult.getItemJson();
						new JSONObject(json);
					}
				} catch (Exception e) {
					ToastShow.printStackTrace(DayLoginActivity.this, e);
				}
		}
	

}
}
