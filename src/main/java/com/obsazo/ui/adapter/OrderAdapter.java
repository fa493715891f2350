/*
 * Binds OrderItem rows for an order list through the getHolder and setHolderView hooks of
 * BaseListAdapter. The layout depends on whether the user logged in when the adapter was built is
 * a star. Stars see the buyer's name and usually a details button. Other users see the seller's
 * avatar and, for an unpaid order, an execute button. Each order status chooses the prefix text,
 * the status label and colour, and the dated line with its clock icon. An unpaid order whose
 * payment window has passed is changed in place to overdue and bound again. The buttons and the
 * whole row all get an OnItemButtonClickListener, and onItemButtonClick opens the order's details.
 */
package com.obsazo.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.obsazo.GlobalCurrentData;
import com.obsazo.ImageLoaderOptionsHelper;
import com.obsazo.android.R;
import com.obsazo.ui.OrderDetailsActivity;
import com.obsazo.ui.model.GoodsItem;
import com.obsazo.ui.model.OrderItem;
import com.obsazo.ui.model.UserItem;
import com.obsazo.widget.TextViewUtil;

import mobi.melviria.common.app.IntentCommon;
import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringFormat;

/** 订单列表适配器(通用) */
public class OrderAdapter extends BaseListAdapter<OrderAdapter.Holder, OrderItem> {

	/** 作为粉丝的默认查询.显示:全部 */
	public static final int ORDERFILTER_FANS_ALL = 0;

	/** 作为粉丝的查询条件.只查:待付款 */
	public static final int ORDERFILTER_FANS_DAIPAY = 1;

	/** 作为粉丝的查询条件.只查:履行中 */
	public static final int ORDERFILTER_FANS_RUNING = 2;

	/** 作为粉丝的查询条件.只查:已完成 */
	public static final int ORDERFILTER_FANS_FINISH = 3;

	/** 作为红人的默认查询.显示:全部 */
	public static final int ORDERFILTER_STAR_ALL = 0;

	/** 作为红人的查询条件.显示:待履行 */
	public static final int ORDERFILTER_STAR_DAIEXE = 1;

	/** 作为红人的查询条件.显示:已履行 */
	public static final int ORDERFILTER_STAR_FINISH = 2;

	/**
	 * Cached in init so row binding does not fetch resources from the context on every call.
	 */
	private Resources mResources;

	/**
	 * Read once in init, so rows follow the role of the user who was logged in when the adapter
	 * was built, even if the login changes later.
	 */
	private UserItem mUser;

	/**
	 * One set of display options is shared by the goods icon of every row.
	 */
	private DisplayImageOptions mDisplayImageOptions;

	/**
	 * Both constructors run init after super, so getContext already returns the host's context.
	 */
	public OrderAdapter(Activity activity, int itemLayoutId) {
		super(activity, itemLayoutId);
		init();
	}

	public OrderAdapter(Fragment fragment, int itemLayoutId) {
		super(fragment, itemLayoutId);
		init();
	}

	private void init() {
		// init needs the context that the base class set up.
		mResources = this.getContext().getResources();
		mUser = GlobalCurrentData.getLogin();
		mDisplayImageOptions = ImageLoaderOptionsHelper.getOptionsGoodsDisplay();
	}

	@Override
	protected Holder getHolder(View v) {
		// Every view used in setHolderView is looked up here once for each inflated row, so
		// binding does no lookups.
		Holder h = new Holder();
		// The row's root view, which receives the "item" click.
		h.$all = v;

		h.goodsicon = (RecyclingImageView) v.findViewById(R.id.order_item_goodsicon);
		h.goodsname = (TextView) v.findViewById(R.id.order_item_goodsname);

		h.buyerlayout = (LinearLayout) v.findViewById(R.id.order_item_buyer_layout);
		h.buyername = (TextView) v.findViewById(R.id.order_item_buyername);

		h.sellerlayout = (LinearLayout) v.findViewById(R.id.order_item_seller_layout);
		h.sellerhead = (RecyclingImageView) v.findViewById(R.id.order_item_sellerhead);

		h.payprefix = (TextView) v.findViewById(R.id.order_item_payprefix);
		h.total = (TextView) v.findViewById(R.id.order_item_total);
		h.execute = (Button) v.findViewById(R.id.order_item_execute);
		h.details = (Button) v.findViewById(R.id.order_item_details);

		h.statusdate = (TextView) v.findViewById(R.id.order_item_statusdate);
		h.statustext = (TextView) v.findViewById(R.id.order_item_statustext);

		return h;
	}

	@Override
	protected void setHolderView(final int position, final OrderAdapter.Holder h, OrderItem item) {
		// Any exception while binding, for example from a null goods or buyer, is caught and
		// logged at the end. The row is left as far as binding got.
		try {
			h.goodsicon.loadUrl(item.goods.viewImage, mDisplayImageOptions);
			h.goodsname.setText(item.goods.name);

			// ¥600
			TextViewUtil.setTextForPrefix(h.total, R.string.prefix_renminbi, item.amounts);

			// Filled only in the non-star unpaid branch, which needs the time left before payment
			// is due.
			long[] datediff = null;

			// Star branch: the buyer block replaces the seller block, and details is shown unless
			// a status case below changes it.
			if (mUser.isStar()) {
				// 艺人
				h.sellerlayout.setVisibility(View.GONE);
				h.buyerlayout.setVisibility(View.VISIBLE);
				h.buyername.setText(item.buyer.nick);

				h.execute.setVisibility(View.GONE);
				h.details.setVisibility(View.VISIBLE);

				switch (item.status()) {
				// The row is blanked instead of shown, because stars are not expected to have
				// orders in this state.
				case OrderItem.Status.STATUS_CREATE:
					// 对于艺人来说不应该存在这种类型的订单(粉丝生成的订单);
					Logggz.e(this.getClass().getName(), "!!!对艺人来说不应该存在这种类型");

					h.goodsname.setText("");
					h.total.setText("");
					h.buyerlayout.setVisibility(View.GONE);
					h.sellerlayout.setVisibility(View.GONE);
					h.execute.setVisibility(View.GONE);
					h.details.setVisibility(View.GONE);
					break;

				case OrderItem.Status.STATUS_PAYMENT:
					h.payprefix.setText(R.string.order_item_paymentdone);
					h.statusdate.setText((DateTime.from(item.timePayment).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_payment));
					h.statusdate.setTextColor(mResources.getColor(R.color.tc_order_statusdate_payment));
					h.statusdate.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(R.drawable.ic_clock), null, null, null);
					
					// For a paid in-app voice or video order, the star gets the execute button
					// instead of details, and an action-needed label instead of ongoing.
					if (item.goods.goodsTypeId == GoodsItem.TYPE_INAPP_VOICE || item.goods.goodsTypeId==GoodsItem.TYPE_INAPP_VIDEO) {
						h.statustext.setText(R.string.order_item_statustext_payment);
						h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_payment));
						h.execute.setVisibility(View.VISIBLE);
						h.details.setVisibility(View.GONE);
					} else {
						h.statustext.setText(R.string.order_item_statustext_ongoing);
						h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_ongoing));
						h.execute.setVisibility(View.GONE);
						h.details.setVisibility(View.VISIBLE);
					}
					break;

				case OrderItem.Status.STATUS_SHIPPED:
					h.statusdate.setText((DateTime.from(item.timeShipped).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_shipped));
					h.payprefix.setText(R.string.order_item_paymentdone);
					h.statusdate.setTextColor(mResources.getColor(R.color.tc_order_statusdate_payment));
					h.statusdate.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(R.drawable.ic_clock), null, null, null);
					h.statustext.setText(R.string.order_item_statustext_shipped);
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_shipped));
					h.execute.setVisibility(View.GONE);
					h.details.setVisibility(View.VISIBLE);
					break;

				case OrderItem.Status.STATUS_FINISH:
					h.statusdate.setText((DateTime.from(item.timeFinish).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_finish));
					h.payprefix.setText(R.string.order_item_paymentdone);
					h.statusdate.setTextColor(mResources.getColor(R.color.tc_order_statusdate_payment));
					h.statusdate.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(R.drawable.ic_clock), null, null, null);
					h.statustext.setText(R.string.order_item_statustext_finish);
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_finish));
					h.execute.setVisibility(View.GONE);
					h.details.setVisibility(View.VISIBLE);
					break;

				// Cancelled and overdue orders keep the star defaults set above, so execute stays
				// hidden and details stays visible.
				case OrderItem.Status.STATUS_CANCEL:
					h.payprefix.setText(R.string.order_item_ordercancel);
					h.statustext.setText(R.string.order_item_statustext_cancel);
					h.statusdate.setText((DateTime.from(item.timeCancel).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_cancel));
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_cancel));
					break;

				case OrderItem.Status.STATUS_OVERPAY:
					h.payprefix.setText(R.string.order_item_paymentover);
					h.statustext.setText(R.string.order_item_statustext_overpay);
					h.statusdate.setText((DateTime.from(item.timeOverdue).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_overpay));
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_overpay));
					break;
				}

			} else {
				 // 普通用户
				h.buyerlayout.setVisibility(View.GONE);
				// Non-star branch: both buttons start hidden; only the unpaid case shows execute,
				// and the paid, shipped and finished cases show details.
				h.sellerlayout.setVisibility(View.VISIBLE);
				h.execute.setVisibility(View.GONE);
				h.details.setVisibility(View.GONE);

				// 红人的头像
				if ((item.goods != null) && (item.goods.owner != null)) {
					h.sellerhead.loadUrl(item.goods.owner.getHead048dp(), ImageLoaderOptionsHelper.getOptionsHead048dp(item.goods.owner.isMale()));
				}

				
				// 订单状态和时间
				switch (item.status()) {
				case OrderItem.Status.STATUS_CREATE:
					h.payprefix.setText(R.string.order_item_paymentneed);

					// 获取订单剩余付款时间,如果<=0订单失效
					if (item.getDeadlinePay() > 0) {
						datediff = DateTime.getDateDiffForHour(item.getDeadlinePay());
					} else {
						datediff = DateTime.getDateDiffForHour(item.timeCreate + 3 * 3600 * 1000);
					}

					// A positive first element means time remains. Elements 1 to 3 are printed as
					// two-digit groups joined by colons after the payment-time label.
					if (datediff[0] > 0) {
						h.statusdate.setText((mResources.getString(R.string.order_item_paymenttime)) + " " + StringFormat.getInteger2(datediff[1]) + ":" + StringFormat.getInteger2(datediff[2]) + ":" + StringFormat.getInteger2(datediff[3]));
						h.execute.setOnClickListener(new OnItemButtonClickListener("execute", position));
						h.statusdate.setTextColor(mResources.getColor(R.color.tc_order_statusdate_create));
						h.statusdate.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(R.drawable.ic_clock_purple), null, null, null);
						h.statustext.setText(R.string.order_item_statustext_create);
						h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_create));
						h.execute.setVisibility(View.VISIBLE);
						h.details.setVisibility(View.GONE);
						break;
					} else {
						// The order is changed in place to overdue, and timeOverdue is set to the
						// same cutoff used for the countdown. The recursive call then takes the
						// STATUS_OVERPAY case, so it ends after one level.
						item.status(OrderItem.Status.STATUS_OVERPAY);
						item.timeOverdue = (item.getDeadlinePay() > 0) ? item.getDeadlinePay() : (item.timeCreate + 3 * 3600 * 1000);
						setHolderView(position, h, item);
						// The return skips the listener setup below, which the recursive call has
						// already done for this row.
						return;
					}

				case OrderItem.Status.STATUS_PAYMENT:
					h.payprefix.setText(R.string.order_item_paymentdone);
					h.statusdate.setText((DateTime.from(item.timePayment).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_payment));
					h.statusdate.setTextColor(mResources.getColor(R.color.tc_order_statusdate_payment));
					h.statusdate.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(R.drawable.ic_clock), null, null, null);
					h.statustext.setText(R.string.order_item_statustext_ongoing);
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_ongoing));
					h.execute.setVisibility(View.GONE);
					h.details.setVisibility(View.VISIBLE);
					break;

				case OrderItem.Status.STATUS_SHIPPED:
					h.statusdate.setText((DateTime.from(item.timeShipped).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_shipped));
					h.payprefix.setText(R.string.order_item_paymentdone);
					h.statusdate.setTextColor(mResources.getColor(R.color.tc_order_statusdate_payment));
					h.statusdate.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(R.drawable.ic_clock), null, null, null);
					h.statustext.setText(R.string.order_item_statustext_shipped);
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_shipped));
					h.execute.setVisibility(View.GONE);
					h.details.setVisibility(View.VISIBLE);
					break;

				case OrderItem.Status.STATUS_FINISH:
					h.statusdate.setText((DateTime.from(item.timeFinish).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_finish));
					h.payprefix.setText(R.string.order_item_paymentdone);
					h.statusdate.setTextColor(mResources.getColor(R.color.tc_order_statusdate_payment));
					h.statusdate.setCompoundDrawablesWithIntrinsicBounds(mResources.getDrawable(R.drawable.ic_clock), null, null, null);
					h.statustext.setText(R.string.order_item_statustext_finish);
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_finish));
					h.execute.setVisibility(View.GONE);
					h.details.setVisibility(View.VISIBLE);
					break;

				case OrderItem.Status.STATUS_OVERPAY:
					h.payprefix.setText(R.string.order_item_paymentover);
					h.statustext.setText(R.string.order_item_statustext_overpay);
					h.statusdate.setText((DateTime.from(item.timeOverdue).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_overpay));
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_overpay));
					break;

				case OrderItem.Status.STATUS_CANCEL:
					h.payprefix.setText(R.string.order_item_ordercancel);
					h.statustext.setText(R.string.order_item_statustext_cancel);
					h.statusdate.setText((DateTime.from(item.timeCancel).toString("yyyy.MM.dd HH:mm ")) + mResources.getString(R.string.order_item_statusdate_cancel));
					h.statustext.setBackgroundColor(mResources.getColor(R.color.bg_order_statustext_cancel));
					break;
				}
			}

			// Listeners are replaced on every bind so a recycled row reports its current position;
			// the string says which control was clicked.
			h.execute.setOnClickListener(new OnItemButtonClickListener("execute", position));
			h.details.setOnClickListener(new OnItemButtonClickListener("details", position));
			h.$all.setOnClickListener(new OnItemButtonClickListener("item", position));
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	@Override
	protected void onItemButtonClick(int position, View sender) {
		// The order is looked up by position when the click happens, so it reflects the list as it
		// is at that moment.
		OrderItem item = this.getItemX(position);
		GlobalCurrentData.setOrder(item);
		// The chosen order is handed over through GlobalCurrentData, not through the intent. The
		// result comes back to the list's fragment under request code 1025.
		IntentCommon.startForResult(getFragment(), OrderDetailsActivity.class, 1025);
	}

	/**
	 * View references for one row, filled once by getHolder and reused each time setHolderView
	 * binds that row.
	 */
	public class Holder {
		View $all;

		RecyclingImageView goodsicon;
		TextView goodsname;

		LinearLayout buyerlayout;
		TextView buyername;

		LinearLayout sellerlayout;
		RecyclingImageView sellerhead;

		TextView payprefix;
		TextView total;
		/**
		 * Shown to stars for paid voice or video goods, and to other users for unpaid orders
		 * within the payment window.
		 */
		Button execute;
		Button details;

		TextView statusdate;
		TextView statustext;
	}
}
