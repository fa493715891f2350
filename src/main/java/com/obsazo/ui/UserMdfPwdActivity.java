/*
 * Changes the user's password, or sets a new one in a recovery flow selected by the "ispwd" extra.
 * In recovery mode the old-password field is hidden, and the phone and code extras are sent with
 * the new password; on success the login screen opens. Otherwise the old and new passwords are
 * sent, and status 1 stores the returned session in the login before the screen closes.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.activity.LoginActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.Logggz;

public class UserMdfPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPasswordOld;
	private EditText mPasswordNew;
	private EditText mPasswordNewRe;
	private Button mFinish;
	/**
	 * Both come from the launching intent and are read only by findPwdTask.
	 */
	private String mCode = null;
	private String mPhone = null;
	private boolean isFindPwd = false;
	private UserItem mUserItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login is read before super.onCreate; the change-password task writes the new session
		// into this object.
		mUserItem = GlobalCurrentData.getLogin();
		super.onCreate(savedInstanceState);
		mCode = getIntent().getStringExtra("string");
		mPhone = getIntent().getStringExtra("phone");
		isFindPwd = getIntent().getBooleanExtra("ispwd", false);
		setContentView(R.layout.usermdfpwd);

		init();
	}

	private void init() {
		mPasswordOld = (EditText) findViewById(R.id.usermdfpwd_passwordold);
		// In recovery there is no old password to check, and valid() skips that test when
		// isFindPwd is set.
		if (isFindPwd) {
			mPasswordOld.setVisibility(View.GONE);
		}
		mPasswordNew = (EditText) findViewById(R.id.usermdfpwd_passwordnew);
		mPasswordNewRe = (EditText) findViewById(R.id.usermdfpwd_passwordnew_re);
		mFinish = (Button) findViewById(R.id.usermdfpwd_finish);
		mFinish.setOnClickListener(this);
		// 关闭事件
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Checks run in order and stop at the first failure, which shows a dialog and focuses the
	 * field: old password non-empty unless recovering, new password non-empty, at least 6
	 * characters, then an exact match with the repeat field. For example "abc12" has 5 characters
	 * and gets the invalid-password dialog.
	 */
	private boolean valid() {
		boolean isok = false;
		String oldpwd = mPasswordOld.getText().toString();
		if (oldpwd.length() == 0 && !isFindPwd) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_old_password_empty);
			mPasswordOld.requestFocus();
		} else {
			String newpwd = mPasswordNew.getText().toString();
			if (newpwd.length() == 0) {
				DialogHelper.showDialog(this,
						R.string.dialog_message_valid_new_password_empty);
				mPasswordNew.requestFocus();
			} else if (newpwd.length() < 6) {
				DialogHelper.showDialog(this,
						R.string.dialog_message_valid_new_password_invalid);
				mPasswordNew.requestFocus();
			} else {
				String newpwdre = mPasswordNewRe.getText().toString();
				if (!newpwd.equals(newpwdre)) {
					DialogHelper
							.showDialog(this,
									R.string.dialog_message_valid_new_password_reinvalid);
					mPasswordNewRe.requestFocus();
				} else {
					isok = true;
				}
			}
		}
		return isok;
	}

	public void onClick(View v) {
		// Only the finish button uses this listener, since the back view has its own.
		if (this.valid()) {
			if (isFindPwd) {
				new findPwdTask(mPasswordNew.getText().toString())
						.execute();
			} else {
				new MidifyPasswordAsyncTask(0, mPasswordOld.getText()
						.toString(), mPasswordNew.getText().toString())
						.execute();
			}
		}
	}

	private class MidifyPasswordAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;
		private int mUserId;
		private String mPasswordOld;
		private String mPasswordNew;

		public MidifyPasswordAsyncTask(int userId, String passwordOld,
				String passwordNew) {
			mUserId = userId;
			mPasswordOld = passwordOld;
			mPasswordNew = passwordNew;
		}

		@Override
		protected void onPreExecute() {
			mProgress = DialogHelper.showProgress(UserMdfPwdActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {

			return RequestHelper.getUserMdfPwd(UserMdfPwdActivity.this,
					mPasswordOld, mPasswordNew);

		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			mProgress = null;
			Logggz.d("devuser", result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(UserMdfPwdActivity.this)) {
					// Within a successful response, status 1 means the change was accepted and the
					// new session is saved; any other status is shown as a wrong old password.
					if (jsonResult.getIntListJson("status") == 1) {
						mUserItem.session = jsonResult.getListJson("session");
						GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
						UserMdfPwdActivity.this.finish();
					} else {
						Toast.makeText(UserMdfPwdActivity.this, "旧密码输入错误",
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception ex) {
				ToastShow.printStackTrace(UserMdfPwdActivity.this, ex);
			}
		}
	}

	/**
	 * Sends the phone, new password and verification code from the intent; success closes this
	 * screen and opens LoginActivity.
	 */
	private class findPwdTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;
		private String mPasswordNew;

		public findPwdTask(String passwordNew) {
			mPasswordNew = passwordNew;
		}

		@Override
		protected void onPreExecute() {
			mProgress = DialogHelper.showProgress(UserMdfPwdActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.findPwd(UserMdfPwdActivity.this, mPhone,
					mPasswordNew, mCode);
		}

		@Override
		protected void onPostExecute(String result) {
			// dismiss runs before parsing, so the dialog closes even when the response cannot be
			// parsed.
			mProgress.dismiss();
			mProgress = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(UserMdfPwdActivity.this)) {
					UserMdfPwdActivity.this.finish();
					startActivity(new Intent(UserMdfPwdActivity.this,
							LoginActivity.class));
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(UserMdfPwdActivity.this, ex);
			}
		}
	}
}
