/*
 * Collects a country code and a mobile number, validates them, and asks the server whether the
 * number is free before moving on to SMS-code entry. Choosing a spinner entry copies its "+" code
 * into a text view. Submit captures that code and the typed number, validates them and shows a
 * confirmation dialog; a click in that dialog starts CheckPhoneTask. When the reply's status is
 * "0" and it passes isSuccess, the code and the stripped number become GlobalCurrentData's
 * temporary user, which BindChecksumActivity reads, and that screen replaces this one.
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

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class BindPhoneNumActivity extends BaseActivity implements  View.OnClickListener,DialogInterface.OnClickListener,AdapterView.OnItemSelectedListener{

	public static final String IS_FORGET = "is_forget";
	private LinearLayout fillphonenum_agreement_layout;
	private Spinner fillphonenum_country;
	private TextView fillphonenum_countrycode;
	private EditText fillphonenum_phonenumber;
	private CheckBox fillphonenum_agreed;
	private TextView fillphonenum_agreement;
	private Button fillphonenum_submit;

	/**
	 * Both are filled only on submit and read later by CheckPhoneTask, so the request uses the
	 * values shown in the confirmation dialog.
	 */
	private String countrycode;
	private String formatphonenumber;

	private ArrayAdapter<CharSequence> mArrayAdapterCountry;

	/**
	 * Inserts separators as the number is typed; getPhoneNumber() strips them again before
	 * validation and the request.
	 */
	private PhoneNumberFormattingTextWatcher mNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fillphonenum);
		initView();
		initShow();
	}

	private void initView() {
		findViewById(R.id.iv_back).setOnClickListener(this);

		fillphonenum_agreement_layout = (LinearLayout) findViewById(R.id.fillphonenum_agreement_layout);
		fillphonenum_agreed = (CheckBox) findViewById(R.id.fillphonenum_agreed);
		fillphonenum_agreed.setOnClickListener(this);
		fillphonenum_agreement = (TextView) findViewById(R.id.fillphonenum_agreement);
		fillphonenum_agreement.setOnClickListener(this);
		fillphonenum_country =(Spinner) findViewById(R.id.fillphonenum_country);
		fillphonenum_countrycode = (TextView) findViewById(R.id.fillphonenum_countrycode);
		fillphonenum_phonenumber = (EditText) findViewById(R.id.fillphonenum_phonenumber);
		fillphonenum_phonenumber.addTextChangedListener(mNumberFormattingTextWatcher);
		fillphonenum_submit = (Button) findViewById(R.id.fillphonenum_submit);
		fillphonenum_submit.setOnClickListener(this);
	}

	private void initShow() {
		mArrayAdapterCountry= ArrayAdapter.createFromResource(this, R.array.array_country_code, android.R.layout.simple_spinner_item);
		mArrayAdapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		fillphonenum_country.setAdapter(mArrayAdapterCountry);
		fillphonenum_country.setOnItemSelectedListener(this);
		try {
			// The agreement row is hidden, but valid() still reads the checkbox inside it, so
			// submit passes only if that box is checked.
			fillphonenum_agreement_layout.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}


	//  ---------------------------------------------OnClickListener---------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				startActivityForResult(new Intent(BindPhoneNumActivity.this, UserLoginNewActivity.class), 1);
				break;
			case R.id.fillphonenum_countrycode:
				fillphonenum_country.performClick();
				break;
			case R.id.fillphonenum_submit:
				countrycode = fillphonenum_countrycode.getText().toString();
				formatphonenumber = fillphonenum_phonenumber.getText().toString();
				// The dialog shows the confirmation text followed by the code and the number as
				// typed, e.g. "+86 138 0013 8000".
				if (valid()) {
					DialogHelper.showDialog(this, getString(R.string.dialog_message_confirm_checksum_request) + countrycode+" "+formatphonenumber,null, this);

				}
				break;
			case R.id.fillphonenum_agreement:
				BaseWebPageActivity.startWebPageActivity(this, RequestHelper.getAgreement(), getString(R.string.title_agrement),"0");
				break;
		}
	}
	//--------------------------------------------Action---------------------------------------

	private boolean valid() {
		// Checks in order and reports only the first failure: blank input, then a stripped number
		// that StringUtil.isMobile rejects, then an unchecked agreement box; the first two also
		// refocus the number field.
		boolean valid = true;
		if (StringUtil.isNullOrWhiteSpace(formatphonenumber)) {
			valid = false;
			DialogHelper.showDialog(this, R.string.dialog_message_valid_phonenum_empty);
			fillphonenum_phonenumber.requestFocus();
		} else if (!StringUtil.isMobile(getPhoneNumber())) {
			valid = false;
			DialogHelper.showDialog(this, R.string.dialog_message_valid_phonenum_invalid);
			fillphonenum_phonenumber.requestFocus();
		} else if (!fillphonenum_agreed.isChecked()) {
			valid = false;
			DialogHelper.showDialog(this, R.string.dialog_message_valid_agreement_invalid);
		}
		return valid;
	}

	private String getPhoneNumber() {
		// Whitespace, hyphens and parentheses are removed, e.g. "138 0013 8000" gives "13800138000".
		return formatphonenumber.replaceAll("[\\s\\-()]", "");
	}

	//---------------------------------------DialogInterface.OnClickListener---------------------------------------
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button routed to this listener starts the check, because which is not inspected.
		new  CheckPhoneTask().execute();
	}

	//--------------------------------------OnItemSelectedListener--------------------------------
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

		String countrycodetext = mArrayAdapterCountry.getItem(position).toString();
		// Keeps everything from the "+" up to but not including the last character, e.g. "China
		// (+86)" gives "+86". Each entry must contain "+", because indexOf would return -1 and
		// substring would throw. This local shadows the field, which is set only on submit.
		String countrycode  = countrycodetext.substring(countrycodetext.toString().indexOf("+"), countrycodetext.length()-1);
		fillphonenum_countrycode.setText(countrycode);

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

    private class CheckPhoneTask extends AsyncTask<Integer, Integer, String> {
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.mProgressDialog = DialogHelper.showProgress(
					BindPhoneNumActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.checkPhone(BindPhoneNumActivity.this, getPhoneNumber());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			this.mProgressDialog.dismiss();
			this.mProgressDialog = null;
			Log.d("huangwei", "验证手机号-->"+result);

			try {
				JsonResult jsonResult = new JsonResult(result);
				// Only "0" and "1" are acted on; any other status does nothing, and any exception
				// is caught and logged, which leaves the user on this screen.
				String status = jsonResult.getListJson("status");

				if (status.equals("0")) {

					if (jsonResult.isSuccess(BindPhoneNumActivity.this)) {
						UserItem user = new UserItem();
						user.CountryCode(countrycode);
						user.phoneNumber(getPhoneNumber());
						// This temporary user supplies the phone number that BindChecksumActivity
						// uses for its bind and resend requests.
						GlobalCurrentData.setTmpUser(user);
						Intent intent = new Intent(BindPhoneNumActivity.this,BindChecksumActivity.class);

						startActivity(intent);
						BindPhoneNumActivity.this.finish();

					}
				} else if(status.equals("1")) {
					// The message says the number is already registered.
					Toast.makeText(BindPhoneNumActivity.this, "该手机号码已经被注册", Toast.LENGTH_SHORT).show();
				}
			}catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}
	}
}
