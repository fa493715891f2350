/*
 * Generic web page screen. The static starters put the URL, title, share flag and share details
 * into the intent and start it for result with request code 0, and init reads them back into
 * fields and loads the URL into a WXWebView. Page events come back through OnPageListener; they
 * show and hide the title bar's progress bar and fill in the title from the page when none was
 * passed. When the share flag is "1", the title bar's right button opens a ShareDialog built from
 * the share fields.
 */
package com.obsazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obsazo.android.R;
import com.obsazo.dialog.ShareDialog;
import com.obsazo.ui.model.ViewItem;
import com.obsazo.ui.model.WebPageItem;
import com.obsazo.widget.WXWebView;

import mobi.melviria.common.util.Logggz;

public class BaseWebPageActivity extends BaseActivity implements
		WXWebView.OnPageListener, View.OnClickListener {

	private static final String ARGS_URL = "ARGS_URL";
	private static final String ARGS_TITLE = "ARGS_TITLE";
	private static final String ARGS_DESC = "ARGS_DESC";
	private static final String ARGS_BACKIMAGE = "ARGS_BACKIMAGE";
	private static final String ARGS_SHARE_URL = "ARGS_SHARE_URL";
	private static final String ARGS_SHARE = "ARGS_SHARE";

	private String url;
	private String mTitle;
	private String mDesc;
	private String mBackImage;
	private Button buttonRight;
	private String shareUrl;
	private String mShare;

	protected WXWebView mWXWebView;

	/**
	 * A null title or share is left out of the intent, so those extras read back as null in init.
	 */
	public static void startWebPageActivity(Activity ctx, String url,
			String title, String share) {
		Intent intent = new Intent(ctx, BaseWebPageActivity.class);
		intent.putExtra(ARGS_URL, url);
		if (title != null)
			intent.putExtra(ARGS_TITLE, title);
		if (share != null)
			intent.putExtra(ARGS_SHARE, share);
		ctx.startActivityForResult(intent, 0);
	}

	public static void startWebPageActivity(Activity ctx, String url,
			String title, String desc, String backImg, String shareUrl,
			String share) {
		Intent intent = new Intent(ctx, BaseWebPageActivity.class);
		intent.putExtra(ARGS_URL, url);
		if (title != null)
			intent.putExtra(ARGS_TITLE, title);
		if (shareUrl != null)
			intent.putExtra(ARGS_SHARE_URL, shareUrl);
		if (desc != null)
			intent.putExtra(ARGS_DESC, desc);
		if (backImg != null)
			intent.putExtra(ARGS_BACKIMAGE, backImg);
		if (share != null)
			intent.putExtra(ARGS_SHARE, share);
		ctx.startActivityForResult(intent, 0);
	}

	/**
	 * Passes a null title, so the page's own title is shown through onReceivedTitle.
	 */
	public static void startWebPageActivity(Activity ctx, WebPageItem item,
			ViewItem viewItem) {
		BaseWebPageActivity.startWebPageActivity(ctx,
				item.getUrl(ctx),
				null, viewItem.getDesc(), viewItem.getBackImage(),
				viewItem.getUrl(), viewItem.getShare());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appswebpage);
		setTitleBar(R.id.appswebpage_titlebar);
		init();

	}

	private void init() {
		mWXWebView = (WXWebView) findViewById(R.id.appswebpage_wxwebview);
		mWXWebView.setOnPageListener(this);
		mWXWebView.setActivity(this);
		buttonRight = getTitleBar().getButtonRight();

		// Fields read before a failure keep their values. If the share extra is absent,
		// mShare.equals throws and the button setup is skipped, but the URL still loads below. A
		// value other than "1" or "0" leaves the button as it is.
		try {
			url = getIntent().getStringExtra(ARGS_URL);
			shareUrl = getIntent().getStringExtra(ARGS_SHARE_URL);
			Logggz.e("devlog", shareUrl);
			mTitle = getIntent().getStringExtra(ARGS_TITLE);
			mDesc = getIntent().getStringExtra(ARGS_DESC);
			mBackImage = getIntent().getStringExtra(ARGS_BACKIMAGE);
			mShare = getIntent().getStringExtra(ARGS_SHARE);

			if (mShare.equals("1")) {
				buttonRight.setVisibility(View.VISIBLE);
				buttonRight.setOnClickListener(this);
			} else if (mShare.equals("0")) {
				buttonRight.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
		mWXWebView.loadUrl(url);
		setTitle(mTitle);
	}

	@Override
	public void setTitle(int titleId) {
		getTitleBar().getTextTitle().setText(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		getTitleBar().getTextTitle().setText(title);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		getTitleBar().showProgressBar();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		getTitleBar().hideProgressBar();
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
	}

	/**
	 * Returning false lets the WebView load every link itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		// Used only when no title was passed in the intent.
		if (mTitle == null)
			setTitle(title);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result to the web view before the base handling.
		mWXWebView.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// Shares under the title text shown at the time of the click, which may have come from the
		// page rather than the intent.
		new ShareDialog().showDialog(this, shareUrl, getTitleBar()
				.getTextTitle().getText().toString(), mDesc, mBackImage, false);
	}

}
