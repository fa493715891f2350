/*
 * Lets the logged-in user set a password. The submit button reads both fields and validates them
 * locally, and only then starts a background request carrying the confirmation entry. On a
 * successful reply, the cached user takes the session returned by the server and is marked as
 * having a password. It is then saved, and the screen finishes with RESULT_OK.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.app.ToastShow;

public class FillPasswordActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher {
	private String password, password1;
	private EditText fillpassword_password, fillpassword_password1;
	private Button fillpassword_submit;
	private UserItem mUserItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is taken before super.onCreate, and the background task later updates this same
		// object.
		mUserItem = GlobalCurrentData.getLogin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillpassword);
		setTitleBar(R.id.fillpassword_titlebar);
		initView();
	}

	private void initShow() {

	}

	private void initView() {
		fillpassword_password = (EditText) findViewById(R.id.fillpassword_password);
		fillpassword_password.addTextChangedListener(this);
		fillpassword_password1 = (EditText) findViewById(R.id.fillpassword_password1);
		fillpassword_password1.addTextChangedListener(this);
		fillpassword_submit = (Button) findViewById(R.id.fillpassword_submit);
		fillpassword_submit.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fillpassword_submit:
			password = fillpassword_password.getText().toString();
			password1 = fillpassword_password1.getText().toString();
			if (valid()) {
				new MidifyPasswordAsyncTask().execute();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * The rules apply in order: non-empty, at least six characters, then the confirmation must be
	 * identical. For example, "abc12" fails the length rule, and "abcdef" with "abcdeg" fails the
	 * match rule, which moves focus to the confirmation field.
	 */
	private boolean valid() {
		boolean valid = false;
		if (password.length() == 0) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_password_empty);
			fillpassword_password.requestFocus();
		} else if (password.length() < 6) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_password_invalid);
			fillpassword_password.requestFocus();
		} else if (!password.equals(password1)) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_password_reinvalid);
			fillpassword_password1.requestFocus();
		} else {
			valid = true;
		}

		return valid;

	}

	private class MidifyPasswordAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = DialogHelper.showProgress(FillPasswordActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// Sends password1, which valid() has already shown equal to password; the second
			// argument is passed as null.
			return RequestHelper.getUserMdfPwd(FillPasswordActivity.this,
					null, password1);
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed before parsing, so it closes even when the reply is
			// unsuccessful or throws.
			mProgress.dismiss();
			mProgress = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(FillPasswordActivity.this)) {
					UserItem replyUser = JsonToItemHelper
							.toUserItem(jsonResult);
					// Only the session is copied from the reply; every other field of the cached
					// user is kept.
					mUserItem.session = replyUser.session;
					mUserItem.hasPassword(true);
					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					setResult(RESULT_OK);
					finish();
				}

			} catch (Exception ex) {
				// Exceptions such as a malformed reply are reported through ToastShow and leave
				// the screen open.
				ToastShow.printStackTrace(FillPasswordActivity.this, ex);
			}

		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {

	}

}
