/*
 * Checks phone numbers against one pattern.
 */
package com.belretra.zqy.things.utils;

import java.util.regex.Pattern;

/**
 * 校验工具类
 */
public class ValidateUtil {

	/** 11位数字, 或"+"加至少3位数字 (与RegisterGetPwdActivity、HistoryPhoneActivity相同) */
	private static final Pattern MOBILE = Pattern.compile("(\\d{11})|(\\+\\d{3,})");

	public static boolean isMobile(String phone) {
		// matches() needs the whole string to fit: 13712345678 and +861 pass, while 137-1234-5678
		// fails.
		return phone != null && MOBILE.matcher(phone).matches();
	}
}
