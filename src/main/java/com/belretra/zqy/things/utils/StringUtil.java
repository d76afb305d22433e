package com.belretra.zqy.things.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.belretra.zqy.things.Constants;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * Matches a backslash, a u and exactly four hex digits. The doubled escapes in the literal
	 * make one literal backslash in the pattern.
	 */
	private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** 去掉首尾空白后是否为空 */
	public static boolean isEmptyAfterTrim(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** null或空串时返回默认值 */
	public static String dealNull(String str, String defaultValue) {
		return isEmpty(str) ? defaultValue : str;
	}

	/** 服务器返回的相对路径补全为完整地址, 已是http地址的原样返回 */
	public static String getFullUrl(String url) {
		// Null and absolute http or https addresses pass through unchanged.
		if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// A slash is added only when missing: "img/a.jpg" and "/img/a.jpg" both become
		// Constants.domain + "/img/a.jpg".
		return Constants.domain + (url.startsWith("/") ? "" : "/") + url;
	}

	/** 把\\uXXXX转义还原为字符 */
	public static String unicode2Str(String str) {
		if (str == null) {
			return null;
		}
		Matcher matcher = UNICODE.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			// Four hex digits always fit in one char, for example 0041 gives 'A'.
			char c = (char) Integer.parseInt(matcher.group(1), 16);
			// quoteReplacement stops a decoded '$' or backslash from being read by
			// appendReplacement as a group reference or an escape.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/** 把非ASCII字符转为\\uXXXX转义 */
	public static String str2Unicode(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c > 127) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
