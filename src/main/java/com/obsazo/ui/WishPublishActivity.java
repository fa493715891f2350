/*
 * Lets the signed-in user publish a wish to the star held in GlobalCurrentData, with a text, an
 * offered price and an optional wished-for date. onCreate closes the screen at once when there is
 * no star, otherwise wires the date field and the publish button to onClick. The date picker
 * writes mWishDateValue through onDateSet or clears it through its "not limited" button. publish
 * validates the inputs and asks for confirmation. PublishWishAsyncTask then sends the request off
 * the main thread and finishes the activity with RESULT_OK once the server reports success.
 */
package com.obsazo.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.model.UstarItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;

import java.util.Calendar;
import java.util.Locale;

import mobi.melviria.common.app.ToastShow;

/**
 * 许愿: 给 GlobalCurrentData 中的达人发布一个心愿(内容、出价、期望日期, 日期可不限).
 */
public class WishPublishActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

	private static final int MIN_CONTENT_LENGTH = 5;

	private UstarItem mUstarItem;
	private EditText mContent;
	private EditText mPrice;
	private TextView mWishDate;
	/** 期望日期 yyyy-MM-dd, "" 为不限 */
	private String mWishDateValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a star there is no target id for the request, so the activity ends before any
		// layout is set.
		mUstarItem = GlobalCurrentData.getUstar();
		if (mUstarItem == null) {
			finish();
			return;
		}
		setContentView(R.layout.wishpublish);
		setTitleBar(R.id.wishpublish_titlebar);
		TextViewUtil.setText(getTitleBar().getTextTitle(), mUstarItem.nick);
		mContent = (EditText) findViewById(R.id.wishpublish_content);
		mPrice = (EditText) findViewById(R.id.wishpublish_price);
		mWishDate = (TextView) findViewById(R.id.wishpublish_wishdate);
		mWishDate.setOnClickListener(this);
		findViewById(R.id.wishpublish_publish).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wishpublish_wishdate:
			Calendar c = Calendar.getInstance();
			// The picker opens on today's date each time, not on the date picked before.
			DatePickerDialog dialog = new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			// The dialog is passed as its own listener, so the positive button commits the picked
			// date through onDateSet on this activity.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_text_wishpublish_wishdate_ok), dialog);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_text_wishpublish_wishdate_notlimit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// Resetting to "" is how the request says there is no date limit.
							mWishDateValue = "";
							mWishDate.setText(R.string.button_text_wishpublish_wishdate_notlimit);
						}
					});
			dialog.show();
			break;
		case R.id.wishpublish_publish:
			publish();
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, so 0 becomes "01". Locale.US keeps the digits ASCII whatever
		// the device language is.
		mWishDateValue = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
		mWishDate.setText(mWishDateValue);
	}

	/**
	 * 未登录时转到登录; 内容为空或过短、出价不是非负整数时提示, 否则确认后发布. 出价为空即 0.
	 */
	private void publish() {
		// Returns when UserCommon.isLoggedForword reports false, so nothing is validated or sent.
		if (!UserCommon.isLoggedForword(this, 0)) {
			return;
		}
		final String content = mContent.getText().toString().trim();
		String priceText = mPrice.getText().toString().trim();
		int price;
		try {
			// An empty field means a price of 0. Text that is not an int, such as "12a" or a value
			// past Integer.MAX_VALUE, falls to -1 below, and so does a typed "-5". Each of these
			// fails the price check.
			price = priceText.equals("") ? 0 : Integer.parseInt(priceText);
		} catch (NumberFormatException e) {
			price = -1;
		}
		// Checks run in order and only the first failure is shown. For example, "abcd" is trimmed
		// length 4, below MIN_CONTENT_LENGTH, so it gets the too-short message even when the price
		// is also invalid.
		if (content.equals("")) {
			DialogHelper.showDialog(this, R.string.dialog_message_valid_wish_content_empty);
		} else if (content.length() < MIN_CONTENT_LENGTH) {
			DialogHelper.showDialog(this, R.string.dialog_message_valid_wish_content_too_short);
		} else if (price < 0) {
			DialogHelper.showDialog(this, R.string.dialog_message_valid_wish_price_invalid);
		} else {
			// A final copy, so the confirm listener can capture the validated price.
			final int wishPrice = price;
			DialogHelper.showDialog(this, R.string.dialog_message_confirm_publish_wish, null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new PublishWishAsyncTask(content, wishPrice).execute();
						}
					});
		}
	}

	private class PublishWishAsyncTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog mProgress;
		private String mSummary;
		private int mWishPrice;

		PublishWishAsyncTask(String summary, int price) {
			mSummary = summary;
			mWishPrice = price;
		}

		@Override
		protected void onPreExecute() {
			mProgress = DialogHelper.showProgress(WishPublishActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// mWishDateValue is read when the background work runs, not when the task was created.
			return RequestHelper.getPublishWish(WishPublishActivity.this, mUstarItem.id, mSummary, mWishPrice,
					mWishDateValue);
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed before parsing, so a parse failure still clears it.
			mProgress.dismiss();
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(WishPublishActivity.this)) {
					DialogHelper.showDialog(WishPublishActivity.this, R.string.dialog_message_ok_publish_wish_success,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The caller learns of the publish only after the user
									// acknowledges the success dialog.
									setResult(RESULT_OK);
									finish();
								}
							});
				}
			} catch (Exception e) {
				ToastShow.printStackTrace(WishPublishActivity.this, e);
			}
		}
	}
}
