/*
 * Edits the logged-in user's delivery details: address, contact, telephone and a lead time chosen
 * from a fixed list. initView pre-fills the fields from the cached user. The spinner copies its
 * choice into a text view. The bind button copies all four values into a ShippingInfo, validates
 * them and sends them from a background task. Only when the server reports success are the values
 * written back onto the cached user and saved, after which the screen closes with RESULT_OK.
 */
package com.obsazo.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.ShippingInfo;
import com.obsazo.ui.model.UfansItem;
import com.obsazo.widget.DialogHelper;

import mobi.melviria.common.app.ToastShow;

public class FillLogisticActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemSelectedListener {
	private Button mButtonBind;
	private EditText mEditTextAddress;
	private EditText mEditTextTelphone;
	private EditText mEditTextContact;
	private TextView mTextViewLeadtime;
	private Spinner mSpinnerLeadtime;
	private ArrayAdapter<CharSequence> mSpinnerArrayAdapter;
	private ShippingInfo mShippingInfo;
	UfansItem mUserItemFans ;
	protected void onCreate(Bundle bundle) {
		// This is read before super.onCreate and initView because initView dereferences this user
		// to pre-fill the form. The cast requires the login object to be a UfansItem.
		mUserItemFans=(UfansItem) GlobalCurrentData.getLogin();
		super.onCreate(bundle);
		
		setContentView(R.layout.filllogistic);
		setTitleBar(R.id.filllogistic_titlebar);
		initView();
	}

	private void initView() {
		mEditTextAddress = (EditText) findViewById(R.id.filllogistic_address);
		mEditTextTelphone = (EditText) findViewById(R.id.filllogistic_telphone);
		mEditTextContact = (EditText) findViewById(R.id.filllogistic_contact);
		mTextViewLeadtime = (TextView) findViewById(R.id.filllogistic_leadtime);
		mSpinnerLeadtime =(Spinner) findViewById(R.id.filllogistic_leadtime_spinner);
		mButtonBind = (Button) findViewById(R.id.filllogistic_bind);
		mButtonBind.setOnClickListener(this);
		// Tapping the text view opens the spinner, so the text view acts as the visible face of
		// the spinner.
		mTextViewLeadtime.setOnClickListener(this);
		mSpinnerArrayAdapter = ArrayAdapter.createFromResource(this,
				R.array.array_logistic_leadtime, android.R.layout.simple_spinner_item);
		mSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerLeadtime.setAdapter(mSpinnerArrayAdapter);
		mSpinnerLeadtime.setOnItemSelectedListener(this);
		
		// Fields are pre-filled only when a saved address exists; otherwise they keep the layout's
		// initial content.
		if(mUserItemFans.diAddress!=null){
			mShippingInfo=new ShippingInfo();
			mEditTextAddress.setText(mUserItemFans.diAddress);
			mEditTextContact.setText(mUserItemFans.diContact);
			mEditTextTelphone.setText(mUserItemFans.diTelphone);
			// Selects the spinner entry whose text equals the saved lead time. If none matches,
			// the spinner keeps its default; if several match, the last one wins.
			for(int i=0;i<mSpinnerArrayAdapter.getCount();i++)
			{
				String leadtime= mSpinnerArrayAdapter.getItem(i).toString();
				if(leadtime.equals(mUserItemFans.diLeadtime))
				{
					mSpinnerLeadtime.setSelection(i);
				}
			}
		}else{
			mShippingInfo=new ShippingInfo();
		}
		
	}
	
	

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.filllogistic_leadtime:
			mSpinnerLeadtime.performClick();
			break;
		case R.id.filllogistic_bind:
			mShippingInfo.address = mEditTextAddress.getText().toString();
			mShippingInfo.contact = mEditTextContact.getText().toString();
			mShippingInfo.telphone= mEditTextTelphone.getText().toString();
			// Lead time is read from the text view, not the spinner, so it depends on
			// onItemSelected having copied the selection there.
			mShippingInfo.leadtime= mTextViewLeadtime.getText().toString();
			if (valid()) {
				new UserMdfExpAsyncTask().execute();
			}
			break;
		}
	}

	/**
	 * Checks address, then contact, then telephone, and stops at the first blank one with a dialog
	 * and focus on that field. Because of trim, "   " counts as blank. Lead time is not checked.
	 */
	private boolean valid() {
		boolean isValid = false;
		if (mShippingInfo.address.trim().equals("")) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_address_empty);
			mEditTextAddress.requestFocus();
		} else if (mShippingInfo.contact.trim().equals("")) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_contact_empty);
			mEditTextContact.requestFocus();
		} else if (mShippingInfo.telphone.trim().equals("")) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_telphone_empty);
			mEditTextTelphone.requestFocus();
		} else{
			isValid = true;
		}
		return isValid;
	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// Keeps the text view in step with the spinner; this text is what gets submitted.
		mTextViewLeadtime.setText(mSpinnerLeadtime.getSelectedItem().toString());
	}

	public void onNothingSelected(AdapterView<?> arg0) {
		
		
	}

	private class UserMdfExpAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getUserMdfExp(FillLogisticActivity.this,
					mShippingInfo.address,
					mShippingInfo.contact,
					mShippingInfo.telphone,
					mShippingInfo.leadtime);
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				JsonResult jsonResult = new JsonResult(result);
				// On success the edited values become the cached user's delivery details and are
				// persisted before finishing, so the caller gets RESULT_OK only after the save.
				// Otherwise the server's message is shown and the screen stays open.
				if (jsonResult.isSuccess(FillLogisticActivity.this)) {
					mUserItemFans.diAddress = mShippingInfo.address;
					mUserItemFans.diContact = mShippingInfo.contact;
					mUserItemFans.diTelphone = mShippingInfo.telphone;
		    		mUserItemFans.diLeadtime = mShippingInfo.leadtime;
					GlobalCurrentData.updateCurrentLocalInfo(mUserItemFans);
					setResult(RESULT_OK);
					finish();
				} else {
					DialogHelper.showDialog(FillLogisticActivity.this,
							jsonResult.getMessage());
				}
			} catch (Exception e) {
				// Any exception, for example from parsing the response, is reported through
				// ToastShow and leaves the screen open.
				ToastShow.printStackTrace(FillLogisticActivity.this,e);
			}
		}
	}
	
	
	

}
