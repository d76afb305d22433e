// Stand-in for Umeng social's SHARE_MEDIA (an outside sign-in and sharing service, not rebuilt): the platforms named.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Umeng's enum lists many more platforms.
	 */
	SINA, QQ
}
