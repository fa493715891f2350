/*
 * Shipping details extended with a carrier and tracking number. The copying constructors fill only
 * the four address fields, leaving company and orderno null.
 */
package com.obsazo.ui.model;

public class LogisticInfo extends ShippingInfo {
	public String orderno;
	public String company;
	
	public LogisticInfo() {
	}

	/**
	 * Takes the address fields from the user's delivery fields; user must not be null.
	 */
	public LogisticInfo(UserItem user) {
		this.address = user.diAddress;
		this.contact = user.diContact;
		this.telphone = user.diTelphone;
		this.leadtime = user.diLeadtime;
	}
	
	public LogisticInfo(ShippingInfo info) {
		this.address = info.address;
		this.contact = info.contact;
		this.telphone = info.telphone;
		this.leadtime = info.leadtime;
	}

}
