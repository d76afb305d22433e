/*
 * Builds form-encoded requests to the notice/dynamic list, activity, collection and read-log
 * services, and turns their JSON replies into a NetListResponse, a NetResponse or a plain count.
 * The two list queries make their own NetRequest with a fixed domain and a parameter list.
 * actionApply, collectAction and getUnreadCount instead call initParament from BaseManager with
 * the command, then use the inherited request. Every call reads the user id from
 * Constants.userInfo, so that must be set first, and each sends a fresh random UUID as
 * model.sessionId. Each parser strips a leading byte order mark before handing the text to
 * JSONObject.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.ActionApplyInfo;
import com.belretra.zqy.things.model.ActionInfo;
import com.belretra.zqy.things.model.DynamicInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetResponse;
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
 * The list queries declare a local NetRequest named request that hides the inherited field, so
 * only the write and count calls go through the BaseManager request.
 */
public class DynamicManager extends BaseManager {

    private static final String TAG = DynamicManager.class.getSimpleName();
    
    public static final String kTypeNotice = "1101";              // 公告
    public static final String kTypeDynamic = "1401";             // 行业动态
    
    /**
     * Last reply text handled by queryListRes, after any byte order mark is removed;
     * getResultString exposes it.
     */
    private String resultString;
    
    public DynamicManager() {
        
    }
    
    /**
     * 公告/动态列表查询
     * @param pageNo
     * @param pageSize
     * @param title        标题
     * @param type         类型 1101/1401
     * @param recommendId   推荐者userId   null
     * @return
     * @throws Exception
     */
    public NetListResponse<DynamicInfo> queryList(int pageNo, int pageSize, String title,
            String type, String recommendId) throws Exception{
        // Cleared before the network call, so if callServiceDirect throws, the field is empty
        // rather than still holding the previous page.
        resultString="";
        String command = "/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=noticelist";
        
        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/app");
        request.setApiMethod(command);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Constants.userInfo is dereferenced directly, so it must be non-null before any query.
        BasicNameValuePair pair = new BasicNameValuePair("model.userid", Constants.userInfo.getUserId());
        nameValuePairs.add(pair);
        pair = new BasicNameValuePair("model.fenlei", type);
        nameValuePairs.add(pair);
        pair = new BasicNameValuePair("pageNo", String.valueOf(pageNo));
        nameValuePairs.add(pair);
        pair = new BasicNameValuePair("pageSize", String.valueOf(pageSize));
        nameValuePairs.add(pair);
        // The title and recommender filters are sent only when StringUtil.isNotEmpty accepts them;
        // otherwise the key is left out entirely rather than sent blank.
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
        
        // callServiceDirect returns the reply text synchronously, and it is parsed right away on
        // the same thread.
        return queryListRes(request.callServiceDirect(nameValuePairs));
    }

    /**
     * Being public, this can also parse reply text obtained elsewhere. The result code becomes
     * errorType, and success is true only when that code parses to 0; total becomes allCount. For
     * example, {"result":"0","curNo":1,"total":25,"item":[{...}]} gives success true, errorType 0,
     * allCount 25 and one DynamicInfo per array element.
     */
    public NetListResponse<DynamicInfo> queryListRes(String response) throws JSONException {
        
        // A leading U+FEFF would make JSONObject reject the text with a JSONException, so it is
        // dropped first; a null reply passes through unchanged.
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }
        
        // Stored before parsing, so the text is kept even when JSONObject then throws.
        resultString = response;
        NetListResponse<DynamicInfo> responseList = new NetListResponse<DynamicInfo>();
        List<DynamicInfo> arrayList = new ArrayList<DynamicInfo>();
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);
        // With "1" as the fallback, a reply without a result key is reported as a failure; a
        // non-numeric result makes Integer.parseInt throw NumberFormatException further down.
        String result = JSONUtil.getValue(json, "result", "1");
        String cause = JSONUtil.getValue(json, "message", "");
        int curNo = JSONUtil.getValue(json, "curNo", 0);
        int allCount = JSONUtil.getValue(json, "total", 0);
        // item is read as a string and re-parsed as a JSONArray, so it must hold array text; an
        // element that is not an object makes the cast in the loop throw ClassCastException.
        String list = JSONUtil.getValue(json, "item", "");
        // When curNo is 0 or less, the list stays empty even if item is present, while allCount is
        // still taken from total.
        if (curNo > 0) {
            JSONArray resultArray = new JSONArray(list);
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = (JSONObject) resultArray.get(i);
                String pkid = JSONUtil.getValue(obj, "pkid", "");
                // Item keys mix prefixed names such as model.title with bare ones such as pkid,
                // phone, imageUrl, button and shareimage; a missing key falls back to an empty
                // string.
                String title = JSONUtil.getValue(obj, "model.title", "");
                String fdate = JSONUtil.getValue(obj, "model.fdate", "");
                String organ = JSONUtil.getValue(obj, "model.organ", "");
                String foot = JSONUtil.getValue(obj, "model.foot", "");
                String browser = JSONUtil.getValue(obj, "model.browser", "");
                String readflg = JSONUtil.getValue(obj, "model.readflg", ""); // 是否已读
                String url = JSONUtil.getValue(obj, "model.url", "");
                String phone = JSONUtil.getValue(obj, "phone", "");
                String imageUrl = JSONUtil.getValue(obj, "imageUrl", "");
                String content = JSONUtil.getValue(obj, "model.content", "");
                String button = JSONUtil.getValue(obj, "button", "");
                String shareUrl = JSONUtil.getValue(obj, "model.shareurl", "");
                String shareimage= JSONUtil.getValue(obj, "shareimage", "");
                DynamicInfo dynamic = new DynamicInfo();
                dynamic.setShareimage(shareimage);
                dynamic.setServerId(pkid);
                dynamic.setTitle(title);
                dynamic.setCreateDate(fdate);
                dynamic.setOrgan(organ);
                dynamic.setFoot(foot);
                dynamic.setBrowserCount(browser);
                dynamic.setReadflg(readflg);
                dynamic.setUrl(url);
                dynamic.setImageUrl(imageUrl);
                dynamic.setContent(content);
                dynamic.setPhone(phone);
                dynamic.setButton(button);
                dynamic.setShareUrl(shareUrl);
                
                arrayList.add(dynamic);
            }
        }
        responseList.setCause(cause);
        responseList.setErrorType(Integer.parseInt(result));
        // errorType keeps the raw code, while success is just the zero test; both parse the same
        // string.
        responseList.setSuccess(Integer.parseInt(result) == 0);
        responseList.setAllCount(allCount);
        responseList.setList(arrayList);
        return responseList;
    }
    
    /**
     * 我的活动(筛选全部) 查询
     * @param pageNo
     * @param pageSize
     * @param title
     * @return
     * @throws Exception
     */
    public NetListResponse<ActionInfo> queryMyActionList(int pageNo, int pageSize,
        String title) throws Exception{
        // Same request shape as queryList but without the type and recommender filters, sent to
        // the user activity list command; resultString is not touched.
        String command = "/zhenwuzj/user_active.cw?operate=waplist";
        
        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/app");
        request.setApiMethod(command);
        
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        BasicNameValuePair pair = new BasicNameValuePair("model.userid", Constants.userInfo.getUserId());
        nameValuePairs.add(pair);
        pair = new BasicNameValuePair("pageNo", String.valueOf(pageNo));
        nameValuePairs.add(pair);
        pair = new BasicNameValuePair("pageSize", String.valueOf(pageSize));
        nameValuePairs.add(pair);
        if (StringUtil.isNotEmpty(title)) {
            pair = new BasicNameValuePair("model.title", title);
            nameValuePairs.add(pair);
        }
        pair = new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString());
        nameValuePairs.add(pair);

        return queryMyActionListRes(request.callServiceDirect(nameValuePairs));
    }

    /**
     * Parses the same envelope as queryListRes, including the result fallback of "1" and the curNo
     * gate, but builds ActionInfo items and leaves resultString unchanged.
     */
    private NetListResponse<ActionInfo> queryMyActionListRes(String response) throws JSONException {
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }
        
        NetListResponse<ActionInfo> responseList = new NetListResponse<ActionInfo>();
        List<ActionInfo> arrayList = new ArrayList<ActionInfo>();
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);
        String result = JSONUtil.getValue(json, "result", "1");
        String cause = JSONUtil.getValue(json, "message", "");
        int curNo = JSONUtil.getValue(json, "curNo", 0);
        int allCount = JSONUtil.getValue(json, "total", 0);
        String list = JSONUtil.getValue(json, "item", "");
        if (curNo > 0) {
            JSONArray resultArray = new JSONArray(list);
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = (JSONObject) resultArray.get(i);
                String pkid = JSONUtil.getValue(obj, "pkid", "");
                String title = JSONUtil.getValue(obj, "acname", "");
                String regdate = JSONUtil.getValue(obj, "regdate", "");
                String url = JSONUtil.getValue(obj, "url", "");
                String ddate = JSONUtil.getValue(obj, "ddate", "");
                String fdate = JSONUtil.getValue(obj, "fdate", "");
                // collectflag and status are read as integers, with 0 as the fallback.
                int collectflag = JSONUtil.getValue(obj, "model.collectflag", 0);
                int status = JSONUtil.getValue(obj, "status", 0);
                ActionInfo info =new ActionInfo();
                info.setCollectflag(collectflag);
                info.setPkId(pkid);
                info.setTitle(title);
                info.setUrl(url);
                info.setStatus(status);
                info.setCollectflag(collectflag);
                // setStartTime is called with regdate and then with fdate, so the start time that
                // remains is fdate; ddate becomes the end time.
                info.setStartTime(regdate);
                info.setStartTime(fdate);
                info.setEndTime(ddate);
                
                arrayList.add(info);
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
     * 活动申请
     * @param info
     * @return
     * @throws Exception
     */
    public NetResponse actionApply(ActionApplyInfo info) throws Exception {
        // Follows the BaseManager pattern: initParament with the command, then setParameter on the
        // inherited request, then callServiceDirect with no argument.
        String command = "/zhenwuzj/user_active.cw?operate=wapsave";
        super.initParament(command);

        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.activeid", info.getActionId());
        request.setParameter("model.acname", info.getActionName());
        request.setParameter("model.dname", info.getCompanyName());
        request.setParameter("model.aname", info.getName());
        request.setParameter("model.cname", info.getCode());
        request.setParameter("model.mobile", info.getPhone());
        // The count and car count are sent as decimal strings; for example, 3 becomes "3".
        request.setParameter("model.acount", String.valueOf(info.getCount()));
        request.setParameter("model.remark", info.getRemark());
        request.setParameter("model.carcount", String.valueOf(info.getCarcount()));
        request.setParameter("model.userid",Constants.userInfo.getUserId());
        request.setParameter("model.fdate",info.getfDate());
        request.setParameter("model.ddate",info.getdDate());

        // The reply goes through commoneRes, so success comes from result and errorType from
        // model.status.
        return commoneRes(request.callServiceDirect());
    }

    /**
     * 收藏活动
     * @param pkId  活动Id
     * @return
     * @throws Exception
     */
    public NetResponse collectAction(String pkId) throws Exception { 
        String command = "/zhenwuzj/collection.cw?operate=savewap";
        // Sends the id and name from Constants.userInfo together with the activity id as
        // model.contentid.
        super.initParament(command);
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.userid", Constants.userInfo.getUserId());
        request.setParameter("model.username", Constants.userInfo.getUserName());
        request.setParameter("model.contentid", pkId);
                
        return commoneRes(request.callServiceDirect());
    }
    
    /**
     * Reads result with a fallback of "0" for success, and model.status with a fallback of "-2"
     * for errorType. For example, {"result":"0","model.status":"1"} gives success true and
     * errorType 1, while {} also counts as success, with errorType -2; this is the opposite
     * default to the list parsers.
     */
    private NetResponse commoneRes(String response) throws JSONException {
        NetResponse info = new NetResponse();
        Log.i(TAG, "response ========= " + response);
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }
        JSONObject json = new JSONObject(response);
        String result = JSONUtil.getValue(json, "result", "0");
        String cause = JSONUtil.getValue(json, "message", "");
        String status = JSONUtil.getValue(json, "model.status", "-2");
        info.setCause(cause);
        info.setErrorType(Integer.parseInt(status));
        info.setSuccess(Integer.parseInt(result) == 0);
        return info;
    }

    /**
     * 查询未读数量
     * @param fenlei 类型  公告：1101  动态:1401
     * @return  返回未读总数
     * @throws Exception 
     */
    public int getUnreadCount(String fenlei) throws Exception {
        // Mixes both styles: initParament prepares the inherited request, but the parameters go in
        // as a NameValuePair list passed to callServiceDirect.
        String command = "/zhenwuzj/readlog.cw?operate=getlist";
        super.initParament(command);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        BasicNameValuePair paramPair = new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString());
        nameValuePairs.add(paramPair);
        paramPair = new BasicNameValuePair("model.userid", Constants.userInfo.getUserId());
        nameValuePairs.add(paramPair);
        paramPair = new BasicNameValuePair("model.fenlei", fenlei);
        nameValuePairs.add(paramPair);
        
        return getUnreadCountRes(request.callServiceDirect(nameValuePairs));
    }

    private int getUnreadCountRes(String response) throws Exception {
        Log.i(TAG, "response ========= " + response);
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }
        JSONObject json = new JSONObject(response);
        // Returns model.count with 0 as the fallback, so a zero cannot tell a count of none from a
        // missing field.
        return JSONUtil.getValue(json, "model.count", 0);
    }
    
    /**
     * Returns the text stored by queryListRes, an empty string once queryList has started, or null
     * before either has run, unless setResultString was used.
     */
    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
