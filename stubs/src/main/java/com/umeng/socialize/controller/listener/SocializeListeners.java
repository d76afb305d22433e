// Stand-in for Umeng social's SocializeListeners (an outside sign-in and sharing service, not rebuilt).
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SocializeClientListener {
		void onStart();

		void onComplete(int status, SocializeEntity entity);
	}
}
