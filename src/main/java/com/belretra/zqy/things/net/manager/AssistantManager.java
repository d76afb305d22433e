/*
 * Sends a paged assistant-list request to a fixed server and turns the JSON reply into a
 * NetListResponse of AssistantInfo items. queryAssistantList builds the form parameters, calls the
 * service and passes the raw reply to queryAssistantListRes. queryAssistantListRes can also be
 * called on its own with a stored reply string. Both methods write the public resultString, so
 * after a parse it holds the reply that was parsed.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.AssistantInfo;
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

public class AssistantManager extends BaseManager {
	
	private static final String TAG = AssistantManager.class.getSimpleName();
	
	public static final String kTypeAssistant = "03";//  助手
	
	/**
	 * 得到反馈回来的json
	 */
	public String resultString;
	
	
	/***
	 * 申请详细列表-1
	 * @param pageNo
	 * @param pageSize
	 * @param title
	 * @param feilei
	 * @param recommendId
	 * @return
	 * @throws Exception
	 */
	public NetListResponse<AssistantInfo> queryAssistantList(int pageNo, int pageSize, String title,String feilei,String recommendId) throws Exception{
		// The operate query is already part of the API path, so the form pairs below carry only
		// filters, paging and the session id.
		String command = "/zhenwuzj/mobile/wapcontent_zhenwu.cw?operate=assistantlist";
		// Cleared before sending, so if the network call throws, no reply from an earlier call is
		// left behind.
		resultString = "";
		// A new local NetRequest is used, not the inherited request field, so anything
		// initParament set on that field does not affect this call.
		NetRequest request = new NetRequest();//实例化请求类
		request.setDomain("http://server.example/app");//设置请求BASE_URL
		request.setApiMethod(command);//设置请求参数
		List<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>();//创建存储请求参数对象
		nameValuePairs.add(new BasicNameValuePair("model.fenlei", feilei));
		nameValuePairs.add(new BasicNameValuePair("pageNo", String.valueOf(pageNo)));//页数值，从1开始累加
		nameValuePairs.add(new BasicNameValuePair("pageSize", String.valueOf(pageSize)));//每页数量，比如10，表示每页取10条变成
		// Title and recommendId are sent only when non-empty, while model.fenlei above is always
		// added as given.
		if(StringUtil.isNotEmpty(title)){
			nameValuePairs.add(new BasicNameValuePair("model.title", title));
		}
		if(StringUtil.isNotEmpty(recommendId)){
			nameValuePairs.add(new BasicNameValuePair("model.recommendid", recommendId));
		}
		// A fresh random UUID per call, so no two requests send the same model.sessionId.
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));
		return queryAssistantListRes(request.callServiceDirect(nameValuePairs));
	}

	public NetListResponse<AssistantInfo> queryAssistantListRes(String response) throws JSONException {
		// 去除响应开头的BOM字符
		if (null != response && response.startsWith("\ufeff")) {
			response = response.substring(1);
		}
		// Stored before the JSON is built, so a malformed reply can still be read through
		// getResultString after new JSONObject throws.
		resultString = response;
		NetListResponse<AssistantInfo>  responseList = new NetListResponse<AssistantInfo>();// 需要返回的数据类型
		List<AssistantInfo> arrayList = new ArrayList<AssistantInfo>();//  取出共用的数据列表
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(response));
		JSONObject json = new JSONObject(response);// 构建相关的json对象
		String result = JSONUtil.getValue(json, "result", "1");// 获取该请求的响应码，0为正常，1为异常错误即时事件
		String cause = JSONUtil.getValue(json, "message", "");// 获取服务器的描述信息，在发生异常的情况下会把异常描述放在这里
		int curNo = JSONUtil.getValue(json, "curNo", 0);// 大于0时才解析列表
		int allCount = JSONUtil.getValue(json, "total", 0);// 总条数
		
		String list = JSONUtil.getValue(json, "item", "");// 获取列表
		// Items are read only when curNo is above zero. With curNo 0 the list stays empty even if
		// item holds entries, while allCount is still taken from total.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				// Each array element must be a JSON object; anything else makes this cast throw
				// ClassCastException.
				JSONObject obj = (JSONObject) resultArray.get(i);
				// pkid is kept as a string here and becomes the item's server id.
				String pkid = JSONUtil.getValue(obj, "pkid", "");
				
				String title = JSONUtil.getValue(obj, "model.title", "");
				
				String procode = JSONUtil.getValue(obj, "model.procode", "");
				
				String price = JSONUtil.getValue(obj, "model.price", "");
				
				String foot = JSONUtil.getValue(obj, "model.foot", "");
				
				String servicecontent = JSONUtil.getValue(obj, "model.servicecontent", "");
				
				String icon = JSONUtil.getValue(obj, "model.icon", "");
				
				String url = JSONUtil.getValue(obj, "model.url", "");
				
				String phone = JSONUtil.getValue(obj, "phone", "");
				
				String button = JSONUtil.getValue(obj, "button", "");
				
				String shareUrl = JSONUtil.getValue(obj, "model.shareurl", "");
				
				AssistantInfo item = new AssistantInfo();
				item.setServerId(pkid);
				item.setTitle(title);
				item.setProcode(procode);
				item.setPrice(price);
				item.setFoot(foot);
				item.setServicecontent(servicecontent);
				item.setIcon(icon);
				item.setUrl(url);
				item.setShareurl(shareUrl);
				item.setPhone(phone);
				item.setButton(button);
				arrayList.add(item);
			}
		}
		responseList.setCause(cause);
		// Result "0" gives errorType 0 and success true, and "1" gives errorType 1 and success
		// false. A non-integer result makes parseInt throw NumberFormatException after the list is
		// already built.
		responseList.setErrorType(Integer.parseInt(result));
		responseList.setSuccess(Integer.parseInt(result) == 0);
		responseList.setAllCount(allCount);
		responseList.setList(arrayList);
		return responseList;

	}

	public String getResultString() {
		return resultString;
	}

	public void setResultString(String resultString) {
		this.resultString = resultString;
	}

	public static String getKtypeassistant() {
		return kTypeAssistant;
	}

	

}
