/*
 * Shows the logged-in user's settings screen. onCreate takes the current login from
 * GlobalCurrentData before building the views, refreshShowView draws the avatar, nick and stamina
 * from it, and onClick sends each row to another screen or web page. Results coming back reload
 * the login and redraw through refreshShowView, while logout runs LogoutAsyncTask, which clears
 * GlobalCurrentData and closes the screen. For a user who is not a star, UpdateStaminaAsyncTask
 * fetches fresh stamina and level and writes them to mUserItem and the stored login. With no login
 * at all, the screen clears the stored login and finishes at once.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.umeng.fb.FeedbackAgent;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.live.ui.activity.LiveStaminaActivity;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;
import com.obsazo.util.Utils;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.app.AppsHelper;
import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.TelephoneHelper;
import mobi.melviria.common.app.ToastShow;

public class AppsSetsActivity extends BaseActivity implements View.OnClickListener {
	private RecyclingImageView mUserHead;
	private TextView mUserName;
	private TextView mAccount;
	private Button mLogout;
	private TextView mBindAccounts;
	/**
	 * Shared by the view code and both async tasks; null means no user is logged in.
	 */
	private UserItem mUserItem;

	RelativeLayout appssets_stamina_value_layout;
	TextView appssets_stamina_value;
	private TextView tv_level;
	private ImageView iv_level;
	private RelativeLayout appssets_level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate and initView so that refreshShowView, called at the end of
		// initView, already sees the login.
		mUserItem = GlobalCurrentData.getLogin();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.appssets);
		initView();
	}

	private void initView() {
		mUserHead = (RecyclingImageView) findViewById(R.id.appssets_userhead);
		mUserName = (TextView) findViewById(R.id.appssets_username);
		mAccount = (TextView) findViewById(R.id.appssets_account);
		mLogout = (Button) findViewById(R.id.appssets_logout);
		mBindAccounts = (TextView) findViewById(R.id.appssets_bindaccounts);
		TextView about = (TextView) findViewById(R.id.appssets_about);
		TextView version = (TextView) findViewById(R.id.appssets_version);
		version.setText(new String("Version "
				+ AppsHelper.getVersionName(AppsSetsActivity.this)));
		TextView help = (TextView) findViewById(R.id.appssets_help);
		TextView weibo = (TextView) findViewById(R.id.appssets_weibo);
		TextView feedback = (TextView) findViewById(R.id.appssets_feedback);

		appssets_stamina_value_layout = (RelativeLayout) findViewById(R.id.appssets_stamina_value_layout);
		appssets_stamina_value_layout.setOnClickListener(this);
		// Stays hidden until refreshShowView finds that the user is not a star.
		appssets_stamina_value_layout.setVisibility(View.GONE);

		appssets_stamina_value = (TextView) findViewById(R.id.appssets_stamina_value);

		tv_level = (TextView) findViewById(R.id.tv_level);
		iv_level = (ImageView) findViewById(R.id.iv_level);
		appssets_level = (RelativeLayout) findViewById(R.id.appssets_level);
		appssets_level.setOnClickListener(this);

		mUserHead.setOnClickListener(this);
		mAccount.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		mBindAccounts.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);

		about.setOnClickListener(this);
		help.setOnClickListener(this);
		weibo.setOnClickListener(this);
		feedback.setOnClickListener(this);

		// Must run after every view field above is assigned, because refreshShowView writes to
		// them.
		refreshShowView();
	}

	/**
	 * Redraws from mUserItem, and for a non-star user starts a new UpdateStaminaAsyncTask on each
	 * call, so each login-related result also brings a network fetch with a progress dialog.
	 * Without a user it logs out and finishes, and both branches set RESULT_OK for the caller.
	 */
	private void refreshShowView() {

		if (mUserItem != null) {
			mLogout.setVisibility(View.VISIBLE);
			mUserHead.loadUrl(mUserItem.getHead032dp(),
					ImageLoaderOptionsHelper.getOptionsHead84dp(mUserItem
							.isMale()));
			mUserName.setText(mUserItem.nick + "");

			if (!mUserItem.isStar()) {
				appssets_stamina_value_layout.setVisibility(View.VISIBLE);
				// Shows the cached stamina first; UpdateStaminaAsyncTask replaces it once the
				// server answers.
				appssets_stamina_value.setText(mUserItem.getStamina() + "");
				new UpdateStaminaAsyncTask().execute();
			} else {
				appssets_stamina_value_layout.setVisibility(View.GONE);
			}
			setResult(RESULT_OK);
		} else {
			mLogout.setVisibility(View.GONE);
			mUserHead.setVisibility(View.GONE);
			mUserName.setText("");

			GlobalCurrentData.logout();
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The USER_LOGGED, USER_MODIFY and USER_STAMINA codes all reload the login and redraw.
		// EXIT_HASNT_PASSWORD runs the logout request. Other codes are ignored.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case UserCommon.REQUEST_CODE_USER_LOGGED:
				mUserItem = GlobalCurrentData.getLogin();
				refreshShowView();
				break;
			case UserCommon.REQUEST_CODE_USER_MODIFY:
				mUserItem = GlobalCurrentData.getLogin();
				refreshShowView();
				break;
			case UserCommon.REQUEST_CODE_USER_STAMINA:// 从充值的页面跳回来时
				mUserItem = GlobalCurrentData.getLogin();
				refreshShowView();
				break;
			case UserCommon.REQUEST_CODE_EXIT_HASNT_PASSWORD:
				ifloginout();
				break;
			default:
				break;
			}
		} else if (resultCode == 1000
				&& requestCode == UserCommon.REQUEST_CODE_USER_MODIFY) {
			mUserName.setText(data.getStringExtra("nick"));

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		// The avatar and account rows, like binding accounts, use REQUEST_CODE_USER_MODIFY, so
		// their results share the same branch.
		case R.id.appssets_userhead:
		case R.id.appssets_account:
			IntentCommon.startForResult(AppsSetsActivity.this,
					UserMdfInfActivity.class,
					UserCommon.REQUEST_CODE_USER_MODIFY);
			break;
		case R.id.appssets_bindaccounts:
			IntentCommon.startForResult(AppsSetsActivity.this,
					BindAcctsActivity.class,
					UserCommon.REQUEST_CODE_USER_MODIFY);
			break;
		case R.id.appssets_level:
			// Builds the level page URL from the current login's id and session token, read from
			// GlobalCurrentData rather than mUserItem.
			BaseWebPageActivity.startWebPageActivity(AppsSetsActivity.this,
					RequestHelper.getServer() + "/user/level?userid="
							+ GlobalCurrentData.getLogin().id
							+ "&logintoken="
							+ GlobalCurrentData.getLogin().session,
					"\u6211\u7684\u7b49\u7ea7", "0");
			break;
		case R.id.appssets_stamina_value_layout:
			// Records an analytics event before opening LiveStaminaActivity; its OK result comes
			// back under REQUEST_CODE_USER_STAMINA and redraws the stamina.
			AnalysisHelper.onEvent(AppsSetsActivity.this,
					AppsSetsActivity.class, "click_my_cions");
			IntentCommon
					.startForResult(AppsSetsActivity.this,
							LiveStaminaActivity.class,
							UserCommon.REQUEST_CODE_USER_STAMINA);
			break;
		case R.id.appssets_help:
			BaseWebPageActivity.startWebPageActivity(AppsSetsActivity.this,
					RequestHelper.getHelp(), getString(R.string.title_appshelp),
					"0");
			break;
		case R.id.appssets_weibo:
			IntentCommon.starActivityForUrl(AppsSetsActivity.this,
					getString(R.string.appcfg_weibo_address));
			break;
		case R.id.appssets_about:
			ToastShow.showAlert(AppsSetsActivity.this, R.string.toast_about);
			break;
		case R.id.appssets_service:
			TelephoneHelper.dial(AppsSetsActivity.this,
					getString(R.string.appcfg_service_phone));
			break;
		case R.id.appssets_feedback:
			new FeedbackAgent(AppsSetsActivity.this).startFeedbackActivity();
			break;
		case R.id.appssets_logout:
			// Runs on every logout tap, even when there is no user and no dialog is shown.
			GlobalApplication.putToCanSp(0);
			// The logout request starts only from the dialog's confirm listener.
			if (mUserItem != null)
				DialogHelper.showDialog(AppsSetsActivity.this,
						R.string.dialog_message_confirm_exit, null,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ifloginout();

							}
						});

			break;
		default:
			break;
		}
	}

	/**
	 * Shared by the confirm dialog and by the REQUEST_CODE_EXIT_HASNT_PASSWORD result.
	 */
	private void ifloginout() {
		new LogoutAsyncTask().execute();
	}

	/**
	 * Sends the logout request off the UI thread. onPostExecute ignores the returned string, so
	 * the local login is cleared whatever the server answered, and the screen then returns
	 * RESULT_OK and closes.
	 */
	private class LogoutAsyncTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			mProgress = DialogHelper.showProgress(AppsSetsActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getUserLogout(AppsSetsActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgress.dismiss();
			mProgress = null;
			GlobalCurrentData.logout();
			mUserItem = null;
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Fetches dynamic user info. On success, "power" becomes the stamina and "level" the level;
	 * both are stored in mUserItem and saved through updateCurrentLocalInfo before the text and
	 * level views are updated.
	 */
	private class UpdateStaminaAsyncTask extends
			AsyncTask<String, Integer, String> {
		private ProgressDialog mProgressDialog;

		@SuppressWarnings("deprecation")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(AppsSetsActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getDynamicInfo(AppsSetsActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
			super.onPostExecute(result);
			// A parse or field error is caught and reported through ToastShow, and the cached
			// stamina stays on screen.
			try {
				JsonResult requestResult = new JsonResult(result);
				if (requestResult.isSuccess(AppsSetsActivity.this)) {
					int stamina = requestResult.getIntListJson("power");
					int level = requestResult.getIntListJson("level");
					mUserItem.setStamina(stamina);
					mUserItem.setLevel(level);
					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					appssets_stamina_value.setText(stamina + "");
					Utils.setLevel(tv_level, iv_level, level);
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(AppsSetsActivity.this, e);
			}
		}
	}
}
