// Stand-in for ShareSDK's WXAppExtendObject (WeChat is an outside service, not rebuilt): the field WXEntryActivity reads.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

	public String extInfo;
}
