/*
 * Queries and saves user-reported problems on a service that answers with flat JSON and no "body"
 * wrapper. Here a result code of 0 means success. The list query builds its own NetRequest with
 * name/value pairs. The save goes through the request object that the base class prepares in
 * initParament and then fills with setParameter.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.ProblemInfo;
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

public class ProblemManager extends BaseManager {
    private static final String TAG = ProblemManager.class.getSimpleName();

	/**
	 * 查询问题列表
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @return
	 * @throws Exception
	 */
	public NetListResponse<ProblemInfo> queryProblemList(int pageNo, int pageSize)
			throws Exception {
		// The command carries the path and operate query string itself, and is passed to
		// setApiMethod.
		String command = "/zhenwuzj/problem.cw?operate=problemlist";
		NetRequest request = new NetRequest();
		request.setDomain("http://api.service.example/svc");
		request.setApiMethod(command);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("model.userid",
				Constants.userInfo.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("pageNo", String
				.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String
				.valueOf(pageSize)));
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID
				.randomUUID().toString()));
		return queryProblemListRes(request.callServiceDirect(nameValuePairs));
	}

	/**
	 * Parses the problem list. Items are read only when curNo is above zero, so a first-page reply
	 * with curNo 0 returns an empty list.
	 */
	private NetListResponse<ProblemInfo> queryProblemListRes(String res)
			throws JSONException {
		if (res != null && res.startsWith("\uFEFF")) {
			res = res.substring(1);
		}
		NetListResponse<ProblemInfo> responseList = new NetListResponse<ProblemInfo>();
		List<ProblemInfo> arrayList = new ArrayList<ProblemInfo>();
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(res));
		JSONObject json = new JSONObject(res);
		// The fallback "1" means a reply with no result field is reported as failure, since only 0
		// sets success.
		String resultCode = JSONUtil.getValue(json, "result", "1");
		String cause = JSONUtil.getValue(json, "message", "");
		int curNo = JSONUtil.getValue(json, "curNo", 0);
		int allCount = JSONUtil.getValue(json, "total", 0);
		String list = JSONUtil.getValue(json, "item", "");
		int totalPage = JSONUtil.getValue(json, "totalPage", 0);
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				String pkid = JSONUtil.getValue(obj, "pkid", "");
				// Item keys keep their "model." prefix exactly as the server sends them.
				String fdate = JSONUtil.getValue(obj, "model.fdate", "");
				String ftype = JSONUtil.getValue(obj, "model.ftype", "");
				String content = JSONUtil.getValue(obj, "model.content", "");
				String rtype = JSONUtil.getValue(obj, "model.rtype", "");
				String phonedata = JSONUtil.getValue(obj, "model.phonedata", "");
				ProblemInfo item = new ProblemInfo();
				item.setServerId(pkid);
				item.setFdate(fdate);
				item.setFtype(ftype);
				item.setContent(content);
				item.setRtype(rtype);
				item.setPhonedata(phonedata);
				arrayList.add(item);
			}
		}
		responseList.setCause(cause);
		responseList.setErrorType(Integer.parseInt(resultCode));
		responseList.setSuccess(Integer.parseInt(resultCode) == 0);
		responseList.setAllCount(allCount);
		responseList.setList(arrayList);
		// The page count from totalPage is stored in the pageSize slot, so callers read the number
		// of pages through the page-size getter.
		responseList.setPageSize(totalPage);
		return responseList;
	}
	
	/**
	 * 用户添加的问题保存
	 * 
	 * @param info
	 * @return
	 * @throws Exception
	 */
	public NetResponse problemSave(ProblemInfo info)
			throws Exception {
		String command = "/zhenwuzj/problem.cw?operate=savedata";
		// initParament must run first, because the setParameter calls below write into the
		// inherited request object that it prepares.
		super.initParament(command);
		request.setParameter("model.sessionId", UUID.randomUUID()
				.toString());
		request.setParameter("model.userid", Constants.userInfo != null&&Constants.userInfo.getUserId()!=null ? Constants.userInfo
				.getUserId() : "");
		request.setParameter("model.username", Constants.userInfo != null&&Constants.userInfo.getUserName()!=null ? Constants.userInfo
				.getUserName() : "");
		// String.valueOf turns a null object into the text "null", so empty fields on info are
		// sent as that word, not omitted.
		request.setParameter("model.ftype",
				String.valueOf(info.getFtype()));
		request.setParameter("model.content", String.valueOf(info.getContent()));
		request.setParameter("model.phonedata",
				String.valueOf(info.getPhonedata()));
		
		return commoneRes(request.callServiceDirect());
	}
	
	/**
	 * Reads a save reply. Success comes from result, but the error type comes from model.status,
	 * so the two can disagree.
	 */
	private NetResponse commoneRes(String res) throws JSONException {
		NetResponse info = new NetResponse();
		// The log runs before the byte-order mark is removed, so the logged text may still start
		// with it.
		Log.i(TAG, "response ========= " + res);
		if (res != null && res.startsWith("\uFEFF")) {
			res = res.substring(1);
		}
		JSONObject json = new JSONObject(res);
		// Here a missing result falls back to "0", so a reply without that field counts as
		// success; a missing model.status gives error type -2.
		String resultCode = JSONUtil.getValue(json, "result", "0");
		String cause = JSONUtil.getValue(json, "message", "");
		String stasus = JSONUtil.getValue(json, "model.status", "-2");
		info.setCause(cause);
		info.setErrorType(Integer.parseInt(stasus));
		info.setSuccess(Integer.parseInt(resultCode) == 0);

		return info;
	}
	
}
