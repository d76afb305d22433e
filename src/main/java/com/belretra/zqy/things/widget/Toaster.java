/*
 * Shows a long or short toast with the given text. Call from a thread that has a Looper, usually
 * the main thread.
 */
package com.belretra.zqy.things.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示
 */
public class Toaster {

	public static void showLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
