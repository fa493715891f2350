/*
 * Alipay WAP payment screen for the live module: builds the request URL from the order info held
 * in GlobalCurrentData and treats the web flow as paid when it reaches the callback URL with a
 * success result. Records an analytics event begin on create.
 */
package com.obsazo.live.ui.activity;

import android.os.Bundle;

import com.alipay.android.app.AlipayOrderInfo;
import com.obsazo.AnalysisHelper;
import com.obsazo.GlobalCurrentData;
import com.obsazo.net.RequestHelper;
import com.obsazo.ui.PayWapAliActivity;

import java.util.Hashtable;

import mobi.melviria.common.net.UrlInfo;

public class LivePayWapAliActivity extends PayWapAliActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalysisHelper.onEventBegin(this, LivePayWapAliActivity.class);
	}
	
	@Override
	protected String getRequestUrl() {
		AlipayOrderInfo alipayOrderInfo = GlobalCurrentData
				.getAlipayOrderInfo();
		// Order number, subject and total fee come from the stored AlipayOrderInfo, which must be
		// set before this screen starts.
		String requrl = RequestHelper.livePayWapAliUrl(this, alipayOrderInfo.getOutTradeNo(), 
				alipayOrderInfo.getSubject(), alipayOrderInfo.getTotalfee());
		return requrl;
	}

	@Override
	protected boolean isPaymentSuccess(String url) {
		try {
			UrlInfo urlInfo = new UrlInfo(url);
			// A missing result key makes get return null, so equals throws and the catch returns
			// false.
			if ("/payxts_diamonds/alipay_callback.php".equals(urlInfo.getPath())) {
				Hashtable<String, String> args = urlInfo.getArgs();
				if (args != null && !args.isEmpty()) {
					if (args.get("result").equals("success")) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

}
