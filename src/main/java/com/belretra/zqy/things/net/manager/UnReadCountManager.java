/*
 * Asks the read-log endpoint about the logged-in user's items in the DynamicManager.kTypeNotice
 * category. It reports only whether the call succeeded, so a result of "0" or no result at all
 * gives true.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.utils.JSONUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UnReadCountManager extends BaseManager {
    private static final String TAG = UnReadCountManager.class.getSimpleName();

    /**
     * Constants.userInfo must be set, since the user id sent is read from it.
     */
    public boolean unReadCount(String userId, String id, boolean isFavorite) throws Exception {
        String command = "/zhenwuzj/readlog.cw?operate=getlist";

        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/xc");
        request.setApiMethod(command);

        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.userid", Constants.userInfo.getUserId());
        request.setParameter("model.fenlei", DynamicManager.kTypeNotice);

        return unReadCountRes(request.callServiceDirect());
    }

    /**
     * Strips a leading byte order mark before parsing. A non-numeric result throws
     * NumberFormatException.
     */
    private boolean unReadCountRes(String response) throws JSONException {
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        Log.i(TAG, "response ========= " + response);
        JSONObject json = new JSONObject(response);
        final String result = JSONUtil.getValue(json, "result", "0");

        return Integer.parseInt(result) == 0;
    }
}
