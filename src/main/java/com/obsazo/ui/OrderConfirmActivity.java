package com.obsazo.ui;

public class OrderConfirmActivity extends OrderDetailsActivity {
    @Override
    protected String onEventAction() {
        return "single";
    }

    @Override
    protected int onEventResult() {
        // Reports 1 only when the inherited flag marks the order as created.
        return mAnalysisOrderCreateSuccess ? 1 : 0;
    }
}
