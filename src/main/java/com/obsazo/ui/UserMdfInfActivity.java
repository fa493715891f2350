/*
 * Shows and edits the logged-in user's profile: avatar, nickname, gender, account, remark,
 * identity and the two actor nicknames. onCreate reads the login from GlobalCurrentData, then init
 * binds views and listeners, and initData picks which rows appear based on whether the user can go
 * live. Text edits are handed to other activities launched for result, and onActivityResult writes
 * their returned extras into both mUserItem and the matching TextView. Avatar and gender changes
 * go to the server through AsyncTasks; a successful avatar upload replaces the stored login, and a
 * successful gender change saves it locally and finishes this screen with RESULT_OK.
 */
package com.obsazo.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.dialog.ChangeHeadDialogHelper;
import com.obsazo.dialog.SexDialog;
import com.obsazo.live.ui.activity.ChangeAccountActivity;
import com.obsazo.live.ui.activity.OtherRegisterActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.activity.ChangeActorAcitivity;
import com.obsazo.ui.activity.ChangeNickAcitivity;
import com.obsazo.ui.activity.ChangeRemarkAcitivity;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;

import java.io.File;

import mobi.melviria.common.app.AppCommon;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.photo.PickPhotoHelper;
import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;

public class UserMdfInfActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
		View.OnClickListener,SexDialog.CheckSexListener {

	private Button mButtonFinish;

	private RecyclingImageView filluserinfo_head;
	private TextView mTextViewUserNick;
	private TextView mTextViewUserPnum;
	private TextView mTextViewUserMail;
	private TextView mTextViewPassword;

	private TextView mTextViewGender;
	/**
	 * Gender code sent in a profile update; the update task's constructor overwrites it, and after
	 * success 1 is treated as male and any other value as female.
	 */
	private int mUserGender = 0;

	private UserItem mUserItem;// 当前用户信息
	private DateTime mDateTimeBrithday;
	private DatePickerDialog mDatePickerDialog;// 日期选择框
	private File mHeadFile;
	private ChangeHeadDialogHelper mChangeHeadDialogHelper;
	private PickPhotoHelper mTakePhotoHelper;
	private Intent intent;
	/**
	 * 修改备注
	 */
	private TextView tv_remark;
	private RelativeLayout rl_remark;
	/**
	 * 修改账號
	 */
	private TextView tv_account;
	private RelativeLayout rl_account;
	
	/**
	 * 会播身份
	 */
	private TextView tv_identification;
	private RelativeLayout rl_identification;
	
	/**
	 * 修改演员昵称
	 */
	private TextView tv_actor_first;
	private TextView tv_actor_second;
	private RelativeLayout rl_actor;
	private RelativeLayout rl_actor_nick;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The login is read before super.onCreate; when it is null the activity toasts and
		// finishes without calling init or initData, so the view fields they set stay null.
		mUserItem = GlobalCurrentData.getLogin();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermdfinf);
		mSexDialog = new SexDialog();
		// rl_account is looked up here rather than in init, and initData relies on it being bound
		// already.
		rl_account = (RelativeLayout) findViewById(R.id.rl_account);
		rl_account.setOnClickListener(this);
		if (mUserItem == null) {
			ToastShow.showAlertEnText(this, "user null");
			finish();
		} else {
			init();
			initData();
		}
	}
	/**
	 * getCanLive() > 0 selects the live-user layout, with remark, identity and actor rows shown
	 * and the account row hidden; otherwise the reverse. canLive is read from a fresh
	 * GlobalCurrentData.getLogin() call, while the displayed values come from mUserItem.
	 */
	private void initData(){
		if(GlobalCurrentData.getLogin().getCanLive() > 0){
			rl_remark.setVisibility(View.VISIBLE);
			rl_identification.setVisibility(View.VISIBLE);
			rl_account.setVisibility(View.GONE);
			rl_remark.setClickable(true);
			tv_remark.setText(mUserItem.getRemark());
			rl_remark.setOnClickListener(this);
			tv_identification.setText(mUserItem.getIdentification());
			rl_actor.setVisibility(View.VISIBLE);
			tv_actor_first.setText(mUserItem.getLeft_nick());
			tv_actor_second.setText(mUserItem.getRight_nick());
		} else {
			rl_actor.setVisibility(View.GONE);
			rl_remark.setVisibility(View.GONE);
			rl_identification.setVisibility(View.GONE);
			rl_account.setVisibility(View.VISIBLE);
			// A null or empty account shows the "not set" string and leaves the row clickable so
			// onClick can open account setup; a non-empty account is shown and the row stops
			// taking clicks.
			if(mUserItem.account != null){
				if(mUserItem.account == null || mUserItem.account.equals("")){
					rl_account.setClickable(true);
					tv_account.setText(getString(R.string.no_set));
				} else {
					rl_account.setClickable(false);
					tv_account.setText(mUserItem.account + "");
				}
			} else {
					rl_account.setClickable(true);
					tv_account.setText(getString(R.string.no_set));
			}	
		}
	}
	/**
	 * Needs setContentView done and a non-null mUserItem, because it dereferences the user for the
	 * avatar URL, gender label and text fields.
	 */
	private void init() {
		mTakePhotoHelper = new PickPhotoHelper(this);
		filluserinfo_head = (RecyclingImageView) findViewById(R.id.filluserinfo_head);
		filluserinfo_head.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The placeholder options depend on isMale, so a male or female default head appears while
		// the URL loads.
		filluserinfo_head.loadUrl(mUserItem.getHead128dp(),
				ImageLoaderOptionsHelper.getOptionsHead84dp(mUserItem
						.isMale()));
		mTextViewUserNick = (TextView) findViewById(R.id.usermdfinf_nick);
		mTextViewUserPnum = (TextView) findViewById(R.id.usermdfinf_pnum);
		mTextViewUserMail = (TextView) findViewById(R.id.usermdfinf_mail);
		mTextViewPassword = (TextView) findViewById(R.id.usermdfinf_ppwd_lbl);

		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_identification = (TextView) findViewById(R.id.tv_identification);
		rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
		rl_identification = (RelativeLayout) findViewById(R.id.rl_identification);
		
		rl_actor = (RelativeLayout) findViewById(R.id.rl_actor);
		tv_actor_first = (TextView) findViewById(R.id.tv_actor_first);
		tv_actor_second = (TextView) findViewById(R.id.tv_actor_second);
		rl_actor_nick = (RelativeLayout) findViewById(R.id.rl_actor_nick);
		
		rl_actor.setOnClickListener(this);
		tv_remark.setOnClickListener(this);
		mTextViewUserNick.setOnClickListener(this);
		mTextViewUserPnum.setOnClickListener(this);
		mTextViewUserMail.setOnClickListener(this);
		findViewById(R.id.rl_usermdfinf_ppwd_lbl).setOnClickListener(this);
		mTextViewGender = (TextView) findViewById(R.id.usermdfinf_gender);
		mTextViewGender.setOnClickListener(this);
		
		findViewById(R.id.rl_sex).setOnClickListener(this);
		if (mUserItem.isMale()) {
			mTextViewGender.setText(getString(R.string.boy));
		} else {
			mTextViewGender.setText(getString(R.string.girl));
		}

		mButtonFinish = (Button) findViewById(R.id.usermdfinf_finish);
		mButtonFinish.setOnClickListener(this);
		TextViewUtil.setText(mTextViewUserNick, mUserItem.nick);
		TextViewUtil.setText(mTextViewUserPnum, mUserItem.phoneNumber());
		TextViewUtil.setText(mTextViewUserMail, mUserItem.mail);
		// Star users get no finish button, so they cannot trigger the head upload from it.
		if (mUserItem.isStar()) {
			mButtonFinish.setVisibility(View.GONE);
		}
		// Built last with the avatar view; every activity result is forwarded to this helper, and
		// the upload task reads the head file from it.
		mChangeHeadDialogHelper = new ChangeHeadDialogHelper(this, filluserinfo_head);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// A non-empty trimmed nickname is returned as extra "nick" with result code 1000 so
			// the caller can refresh the name; an empty one finishes with no result set.
			String nick_back = mTextViewUserNick.getText().toString().trim();
			if(!nick_back.equals("") && nick_back != null){
				intent = new Intent();
				intent.putExtra("nick", nick_back);
				setResult(1000,intent);
			}
			finish();
			break;
		case R.id.rl_account:
			// Users without a password go to OtherRegisterActivity, others to
			// ChangeAccountActivity; finish() is called before the launch in both branches.
			if(!mUserItem.hasPassword()){
				finish();
				startActivityForResult(new Intent(UserMdfInfActivity.this,OtherRegisterActivity.class),0);
			} else {
				finish();
				startActivityForResult(new Intent(UserMdfInfActivity.this,ChangeAccountActivity.class), 0);
			}
			break;
		case R.id.filluserinfo_head:// 修改头像
			mChangeHeadDialogHelper.showChangeHeadDialog();
			break;
		case R.id.usermdfinf_finish:// 完成编辑
			// The upload only starts when mHeadFile is non-null.
			if (mHeadFile != null) {
			/** 设置用户头像 post **/
				new XYUploadUserHeadAsyncTask().execute();
				mUserItem.setHeadFile(mHeadFile);
			}
			break;
		case R.id.usermdfinf_nick:
			this.intent = new Intent(this,ChangeNickAcitivity.class);
			// The current text is passed in and the edited nickname comes back under ACT_NICK.
			intent.putExtra("nick", mTextViewUserNick.getText().toString());
			startActivityForResult(intent, ACT_NICK);
			break;
		case R.id.rl_remark:
			this.intent = new Intent(this,ChangeRemarkAcitivity.class);
			intent.putExtra("remark", tv_remark.getText().toString());
			startActivityForResult(intent, ACT_REMARK);
			break;
		case R.id.rl_usermdfinf_ppwd_lbl:// 修改密码
			// Request code 0 matches no case in onActivityResult, so only the head helper sees
			// that result.
			IntentCommon.startForResult(this, UserMdfPwdActivity.class, 0);
			break;
		case R.id.rl_sex:
			// The dialog reports the chosen value through checkSex, because this activity is
			// registered as its listener.
			if (mChangeHeadDialogHelper != null) {
				mSexDialog.showDialog(UserMdfInfActivity.this);
				mSexDialog.setOnCheckSexListener(UserMdfInfActivity.this);
			}
			break;
		case R.id.rl_actor://修改演员昵称
			this.intent = new Intent(this,ChangeActorAcitivity.class);;
			intent.putExtra("actor_first", tv_actor_first.getText().toString());
			intent.putExtra("actor_second", tv_actor_second.getText().toString());
			startActivityForResult(intent, ACT_ACTOR);
			break;
		default:
			break;
		}
	}

	

	/**
	 * Request codes matched in onActivityResult: 1 to 3 are avatar sources whose OK result starts
	 * an upload, 4 to 6 are the text editors launched from onClick.
	 */
	private static final int ACT_CAMERA = 3;
	private static final int ACT_PHOTO = 1;
	private static final int ACT_CROP_PHOTO = 2;
	private static final int ACT_NICK = 4;
	private static final int ACT_REMARK = 5;
	private static final int ACT_ACTOR = 6;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Called for every request code and before the switch; the upload tasks started below take
		// their file from this helper.
		mChangeHeadDialogHelper.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACT_PHOTO: // 从相册中获取
			if (resultCode == Activity.RESULT_OK)
				new XYUploadUserHeadAsyncTask().execute();
			break;
		case ACT_CROP_PHOTO: // 从相册中获取照片，并切图完毕
			if (resultCode == Activity.RESULT_OK)
				new XYUploadUserHeadAsyncTask().execute();
			break;
		case ACT_CAMERA: // 从照相机中获取
			if (resultCode == Activity.RESULT_OK)
				new XYUploadUserHeadAsyncTask().execute();
			break;
		case ACT_NICK: // 修改昵称
			// Only the presence of data is checked, not resultCode; when data is null the nickname
			// stays as it was.
			if (data != null) {
				mUserItem.setNick(data.getStringExtra("nick"));
				mTextViewUserNick.setText(data.getStringExtra("nick"));
			}
			break;
		case ACT_REMARK:
			if(data != null){
				mUserItem.setRemark(data.getStringExtra("remark"));
				tv_remark.setText(data.getStringExtra("remark"));
			}
			break;
		case ACT_ACTOR://修改演员的昵称
			if (data != null) {
				mUserItem.setLeft_nick(data.getStringExtra("actor_first"));
				mUserItem.setRight_nick(data.getStringExtra("actor_second"));
				tv_actor_first.setText(data.getStringExtra("actor_first"));
				tv_actor_second.setText(data.getStringExtra("actor_second"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog, uploads the helper's head file off the UI thread, and on success
	 * swaps the global login for the user parsed from the response, then reloads mUserItem from
	 * it. Parse or response errors are caught and reported through ToastShow.printStackTrace.
	 */
	private class XYUploadUserHeadAsyncTask extends
			AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper .showProgress(UserMdfInfActivity.this,R.string.dialog_message_uploadheading);
		}

		@Override
		protected String doInBackground(Integer... params) {
			// 上传头像 单张图片
			return RequestHelper.getSetUserHead(UserMdfInfActivity.this,
					mChangeHeadDialogHelper.getheadFile());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				JsonResult jsonresult = new JsonResult(result);
				if (jsonresult.isSuccess(UserMdfInfActivity.this)) {
					UserItem user = JsonToItemHelper.toUserItem(jsonresult);
					GlobalCurrentData.login(UserMdfInfActivity.this, user);
					mUserItem = GlobalCurrentData.getLogin();
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(UserMdfInfActivity.this, e);
			}
		}
	}

	/**
	 * Sends a gender and birthday; on success it sets isMale from the gender code, stores the
	 * birthday, saves the user locally, sets RESULT_OK and finishes. For example checkSex(1) leads
	 * to isMale(true), while checkSex(2) leads to isMale(false).
	 */
	private class MidifyUserInfoAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;
		private long mUserBirthday;

		public MidifyUserInfoAsyncTask(int userGender, long userBirthday) {
			// Writes the outer activity's mUserGender, which doInBackground and onPostExecute then
			// read.
			mUserGender = userGender;
			mUserBirthday = userBirthday;
		}

		@Override
		protected void onPreExecute() {
			mProgress = DialogHelper.showProgress(UserMdfInfActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {

			return RequestHelper.getUserMdfInf(UserMdfInfActivity.this,
					mUserGender, mUserBirthday);

		}

		@Override
		protected void onPostExecute(String result) {

			// dismiss runs before parsing, so the dialog closes even when the response fails to
			// parse.
			mProgress.dismiss();
			mProgress = null;

			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(UserMdfInfActivity.this)) {
					if (mUserGender == 1) {
						mUserItem.isMale(true);
					} else {
						mUserItem.isMale(false);
					}
					mUserItem.birthday = mUserBirthday;
					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					UserMdfInfActivity.this.setResult(Activity.RESULT_OK);
					UserMdfInfActivity.this.finish();
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(UserMdfInfActivity.this, ex);
			}
		}
	}

	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker's year, month and day are passed to DateTime.from as received, without
		// adjustment.
		mDateTimeBrithday = DateTime.from(year, monthOfYear, dayOfMonth);
	}

	protected void onPause() {
		// The finish button serves as the anchor view for hiding the soft keyboard.
		AppCommon.hideSoftInput(mButtonFinish);
		super.onPause();
	}

	private SexDialog mSexDialog;
	public void checkSex(int sex) {
		// The user's current birthday is sent unchanged, so only the gender differs from the
		// stored profile.
		new MidifyUserInfoAsyncTask(sex, mUserItem.birthday).execute();
	}

}
