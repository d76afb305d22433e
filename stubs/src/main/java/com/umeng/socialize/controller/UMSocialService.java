// Stand-in for Umeng social's service controller (an outside sign-in and sharing service, not rebuilt): this app
// never holds a platform authorization, so removing one always succeeds with status 200.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		// Both callbacks run before deleteOauth returns, and context and platform go unused;
		// Umeng's service contacts its server first.
		listener.onStart();
		listener.onComplete(200, new SocializeEntity());
	}
}
