/*
 * Tenpay WAP payment screen for the live module: reads the same stored order info as the Alipay
 * screen, but builds a different request URL and checks a different return path for success.
 */
package com.obsazo.live.ui.activity;

import com.alipay.android.app.AlipayOrderInfo;
import com.obsazo.GlobalCurrentData;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.PayWapTenActivity;

import java.util.Hashtable;

import mobi.melviria.common.net.UrlInfo;

public class LivePayWapTenActivity extends PayWapTenActivity {

	@Override
	protected String getRequestUrl() {
		AlipayOrderInfo alipayOrderInfo = GlobalCurrentData
				.getAlipayOrderInfo();
		// Reuses the AlipayOrderInfo from GlobalCurrentData for this payment channel as well.
		String requrl = RequestHelper.livePayWapTenUrl(this, alipayOrderInfo.getOutTradeNo(), 
				alipayOrderInfo.getSubject(), alipayOrderInfo.getTotalfee());
		return requrl;
	}

	@Override
	protected boolean isPaymentSuccess(String url) {
		try {
			UrlInfo urlInfo = new UrlInfo(url);
			// Counts as paid only on this return path with pay_result equal to "0"; a missing key
			// throws inside the try and gives false.
			if ("/tenpayxts/payReturnUrl.php".equals(urlInfo.getPath())) {
				Hashtable<String, String> args = urlInfo.getArgs();
				if (args != null && !args.isEmpty()) {
					if (args.get("pay_result").equals("0")) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

}
