package com.belretra.zqy.things.utils;

import android.app.Activity;

import com.devspark.appmsg.AppMsg;

/**
 * 提示通知工具类
 */
public class AppMsgUtil {
	/**
	 * 显示提示
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showMsg(Activity context, CharSequence msg) {
		// Both overloads always use STYLE_INFO; callers cannot choose another style.
		AppMsg.makeText(context, msg, AppMsg.STYLE_INFO).show();
	}

	/**
	 * 显示提示
	 * 
	 * @param context
	 * @param msgResId
	 */
	public static void showMsg(Activity context, int msgResId) {
		AppMsg.makeText(context, msgResId, AppMsg.STYLE_INFO).show();
	}

}
