/*
 * Edits the user's nickname. The current nick arrives as an extra and is put into the field when
 * non-empty, and back returns that original value with result code 1000. Save sends a non-empty
 * value through RequestHelper.setUserNick on a background thread. On success the login UserItem is
 * updated and saved locally, and the new nick is returned with code 1000 before the screen closes.
 */
package com.obsazo.ui.activity;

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
import com.obsazo.ui.model.UserItem;

import mobi.melviria.common.app.ToastShow;

public class ChangeNickAcitivity extends BaseActivity implements View.OnClickListener{
	private EditText et_nick;
	private Intent intent;
	private String nick = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_nick);
		
		nick = getIntent().getStringExtra("nick");
		et_nick = (EditText) findViewById(R.id.et_nick);
		if(nick != null && !nick.equals("")){
			et_nick.setText(nick);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			intent = new Intent();
			intent.putExtra("nick", nick);
			setResult(1000,intent);
			this.finish();
			break;
		case R.id.bt_save:
			final String  str_et_nick = et_nick.getText().toString();
			if (!"".equals(str_et_nick) && str_et_nick != null) {
				new UserInfoNickAsyncTask(
						str_et_nick).execute();
			} else {
				Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private class UserInfoNickAsyncTask extends AsyncTask<String, Integer, String>{
		/**
		 * Shadows the activity's nick field, so inside the task nick means the newly typed value
		 * while the back button still returns the original one.
		 */
		String nick ;
		public UserInfoNickAsyncTask(String nick) {
			this.nick = nick;
		}
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			 return RequestHelper.setUserNick(ChangeNickAcitivity.this, nick);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JsonResult jsonResult = new JsonResult(result);
				// If the reply is not a success the activity stays open; parse errors fall to the
				// catch below and are reported through ToastShow.
				if (jsonResult.isSuccess(ChangeNickAcitivity.this)) {
					UserItem mUserItem = GlobalCurrentData.getLogin();
							GlobalCurrentData.getLogin().nick = nick;
					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
							intent = new Intent();
							intent.putExtra("nick", nick);
							setResult(1000,intent);
							ChangeNickAcitivity.this.finish();
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(ChangeNickAcitivity.this, ex);
			}
		}
		
	}

	
}
