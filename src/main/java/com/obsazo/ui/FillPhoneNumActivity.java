/*
 * Collects a phone number with a country code, then asks the user to confirm it in a dialog. The
 * SIGN extra decides which server flow follows: a registration check or a password-recovery code
 * request. The country spinner writes its code into a text view, and the number field is formatted
 * as the user types. getPhoneNumber strips that formatting for validation and requests. On
 * success, each flow stores a temporary UserItem holding code and number in GlobalCurrentData,
 * starts FillChecksumActivity and finishes. The IS_FORGET extra separately hides the agreement row
 * and turns on an analytics event.
 */
package com.obsazo.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class FillPhoneNumActivity extends BaseActivity implements
		View.OnClickListener, DialogInterface.OnClickListener,AdapterView.OnItemSelectedListener {

	private CheckBox fillphonenum_agreed;
	private TextView fillphonenum_agreement,fillphonenum_countrycode;
	private EditText fillphonenum_phonenumber;
	private Button fillphonenum_submit;
	private Spinner fillphonenum_country;
	private ArrayAdapter<CharSequence> mArrayAdapterCountry;

	private LinearLayout fillphonenum_agreement_layout;

	private String formatphonenumber;
	private String countrycode;
	/**
	 * Inserts separators into the number while typing; getPhoneNumber removes them again.
	 */
	private PhoneNumberFormattingTextWatcher mNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher();
	// 若是传入 IS_FORGET 则为找回密码
	public static final String IS_FORGET = "is_forget";
	/**
	 * These are the values of the SIGN extra. onCreate turns a missing extra into 0, which is
	 * SIGN_REGIST.
	 */
	public static int SIGN_REGIST = 0;
	public static int SIGN_FIND_PASSWORD = 1;
	public static String SIGN = "sign";

	private int mSign = 0;
	/**
	 * 是否是忘记密码进入
	 */
	boolean isforget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillphonenum);
		// Read once here and consulted only when the confirmation dialog is answered.
		mSign = getIntent().getIntExtra(SIGN, 0);
		Log.d("appdebug", "sign---->" + mSign);
		initView();
		initShow();
	}

	private void initView() {
		
		fillphonenum_agreement_layout=(LinearLayout)findViewById(R.id.fillphonenum_agreement_layout);
		fillphonenum_agreed = (CheckBox) findViewById(R.id.fillphonenum_agreed);
		fillphonenum_agreed.setOnClickListener(this);

		fillphonenum_agreement = (TextView) findViewById(R.id.fillphonenum_agreement);
		fillphonenum_agreement.setOnClickListener(this);
		fillphonenum_country = (Spinner) findViewById(R.id.fillphonenum_country);
		fillphonenum_countrycode = (TextView)findViewById(R.id.fillphonenum_countrycode);

		fillphonenum_phonenumber = (EditText) findViewById(R.id.fillphonenum_phonenumber);
		fillphonenum_phonenumber
				.addTextChangedListener(mNumberFormattingTextWatcher);
		fillphonenum_submit = (Button) findViewById(R.id.fillphonenum_submit);
		fillphonenum_submit.setOnClickListener(this);
		
		findViewById(R.id.iv_back).setOnClickListener(this);

	}

	private void initShow() {
		mArrayAdapterCountry = ArrayAdapter.createFromResource(this,
				R.array.array_country_code, android.R.layout.simple_spinner_item);
		mArrayAdapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fillphonenum_country.setAdapter(mArrayAdapterCountry);
		fillphonenum_country.setOnItemSelectedListener(this);
		// 是否是忘记密码界面
		try {
			// Hides the agreement row in the forgot-password case. Both tasks also read this flag
			// to decide whether to log the analytics event.
			isforget = getIntent().getBooleanExtra(IS_FORGET, false);
			if (isforget) {
				fillphonenum_agreement_layout.setVisibility(View.GONE);
			} else {
				fillphonenum_agreement_layout.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Closes this screen and opens the login screen.
			finish();
			startActivityForResult(new Intent(this, UserLoginNewActivity.class), 1);
			break;
		case R.id.fillphonenum_countrycode:
			fillphonenum_country.performClick();
			break;
		case R.id.fillphonenum_submit:
			// The code is taken from the text view that onItemSelected fills, so it matches the
			// entry the spinner last reported.
			countrycode = fillphonenum_countrycode.getText()
					.toString();
			formatphonenumber = fillphonenum_phonenumber.getText().toString();
			if (valid()) {
				StringBuilder builder = new StringBuilder();
				builder.append(getString(R.string.dialog_message_confirm_checksum_request))
				.append(countrycode).append(" ").append(formatphonenumber);
				// The confirmation text is the prompt followed by the code, a space and the number
				// as typed. This activity is passed as the dialog listener, so the answer arrives
				// in onClick(DialogInterface, int).
				DialogHelper.showDialog(this, builder.toString(),
						null, this);			
				}
			break;
		case R.id.fillphonenum_agreement:
			BaseWebPageActivity.startWebPageActivity(this,
					RequestHelper.getAgreement(),
					getString(R.string.title_agrement), "0");
			break;
		}

	}

	/**
	 * Checks, in order: the number is not blank, the stripped number passes StringUtil.isMobile,
	 * and the agreement box is checked. The first failure shows its own dialog and the method
	 * returns false.
	 */
	private boolean valid() {
		boolean valid = false;

		if (StringUtil.isNullOrWhiteSpace(formatphonenumber)) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_phonenum_empty);
			fillphonenum_phonenumber.requestFocus();
		} else if (StringUtil.isMobile(getPhoneNumber()) == false) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_phonenum_invalid);
			fillphonenum_phonenumber.requestFocus();
		} else if (fillphonenum_agreed.isChecked() == false) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_agreement_invalid);
		} else {
			valid = true;
		}

		return valid;
	}

	/**
	 * Removes the whitespace, hyphens and parentheses the formatting watcher inserts, so "12 345"
	 * becomes "12345". Validation and every request use this form.
	 */
	private String getPhoneNumber() {
		return formatphonenumber.replaceAll("[\\s\\-()]", "");
	}

	private class RegeditAsyncTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper
					.showProgress(FillPhoneNumActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {

			return RequestHelper.requestCode(FillPhoneNumActivity.this,
					getPhoneNumber());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				Log.d("appdebug", "验证手机号数据--->" + result);
				// For recovery, the reply only has to pass isSuccess; the next screen is then told
				// SIGN_FIND_PASSWORD.
				if (jsonResult.isSuccess(FillPhoneNumActivity.this)) {
					if (isforget) {
						AnalysisHelper.onEvent(FillPhoneNumActivity.this,
								FillPhoneNumActivity.class,
								"smslogin_success");
					}
					UserItem tmpUserItem = new UserItem();
					tmpUserItem.CountryCode(countrycode);
					tmpUserItem.phoneNumber(getPhoneNumber());
					// The temporary user carries the code and the stripped number into the
					// checksum step, alongside the "phone" extra.
					GlobalCurrentData.setTmpUser(tmpUserItem);
					Intent intent = new Intent(FillPhoneNumActivity.this,
							FillChecksumActivity.class);
					intent.putExtra("phone", getPhoneNumber());
					intent.putExtra(SIGN, SIGN_FIND_PASSWORD);
					startActivityForResult(intent, 0);
					finish();

				}
			} catch (Exception ex) {
				Logggz.printStackTrace(ex);
			}
		}
	}

	/**
	 * Dispatches on mSign. Registration first checks the number with the server, while recovery
	 * requests a code directly. Any other sign value starts nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// 手机号是都注册过,进入相应的界面
		// 注册时,验证手机号是否被注册过的接口
		// 找回密码，发送短信接口
		if (mSign == SIGN_REGIST) { // 注册
			Log.d("appdebug", "验证手机号");
			new CheckPhoneTask().execute();
		} else if (mSign == SIGN_FIND_PASSWORD) {
			Log.d("appdebug", "找回密码，请求验证码");
			new RegeditAsyncTask().execute();
		}

	}

	private class CheckPhoneTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper
					.showProgress(FillPhoneNumActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {

			return RequestHelper.checkPhone(FillPhoneNumActivity.this,
					getPhoneNumber());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			Log.d("appdebug", "验证手机号" + "-->" + result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				// The "status" value picks the branch. "0" continues, once isSuccess also holds,
				// like the recovery path but passes SIGN_REGIST. "1" shows a toast saying the
				// number is already registered. Any other value does nothing.
				String status = jsonResult.getListJson("status");
				if (status.equals("0")) {
					if (jsonResult.isSuccess(FillPhoneNumActivity.this)) {
						if (isforget) {
							AnalysisHelper.onEvent(FillPhoneNumActivity.this,
									FillPhoneNumActivity.class,
									"smslogin_success");
						}
						UserItem tmpUserItem = new UserItem();
						tmpUserItem.CountryCode(countrycode);
						tmpUserItem.phoneNumber(getPhoneNumber());
						GlobalCurrentData.setTmpUser(tmpUserItem);
						Intent intent = new Intent(FillPhoneNumActivity.this,
								FillChecksumActivity.class);
						intent.putExtra(SIGN, SIGN_REGIST);
						intent.putExtra("phone", getPhoneNumber());
						startActivityForResult(intent, 0);
						finish();
					}
				} else if (status.equals("1")) {
					Toast.makeText(FillPhoneNumActivity.this, "该手机号码已经被注册",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				// Exceptions from parsing the reply or reading its status are only logged, and the
				// screen stays open.
				Logggz.printStackTrace(ex);
			}
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Takes the text from the first "+" up to, but not including, the last character, so an
		// entry like "China (+86)" gives "+86". An entry without "+" makes indexOf return -1, and
		// substring then throws.
		String countrycodetext=mArrayAdapterCountry.getItem(position).toString();
		// This local variable shadows the countrycode field. The field is filled only on submit,
		// from the text view.
		String countrycode= countrycodetext.substring(countrycodetext.toString().indexOf("+"),countrycodetext.length()-1);
		fillphonenum_countrycode.setText(countrycode);
		
	}

	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
