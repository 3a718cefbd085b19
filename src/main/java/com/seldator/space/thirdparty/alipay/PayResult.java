package com.seldator.space.thirdparty.alipay;

import android.text.TextUtils;

/**
 * The result string of the Alipay SDK's PayTask.pay(), e.g.
 * resultStatus={9000};memo={...};result={...}. Parts are separated by ";" and each value is the
 * text between "key={" and the last "}". "9000" means paid, "8000" pending, anything else failed.
 * An empty answer leaves every field null.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus=")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result=")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return content.substring(key.length() + 1);
		}
		return content.substring(start + prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
