/*
 * Edits the user's two title strings. The current values arrive as actor_first and actor_second
 * extras, and back returns them unchanged with result code 1000. Save needs both fields non-empty;
 * UserInfoActorTask then sends them off the main thread. On a successful reply it writes them into
 * the shared login UserItem, saves it locally and returns the new values with code 1000.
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

public class ChangeActorAcitivity extends BaseActivity implements	View.OnClickListener {
	private EditText et_actor_first;
	private EditText et_actor_second;
	private Intent intent;
	/**
	 * Values passed in by the caller, kept only to send back unchanged when the user leaves with
	 * back.
	 */
	private String actor_first = null;
	private String actor_second = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_actor);

		actor_first = getIntent().getStringExtra("actor_first");
		actor_second  = getIntent().getStringExtra("actor_second");
		et_actor_first = (EditText) findViewById(R.id.et_actor_first);
		et_actor_second = (EditText) findViewById(R.id.et_actor_second);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.bt_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			intent = new Intent();
			intent.putExtra("actor_first", actor_first);
			intent.putExtra("actor_second", actor_second);
			setResult(1000, intent);
			this.finish();
			break;
		case R.id.bt_save:
			final String str_et_actor_first  = et_actor_first.getText().toString();
			final String str_et_actor_second = et_actor_second.getText().toString();
			// Both titles must be non-empty; if either is blank nothing is sent and a toast asks
			// for input.
			if (!"".equals(str_et_actor_first) && !"".equals(str_et_actor_second) && str_et_actor_first != null && str_et_actor_second != null) {
				new UserInfoActorTask(
						str_et_actor_first, str_et_actor_second).execute();
			} else {
				Toast.makeText(this, "头衔不能为空", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class UserInfoActorTask extends AsyncTask<String, Integer, String> {

		private String first = null;
		private String second = null;

		public UserInfoActorTask(String str_et_actor_first, String str_et_actor_second) {
			this.first = str_et_actor_first;
			this.second = str_et_actor_second;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			// The user id is turned into a string. The third argument, which ChangeRemarkAcitivity
			// uses for the remark, is sent empty here, and first and second fill the two title
			// slots.
			return RequestHelper.getEditUserInfo(ChangeActorAcitivity.this,GlobalCurrentData.getLogin().id+"", "", first, second);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JsonResult jsonResult = new JsonResult(result);
				// On a reply that is not a success nothing more happens here, so the screen stays
				// open for another try.
				if (jsonResult.isSuccess(ChangeActorAcitivity.this)) {
					UserItem mUserItem = GlobalCurrentData.getLogin();
					mUserItem.left_nick = first;
					mUserItem.right_nick = second;

					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					intent = new Intent();
					intent.putExtra("actor_first", first);
					intent.putExtra("actor_second", second);
					setResult(1000, intent);
					ChangeActorAcitivity.this.finish();
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(ChangeActorAcitivity.this, ex);
			}

		}

	}

}
