// Stand-in for ShareSDK's WXMediaMessage (WeChat is an outside service, not rebuilt): the fields WXEntryActivity reads.
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {

	public String description;
	public Object mediaObject;
}
