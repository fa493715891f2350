/*
 * Shows the user's level page in a WebView with JavaScript and built-in zoom turned on. The
 * address is the server base plus the logged-in user's id and session as query parameters, so a
 * login must exist before this screen opens.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.RequestHelper;

public class LevelActivity extends Activity {
	private WebView mWebView;
	String url = "https://mb.service.example/user/level?userid=xxx&logintoken=xxx";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_apply);
		mWebView = (WebView) findViewById(R.id.wv_apply);
		 mWebView.getSettings().setJavaScriptEnabled(true);
		 mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.loadUrl(RequestHelper.getServer() + "/user/level?userid="+GlobalCurrentData.getLogin().id+"&logintoken="+GlobalCurrentData.getLogin().session);
		
	}
}
