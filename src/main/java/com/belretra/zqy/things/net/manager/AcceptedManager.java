/*
 * Calls the accepted-item endpoints of the server and turns their JSON replies into model objects.
 * Each public method builds a request with a fresh random sessionId and sends it through
 * NetRequest without the cache. It then hands the raw text to a private parser, which drops a
 * leading byte order mark, reads fields through JSONUtil.getValue with defaults, and marks success
 * when "result" parses to 0. The list query makes its own NetRequest and sends its values as POST
 * pairs. Save and view use the request inherited from BaseManager after initParament and send
 * everything in the url.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.AcceptedInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.AcceptedResponse;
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

public class AcceptedManager extends BaseManager {
	private static final String TAG = AcceptedManager.class.getSimpleName();

	/**
	 * pageNo and pageSize are sent as given; classify goes through String.valueOf, so null is sent
	 * as the text "null".
	 */
	public NetListResponse<AcceptedInfo> queryAcceptedList(int pageNo, int pageSize, String title, String classify) throws Exception {
		String commond = "/zhenwuzj/mobile/wapaccepted.cw?operate=acceptedlist";

		// This request carries only the domain and command; all filter values below go in the POST
		// body, not in the url.
		NetRequest request = new NetRequest();
		request.setDomain("http://xc.service.example/xc");
		request.setApiMethod(commond);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("model.userid", Constants.userInfo.getUserId()));
		nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));
		nameValuePairs.add(new BasicNameValuePair("model.fenlei", String.valueOf(classify)));
		// The title filter is added only when StringUtil.isNotEmpty accepts it.
		if (StringUtil.isNotEmpty(title)) {
			nameValuePairs.add(new BasicNameValuePair("model.title", title));
		}
		// A new random sessionId is generated on every call.
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));
		return queryAcceptedListRes(request.callServiceDirect(nameValuePairs));
	}

	private NetListResponse<AcceptedInfo> queryAcceptedListRes(String dataString) throws JSONException {
		// A leading U+FEFF byte order mark would stop the JSON parser, so it is cut off first.
		if ((dataString != null) && (dataString.startsWith("\uFEFF"))) {
			dataString = dataString.substring(1);
		}
		NetListResponse<AcceptedInfo> info = new NetListResponse<AcceptedInfo>();
		List<AcceptedInfo> list = new ArrayList<AcceptedInfo>();
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(dataString));
		JSONObject jsonObject = new JSONObject(dataString);
		// A missing "result" defaults to "1", so a reply without it counts as a failure with
		// errorType 1.
		String result = JSONUtil.getValue(jsonObject, "result", "1");
		String cause = JSONUtil.getValue(jsonObject, "message", "");
		int curNo = JSONUtil.getValue(jsonObject, "curNo", 0);
		int allCount = JSONUtil.getValue(jsonObject, "total", 0);
		String items = JSONUtil.getValue(jsonObject, "item", "");

		// "item" is parsed as a JSON array only when curNo is above 0; otherwise the list stays
		// empty while allCount still comes from "total".
		if (curNo > 0) {
			JSONArray jsonList = new JSONArray(items);
			for (int i = 0; i < jsonList.length(); i++) {
				// Each element is cast to JSONObject, so any other element type throws
				// ClassCastException.
				JSONObject object = (JSONObject) jsonList.get(i);
				String serverId = JSONUtil.getValue(object, "pkid", "");
				// Item keys carry the "model." prefix, except "pkid", which is read without it.
				String title = JSONUtil.getValue(object, "model.title", "");
				String state = JSONUtil.getValue(object, "model.state", "");
				String fdate = JSONUtil.getValue(object, "model.fdate", "");
				String remark = JSONUtil.getValue(object, "model.remark", "");
				String je = JSONUtil.getValue(object, "model.dkje", "");
				String yt = JSONUtil.getValue(object, "model.dkyt", "");
				String qx = JSONUtil.getValue(object, "model.dkqx", "");
				String type = JSONUtil.getValue(object, "model.isfinance", "");
				AcceptedInfo item = new AcceptedInfo();
				item.setServerId(serverId);
				item.setTitle(title);
				item.setState(state);
				item.setFdate(fdate);
				item.setRemark(remark);
				item.setDkje(je);
				item.setDkqx(qx);
				item.setDkyt(yt);
				item.setType(type);
				list.add(item);
			}
		}
		info.setCause(cause);
		// parseInt throws NumberFormatException when "result" is not an integer, e.g. "ok".
		info.setErrorType(Integer.parseInt(result));
		info.setSuccess(Integer.parseInt(result) == 0);
		info.setAllCount(allCount);
		info.setList(list);
		return info;
	}

	/**
	 * Null fields of info are sent as the text "null" because each goes through String.valueOf;
	 * feilei is set as it is.
	 */
	public NetResponse acceptedSave(AcceptedInfo info, String feilei) throws Exception {
		String commond = "/zhenwuzj/mobile/wapaccepted.cw?operate=wapsave";
		// Parameters set after initParament go into the GET url that NetRequest builds for the
		// inherited request.
		super.initParament(commond);
		request.setParameter("model.sessionId", UUID.randomUUID().toString());
		request.setParameter("model.userid", Constants.userInfo.getUserId());
		request.setParameter("model.contentid", String.valueOf(info.getContentid()));

		request.setParameter("model.userCode", String.valueOf(Constants.userInfo.getCode()));
		request.setParameter("model.dkje", String.valueOf(info.getDkje()));
		request.setParameter("model.dkyt", String.valueOf(info.getDkyt()));
		request.setParameter("model.dkqx", String.valueOf(info.getDkqx()));
		request.setParameter("model.remark", String.valueOf(info.getRemark()));
		request.setParameter("model.phone", String.valueOf(info.getPhone()));
		request.setParameter("model.linkman", String.valueOf(info.getLinkman()));
		request.setParameter("model.epname", String.valueOf(info.getEpname()));
		request.setParameter("model.post", String.valueOf(info.getPost()));
		request.setParameter("model.title", String.valueOf(info.getTitle()));
		request.setParameter("model.fenlei", feilei);
		return commoneRes(request.callServiceDirect());
	}

	private NetResponse commoneRes(String dataString) throws JSONException {
		NetResponse info = new NetResponse();
		Log.i(TAG, "response ========= " + dataString);
		if ((dataString != null) && (dataString.startsWith("\uFEFF"))) {
			dataString = dataString.substring(1);
		}
		JSONObject jsonObject = new JSONObject(dataString);
		// Unlike the list parser, a missing "result" defaults to "0" here and so counts as
		// success.
		String result = JSONUtil.getValue(jsonObject, "result", "0");
		String cause = JSONUtil.getValue(jsonObject, "message", "");
		// errorType comes from "model.status", not from "result", and is -2 when that key is
		// absent.
		String status = JSONUtil.getValue(jsonObject, "model.status", "-2");
		info.setCause(cause);
		info.setErrorType(Integer.parseInt(status));
		info.setSuccess(Integer.parseInt(result) == 0);
		return info;
	}

	/**
	 * Fetches one item by its server id, which is sent as model.pkid.
	 */
	public AcceptedResponse acceptedView(String serverId) throws Exception {
		String commond = "/zhenwuzj/mobile/wapaccepted.cw?operate=wapview";
		super.initParament(commond);
		request.setParameter("model.sessionId", UUID.randomUUID().toString());
		request.setParameter("model.pkid", serverId);
		return acceptedRes(request.callServiceDirect());
	}

	private AcceptedResponse acceptedRes(String dataString) throws JSONException {
		AcceptedResponse info = new AcceptedResponse();
		Log.i(TAG, "response ========= " + dataString);
		if ((dataString != null) && (dataString.startsWith("\uFEFF"))) {
			dataString = dataString.substring(1);
		}
		JSONObject jsonObject = new JSONObject(dataString);
		// A missing "result" defaults to "0"; errorType is never set in this parser.
		String result = JSONUtil.getValue(jsonObject, "result", "0");
		String cause = JSONUtil.getValue(jsonObject, "message", "");
		// All fields are read from the top-level object, not from an item array as in the list
		// reply.
		String serverId = JSONUtil.getValue(jsonObject, "pkid", "");
		String title = JSONUtil.getValue(jsonObject, "model.title", "");
		String fenlei = JSONUtil.getValue(jsonObject, "model.fenlei", "");
		String yt = JSONUtil.getValue(jsonObject, "model.dkyt", "");
		String je = JSONUtil.getValue(jsonObject, "model.dkje", "");
		String qx = JSONUtil.getValue(jsonObject, "model.dkqx", "");
		String epname = JSONUtil.getValue(jsonObject, "model.epname", "");
		String phone = JSONUtil.getValue(jsonObject, "model.phone", "");
		String linkman = JSONUtil.getValue(jsonObject, "model.linkman", "");
		String fdate = JSONUtil.getValue(jsonObject, "model.fdate", "");
		String remark = JSONUtil.getValue(jsonObject, "model.remark", "");
		String state = JSONUtil.getValue(jsonObject, "model.state", "");
		String reason = JSONUtil.getValue(jsonObject, "model.reason", "");
		AcceptedInfo acceptedInfo=new AcceptedInfo();
		acceptedInfo.setServerId(serverId);
		acceptedInfo.setTitle(title);
		acceptedInfo.setFenlei(fenlei);
		acceptedInfo.setDkyt(yt);
		acceptedInfo.setDkje(je);
		acceptedInfo.setDkqx(qx);
		acceptedInfo.setEpname(epname);
		acceptedInfo.setPhone(phone);
		acceptedInfo.setLinkman(linkman);
		acceptedInfo.setFdate(fdate);
		acceptedInfo.setRemark(remark);
		acceptedInfo.setState(state);
		acceptedInfo.setReason(reason);
		info.setAcceptedInfo(acceptedInfo);
		info.setCause(cause);
		info.setSuccess(Integer.parseInt(result) == 0);
		return info;
	}

}
