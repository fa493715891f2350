/*
 * Delivery contact, phone, address and delivery-time fields, with a display string built from
 * them.
 */
package com.obsazo.ui.model;

public class ShippingInfo extends Base {
	public String contact;
	public String telphone;
	public String address;
	public String leadtime;
	
	@Override
	public String toString() {
		// Returns null when contact is null or empty. Otherwise it joins contact, address and
		// leadtime with full-width commas, and a null address or leadtime prints as "null".
		if(contact != null && !contact.equals("")) {
			return new StringBuilder().append(contact)
					.append("，").append(address)
					.append("，").append(leadtime).toString();
		} else {
			return null;
		}
	}
}
