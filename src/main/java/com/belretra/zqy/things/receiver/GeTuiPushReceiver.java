/*
 * Handles push-SDK broadcasts, branching on the integer "action" extra. For 10001 it decodes the
 * payload bytes as JSON and pulls out short keys. It stores them in preferences, brings
 * MainActivity forward and rebroadcasts them inside the app. For 10002 it records the client id.
 * pUtil is recreated on every onReceive before response() uses it, so response() must only run
 * from within onReceive.
 */
package com.belretra.zqy.things.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.ui.MainActivity;
import com.belretra.zqy.things.utils.JSONUtil;
import com.belretra.zqy.things.utils.LogUtil;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiPushReceiver extends BroadcastReceiver {
    private static final String TAG = GeTuiPushReceiver.class.getSimpleName();
    private PreferencesUtil pUtil;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // This must be assigned before response() runs, because response() writes through this
        // field.
        pUtil = new PreferencesUtil(context);
        LogUtil.i("TAG", "onReceive() action=" + bundle.getInt("action"));
        LogUtil.i("TAG", "action");
        switch (bundle.getInt("action")) {
            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Converts the bytes to text with the platform default charset.
                    String data = new String(payload);
                    LogUtil.d(TAG, "Got Payload:" + data);
                    try {
                        JSONObject customJson = new JSONObject(data);
                        LogUtil.i("TAG", "push data" + customJson.toString());
                        // Every missing key falls back to "" except "m", which falls back to "-1".
                        String module = JSONUtil.getValue(customJson, "m", "-1");
                        String pkid = JSONUtil.getValue(customJson, "id", "");
                        String phone = JSONUtil.getValue(customJson, "p", "");
                        String foot = JSONUtil.getValue(customJson, "f", "");
                        String isapply = JSONUtil.getValue(customJson, "isa", "");
                        String title = JSONUtil.getValue(customJson, "t", "");
                        String url = JSONUtil.getValue(customJson, "u", "");
                        String forwardType = JSONUtil.getValue(customJson, "ft", "");
                        String fenlei = JSONUtil.getValue(customJson, "fe", "");
                        int apply = 0;
                        // An empty "isa" leaves apply at 0; otherwise the string is parsed, so "1"
                        // gives 1.
                        if (StringUtil.isNotEmpty(isapply))
                            apply = Integer.valueOf(isapply);
                        // Only an empty module skips the forwarding step; the "-1" fallback is
                        // non-empty and passes this check.
                        if (StringUtil.isNotEmpty(module)) {
                            response(context, module, pkid, phone, foot, apply, title, url, forwardType, fenlei);
                        }
                        LogUtil.d(TAG, "module:" + module);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // The static field is assigned even when the id is empty or null, but only a
                // non-empty id is persisted under "clientId".
                Constants.clientId = cid;
                if (StringUtil.isNotEmpty(cid)) {
                    PreferencesUtil utile = new PreferencesUtil(context);
                    utile.putString("clientId", cid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 跳转页面相应
     *
     * @param context
     */
    private void response(Context context, String module, String pkid, String phone, String foot, int apply, String title, String url, String forwardType, String fenlei) {
        // Writes the same nine values to preferences and, below, as broadcast extras under
        // identical keys, so a reader can take them from either place.
        pUtil.putString("module", module);
        pUtil.putInt("isApply", apply);
        pUtil.putString("pushPkid", pkid);
        pUtil.putString("pushPhone", phone);
        pUtil.putString("pushFoot", foot);
        pUtil.putString("title", title);
        pUtil.putString("url", url);
        pUtil.putString("forwardType", forwardType);
        pUtil.putString("fenlei", fenlei);
        Intent intentReceiver = new Intent();
        intentReceiver.setAction("com.belretra.zqy.things.message");
        // Restricting the broadcast to this package keeps it from reaching receivers in other
        // apps.
        intentReceiver.setPackage(context.getPackageName());
        intentReceiver.putExtra("module", module);
        intentReceiver.putExtra("isApply", apply);
        intentReceiver.putExtra("pushPkid", pkid);
        intentReceiver.putExtra("pushPhone", phone);
        intentReceiver.putExtra("pushFoot", foot);
        intentReceiver.putExtra("title", title);
        intentReceiver.putExtra("url", url);
        intentReceiver.putExtra("forwardType", forwardType);
        intentReceiver.putExtra("fenlei", fenlei);
        Intent mainIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required because a receiver's Context is not an Activity. SINGLE_TOP reuses
        // a MainActivity already on top instead of stacking a second one.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);

        // The broadcast goes out after the activity start has been requested.
        context.sendBroadcast(intentReceiver);
    }

}
