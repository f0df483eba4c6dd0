/* Stand-in for Alipay SDK's PayTask: there is no Alipay service here, so a payment always ends as cancelled by the user. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** Set by tests only, to make pay() answer paid. */
	public static boolean paidForTest = false;

	/** The activity would host the Alipay screens; with no Alipay service there is nothing to show. */
	public PayTask(Activity activity) {
	}

	/** Blocking; answers in the "resultStatus={..};memo={..};result={..}" form. 6001 = cancelled, 9000 = paid. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paidForTest)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
