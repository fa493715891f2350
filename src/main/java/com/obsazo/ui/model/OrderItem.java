/*
 * Holds one order: buyer, goods, count and amount, a status code from the nested Status constants,
 * event timestamps, payment references and delivery details. Delivery details are held twice: as
 * raw li* strings and as a lazily built LogisticInfo that the logistics methods create and update.
 * copyto moves this state into another instance but leaves that instance's LogisticInfo untouched,
 * so which of the two was filled first decides what logistics() later returns.
 */
package com.obsazo.ui.model;

public class OrderItem extends BaseItem {
	public long id;//订单号
	public int count;//购买数量
	public int amounts;//订单金额(￥)
	public UserItem buyer;//粉丝
	public GoodsItem goods;//商品
	private int orderStatusId;//订单状态ID
	/**
	 * Cached delivery object; null until one of the logistics methods creates it, after which it
	 * is reused and not rebuilt from the li* fields.
	 */
	private LogisticInfo _logistics;
	/**
	 * Raw delivery strings, read only when logistics() first builds the cache.
	 */
	private String liAddress;
	private String liContact;
	private String liTelphone;
	private String liLeadtime;
	private String liCompany;
	private String liOrderno;
	public String remark;//买家留言
	public String reason;//退款原因
	public long timeCreate;//下单时间
	public long timePayment;//付款时间
	public long timeRefund;//退款时间
	public long timeCancel;//退款成功时间
	public long timeShipped;//发货时间
	public long timeFinish;//成功时间
	public long timeOverdue;//退款超时时间
	public long timeOverexe;//过期时间
	public long timeReject;//拒绝订单时间
	/**
	 * deadlinePay has a getter; deadlineExe is only carried across by copyto.
	 */
	private long deadlinePay;
	private long deadlineExe;
	private String paymentId;
	private String paymentNo;
	private String imageDisplay;
	private String mediaDisplay;
	
	public OrderItem(long id) {
		this.id = id;
	}
	
	/**
	 * Starts an order of one unit priced at the goods price, for example price 30 gives count 1
	 * and amounts 30; goods must not be null.
	 */
	public OrderItem(UserItem user, GoodsItem goods, int statusId) {
		this.buyer = user;
		this.goods = goods;
		this.amounts = goods.price;
		this.count = 1;
		this.orderStatusId = statusId;
	}

	/**
	 * Inner class holding only the order status codes that status() values are compared against;
	 * STATUS_NOTYET is -1, the rest run from 1 to 9.
	 */
	public class Status {
		public static final int STATUS_NOTYET	= -1;
		public static final int STATUS_CREATE	= 0x00000001;
		public static final int STATUS_PAYMENT	= 0x00000002;
		public static final int STATUS_SHIPPED	= 0x00000003;
		public static final int STATUS_FINISH	= 0x00000004;
		public static final int STATUS_OVERPAY	= 0x00000005;
		public static final int STATUS_REJECT	= 0x00000006;
		public static final int STATUS_REFUND	= 0x00000007;
		public static final int STATUS_OVEREXE	= 0x00000008;
		public static final int STATUS_CANCEL	= 0x00000009;
	}

	public int status() {
		return this.orderStatusId;
	}
	
	/**
	 * Stores any int with no check against the Status codes.
	 */
	public void status(int status) {
		this.orderStatusId = status;
	}
	
	/**
	 * If no cache exists, a new LogisticInfo is made from the user, so its company and orderno
	 * stay null even when liCompany and liOrderno are set. Otherwise only the four address fields
	 * are overwritten, keeping the existing company and orderno.
	 */
	public void logistics(UserItem user) {
		if(_logistics == null) {
			_logistics = new LogisticInfo(user);
		} else {
			_logistics.address = user.diAddress;
			_logistics.contact = user.diContact;
			_logistics.telphone = user.diTelphone;
			_logistics.leadtime = user.diLeadtime;
		}
	}

	/**
	 * On the first call, builds the cache from all six li* fields. Later calls return that same
	 * object, so later changes to the li* fields do not show through it.
	 */
	public LogisticInfo logistics() {
		if(_logistics == null) {
			_logistics = new LogisticInfo();
			_logistics.address = liAddress;
			_logistics.contact = liContact;
			_logistics.telphone = liTelphone;
			_logistics.leadtime = liLeadtime;
			_logistics.company = liCompany;
			_logistics.orderno = liOrderno;
		}
		return _logistics;
	}
	
	/**
	 * The external trade number is stored in paymentNo; paymentId is a separate field, only copied
	 * by copyto.
	 */
	public String getOutTradeNo() {
		return paymentNo;
	}
	public void setOutTradeNo(String outTradeNo) {
		this.paymentNo = outTradeNo;
	}
	public String getMediaDisplay() {
		return mediaDisplay;
	}

	public String getImageDisplay() {
		return imageDisplay;
	}

	/**
	 * Copies state into buffer, sharing the goods and buyer references. buffer's cached logistics
	 * object is left as it was.
	 */
	public void copyto(OrderItem buffer) {
		buffer.orderStatusId = this.orderStatusId;
		buffer.timeCreate = this.timeCreate;
		buffer.timePayment = this.timePayment;
		buffer.timeShipped = this.timeShipped;
		buffer.timeFinish = this.timeFinish;
		buffer.timeOverdue = this.timeOverdue;
		buffer.timeReject = this.timeReject;
		buffer.timeRefund = this.timeRefund;
		buffer.timeOverexe = this.timeOverexe;
		buffer.timeCancel = this.timeCancel;
		buffer.id = this.id;
		// Before goods is shared, a missing owner is taken from buffer's goods, so buffer keeps the
		// owner it had. this.goods must not be null.
		if(this.goods.owner==null && buffer.goods != null && buffer.goods.owner != null)
			this.goods.owner = buffer.goods.owner;
		buffer.goods = this.goods;
		buffer.count = this.count;
		buffer.amounts = this.amounts;
		buffer.buyer = this.buyer;
		buffer.remark = this.remark;
		buffer.reason = this.reason;
		// buffer's li* fields change here, but if buffer had already built its cached
		// LogisticInfo, its logistics() keeps returning the older values.
		buffer.liAddress = this.liAddress;
		buffer.liContact = this.liContact;
		buffer.liTelphone = this.liTelphone;
		buffer.liLeadtime = this.liLeadtime;
		buffer.liCompany = this.liCompany;
		buffer.liOrderno = this.liOrderno;
		buffer.paymentId = this.paymentId;
		buffer.paymentNo = this.paymentNo;
		buffer.imageDisplay = this.imageDisplay;
		buffer.mediaDisplay = this.mediaDisplay;
		buffer.deadlinePay = this.deadlinePay;
		buffer.deadlineExe = this.deadlineExe;
	}

	public long getDeadlinePay() {
		return deadlinePay;
	}
}
