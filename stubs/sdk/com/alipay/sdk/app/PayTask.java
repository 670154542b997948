/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, a vendor jar no registry serves).
 * No payment can be made here, so every order answers UNPAID: resultStatus 6001 (cancelled) for an
 * order, 4000 (failed) for an empty one, unless a test called setNextResultStatus("9000") before;
 * that setting holds for the next pay() only. The answer is Alipay's raw result string
 * "resultStatus={..};memo={..};result={..}"; a paid order carries the order back in result.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    private static final String CANCELLED = "6001";
    private static final String FAILED = "4000";
    private static final String PAID = "9000";
    private static volatile String nextResultStatus;

    /**
     * The activity is ignored; Alipay's PayTask uses it to show its own payment screens.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next pay() answers ("9000" = paid). */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /** Blocks until the payment ends, as Alipay's does: call it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = TextUtils.isEmpty(orderInfo) ? FAILED : CANCELLED;
        if (nextResultStatus != null && !TextUtils.isEmpty(orderInfo)) {
            status = nextResultStatus;
        }
        // The override is spent on every call, even on an empty order, which still answers 4000.
        nextResultStatus = null;
        String memo = PAID.equals(status) ? "paid" : CANCELLED.equals(status) ? "cancelled" : "not paid";
        String result = PAID.equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
