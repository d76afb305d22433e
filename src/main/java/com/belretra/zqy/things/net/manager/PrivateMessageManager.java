/*
 * Wraps three private-message service commands: listing a user's conversations, listing the
 * messages in one conversation, and sending a message. Each public method builds a NetRequest on
 * the same endpoint and adds the command name, a fresh random Serialid, the current time and the
 * platform type "android" to its own parameters. It then hands the raw reply text to a private
 * parser of the same name with a Res suffix. Every reply is a JSON object whose "body" field is
 * itself a JSON string that is parsed a second time. Success means a Result value of 1.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.model.ConversationInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetResponse;
import com.belretra.zqy.things.net.model.PrivateMessageListInfo;
import com.belretra.zqy.things.utils.DateUtil;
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
 * 私信 服务层
 *
 */
public class PrivateMessageManager extends BaseManager {
	/**
	 * Log tag taken from the class name, so it follows a rename.
	 */
	private static final String TAG = PrivateMessageManager.class.getSimpleName();
	
	/**
     * lysessionlist 查询用户会话列表 
     * 
     * @param start 偏移量
     * @param end 结束位置
     * @return
     * @throws Exception
     */
    public NetListResponse<PrivateMessageListInfo> queryPMessageList(String userName, int start, int end) throws Exception {
    	String command = "lysessionlist";
		NetRequest request = new NetRequest();
		request.setDomain("http://api.service.example/svc");
		request.setApiMethod(command);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("UserName", userName)); 
		nameValuePairs.add(new BasicNameValuePair("Start", String.valueOf(start))); 
		nameValuePairs.add(new BasicNameValuePair("End", String.valueOf(end))); 
		nameValuePairs.add(new BasicNameValuePair("Command", command)); 
		// A new UUID is drawn on every call, so no two requests share a Serialid, even for
		// identical queries.
		nameValuePairs.add(new BasicNameValuePair("Serialid", UUID.randomUUID().toString()));
		nameValuePairs.add(new BasicNameValuePair("Time", DateUtil.getDateTime()));
		nameValuePairs.add(new BasicNameValuePair("Type", "android"));
		// The reply goes straight to the parser, so its JSONException and NumberFormatException
		// reach the caller through the throws Exception clause.
		return queryPMessageListRes(request.callServiceDirect(nameValuePairs));
    }
    
    /**
     * Turns the conversation-list reply into a NetListResponse. The list is filled only when Count
     * is above zero, so a reply with Count 0 yields an empty list even if "list" holds entries.
     */
    private NetListResponse<PrivateMessageListInfo> queryPMessageListRes(String res) throws JSONException {
		// Drops a leading byte-order mark so the JSON parser sees the opening brace first; a null
		// res passes through and fails at the parse below.
		if(res!=null && res.startsWith("\uFEFF")){
			res = res.substring(1);
		}
		NetListResponse<PrivateMessageListInfo> responseList = new NetListResponse<PrivateMessageListInfo>();
		List<PrivateMessageListInfo> arrayList = new ArrayList<PrivateMessageListInfo>();
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(res));
		JSONObject json = new JSONObject(res);
		String body = JSONUtil.getValue(json, "body", "");
		// The body arrives as a string, not a nested object, so it is parsed again; an absent body
		// falls back to "" and this parse then throws.
		json = new JSONObject(body);
		// Result is read as text with fallback "-1", so a missing field parses to -1 and counts as
		// failure.
		String Result = JSONUtil.getValue(json, "Result", "-1");
		String Cause = JSONUtil.getValue(json, "Cause", "");
		int Count = JSONUtil.getValue(json, "Count", 0);
		int AllCount = JSONUtil.getValue(json, "AllCount", 0);
		String list = JSONUtil.getValue(json, "list", "");
		if (Count > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				// Each array element must be a JSON object; any other element type throws
				// ClassCastException here.
				JSONObject obj = (JSONObject) resultArray.get(i);
				String userName = JSONUtil.getValue(obj, "UserName", "");
				String pmId = JSONUtil.getValue(obj, "PMID", "");
				String sessionID = JSONUtil.getValue(obj, "SessionID", "");
				String lastTime = JSONUtil.getValue(obj, "LastTime", "");
				String state = JSONUtil.getValue(obj, "State", "");
				String isRead = JSONUtil.getValue(obj, "isRead", "");
				String Content = JSONUtil.getValue(obj, "Content", "");
				String ReceiverUserName = JSONUtil.getValue(obj, "ReceiverUserName", "");
				String ReceiverTrueName = JSONUtil.getValue(obj, "ReceiverTrueName", "");
				String ReceiverAvatar = JSONUtil.getValue(obj, "ReceiverAvatar", "");
				PrivateMessageListInfo info = new PrivateMessageListInfo();
				info.setUserName(userName);
				info.setPmId(pmId);
				info.setSessionId(sessionID);
				// The Receiver* fields of the reply fill the UName, UAvatar and UTrueName slots,
				// so those describe the other party of the session.
				info.setUName(ReceiverUserName);
				info.setUAvatar(ReceiverAvatar);
				info.setUTrueName(ReceiverTrueName);
				info.setState(state);
				info.setIsRead(isRead);
				info.setContent(Content);
				info.setLastTime(lastTime);
				arrayList.add(info);
			}
		}
		responseList.setCause(Cause);
		// Integer.parseInt throws NumberFormatException if Result is not numeric. Otherwise the
		// raw code is kept as the error type, and only the value 1 sets success.
		responseList.setErrorType(Integer.parseInt(Result));
		responseList.setSuccess(Integer.parseInt(Result) == 1);
		responseList.setAllCount(AllCount);
		responseList.setList(arrayList);
		return responseList;
	}

    /**
     * lypmessagelist 查询会话消息列表
     * 
     * @param start 偏移量
     * @param end 结束位置
     * @return
     * @throws Exception
     */
    public NetListResponse<ConversationInfo> queryPMessage(String userName, String recipient, int start, int end) throws Exception {
    	String command = "lypmessagelist";
		NetRequest request = new NetRequest();
		request.setDomain("http://api.service.example/svc");
		request.setApiMethod(command);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("UserName", userName)); 
		nameValuePairs.add(new BasicNameValuePair("recipient", recipient)); 
		nameValuePairs.add(new BasicNameValuePair("Start", String.valueOf(start))); 
		nameValuePairs.add(new BasicNameValuePair("End", String.valueOf(end))); 
		nameValuePairs.add(new BasicNameValuePair("Command", command)); 
		nameValuePairs.add(new BasicNameValuePair("Serialid", UUID.randomUUID().toString()));
		nameValuePairs.add(new BasicNameValuePair("Time", DateUtil.getDateTime()));
		nameValuePairs.add(new BasicNameValuePair("Type", "android"));
		return queryPMessageRes(request.callServiceDirect(nameValuePairs));
    }
    
    /**
     * Turns the reply for one conversation into ConversationInfo items, following the same Count
     * gate and Result rule as the session list.
     */
    private NetListResponse<ConversationInfo> queryPMessageRes(String res) throws JSONException {
		if(res!=null && res.startsWith("\uFEFF")){
			res = res.substring(1);
		}
		NetListResponse<ConversationInfo> responseList = new NetListResponse<ConversationInfo>();
		List<ConversationInfo> arrayList = new ArrayList<ConversationInfo>();
		Log.i(TAG, "response ========= " + StringUtil.str2Unicode(res));
		JSONObject json = new JSONObject(res);
		String body = JSONUtil.getValue(json, "body", "");
		json = new JSONObject(body);
		String Result = JSONUtil.getValue(json, "Result", "-1");
		String Cause = JSONUtil.getValue(json, "Cause", "");
		int Count = JSONUtil.getValue(json, "Count", 0);
		int AllCount = JSONUtil.getValue(json, "AllCount", 0);
		String list = JSONUtil.getValue(json, "list", "");
		if (Count > 0) {
			JSONArray resultArray = new JSONArray(list);
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject obj = (JSONObject) resultArray.get(i);
				String userName = JSONUtil.getValue(obj, "UserName", "");
				String recipient = JSONUtil.getValue(obj, "recipient", "");
				// A missing type defaults to "0", which later marks the message as not sent by
				// this user.
				String type = JSONUtil.getValue(obj, "type", "0");
				String content = JSONUtil.getValue(obj, "content", "");
				String sendTime = JSONUtil.getValue(obj, "sendtime", "");
				String senderAvatar = JSONUtil.getValue(obj, "SenderAvatar", "");
				String receiverAvatar = JSONUtil.getValue(obj, "ReceiverAvatar", "");
				ConversationInfo info = new ConversationInfo();
				info.setContent(content);
				// Only type 1 counts as self; "1" gives true and "0" or "2" give false. A
				// non-numeric type throws NumberFormatException.
				info.setSelf(Integer.parseInt(type) == 1);
				// The avatar shown depends on direction: a self message (type 1) takes
				// SenderAvatar, and any other type takes ReceiverAvatar.
				if (info.isSelf()) {
					info.setPhotoPath(senderAvatar);
				} else {
					info.setPhotoPath(receiverAvatar);
				}
				info.setToUserName(recipient);
				info.setName(userName);
				info.setTime(sendTime);
				arrayList.add(info);
			}
		}
		responseList.setAllCount(AllCount);
		responseList.setList(arrayList);
		responseList.setCause(Cause);
		responseList.setErrorType(Integer.parseInt(Result));
		responseList.setSuccess(Integer.parseInt(Result) == 1);
		return responseList;
	}
    
    /**
     * lysendpmessage 发送私信
     *
     * @param userName
     * @param tUserName 接收人用户名
     * @param sessionID
     * @param content 信息内容
     * @return
     * @throws Exception
     */
    public NetResponse sendPMessage(String userName, String tUserName, String sessionID, String content) throws Exception {
    	String command = "lysendpmessage";
		NetRequest request = new NetRequest();
		request.setDomain("http://api.service.example/svc");
		request.setApiMethod(command);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("UserName", userName)); 
		nameValuePairs.add(new BasicNameValuePair("TUserName", tUserName)); 
		nameValuePairs.add(new BasicNameValuePair("SessionID", sessionID)); 
		nameValuePairs.add(new BasicNameValuePair("Content", content)); 
		nameValuePairs.add(new BasicNameValuePair("Command", command)); 
		nameValuePairs.add(new BasicNameValuePair("Serialid", UUID.randomUUID().toString()));
		nameValuePairs.add(new BasicNameValuePair("Time", DateUtil.getDateTime()));
		nameValuePairs.add(new BasicNameValuePair("Type", "android"));
		return sendPMessageRes(request.callServiceDirect(nameValuePairs));
    }
    
    /**
     * The send reply carries no list, so only Result and Cause are read; success again means
     * Result equals 1.
     */
    private NetResponse sendPMessageRes(String res) throws JSONException {
		if(res!=null && res.startsWith("\uFEFF")){
			res = res.substring(1);
		}
		NetResponse response = new NetResponse();
		Log.i(TAG, "response ========= " + StringUtil.unicode2Str(res));
		JSONObject json = new JSONObject(res);
		String body = JSONUtil.getValue(json, "body", "");
		json = new JSONObject(body);
		String Result = JSONUtil.getValue(json, "Result", "-1");
		String Cause = JSONUtil.getValue(json, "Cause", "");
		response.setCause(Cause);
		response.setErrorType(Integer.parseInt(Result));
		response.setSuccess(Integer.parseInt(Result) == 1);
		return response;
	}
    
}
