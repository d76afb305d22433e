/*
 * Static null-or-empty checks that work on any object, plus a dialer helper and a background swap
 * that keeps padding. isEmpty tests the object's type in turn, and isNotEmpty is its negation.
 */
package com.belretra.zqy.things.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 通用工具类
 */
public class CommonUtil {

	/** null、空字符串、空集合、空Map或空数组都算空 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// A string of spaces has a length above zero, so it is not empty.
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			// Reflection also covers arrays of primitives, so an int[0] counts as empty.
			return Array.getLength(obj) == 0;
		}
		// Any other type, such as a number, is never empty.
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/** 打开拨号界面并填入号码 */
	public static void callPhone(String phone, Context context) {
		// ACTION_DIAL only fills in the number; the user still has to place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 换背景时保留原来的padding (setBackgroundResource会用背景的padding覆盖它) */
	public static void updateBackgroundResourceWithRetainedPadding(View view, int resId) {
		int left = view.getPaddingLeft();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int bottom = view.getPaddingBottom();
		view.setBackgroundResource(resId);
		view.setPadding(left, top, right, bottom);
	}
}
