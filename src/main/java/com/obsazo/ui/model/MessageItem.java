/*
 * Describes one notification: its type code, read flag, text labels and the presenter, goods or
 * order it refers to. toString picks which of these to join for display according to the type
 * code. Reference fields are only used when the type needs them, so any of them may be null.
 */
package com.obsazo.ui.model;

import mobi.melviria.common.util.Logggz;
import mobi.melviria.common.util.StringUtil;

public class MessageItem extends BaseItem {
	public static final int MSG_TYPE_STAR_NEW			= 1;	// 明星上架
	public static final int MSG_TYPE_GOODS_ADDED		= 2;	// 上架商品
	public static final int MSG_TYPE_ORDER_NOPAY		= 3;	// 订单未付款
	public static final int MSG_TYPE_ORDER_SHIPPED		= 4;	// 订单已发货
	public static final int MSG_TYPE_ORDER_NEW			= 5;	// 订单新增
	public static final int MSG_TYPE_ORDER_REJECT		= 6;	// 拒绝订单
	public static final int MSG_TYPE_ORDER_REFUND		= 7;	// 订单已退款
	public static final int MSG_TYPE_ORDER_OVERDUE		= 8;	// 订单过期
	public static final int MSG_TYPE_CUSTOM_MESSAGE		= 9;	// 自定义消息

	private long id;
	private int messageTypeId;
	/**
	 * Only 1 counts as read; 0 or any other stored value reads as unread.
	 */
	private int readFlag;
    private String content;
	private String label0;
	private String label1;
	private String label2;
	private UstarItem actor;
	private GoodsItem goods;
	private OrderItem order;
	private String name;
	
	public long getId() {
		return id;
	}
	
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
	
	public void setId(long id) {
		this.id = id;
	}
	
	/**
	 * messageTypeId has no setter in this class; toString relies on it to choose a layout.
	 */
	public int getTypeId() {
		return messageTypeId;
	}

	public boolean isRead() {
		return readFlag == 1;
	}

	/**
	 * Setter overload sharing the getter's name; stores true as 1 and false as 0.
	 */
	public void isRead(boolean isRead) {
		this.readFlag = isRead?1:0;
	}
	
	public OrderItem getOrder() {
		return order;
	}

	public void setOrder(OrderItem order) {
		this.order = order;
	}
	
	public GoodsItem getGoods() {
		return goods;
	}

	public void setGoods(GoodsItem goods) {
		this.goods = goods;
	}

	public UstarItem getUstar() {
		return actor;
	}

	public void setUstar(UstarItem ustar) {
		this.actor = ustar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

    public void setLabel0(String label0) {
        this.label0 = label0;
    }
    
    public void setLabel1(String label1) {
        this.label1 = label1;
    }
    
    public void setLabel2(String label2) {
        this.label2 = label2;
    }
	
	/**
	 * Returns the same name field as getName.
	 */
	public String getTypeName() {
	    return name;
	}
	
	public String getTypeLabel0() {
	    return label0;
	}
	
	public String getTypeLabel1() {
	    return label1;
	}

    public String getTypeLabel2() {
        return label2;
    }

	/**
	 * Builds the display text from parts chosen by type code, passed to StringUtil.toString. A
	 * missing presenter, goods, order or nested owner throws inside the try. The exception is
	 * logged and the method falls through to "unknow message", the same result as an unrecognised
	 * type such as 0 or 10.
	 */
	@Override
	public String toString() {
		try {
			switch(getTypeId()) {
				// Custom messages use the name field and the free-text content instead of the
				// labels.
				case MessageItem.MSG_TYPE_CUSTOM_MESSAGE:
					return StringUtil.toString(name, getContent());
				case MessageItem.MSG_TYPE_STAR_NEW:
					return StringUtil.toString(getUstar().nick, getTypeLabel0(), getTypeLabel1());
				case MessageItem.MSG_TYPE_GOODS_ADDED:
					return StringUtil.toString(getGoods().owner.nick, getTypeLabel0(), getGoods().name);
				case MessageItem.MSG_TYPE_ORDER_NEW:
					return StringUtil.toString(getOrder().buyer.nick, getTypeLabel0(), getOrder().goods.name);
				case MessageItem.MSG_TYPE_ORDER_NOPAY:
				// These five order outcomes share one layout: label0, the ordered goods name, then
				// label1. For example, label0 "A", goods "B" and label1 "C" are passed as ("A",
				// "B", "C").
				case MessageItem.MSG_TYPE_ORDER_SHIPPED:
				case MessageItem.MSG_TYPE_ORDER_REJECT:
				case MessageItem.MSG_TYPE_ORDER_REFUND:
				case MessageItem.MSG_TYPE_ORDER_OVERDUE:
					return StringUtil.toString(getTypeLabel0(), getOrder().goods.name, getTypeLabel1());
				default:
					break;
			}
		} catch(Exception e) {
			Logggz.printStackTrace(e);
		}
		return "unknow message";
	}
	
}
