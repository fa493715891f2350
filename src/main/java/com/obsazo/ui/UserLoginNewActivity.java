/*
 * One LoginDialog instance handles clicks on all five login and register icons, and the back icon
 * closes the screen. onActivityResult first offers each result to the SSO handler for its request
 * code. Otherwise it treats RESULT_OK as a finished login.
 */
package com.obsazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.socialize.sso.UMSsoHandler;
import com.obsazo.android.R;
import com.obsazo.dialog.LoginDialog;
import com.obsazo.share.UMSocialHelper;

/**
 * 登录界面: 微博、QQ、微信登录, 账号登录(LoginActivity)和手机注册与登录框相同, 由 LoginDialog 处理.
 * 登录完成时以 RESULT_OK 关闭, 打开它的界面据此刷新.
 */
public class UserLoginNewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);

		LoginDialog loginDialog = new LoginDialog(this);
		findViewById(R.id.icon_weibo).setOnClickListener(loginDialog);
		findViewById(R.id.icon_qq).setOnClickListener(loginDialog);
		findViewById(R.id.icon_weixin).setOnClickListener(loginDialog);
		findViewById(R.id.icon_starwill).setOnClickListener(loginDialog);
		findViewById(R.id.btn_register).setOnClickListener(loginDialog);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only iv_back uses this listener, so no view check is needed.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在微博、QQ客户端中授权的结果
		UMSsoHandler ssoHandler = UMSocialHelper.getInitedUMSocialService(this).getConfig().getSsoHandler(requestCode);
		// A request code that has an SSO handler is never read as a login result, even with
		// RESULT_OK.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK) {
			// LoginActivity 登录成功
			setResult(RESULT_OK);
			finish();
		}
	}
}
