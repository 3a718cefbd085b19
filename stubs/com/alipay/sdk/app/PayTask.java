// Stand-in for the Alipay mobile SDK (com.alipay.sdk.app.PayTask, old pre-2016 API): only the
// members this app calls. The payment service can't be had: pay() never pays. It answers in the
// SDK's result-string form with resultStatus 6001 (the user cancelled). Only a test may set
// another answer through setTestPayResult / setTestAccountExists.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The answer of pay() when no test has set one: not paid, cancelled. */
	public static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	private static volatile String testPayResult;
	private static volatile boolean testAccountExists = true;

	public PayTask(Activity activity) {
	}

	/**
	 * Would open Alipay and block until the user finishes. Here it returns at once: cancelled, or
	 * the answer a test has set.
	 */
	public String pay(String payInfo) {
		String result = testPayResult;
		return result != null ? result : RESULT_CANCELLED;
	}

	/**
	 * Whether an Alipay account is present on the device. True unless a test says otherwise, so the
	 * caller goes on to pay(), which answers "cancelled".
	 */
	public boolean checkAccountIfExist() {
		return testAccountExists;
	}

	/** For tests only: the raw result string pay() returns; null restores "cancelled". */
	public static void setTestPayResult(String rawResult) {
		testPayResult = rawResult;
	}

	/** For tests only: what checkAccountIfExist() answers (true by default). */
	public static void setTestAccountExists(boolean exists) {
		testAccountExists = exists;
	}
}
