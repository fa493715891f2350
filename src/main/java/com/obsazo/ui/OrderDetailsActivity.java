/*
 * Shows one order taken from GlobalCurrentData and drives it through confirmation, creation,
 * payment, cancellation and follow-up actions. onCreate renders the order at once when it is still
 * local (status -1) or already has details; otherwise LoadDetailsAsyncTask fetches, stores and
 * renders it first. initShow is re-run after every state change to rebuild which views show.
 * Confirming runs OrderCreateAsyncTask, which moves the order to status 1 and goes straight into
 * paymentFlowStart. Payment either opens a web payment screen whose result arrives in
 * onActivityResult, or signs the order for the Alipay app, whose result string arrives in
 * mHandler; both success paths end in paymentSuccess, which reports the payment through
 * OrderPaymentAsyncTask.
 */
package com.obsazo.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.AlipayHelper;
import com.alipay.android.app.AlipayOrderInfo;
import com.alipay.android.app.BaseHelper;
import com.alipay.android.app.MobileSecurePayHelper;
import com.alipay.android.app.MobileSecurePayer;
import com.alipay.android.app.ResultChecker;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.ActivitySet;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.db.OrderDBAdapter;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.share.ShareHelper;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.DialogHelper;
import com.obsazo.widget.TextViewUtil;

import java.net.URLEncoder;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.app.ToastShow;
import mobi.melviria.common.sqlite.Where;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

/**
 * Also serves as the click listener for every clickable view it wires up; onClick dispatches on
 * the view id.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by mHandler and onDestroy.
	 */
	static String tag = OrderDetailsActivity.class.getName();

	/**
	 * Taken from GlobalCurrentData in onCreate; LoadDetailsAsyncTask copies fetched fields into
	 * this same instance rather than replacing it, then stores it back globally.
	 */
	private OrderItem mOrderItem;

	private RecyclingImageView goodsicon;
	private TextView goodsname;
	private TextView price;
	private TextView count;
	private TextView total;

	private TextView delivery;

	private TextView remark;

	private LinearLayout logistics_layout;
	private TextView company;
	private TextView orderno;

	private LinearLayout buyerinfo_layout;
	private TextView buyername;
	private TextView buyermail;

	private LinearLayout consignee_layout;
	private TextView address;
	private TextView contact;
	private TextView telphone;

	private LinearLayout payment_layout;
	/**
	 * These three checkboxes are used as a single-choice group by onClick, and paymentFlowStart
	 * reads which one is checked.
	 */
	private CheckBox orderdetails_payment_alipaywap_radio;
	private CheckBox orderdetails_payment_tenpaywap_radio;
	private CheckBox orderdetails_payment_alipayapp_radio;
	private RelativeLayout orderdetails_payment_alipaywap_layout;
	private RelativeLayout orderdetails_payment_tenpaywap_layout;
	private RelativeLayout orderdetails_payment_alipayapp_layout;

	private Button confirm;
	private Button payment;// 付款
	private Button cancell;
	private Button actmake;
	private Button actplay;

	private TextView order_buygoods;

	/**
	 * Built by paymentFlowStart; OrderPaymentAsyncTask and the package receiver both read it, so
	 * they rely on a payment flow having been started.
	 */
	private AlipayOrderInfo mAlipayOrderInfo;
	/**
	 * Payment method code sent by OrderPaymentAsyncTask: paymentFlowStart sets 2 for alipaywap, 4
	 * for tenpaywap and 1 for the app path, which is also the default.
	 */
	private int mPayMethod = 1;
	private UserItem mUserItem;
	
	/**
	 * Set once the server confirms creation; mAnalysisOrderPaymentSuccess is set in paymentSuccess
	 * and read by onEventResult.
	 */
	protected boolean mAnalysisOrderCreateSuccess;
	protected boolean mAnalysisOrderPaymentSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an order there is nothing to show, so the activity closes; alipayInit still runs
		// below, which keeps the unregister in onDestroy matched.
		if ((mOrderItem = GlobalCurrentData.getOrder()) == null) {
			finish();
		} else {
			mUserItem = GlobalCurrentData.getLogin();

			setContentView(R.layout.orderdetails);

			setTitleBar(R.id.orderdetails_titlebar);

			initView();

			// Status -1 marks an order not yet created on the server, so there is nothing to fetch
			// and the local data is rendered.
			if (mOrderItem.status() == -1) {
				initShow();
			} else {
				if (mOrderItem.$hasDetails()) {
					initShow();
				} else {
					// The task calls initShow itself once the details arrive.
					new LoadDetailsAsyncTask().execute();
				}
			}
		}

		alipayInit();
	}

	private void initView() {
		getTitleBar().getButtonRight().setOnClickListener(this);

		goodsicon = (RecyclingImageView) findViewById(R.id.orderdetails_goodsicon);
		goodsname = (TextView) findViewById(R.id.orderdetails_goodsname);
		price = (TextView) findViewById(R.id.orderdetails_price);
		count = (TextView) findViewById(R.id.orderdetails_count);
		total = (TextView) findViewById(R.id.orderdetails_total);
		remark = (TextView) findViewById(R.id.orderdetails_remark);
		buyerinfo_layout = (LinearLayout) findViewById(R.id.orderdetails_buyerinfo_layout);
		buyername = (TextView) findViewById(R.id.orderdetails_buyername);
		buyermail = (TextView) findViewById(R.id.orderdetails_buyermail);
		consignee_layout = (LinearLayout) findViewById(R.id.orderdetails_consignee_layout);
		address = (TextView) findViewById(R.id.orderdetails_address);
		contact = (TextView) findViewById(R.id.orderdetails_contact);
		telphone = (TextView) findViewById(R.id.orderdetails_telphone);
		delivery = (TextView) findViewById(R.id.orderdetails_delivery);
		logistics_layout = (LinearLayout) findViewById(R.id.orderdetails_logistics_layout);
		company = (TextView) findViewById(R.id.orderdetails_company);
		orderno = (TextView) findViewById(R.id.orderdetails_orderno);
		payment_layout = (LinearLayout) findViewById(R.id.orderdetails_payment_layout);
		orderdetails_payment_alipaywap_radio = (CheckBox) findViewById(R.id.orderdetails_payment_alipaywap_radio);
		orderdetails_payment_tenpaywap_radio = (CheckBox) findViewById(R.id.orderdetails_payment_tenpaywap_radio);
		orderdetails_payment_alipayapp_radio = (CheckBox) findViewById(R.id.orderdetails_payment_alipayapp_radio);
		orderdetails_payment_alipaywap_radio.setOnClickListener(this);
		orderdetails_payment_tenpaywap_radio.setOnClickListener(this);
		orderdetails_payment_alipayapp_radio.setOnClickListener(this);
		orderdetails_payment_alipaywap_layout = (RelativeLayout) findViewById(R.id.orderdetails_payment_alipaywap_layout);
		orderdetails_payment_tenpaywap_layout = (RelativeLayout) findViewById(R.id.orderdetails_payment_tenpaywap_layout);
		orderdetails_payment_alipayapp_layout = (RelativeLayout) findViewById(R.id.orderdetails_payment_alipayapp_layout);
		orderdetails_payment_alipaywap_layout.setOnClickListener(this);
		orderdetails_payment_tenpaywap_layout.setOnClickListener(this);
		orderdetails_payment_alipayapp_layout.setOnClickListener(this);
		confirm = (Button) findViewById(R.id.orderdetails_confirm);
		payment = (Button) findViewById(R.id.orderdetails_payment);
		cancell = (Button) findViewById(R.id.orderdetails_cancell);
		actmake = (Button) findViewById(R.id.orderdetails_actmake);
		actplay = (Button) findViewById(R.id.orderdetails_actplay);
	}

	/**
	 * Fills the views from mOrderItem and rebuilds the action buttons; it hides all of them first
	 * so repeated calls after cancel, payment or reload leave no stale buttons.
	 */
	private void initShow() {

		goodsicon.loadUrl(mOrderItem.getImageDisplay(), ImageLoaderOptionsHelper.getOptionsGoodsDisplay());
		TextViewUtil.setText(goodsname, mOrderItem.goods.name);

		TextViewUtil.setTextForPrefix(price, R.string.prefix_renminbi, mOrderItem.goods.price);
		TextViewUtil.setTextForPrefix(total, R.string.prefix_renminbi, mOrderItem.amounts);

		// goodsTypeId 1 uses the ming unit suffix; every other type uses ge.
		if (mOrderItem.goods.goodsTypeId == 1) {
			TextViewUtil.setTextForSuffix(count, mOrderItem.count, R.string.suffix_unit_ming);
		} else {
			TextViewUtil.setTextForSuffix(count, mOrderItem.count, R.string.suffix_unit_ge);
		}

		TextViewUtil.setText(remark, mOrderItem.remark);

		// Type 2 orders show consignee and delivery fields from logistics() in place of the buyer
		// block; buyer fields stay untouched when there is no buyer.
		if (mOrderItem.goods.goodsTypeId == 2) {
			buyerinfo_layout.setVisibility(View.GONE);

			consignee_layout.setVisibility(View.VISIBLE);
			TextViewUtil.setText(address, mOrderItem.logistics().address);
			TextViewUtil.setText(contact, mOrderItem.logistics().contact);
			TextViewUtil.setText(telphone, mOrderItem.logistics().telphone);
			TextViewUtil.setText(delivery, mOrderItem.logistics().leadtime);
		} else {
			buyerinfo_layout.setVisibility(View.VISIBLE);

			if (mOrderItem.buyer != null) {
				TextViewUtil.setText(buyername, mOrderItem.buyer.nick);
				TextViewUtil.setText(buyermail, mOrderItem.buyer.mail);
			}
		}

		payment_layout.setVisibility(View.GONE);

		confirm.setVisibility(View.GONE);
		payment_layout.setVisibility(View.GONE);
		payment.setVisibility(View.GONE);
		cancell.setVisibility(View.GONE);
		actmake.setVisibility(View.GONE);
		actplay.setVisibility(View.GONE);

		// Status -1 offers the payment choice and the confirm button that leads to creation;
		// status 1 offers payment and cancel.
		if (mOrderItem.status() == -1) {
			payment_layout.setVisibility(View.VISIBLE);

			confirm.setOnClickListener(this);
			confirm.setVisibility(View.VISIBLE);
			getTitleBar().getTextTitle().setText(R.string.title_orderconfirm);
		} else {
			switch (mOrderItem.status()) {
			case 1:
				payment_layout.setVisibility(View.VISIBLE);

				payment.setOnClickListener(this);
				payment.setVisibility(View.VISIBLE);

				cancell.setOnClickListener(this);
				cancell.setVisibility(View.VISIBLE);
				break;

			// For type 2, logistics company and number appear only at status 3 or 4. For types 3
			// and 4, the make button appears only at status 2 for a user whose isStar is true, and
			// the play button at status 3 or 4. Any other type or status shows no action button.
			case 2:
			case 3:
			case 4:

				if (mOrderItem.goods.goodsTypeId == 2) {
					if ((mOrderItem.status() == 3) || (mOrderItem.status() == 4)) {
						logistics_layout.setVisibility(View.VISIBLE);
						TextViewUtil.setText(company, mOrderItem.logistics().company);
						TextViewUtil.setText(orderno, mOrderItem.logistics().orderno);
					}
				} else if ((mOrderItem.goods.goodsTypeId == 4) || (mOrderItem.goods.goodsTypeId == 3)) {

					if (mUserItem.isStar()) {
						if (mOrderItem.status() == 2) {
							actmake.setOnClickListener(this);
							actmake.setVisibility(View.VISIBLE);
						}
					}
					if ((mOrderItem.status() == 3) || (mOrderItem.status() == 4)) {
						actplay.setOnClickListener(this);
						actplay.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Row layout and checkbox share a case, so tapping either checks that option alone. A
		// CheckBox toggles itself before its listener runs, so setChecked(true) re-checks one that
		// was tapped while already checked.
		case R.id.orderdetails_payment_alipaywap_layout:
		case R.id.orderdetails_payment_alipaywap_radio: {
			orderdetails_payment_alipaywap_radio.setChecked(true);
			orderdetails_payment_tenpaywap_radio.setChecked(false);
			orderdetails_payment_alipayapp_radio.setChecked(false);
		}
			break;
		case R.id.orderdetails_payment_tenpaywap_layout:
		case R.id.orderdetails_payment_tenpaywap_radio: {
			orderdetails_payment_alipaywap_radio.setChecked(false);
			orderdetails_payment_tenpaywap_radio.setChecked(true);
			orderdetails_payment_alipayapp_radio.setChecked(false);
		}
			break;
		case R.id.orderdetails_payment_alipayapp_layout:
		case R.id.orderdetails_payment_alipayapp_radio: {
			orderdetails_payment_alipaywap_radio.setChecked(false);
			orderdetails_payment_tenpaywap_radio.setChecked(false);
			orderdetails_payment_alipayapp_radio.setChecked(true);
		}
			break;

		// Both buttons go through confirmSubmitOrder, which picks creation or payment from the
		// order status.
		case R.id.orderdetails_payment:
		case R.id.orderdetails_confirm:
			confirmSubmitOrder();
			break;

		case R.id.orderdetails_cancell:

			// Cancellation runs only after the user confirms in the dialog.
			DialogHelper.showDialog(this, R.string.dialog_message_confirm_order_calcel, null,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new OrderCancelAsyncTask().execute();
				}
			});
			break;

		case R.id.orderdetails_actmake:

			// Request code 1026; an OK result from either make screen is passed up and closes this
			// screen in onActivityResult.
			if (mOrderItem.goods.goodsTypeId == 3) {

				IntentCommon.startForResult(this, VoiceMakeActivity.class, 1026);
			} else if (mOrderItem.goods.goodsTypeId == 4) {

				IntentCommon.startForResult(this, VideoMakeActivity.class, 1026);
			}
			break;

		case R.id.orderdetails_actplay:

			// Play screens are started without waiting for a result.
			if (mOrderItem.goods.goodsTypeId == 3) {
				IntentCommon.startReOrderToFront(this, VoicePlayActivity.class);
			} else if (mOrderItem.goods.goodsTypeId == 4) {
				IntentCommon.startReOrderToFront(this, VideoPlayActivity.class);
			}
			break;

		case R.id.titlebar_right:
			share();
			break;
		default:
			break;
		}
	}

	/**
	 * Status -1 needs creation first, and OrderCreateAsyncTask continues into paymentFlowStart on
	 * success; status 1 is already created, so payment starts at once. Other statuses do nothing.
	 */
	private void confirmSubmitOrder() {

		switch (mOrderItem.status()) {

		case -1:

			DialogHelper.showDialog(this, R.string.dialog_message_confirm_submit_order, null,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new OrderCreateAsyncTask().execute();
				}
			});
			break;
		case 1:
			paymentFlowStart();
			break;
		default:
			break;
		}
	}

	/**
	 * Shares only when isLoggedForword returns true; any exception is logged instead of ending the
	 * screen.
	 */
	private void share() {

		try {
			if (UserCommon.isLoggedForword(this, 1793)) {
				new ShareHelper().shareGoods(
						this,
						mOrderItem.goods,
						StringFormat.format(this, R.string.share_buyed_goods, mOrderItem.goods.owner.nick,
								mOrderItem.goods.name));
			}
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	/**
	 * Builds mAlipayOrderInfo from the goods name, buyer nick (empty when there is no buyer),
	 * order id, amount and out trade number, then branches on the checked option. The two web
	 * options store the info in GlobalCurrentData and start their screen with request code 2305;
	 * the app option signs and hands it off directly. With no option checked, only the title
	 * changes.
	 */
	private void paymentFlowStart() {

		ActivitySet.orderCreateSuccess();
		getTitleBar().getTextTitle().setText(R.string.title_orderdetails);

		mAlipayOrderInfo = new AlipayOrderInfo("YOUR_ALIPAY_PARTNER_ID", "YOUR_ALIPAY_SELLER_ID");
		mAlipayOrderInfo.setSubject(mOrderItem.goods.name);
		mAlipayOrderInfo.setBody(StringFormat.format(this, R.string.format_orderconfirm_alipayorder_subject,
				mOrderItem.buyer != null ? mOrderItem.buyer.nick : "", mOrderItem.id));

		mAlipayOrderInfo.setTotalfee(mOrderItem.amounts);
		mAlipayOrderInfo.setOutTradeNo(mOrderItem.getOutTradeNo());

		if (orderdetails_payment_alipaywap_radio.isChecked()) {
			mPayMethod = 2;
			mAlipayOrderInfo.setNotifyUrl(RequestHelper.getPayWapAliCallbackUrl(this));
			GlobalCurrentData.setAlipayOrderInfo(mAlipayOrderInfo);
			IntentCommon.startForResult(this, PayWapAliActivity.class, 2305);
		} else if (orderdetails_payment_tenpaywap_radio.isChecked()) {
			mPayMethod = 4;
			mAlipayOrderInfo.setNotifyUrl(RequestHelper.getPayWapAliCallbackUrl(this));
			GlobalCurrentData.setAlipayOrderInfo(mAlipayOrderInfo);
			IntentCommon.startForResult(this, PayWapTenActivity.class, 2305);
		} else if (orderdetails_payment_alipayapp_radio.isChecked()) {
			mPayMethod = 1;
			// Only the app path gets a notify URL built from the out trade number.
			mAlipayOrderInfo.setNotifyUrl(RequestHelper.getPayAppAliAsyncCallbackUrl(this, mOrderItem.getOutTradeNo()));
			performAliPayApp(mAlipayOrderInfo);
		}
	}

	/**
	 * Single waiting dialog for the app payment; closeProgress dismisses and clears it.
	 */
	private ProgressDialog mProgress = null;
	/**
	 * When the installed package is com.alipay.android.app and an order info has already been
	 * built, the app payment is retried with it.
	 */
	private BroadcastReceiver mPackageInstallationListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String packageName = intent.getDataString();
			if (TextUtils.equals(packageName, "package:com.alipay.android.app") && mAlipayOrderInfo != null) {
				performAliPayApp(mAlipayOrderInfo);
			}
		}
	};

	/**
	 * Registered on every onCreate path and unregistered through alipayDeInit in onDestroy.
	 */
	private void alipayInit() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		registerReceiver(mPackageInstallationListener, filter);
	}

	/**
	 * An exception from unregisterReceiver is swallowed and skips closeProgress.
	 */
	private void alipayDeInit() {
		try {
			unregisterReceiver(mPackageInstallationListener);
			closeProgress();
		} catch (Exception e) {
		}
	}

	/**
	 * Shared end point of both payment paths: flags the analytics result, tells the user, reports
	 * the payment to the server and re-renders.
	 */
	private void paymentSuccess() {
		
		AnalysisHelper.onEvent(this, OrderDetailsActivity.class, "pay_success_goods");
		mAnalysisOrderPaymentSuccess = true;
		
		DialogHelper.showDialog(this, R.string.dialog_message_ok_order_paymnet_success);
		new OrderPaymentAsyncTask().execute();
		initShow();
	}

	/**
	 * Does nothing more when detectMobile_sp returns false. Otherwise it checks the partner and
	 * seller configuration, signs the order string with RSA, URL-encodes the signature as UTF-8
	 * and appends it in quotes plus the sign type. The result comes back to mHandler as message
	 * what 1.
	 */
	private void performAliPayApp(AlipayOrderInfo aliOrderInfo) {

		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist) {
			if (!AlipayHelper.checkInfo("YOUR_ALIPAY_PARTNER_ID", "YOUR_ALIPAY_SELLER_ID")) {

				DialogHelper.showDialog(this, R.string.dialog_message_valid_alipay_config_error);
				return;
			}

			try {
				String orderInfo = aliOrderInfo.toString();
				Logggz.v("orderInfo:", orderInfo);

				String strsign = URLEncoder.encode(AlipayHelper.signByRSA("YOUR_RSA_PRIVATE_KEY", orderInfo), "UTF-8");
				Logggz.v("sign:", strsign);
				String info = orderInfo + "&sign=" + "\"" + strsign + "\"" + "&" + AlipayHelper.getSignTypeRSA();
				Logggz.v("info:", info);
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(info, mHandler, 1, this);

				// When the request was accepted, any earlier waiting dialog is closed first so
				// only one stays open.
				if (bRet) {

					closeProgress();

					mProgress = DialogHelper.showProgress(this, R.string.dialog_message_await_paymenting);
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(this, ex);
			}
		}
	}

	/**
	 * A failing dismiss is only logged, and mProgress then keeps its old value.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			Logggz.printStackTrace(e);
		}
	}

	/**
	 * Receives the app payment result string in msg.obj; only what 1 is handled, by closing the
	 * waiting dialog and parsing the trade status.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The outer catch logs any exception that escapes the inner handling, including from
			// the cast.
			try {
				String strRet = (String) msg.obj;

				Logggz.e(tag, strRet);
				switch (msg.what) {
				case 1: {
					closeProgress();

					BaseHelper.log(tag, strRet);

					try {
						// 处理交易结果

						String tradeStatus = "resultStatus={";
						// Takes the text between "resultStatus={" and "};memo=". For
						// "resultStatus={9000};memo={...}" the start is 0 + 14 = 14 and the end is
						// 18, giving "9000". If a marker is missing, substring throws and the
						// catch below re-renders.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// A checkSign result of 1 shows the failure dialog, and the break leaves
						// the switch without touching the order.
						ResultChecker resultChecker = new ResultChecker(strRet);

						int retVal = resultChecker.checkSign();

						if (retVal == 1) {

							DialogHelper.showDialog(OrderDetailsActivity.this, R.string.check_sign_failed);
							break;
						}

						// Only status 9000 counts as paid; anything else is logged and the screen
						// re-rendered.
						if (tradeStatus.equals("9000")) {
							paymentSuccess();
						} else {
							Logggz.e(tag, getString(R.string.dialog_message_ok_order_paymnet_failure) + strRet);
							initShow();
						}
					} catch (Exception e) {

						Logggz.printStackTrace(e);

						initShow();
						Logggz.e(tag, strRet);
					}
					break;
				}
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				Logggz.printStackTrace(e);
			}
		}
	};

	@Override
	protected String onEventAction() {
		return "payment";
	}

	/**
	 * Reports 1 only after paymentSuccess has run.
	 */
	@Override
	protected int onEventResult() {
		return mAnalysisOrderPaymentSuccess ? 1 : 0;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		alipayDeInit();
		Logggz.v(tag, "onDestroy");
	}

	/**
	 * A resultCode of -1 is Activity.RESULT_OK: 2305 comes from the web payment screens, 1026 from
	 * the make screens. A resultCode of 2306 from any request re-renders.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (-1 == resultCode) {
			switch (requestCode) {
			case 2305:

				paymentSuccess();
				break;

			case 1026:

				setResult(-1);
				finish();
				break;
			default:
				break;
			}
		} else if (2306 == resultCode) {

			initShow();
		}
	}

	/**
	 * Fetches the order by id, copies the result into mOrderItem, upserts it in the order database
	 * keyed by id, marks it detailed, stores it globally and renders. The dialog is dismissed
	 * after the try, so it closes even when parsing throws.
	 */
	private class LoadDetailsAsyncTask extends AsyncTask<Integer, Integer, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(OrderDetailsActivity.this);
		}

		@Override
		protected String doInBackground(Integer... params) {
			return RequestHelper.getOrderDetails(OrderDetailsActivity.this, mOrderItem.id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(OrderDetailsActivity.this)) {
					OrderItem item = JsonToItemHelper.toOrderItem(jsonResult);
					item.copyto(mOrderItem);
					OrderDBAdapter.getInstance(OrderDetailsActivity.this).existsUpdateOrInsert(mOrderItem,
							new Where("id", Long.valueOf(mOrderItem.id)));
					mOrderItem.$hasDetails(true);
					GlobalCurrentData.setOrder(mOrderItem);
					
					initShow();
				}

			} catch (Exception ex) {
				ToastShow.printStackTrace(OrderDetailsActivity.this, ex);
			}

			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Sends mOrderItem.reason for this order; on success passes OK to the caller and closes.
	 */
	private class OrderReasonAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(OrderDetailsActivity.this,
					R.string.dialog_message_await_order_canceling);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getOrderReason(OrderDetailsActivity.this, mOrderItem.id, mOrderItem.reason);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			mProgressDialog = null;

			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(OrderDetailsActivity.this)) {
					setResult(-1);
					finish();
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(OrderDetailsActivity.this, ex);
			}
		}
	}

	/**
	 * Creates the order on the server from the current user's id and mail plus the order's goods,
	 * count, amount, remark and logistics fields.
	 */
	private class OrderCreateAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(OrderDetailsActivity.this,
					R.string.dialog_message_await_order_creating);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getOrderCreate(OrderDetailsActivity.this, mUserItem.id, mOrderItem.goods.id,
					mOrderItem.count, mOrderItem.amounts, mOrderItem.remark, mUserItem.mail,
					mOrderItem.logistics().address, mOrderItem.logistics().contact, mOrderItem.logistics().telphone,
					mOrderItem.logistics().leadtime);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(OrderDetailsActivity.this)) {
					
					mAnalysisOrderCreateSuccess = true;
					
					// Only id, creation time and out trade number come from the server; status 1
					// is set locally, which makes confirmSubmitOrder treat later taps as payment.
					OrderItem item = JsonToItemHelper.toOrderItem(jsonResult);
					mOrderItem.id = item.id;
					mOrderItem.status(1);
					mOrderItem.timeCreate = item.timeCreate;
					mOrderItem.setOutTradeNo(item.getOutTradeNo());
					mOrderItem.goods.orderCreate(mOrderItem);
					// Goes straight into payment with whichever option is checked at this moment.
					paymentFlowStart();
				}
			} catch (Exception ex) {
				ToastShow.printStackTrace(OrderDetailsActivity.this, ex);
			}
		}
	}

	/**
	 * Cancels on the server and, on success, passes OK to the caller while staying open.
	 */
	private class OrderCancelAsyncTask extends AsyncTask<String, Integer, String> {

		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = DialogHelper.showProgress(OrderDetailsActivity.this,
					R.string.dialog_message_await_order_canceling);
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getOrderCancel(OrderDetailsActivity.this, mOrderItem.id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			mProgressDialog = null;

			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(OrderDetailsActivity.this)) {
					DialogHelper.showDialog(OrderDetailsActivity.this, R.string.dialog_message_orderdetails_cancel_ok);
					
					setResult(-1);
					
					mOrderItem.goods.orderCancel(mOrderItem);
					
					// The global goods gets the same update only when it is a different object
					// with the same goods id, so one instance is never updated twice.
					GoodsItem goods = GlobalCurrentData.getGoods();
					if(goods != null && goods != mOrderItem.goods)  {
						if(goods.id == mOrderItem.goods.id) {
							goods.orderCancel(mOrderItem);
						}
					}
					// The reload runs in the background, so status 9 and initShow below render
					// first; the fetched details then overwrite them and render again.
					new LoadDetailsAsyncTask().execute();
					
					mOrderItem.status(9);
					initShow();
				}

			} catch (Exception ex) {
				ToastShow.printStackTrace(OrderDetailsActivity.this, ex);
			}
		}
	}

	/**
	 * Reports the completed payment with the method code and out trade number; it reads
	 * mAlipayOrderInfo, so paymentFlowStart must have run first.
	 */
	private class OrderPaymentAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getTitleBar().showProgressBar();
		}

		@Override
		protected String doInBackground(String... params) {
			return RequestHelper.getOrderPayment(OrderDetailsActivity.this, mOrderItem.id, mPayMethod,
					mAlipayOrderInfo.getOutTradeNo());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			getTitleBar().hideProgressBar();

			try {
				JsonResult jsonResult = new JsonResult(result);
				if (jsonResult.isSuccess(OrderDetailsActivity.this)) {
					int messageResId;
					if (mOrderItem.goods.goodsTypeId == 2) {
						messageResId = R.string.dialog_message_ok_order_paymnet_success_isphysical;
					} else {
						messageResId = R.string.dialog_message_ok_order_paymnet_success_nophysical;
					}

					// Goods counts are updated, the result set and the screen closed only when the
					// user dismisses this dialog.
					DialogHelper.showDialog(OrderDetailsActivity.this, messageResId,
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							share();
							mOrderItem.goods.orderPayment();
							
							GoodsItem goods = GlobalCurrentData.getGoods();
							if(goods != null && goods != mOrderItem.goods)  {
								if(goods.id == mOrderItem.goods.id) {
									goods.orderPayment();
								}
							}
							setResult(-1);
							finish();
						}
					});
				} else if (jsonResult.getErrcode() == 514) {

					// Error code 514 carries goods data; if it is the ordered goods, its remaining
					// count is refreshed and the message depends on isCountValid.
					GoodsItem item = JsonToItemHelper.toGoodsItem(jsonResult);
					if (item.id == mOrderItem.goods.id) {

						mOrderItem.goods.setRemainCount(item.getCanBuyCount());

						initShow();

						if (mOrderItem.goods.isCountValid()) {

							DialogHelper.showDialog(OrderDetailsActivity.this,
									R.string.dialog_message_valid_goods_nocount);
						} else {
							DialogHelper.showDialog(OrderDetailsActivity.this,
									R.string.dialog_message_valid_goods_notimes);
						}
					}
				}
			} catch (Exception ex) {
				// Failures here are shown to the user with the exception message.
				Logggz.printStackTrace(ex);
				DialogHelper.showDialog(OrderDetailsActivity.this, ex.getMessage());
			}
		}
	}

	/**
	 * Turns a dialog cancel into a back-key press on the held activity, passing a null event.
	 */
	static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;

		AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
