/*
 * Sends appeal requests to a remote HTTP service and parses its JSON replies. A paged list call
 * builds its own NetRequest, while the view, save and estimate calls fill in the request inherited
 * from BaseManager. appealSave returns an appeal code and query password, the same pair
 * apprealView later sends to fetch one appeal. The server id taken from list items is what
 * estimateSave sends back as pkid. Every parser strips a leading byte-order mark. resultString
 * keeps the last list body for callers that need the raw text.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.AppealInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.AppealResponse;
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

public class AppealManager extends BaseManager {
	private static final String TAG = AppealManager.class.getSimpleName();
	/**
	 * Holds the BOM-stripped body of the latest queryAppealList reply, or "" while that request is
	 * running.
	 */
	private String resultString;
	
	/**
	 * 查询信访列表
	 */
	public NetListResponse<AppealInfo> queryAppealList(int pageNo,
			int pageSize, String title) throws Exception {
		// Sends only paging, an optional title and a session id; no user id is included, unlike
		// appealSave.
		String command = "/zhenwuzj/mobile/wapcontent_appeal.cw?operate=appeallist";
		
		// Reset first, so a failed call leaves "" rather than stale text.
		resultString = "";

		NetRequest request = new NetRequest();
		request.setDomain("http://service.example/xc");
		request.setApiMethod(command);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		if(StringUtil.isNotEmpty(title)){
			nameValuePairs.add(new BasicNameValuePair("model.title", title));
		}
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

		String response = request.callServiceDirect(nameValuePairs);

		return queryAppealListRes(response);
	}
	
	/**
	 * queryAppealList返回
	 */
	public NetListResponse<AppealInfo> queryAppealListRes(String response)
			throws JSONException {
		// 去掉UTF-8 BOM
		if (response != null && response.startsWith("\uFEFF")) {
			// Removed because a leading U+FEFF stops the text from parsing as a JSON object.
			response = response.substring(1);
		}
		// Saved after stripping and before parsing, so even a body that fails to parse is still
		// available from getResultString.
		resultString = response;
		
		NetListResponse<AppealInfo> responseList = new NetListResponse<AppealInfo>();
		List<AppealInfo> arrayList = new ArrayList<AppealInfo>();
		
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		// 把字符串转为Json对象
		JSONObject json = new JSONObject(response);
		// 获取json对象的属性
		String result = JSONUtil.getValue(json, "result", "1");
		String cause = JSONUtil.getValue(json, "message", "");
		int curNo = JSONUtil.getValue(json, "curNo", 0);
		int allCount = JSONUtil.getValue(json, "total", 0);
		String list = JSONUtil.getValue(json, "item", "");
		// Items are read only when curNo is positive; the item value is a string that is parsed
		// again as a JSON array.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				
				// pkid becomes the server id, the value estimateSave sends back as model.pkid.
				String pkid = JSONUtil.getValue(obj, "pkid", "");
				String title = JSONUtil.getValue(obj, "model.title", "");
				String adate = JSONUtil.getValue(obj, "model.adate", "");
				String apprealcode = JSONUtil.getValue(obj, "model.apprealcode", "");
				String state = JSONUtil.getValue(obj, "model.state", "");
				String appealdept = JSONUtil.getValue(obj, "model.appealdept", "");
				
				AppealInfo item = new AppealInfo();
				item.setServerId(pkid);
				item.setTitle(title);
				item.setAdate(adate);
				item.setApprealcode(apprealcode);
				item.setState(state);
				item.setAppealdept(appealdept);
				
				arrayList.add(item);
			}
		}
		responseList.setCause(cause);
		// result defaults to "1" when absent, so a missing result means failure; "0" alone means
		// success.
		responseList.setErrorType(Integer.parseInt(result));
		responseList.setSuccess(Integer.parseInt(result) == 0);
		responseList.setAllCount(allCount);
		responseList.setList(arrayList);	
		return responseList;
	}
	
	public AppealResponse apprealView(String apprealcode, String querypwd) throws Exception {
		String command = "/zhenwuzj/mobile/wapcontent_appeal.cw?operate=wapquery";
		// Looks up one appeal by its code and query password, with no user id sent.
		super.initParament(command);
		
		request.setParameter("model.sessionId", UUID.randomUUID().toString());
		request.setParameter("model.apprealcode", apprealcode);
		request.setParameter("model.querypwd", querypwd);
		
		String response = request.callServiceDirect();

		return apprealRes(response);
	}
	
	/**
	 * apprealView返回
	 */
	private AppealResponse apprealRes(String response)
			throws JSONException {
		// Fills only cause, success and the AppealInfo; errorType is not set here.
		AppealResponse info = new AppealResponse();
		Log.i(TAG, "response ========= " + response);
		// 去掉UTF-8 BOM
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}
		// 把字符串转为Json对象
		JSONObject json = new JSONObject(response);
		// 获取json对象的属性
		String status = JSONUtil.getValue(json, "result", "0");
		String cause = JSONUtil.getValue(json, "message", "");
		// The fields are read from the top-level object, not from an item array.
		String pkid = JSONUtil.getValue(json, "pkid", "");
		String title = JSONUtil.getValue(json, "model.title", "");
		String userdept = JSONUtil.getValue(json, "model.userdept", "");
		String content = JSONUtil.getValue(json, "model.content", "");
		String state = JSONUtil.getValue(json, "model.state", "");
		String appealdept = JSONUtil.getValue(json, "model.appealdept", "");
		String apprealcontent = JSONUtil.getValue(json, "model.apprealcontent", "");
		String appealcomment = JSONUtil.getValue(json, "model.appealcomment", "");
		String apprealcode = JSONUtil.getValue(json, "model.apprealcode", "");
		String sdate = JSONUtil.getValue(json, "model.sdate", "");

		AppealInfo pojo = new AppealInfo();
		pojo.setServerId(pkid);
		pojo.setTitle(title);
		pojo.setUserdept(userdept);
		pojo.setContent(content);
		pojo.setState(state);
		pojo.setAppealdept(appealdept);
		pojo.setApprealcontent(apprealcontent);
		pojo.setAppealcomment(appealcomment);
		pojo.setApprealcode(apprealcode);
		pojo.setSdate(sdate);
		info.setAppealInfo(pojo);
		info.setCause(cause);
		// A missing result defaults to "0" and so counts as success.
		info.setSuccess(Integer.parseInt(status) == 0);
		return info;
	}
	
	public AppealResponse appealSave(AppealInfo info) throws Exception {
		String command = "/zhenwuzj/mobile/wapcontent_appeal.cw?operate=wapsave";
		// Values go through String.valueOf, so a null object getter is sent as the text "null"
		// rather than being left out.
		super.initParament(command);
		
		request.setParameter("model.sessionId", UUID.randomUUID().toString());
		// Constants.userInfo must be set, since it is dereferenced without a check.
		request.setParameter("model.userid", Constants.userInfo.getUserId());
		request.setParameter("model.username", String.valueOf(Constants.userInfo.getName()));
		request.setParameter("model.content", String.valueOf(info.getContent()));
		request.setParameter("model.apprealphone", String.valueOf(info.getApprealphone()));
		request.setParameter("model.title", String.valueOf(info.getTitle()));
		request.setParameter("model.userdept", String.valueOf(info.getUserdept()));

		String response = request.callServiceDirect();

		return appealSaveRes(response);
	}
	
	/**
	 * appealSave返回
	 */
	private AppealResponse appealSaveRes(String response)
			throws JSONException {
		// Returns the new appeal's code and query password inside an otherwise empty AppealInfo.
		AppealResponse info = new AppealResponse();
		Log.i(TAG, "response ========= " + response);
		// 去掉UTF-8 BOM
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}
		// 把字符串转为Json对象
		JSONObject json = new JSONObject(response);
		// 获取json对象的属性
		String status = JSONUtil.getValue(json, "result", "0");
		String cause = JSONUtil.getValue(json, "message", "");
		// errorType comes from model.status, defaulting to -2; for example {"result":"0"} gives
		// success true and errorType -2.
		String modelStatus = JSONUtil.getValue(json, "model.status", "-2");
		// These two values are the ones apprealView needs to fetch this appeal later.
		String apprealcode = JSONUtil.getValue(json, "model.apprealcode", "");
		String querypwd = JSONUtil.getValue(json, "model.querypwd", "");

		AppealInfo pojo = new AppealInfo();
		pojo.setApprealcode(apprealcode);
		pojo.setQuerypwd(querypwd);
		info.setAppealInfo(pojo);
		info.setCause(cause);
		info.setErrorType(Integer.parseInt(modelStatus));
		info.setSuccess(Integer.parseInt(status) == 0);
		return info;
	}
	
	public NetResponse estimateSave(AppealInfo info) throws Exception {
		String command = "/zhenwuzj/mobile/wapcontent_appeal.cw?operate=wapestimate";
		// Sends a comment on an existing appeal, identified by the server id from a list item.
		super.initParament(command);
		
		request.setParameter("model.sessionId", UUID.randomUUID().toString());
		// A null server id becomes the text "null" through String.valueOf.
		request.setParameter("model.pkid", String.valueOf(info.getServerId()));
		request.setParameter("model.username", String.valueOf(info.getUsername()));
		request.setParameter("model.appealcomment", String.valueOf(info.getAppealcomment()));

		String response = request.callServiceDirect();

		return commoneRes(response);
	}
	
	/**
	 * estimateSave返回
	 */
	private NetResponse commoneRes(String response)
			throws JSONException {
		// Same rules as the list parser except for the defaults: a missing result means success,
		// and errorType comes from model.status.
		NetResponse info = new NetResponse();
		Log.i(TAG, "response ========= " + response);
		// 去掉UTF-8 BOM
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}
		// 把字符串转为Json对象
		JSONObject json = new JSONObject(response);
		// 获取json对象的属性
		String status = JSONUtil.getValue(json, "result", "0");
		String cause = JSONUtil.getValue(json, "message", "");
		// A reply without model.status yields errorType -2, while success still depends only on
		// result.
		String modelStatus = JSONUtil.getValue(json, "model.status", "-2");

		info.setCause(cause);
		info.setErrorType(Integer.parseInt(modelStatus));
		info.setSuccess(Integer.parseInt(status) == 0);
		return info;
	}

	/**
	 * @return the resultString
	 */
	public String getResultString() {
		// Returns the latest list body, "" during a request, or null before any list call.
		return resultString;
	}

	/**
	 * @param resultString the resultString to set
	 */
	public void setResultString(String resultString) {
		this.resultString = resultString;
	}
}
