/*
 * Receives WeChat callbacks through ShareSDK's WechatHandlerActivity and shows the message text as
 * a short toast.
 */
package com.belretra.zqy.things.ui;

import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.belretra.zqy.things.utils.ToastUtils;

public class WXEntryActivity extends WechatHandlerActivity {

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		ToastUtils.showShort(this, msg.description);
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Only app-extend payloads are shown, using their extInfo; a null message or any other
		// media type is ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}

}
