/*
 * Builds form requests for the policy, declare and classify list endpoints, sends them through the
 * inherited request, and parses the JSON replies into NetListResponse lists. Each query clears
 * resultString, calls initParament with its endpoint path, gets the shared paging and filter pairs
 * from listPairs, adds its own fields, and passes the raw reply to the matching Res method. The
 * Res methods are public, so a reply kept earlier through getResultString can be parsed again
 * without a network call. In them, keep strips a leading BOM and stores the reply, and parse fills
 * the status fields and returns the item array or null.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.ClassifyInfo;
import com.belretra.zqy.things.model.PolicieInfo;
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

/**
 * 政策大厅: 政策列表 (政策法规、专项申报), 到期提醒列表, 分类列表 (专项申报 01, 金融服务 02, 企业助手 03).
 * resultString 保存最近一次的响应, 供页面缓存.
 */
public class PolicieManager extends BaseManager {

    private static final String TAG = PolicieManager.class.getSimpleName();

    /**
     * Null until the first query runs. Each query resets it to "" and keep then replaces it with
     * the reply, so if the call throws before keep runs, it stays empty rather than showing the
     * previous reply.
     */
    private String resultString;

    /**
     * 政策列表
     *
     * @param type   1 政策法规, 0 专项申报
     * @param fenlei 分类编码
     */
    public NetListResponse<PolicieInfo> queryPoliciesList(int pageNo, int pageSize, String title, String type,
            String fenlei, String xz, String qy, String jg, String recommendId) throws Exception {
        // Cleared first so a failed call cannot leave the previous page's reply visible through
        // getResultString.
        resultString = "";
        super.initParament("/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=policylist");

        List<NameValuePair> nameValuePairs = listPairs(pageNo, pageSize, title, xz, qy, jg);
        // type and fenlei are always added, unlike the filters in listPairs, which are sent only
        // when they are not empty.
        nameValuePairs.add(new BasicNameValuePair("model.type", type));
        nameValuePairs.add(new BasicNameValuePair("model.fenlei", fenlei));
        // recommendId is optional; it is sent only when isNotEmpty holds.
        if (StringUtil.isNotEmpty(recommendId)) {
            nameValuePairs.add(new BasicNameValuePair("model.recommendid", recommendId));
        }
        // The raw reply goes straight to queryPoliciesListRes, which also records it in
        // resultString.
        return queryPoliciesListRes(request.callServiceDirect(nameValuePairs));
    }

    public NetListResponse<PolicieInfo> queryPoliciesListRes(String response) throws JSONException {
        // keep must come before parsing. It removes a leading BOM so that new JSONObject starts at
        // the JSON text, and it stores the reply for the page cache.
        response = keep(response);
        NetListResponse<PolicieInfo> responseList = new NetListResponse<PolicieInfo>();
        List<PolicieInfo> arrayList = new ArrayList<PolicieInfo>();
        // When curNo is 0 or absent, parse returns null. The loop then runs zero times, and an
        // empty list is set.
        JSONArray resultArray = parse(response, responseList);
        for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
            // Each item is cast to JSONObject, so an item that is not an object throws
            // ClassCastException.
            JSONObject obj = (JSONObject) resultArray.get(i);
            PolicieInfo info = new PolicieInfo();
            // pkid, phone and button are read without the model. prefix, while the other keys
            // carry it. Every key is read with "" passed as the default.
            info.setServerId(JSONUtil.getValue(obj, "pkid", ""));
            info.setTitle(JSONUtil.getValue(obj, "model.title", ""));
            info.setContent(JSONUtil.getValue(obj, "model.content", ""));
            // The server's model.fdate is stored as createDate, which getFdate returns; likewise
            // model.browser becomes browserCount, which getBrowser returns.
            info.setCreateDate(JSONUtil.getValue(obj, "model.fdate", ""));
            info.setOrgan(JSONUtil.getValue(obj, "model.organ", ""));
            info.setBrowserCount(JSONUtil.getValue(obj, "model.browser", ""));
            // rest is read for every item, including policy items that may not carry it.
            info.setRest(JSONUtil.getValue(obj, "model.rest", ""));
            info.setUrl(JSONUtil.getValue(obj, "model.url", ""));
            info.setFoot(JSONUtil.getValue(obj, "model.foot", ""));
            info.setShareUrl(JSONUtil.getValue(obj, "model.shareurl", ""));
            info.setPhone(JSONUtil.getValue(obj, "phone", ""));
            info.setButton(JSONUtil.getValue(obj, "button", ""));   //是否收藏 0 1
            arrayList.add(info);
        }
        // The list is always set, even when empty, so callers get a list rather than null.
        responseList.setList(arrayList);
        return responseList;
    }

    /**
     * 到期提醒列表
     *
     * @param flag 1 到期提醒页, 0 搜索
     */
    public NetListResponse<PolicieInfo> queryDeclareList(int pageNo, int pageSize, String title, String xz,
            String qy, String jg, String flag) throws Exception {
        resultString = "";
        super.initParament("/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=declarelist");

        List<NameValuePair> nameValuePairs = listPairs(pageNo, pageSize, title, xz, qy, jg);
        // flag is always sent, even when it is empty.
        nameValuePairs.add(new BasicNameValuePair("model.flag", flag));
        return queryDeclareListRes(request.callServiceDirect(nameValuePairs));
    }

    public NetListResponse<PolicieInfo> queryDeclareListRes(String response) throws JSONException {
        // Declare replies use the same item format as policy replies, so they share the parser and
        // also update resultString.
        return queryPoliciesListRes(response);
    }

    /**
     * 分类列表
     *
     * @param fenlei 01 专项申报, 02 金融服务, 03 企业助手
     */
    public NetListResponse<ClassifyInfo> queryClassifyList(int pageNo, int pageSize, String fenlei) throws Exception {
        resultString = "";
        super.initParament("/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=classifylist");

        // Passing null for the title and all filters means listPairs adds none of them. Only
        // pageNo, pageSize, sessionId and fenlei are sent.
        List<NameValuePair> nameValuePairs = listPairs(pageNo, pageSize, null, null, null, null);
        nameValuePairs.add(new BasicNameValuePair("model.fenlei", fenlei));
        return queryClassifyListRes(request.callServiceDirect(nameValuePairs));
    }

    public NetListResponse<ClassifyInfo> queryClassifyListRes(String response) throws JSONException {
        response = keep(response);
        NetListResponse<ClassifyInfo> responseList = new NetListResponse<ClassifyInfo>();
        List<ClassifyInfo> arrayList = new ArrayList<ClassifyInfo>();
        JSONArray resultArray = parse(response, responseList);
        for (int i = 0; resultArray != null && i < resultArray.length(); i++) {
            JSONObject obj = (JSONObject) resultArray.get(i);
            ClassifyInfo info = new ClassifyInfo();
            // Classification items use only model.-prefixed keys, each with "" passed as the
            // default.
            info.setCode(JSONUtil.getValue(obj, "model.code", ""));
            info.setName(JSONUtil.getValue(obj, "model.name", ""));
            info.setImg(JSONUtil.getValue(obj, "model.img", ""));
            arrayList.add(info);
        }
        responseList.setList(arrayList);
        return responseList;
    }

    /**
     * Returns the last reply stored by keep, with any BOM already removed. It is "" after a query
     * that failed before keep ran, and null before any query.
     */
    public String getResultString() {
        return resultString;
    }

    /** 分页和可选的标题、行政区划/区域/机构筛选参数 */
    private List<NameValuePair> listPairs(int pageNo, int pageSize, String title, String xz, String qy, String jg) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Sent as decimal strings with no range check; for example, pageNo 1 and pageSize 10 are
        // sent as "1" and "10".
        nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        if (StringUtil.isNotEmpty(title)) {
            nameValuePairs.add(new BasicNameValuePair("model.title", title));
        }
        if (StringUtil.isNotEmpty(xz)) {
            nameValuePairs.add(new BasicNameValuePair("model.xz", xz));
        }
        if (StringUtil.isNotEmpty(qy)) {
            nameValuePairs.add(new BasicNameValuePair("model.qy", qy));
        }
        if (StringUtil.isNotEmpty(jg)) {
            nameValuePairs.add(new BasicNameValuePair("model.jg", jg));
        }
        // A new random UUID is generated per call, so every request carries a different
        // model.sessionId.
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));
        return nameValuePairs;
    }

    /** 去掉开头的 BOM 并保存为 resultString */
    private String keep(String response) {
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }
        resultString = response;
        // The whole reply, after unicode2Str conversion, is written to the log at info level.
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        return response;
    }

    /** 读取 result/message/total, 有数据 (curNo > 0) 时返回 item 数组, 否则返回 null */
    private JSONArray parse(String response, NetListResponse<?> responseList) throws JSONException {
        JSONObject json = new JSONObject(response);
        // "1" is passed as the default, so a reply without result is treated as a failure.
        String result = JSONUtil.getValue(json, "result", "1");
        responseList.setCause(JSONUtil.getValue(json, "message", ""));
        // For example, result "0" gives errorType 0 and success true, while "2" gives errorType 2
        // and success false. A non-numeric result throws NumberFormatException, which is not a
        // JSONException.
        responseList.setErrorType(Integer.parseInt(result));
        responseList.setSuccess(Integer.parseInt(result) == 0);
        // total is the overall count reported by the server, with 0 passed as the default.
        responseList.setAllCount(JSONUtil.getValue(json, "total", 0));
        int curNo = JSONUtil.getValue(json, "curNo", 0);
        // item is read as a string and parsed again into a JSONArray. With curNo 3 the array is
        // built, while with curNo 0 item is never read and null is returned.
        return curNo > 0 ? new JSONArray(JSONUtil.getValue(json, "item", "")) : null;
    }
}
