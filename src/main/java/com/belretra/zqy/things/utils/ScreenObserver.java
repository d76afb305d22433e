/*
 * Logs screen-on and screen-off broadcasts through a receiver that the constructor registers.
 */
package com.belretra.zqy.things.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

/**
 * 监听屏幕亮灭: 创建时注册广播, stopScreenStateUpdate时注销.
 */
public class ScreenObserver {

	private Context mContext;
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("ScreenObserver", intent.getAction());
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// Registered in code, because these two broadcasts are not delivered to receivers declared
		// in the manifest.
		mContext.registerReceiver(mScreenReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		// Call once per instance before the context goes away. A second call throws
		// IllegalArgumentException, because the receiver is no longer registered.
		mContext.unregisterReceiver(mScreenReceiver);
	}
}
