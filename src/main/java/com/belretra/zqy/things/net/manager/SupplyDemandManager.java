/*
 * Wraps the supply and demand HTTP endpoints. Query methods build a parameter list on a new
 * NetRequest, call the service synchronously and pass the body text to a matching parse method.
 * Publish, message and delete calls go through the inherited request set up by initParament, and
 * all four share commoneRes. Every parser strips a leading byte order mark and reads flat dotted
 * keys such as "model.title" from the top-level JSON object. Each parser turns the numeric
 * "result" into an error code plus a success flag that is true only for 0. Network and JSON
 * failures are not caught and reach the caller as exceptions.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.OtherInfo;
import com.belretra.zqy.things.model.SuDeMessage;
import com.belretra.zqy.things.model.SupplyDemand;
import com.belretra.zqy.things.model.Template;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetModelResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.utils.CommonUtil;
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

public class SupplyDemandManager extends BaseManager {

    public static final String TYPE_SUPPLY_DEMAND_TEMP = "1";

    private static final String TAG = SupplyDemandManager.class.getSimpleName();
    public static final String TYPESUDE = "1";
    public static final String TYPEMYSUDE = "2";
    public static final String KTYPESUPPLY = "1";
    public static final String KTYPEDEMAND = "2";
    /**
     * Holds the last body seen by a parser, after the mark is stripped. Every query except
     * queryTemplate clears it to an empty string before calling out, so a call that throws in
     * transit leaves it empty rather than holding an older body. commoneRes never writes it.
     */
    public String resultString;

    /**
     * Fetches one page of listings. listType, type, feilei and recommendid are sent as given, and
     * feilei goes out as model.fenlei1.
     */
    public NetListResponse<SupplyDemand> querySupplyDemand(int pageNo, int pageSize, String title,
            String type, String listType, String feilei, String recommendid) throws Exception {
        String command = "/zhenwuzj/supplydemand.cw?operate=waplist";

        resultString = "";

        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/xc");
        request.setApiMethod(command);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Callers without a user are allowed: when no user or no user id is set, an empty userid
        // is sent instead of failing.
        nameValuePairs.add(new BasicNameValuePair("model.userid",
                Constants.userInfo != null && Constants.userInfo.getUserId() != null ? Constants.userInfo.getUserId() : ""));
        nameValuePairs.add(new BasicNameValuePair("model.fenlei1", feilei));
        nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        nameValuePairs.add(new BasicNameValuePair("model.listtype", listType));
        nameValuePairs.add(new BasicNameValuePair("model.type", type));
        nameValuePairs.add(new BasicNameValuePair("model.recommendid", recommendid));
        // The title filter is added only when StringUtil.isNotEmpty accepts it, so an empty search
        // leaves the filter off instead of matching an empty title.
        if (StringUtil.isNotEmpty(title)) {
            nameValuePairs.add(new BasicNameValuePair("model.title", title));
        }
        // A fresh random UUID serves as model.sessionId, so no two requests share one.
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

        // callServiceDirect returns the body as text, and the parser builds the page from it. A
        // malformed body surfaces as JSONException.
        return parseSupplyDemandListRes(request.callServiceDirect(nameValuePairs));
    }

    /**
     * Loads one listing by its numeric pkid, together with its related entries and message thread
     * as built by parseSupplyDemandRes.
     */
    public NetModelResponse<SupplyDemand> querySupplyDemandDatail(int pkid) throws Exception {
        String command = "/zhenwuzj/supplydemand.cw?operate=viewdetail";

        resultString = "";

        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/xc");
        request.setApiMethod(command);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("model.userid",
                Constants.userInfo != null && Constants.userInfo.getUserId() != null ? Constants.userInfo.getUserId() : ""));
        nameValuePairs.add(new BasicNameValuePair("model.pkid", String.valueOf(pkid)));
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

        return parseSupplyDemandRes(request.callServiceDirect(nameValuePairs));
    }

    /**
     * Lists the current user's messages page by page. Unlike the listing queries, this reads
     * Constants.userInfo with no null check, so a user must be set before calling.
     */
    public NetListResponse<SuDeMessage> querySuDeMessage(int pageNo, int pageSize) throws Exception {
        String command = "/zhenwuzj/message1.cw?operate=mymessagelist";

        resultString = "";

        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/xc");
        request.setApiMethod(command);

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("model.userid", Constants.userInfo.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

        return parseSuDeMessageListRes(request.callServiceDirect(nameValuePairs));
    }

    /**
     * Pages through templates of the given type. resultString is not cleared here, so it keeps the
     * previous body until the parser overwrites it.
     */
    public NetListResponse<Template> queryTemplate(int pageNo, int pageSize, String type) throws Exception {
        String command = "/zhenwuzj/template.cw?operate=waplist";

        NetRequest request = new NetRequest();
        request.setDomain("http://api.example/xc");
        request.setApiMethod(command);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        nameValuePairs.add(new BasicNameValuePair("model.type", type));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));
        return parseTemplateListRes(request.callServiceDirect(nameValuePairs));
    }

    /**
     * Builds a template page in which each item's pkid, model.title and model.content become one
     * Template, kept in server order.
     */
    public NetListResponse<Template> parseTemplateListRes(String response) throws JSONException {
        // Cuts a leading U+FEFF byte order mark so the text handed to JSONObject starts at the
        // JSON itself. A null response is left as it is.
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        // The body is stored before parsing, so getResultString still shows it even when the parse
        // that follows throws.
        resultString = response;

        NetListResponse<Template> responseList = new NetListResponse<Template>();
        List<Template> arrayList = new ArrayList<Template>();
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);
        // The fallback "1" means a body with no result key counts as a failure with error type 1.
        final String result = JSONUtil.getValue(json, "result", "1");
        final String cause = JSONUtil.getValue(json, "message", "");
        final int curNo = JSONUtil.getValue(json, "curNo", 0);
        final int allCount = JSONUtil.getValue(json, "total", 0);
        // item holds the array as a string, which is parsed a second time below.
        final String list = JSONUtil.getValue(json, "item", "");

        // Items are read only when curNo is positive. With curNo 0 and total 7, the list is empty
        // while allCount is still 7. A positive curNo with a missing or empty item string makes
        // new JSONArray throw.
        if (curNo > 0) {
            JSONArray resultArray = new JSONArray(list);
            for (int i = 0; i < resultArray.length(); i++) {
                // Each element must be a JSON object; any other element throws ClassCastException.
                JSONObject obj = (JSONObject) resultArray.get(i);
                int pkid = JSONUtil.getValue(obj, "pkid", 0);
                final String title = JSONUtil.getValue(obj, "model.title", "");
                final String content = JSONUtil.getValue(obj, "model.content", "");
                Template template = new Template();
                template.setPkid(pkid);
                template.setTitle(title);
                template.setContent(content);
                arrayList.add(template);
            }
        }

        responseList.setCause(cause);
        // A result that is not a whole number throws NumberFormatException here, after the items
        // were already built. For example, result "0" gives errorType 0 and success true, while
        // "2" gives errorType 2 and success false.
        responseList.setErrorType(Integer.parseInt(result));
        responseList.setSuccess(Integer.parseInt(result) == 0);
        responseList.setAllCount(allCount);
        responseList.setList(arrayList);

        return responseList;
    }

    /**
     * Parses the detail body into one SupplyDemand. Top-level pkid and model.* keys fill the
     * fields, and the others and messages arrays fill the related lists.
     */
    public NetModelResponse<SupplyDemand> parseSupplyDemandRes(String response) throws JSONException {
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        resultString = response;

        NetModelResponse<SupplyDemand> modelResponse = new NetModelResponse<SupplyDemand>();

        SupplyDemand supplyDemand;
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);
        final String result = JSONUtil.getValue(json, "result", "1");
        final String cause = JSONUtil.getValue(json, "message", "");
        // pkid is read at the top level. The other fields use flat "model." keys on the same
        // object, not a nested model object.
        int pkid = JSONUtil.getValue(json, "pkid", 0);
        final String title = JSONUtil.getValue(json, "model.title", "");
        final String userid = JSONUtil.getValue(json, "model.userid", "");
        final String content = JSONUtil.getValue(json, "model.content", "");
        final String browser = JSONUtil.getValue(json, "model.browser", "");
        final String fdate = JSONUtil.getValue(json, "model.fdate", "");
        final String url = JSONUtil.getValue(json, "model.url", "");
        final String status = JSONUtil.getValue(json, "model.status", "");
        final String messagecount = JSONUtil.getValue(json, "model.messagecount", "");
        final String imgUrl = JSONUtil.getValue(json, "model.imgurl", "");
        final String phone = JSONUtil.getValue(json, "model.phone", "");
        final String price = JSONUtil.getValue(json, "model.price", "");
        // others and messages arrive as embedded array strings and stay empty strings when absent.
        final String other = JSONUtil.getValue(json, "others", "");
        final String messages = JSONUtil.getValue(json, "messages", "");
        final String shareurl = JSONUtil.getValue(json, "model.shareurl", "");
        final String companyName = JSONUtil.getValue(json, "model.unitname", "");

        List<OtherInfo> otherInfos = new ArrayList<>();
        List<SuDeMessage> suDeMessages = new ArrayList<>();

        // An absent or empty others value leaves an empty list rather than null, so callers can
        // iterate the result without checks.
        if (CommonUtil.isNotEmpty(other)) {
            JSONArray otherArray = new JSONArray(other);
            for (int j = 0; j < otherArray.length(); j++) {
                final JSONObject otherObj = (JSONObject) otherArray.get(j);
                // Related entries use other.* keys, and the id becomes 0 when missing.
                int otherId = JSONUtil.getValue(otherObj, "other.pkid", 0);
                final String otherTitle = JSONUtil.getValue(otherObj, "other.title", "");

                OtherInfo otherInfo = new OtherInfo();
                otherInfo.setOtherPkid(otherId);
                otherInfo.setOtherTitle(otherTitle);
                otherInfos.add(otherInfo);
            }
        }

        // Each message element maps its message.* keys onto one SuDeMessage, in array order, with
        // pkid 0 when missing.
        if (CommonUtil.isNotEmpty(messages)) {
            JSONArray messageArray = new JSONArray(messages);
            for (int j = 0; j < messageArray.length(); j++) {
                final JSONObject messageObj = (JSONObject) messageArray.get(j);
                final String name = JSONUtil.getValue(messageObj, "message.messageusername", "");
                final String message = JSONUtil.getValue(messageObj, "message.message", "");
                final String reply = JSONUtil.getValue(messageObj, "message.reply", "");
                final String mdate = JSONUtil.getValue(messageObj, "message.mdate", "");
                final String rdate = JSONUtil.getValue(messageObj, "message.rdate", "");
                int messagePkid = JSONUtil.getValue(messageObj, "message.pkid", 0);

                SuDeMessage suDeMessage = new SuDeMessage();
                suDeMessage.setName(name);
                suDeMessage.setPkid(messagePkid);
                suDeMessage.setMessage(message);
                suDeMessage.setMdate(mdate);
                suDeMessage.setRdate(rdate);
                suDeMessage.setReply(reply);
                suDeMessages.add(suDeMessage);
            }
        }

        // fdate is stored as ptime, imgurl as sdImg and unitname as companyName. validtime and the
        // fenlei keys are not read from the detail body.
        supplyDemand = new SupplyDemand();
        supplyDemand.setPkid(pkid);
        supplyDemand.setShareurl(shareurl);
        supplyDemand.setTitle(title);
        supplyDemand.setCompanyName(companyName);
        supplyDemand.setContent(content);
        supplyDemand.setBrowser(browser);
        supplyDemand.setPtime(fdate);
        supplyDemand.setUserid(userid);
        supplyDemand.setSdImg(imgUrl);
        supplyDemand.setPhone(phone);
        supplyDemand.setPrice(price);
        supplyDemand.setUrl(url);
        supplyDemand.setStatus(status);
        supplyDemand.setMessagecount(messagecount);
        supplyDemand.setOtherInfo(otherInfos);
        supplyDemand.setSuDeMessage(suDeMessages);

        modelResponse.setCause(cause);
        modelResponse.setErrorType(Integer.parseInt(result));
        // The model is attached even on failure, filled with fallback values, so callers must
        // check success before relying on it.
        modelResponse.setSuccess(Integer.parseInt(result) == 0);
        modelResponse.setModel(supplyDemand);

        return modelResponse;
    }

    /**
     * Builds a listing page. Each item carries category codes and names but no userid, related
     * entries or messages, which only the detail call supplies.
     */
    public NetListResponse<SupplyDemand> parseSupplyDemandListRes(String response) throws JSONException {
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        resultString = response;

        NetListResponse<SupplyDemand> responseList = new NetListResponse<SupplyDemand>();
        List<SupplyDemand> arrayList = new ArrayList<SupplyDemand>();
        SupplyDemand supplyDemand;
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);
        final String result = JSONUtil.getValue(json, "result", "1");
        final String cause = JSONUtil.getValue(json, "message", "");
        final int curNo = JSONUtil.getValue(json, "curNo", 0);
        final int allCount = JSONUtil.getValue(json, "total", 0);
        final String list = JSONUtil.getValue(json, "item", "");

        if (curNo > 0) {
            JSONArray resultArray = new JSONArray(list);
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = (JSONObject) resultArray.get(i);
                int pkid = JSONUtil.getValue(obj, "pkid", 0);
                final String title = JSONUtil.getValue(obj, "model.title", "");
                final String content = JSONUtil.getValue(obj, "model.content", "");
                // browser falls back to "0" here, whereas the detail parser falls back to an empty
                // string.
                final String browser = JSONUtil.getValue(obj, "model.browser", "0");
                final String fdate = JSONUtil.getValue(obj, "model.fdate", "");
                final String url = JSONUtil.getValue(obj, "model.url", "");
                final String status = JSONUtil.getValue(obj, "model.status", "");
                final String validtime = JSONUtil.getValue(obj, "model.validtime", "");
                final String messagecount = JSONUtil.getValue(obj, "model.messagecount", "");
                final String imgUrl = JSONUtil.getValue(obj, "model.imgurl", "");
                final String phone = JSONUtil.getValue(obj, "model.phone", "");
                final String price = JSONUtil.getValue(obj, "model.price", "");
                final String companyName = JSONUtil.getValue(obj, "model.unitname", "");
                final String shareUrl = JSONUtil.getValue(obj, "model.shareurl", "");
                // fenlei1 and fenlei2 go to the Fl1Code and Fl2Code setters, and fenleis1 and
                // fenleis2 go to the Name setters. These are the same keys publishSupplyDemand
                // sends.
                final String fenlei1 = JSONUtil.getValue(obj, "model.fenlei1", "");
                final String fenleis1 = JSONUtil.getValue(obj, "model.fenleis1", "");
                final String fenlei2 = JSONUtil.getValue(obj, "model.fenlei2", "");
                final String fenleis2 = JSONUtil.getValue(obj, "model.fenleis2", "");

                supplyDemand = new SupplyDemand();
                supplyDemand.setPkid(pkid);
                supplyDemand.setCompanyName(companyName);
                supplyDemand.setValidtime(validtime);
                supplyDemand.setTitle(title);
                supplyDemand.setContent(content);
                supplyDemand.setBrowser(browser);
                supplyDemand.setPtime(fdate);
                supplyDemand.setSdImg(imgUrl);
                supplyDemand.setPhone(phone);
                supplyDemand.setPrice(price);
                supplyDemand.setUrl(url);
                supplyDemand.setStatus(status);
                supplyDemand.setFl1Code(fenlei1);
                supplyDemand.setFl2Code(fenlei2);
                supplyDemand.setFl1Name(fenleis1);
                supplyDemand.setFl2Name(fenleis2);
                supplyDemand.setMessagecount(messagecount);
                supplyDemand.setShareurl(shareUrl);

                arrayList.add(supplyDemand);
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
     * Builds a page of the user's messages using the same BOM, result and curNo handling as the
     * other list parsers.
     */
    public NetListResponse<SuDeMessage> parseSuDeMessageListRes(String response) throws JSONException {
        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        resultString = response;

        NetListResponse<SuDeMessage> responseList = new NetListResponse<SuDeMessage>();
        List<SuDeMessage> arrayList = new ArrayList<>();
        SuDeMessage suDeMessage;
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);
        final String result = JSONUtil.getValue(json, "result", "1");
        final String cause = JSONUtil.getValue(json, "message", "");
        final int curNo = JSONUtil.getValue(json, "curNo", 0);
        final int allCount = JSONUtil.getValue(json, "total", 0);
        final String list = JSONUtil.getValue(json, "item", "");

        // As in the listing parser, a curNo of 0 yields an empty list whatever item holds.
        if (curNo > 0) {
            JSONArray resultArray = new JSONArray(list);
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = (JSONObject) resultArray.get(i);
                int pkid = JSONUtil.getValue(obj, "pkid", 0);
                final String title = JSONUtil.getValue(obj, "model.title", "");
                // The text is read from model.message, not model.content.
                final String content = JSONUtil.getValue(obj, "model.message", "");
                final String reply = JSONUtil.getValue(obj, "model.reply", "");
                final String type = JSONUtil.getValue(obj, "model.type", "");
                // sdpkid is read as an int and becomes 0 when missing; saveSupplyDemandMessage
                // sends the same key as a string.
                int sdpkid = JSONUtil.getValue(obj, "model.sdpkid", 0);
                final String mdate = JSONUtil.getValue(obj, "model.mdate", "");
                final String rdate = JSONUtil.getValue(obj, "model.rdate", "");

                suDeMessage = new SuDeMessage();
                suDeMessage.setPkid(pkid);
                suDeMessage.setTitle(title);
                suDeMessage.setMdate(mdate);
                suDeMessage.setMessage(content);
                suDeMessage.setRdate(rdate);
                suDeMessage.setReply(reply);
                suDeMessage.setType(type);
                suDeMessage.setSdpkid(sdpkid);

                arrayList.add(suDeMessage);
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
     * Saves a listing. The owner's id, code and name come from Constants.userInfo, which must be
     * set; the listing fields come from info, and model.type comes from feilei. pkid is sent as
     * given, and the pkid in the reply is exposed on the returned NetResponse.
     */
    public NetResponse publishSupplyDemand(SupplyDemand info, String feilei, String pkid) throws Exception {
        String command = "/zhenwuzj/supplydemand.cw?operate=savedata";

        // Runs before any setParameter call so that the inherited request is set up for this
        // command first.
        super.initParament(command);

        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.userid", Constants.userInfo.getUserId());
        request.setParameter("model.pkid", pkid);
        request.setParameter("model.userCode", String.valueOf(Constants.userInfo.getCode()));
        request.setParameter("model.username", Constants.userInfo.getUserName());
        request.setParameter("model.validtime", info.getValidtime());
        request.setParameter("model.fenlei1", info.getFl1Code());
        request.setParameter("model.fenleis1", info.getFl1Name());
        request.setParameter("model.fenlei2", info.getFl2Code());
        request.setParameter("model.fenleis2", info.getFl2Name());
        request.setParameter("model.content", info.getContent());
        request.setParameter("model.phone", String.valueOf(info.getPhone()));
        request.setParameter("model.imgurl", info.getSdImg());
        request.setParameter("model.price", info.getPrice());
        request.setParameter("model.title", String.valueOf(info.getTitle()));
        request.setParameter("model.type", feilei);

        return commoneRes(request.callServiceDirect());
    }

    /**
     * Posts a message. The ids and the sender name all come from the arguments rather than from
     * Constants.userInfo, so the caller decides whose message is sent.
     */
    public NetResponse saveSupplyDemandMessage(String pkid, String userId, String name, String message, String sdpkid) throws Exception {
        String command = "/zhenwuzj/message1.cw?operate=savemessage";

        super.initParament(command);

        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.userid", userId);
        request.setParameter("model.pkid", pkid);
        request.setParameter("model.username", name);
        request.setParameter("model.sdpkid", sdpkid);
        request.setParameter("model.message", message);

        return commoneRes(request.callServiceDirect());
    }

    /**
     * Sends pkid with a label value exactly as passed. The label the server echoes back is
     * available on the result through commoneRes.
     */
    public NetResponse deleteSupplyDemandLabel(String pkid, String label) throws Exception {
        String command = "/zhenwuzj/supplydemand.cw?operate=updatelabel";

        super.initParament(command);

        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.pkid", pkid);
        request.setParameter("model.label", label);

        return commoneRes(request.callServiceDirect());
    }

    /**
     * Removes a listing by pkid. Only the session id and pkid are sent, with no user id.
     */
    public NetResponse deleteSupplyDemand(String pkid) throws Exception {
        String command = "/zhenwuzj/supplydemand.cw?operate=deletedata";

        super.initParament(command);

        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.pkid", pkid);

        return commoneRes(request.callServiceDirect());
    }

    /**
     * Parses replies to the write calls. Unlike the list parsers, a missing result defaults to "0"
     * and so counts as success. errorType comes from model.status, defaulting to -2, not from
     * result; pkid defaults to "-1" and label to an empty string. For example,
     * {"result":"0","model.status":"1"} gives success true and errorType 1.
     */
    private NetResponse commoneRes(String response) throws JSONException {
        NetResponse info = new NetResponse();

        // The raw body, mark included, is logged before it is stripped.
        Log.i(TAG, "response ========= " + response);
        String text = response != null && response.startsWith("\uFEFF") ? response.substring(1) : response;

        JSONObject json = new JSONObject(text);
        final String status = JSONUtil.getValue(json, "result", "0");
        final String cause = JSONUtil.getValue(json, "message", "");
        final String modelStatus = JSONUtil.getValue(json, "model.status", "-2");
        final String pkid = JSONUtil.getValue(json, "pkid", "-1");
        final String label = JSONUtil.getValue(json, "label", "");

        info.setCause(cause);
        info.setPkid(pkid);
        info.setLabel(label);
        // A model.status or result that is not numeric throws NumberFormatException.
        info.setErrorType(Integer.parseInt(modelStatus));
        info.setSuccess(Integer.parseInt(status) == 0);
        return info;
    }

    /**
     * Returns the last body stored by a parser, or an empty string right after a query cleared it.
     */
    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
