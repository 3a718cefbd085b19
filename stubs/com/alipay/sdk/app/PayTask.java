// Stand-in for the Alipay mobile SDK (com.alipay.sdk.app.PayTask, old pre-2016 API): only the
// members this app calls. The payment service can't be had: pay() answers in the SDK's result-string
// form with resultStatus 6001 (the user cancelled, unpaid). Only a test's own call (payNextForTest)
// makes the next pay() answer paid (9000); it then first does what Alipay's servers do for a paid
// order: posts the notify (out_trade_no, total_fee, trade_status) to the order's notify_url.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	/** The answer of pay(): not paid, cancelled. */
	private static final String RESULT_CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

	private static volatile boolean payNext;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next pay() pays (once). */
	public static void payNextForTest() {
		payNext = true;
	}

	/** Would open Alipay and block until the user finishes. Here it returns at once: cancelled, or paid once a test asked. */
	public String pay(String payInfo) {
		if (!payNext) {
			return RESULT_CANCELLED;
		}
		payNext = false;
		try {
			String form = "out_trade_no=" + URLEncoder.encode(field(payInfo, "out_trade_no"), "UTF-8") + "&total_fee="
					+ URLEncoder.encode(field(payInfo, "total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
			HttpURLConnection c = (HttpURLConnection) new URL(field(payInfo, "notify_url")).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			InputStream in = c.getInputStream();
			in.readAllBytes();
			in.close();
		} catch (Exception e) {
			// the notify is Alipay's business with the merchant: the payment stands
			e.printStackTrace();
		}
		return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
	}

	/** The value of key="value" in the order string. */
	private static String field(String payInfo, String key) {
		Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(payInfo);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * Whether an Alipay account is present on the device. Always true, so the caller goes on to
	 * pay().
	 */
	public boolean checkAccountIfExist() {
		return true;
	}
}
