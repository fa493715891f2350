/*
 * Verifies an SMS code for the phone number of GlobalCurrentData's temporary user and completes a
 * social registration or binding with it. Submit validates the code and runs
 * SocialRegOrBindAsyncTask, which sends the social item, the phone, the code and an optional
 * invite code. A successful reply is stored as the login, and success() then either finishes this
 * screen or hands navigation on. A Timer thread counts countDown from 120 to 0, and only then is
 * the resend row shown; resending runs RequestCodeTask, which restarts the count on the same
 * Timer.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsazo.ActivitySet;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.SocialItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import mobi.melviria.common.app.AppCommon;
import mobi.melviria.common.io.FileHelper;
import mobi.melviria.common.net.HttpHelper;
import mobi.melviria.common.util.Logggz;

public class BindChecksumActivity extends BaseActivity implements View.OnClickListener, TextWatcher, DialogInterface.OnClickListener {

	private UserItem mUserItemCurr;
	private UserItem mUserItemTemp;

	private EditText fillchecksum_checksum;
	private Button fillchecksum_submit;
	private LinearLayout ll_resum;
	private EditText et_invite;

	private  LinearLayout ll_invite;
	private String checksum;

	private TextView tv_count_down;
	/**
	 * Seconds left before resend is offered; the timer thread and the UI thread both write it, and
	 * volatile makes each thread's writes visible to the other.
	 */
	private volatile int countDown=120;
	Timer mTimer;
	
	private SocialItem mSocialItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mSocialItem=GlobalCurrentData.getSocialItem();
		this.mUserItemCurr = GlobalCurrentData.getLogin();
		this.mUserItemTemp = GlobalCurrentData.getTmpUser();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillchecksum);
		initView();
	}
	/**
	 * 屏蔽返回
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		// Nulling mTimer means a RequestCodeTask reply that arrives after destruction schedules
		// nothing, because a cancelled Timer would throw IllegalStateException.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Timer.cancel() does not stop a task that is already running, so zeroing the counter
		// makes the loop in CountDownTimerTask.run() exit at its next check.
		countDown = 0;
		super.onDestroy();
	}

	private void initView() {
		fillchecksum_checksum = (EditText) findViewById(R.id.fillchecksum_checksum);
		fillchecksum_checksum.addTextChangedListener(this);
		fillchecksum_submit = (Button) findViewById(R.id.fillchecksum_submit);
		fillchecksum_submit.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        
        ll_resum = (LinearLayout) findViewById(R.id.ll_resum);
        ll_resum.setOnClickListener(this);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
        
        findViewById(R.id.iv_back).setOnClickListener(this);
        
        ll_invite=(LinearLayout) findViewById(R.id.ll_invite);
        et_invite=(EditText) findViewById(R.id.et_invite);
        
        // The invite row is shown only for a login flagged as a new account; when it is hidden,
        // the empty field makes the request send "".
        if (mUserItemCurr != null && mUserItemCurr.isNewAccount()) {
        	ll_invite.setVisibility(View.VISIBLE);
        }else{
        	ll_invite.setVisibility(View.GONE);
        }
        
        mTimer =new Timer();
		mTimer.schedule(new CountDownTimerTask(),0);
	}
	/**
	 * Rejects only null or empty input, showing a dialog and refocusing the field; whitespace such
	 * as " " passes and is sent as typed.
	 */
	private boolean validVercode(String vercode) {
		boolean valid = true;
		if (vercode == null || vercode.equals("")) {
			valid = false;
			DialogHelper.showDialog(this, R.string.dialog_message_valid_checksum_empty);
			fillchecksum_checksum.requestFocus();
		}
		return valid;
	}
	//---------------------------------------TextWatcher---------------------------------------
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	//  ---------------------------------------------OnClickListener---------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// Gives this activity as the dialog's listener; onClick(DialogInterface, int) then
				// does the real back navigation that the empty onBackPressed() blocks.
				DialogHelper.showDialogCancel(this, R.string.dialog_message_confirm_bindchecksum_exit, this, null);
				break;
			case R.id.ll_resum: //重新发送

				new RequestCodeTask().execute();
				break;
			case R.id.fillchecksum_submit:
				checksum = fillchecksum_checksum.getText().toString();
				if (validVercode(checksum)) {
					new SocialRegOrBindAsyncTask(checksum).execute();
				}
				break;
		}
	}
	//---------------------------------------DialogInterface.OnClickListener---------------------------------------
	@Override
	public void onClick(DialogInterface dialog, int which) {
		super.onBackPressed();

	}

	
	/**
	 * Runs on the UI thread after the login is stored. RESULT_OK is set before finishing so a
	 * caller sees it; with a login present at creation the screen just finishes, otherwise
	 * ActivitySet.userbindChecksumLoginSuccess() takes over.
	 */
	private void success() {
		Logggz.e("chenming", "bing_5");
			AppCommon.hideSoftInput(fillchecksum_submit);
				setResult(RESULT_OK);
				if (this.mUserItemCurr != null) {
					
					this.finish();
					Logggz.e("chenming", "bing_6");
				} else {
					Logggz.e("chenming", "bing_7");
					ActivitySet.userbindChecksumLoginSuccess();
				}
	}

	private class SocialRegOrBindAsyncTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;
		private String mChecksum;
		private String inviteCode;

		public SocialRegOrBindAsyncTask(String checksum) {
			this.mChecksum = checksum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.mProgressDialog = DialogHelper.showProgress(BindChecksumActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			Logggz.d("huangwei", "绑定手机号" + mUserItemTemp.phoneNumber());

			// trim() never returns null, so only the emptiness test decides: "  ab " sends "ab"
			// and "   " sends "".
			if (et_invite.getText().toString().trim()!=null&&!et_invite.getText().toString().trim().equals("")) {
				inviteCode = et_invite.getText().toString().trim();
			}else{
				inviteCode = "";
			}

			return RequestHelper.getCreateBinded(BindChecksumActivity.this, mSocialItem, mUserItemTemp.phoneNumber(), mChecksum,inviteCode);


		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;

			try {
				// Any exception while parsing or converting the reply is caught and logged, and
				// the user stays on this screen to retry.
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(BindChecksumActivity.this)) {
					UserItem curr = JsonToItemHelper.toUserItem(jsonResult);

					GlobalCurrentData.login(BindChecksumActivity.this, curr);
					Logggz.e("chenming", "bing_1");
					success();
                    
				}


			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}

	}

	/**
	 * Downloads the social profile image into the app cache directory under a name built from its
	 * URL by FileHelper.getUrl2MD5FileName, uploads it as the user's head image, and on success
	 * logs in the returned user and calls success().
	 */
	private class XYUploadUserHeadAsyncTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(BindChecksumActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			File file = new File(GlobalApplication.getInstance().getAppCfg().getCacheDirectory()
					+ FileHelper.getUrl2MD5FileName(mSocialItem.getProfile_image_url()));
			try {
				if (HttpHelper.downloadFileSafe(mSocialItem.getProfile_image_url(), file)) {
					return RequestHelper.getSetUserHead(BindChecksumActivity.this, file);
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(BindChecksumActivity.this)) {
					Logggz.e("chenming", "bing_4");
					UserItem curr = JsonToItemHelper.toUserItem(jsonResult);

					GlobalCurrentData.login(BindChecksumActivity.this, curr);
					
					success();
				}
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}
	}
    
    /**
     * Each instance resets the shared counter and swaps the rows in its constructor, which runs on
     * the UI thread in both places it is created here, so it can touch the views directly.
     */
    class CountDownTimerTask extends TimerTask {
    	
    	public CountDownTimerTask() {
			
    		countDown = 120;
    		tv_count_down.setVisibility(View.VISIBLE);
            ll_resum.setVisibility(View.GONE);
    	}	


		@Override
		public void run() {
			
			// Ticks about once a second, so 120 decrements take roughly two minutes. The posted
			// Runnable reads countDown when it runs, not when it is posted, so the shown value can
			// differ by one; at 0 it swaps the count for the resend row.
			while (countDown > 0) {
		        countDown--;
			BindChecksumActivity.this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					tv_count_down.setText(countDown + "");
					if (countDown == 0) {
						tv_count_down.setVisibility(View.GONE);
                        ll_resum.setVisibility(View.VISIBLE);
					}
				}
			});
				
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		  }
		}
    	
    }
    
    private class RequestCodeTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.requestCode(BindChecksumActivity.this, mUserItemTemp.phoneNumber());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The countdown restarts whatever the reply was; mTimer is null after onDestroy, so a
			// late reply does nothing.
			if (mTimer != null) {
				mTimer.schedule(new CountDownTimerTask(), 0);
			}
			
		}
    	
    }
    
}
