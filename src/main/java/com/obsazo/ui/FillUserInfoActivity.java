/*
 * Collects a nickname, a gender and an optional head photo for the temporary user taken from
 * GlobalCurrentData.getTmpUser, then submits them. Tapping submit copies the inputs into fields,
 * checks them in valid(), and starts XYModifyUserInfoAsyncTask. When that request succeeds, the
 * user object is updated and logged in. If a photo was picked, the task then chains
 * XYUploadUserHeadAsyncTask; if not, it calls ActivitySet.userFillInfoLoginSuccess directly.
 * Pressing back only leaves the screen after the user confirms, and confirming logs the user out
 * first.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.ActivitySet;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.io.File;
import java.io.IOException;

import mobi.melviria.common.app.AppCommon;
import mobi.melviria.common.io.BitmapEffects;
import mobi.melviria.common.photo.PickPhotoHelper;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class FillUserInfoActivity extends BaseActivity implements View.OnClickListener, TextWatcher, DialogInterface.OnClickListener {
	private PickPhotoHelper mTakePhotoHelper;
	private UserItem mUserItem;

	/**
	 * Both values are written on the UI thread when submit is tapped, and both background tasks
	 * read them later.
	 */
	private String nick;
	private boolean isMale;
	/**
	 * This is set only from a handled photo-picker result. Whether it is null decides if the head
	 * upload runs after the profile update.
	 */
	private File mHeadFile;

	private EditText filluserinfo_nick;
	private RadioButton filluserinfo_gender_m;
	private RadioButton filluserinfo_gender_f;
	private Button filluserinfo_submit;
	private ImageView filluserinfo_head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The temporary user is fetched before super.onCreate. It is the object the tasks fill in
		// and log in.
		mUserItem = GlobalCurrentData.getTmpUser();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filluserinfo);
		setTitleBar(R.id.filluserinfo_titlebar);

		initView();
		initShow();

	}

	@Override
	public void onBackPressed() {
		// Back does not leave at once. Because this activity is passed as the dialog listener,
		// confirming lands in onClick(DialogInterface, int).
		DialogHelper.showDialogCancel(this, R.string.dialog_message_confirm_filluserinfo_exit, this, null);
	}

	private void initView() {
		filluserinfo_nick = (EditText) findViewById(R.id.filluserinfo_nick);
		filluserinfo_nick.addTextChangedListener(this);

		filluserinfo_gender_m = (RadioButton) findViewById(R.id.filluserinfo_gender_m);
		filluserinfo_gender_m.setOnClickListener(this);
		filluserinfo_gender_f = (RadioButton) findViewById(R.id.filluserinfo_gender_f);
		filluserinfo_gender_f.setOnClickListener(this);

		filluserinfo_submit = (Button) findViewById(R.id.filluserinfo_submit);
		filluserinfo_submit.setOnClickListener(this);

		filluserinfo_head = (RecyclingImageView) findViewById(R.id.filluserinfo_head);
		filluserinfo_head.setOnClickListener(this);

	}

	private void initShow() {
		mTakePhotoHelper = new PickPhotoHelper(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.filluserinfo_head:// 选择上传照片
				mTakePhotoHelper.showPickPhotoDialog();
				break;
			case R.id.filluserinfo_submit:// 提交资料
				// The inputs are copied into fields here so that doInBackground reads plain values
				// and does not touch the views off the UI thread.
				nick = filluserinfo_nick.getText().toString();
				isMale = filluserinfo_gender_m.isChecked();

				if (valid()) {
					new XYModifyUserInfoAsyncTask().execute();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results that the picker helper reports as handled are processed. Other request
		// codes are ignored here.
		if (mTakePhotoHelper.onActivityResult(requestCode, resultCode, data)) {
			mHeadFile = mTakePhotoHelper.getPickPhotoFile();
			if (mHeadFile != null) {
				try {
					// If decoding yields no bitmap, the preview stays as it was, but mHeadFile is
					// still set, so the upload still runs.
					Bitmap bitmap = BitmapFactory.decodeFile(mHeadFile.getCanonicalPath());
					if (bitmap != null) {
						filluserinfo_head.setImageBitmap(BitmapEffects.getRoundedCornerBitmap(bitmap));
						bitmap.recycle();
					}
				} catch (IOException e) {
					Logggz.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * The checks run in order and only the first failure shows a dialog. For example, a nick of "
	 * " shows the empty-nick dialog and focuses the field, and gender is never checked.
	 */
	private boolean valid() {
		boolean isValid = false;
		if (StringUtil.isNullOrWhiteSpace(nick)) {// 昵称不能为空
			DialogHelper.showDialog(this, R.string.dialog_message_valid_nick_empty);
			filluserinfo_nick.requestFocus();
		} else if (!filluserinfo_gender_m.isChecked() && !filluserinfo_gender_f.isChecked()) {// 请选择性别
			DialogHelper.showDialog(this, R.string.dialog_message_valid_gender_empty);
		} else {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The confirm button logs out the temporary session and then calls the default back
		// behaviour via super, so the confirmation dialog is not shown again.
		GlobalCurrentData.logout();
		super.onBackPressed();
	}

	/**
	 * 修改用户信息
	 */
	private class XYModifyUserInfoAsyncTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(FillUserInfoActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The temporary user is logged in on the background thread just before the request and
			// logged out again in onPostExecute.
			GlobalCurrentData.login(FillUserInfoActivity.this, mUserItem);
			return RequestHelper.getUserMdfInf(FillUserInfoActivity.this, nick, isMale);
		}

		@Override
		protected void onPostExecute(String result) {
			// The session is read before logout so it can be put back onto mUserItem once the
			// request succeeds.
			final String sessionString = mUserItem.session;
			GlobalCurrentData.logout();
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				// On failure the screen simply stays open. Parse errors are only logged.
				if (jsonResult.isSuccess(FillUserInfoActivity.this)) {
					mUserItem.nick = nick;
					mUserItem.isMale(isMale);
					mUserItem.session = sessionString;
					mUserItem.hasPassword(true);
					// The updated user is logged in again, because onPostExecute logged it out
					// above.
					GlobalCurrentData.login(FillUserInfoActivity.this, mUserItem);
					// With a picked photo, the success steps wait for the upload task. Without
					// one, they run here.
					if (mHeadFile != null) {
						new XYUploadUserHeadAsyncTask().execute();
					} else {
						ActivitySet.userFillInfoLoginSuccess();
						AppCommon.hideSoftInput(filluserinfo_submit);
					}
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}

	}

	/**
	 * 上传用户头像
	 */
	private class XYUploadUserHeadAsyncTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(FillUserInfoActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getSetUserHead(FillUserInfoActivity.this, mHeadFile);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(FillUserInfoActivity.this)) {
					// The registration event is recorded only after the head upload succeeds.
					AnalysisHelper.onEvent(FillUserInfoActivity.this, FillUserInfoActivity.class, "reg_success");

					// The logged-in user is replaced by the one parsed from the upload response,
					// not kept as mUserItem.
					UserItem user = JsonToItemHelper.toUserItem(jsonResult);
					GlobalCurrentData.login(FillUserInfoActivity.this, user);
					ActivitySet.userFillInfoLoginSuccess();
					// If the upload fails, the user stays logged in from the previous task and
					// this screen stays open.
					AppCommon.hideSoftInput(filluserinfo_submit);
				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}

		}

	}
}
