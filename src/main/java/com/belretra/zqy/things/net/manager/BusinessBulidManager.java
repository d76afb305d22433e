/*
 * Fetches two paged lists from the fixed server and turns each JSON reply into a NetListResponse:
 * BusinessBulletin items from the entreplist operation and BusinessPoject items from project.cw.
 * Each query method builds its own NetRequest, adds paging, title and session parameters, and
 * hands the raw reply straight to its matching parse method. The parse methods strip a leading
 * BOM, keep the reply in the private resultString, and read the shared result, message, curNo and
 * total fields. They then map each element of item into a model object. All four methods write
 * resultString, so it holds the last reply parsed, or an empty string after a query whose call
 * threw before parsing.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.BusinessBulletin;
import com.belretra.zqy.things.model.BusinessPoject;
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

public class BusinessBulidManager extends BaseManager {

	private static final String TAG = BusinessBulidManager.class
			.getSimpleName();

	/**
	 * 得到反馈回来的json
	 */
	private String resultString;

	/**企业建设公告
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @param fenlei
	 * @param title
	 * @return
	 * @throws Exception
	 */
	public NetListResponse<BusinessBulletin> queryBusinessBulletinList(int pageNo, int pageSize, String fenlei,
			String title) throws Exception {

		// Bulletins use the wapcontent_zhenwu.cw entreplist operation, while projects below use a
		// separate project.cw endpoint with no fenlei parameter.
		String command = "/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=entreplist";
		resultString = "";
		// A local NetRequest shadows the inherited request field, so each call starts from a new,
		// unshared request object.
		NetRequest request = new NetRequest();
		request.setDomain("http://server.example/app");
		request.setApiMethod(command);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();// 创建存储请求参数对象
		nameValuePairs
				.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String
				.valueOf(pageSize)));// 每页数量，比如10，表示每页取10条变成
		// Unlike AssistantManager, fenlei and title are added with no emptiness check.
		nameValuePairs.add(new BasicNameValuePair("model.fenlei", fenlei));
		nameValuePairs.add(new BasicNameValuePair("model.title", title));

		// A fresh random UUID per call, so each request carries its own model.sessionId.
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID
				.randomUUID().toString()));

		// A JSONException, ClassCastException or NumberFormatException from parsing reaches the
		// caller through the throws Exception clause.
		return parseBusinessBulletinRes(request.callServiceDirect(nameValuePairs));

	}

	
	/**企业建设项目
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @param title
	 * @return
	 * @throws Exception
	 */
	public NetListResponse<BusinessPoject> queryBusinessProjectList(int pageNo,
			int pageSize, String title) throws Exception {
		String command = "/zhenwuzj/project.cw?operate=waplist";
		resultString = "";
		NetRequest request = new NetRequest();
		request.setDomain("http://server.example/app");
		request.setApiMethod(command);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();// 创建存储请求参数对象
		nameValuePairs
				.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));
		nameValuePairs.add(new BasicNameValuePair("pageSize", String
				.valueOf(pageSize)));// 每页数量，比如10，表示每页取10条变成
		// Title is added unconditionally; there is no category filter for projects.
		nameValuePairs.add(new BasicNameValuePair("model.title", title));
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID
				.randomUUID().toString()));

		// The reply goes straight to parseBusinessPojectRes, so it also replaces resultString.
		return parseBusinessPojectRes(request.callServiceDirect(nameValuePairs));
	}

	/**
	 * 企业建设公告- 解析返回的json
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public NetListResponse<BusinessBulletin> parseBusinessBulletinRes(
			String response) throws JSONException {
		// Only one leading BOM character is removed. The null check keeps startsWith from being
		// called on a null reply.
		if (null != response && response.startsWith("\ufeff")) {
			response = response.substring(1);
		}
		// Stored before parsing, so a reply that new JSONObject rejects can still be read through
		// getResultString.
		resultString = response;
		NetListResponse<BusinessBulletin> responseList = new NetListResponse<BusinessBulletin>();// 需要返回的数据类型
		List<BusinessBulletin> arrayList = new ArrayList<BusinessBulletin>();// 取出共用的数据列表
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		JSONObject json = new JSONObject(response);// 构建相关的json对象
		String result = JSONUtil.getValue(json, "result", "1");// 获取该请求的响应码，0为正常，1为异常错误即时事件
		String cause = JSONUtil.getValue(json, "message", "");// 获取服务器的描述信息，在发生异常的情况下会把异常描述放在这里
		int curNo = JSONUtil.getValue(json, "curNo", 0);// 大于0时才解析列表
		int allCount = JSONUtil.getValue(json, "total", 0);// 总条数

		String list = JSONUtil.getValue(json, "item", "");// 获取列表
		// With curNo 0 the returned list is empty, whatever item holds, but allCount still comes
		// from total and success still depends only on result.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				// pkid is read as an int with fallback 0, unlike AssistantManager, which keeps it
				// as a string.
				int pkid = JSONUtil.getValue(obj, "pkid", 0);

				String title = JSONUtil.getValue(obj, "model.title", "");

				String phone = JSONUtil.getValue(obj, "phone", "");

				// foot is given "0" as its fallback, while every other text field here is given
				// "".
				String foot = JSONUtil.getValue(obj, "model.foot", "0");

				String content = JSONUtil.getValue(obj, "model.content", "");

				String button = JSONUtil.getValue(obj, "button", "");

				String shareUrl = JSONUtil.getValue(obj, "model.shareurl", "");

				String url = JSONUtil.getValue(obj, "model.url", "");

				String browser = JSONUtil.getValue(obj, "model.browser", "");

				String fdate = JSONUtil.getValue(obj, "model.fdate", "");

				// pkid, phone and button come from top-level keys of the element; the other fields
				// use keys with a model. prefix.
				BusinessBulletin item = new BusinessBulletin();
				item.setPkid(pkid);
				item.setTitle(title);
				item.setPhone(phone);

				item.setUrl(url);
				item.setBrowser(browser);
				item.setFdate(fdate);
				item.setContent(content);
				item.setFoot(foot);
				item.setButton(button);
				item.setShareurl(shareUrl);

				arrayList.add(item);
			}
		}
		responseList.setCause(cause);
		// Result "0" gives errorType 0 and success true, "2" gives errorType 2 and success false,
		// and a non-numeric value throws NumberFormatException.
		responseList.setErrorType(Integer.parseInt(result));
		responseList.setSuccess(Integer.parseInt(result) == 0);
		responseList.setAllCount(allCount);
		responseList.setList(arrayList);
		return responseList;

	}

	/**
	 * 企业建设项目解析
	 * 
	 * @param response
	 * @return
	 * @throws JSONException
	 */
	public NetListResponse<BusinessPoject> parseBusinessPojectRes(String response)
			throws JSONException {
		// Reply handling matches parseBusinessBulletinRes; only the per-item fields and the model
		// type differ.
		if (null != response && response.startsWith("\ufeff")) {
			response = response.substring(1);
		}
		resultString = response;
		NetListResponse<BusinessPoject> responseList = new NetListResponse<BusinessPoject>();// 需要返回的数据类型
		List<BusinessPoject> arrayList = new ArrayList<BusinessPoject>();// 取出共用的数据列表
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		JSONObject json = new JSONObject(response);// 构建相关的json对象
		String result = JSONUtil.getValue(json, "result", "1");// 获取该请求的响应码，0为正常，1为异常错误即时事件
		String cause = JSONUtil.getValue(json, "message", "");// 获取服务器的描述信息，在发生异常的情况下会把异常描述放在这里
		int curNo = JSONUtil.getValue(json, "curNo", 0);// 大于0时才解析列表
		int allCount = JSONUtil.getValue(json, "total", 0);// 总条数

		String list = JSONUtil.getValue(json, "item", "");// 获取列表
		// Items are read only when curNo is above zero, so a reply with curNo 0 yields an empty
		// list.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				// pkid is an int here with fallback 0, as in the bulletin parser.
				int pkid = JSONUtil.getValue(obj, "pkid", 0);

				String title = JSONUtil.getValue(obj, "model.title", "");

				String projlogo = JSONUtil.getValue(obj, "model.projlogo", "");

				// brief, like foot in the bulletin parser, is given "0" as its fallback, while the
				// other text fields are given "".
				String brief = JSONUtil.getValue(obj, "model.brief", "0");

				String state = JSONUtil.getValue(obj, "model.state", "");

				String colnum = JSONUtil.getValue(obj, "model.colnum", "");

				String keypointer = JSONUtil.getValue(obj, "model.keypointer", "");

				String url = JSONUtil.getValue(obj, "model.url", "");

				String browser = JSONUtil.getValue(obj, "model.browser", "");

				String shareUrl = JSONUtil.getValue(obj, "model.shareurl", "");

				// Only pkid is read from a top-level key; every other project field is read under
				// a model. prefix.
				BusinessPoject item = new BusinessPoject();
				item.setPkid(pkid);
				item.setTitle(title);
				item.setProjlogo(projlogo);

				item.setBrief(brief);
				item.setUrl(url);
				item.setBrowser(browser);
				item.setShareurl(shareUrl);
				item.setState(state);
				item.setColnum(colnum);
				item.setKeypointer(keypointer);

                arrayList.add(item);
			}
		}
		responseList.setCause(cause);
		responseList.setErrorType(Integer.parseInt(result));
		// Success is true only when result parses to exactly 0; any other integer becomes the
		// errorType with success false.
		responseList.setSuccess(Integer.parseInt(result) == 0);
		responseList.setAllCount(allCount);
		responseList.setList(arrayList);
		return responseList;

	}

	/**
	 * Returns the reply kept by the last parse, or "" after a query reset it and its call threw
	 * before parsing.
	 */
	public String getResultString() {
		return resultString;
	}

	public void setResultString(String resultString) {
		this.resultString = resultString;
	}

}
