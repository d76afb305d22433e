// Stand-in for ShareSDK's WechatHandlerActivity (WeChat is an outside service, not rebuilt): a plain Activity.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
