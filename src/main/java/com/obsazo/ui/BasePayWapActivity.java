/*
 * Abstract web payment page built on BaseWebPageActivity; subclasses supply the URL, the title and
 * two URL tests. After each finished page load, isHavePaid is checked and stays true once it is
 * true, and isPaymentSuccess closes the screen with RESULT_OK. Back after payment returns
 * RESULT_OK at once; otherwise a confirm dialog appears, and its click sets result code 2306 and
 * leaves.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;

import com.obsazo.android.R;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.util.Logggz;

public abstract class BasePayWapActivity extends BaseWebPageActivity implements
		DialogInterface.OnClickListener {
	private Logggz mLogggz = new Logggz(BasePayWapActivity.class);

	private ProgressDialog mProgressDialog;
	private boolean mIsHavePaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after the base class's init, so this title replaces the one taken from the intent.
		setTitle(getPaymentTitleResId());

		mWXWebView.hideFooter();
		mWXWebView.loadUrl(getRequestUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		if (mIsHavePaid) {
			setResult(RESULT_OK);
			finish();
		} else {
			DialogHelper.showDialog(BasePayWapActivity.this,
					R.string.dialog_message_confirm_paywap_exit, null, this);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		setResult(2306);
		super.onBackPressed();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Only one progress dialog is kept across redirects, and the next finished page dismisses
		// it.
		if (mProgressDialog == null) {
			mProgressDialog = DialogHelper.showProgress(
					BasePayWapActivity.this,
					R.string.dialog_message_await_loading);
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mLogggz.e("WebView:" + url);
		super.onPageFinished(view, url);
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Once a page has counted as paid, later pages cannot clear the flag.
		if (!mIsHavePaid)
			mIsHavePaid = isHavePaid(url);
		if (isPaymentSuccess(url)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	protected abstract String getRequestUrl();

	protected abstract int getPaymentTitleResId();

	protected abstract boolean isHavePaid(String url);

	protected abstract boolean isPaymentSuccess(String url);

}
