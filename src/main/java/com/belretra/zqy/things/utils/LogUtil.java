/*
 * Passes info and debug messages straight to android.util.Log under the given tag.
 */
package com.belretra.zqy.things.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
