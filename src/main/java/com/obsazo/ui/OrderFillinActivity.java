/*
 * Lets a logged-in user set the quantity, remark and delivery or mail details for the goods held
 * in GlobalCurrentData, then opens OrderConfirmActivity. onCreate builds a new OrderItem for that
 * user and goods and publishes it with GlobalCurrentData.setOrder. When a sub-screen returns OK,
 * the remark is re-read from that order and the address from mUserItem's delivery fields. On
 * submit, the details are validated by goods type, and the count, amounts, buyer and (for physical
 * goods) logistics are written into the order. An OK result from the confirm screen closes this
 * one with OK too.
 */
package com.obsazo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.AnimationFactory;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.SF;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.util.StringUtil;

public class OrderFillinActivity extends BaseActivity implements View.OnClickListener {
	private TextView orderfillin_count_lbl;
	private RelativeLayout mBuyCountAlterLayout;
	private Button mBuyCountSub;
	private TextView mBuyCount;
	private Button mBuyCountAdd;
	private TextView mBuyCountAlter;
	private RecyclingImageView mGoodsIcon;
	private TextView mGoodsName;
	private TextView mGoodsPrice;
	private TextView mBuyRemark;
	private TextView mRecevinfo;
	private TextView mRecevinfoHint;
	private RelativeLayout mRecevinfoLayout;
	private RelativeLayout mRecevmailLayout;
	private TextView mViewMail;
	private TextView mBuytotal;
	private Button mSubmit;

	/**
	 * This is 1 when the goods count is valid and 0 otherwise. A value of 0 makes the plus and
	 * minus taps do nothing.
	 */
	private int mBuyCountInt;

	private UserItem mUserItem;
	private GoodsItem mGoodsItem;
	private OrderItem mCreatingOrder;
	private LinearLayout mExportLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mUserItem = GlobalCurrentData.getLogin();
		mGoodsItem = GlobalCurrentData.getGoods();
		// The order is created and registered before super.onCreate, so it exists before any view
		// or sub-screen is set up.
		mCreatingOrder = new OrderItem(mUserItem, mGoodsItem, -1);
		GlobalCurrentData.setOrder(mCreatingOrder);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderfillin);
		setTitleBar(R.id.orderfillin_titlebar);
		// If not even one unit can be bought, the activity finishes without building its views.
		if (mGoodsItem.validBuyCount(1)) {
			initView();
		} else {
			finish();
		}
	}

	@Override
	protected int onEventResult() {
		// This counter is incremented on each submit that reaches the confirm screen.
		return mEventResult;
	}

	@Override
	protected String onEventAction() {
		return "single";
	}

	/**
	 * 加载各个控件
	 */
	private void initView() {
		mBuyCountAlter = (TextView) findViewById(R.id.orderfillin_altercount);
		mBuyCountAdd = (Button) findViewById(R.id.orderfillin_altercount_add);
		mBuyCountAlterLayout = (RelativeLayout) findViewById(R.id.orderfillin_altercount_layout);
		mBuyCountSub = (Button) findViewById(R.id.orderfillin_altercount_sub);
		mBuyCount = (TextView) findViewById(R.id.orderfillin_count);
		mGoodsIcon = (RecyclingImageView) findViewById(R.id.orderfillin_goodsicon);
		mGoodsName = (TextView) findViewById(R.id.orderfillin_goodsname);
		mGoodsPrice = (TextView) findViewById(R.id.orderfillin_price);
		mRecevinfo = (TextView) findViewById(R.id.orderfillin_recevinfo);
		mRecevinfoHint = (TextView) findViewById(R.id.orderfillin_recevinfo_hint);
		mRecevinfoLayout = (RelativeLayout) findViewById(R.id.orderfillin_recevinfo_layout);
		mBuyRemark = (TextView) findViewById(R.id.orderfillin_remark);
		mBuytotal = (TextView) findViewById(R.id.orderfillin_total);
		mRecevmailLayout = (RelativeLayout) findViewById(R.id.orderfillin_recevmail_layout);
		mViewMail = (TextView) findViewById(R.id.orderfillin_mail);
		mSubmit = (Button) findViewById(R.id.orderfillin_submit);
		orderfillin_count_lbl = (TextView) findViewById(R.id.orderfillin_count_lbl);
		if (mGoodsItem.isLimitBuyCount() && mGoodsItem.getCanBuyCount() <= 0) {
			finish();
			Logggz.e(getClass().getName(), "正常不应该购买！");
		}
		// When the goods count is invalid, no click listeners are attached, every input is
		// disabled, and a dialog explains why.
		if (mGoodsItem.isCountValid()) {
			mBuyCountAdd.setOnClickListener(this);
			mBuyCountSub.setOnClickListener(this);
			mBuyRemark.setOnClickListener(this);
			mRecevinfoHint.setOnClickListener(this);
			mRecevinfo.setOnClickListener(this);
			mSubmit.setOnClickListener(this);
		} else {
			DialogHelper.showDialog(this, R.string.dialog_message_valid_goods_remain_invalid);
			mBuyCountAdd.setEnabled(false);
			mBuyCountSub.setEnabled(false);
			mBuyRemark.setEnabled(false);
			mViewMail.setEnabled(false);
			mRecevinfoHint.setEnabled(false);
			mRecevinfo.setEnabled(false);
			mSubmit.setEnabled(false);
		}

		mGoodsIcon.loadUrl(mGoodsItem.viewImage, ImageLoaderOptionsHelper.getOptionsGoodsDisplay());
		mGoodsName.setText(mGoodsItem.name);
		TextViewUtil.setTextForPrefix(mGoodsPrice, R.string.prefix_renminbi, mGoodsItem.price);

		// Starting the count at 1 with 5 remaining enables plus and disables minus. With 1
		// remaining, both are disabled.
		mBuyCountInt = mGoodsItem.isCountValid() ? 1 : 0;
		switchEnabledBuyCountButton();
		mBuyCountAlter.setText("" + mBuyCountInt);
		mBuyCount.setText("" + mBuyCountInt);

		// The total is the count times the unit price. For example, 3 at 20 shows 60 after the
		// currency prefix.
		TextViewUtil.setTextForPrefix(mBuytotal, R.string.prefix_renminbi, mBuyCountInt * mGoodsItem.price);

		// 备注
		if (mCreatingOrder.remark != null) {
			mBuyRemark.setText("" + mCreatingOrder.remark);
		}

		// Physical goods show the delivery row. All other types show the mail row, pre-filled from
		// the user.
		if (GoodsItem.TYPE_PHYSICAL == mGoodsItem.goodsTypeId) {
			// 实物展示收货信息
			mRecevmailLayout.setVisibility(View.GONE);
			mRecevinfoLayout.setVisibility(View.VISIBLE);
			if (mUserItem.diAddress != null) {
				mRecevinfoHint.setHint("");
				// Contact, address and lead time are joined with the localized comma. The row
				// appears only when an address is already known.
				mRecevinfo.setText(mUserItem.diContact + getString(R.string.symbol_comma) + mUserItem.diAddress + getString(R.string.symbol_comma) + mUserItem.diLeadtime);
				mRecevinfo.setVisibility(View.VISIBLE);
			}
		} else {
			// 非实物填写邮箱信息
			mRecevinfoLayout.setVisibility(View.GONE);
			mRecevmailLayout.setVisibility(View.VISIBLE);
			TextViewUtil.setText(mViewMail, mUserItem.mail);
		}

		// Voice and video goods show the count as a fixed label. Other types get the plus and
		// minus control.
		if (GoodsItem.TYPE_INAPP_VOICE == mGoodsItem.goodsTypeId || GoodsItem.TYPE_INAPP_VIDEO == mGoodsItem.goodsTypeId) {
			mBuyCountAlterLayout.setVisibility(View.GONE);
			mBuyCount.setVisibility(View.VISIBLE);
		} else {
			mBuyCountAlterLayout.setVisibility(View.VISIBLE);
			mBuyCount.setVisibility(View.GONE);
		}

		// For voice, video and onsite goods, the remark hint includes the goods owner's nick.
		// Every other type gets an empty hint.
		switch (mGoodsItem.goodsTypeId) {
			case GoodsItem.TYPE_INAPP_VOICE:
				mBuyRemark.setHint(StringFormat.format(this, R.string.format_goodsfillin_remark_hint_voice, mGoodsItem.owner.nick));
				break;
			case GoodsItem.TYPE_INAPP_VIDEO:
				mBuyRemark.setHint(StringFormat.format(this, R.string.format_goodsfillin_remark_hint_video, mGoodsItem.owner.nick));
				break;
			case GoodsItem.TYPE_ONSITE:
				mBuyRemark.setHint(StringFormat.format(this, R.string.format_goodsfillin_remark_hint_onsite, mGoodsItem.owner.nick));
				break;
			default:
				mBuyRemark.setHint("");
				break;
		}
		//动画
		mExportLinearLayout = (LinearLayout) findViewById(R.id.orderfillin_export_main);
		mExportLinearLayout.startAnimation(AnimationFactory.getConfirm(this));

	}

	/**
	 * @Title: switchEnabledBuyCountButton
	 * @Description: 切换购买数量按钮使用状态
	 */
	private void switchEnabledBuyCountButton() {
		// Plus stays enabled while the count is below the remaining stock, and minus while the
		// count is above 1. For example, a count of 5 with 5 remaining disables plus.
		mBuyCountAdd.setEnabled(mBuyCountInt < mGoodsItem.getRemainCount());
		mBuyCountSub.setEnabled(mBuyCountInt > 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.orderfillin_altercount_add:
				if (mBuyCountInt != 0) {
					// If validBuyCount rejects count+1 while stock remains, a dialog shows
					// getMaxBuyCount. When getHasBuyCount is positive, that figure is appended as
					// a suffix. If stock is used up, no dialog appears and only the buttons
					// refresh.
					if (mGoodsItem.validBuyCount(mBuyCountInt + 1)) {
						mBuyCountInt += 1;
						mBuyCountAlter.setText("" + mBuyCountInt);
						TextViewUtil.setTextForPrefix(mBuytotal, R.string.prefix_renminbi, mBuyCountInt * mGoodsItem.price);
					} else if (mBuyCountInt < mGoodsItem.getRemainCount()) {
						if (mGoodsItem.getHasBuyCount() > 0) {
							StringBuilder sb = new StringBuilder(String.valueOf(StringFormat.format(this, R.string.dialog_message_orderfill_maxbuycount_format, mGoodsItem.getMaxBuyCount())));
							sb.append(StringFormat.format(this, R.string.dialog_message_orderfill_maxbuycount_format_suffix, mGoodsItem.getHasBuyCount()));
							DialogHelper.showDialog(this, sb.toString());
						} else {
							DialogHelper.showDialog(this, StringFormat.format(this, R.string.dialog_message_orderfill_maxbuycount_format, mGoodsItem.getMaxBuyCount()));
						}
					}
					switchEnabledBuyCountButton();
				}

				break;
			case R.id.orderfillin_altercount_sub:
				if (mBuyCountInt != 0) {
					if (mBuyCountInt > 1) {
						mBuyCountInt -= 1;
						mBuyCountAlter.setText("" + mBuyCountInt);
						TextViewUtil.setTextForPrefix(mBuytotal, R.string.prefix_renminbi, mBuyCountInt * mGoodsItem.price);
					}
					switchEnabledBuyCountButton();
				}

				break;
			case R.id.orderfillin_remark:
				// The result arrives in onActivityResult under FILL_REMARK, which reloads the text
				// from mCreatingOrder.remark.
				IntentCommon.startForResult(this, OrderRemarkActivity.class, SF.RequestCode.FILL_REMARK);
				break;
			case R.id.orderfillin_recevinfo_hint:
			case R.id.orderfillin_recevinfo:
				IntentCommon.startForResult(this, FillLogisticActivity.class, SF.RequestCode.BIND_ADDRESS);
				break;
			case R.id.orderfillin_submit:
				// Validation comes first. The user is then pushed to the local info, and only
				// after that is the order filled.
				if (validOrderInfo()) {
					GlobalCurrentData.updateCurrentLocalInfo(mUserItem);
					if (validCanBuyCount()) {
						mCreatingOrder.count = mBuyCountInt;
						// The order amount uses the same formula as the displayed total. For
						// example, 20 times 3 gives 60.
						mCreatingOrder.amounts = mGoodsItem.price * mBuyCountInt;
						mCreatingOrder.buyer = mUserItem;
						if (mGoodsItem.goodsTypeId == GoodsItem.TYPE_PHYSICAL) {
							// Logistics details are copied from the user only for physical goods.
							mCreatingOrder.logistics(mUserItem);
						}
						mEventResult++;
						// REQUEST_CODE_CLICK_SUBMIT_GOODS must match onActivityResult, where
						// RESULT_OK also closes this screen with RESULT_OK.
						IntentCommon.startForResult(this, OrderConfirmActivity.class, UserCommon.REQUEST_CODE_CLICK_SUBMIT_GOODS);
					}
				}
				break;
		}
	}

	private boolean validOrderInfo() {
		boolean isValid = false;
		if (GoodsItem.TYPE_PHYSICAL == mGoodsItem.goodsTypeId) {// 实物需要填写收货信息
			// Physical goods need a delivery address on the user before the order can go on.
			if (mUserItem.diAddress == null) {
				DialogHelper.showDialog(this, R.string.dialog_message_valid_recevinfo_empty);
			}else{
				isValid = true;
			}
		} else {// 非实物需要填写留言(备注)和邮箱
			// A remark of only spaces counts as empty. For example, "  " trims to "" and fails.
			if (mCreatingOrder.remark == null || mCreatingOrder.remark.trim().equals("")) {// 备注为null时，可能为空格
				DialogHelper.showDialog(OrderFillinActivity.this, R.string.dialog_message_valid_remark0_empty);
			} else {
				// The mail is stored on the user before it is checked, so a rejected mail still
				// stays on mUserItem.
				mUserItem.mail = mViewMail.getText().toString();
				if (StringUtil.isNullOrWhiteSpace(mUserItem.mail)) {// 邮箱不能为空
					DialogHelper.showDialog(this, R.string.dialog_message_valid_mail_empty);
					mViewMail.requestFocus();
				} else if (!StringUtil.isEmail(mUserItem.mail)) {// 请输入合法的邮箱
					DialogHelper.showDialog(this, R.string.dialog_message_valid_mail_invalid);
					mViewMail.requestFocus();
				}else{
					isValid = true;
				}
			}
		}
		return isValid;
	}
	private boolean validCanBuyCount(){
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing. FILL_REMARK and BIND_ADDRESS match the remark and
		// logistics screens started in onClick.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SF.RequestCode.FILL_REMARK:// 留言,确认改变后的备注
					// The remark is read from the shared order, not from the result Intent.
					mBuyRemark.setText("" + mCreatingOrder.remark);
					break;
				case SF.RequestCode.BIND_ADDRESS:// 填写地址信息
					mRecevinfoHint.setHint("");
					mRecevinfo.setVisibility(View.VISIBLE);
					// The address line is rebuilt from mUserItem's fields here, using a literal
					// full-width comma as the separator.
					mRecevinfo.setText(mUserItem.diContact + "，" + mUserItem.diAddress + "，" + mUserItem.diLeadtime);
					break;
				case UserCommon.REQUEST_CODE_CLICK_SUBMIT_GOODS:
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
