/*
 * Signs a user in with a name and password. onClick checks connectivity and non-empty fields
 * before it starts LoginAsyncTask. That task sends the credentials off the main thread and reads
 * the reply back on the main thread. A reply without a nickname sends the user on to finish their
 * profile. A complete reply is stored as the logged-in user, and the screen closes with RESULT_OK.
 * The back and forgot-password links close this screen after starting another one.
 */
package com.obsazo.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.FillPhoneNumActivity;
import com.obsazo.ui.FillUserInfoActivity;
import com.obsazo.ui.UserLoginNewActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class LoginActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Bound once in onCreate and read on every confirm click.
	 */
	private EditText et_username, et_password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_login);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);

		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);

		// Puts the cursor in the username field and asks the input method to show the keyboard so
		// typing can start at once.
		et_username.requestFocus();
		et_username.setFocusable(true);
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInputFromInputMethod(et_username.getWindowToken(), 0);

	}

	/**
	 * Dispatches by view id; only the three views registered in onCreate route here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			startActivityForResult(new Intent(this,
					UserLoginNewActivity.class), 0);

			break;
		case R.id.tv_confirm:

			// Hides the keyboard from whichever view holds focus, before the progress dialog or
			// any toast appears.
			if (getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			// Checked before the fields are read, so with no active network the user sees only the
			// connectivity toast and no request is made.
			if (!isNetworkConnected()) {
				Toast.makeText(this, "请确认你的网络已连接", Toast.LENGTH_LONG).show();
				return;
			}
			String name = et_username.getText().toString();
			String password = et_password.getText().toString();

			// Both fields must be non-empty; text made only of spaces passes and is sent as typed.
			if (name == null || name.equals("") || password == null
					|| password.equals("")) {
				Toast.makeText(this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			// Name and password travel as params[0] and params[1], in that order.
			new LoginAsyncTask().execute(name, password);
			break;

		case R.id.tv_forget_password:
			Intent intent = new Intent(this, FillPhoneNumActivity.class);
			intent.putExtra(FillPhoneNumActivity.SIGN,
					FillPhoneNumActivity.SIGN_FIND_PASSWORD);
			startActivityForResult(intent, 0);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the login request. It must be started from the main thread so that onPreExecute can
	 * show the dialog that onPostExecute later dismisses.
	 */
	private class LoginAsyncTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = DialogHelper.showProgress(LoginActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			return RequestHelper.getUserLoginNew(LoginActivity.this, username,
					password);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			mProgress = null;

			try {
				JsonResult jsonResult = new JsonResult(result);

				// A failure reply is only recorded as a failed login event. JSON or parsing errors
				// land in the catch and are reported through ToastShow.
				if (jsonResult.isSuccess(LoginActivity.this)) {
					
					
					Logggz.d("demouser", result);
					
					UserItem user = JsonToItemHelper.toUserItem(jsonResult);
					// The canLive list is stored whether or not the profile turns out to be
					// complete.
					GlobalApplication
							.putToCanSp(jsonResult.getIntListJson("canLive"));
					Logggz.d("demouser",  "dengluqude-->"+jsonResult.getIntListJson("canLive"));
					
					
					
					// An empty nickname means the profile is unfinished. The user is parked as a
					// temporary user instead of being logged in, and no success event is recorded.
					if (StringUtil.isNullOrEmpty(user.nick)) {
						GlobalCurrentData.setTmpUser(user);
						IntentCommon.startReOrderToFront(LoginActivity.this,
								FillUserInfoActivity.class);
						LoginActivity.this.finish();
					} else {
						// Marked as having a password, since it signed in with one, then saved as
						// the logged-in user before the result is set for the caller.
						user.hasPassword(true);
						GlobalCurrentData.login(LoginActivity.this, user);
						setResult(RESULT_OK);
						finish();
						AnalysisHelper.onEventEnd(LoginActivity.this,
								LoginActivity.class, "login", BaseActivity.EVENT_RESULT_SUCCESS);
					}
				} else {
					AnalysisHelper.onEventEnd(LoginActivity.this,
							LoginActivity.class, "login", BaseActivity.EVENT_RESULT_FAILURE);
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(LoginActivity.this, ex);
			}

		}
	}

	/**
	 * Returns false when there is no active network, otherwise whether that network is available;
	 * it does not test whether the server can be reached.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isAvailable();
		}
		return false;
	}
}
