/*
 * Fetches the recommendation list for one category and turns it into RecommendInfo items, using
 * the same flat JSON shape and result-0 success rule as the problem list. The stripped raw reply
 * is also kept in a field, so callers can read the last reply text after a query.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.RecommendInfo;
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

/**
 * 推荐列表
 * 
 */
public class RecommendManager extends BaseManager {
    private static final String TAG = RecommendManager.class.getSimpleName();
    /**
     * Holds the last reply after byte-order mark removal. It is cleared to "" before each request,
     * so a failed call does not leave an earlier reply behind.
     */
    private String resultString;
	/**
	 * 查询推荐列表（pageNo 与 pageSize 不参与请求）
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @param feilei 分类
	 * @return
	 * @throws Exception
	 */
	public NetListResponse<RecommendInfo> queryRecommendList(int pageNo, int pageSize ,String feilei)
			throws Exception {
		String command = "/zhenwuzj/recommend.cw?operate=waplist";
		NetRequest request = new NetRequest();
		request.setDomain("http://api.service.example/svc");
		request.setApiMethod(command);
		// The clear happens before the network call, so if that call throws, the getter returns ""
		// and not stale text.
		resultString = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("model.fenlei", feilei));
		nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID
				.randomUUID().toString()));
		return queryRecommendListRes(request.callServiceDirect(nameValuePairs));
	}

	/**
	 * Public, so it can also parse reply text that did not come through queryRecommendList. It
	 * overwrites resultString with whatever it is given.
	 */
	public NetListResponse<RecommendInfo> queryRecommendListRes(String res)
			throws JSONException {
		if (res != null && res.startsWith("\uFEFF")) {
			res = res.substring(1);
		}
		resultString = res;
		NetListResponse<RecommendInfo> responseList = new NetListResponse<RecommendInfo>();
		List<RecommendInfo> arrayList = new ArrayList<RecommendInfo>();
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(res));
		JSONObject json = new JSONObject(res);
		String resultCode = JSONUtil.getValue(json, "result", "1");
		String cause = JSONUtil.getValue(json, "message", "");
		int curNo = JSONUtil.getValue(json, "curNo", 0);
		int allCount = JSONUtil.getValue(json, "total", 0);
		String list = JSONUtil.getValue(json, "item", "");
		// As in the problem list, entries are read only when curNo is above zero; otherwise the
		// list stays empty.
		if (curNo > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				String pkid = JSONUtil.getValue(obj, "pkid", "");
				String iconurl = JSONUtil.getValue(obj, "model.iconurl", "");
				// The display name comes from model.recname and is stored as the recommendation
				// name.
				String name= JSONUtil.getValue(obj, "model.recname", "");
				RecommendInfo item = new RecommendInfo();
				item.setServerId(pkid);
				item.setIconurl(iconurl);
				item.setRecommendName(name);
				arrayList.add(item);
			}
		}
		responseList.setCause(cause);
		responseList.setErrorType(Integer.parseInt(resultCode));
		// A missing result falls back to "1", which is failure; a non-numeric value throws
		// NumberFormatException.
		responseList.setSuccess(Integer.parseInt(resultCode) == 0);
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
}
