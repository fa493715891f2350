/*
 * Runs an Alipay WAP payment through the shared pay page. The request URL is built from the
 * AlipayOrderInfo in GlobalCurrentData, and each loaded URL is checked for the callback that marks
 * success.
 */
package com.obsazo.ui;

import com.alipay.android.app.AlipayOrderInfo;
import com.obsazo.GlobalCurrentData;
import com.obsazo.android.R;
import com.obsazo.net.RequestHelper;

import java.util.Hashtable;

import mobi.melviria.common.net.UrlInfo;

/**
 * 支付宝WAP支付.
 * <p>
 * intent extras<br>
 * --
 * </p>
 */
public class PayWapAliActivity extends BasePayWapActivity {
	
	@Override
	protected String getRequestUrl() {
		AlipayOrderInfo alipayOrderInfo = GlobalCurrentData.getAlipayOrderInfo();
		String requrl = RequestHelper.getPayWapAliUrl(this,
				alipayOrderInfo.getOutTradeNo(), alipayOrderInfo.getSubject(),
				alipayOrderInfo.getTotalfee());
		return requrl;
	}
	
	@Override
	protected int getPaymentTitleResId() {
		return R.string.title_paywapali;
	}
	
	@Override
	protected boolean isPaymentSuccess(String url) {
	    try{
    		UrlInfo ui = new UrlInfo(url);
    		// Success needs the callback path and a result argument equal to "success". A missing
    		// argument throws, and the catch turns that into false.
    		if(ui.getPath().equals("/pay/alipay_callback.php")){
    			Hashtable<String, String> args = ui.getArgs();
        		if(args != null && !args.isEmpty() && args.get("result").equals("success")){
        			return true;
        		}
    		}
    	}catch(Exception e){
    		
    	}
		return false;
	}
	
	@Override
	protected boolean isHavePaid(String url) {
		// No URL is ever treated as already paid.
		return false;
	}
}
