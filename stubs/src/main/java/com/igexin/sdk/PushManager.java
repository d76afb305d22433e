// Stand-in for GeTui's PushManager (an outside push service, not rebuilt): initialize connects to nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	/**
	 * This stub has an empty body; GeTui's initialize starts its push service.
	 */
	public void initialize(Context context) {
	}
}
