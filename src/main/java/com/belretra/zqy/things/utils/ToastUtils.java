/*
 * Thin wrappers over Toaster for text and string-resource messages, each with Activity and Context
 * overloads.
 */
package com.belretra.zqy.things.utils;

import android.app.Activity;
import android.content.Context;

import com.belretra.zqy.things.widget.Toaster;

/**
 * 显示Toast
 * 
 */
public class ToastUtils {
	/**
	 * show() uses the long duration and showShort() the short one.
	 */
	public static void show(Activity activity, String message) {
		Toaster.showLong(activity, message);
	}

	public static void show(Context context, String message) {
		Toaster.showLong(context, message);
	}
	public static void showShort(Activity activity, String message) {
		Toaster.showShort(activity, message);
	}

	public static void showShort(Context context, String message) {
		Toaster.showShort(context, message);
	}
	/**
	 * Resource overloads do nothing for a null context. Otherwise they resolve the text and call
	 * the matching String overload, keeping its duration.
	 */
	public static void show(Context context, int resId) {
		if (context != null) {
			show(context, context.getString(resId));
		}
	}

	/**
	 * The declared Activity type selects show(Activity, String), so activity-specific Toaster
	 * handling still applies after the resource is resolved.
	 */
	public static void show(Activity activity, int resId) {
		if (activity != null) {
			show(activity, activity.getString(resId));
		}
	}
	
	public static void showShort(Activity activity, int resId) {
		if (activity != null) {
			showShort(activity, activity.getString(resId));
		}
	}

	public static void showShort(Context context, int resId) {
		if (context != null) {
			showShort(context, context.getString(resId));
		}
	}
}
