package com.obsazo.ui;

public class OrderConfirmActivity extends OrderDetailsActivity {
    @Override
    protected String onEventAction() {
        return "single";
    }

    @Override
    protected int onEventResult() {
        // Reports EVENT_RESULT_SUCCESS only when the inherited flag marks the order as created.
        return mAnalysisOrderCreateSuccess ? EVENT_RESULT_SUCCESS : EVENT_RESULT_FAILURE;
    }
}
