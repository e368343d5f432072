// Stand-in for the Alipay SDK: billing that no Alipay service answers, so every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Alipay's result string for a payment that could not reach the Alipay service. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6002};memo={网络连接出错};result={}";
    }
}
