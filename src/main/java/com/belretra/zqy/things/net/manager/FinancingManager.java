/*
 * Fetches a page of financing entries from the wapcontent service and parses the JSON reply into a
 * NetListResponse of FinancingInfo. queryFinancingList builds its own NetRequest with the filters
 * and a random session id, then hands the reply to queryFinancingListRes. That parser strips any
 * byte order mark, keeps the text in resultString, and reads the result, total, curNo and item
 * fields. getResultString then returns the last reply text.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.FinancingInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.JSONUtil;
import com.belretra.zqy.things.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinancingManager extends BaseManager {

    private static final String TAG = FinancingManager.class.getSimpleName();

    public static final String kTypeFinancing = "02";               // 金融集类型

    private String resultString;

    public FinancingManager() {

    }

    /**
     * Unlike the notice list, no user id is sent, so Constants.userInfo is not read here; the
     * title and recommender are added only when non-empty.
     */
    public NetListResponse<FinancingInfo> queryFinancingList(int pageNo, int pageSize, String title,
                                                    String fenlei, String recommendId) throws Exception{
        // Cleared before the network call, so a call that throws there leaves an empty string
        // rather than the previous reply.
        resultString="";
        String command = "/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=financinglist";

        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/app");
        request.setApiMethod(command);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        BasicNameValuePair pair = new BasicNameValuePair("model.fenlei", fenlei);
        nameValuePairs.add(pair);
        pair = new BasicNameValuePair("pageNo", String.valueOf(pageNo));
        nameValuePairs.add(pair);
        pair = new BasicNameValuePair("pageSize", String.valueOf(pageSize));
        nameValuePairs.add(pair);
        if (StringUtil.isNotEmpty(title)) {
            pair = new BasicNameValuePair("model.title", title);
            nameValuePairs.add(pair);
        }
        if (StringUtil.isNotEmpty(recommendId)) {
            pair = new BasicNameValuePair("model.recommendid", recommendId);
            nameValuePairs.add(pair);
        }
        pair = new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString());
        nameValuePairs.add(pair);

        return queryFinancingListRes(request.callServiceDirect(nameValuePairs));
    }

    public NetListResponse<FinancingInfo> queryFinancingListRes(String response) throws JSONException {

        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        // Stored before parsing, so the text is kept even when JSONObject then throws.
        resultString = response;
        NetListResponse<FinancingInfo> responseList = new NetListResponse<FinancingInfo>();
        List<FinancingInfo> arrayList = new ArrayList<FinancingInfo>();
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);
        // With "1" as the fallback, a missing code means failure; success needs the code to parse
        // to 0, and a non-numeric code makes Integer.parseInt throw.
        String result = JSONUtil.getValue(json, "result", "1");
        String cause = JSONUtil.getValue(json, "message", "");
        int curNo = JSONUtil.getValue(json, "curNo", 0);
        int allCount = JSONUtil.getValue(json, "total", 0);
        String list = JSONUtil.getValue(json, "item", "");
        // Entries are built only when curNo is above zero; otherwise the list is empty, while
        // allCount still comes from total.
        if (curNo > 0) {
            JSONArray resultArray = new JSONArray(list);

            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = (JSONObject) resultArray.get(i);
                //详情
                String pkid = JSONUtil.getValue(obj, "pkid", "");
                String title = JSONUtil.getValue(obj, "model.title", "");
                String title2 = JSONUtil.getValue(obj, "model.title2", "");
                String img = JSONUtil.getValue(obj, "model.img", "");

                //列表
                String phone = JSONUtil.getValue(obj, "phone", "");
                // foot falls back to "1", unlike the other fields, which fall back to an empty
                // string.
                String foot = JSONUtil.getValue(obj, "model.foot", "1");
                String button = JSONUtil.getValue(obj, "button", "");   //是否收藏 0 1

                //分享
                String shareUrl = JSONUtil.getValue(obj, "model.shareurl", "");
                // url is read from model.url, while phone and button use bare keys.
                String url = JSONUtil.getValue(obj, "model.url", "");

                FinancingInfo item = new FinancingInfo();
                item.setServerId(pkid);
                item.setTitle(title);
                item.setTitle2(title2);
                item.setImg(img);
                item.setPhone(phone);
                item.setUrl(url);
                item.setFoot(foot);
                item.setButton(button);
                item.setShareurl(shareUrl);
                arrayList.add(item);
            }
        }
        responseList.setCause(cause);
        responseList.setErrorType(Integer.parseInt(result));
        responseList.setSuccess(Integer.parseInt(result) == 0);
        responseList.setAllCount(allCount);
        responseList.setList(arrayList);
        return responseList;
    }


    /**
     * Null until the first parse, unless set through setResultString.
     */
    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
