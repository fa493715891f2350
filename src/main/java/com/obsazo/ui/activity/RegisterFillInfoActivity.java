/*
 * Collects a nickname and a password twice after phone verification, taking the phone, code and
 * invite code from the starting intent. Next checks that both password fields match, then
 * RegisterTask sends the registration in the background behind a progress dialog. On success the
 * returned user is logged in through GlobalCurrentData, this screen finishes with RESULT_OK, and
 * ActivitySet is told that login succeeded.
 */
package com.obsazo.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.obsazo.ActivitySet;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.ui.FillChecksumActivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.util.Logggz;

public class RegisterFillInfoActivity extends BaseActivity implements OnClickListener{
	//手机号,验证码
	private String mPhone = null;
	private String mCode = null;
	private String invitecode;
	private EditText et_nickname;
	private EditText et_password;
	private EditText et_password_repeat;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fill_info);
		
		mPhone = getIntent().getStringExtra("phone");
		// The code is read from the extra key "string".
		mCode = getIntent().getStringExtra("string");
		invitecode = getIntent().getStringExtra("invitecode");
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		
		//昵称，密码
		et_nickname = (EditText)findViewById(R.id.et_nickname);
		et_password = (EditText)findViewById(R.id.et_password);
		et_password_repeat = (EditText)findViewById(R.id.et_password_repeat);
		findViewById(R.id.iv_clear).setOnClickListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://后退按钮
			finish();
			// Back finishes this screen and opens a new FillChecksumActivity, so the phone step
			// starts over.
			Intent intent = new Intent(this,FillChecksumActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_clear://点击清除昵称内容
			et_nickname.setText("");
			break;
		case R.id.tv_next://下一步
			// Only equality is checked: two empty fields match, and the nickname is sent
			// unchecked.
			if (!et_password.getText().toString().equals(et_password_repeat.getText().toString())) {
				et_password_repeat.setError("两次输入的密码不一致");
				break;
			}
			//网络请求
			new RegisterTask().execute();
			
			break;
		}
		
	}
	
	
	
	/**
	 * Sends the registration request with the phone, mCode, nickname, password and invitecode.
	 */
	private class RegisterTask extends AsyncTask<Integer, Integer, String> {

		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(RegisterFillInfoActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.register(RegisterFillInfoActivity.this,mPhone,mCode,et_nickname.getText().toString(),et_password.getText().toString(),invitecode);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is closed before parsing, so it also goes away when the result is a
			// failure or cannot be parsed.
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				Log.d("registerdebug", "注册--->"+result);
				// On failure the screen stays open with its entered values.
				if (jsonResult.isSuccess(RegisterFillInfoActivity.this)) {
					UserItem user = JsonToItemHelper.toUserItem(jsonResult);
					GlobalCurrentData.login(RegisterFillInfoActivity.this, user);
					//完成注册
					RegisterFillInfoActivity.this.setResult(RESULT_OK);
					// Finishing first and then calling ActivitySet lets the login screen close
					// with RESULT_OK as well.
					RegisterFillInfoActivity.this.finish();
					// 登录界面也以 RESULT_OK 关闭
					ActivitySet.userChecksumLoginSuccess();
				}
			} catch(Exception ex) {
				// Parse errors are only logged, and the user stays on this screen.
				Logggz.printStackTrace(ex);
			}
			
		}

	}

}
