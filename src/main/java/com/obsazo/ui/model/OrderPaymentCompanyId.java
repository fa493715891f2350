/*
 * Integer codes for the payment channels an order can be paid through; no code 3 is defined.
 */
package com.obsazo.ui.model;

public class OrderPaymentCompanyId {
	public static final int PAY_ALI_APP		= 1;
	public static final int PAY_ALI_WAP		= 2;
	public static final int PAY_TEN_WAP		= 4;
	public static final int PAY_WEIXIN_APP	= 5;
}
