// Stand-in for the Alipay SDK's PayTask. It replaces the served AAR's class of the same name, whose pay() would
// call Alipay's servers or wait for the Alipay app. There is no Alipay here, so pay() answers every order as not
// paid: resultStatus 6001 (cancelled by the user). The static members below are for tests only.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	private static String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/** Returns "resultStatus={..};memo={..};result={..}" like the real client. */
	public String pay(String orderInfo, boolean showPayLoading) {
		// Returns at once; the real pay() blocks until the payment ends.
		synchronized (PayTask.class) {
			lastOrderInfo = orderInfo;
			return CANCELLED;
		}
	}

	/** For tests only: the order string of the last payment, or null. */
	public static synchronized String lastOrderInfo() {
		return lastOrderInfo;
	}

	/** For tests only: no order recorded. */
	public static synchronized void reset() {
		lastOrderInfo = null;
	}
}
