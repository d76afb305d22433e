/*
 * Hides the soft keyboard and asks whether an input method is active, both through
 * InputMethodManager.
 */
package com.belretra.zqy.things.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class ImeUtil {

	/** 隐藏当前界面焦点控件的软键盘, context须为Activity */
	public static void hideIme(Context context) {
		if (!(context instanceof Activity)) {
			return;
		}
		// Only an Activity can report its focused view, and the hide call needs that view's window
		// token. With nothing focused, nothing happens.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 软键盘是否在使用 */
	public static boolean isImeShow(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}
}
