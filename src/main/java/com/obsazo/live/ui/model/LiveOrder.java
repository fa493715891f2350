/*
 * Holds a payment number, which getOutTradeNo returns.
 */
package com.obsazo.live.ui.model;

public class LiveOrder {


    private String paymentNo;

    public String getOutTradeNo() {
        return paymentNo;
    }

}
