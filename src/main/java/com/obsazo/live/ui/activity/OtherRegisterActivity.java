/*
 * Lets a user who signed in through a third party set an account name and password. onClick checks
 * the three fields, and SetAccountTask sends the account, the password and the "userid" extra. On
 * success it stores the account on the local login record and finishes with RESULT_OK.
 */
package com.obsazo.live.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.UserMdfInfActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

/**
 * 第三方登陆设置账号界面
 */
public class OtherRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText et_account, et_password, et_password_repeat;
	/**
	 * User id passed by the caller in the "userid" extra and sent with the account request.
	 */
	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.others_set_accout);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		et_account = (EditText) findViewById(R.id.et_account);
		et_password = (EditText) findViewById(R.id.et_password);
		et_password_repeat = (EditText) findViewById(R.id.et_password_repeate);
		userid = getIntent().getStringExtra("userid");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			// Back closes this screen and opens UserMdfInfActivity.
			finish();
			startActivity(new Intent(this, UserMdfInfActivity.class));
			break;
		case R.id.tv_confirm:
			String account, psd, psd_re;
			account = et_account.getText().toString();
			psd = et_password.getText().toString();
			psd_re = et_password_repeat.getText().toString();
			// Checks run in order: empty account, then empty password, then a mismatched repeat;
			// each shows a toast and sends nothing.
			if (account.equals("") || account == null) {
				Toast.makeText(this, "账号不能为空", Toast.LENGTH_SHORT).show();
			} else if (psd.equals("") || psd == null) {
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (!psd.equals(psd_re)) {

					Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
				} else {
					new SetAccountTask().execute();
				}
			}

			break;

		default:
			break;
		}

	}

	private class SetAccountTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;
		private String mAccount;
		private String mPassword;

		@Override
		protected void onPreExecute() {
			// Field values are read on the main thread before the background request starts, and a
			// progress dialog is shown while it runs.
			mAccount = et_account.getText().toString();
			mPassword = et_password.getText().toString();
			mProgress = DialogHelper.showProgress(OtherRegisterActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.setAccount(OtherRegisterActivity.this,
					mAccount, userid, mPassword);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before parsing, so it also goes away when the request fails.
			mProgress.dismiss();
			mProgress = null;
			Logggz.d("lisi", result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				// Only on success is the local login updated with the new account name and the
				// result set to RESULT_OK; otherwise the screen stays open.
				if (jsonResult.isSuccess(OtherRegisterActivity.this)) {
					UserItem loginUser = GlobalCurrentData.getLogin();
					loginUser.setAccount(mAccount);
					GlobalCurrentData.updateCurrentLocalInfo(loginUser);
					setResult(RESULT_OK);
					finish();

				}

			} catch (Exception e) {
				ToastShow.printStackTrace(OtherRegisterActivity.this, e);
			}

		}
	}
}
