/*
 * Edits the remark of the order held in GlobalCurrentData, limited to 140 characters. Typing
 * updates a remaining-count hint through onTextChanged, which also stores the count in mLastWords.
 * publish reads that count to accept or reject the text. On acceptance the trimmed text is written
 * into the shared order object and the activity finishes with RESULT_OK, so the caller sees the
 * change through that same object.
 */
package com.obsazo.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;

/**
 * 订单备注页面.
 * <p>
 * intent extras<br>
 * --
 * </p>
 */
public class OrderRemarkActivity extends BaseActivity implements 
		View.OnClickListener, TextWatcher {
	
	private UserItem mUserItemBase;
	private OrderItem mOrderItem;

	private EditText mContent;
	private TextView mWordsHint;//剩余字数
	private Button mPublish;
	
	private Resources mRes;
	private int mLastWords;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mUserItemBase = GlobalCurrentData.getLogin();
		mOrderItem = GlobalCurrentData.getOrder();
		mRes = getResources();
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.orderremark);
		setTitleBar(R.id.orderremark_titlebar);
		initView();
	}
	
	private void initView() {
		mContent = (EditText) findViewById(R.id.orderremark_content);
		mPublish = (Button) findViewById(R.id.orderremark_publish);
		mWordsHint = (TextView) findViewById(R.id.orderremark_wordshint);

		// The listener is attached before the existing remark is set, so setText fires
		// onTextChanged and the hint and mLastWords reflect the prefilled text from the start.
		mContent.addTextChangedListener(this);
        mPublish.setOnClickListener(this);
        
        if (mOrderItem.remark != null) {
        	mContent.setText(mOrderItem.remark);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.orderremark_publish:
			publish();
			break;
		}
	}

	private void publish() {
		mUserItemBase = GlobalCurrentData.getLogin();
		// Without a logged-in user the tap does nothing and no message is shown.
		if (mUserItemBase == null) {
			return;
		}

		String text = mContent.getText().toString().trim();
		if (text.equals("")) {
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_remark_empty);
		} else if (mLastWords>=0) {
			mOrderItem.remark = text;
			setResult(Activity.RESULT_OK);
			finish();
		} else { //字数超出限制
			DialogHelper.showDialog(this,
					R.string.dialog_message_valid_remark_invalid);
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: 145 characters give -5, which is shown in red and rejected by publish; 140
		// characters give 0, which is still accepted.
		mLastWords = 140 - mContent.getText().toString().length();
		mWordsHint.setText(mLastWords + "");
		if (mLastWords >= 0) {
			mWordsHint.setTextColor(mRes.getColor(R.color.tc_txt_gray56));
		} else {
			mWordsHint.setTextColor(mRes.getColor(R.color.tc_txt_red0));
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void afterTextChanged(Editable s) {}
}
