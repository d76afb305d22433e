/*
 * Fetches slide lists and slide detail content from the zhenwuzj service on the fixed xc domain.
 * querySlideList posts paging and showarea parameters and parses the JSON reply into SlideInfo
 * items. querySlideDetailList posts the current user's id with pkid and fenlei and returns the
 * reply text unparsed. Both clear the shared resultString first, but only the list parser refills
 * it, with the BOM-stripped raw reply that callers then read through getResultString.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.SlideInfo;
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

public class SlideManager extends BaseManager {
    private static final String TAG = SlideManager.class.getSimpleName();

    /**
     * Holds the raw text of the last slide list reply. It is empty after a detail query, or after
     * a list request that failed before parsing.
     */
    private String resultString;

    
    public NetListResponse<SlideInfo> querySlideList(int pageNo, int pageSize, String showarea) throws Exception {
    	String apiMethod = "/zhenwuzj/slide.cw?operate=waplist";
    	// Cleared before sending, so a failed request never leaves the previous reply visible
    	// through getResultString.
    	resultString = "";
    	NetRequest request = new NetRequest();
        request.setDomain("http://xc.service.example/xc");
        request.setApiMethod(apiMethod);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
        nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
       	// showarea is added unconditionally, with no emptiness check.
       	nameValuePairs.add(new BasicNameValuePair("model.showarea", showarea));
 
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

        return parseSlideListRes(request.callServiceDirect(nameValuePairs));

    }
    
    public String querySlideDetailList(String fenlei, String pkid) throws Exception {
        String apiMethod = "/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=getdetail";
        resultString = "";
    	NetRequest request = new NetRequest();
        request.setDomain("http://xc.service.example/xc");
        request.setApiMethod(apiMethod);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
       	// Constants.userInfo must be set before this call, or reading the user id throws
       	// NullPointerException.
       	nameValuePairs.add(new BasicNameValuePair("model.userid", Constants.userInfo.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("model.pkid", pkid));
       	nameValuePairs.add(new BasicNameValuePair("model.fenlei", fenlei));
 
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));
 
        return parseSlideDetailRes(request.callServiceDirect(nameValuePairs));

    }

    /**
     * Only strips a leading byte-order mark. The detail content is returned as raw text for the
     * caller to interpret, and resultString is left empty from the query that called this.
     */
    public String parseSlideDetailRes(String response) throws JSONException {

        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        return response;
    }
    
    public NetListResponse<SlideInfo> parseSlideListRes(String response) throws JSONException {

        if (response != null && response.startsWith("\uFEFF")) {
            response = response.substring(1);
        }

        // Stored before parsing, so the raw reply stays available through getResultString even if
        // the JSON parse below throws.
        resultString = response;
        NetListResponse<SlideInfo> responseList = new NetListResponse<SlideInfo>();

        List<SlideInfo> arrayList = new ArrayList<SlideInfo>();

        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
        JSONObject json = new JSONObject(response);

        String result = JSONUtil.getValue(json, "result", "1");
        String cause = JSONUtil.getValue(json, "message", "");
        int curNo = JSONUtil.getValue(json, "curNo", 0);
        int allCount = JSONUtil.getValue(json, "total", 0);
        String list = JSONUtil.getValue(json, "item", "");

        // Items are read only when curNo is positive; otherwise the list stays empty while
        // allCount still reflects total.
        if (curNo > 0) {
            JSONArray resultArray = new JSONArray(list);
            for (int i = 0; i < resultArray.length(); i++) {
                JSONObject obj = (JSONObject) resultArray.get(i);
                // pkid is read as an int with 0 as the fallback, whereas the other fields are
                // strings with empty fallbacks.
                int pkid = JSONUtil.getValue(obj, "pkid", 0);
                String title = JSONUtil.getValue(obj, "model.title", "");
                String picurl = JSONUtil.getValue(obj, "model.picurl", "");
                String forward = JSONUtil.getValue(obj, "model.forward", "");
                String forwardurl = JSONUtil.getValue(obj, "model.forwardurl", "");
                String showarea = JSONUtil.getValue(obj, "model.showarea", "");
                String contentid = JSONUtil.getValue(obj, "model.contentid", "");
                String fenlei = JSONUtil.getValue(obj, "model.fenlei", "");
                

                SlideInfo item = new SlideInfo();
                item.setPkid(pkid);
                item.setTitle(title);
                item.setPicurl(picurl);
                item.setContentid(contentid);
                item.setFenlei(fenlei);
                item.setForward(forward);
                item.setForwardurl(forwardurl);
                item.setShowarea(showarea);

                arrayList.add(item);
            }
        }
        
        responseList.setCause(cause);
        responseList.setErrorType(Integer.parseInt(result));
        // A missing result falls back to "1" and so reads as failure. Only result 0 is success,
        // and non-numeric text throws NumberFormatException.
        responseList.setSuccess(Integer.parseInt(result) == 0);

        responseList.setAllCount(allCount);
        responseList.setList(arrayList);
        return responseList;
    }


    public String getResultString() {
		return resultString;
	}

	/**
	 * Lets callers overwrite or clear the cached reply; the next query clears it again anyway.
	 */
	public void setResultString(String resultString) {
		this.resultString = resultString;
	}

}
