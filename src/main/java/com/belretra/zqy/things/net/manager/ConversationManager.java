/*
 * Lists a user's conversations within a time range and updates their read, favorite and creation
 * state on the service. Each call runs initParament on the inherited request, adds parameters,
 * sends it with callServiceDirect and parses the reply. Replies are parsed after a leading
 * byte-order mark is removed, and success means a body Status of 0. The list parser turns each
 * Result element into a ConversationListInfo and derives its update time and millisecond
 * timestamp.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.ConversationListInfo;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.utils.DateUtil;
import com.belretra.zqy.things.utils.JSONUtil;
import com.belretra.zqy.things.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationManager extends BaseManager {
	private static final String TAG = ConversationManager.class.getSimpleName();

	/**
	 * Start and Count are sent as empty strings; the range comes only from StartTime and EndTime,
	 * passed through without checks.
	 */
	public NetListResponse<ConversationListInfo> queryList(String userId, String start, String end) throws Exception {
		String method = "hzconversationindex";
		super.initParament(method);
		request.setParameter("UserID", userId);
		request.setParameter("StartTime", start);
		request.setParameter("EndTime", end);
		request.setParameter("Start", "");
		request.setParameter("Count", "");

		return queryListRes(request.callServiceDirect());
	}

	/**
	 * Unlike the parsers in ConversationInfoManager, this one never returns null: body is parsed
	 * without an emptiness check, so an empty body throws JSONException. The list is null only
	 * when CurrentCount is 0 and Status is not "0"; with Status "0" it is empty.
	 */
	private NetListResponse<ConversationListInfo> queryListRes(String res) throws JSONException {
		NetListResponse<ConversationListInfo> response = new NetListResponse<ConversationListInfo>();

		List<ConversationListInfo> infos = new ArrayList<ConversationListInfo>();
		System.out.println("response ========= " + StringUtil.unicode2Str(res));
		if (null != res && res.startsWith("\ufeff")) {
			res = res.substring(1);
		}

		JSONObject obj = new JSONObject(res);
		String body = JSONUtil.getValue(obj, "body", "");
		String head = JSONUtil.getValue(obj, "head", "");
		String headtime = "";
		if (StringUtil.isNotEmpty(head)) {
			JSONObject objHead = new JSONObject(head);
			headtime = JSONUtil.getValue(objHead, "Time", "");
		}
		JSONObject primeObj = new JSONObject(body);
		String status = JSONUtil.getValue(primeObj, "Status", "-1");
		String cause = JSONUtil.getValue(primeObj, "Cause", "");
		String result = JSONUtil.getValue(primeObj, "Result", "");
		int count = JSONUtil.getValue(primeObj, "CurrentCount", 0);
		int totalCount = JSONUtil.getValue(primeObj, "TotalCount", 0);

		if (count > 0) {
			JSONArray array = new JSONArray(result);
			for (int i = 0; i < array.length(); i++) {
				JSONObject infoObj = (JSONObject) array.get(i);
				// CID and UserID default to "-1" when absent. Type and UnreadCount default to "0"
				// and must be numeric, since both go through Integer.parseInt.
				String id = JSONUtil.getValue(infoObj, "CID", "-1");
				int type = Integer.parseInt(JSONUtil.getValue(infoObj, "Type", "0"));
				String title = JSONUtil.getValue(infoObj, "Title", "");
				String content = JSONUtil.getValue(infoObj, "Content", "");
				String unReadCount = JSONUtil.getValue(infoObj, "UnreadCount", "0");
				String userId = JSONUtil.getValue(infoObj, "UserID", "-1");
				String timeStr = JSONUtil.getValue(infoObj, "InsertTime", "");
				String updateTime = JSONUtil.getValue(infoObj, "UpdateTime", "");
				String toUserId = JSONUtil.getValue(infoObj, "ToUserID", "");
				String PhotoURL = JSONUtil.getValue(infoObj, "PhotoURL", "");

				ConversationListInfo info = new ConversationListInfo();
				info.setServerId(id);
				info.setType(ConversationListInfo.ETYPE.valueOf(type));
				info.setPhotoPath(PhotoURL);
				info.setTitle(title);
				info.setContent(content);
				info.setTime(timeStr);
				// The display time is set from the raw UpdateTime before the fallback below, so it
				// can stay empty while updateTime does not.
				info.setShowTime(updateTime);
				info.setUnReadCount(Integer.parseInt(unReadCount));
				info.setUserId(userId);
				info.setToUserId(toUserId);
				// A missing UpdateTime falls back to InsertTime. For example, UpdateTime "" with
				// InsertTime "t1" gives updateTime "t1" but showTime "". The chosen value is then
				// passed to DateUtil.getTime for the millisecond field.
				if (StringUtil.isEmpty(updateTime)) {
					updateTime = timeStr;
				}
				info.setUpdateTime(updateTime);
				long millisecond = DateUtil.getTime(updateTime, "");
				info.setLastMillisecond(millisecond);
				infos.add(info);
			}
		} else {
			if (!status.equals("0")) {
				infos = null;
			}
			Log.e(TAG, "queryListRes cause ======= " + cause);
		}
		response.setList(infos);
		response.setAllCount(totalCount);
		response.setCause(cause);
		response.setTime(headtime);
		response.setSuccess(Integer.parseInt(status) == 0);

		return response;
	}

	/**
	 * Marks favorID as read by sending ReadStatus "0".
	 */
	public boolean updateRead(String userId, String favorID) throws Exception {
		String method = "hznewsreadstatusupdate";
		super.initParament(method);
		request.setParameter("UserID", userId);
		request.setParameter("ID", favorID);
		request.setParameter("ReadStatus", "0");
		return updateReadRes(request.callServiceDirect());
	}

	private boolean updateReadRes(String res) throws JSONException {
		boolean isSuccess = true;
		if (null != res && res.startsWith("\ufeff")) {
			res = res.substring(1);
		}
		Log.i(TAG, "response ========= " + res);
		JSONObject obj = new JSONObject(res);
		String body = JSONUtil.getValue(obj, "body", "");

		JSONObject primeObj = new JSONObject(body);
		String status = JSONUtil.getValue(primeObj, "Status", "-1");
		isSuccess = Integer.parseInt(status) == 0;

		return isSuccess;
	}

	/**
	 * isFavor true sends FavorStatus "-1"; false sends "0".
	 */
	public boolean updateFavorite(String userId, String favorID, boolean isFavor) throws Exception {
		String method = "hzfavorstatusupdate";
		super.initParament(method);
		request.setParameter("UserID", userId);
		request.setParameter("ID", favorID);
		String favorStatus = "0";
		if (isFavor) {
			favorStatus = "-1";
		}
		request.setParameter("FavorStatus", favorStatus);
		return updateFavoriteRes(request.callServiceDirect());
	}

	private boolean updateFavoriteRes(String res) throws JSONException {
		boolean isSuccess = true;
		if (null != res && res.startsWith("\ufeff")) {
			res = res.substring(1);
		}
		Log.i(TAG, "response ========= " + res);
		JSONObject obj = new JSONObject(res);
		String body = JSONUtil.getValue(obj, "body", "");

		JSONObject primeObj = new JSONObject(body);
		String status = JSONUtil.getValue(primeObj, "Status", "-1");
		isSuccess = Integer.parseInt(status) == 0;

		return isSuccess;
	}

	/**
	 * Attachment is sent only for a non-empty photo path, and Tag is always "1".
	 */
	public boolean add(ConversationListInfo info) throws Exception {
		String method = "hzconversationcreate";
		super.initParament(method);
		request.setParameter("UserID", info.getUserId());
		request.setParameter("Title", info.getTitle());
		request.setParameter("Content", info.getContent());
		String photoPath = info.getPhotoPath();
		if(StringUtil.isNotEmpty(photoPath)){
			request.setParameter("Attachment", info.getPhotoPath());
		}
		request.setParameter("Tag", "1");
		return addRes(request.callServiceDirect());
	}

	/**
	 * Returns true only when body Status parses to 0, the same rule as the other result parsers in
	 * this class.
	 */
	private boolean addRes(String res) throws JSONException {
		boolean isSuccess = true;
		if (null != res && res.startsWith("\ufeff")) {
			res = res.substring(1);
		}
		Log.i(TAG, "response ========= " + res);
		JSONObject obj = new JSONObject(res);
		String body = JSONUtil.getValue(obj, "body", "");

		JSONObject primeObj = new JSONObject(body);
		String status = JSONUtil.getValue(primeObj, "Status", "-1");
		isSuccess = Integer.parseInt(status) == 0;

		return isSuccess;
	}
	
}
