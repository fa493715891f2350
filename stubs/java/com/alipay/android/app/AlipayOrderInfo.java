// Stand-in for the Alipay SDK's AlipayOrderInfo (not served anywhere): one order to pay, written
// by toString as the key="value" pairs, joined by &, that the app then signs.
package com.alipay.android.app;

public class AlipayOrderInfo {
    private final String mPartner;
    private final String mSeller;
    private String mOutTradeNo;
    private String mSubject;
    private String mBody;
    private int mTotalfee;
    private String mNotifyUrl;

    public AlipayOrderInfo(String partner, String seller) {
        mPartner = partner;
        mSeller = seller;
    }

    public String getOutTradeNo() {
        return mOutTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        mOutTradeNo = outTradeNo;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public int getTotalfee() {
        return mTotalfee;
    }

    public void setTotalfee(int totalfee) {
        mTotalfee = totalfee;
    }

    public void setNotifyUrl(String notifyUrl) {
        mNotifyUrl = notifyUrl;
    }

    @Override
    public String toString() {
        return "partner=\"" + mPartner + "\"&seller=\"" + mSeller + "\"&out_trade_no=\"" + mOutTradeNo
                + "\"&subject=\"" + mSubject + "\"&body=\"" + mBody + "\"&total_fee=\"" + mTotalfee
                + "\"&notify_url=\"" + mNotifyUrl + "\"";
    }
}
