/*
 * Product model with stock, per-user purchase limits, unpaid-order tracking, countdowns, arrival
 * notices and ViewItem slots for display. orderCreate, orderCancel and orderPayment adjust the
 * counts and clear the details flag. getCanBuyCount and validBuyCount then read those counts to
 * gate a purchase. Time checks combine the stored lefttime or arrivalTimeLeft with
 * DateTime.getDateDiff on deadline or arrivalTime. copyto refreshes an existing instance from this
 * one, while clone makes a shallow copy.
 */
package com.obsazo.ui.model;

import java.util.List;

import mobi.melviria.common.util.DateTime;
import mobi.melviria.common.util.Logggz;

public class GoodsItem extends BaseItem {

	/** 未定义类型 */
	public static final int TYPE_UNKNOWN = 0;
	/** 现场版 */
	public static final int TYPE_ONSITE = 1;
	/** 实物 */
	public static final int TYPE_PHYSICAL = 2;
	/** APP接口商品-音频 */
	public static final int TYPE_INAPP_VOICE = 3;
	/** APP接口商品-视频 */
	public static final int TYPE_INAPP_VIDEO = 4;

	/**
	 * 商品展示模式：
	 * 
	 * 0： 普通模式
	 * 
	 * 1： 心愿模式
	 * 
	 * 2： 抢购模式
	 */
	public static final int DEMO_TYPE_NONE = 0;
	public static final int DEMO_TYPE_WISH = 1;
	public static final int DEMO_TYPE_SNAP = 2;

	public static final int SYMBOL_NEW = 1;
	public static final int SYMBOL_HOT = 2;
	public static final int SYMBOL_RECOMMEND = 3;
	public static final int SYMBOL_DISCOUNT = 4;

	/** 热门推荐 */
	public static final int FILTER_ID_RMTJ = 1;
	public static final int FILTER_ID_ZSYW = 2;
	public static final int FILTER_ID_XXHD = 3;
	public static final int FILTER_ID_MXZB = 4;
	/** 其它 */
	public static final int FILTER_ID_QITA = 5;

	/** 到货通知：不支持(0) 支持(1) 已订阅(2) */
	private static final int ARRIVAL_NOTICE_UNENABLE = 0;
	private static final int ARRIVAL_NOTICE_ENABLED = 1;
	private static final int ARRIVAL_NOTICE_SUBCRIBED = 2;

	public ViewItem countdown;
	public ViewItem statuslbl;
	public ViewItem lnkbutton;
	public ViewItem statusbar;

	public ViewItem bigcircle;
	public ViewItem symbol;
	public ViewItem bottombtn;

	private String title;
	public String viewImage;
	public String summary;
	public String details;

	public int channelId;
	public int id;
	public int viewSymbolId;
	public int goodsTypeId;
	public String name;
	public int price;
	public int origPrice;

	private int totalCount;
	private int remainCount;
	/**
	 * 0 means no per-user limit. getCanBuyCount applies a limit only when this is positive, while
	 * isLimitBuyCount treats any nonzero value as limited.
	 */
	private int maxBuyCount = 0;
	private int hasBuyCount = 0;
	private int unpaidCount = 0;
	/**
	 * 0 means no unpaid order. orderCreate sets it to the new order id, and both orderCancel and
	 * orderPayment reset it to 0 whatever order they concern.
	 */
	private long unpaidOrderId = 0l;
	/**
	 * Raw code from setArrivalNotice, with no range check. isSupportedArrivalNotice is true for
	 * any value except 0; isSubcribedArrivalNotice is true only for 2.
	 */
	private int arrivalNotice = 0;

	private int goodsShowTypeId;
	private List<GoodsStyleItem> goodsStyle;
	private long lefttime;
	public UstarItem owner;

	/**
	 * Reserves stock for a new order; for example, remainCount 10, hasBuyCount 1 and an order
	 * count of 3 give 7 and 4. Clearing the details flag makes $hasDetails() report false after
	 * the change.
	 */
	public void orderCreate(OrderItem orderItem) {
		$hasDetails(false);
		remainCount -= orderItem.count;
		hasBuyCount += orderItem.count;
		unpaidOrderId = orderItem.id;
	}

	/**
	 * Reverses the count changes of orderCreate for the same order; none of the three order
	 * methods touches unpaidCount.
	 */
	public void orderCancel(OrderItem orderItem) {
		$hasDetails(false);
		remainCount += orderItem.count;
		hasBuyCount -= orderItem.count;
		unpaidOrderId = 0l;
	}

	public void orderPayment() {
		$hasDetails(false);
		unpaidOrderId = 0l;
	}

	private String maxBuyCountHint;
	private String deadlineText;
	private long deadline;
	private int deadlineShow;

	/** 到货时间 */
	private long arrivalTime;
	private long arrivalTimeLeft;

	/** 返回: lefttime(剩余时间ms) 与 deadline 剩余时间中的较小者 */
	public long getLefttimeMin() {
		// Returns 0 whenever lefttime is zero or negative, without consulting the deadline.
		if (lefttime > 0) {
			return Math.min(lefttime, DateTime.getDateDiff(getDeadline()));
		}
		return 0;
	}

	public long getDeadline() {
		return deadline;
	}

	public long getUnpaidOrderId() {
		return unpaidOrderId;
	}

	public void setUnpaidOrderId(long unpaidOrderId) {
		this.unpaidOrderId = unpaidOrderId;
	}

	public void setArrivalNotice(int arrivalNotice) {
		this.arrivalNotice = arrivalNotice;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public void setMaxBuyCount(int maxBuyCount) {
		this.maxBuyCount = maxBuyCount;
	}

	public void setHasBuyCount(int hasBuyCount) {
		this.hasBuyCount = hasBuyCount;
	}

	public int getHasBuyCount() {
		return hasBuyCount;
	}

	public int getUnpaidCount() {
		return unpaidCount;
	}

	public void setUnpaidCount(int unpaidCount) {
		this.unpaidCount = unpaidCount;
	}

	public boolean isCountValid() {
		return remainCount > 0;
	}

	public boolean isTimesValid() {
		return lefttime > 0;
	}

	public boolean isLimitBuyCount() {
		return maxBuyCount != 0;
	}

	public boolean isHasUnpaid() {
		return unpaidOrderId != 0l;
	}

	public boolean isSupportedArrivalNotice() {
		return arrivalNotice != ARRIVAL_NOTICE_UNENABLE;
	}

	public boolean isSubcribedArrivalNotice() {
		return arrivalNotice == ARRIVAL_NOTICE_SUBCRIBED;
	}

	public int getMaxBuyCount() {
		return maxBuyCount;
	}

	/** 用户剩余能购买数目 */
	public int getCanBuyCount() {
		// With a limit of 5 and 2 already bought this gives 3, even if remainCount is lower; with
		// no positive limit it gives remainCount.
		return maxBuyCount > 0 ? maxBuyCount - hasBuyCount : remainCount;
	}

	/** 购买数目是否有效 */
	public boolean validBuyCount(int count) {
		// Only an upper bound is checked. For example, with remainCount 10, limit 5 and
		// hasBuyCount 2, the bound is min(10, 3) = 3, so 3 passes and 4 fails.
		if (maxBuyCount == 0) {
			return count <= remainCount;
		} else {
			return count <= Math.min(remainCount, getCanBuyCount());
		}
	}

	public int demoType() {
		return goodsShowTypeId;
	}

	public boolean isDemoTypeWish() {
		return goodsShowTypeId == DEMO_TYPE_WISH;
	}

	public boolean isDemoTypeSnap() {
		return goodsShowTypeId == DEMO_TYPE_SNAP;
	}

	public boolean isDemoTypeNone() {
		return goodsShowTypeId == DEMO_TYPE_NONE;
	}

	public List<GoodsStyleItem> goodsStyles() {
		return goodsStyle;
	}

	public void goodsStyles(List<GoodsStyleItem> goodsStyle) {
		this.goodsStyle = goodsStyle;

	}

	@Override
	public GoodsItem clone() {
		GoodsItem clone = null;
		// Object.clone gives a shallow copy, so the ViewItem fields, owner and the goodsStyle list
		// are shared with the original. Base is Cloneable, so the catch path that leaves null is
		// not reached.
		try {
			clone = (GoodsItem) super.clone();
		} catch (CloneNotSupportedException e) {
			Logggz.printStackTrace(e);
		}
		return clone;
	}

	/**
	 * Copies this item's fields into an existing buffer. owner is copied only when the buffer has
	 * none, and symbol, unpaidCount and the BaseItem fields keep the buffer's own values.
	 * References such as goodsStyle and the ViewItem slots are shared, not duplicated.
	 */
	public void copyto(GoodsItem buffer) {
		buffer.viewSymbolId = this.viewSymbolId;
		buffer.totalCount = this.totalCount;
		buffer.remainCount = this.remainCount;
		buffer.maxBuyCount = this.maxBuyCount;
		buffer.hasBuyCount = this.hasBuyCount;
		buffer.unpaidOrderId = this.unpaidOrderId;
		buffer.arrivalNotice = this.arrivalNotice;
		buffer.lefttime = this.lefttime;
		buffer.deadline = this.deadline;
		buffer.viewImage = this.viewImage;
		if (buffer.owner == null) {
			buffer.owner = this.owner;
		}
		buffer.id = this.id;
		buffer.channelId = this.channelId;
		buffer.goodsTypeId = this.goodsTypeId;
		buffer.goodsShowTypeId = this.goodsShowTypeId;
		buffer.name = this.name;
		buffer.price = this.price;
		buffer.origPrice = this.origPrice;
		buffer.summary = this.summary;
		buffer.details = this.details;
		buffer.goodsStyle = this.goodsStyle;
		buffer.bigcircle = this.bigcircle;
		buffer.countdown = this.countdown;
		buffer.statuslbl = this.statuslbl;
		buffer.lnkbutton = this.lnkbutton;
		buffer.statusbar = this.statusbar;
		buffer.bottombtn = this.bottombtn;
		buffer.maxBuyCountHint = this.maxBuyCountHint;
		buffer.title = this.title;
		buffer.deadlineText = this.deadlineText;
		buffer.deadlineShow = this.deadlineShow;
		buffer.arrivalTime = this.arrivalTime;
		buffer.arrivalTimeLeft = this.arrivalTimeLeft;
	}

	public long getArrivalTime() {
		return arrivalTime;
	}

	public long getArrivalTimeLeftMin() {
		// Returns 0 once arrivalTimeLeft is zero or negative; otherwise returns the smaller of it
		// and DateTime.getDateDiff(arrivalTime).
		if (arrivalTimeLeft > 0) {
			return Math.min(DateTime.getDateDiff(arrivalTime), arrivalTimeLeft);
		} else
			return 0;
	}

	public boolean hasArrivalTime() {
		// Arrival times count only for goods in normal mode; wish and snap modes report false
		// whatever arrivalTime holds.
		return goodsShowTypeId == DEMO_TYPE_NONE && arrivalTime > 0;
	}

	public boolean isArrivaled() {
		return goodsShowTypeId == DEMO_TYPE_NONE && arrivalTime > 0
				&& arrivalTimeLeft == 0;
	}

	public String getDeadlineText() {
		return deadlineText;
	}

	public int getDeadlineShow() {
		return deadlineShow;
	}

	public String getTitle() {
		return title;
	}

	public String getMaxBuyCountHint() {
		return maxBuyCountHint;
	}
}
