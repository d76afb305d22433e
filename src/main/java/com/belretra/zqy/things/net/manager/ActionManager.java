/*
 * Sends activity requests to a remote HTTP service and turns its JSON replies into result objects.
 * The request methods call one of two parsers. Listing methods build their own NetRequest with
 * name-value pairs and parse a paged reply into a NetListResponse of ActionInfo. The apply and
 * collect methods fill in the request inherited from BaseManager and share commoneRes, which reads
 * only a status and message. An unread-count query returns a single int. Each parser first strips
 * a leading byte-order mark. The instance field resultString holds the last public activity list
 * body, so calls on one shared instance overwrite it.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.ActionApplyInfo;
import com.belretra.zqy.things.model.ActionInfo;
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

public class ActionManager extends BaseManager {
	private static final String TAG = ActionManager.class.getSimpleName();
	public static final int ACTIONTYPE_RUNNING = 0;
	public static final int ACTIONTYPE_END = 1;
	
	/**
	 * Holds the BOM-stripped body of the latest queryActionList reply, or "" while that request is
	 * in flight; queryMyActionList and the other calls leave it unchanged.
	 */
	private String resultString;
	
	/**
	 * 查询互动活动列表
	 */
	public NetListResponse<ActionInfo> queryActionList(int pageNo,
			int pageSize, String title, int type) throws Exception {
		// Builds a local request rather than using the inherited one, sends the paging, optional
		// title and type filter as form pairs, then hands the raw body to queryActionListRes.
		String command = "/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=listwap";

		NetRequest request = new NetRequest();
		request.setDomain("http://service.example/xc");
		request.setApiMethod(command);
		// Cleared before the call so that a network exception leaves "" rather than the previous
		// page's body.
		resultString = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// Constants.userInfo is dereferenced without a null check, so a user must be set before
		// this is called; getUnreadCount, by contrast, falls back to "".
		nameValuePairs.add(new BasicNameValuePair("model.userid", Constants.userInfo.getUserId()));
		// The fenlei value is fixed here, whereas getUnreadCount takes it from its caller.
		nameValuePairs.add(new BasicNameValuePair("model.fenlei", "52"));
		nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		// An empty or null title adds no title pair at all, rather than sending an empty filter.
		if(StringUtil.isNotEmpty(title)){
			nameValuePairs.add(new BasicNameValuePair("model.title", title));
		}
		nameValuePairs.add(new BasicNameValuePair("model.type", String.valueOf(type)));
		// A new random session id goes with every request, so no two calls share one.
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

		String response = request.callServiceDirect(nameValuePairs);

		return queryActionListRes(response);
	}
	
	/**
	 * queryActionList返回
	 */
	public NetListResponse<ActionInfo> queryActionListRes(String response)
			throws JSONException {
		// 去掉UTF-8 BOM
		if (response != null && response.startsWith("\uFEFF")) {
			// A leading U+FEFF is not valid JSON text, so it is removed before the body is stored
			// or parsed.
			response = response.substring(1);
		}
		// Stored after stripping, so getResultString never returns the mark.
		resultString = response;
		
		NetListResponse<ActionInfo> responseList = new NetListResponse<ActionInfo>();
		List<ActionInfo> arrayList = new ArrayList<ActionInfo>();
		
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		// 把字符串转为Json对象
		JSONObject json = new JSONObject(response);
		// 获取json对象的属性
		String result = JSONUtil.getValue(json, "result", "1");
		String cause = JSONUtil.getValue(json, "message", "");
		int curNo = JSONUtil.getValue(json, "curNo", 0);
		int allCount = JSONUtil.getValue(json, "total", 0);
		String list = JSONUtil.getValue(json, "item", "");
		// Items are read only when curNo is positive; with curNo 0 the list stays empty even if
		// total is non-zero. The item value is fetched as a string and parsed again as a JSON
		// array.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				String pkid = JSONUtil.getValue(obj, "pkid", "");
				String title = JSONUtil.getValue(obj, "model.title", "");
				String img_url = JSONUtil.getValue(obj, "model.image", "");
				String content = JSONUtil.getValue(obj, "model.content", "");
				String ddate = JSONUtil.getValue(obj, "model.ddate", "");
				String fdate = JSONUtil.getValue(obj, "model.fdate", "");
				String address = JSONUtil.getValue(obj, "model.title3", "");
				String linkman = JSONUtil.getValue(obj, "model.title2", "");
				String phone = JSONUtil.getValue(obj, "model.phone", "");
				String url = JSONUtil.getValue(obj, "model.url", "");
				// Missing flags default to "0", so an item without isapply gets 0 and one without
				// inheat is treated as all.
				String isapply = JSONUtil.getValue(obj, "model.isapply", "0");
				int collectflag = JSONUtil.getValue(obj, "model.collectflag", 0);
				String shareUrl = JSONUtil.getValue(obj, "model.shareurl", "");
				// all is true only when inheat parses to 0; for example "1" gives false, and
				// non-numeric text throws NumberFormatException.
				boolean all = Integer.parseInt(JSONUtil.getValue(obj, "model.inheat", "0")) == 0;
				
				ActionInfo info = new ActionInfo();
				info.setAddress(address);
				info.setCollectflag(collectflag);
				info.setContent(content);
				info.setEndTime(ddate);
				info.setIcon_url(img_url);
				info.setLinkman(linkman);
				info.setPhone(phone);
				info.setPkId(pkid);
				info.setStartTime(fdate);
				info.setTitle(title);
				info.setUrl(url);
				info.setAll(all);
				info.setIsapply(Integer.valueOf(isapply));
				info.setShareurl(shareUrl);
				
				arrayList.add(info);
			}
		}
		responseList.setCause(cause);
		// A missing result defaults to "1", so a reply without it counts as a failure with
		// errorType 1; only a result of "0" means success.
		responseList.setErrorType(Integer.parseInt(result));
		responseList.setSuccess(Integer.parseInt(result) == 0);
		responseList.setAllCount(allCount);
		responseList.setList(arrayList);	
		return responseList;
	}
	
	/**
	 * 查询我的互动活动列表
	 */
	public NetListResponse<ActionInfo> queryMyActionList(int pageNo,
			int pageSize, String title) throws Exception {
		// Uses a separate endpoint with no fenlei or type pairs and does not touch resultString,
		// so getResultString still reflects the last public list.
		String command = "/zhenwuzj/user_active.cw?operate=waplist";

		NetRequest request = new NetRequest();
		request.setDomain("http://service.example/xc");
		request.setApiMethod(command);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("model.userid", Constants.userInfo.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		if(StringUtil.isNotEmpty(title)){
			nameValuePairs.add(new BasicNameValuePair("model.title", title));
		}
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

		String response = request.callServiceDirect(nameValuePairs);

		return queryMyActionListRes(response);
	}
	
	/**
	 * Item keys here have no model prefix, except collectflag, which is still read as
	 * model.collectflag.
	 */
	private NetListResponse<ActionInfo> queryMyActionListRes(String response)
			throws JSONException {
		// 去掉UTF-8 BOM
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}
		NetListResponse<ActionInfo> responseList = new NetListResponse<ActionInfo>();
		List<ActionInfo> arrayList = new ArrayList<ActionInfo>();
		
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		// 把字符串转为Json对象
		JSONObject json = new JSONObject(response);
		// 获取json对象的属性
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
				// The activity name is read from acname and stored as the title.
				String title = JSONUtil.getValue(obj, "acname", "");
				String regdate = JSONUtil.getValue(obj, "regdate", "");
				String url = JSONUtil.getValue(obj, "url", "");
				String ddate = JSONUtil.getValue(obj, "ddate", "");
				String fdate = JSONUtil.getValue(obj, "fdate", "");
				String shareurl = JSONUtil.getValue(obj, "shareurl", "");
				int collectflag = JSONUtil.getValue(obj, "model.collectflag", 0);
				// A missing status defaults to 0.
				int status = JSONUtil.getValue(obj, "status", 0);
				
				ActionInfo myInfo = new ActionInfo();
				myInfo.setCollectflag(collectflag);
				myInfo.setPkId(pkid);
				myInfo.setTitle(title);
				myInfo.setUrl(url);
				myInfo.setStatus(status);
				myInfo.setCollectflag(collectflag);
				myInfo.setShareurl(shareurl);
				myInfo.setStartTime(regdate);
				myInfo.setStartTime(fdate);
				myInfo.setEndTime(ddate);
				
				arrayList.add(myInfo);
			}
		}
		responseList.setCause(cause);
		responseList.setErrorType(Integer.parseInt(result));
		responseList.setSuccess(Integer.parseInt(result) == 0);
		responseList.setAllCount(allCount);
		responseList.setList(arrayList);
		return responseList;
	}

	public NetResponse actionApply(ActionApplyInfo info)
			throws Exception {
		String command = "/zhenwuzj/user_active.cw?operate=wapsave";
		// initParament runs first, and the inherited request is then filled in with setParameter
		// before callServiceDirect sends it with no arguments.
		super.initParament(command);
		
		request.setParameter("model.sessionId", UUID.randomUUID().toString());
		request.setParameter("model.activeid", info.getActionId());
		request.setParameter("model.acname", info.getActionName());
		request.setParameter("model.dname", info.getCompanyName());
		request.setParameter("model.aname", info.getName());
		request.setParameter("model.cname", info.getCode());
		request.setParameter("model.mobile", info.getPhone());
		// Numeric counts are sent as decimal text.
		request.setParameter("model.acount", String.valueOf(info.getCount()));
		request.setParameter("model.remark", info.getRemark());
		request.setParameter("model.carcount", String.valueOf(info.getCarcount()));
		request.setParameter("model.userid", Constants.userInfo.getUserId());
		request.setParameter("model.fdate", info.getfDate());
		request.setParameter("model.ddate", info.getdDate());

		String response = request.callServiceDirect();

		NetResponse appealResponse = commoneRes(response);
		
		// Logged only after commoneRes returns, so a parse exception skips this line.
		Log.v("asdasd", request.toString());
		
		return appealResponse;
	}
	
	public NetResponse collectAction(String pkId) throws Exception {
		String command = "/zhenwuzj/collection.cw?operate=savewap";
		// Marks a content item as collected for the current user; the reply is read by the same
		// commoneRes as actionApply.
		super.initParament(command);

		request.setParameter("model.sessionId", UUID.randomUUID().toString());
		request.setParameter("model.userid", Constants.userInfo.getUserId());
		request.setParameter("model.username", Constants.userInfo.getUserName());
		request.setParameter("model.contentid", pkId);
		
		String response = request.callServiceDirect();
		
		return commoneRes(response);
	}
	
	/**
	 * actionApply、collectAction返回
	 */
	private NetResponse commoneRes(String response)
			throws JSONException {
		// The body is logged before the BOM is stripped, unlike the list parsers, which log the
		// stripped text.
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
		// errorType comes from model.status, not result; for example {"result":"0"} gives success
		// true and errorType -2.
		String modelStatus = JSONUtil.getValue(json, "model.status", "-2");

		info.setCause(cause);
		info.setErrorType(Integer.parseInt(modelStatus));
		info.setSuccess(Integer.parseInt(status) == 0);
		return info;
	}
	
	public int getUnreadCount(String fenlei) throws Exception {
		String command = "/zhenwuzj/readlog.cw?operate=getlist";
		// initParament prepares the inherited request, but the parameters go in as a name-value
		// list passed to callServiceDirect.
		super.initParament(command);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));
		// Falls back to "" when there is no user or no user id, so this call can be made before
		// login.
		nameValuePairs.add(new BasicNameValuePair("model.userid", Constants.userInfo != null && Constants.userInfo.getUserId() != null ? Constants.userInfo.getUserId() : ""));
		nameValuePairs.add(new BasicNameValuePair("model.fenlei", fenlei));
		
		String response = request.callServiceDirect(nameValuePairs);
		
		return getUnreadCountRes(response);
	}
	
	/**
	 * getUnreadCount返回
	 */
	private int getUnreadCountRes(String response)
			throws Exception {
		// Returns model.count, or 0 when the key is absent; a body that is not JSON throws from
		// the parser.
		Log.i(TAG, "response ========= " + response);
		// 去掉UTF-8 BOM
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}
		// 把字符串转为Json对象
		JSONObject json = new JSONObject(response);
		// 获取json对象的属性
		return JSONUtil.getValue(json, "model.count", 0);
	}

	/**
	 * @return the resultString
	 */
	public String getResultString() {
		// Returns the latest public list body, "" during a request, or null before any list call.
		return resultString;
	}

	/**
	 * @param resultString the resultString to set
	 */
	public void setResultString(String resultString) {
		this.resultString = resultString;
	}
}
