// Stand-in for the Alipay mobile SDK (com.alipay.sdk.app.PayTask, old pre-2016 API): only the
// members this app calls. The payment service can't be had: pay() never pays. It answers in the
// SDK's result-string form with resultStatus 6001 (the user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer of pay(): not paid, cancelled. */
	private static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/** Would open Alipay and block until the user finishes. Here it returns at once: cancelled. */
	public String pay(String payInfo) {
		return RESULT_CANCELLED;
	}

	/**
	 * Whether an Alipay account is present on the device. Always true, so the caller goes on to
	 * pay(), which answers "cancelled".
	 */
	public boolean checkAccountIfExist() {
		return true;
	}
}
