/*
 * Buys the live goods held in LiveCurrentData through a web payment page. onCreate shows the goods
 * and a payment widget cut down to its web options. A submit click stores the chosen company id in
 * mPayMethod and starts an order task, which sends liveid, programmeid and the goods id from a
 * background thread. On a success reply, paymentFlowStart puts the order into GlobalCurrentData
 * and opens the matching page with request code 2305. Only a RESULT_OK for that code marks success
 * for the analytics hooks and closes this screen with RESULT_OK.
 */
package com.obsazo.live.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.AlipayOrderInfo;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.live.helper.LiveCurrentData;
import com.obsazo.live.helper.LiveJsonToItemHelper;
import com.obsazo.live.ui.model.LiveGoods;
import com.obsazo.live.ui.model.LiveOrder;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.BaseActivity;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.util.StringFormat;
import mobi.melviria.common.widget.WidgetPayment;

/**
 * 直播间购买: 显示所选的直播商品(LiveCurrentData.getWsLiveGoods()), 选择支付方式后向服务器下单,
 * 再经直播支付页面(支付宝WAP或财付通WAP)付款. 付款成功时以 RESULT_OK 结束.
 * <p>
 * intent extras: liveid, programmeid
 * </p>
 */
public class LivePurchaseActivity extends BaseActivity implements View.OnClickListener {

	static String tag = LivePurchaseActivity.class.getSimpleName();

	private LiveGoods mLiveGoods;
	private int liveid;
	private int programmeid;

	private TextView live_activity_purchase_livegoods_name;
	private TextView live_activity_purchase_livegoods_price;
	private LinearLayout live_activity_purchase_payment_layout;
	private Button live_activity_purchase_submit_payment;
	private WidgetPayment mWidgetPayment;

	/** The company id of WidgetPayment chosen when the order was submitted. */
	private int mPayMethod;
	private boolean mAnalysisPaymentSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_activity_purchase);
		// Read once here and reused by the order task and by paymentFlowStart, so the goods must
		// be set before this screen opens.
		mLiveGoods = LiveCurrentData.getWsLiveGoods();
		// Missing extras become 0 and are sent to the server as 0.
		liveid = getIntent().getIntExtra("liveid", 0);
		programmeid = getIntent().getIntExtra("programmeid", 0);

		live_activity_purchase_livegoods_name = (TextView) findViewById(R.id.live_activity_purchase_livegoods_name);
		live_activity_purchase_livegoods_price = (TextView) findViewById(R.id.live_activity_purchase_livegoods_price);
		live_activity_purchase_payment_layout = (LinearLayout) findViewById(R.id.live_activity_purchase_payment_layout);
		live_activity_purchase_submit_payment = (Button) findViewById(R.id.live_activity_purchase_submit_payment);
		live_activity_purchase_submit_payment.setOnClickListener(this);

		// 直播商品只有WAP支付页面(LivePayWapAliActivity, LivePayWapTenActivity)
		mWidgetPayment = new WidgetPayment(this);
		// Only the two web options stay visible, matching the two pages that paymentFlowStart can
		// open.
		mWidgetPayment.findViewById(R.id.widget_payment_alipayapp_layout).setVisibility(View.GONE);
		mWidgetPayment.findViewById(R.id.widget_payment_weixin_layout).setVisibility(View.GONE);
		live_activity_purchase_payment_layout.addView(mWidgetPayment);

		live_activity_purchase_livegoods_name.setText(mLiveGoods.getName());
		TextViewUtil.setTextForPrefix(live_activity_purchase_livegoods_price, R.string.prefix_renminbi,
				StringFormat.formatPrice(mLiveGoods.getPrice()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_activity_purchase_submit_payment:
			mPayMethod = mWidgetPayment.getSelectedPaymentCompanyId();
			// -1 means nothing is selected, and the click then only shows a prompt.
			if (mPayMethod == -1) {
				ToastShow.showAlert(this, R.string.live_activity_purchase_choose_payment);
				break;
			}
			new LiveOrderCreateAsyncTask().execute();
			break;
		default:
			break;
		}
	}

	private void paymentFlowStart(String outTradeNo) {
		AlipayOrderInfo alipayOrderInfo = new AlipayOrderInfo("YOUR_ALIPAY_PARTNER_ID", "YOUR_ALIPAY_SELLER_ID");
		alipayOrderInfo.setSubject(mLiveGoods.getName());
		alipayOrderInfo.setBody(mLiveGoods.getSummary());
		// The float price is rounded to a whole number: 5.6 gives 6, and 5.4 gives 5.
		alipayOrderInfo.setTotalfee(Math.round(mLiveGoods.getPrice()));
		alipayOrderInfo.setOutTradeNo(outTradeNo);
		alipayOrderInfo.setNotifyUrl(RequestHelper.getPayWapAliCallbackUrl(this));
		GlobalCurrentData.setAlipayOrderInfo(alipayOrderInfo);
		// Company id 2 opens the Alipay web page, and any other id opens the Tenpay one.
		if (mPayMethod == 2) {
			IntentCommon.startForResult(this, LivePayWapAliActivity.class, 2305);
		} else {
			IntentCommon.startForResult(this, LivePayWapTenActivity.class, 2305);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed payment leaves this screen open, so the user can submit again.
		if (requestCode == 2305 && resultCode == Activity.RESULT_OK) {
			AnalysisHelper.onEvent(this, LivePurchaseActivity.class, "pay_success_livegoods");
			// Set before finish, so that onEventResult reports 1 for this visit.
			mAnalysisPaymentSuccess = true;
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	protected String onEventAction() {
		return "payment";
	}

	@Override
	protected int onEventResult() {
		return mAnalysisPaymentSuccess ? 1 : 0;
	}

	/**
	 * 直播商品下单, 得到支付用的订单号.
	 */
	private class LiveOrderCreateAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(LivePurchaseActivity.this);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; RequestHelper returns null when the request fails.
			return RequestHelper.liveOrderCreate(LivePurchaseActivity.this, liveid, programmeid, mLiveGoods.getId());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closed before parsing, so the dialog goes away on both success and failure.
			mProgressDialog.dismiss();
			try {
				JsonResult jsonResult = new JsonResult(result);
				// Only a success reply leads on to payment; any other reply starts nothing.
				if (jsonResult.isSuccess(LivePurchaseActivity.this)) {
					LiveOrder order = LiveJsonToItemHelper.toLiveOrderItem(jsonResult);
					paymentFlowStart(order.getOutTradeNo());
				}
			} catch (Exception ex) {
				// Any exception while parsing the reply or starting payment is passed to ToastShow
				// rather than thrown.
				ToastShow.printStackTrace(LivePurchaseActivity.this, ex);
			}
		}
	}
}
