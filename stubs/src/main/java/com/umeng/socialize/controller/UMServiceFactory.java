// Stand-in for Umeng social's UMServiceFactory (an outside sign-in and sharing service, not rebuilt).
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		// The descriptor is ignored here, while Umeng uses it to pick the controller.
		return new UMSocialService();
	}
}
