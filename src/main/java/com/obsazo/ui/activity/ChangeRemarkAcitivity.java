/*
 * Edits the user's remark, which its toast calls a signature. The current value arrives in the
 * remark extra and fills the field, and back returns it unchanged with result code 1000. Save
 * sends non-empty text through RequestHelper.getEditUserInfo in a background task. On success it
 * stores the text in the login UserItem, saves that locally and returns it with code 1002.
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

public class ChangeRemarkAcitivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_remark;
	private Intent intent;
	private String mRemark = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_remark);
		mRemark = getIntent().getStringExtra("remark");
		// The input in change_remark is looked up by the id et_nick.
		et_remark = (EditText) findViewById(R.id.et_nick);
		if (mRemark != null && !mRemark.equals("")) {
			et_remark.setText(mRemark);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			intent = new Intent();
			intent.putExtra("remark", mRemark);
			setResult(1000, intent);
			ChangeRemarkAcitivity.this.finish();
			break;
		case R.id.bt_save:
			final String str_et_remark = et_remark.getText().toString();
			if (!"".equals(str_et_remark) && str_et_remark != null) {
				new UserInfoRemarkTask(str_et_remark).execute();
			} else {
				Toast.makeText(this, "签名不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class UserInfoRemarkTask extends AsyncTask<String, Integer, String> {
		String remark;

		public UserInfoRemarkTask(String remark) {
			this.remark = remark;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Only the remark slot is filled; the two title slots, which ChangeActorAcitivity
			// fills, go out empty.
			return RequestHelper.getEditUserInfo(ChangeRemarkAcitivity.this,
					GlobalCurrentData.getLogin().id + "", remark, "", "");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JsonResult jsonResult = new JsonResult(result);

				if (jsonResult.isSuccess(ChangeRemarkAcitivity.this)) {
					UserItem mUserItem = GlobalCurrentData.getLogin();
					mUserItem.remark = remark;
					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					intent = new Intent();
					intent.putExtra("remark", remark);
					// A successful save returns 1002 while the back path returns 1000, so a caller
					// can tell the two exits apart by result code.
					setResult(1002, intent);
					ChangeRemarkAcitivity.this.finish();
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(ChangeRemarkAcitivity.this, ex);
			}
		}

	}

}
