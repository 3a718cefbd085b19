package com.seldator.space.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringUtil {

	/** 11 digits starting with 13-19, e.g. "13800138000". */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为手机号码（中国大陆 11 位）。Surrounding spaces are not accepted; null is not a number.
	 */
	public static boolean isMobileNO(String mobiles) {
		if (mobiles == null) {
			return false;
		}
		return MOBILE.matcher(mobiles).matches();
	}
}
