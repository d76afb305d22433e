/*
 * Calls the zhenwuzj scoring endpoints on the fixed xc service domain and turns their JSON replies
 * into model objects. Each public method builds one request with a fresh random model.sessionId,
 * sends it, and hands the raw text to a private parser paired with it. The two list queries build
 * their own NetRequest from name/value pairs. The save and view calls instead fill the inherited
 * request that initParament prepares, so initParament must run before any setParameter. Every
 * parser drops a leading byte-order mark before handing the text to the JSON parser.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.DeptInfo;
import com.belretra.zqy.things.model.ScoreInfo;
import com.belretra.zqy.things.model.ScoreRecordInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.net.model.ScoreRecordResponse;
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

public class ScoreManager extends BaseManager {
	private static final String TAG = ScoreManager.class.getSimpleName();

	/** 获取评分标题列表活动 */
	public NetListResponse<ScoreInfo> queryScoreList(int pageNo, int pageSize, String title)
			throws Exception {
		String apiMethod = "/zhenwuzj/scoremobile.cw?operate=scorelist";
		NetRequest request = new NetRequest();
		request.setDomain("http://xc.service.example/xc");
		request.setApiMethod(apiMethod);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pageNo", String
				.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String
				.valueOf(pageSize)));

		// A blank or absent title adds no filter parameter at all, so the server sees no
		// model.title key rather than an empty one.
		if (StringUtil.isNotEmpty(title))
			nameValuePairs.add(new BasicNameValuePair("model.title", title));

		// A new random session id is generated on every call and is never reused between requests.
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID
				.randomUUID().toString()));

		return queryScoreListRes(request.callServiceDirect(nameValuePairs));
	}

	private NetListResponse<ScoreInfo> queryScoreListRes(String response)
			throws JSONException {
		// A leading U+FEFF byte-order mark would make the JSON parser reject the text, so it is
		// removed first; a null response skips this step and goes straight to the parser.
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}

		NetListResponse<ScoreInfo> responseList = new NetListResponse<ScoreInfo>();

		List<ScoreInfo> arrayList = new ArrayList<ScoreInfo>();

		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		JSONObject json = new JSONObject(response);

		// A missing result defaults to "1", so a reply without that key counts as a failure with
		// error type 1.
		String result = JSONUtil.getValue(json, "result", "1");
		String cause = JSONUtil.getValue(json, "message", "");
		int curNo = JSONUtil.getValue(json, "curNo", 0);
		int allCount = JSONUtil.getValue(json, "total", 0);
		// The item array is read out as a string here and parsed again below, only when curNo
		// allows it.
		String list = JSONUtil.getValue(json, "item", "");

		// When curNo is 0 or missing, the item text is never parsed and the returned list is
		// empty, though allCount still carries total.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				// Each element must be a JSON object; any other kind of element makes this cast
				// throw ClassCastException.
				JSONObject obj = (JSONObject) resultArray.get(i);
				String pkid = JSONUtil.getValue(obj, "pkid", "");
				// Keys such as model.title are literal dotted names inside a flat object, not
				// nested paths.
				String title = JSONUtil.getValue(obj, "model.title", "");
				String adate = JSONUtil.getValue(obj, "model.adate", "");
				String date = JSONUtil.getValue(obj, "model.date", "");
				String status = JSONUtil.getValue(obj, "model.status", "");
				String description = JSONUtil
						.getValue(obj, "model.description", "");

				ScoreInfo item = new ScoreInfo();
				item.setServerId(pkid);
				item.setTitle(title);
				item.setAdate(adate);
				item.setDate(date);
				item.setStatus(status);
				item.setDescription(description);

				arrayList.add(item);
			}
		}

		responseList.setCause(cause);
		// A non-numeric result makes Integer.parseInt throw NumberFormatException, which escapes
		// to the caller. Only result 0 means success: "0" gives errorType 0 and success true,
		// while "3" gives errorType 3 and success false.
		responseList.setErrorType(Integer.parseInt(result));
		responseList.setSuccess(Integer.parseInt(result) == 0);

		responseList.setAllCount(allCount);
		responseList.setList(arrayList);
		return responseList;
	}

	/** 获取政务部门信息 */
	public NetListResponse<DeptInfo> queryDeptList(String scoreId, String ename)
			throws Exception {
		String apiMethod = "/zhenwuzj/mobile_dept.cw?operate=deptlist";
		NetRequest request = new NetRequest();
		request.setDomain("http://xc.service.example/xc");
		request.setApiMethod(apiMethod);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// String.valueOf turns a null scoreId or ename into the literal text "null", so such calls
		// still send both parameters.
		nameValuePairs.add(new BasicNameValuePair("model.pkid", String
				.valueOf(scoreId)));

		nameValuePairs.add(new BasicNameValuePair("model.ename", String
				.valueOf(ename)));
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID
				.randomUUID().toString()));

		return queryDeptListRes(request.callServiceDirect(nameValuePairs));
	}

	private NetListResponse<DeptInfo> queryDeptListRes(String response)
			throws JSONException {
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}

		NetListResponse<DeptInfo> responseList = new NetListResponse<DeptInfo>();

		List<DeptInfo> arrayList = new ArrayList<DeptInfo>();

		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		JSONObject json = new JSONObject(response);

		String result = JSONUtil.getValue(json, "result", "1");
		String cause = JSONUtil.getValue(json, "message", "");
		int curNo = JSONUtil.getValue(json, "curNo", 0);
		int allCount = JSONUtil.getValue(json, "total", 0);
		String list = JSONUtil.getValue(json, "item", "");

		// This uses the same curNo gate as the score list: when curNo is not positive there is no
		// parsing and the list is empty.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				String pkid = JSONUtil.getValue(obj, "pkid", "");
				String name = JSONUtil.getValue(obj, "model.name", "");
				String code = JSONUtil.getValue(obj, "model.code", "");
				String isscore = JSONUtil.getValue(obj, "model.isscore", "");
				String picurl = JSONUtil.getValue(obj, "model.picurl", "");

				DeptInfo item = new DeptInfo();
				item.setServerId(pkid);
				item.setName(name);
				item.setCode(code);
				item.setIsscore(isscore);
				item.setPicurl(picurl);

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

	// 保存评分信息
	public NetResponse scoreRecordSave(ScoreRecordInfo info) throws Exception {
		String apiMethod = "/zhenwuzj/scorerecord.cw?operate=wapsave";
		// initParament prepares the inherited request for this endpoint, and the setParameter
		// calls below depend on it having run.
		super.initParament(apiMethod);
		request.setParameter("model.sessionId", UUID.randomUUID().toString());

		// Every field goes through String.valueOf, so an unset field is sent as the text "null"
		// rather than omitted.
		request.setParameter("model.scoreid", String.valueOf(info.getScoreid()));
		request.setParameter("model.dept", String.valueOf(info.getDept()));
		request.setParameter("model.ename", String.valueOf(info.getEname()));
		request.setParameter("model.satisfaction",
				String.valueOf(info.getSatisfaction()));
		request.setParameter("model.remark", String.valueOf(info.getRemark()));
		request.setParameter("model.deptname",
				String.valueOf(info.getDeptname()));

		return commoneRes(request.callServiceDirect());
	}

	/**
	 * Parses the reply to scoreRecordSave. Unlike the list parsers, it logs the text before the
	 * byte-order mark is removed.
	 */
	private NetResponse commoneRes(String response) throws JSONException {
		NetResponse info = new NetResponse();
		Log.i(TAG, "response ========= " + response);
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}

		JSONObject json = new JSONObject(response);
		// Here a missing result defaults to "0", so a reply lacking it is reported as success, the
		// opposite of the list parsers.
		String status = JSONUtil.getValue(json, "result", "0");
		String cause = JSONUtil.getValue(json, "message", "");
		String modelStatus = JSONUtil.getValue(json, "model.status", "-2");

		info.setCause(cause);
		// errorType comes from model.status (default -2 when absent), not from result, so success
		// and errorType can disagree. For example, result "0" with no model.status gives success
		// true and errorType -2.
		info.setErrorType(Integer.parseInt(modelStatus));
		info.setSuccess(Integer.parseInt(status) == 0);
		return info;
	}

	/** 政务信息评分浏览 */
	public ScoreRecordResponse scoreRecordView(String scoreid, String dept, String ename)
			throws Exception {
		String apiMethod = "/zhenwuzj/scorerecord.cw?operate=wapviewrecord";
		super.initParament(apiMethod);
		request.setParameter("model.sessionId", UUID.randomUUID().toString());

		// scoreid and dept are passed as given, while ename goes through String.valueOf, so a null
		// ename is sent as "null".
		request.setParameter("model.scoreid", scoreid);
		request.setParameter("model.dept", dept);
		request.setParameter("model.ename", String.valueOf(ename));

		return scoreRecordRes(request.callServiceDirect());
	}

	private ScoreRecordResponse scoreRecordRes(String response)
			throws JSONException {
		ScoreRecordResponse info = new ScoreRecordResponse();
		Log.i(TAG, "response ========= " + response);
		if (response != null && response.startsWith("\uFEFF")) {
			response = response.substring(1);
		}

		// The record fields sit at the top level of the reply under dotted keys; there is no curNo
		// gate or item array here.
		JSONObject json = new JSONObject(response);
		String status = JSONUtil.getValue(json, "result", "0");
		String cause = JSONUtil.getValue(json, "message", "");

		String deptname = JSONUtil.getValue(json, "model.deptname", "");
		String code = JSONUtil.getValue(json, "model.code", "");
		String description = JSONUtil.getValue(json, "model.description", "");
		String picurl = JSONUtil.getValue(json, "model.picurl", "");
		String satisfaction = JSONUtil.getValue(json, "model.satisfaction", "");
		String remark = JSONUtil.getValue(json, "model.remark", "");

		ScoreRecordInfo pojo = new ScoreRecordInfo();
		pojo.setDeptname(deptname);
		pojo.setCode(code);
		pojo.setDescription(description);
		pojo.setPicurl(picurl);
		pojo.setSatisfaction(satisfaction);
		pojo.setRemark(remark);

		info.setScoreRecordInfo(pojo);
		info.setCause(cause);
		// No error type is set on this response; only cause and success reflect the server's
		// status, and a missing result reads as success.
		info.setSuccess(Integer.parseInt(status) == 0);
		return info;
	}

}
