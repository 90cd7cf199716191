// Stand-in for the Alipay Android SDK's PayTask (com.alipay.sdk.app), a billing service the
// registries do not serve. No payment can be made here: pay always answers that the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
