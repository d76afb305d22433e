/*
 * Wraps the conversation and chat service calls. Each public method fills a request with a command
 * name and parameters, sends it with callServiceDirect, and hands the raw text to a private parser
 * named after it plus Res. The parsers strip a leading byte-order mark, read the outer JSON's body
 * (and its head for the server Time), and judge success by a body Status of 0. The two list
 * queries turn the Result array into ConversationInfo messages, while the send, read, favorite and
 * create calls return only the success flag. Some methods call initParament and use the inherited
 * request; others build a local NetRequest and set the command, serial id, time and client type by
 * hand.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.ConversationInfo;
import com.belretra.zqy.things.model.ConversationInfoResponse;
import com.belretra.zqy.things.model.ConversationListInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.utils.DateUtil;
import com.belretra.zqy.things.utils.JSONUtil;
import com.belretra.zqy.things.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationInfoManager extends BaseManager {
	private static final String TAG = ConversationInfoManager.class.getSimpleName();

	/**
	 * Fetches one page of a conversation's messages, starting at offset start. initParament is
	 * called before any setParameter so the inherited request is set up for this command first.
	 */
	public ConversationInfoResponse queryList(String userId, int start, String conversationId) throws Exception {
		String method = "hzconversationget";
		super.initParament(method);
		request.setParameter("UserID", userId);
		request.setParameter("Start", String.valueOf(start)); // 每次取值的开始位置
		request.setParameter("CID", conversationId);
		request.setParameter("ClientType", "zqy_xc");

		return queryListRes(request.callServiceDirect());
	}

	/**
	 * Returns null when body is empty, so callers must check for null. Otherwise the response
	 * holds the conversation header (listInfo), the messages, TotalCount, Cause, the head Time and
	 * the success flag. A CurrentCount above 0 gives the parsed messages. A CurrentCount of 0 with
	 * Status "0" gives an empty list, and a CurrentCount of 0 with any other status gives a null
	 * list.
	 */
	private ConversationInfoResponse queryListRes(String res) throws JSONException {
		ConversationInfoResponse response = new ConversationInfoResponse();

		List<ConversationInfo> infos = new ArrayList<ConversationInfo>();
		System.out.println("response ========= " + StringUtil.unicode2Str(res));
		// A leading U+FEFF byte-order mark is removed because JSONObject rejects text that does
		// not begin with a brace. The debug print above still shows the unstripped text.
		if (null != res && res.startsWith("\ufeff")) {
			res = res.substring(1);
		}

		JSONObject obj = new JSONObject(res);
		String body = JSONUtil.getValue(obj, "body", "");

		// No body means a null response rather than a failed one.
		if (StringUtil.isEmpty(body)) {
			response = null;
		} else {
			String head = JSONUtil.getValue(obj, "head", "");
			String headtime = "";
			if (StringUtil.isNotEmpty(head)) {
				JSONObject objHead = new JSONObject(head);
				headtime = JSONUtil.getValue(objHead, "Time", "");
			}
			JSONObject primeObj = new JSONObject(body);
			// Status defaults to "-1", so a missing status counts as failure. It must be numeric,
			// because the Integer.parseInt at the end throws NumberFormatException otherwise.
			String status = JSONUtil.getValue(primeObj, "Status", "-1");
			String cause = JSONUtil.getValue(primeObj, "Cause", "");
			String result = JSONUtil.getValue(primeObj, "Result", "");
			int count = JSONUtil.getValue(primeObj, "CurrentCount", 0);
			int totalCount = JSONUtil.getValue(primeObj, "TotalCount", 0);

			// The conversation's own fields sit directly in the body beside Result. They are
			// gathered into listInfo even when there are no messages.
			ConversationListInfo listInfo = new ConversationListInfo();
			String title = JSONUtil.getValue(primeObj, "Title", "");
			String content = JSONUtil.getValue(primeObj, "Content", "");
			String attachmentURL = JSONUtil.getValue(primeObj, "AttachmentURL", "");
			String entityTypeName = JSONUtil.getValue(primeObj, "EntityTypeName", "");
			String userID = JSONUtil.getValue(primeObj, "UserID", "");
			String docID = JSONUtil.getValue(primeObj, "DoctorID", "");// 发送给谁
			String time = JSONUtil.getValue(primeObj, "InsertTime", "");
			listInfo.setTitle(title);
			listInfo.setContent(content);
			listInfo.setFilePath(attachmentURL);
			listInfo.setEntityName(entityTypeName);
			listInfo.setUserId(userID);
			listInfo.setTime(time);
			listInfo.setToUserId(docID);
			// Only CurrentCount decides whether Result is parsed. Once it does, every array
			// element is walked, and CurrentCount is never compared with the array length.
			if (count > 0) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject infoObj = (JSONObject) array.get(i);
					String typeStr = JSONUtil.getValue(infoObj, "Type", "0");
					String isSelfStr = JSONUtil.getValue(infoObj, "IsSelf", "-1");
					String ToTrueName = JSONUtil.getValue(infoObj, "ToTrueName", "");
					String ToPhotoURL = JSONUtil.getValue(infoObj, "ToPhotoURL", "");
					String contentStr = JSONUtil.getValue(infoObj, "Content", "");
					String timeStr = JSONUtil.getValue(infoObj, "InsertTime", "");
					// An element without IsSelf keeps the default -1 and ends the loop, so it and
					// every later element are dropped while earlier ones are kept. For elements
					// [IsSelf 1, no IsSelf, IsSelf 0], only the first becomes a message.
					if (Integer.parseInt(isSelfStr) == -1) {
						break;
					}
					ConversationInfo info = new ConversationInfo();
					// IsSelf 1 marks the current user's message; any other value that got past the
					// check above, such as 0, marks the other side.
					info.setSelf(Integer.parseInt(isSelfStr) == 1);
					info.setType(ConversationInfo.CONVERSATION_TYPE.valueOf(Integer.parseInt(typeStr)));
					info.setContent(contentStr);
					info.setName(ToTrueName);
					// Every message, own or not, gets the body's DoctorID as its recipient.
					info.setToUserId(docID);
					// Own messages show the logged-in user's avatar from Constants.userInfo
					// instead of the server's ToPhotoURL, so Constants.userInfo must be set before
					// parsing.
					if (info.isSelf()) {
						info.setPhotoPath(Constants.userInfo.getAvatarUrl());
					} else {
						info.setPhotoPath(ToPhotoURL);
					}
					info.setTime(timeStr);
					// InsertTime fills both time fields unchanged.
					info.setShowTime(timeStr);

					infos.add(info);
				}
			} else {
				if (!status.equals("0")) {
					infos = null;
				}
				Log.e(TAG, "queryListRes cause ======= " + cause);
			}
			response.setListInfo(listInfo);
			response.setList(infos);
			response.setAllCount(totalCount);
			response.setCause(cause);
			response.setTime(headtime);
			// Success comes from Status alone, so a status of 0 with no messages still counts as
			// success.
			response.setSuccess(Integer.parseInt(status) == 0);
		}

		return response;
	}
	
	/**
	 * Fetches one page of a one-to-one chat with toUserId from offset start, using the HZChatGet
	 * command. The reply is parsed like queryList, but without a conversation header.
	 */
	public ConversationInfoResponse queryChatList(String userId, int start, String toUserId) throws Exception {
		String method = "HZChatGet";
		super.initParament(method);
		request.setParameter("UserID", userId);
		request.setParameter("Start", String.valueOf(start)); // 每次取值的开始位置
		request.setParameter("ToUserID", toUserId);
		request.setParameter("ClientType", "zqy_xc");

		return queryChatListRes(request.callServiceDirect());
	}

	/**
	 * Follows the same rules as queryListRes: null on an empty body, a stop at the first element
	 * lacking IsSelf, and a null list when CurrentCount is 0 and Status is not "0". listInfo is
	 * never set here.
	 */
	private ConversationInfoResponse queryChatListRes(String res) throws JSONException {
		ConversationInfoResponse response = new ConversationInfoResponse();

		List<ConversationInfo> infos = new ArrayList<ConversationInfo>();
		System.out.println("response ========= " + StringUtil.unicode2Str(res));
		if (null != res && res.startsWith("\ufeff")) {
			res = res.substring(1);
		}

		JSONObject obj = new JSONObject(res);
		String body = JSONUtil.getValue(obj, "body", "");

		if (StringUtil.isEmpty(body)) {
			response = null;
		} else {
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
			String ToUserID = JSONUtil.getValue(primeObj, "ToUserID", "");

			if (count > 0) {
				JSONArray array = new JSONArray(result);
				for (int i = 0; i < array.length(); i++) {
					JSONObject infoObj = (JSONObject) array.get(i);
					String typeStr = JSONUtil.getValue(infoObj, "Type", "0");
					String isSelfStr = JSONUtil.getValue(infoObj, "IsSelf", "-1");
					String ToTrueName = JSONUtil.getValue(infoObj, "ToTrueName", "");
					String ToPhotoURL = JSONUtil.getValue(infoObj, "ToPhotoURL", "");
					String contentStr = JSONUtil.getValue(infoObj, "Content", "");
					String timeStr = JSONUtil.getValue(infoObj, "InsertTime", "");
					if (Integer.parseInt(isSelfStr) == -1) {
						break;
					}
					ConversationInfo info = new ConversationInfo();
					info.setSelf(Integer.parseInt(isSelfStr) == 1);
					info.setType(ConversationInfo.CONVERSATION_TYPE.valueOf(Integer.parseInt(typeStr)));
					info.setContent(contentStr);
					info.setName(ToTrueName);
					// The body-level ToUserID goes only to messages from the other side. Own
					// messages keep whatever toUserId a new ConversationInfo starts with.
					if (info.isSelf()) {
						info.setPhotoPath(Constants.userInfo.getAvatarUrl());
					} else {
						info.setPhotoPath(ToPhotoURL);
						info.setToUserId(ToUserID);
					}
					info.setTime(timeStr);
					info.setShowTime(timeStr);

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
		}

		return response;
	}

	/**
	 * Replies in conversation cid, sending type.value() as ReplyType. It differs from the chat
	 * overload below by argument order: this one takes the conversation id first.
	 */
	public boolean sendMessage(String cid, String userId, ConversationInfo.CONVERSATION_TYPE type, String content) throws Exception {
		String method = "hzconversationreply";
		super.initParament(method);

		request.setParameter("CID", cid);
		request.setParameter("UserID", userId); // 会话附属的用户ID
		request.setParameter("ReplyType", String.valueOf(type.value()));
		request.setParameter("Content", content);
		return sendMessageRes(request.callServiceDirect());
	}

	/**
	 * Returns true only when body Status parses to 0. A missing Status gives "-1" and false. An
	 * empty body makes the JSONObject constructor throw JSONException, and a non-numeric Status
	 * throws NumberFormatException.
	 */
	private boolean sendMessageRes(String res) throws JSONException {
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
	 * Sends a chat message from userId to toUserId with the HZChatReply command, with no
	 * conversation id involved.
	 */
	public boolean sendMessage(ConversationInfo.CONVERSATION_TYPE type, String userId, String toUserId, String content) throws Exception {
		String method = "HZChatReply";
		super.initParament(method);

		request.setParameter("UserID", userId);
		request.setParameter("ToUserID", toUserId);
		request.setParameter("ReplyType", String.valueOf(type.value()));
		request.setParameter("Content", content);
		return sendChatMessageRes(request.callServiceDirect());
	}

	/**
	 * Uses the same success rule as sendMessageRes: true only for Status 0.
	 */
	private boolean sendChatMessageRes(String res) throws JSONException {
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
	 * Marks item favorID as read by sending ReadStatus "0". The local NetRequest hides the
	 * inherited request field, so Command, a fresh random Serialid, the current Time and the
	 * client Type are set here by hand.
	 */
	public boolean updateRead(String userId, String favorID) throws Exception {
		String method = "hznewsreadstatusupdate";
		NetRequest request = new NetRequest();
		request.setDomain("http://service.example/xc");
		request.setApiMethod(method);
		request.setParameter("UserID", userId);
		request.setParameter("ID", favorID);
		request.setParameter("ReadStatus", "0");
		request.setParameter("Command", method);
		request.setParameter("Serialid", UUID.randomUUID().toString());
		request.setParameter("Time", DateUtil.getDateTime());
		request.setParameter("Type", "android");
		return updateReadRes(request.callServiceDirect());
	}

	/**
	 * Returns true only when body Status parses to 0.
	 */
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
	 * The mapping is inverted from what a boolean might suggest: isFavor true sends FavorStatus
	 * "-1" and false sends "0".
	 */
	public boolean updateFavorite(String userId, String favorID, boolean isFavor) throws Exception {
		String method = "hzfavorstatusupdate";
		NetRequest request = new NetRequest();
		request.setDomain("http://service.example/xc");
		request.setApiMethod(method);
		request.setParameter("UserID", userId);
		request.setParameter("ID", favorID);
		String favorStatus = "0";
		if (isFavor) {
			favorStatus = "-1";
		}
		request.setParameter("FavorStatus", favorStatus);
		request.setParameter("Command", method);
		request.setParameter("Serialid", UUID.randomUUID().toString());
		request.setParameter("Time", DateUtil.getDateTime());
		request.setParameter("Type", "android");
		return updateFavoriteRes(request.callServiceDirect());
	}

	/**
	 * Uses the same Status-0 success rule as the other result parsers here.
	 */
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
	 * Creates a conversation from info's user, title and content with Tag "1". Attachment is added
	 * only when the photo path is non-empty, so no empty attachment is sent. Like updateRead, it
	 * builds its own request with command, serial id, time and type.
	 */
	public boolean add(ConversationListInfo info) throws Exception {
		String method = "hzconversationcreate";
		NetRequest request = new NetRequest();
		request.setDomain("http://service.example/xc");
		request.setApiMethod(method);
		request.setParameter("UserID", info.getUserId());
		request.setParameter("Title", info.getTitle());
		request.setParameter("Content", info.getContent());
		String photoPath = info.getPhotoPath();
		if (StringUtil.isNotEmpty(photoPath)) {
			request.setParameter("Attachment", info.getPhotoPath());
		}
		request.setParameter("Tag", "1");
		request.setParameter("Command", method);
		request.setParameter("Serialid", UUID.randomUUID().toString());
		request.setParameter("Time", DateUtil.getDateTime());
		request.setParameter("Type", "android");
		return addRes(request.callServiceDirect());
	}

	/**
	 * Returns true only when body Status parses to 0.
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
