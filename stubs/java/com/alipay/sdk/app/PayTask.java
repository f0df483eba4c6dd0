/* Stand-in for Alipay SDK's PayTask: there is no Alipay service here, so a payment always ends as cancelled by the user. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** The activity would host the Alipay screens; with no Alipay service there is nothing to show. */
	public PayTask(Activity activity) {
	}

	/** Blocking; answers in the "resultStatus={..};memo={..};result={..}" form. 6001 = cancelled. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
