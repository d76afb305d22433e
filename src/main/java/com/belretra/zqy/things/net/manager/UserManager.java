/*
 * Wraps the account, profile, lookup, version and feedback calls of a remote service. Each public
 * method fills a NetRequest, and its private parser turns the JSON reply into a response object.
 * Most methods call initParament and fill the request field inherited from BaseManager, while a
 * few build a local NetRequest with a fixed domain and pass name-value pairs to callServiceDirect.
 * Every parser strips a leading byte order mark before using org.json. Replies come in two shapes:
 * flat objects keyed by result and message, or objects whose body field holds a nested JSON string
 * with Result or Status. Login also keeps the raw reply in responesString and sets the static
 * Constants.isUpdate flag.
 */
package com.belretra.zqy.things.net.manager;

import android.util.Log;

import com.belretra.zqy.things.Constants;
import com.belretra.zqy.things.model.CityInfo;
import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.net.NetRequest;
import com.belretra.zqy.things.net.model.AreaDBResponse;
import com.belretra.zqy.things.net.model.DataTimeInfoResponse;
import com.belretra.zqy.things.net.model.LoginResponse;
import com.belretra.zqy.things.net.model.NetListResponse;
import com.belretra.zqy.things.net.model.NetResponse;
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
 * Methods that call initParament all work on the same inherited request field, so the parameter
 * setup and callServiceDirect of one such call must not interleave with another on the same
 * instance.
 */
public class UserManager extends BaseManager {

	private static final String TAG = UserManager.class.getSimpleName();
	/**
	 * Holds the raw text of the latest login reply as received, byte order mark included. It is
	 * null until a login or setRespones runs, emptied when login starts, and overwritten by
	 * loginRes.
	 */
	private String responesString;

    /**
     * 注册
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public NetResponse resister(UserInfo userInfo) throws Exception {
        String command = "/zhenwuzj/mobile/wapuser.cw?operate=wapsavenew";
        // This local NetRequest shadows the inherited request field, so registration never touches
        // the state that the initParament-based methods share.
        NetRequest request = new NetRequest();
        request.setDomain("http://service.example/app");
        request.setApiMethod(command);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        Log.i("TAG", userInfo.getName());

        nameValuePairs.add(new BasicNameValuePair("model.code", userInfo.getCode()));
        nameValuePairs.add(new BasicNameValuePair("model.password", userInfo.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("model.name", userInfo.getName()));
        nameValuePairs.add(new BasicNameValuePair("model.ename", userInfo.getCompanyName()));
        // Each call gets a fresh random session id, so no two requests carry the same one.
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

        String result = request.callServiceDirect(nameValuePairs);
        return resisterRes(result);

    }

    /**
     * 获取注册响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse resisterRes(String result) throws JSONException {
        // org.json does not accept a leading U+FEFF byte order mark, so it is dropped before
        // parsing. A null result passes this check unchanged, and the JSONObject constructor then
        // fails.
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.str2Unicode(result));

        JSONObject json = new JSONObject(result);
        // The fallback for result is "0", so a reply without that key counts as success. For
        // example, {"result":"3","message":"x"} gives errorType 3, success false and cause "x".
        String status = JSONUtil.getValue(json, "result", "0");
        String cause = JSONUtil.getValue(json, "message", "");

        NetResponse netResponse = new NetResponse();
        netResponse.setCause(cause);
        // Integer.parseInt throws NumberFormatException for a non-numeric status such as "ok".
        // That is not a JSONException, so it propagates out of resister to its caller.
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        return netResponse;
    }

    /**
     * 寻找密码
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public NetResponse getpwd(UserInfo userInfo) throws Exception {

        String command = "/zhenwuzj/mobile/wapuser.cw?operate=wapresetpassword";
        NetRequest request = new NetRequest();
        request.setDomain("http://service.example/app");
        request.setApiMethod(command);
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        // Only the account code, the new password and a session id are sent; the reply follows the
        // same rules as registration.
        nameValuePairs.add(new BasicNameValuePair("model.code", userInfo.getCode()));
        nameValuePairs.add(new BasicNameValuePair("model.password", userInfo.getPassword()));
        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

        String result = request.callServiceDirect(nameValuePairs);
        return getpwdRes(result);

    }

    /**
     * 寻找密码响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse getpwdRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.str2Unicode(result));

        JSONObject json = new JSONObject(result);
        // As with registration, a missing result falls back to "0" and so reads as success.
        String status = JSONUtil.getValue(json, "result", "0");
        String cause = JSONUtil.getValue(json, "message", "");

        NetResponse netResponse = new NetResponse();
        netResponse.setCause(cause);
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        return netResponse;
    }

    /**
     * 获取验证码
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public NetResponse VerificationCode(UserInfo userInfo) throws Exception {

        String command = "/zhenwuzj/mobile/wapuser.cw?operate=getcode";
        // initParament runs first and prepares the inherited request for this command; the
        // setParameter calls below add to that shared field.
        super.initParament(command);
        request.setParameter("model.code", userInfo.getCode());
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.type", userInfo.getType());
        String result = request.callServiceDirect();
        return VerificationCodeRes(result);
    }

    /**
     * 验证码响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse VerificationCodeRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.str2Unicode(result));
        JSONObject json = new JSONObject(result);
        // Unlike registration and password reset, the fallback here is "-1", so a reply without
        // result reports failure with errorType -1.
        String status = JSONUtil.getValue(json, "result", "-1");
        String cause = JSONUtil.getValue(json, "message", "");
        NetResponse netResponse = new NetResponse();
        netResponse.setCause(cause);
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        return netResponse;
    }

    /**
     * 验证码验证
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public NetResponse VVCode(UserInfo userInfo) throws Exception {

        String command = "/zhenwuzj/mobile/wapuser.cw?operate=regcode";
        super.initParament(command);
        request.setParameter("model.code", userInfo.getCode());
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        // Remark and regtype are copied from userInfo without checks; VVCoderes then applies the
        // "-1" fallback for a missing result.
        request.setParameter("model.remark", userInfo.getRemark());
        request.setParameter("model.regtype", userInfo.getRegtype());
        String result = request.callServiceDirect();
        return VVCoderes(result);
    }

    /**
     * 验证码验证响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse VVCoderes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.str2Unicode(result));

        JSONObject json = new JSONObject(result);
        String status = JSONUtil.getValue(json, "result", "-1");
        String cause = JSONUtil.getValue(json, "message", "");

        NetResponse netResponse = new NetResponse();
        netResponse.setCause(cause);
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        return netResponse;
    }

    /**
     * 获取时间
     *
     * @param types
     * @return
     * @throws Exception
     */
    public DataTimeInfoResponse getTime(String types) throws Exception {

        String command = "/zhenwuzj/mobile/hintstate.cw?operate=getModifyTime";
        // Only a fresh session id is added to the shared request before sending.
        super.initParament(command);
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        String result = request.callServiceDirect();
        return getTimeRes(result);
    }

    /**
     * 获取时间响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private DataTimeInfoResponse getTimeRes(String result) throws JSONException {

        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.str2Unicode(result));

        JSONObject json = new JSONObject(result);
        String status = JSONUtil.getValue(json, "result", "-1");
        // Each of these short keys is copied into the setter of the same name on
        // DataTimeInfoResponse, with an empty string when absent. No message is read, so the
        // response carries no cause.
        String zw = JSONUtil.getValue(json, "zw", "");
        String hy = JSONUtil.getValue(json, "hy", "");
        String gm = JSONUtil.getValue(json, "gm", "");
        String yq = JSONUtil.getValue(json, "yq", "");
        String yt = JSONUtil.getValue(json, "yt", "");
        String qx = JSONUtil.getValue(json, "qx", "");
        String je = JSONUtil.getValue(json, "je", "");
        String cj = JSONUtil.getValue(json, "cj", "");
        String xz = JSONUtil.getValue(json, "xz", "");
        String jg = JSONUtil.getValue(json, "jg", "");
        String gx = JSONUtil.getValue(json, "gx", "");

        DataTimeInfoResponse netResponse = new DataTimeInfoResponse();
        // A missing result gives -1, hence errorType -1 and success false; only status 0 is
        // success.
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        netResponse.setZw(zw);
        netResponse.setHy(hy);
        netResponse.setGm(gm);
        netResponse.setYq(yq);
        netResponse.setYt(yt);
        netResponse.setGx(gx);
        netResponse.setQx(qx);
        netResponse.setJe(je);
        netResponse.setCj(cj);
        netResponse.setXz(xz);
        netResponse.setJg(jg);


        return netResponse;
    }

    /**
     * 获取地区数据
     *
     * @param fenlei
     * @return
     * @throws Exception
     */
    public NetListResponse<CityInfo> getdata(String fenlei, int pageNo, int pageSize) throws Exception {

        String command = "/zhenwuzj/mobile/hintstate.cw?operate=getsomelist";
        super.initParament(command);
        request.setParameter("model.fenlei", fenlei);
        // Paging values go out as decimal strings; for example, page 2 with size 20 sends "2" and
        // "20". The fenlei value is passed as is.
        request.setParameter("pageNo", String.valueOf(pageNo));
        request.setParameter("pageSize", pageSize + "");
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        String result = request.callServiceDirect();
        return dataRes(result);
    }

    /**
     * 获取地区数据响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetListResponse<CityInfo> dataRes(String result) throws JSONException {

        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        NetListResponse<CityInfo> responseList = new NetListResponse<>();
        List<CityInfo> list = new ArrayList<>();
        // Unlike most parsers here, which log through str2Unicode, this one logs through
        // unicode2Str.
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(result));
		
		/*
		 * "item": [{ "forder": "1", "name": "北京", "pkid": "1", "code": "A_110000",
		 * "ddate": "20160519221251", "fenlei": "A", "idate": "0" }, { "forder":
		 * "1", "name": "北京市", "pkid": "3", "code": "B_110100", "ddate":
		 * "20160519175746", "fenlei": "B", "idate": "0" }]
		 */
        JSONObject json = new JSONObject(result);
        String status = JSONUtil.getValue(json, "result", "-1");
        int allCount = JSONUtil.getValue(json, "total", 0);
        int totalPage = JSONUtil.getValue(json, "totalPage", 0);
        // item is fetched as text and reparsed below with new JSONArray(items).
        String items = JSONUtil.getValue(json, "item", "");
        // Items are read only when total is above zero. With total 0 the list stays empty even if
        // item has entries. A positive total with no item makes new JSONArray("") throw
        // JSONException.
        if (allCount > 0) {
            JSONArray resultArray = new JSONArray(items);
            for (int i = 0; i < resultArray.length(); i++) {
                // Each element is cast to JSONObject; an element that is not an object throws
                // ClassCastException.
                JSONObject jsonObj = (JSONObject) resultArray.get(i);
                String forder = JSONUtil.getValue(jsonObj, "forder", "");
                String name = JSONUtil.getValue(jsonObj, "name", "");
                String pkid = JSONUtil.getValue(jsonObj, "pkid", "");
                String code = JSONUtil.getValue(jsonObj, "code", "");
                String ddate = JSONUtil.getValue(jsonObj, "ddate", "");
                String fenlei = JSONUtil.getValue(jsonObj, "fenlei", "");
                String idate = JSONUtil.getValue(jsonObj, "idate", "");

                // Every CityInfo field is copied as text, with missing ones becoming empty
                // strings. The list keeps the order of the server's array.
                CityInfo cityInfo = new CityInfo();
                cityInfo.setForder(forder);
                cityInfo.setName(name);
                cityInfo.setPkid(pkid);
                cityInfo.setDdate(ddate);
                cityInfo.setFenlei(fenlei);
                cityInfo.setCode(code);
                cityInfo.setIdate(idate);
                list.add(cityInfo);
            }
        }
        responseList.setErrorType(Integer.parseInt(status));
        responseList.setSuccess(Integer.parseInt(status) == 0);
        responseList.setAllCount(allCount);
        // totalPage, not the requested page size, goes into setPageSize. For example, total 45
        // with totalPage 3 gives allCount 45 and pageSize 3.
        responseList.setPageSize(totalPage);
        responseList.setList(list);
        return responseList;
    }

    /**
     * 完善资料
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public NetResponse verifydata(UserInfo userInfo) throws Exception {

        String command = "/zhenwuzj/mobile/wapuser.cw?operate=savedetailnew";
        super.initParament(command);
        // Code, company name and post are always added even when null. The guarded fields below
        // are added only when non-null, so for those the server sees no key instead of a null
        // value.
        request.setParameter("model.code", userInfo.getCode());
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.ename", userInfo.getCompanyName());
        request.setParameter("model.post", userInfo.getPost());
        if (userInfo.getIndustry() != null) {
            request.setParameter("model.industry", userInfo.getIndustry());
        }
        if (userInfo.getProvince() != null) {
            // Province, city, area and street map to model.adrsheng, adrshi, adrqu and adrjd, in
            // that order.
            request.setParameter("model.adrsheng", userInfo.getProvince());
        }
        if (userInfo.getCity() != null) {
            request.setParameter("model.adrshi", userInfo.getCity());
        }
        if (userInfo.getArea() != null) {
            request.setParameter("model.adrqu", userInfo.getArea());
        }
        if (userInfo.getStreet() != null) {
            request.setParameter("model.adrjd", userInfo.getStreet());
        }
        request.setParameter("model.adrms", userInfo.getAddress());
        request.setParameter("model.email", userInfo.getEmail());
        if (userInfo.getQygm() != null) {
            request.setParameter("model.qygm", userInfo.getQygm());
        }
        if (userInfo.getYuanqu() != null) {
            // getYuanqu fills the key model.yunqu; loginRes reads the same key back into
            // setYuanqu, so both directions use this spelling.
            request.setParameter("model.yunqu", userInfo.getYuanqu());
        }
        request.setParameter("model.name", userInfo.getName());
        // The backbone and keypoint values are always sent, with no null check.
        request.setParameter("model.isbackbone", userInfo.getIsbackbone());
        request.setParameter("model.iskeypoint", userInfo.getIskeypoint());
        request.setParameter("model.keypoints", userInfo.getKeypoints());
        Log.i(TAG, "request ========= " + request);
        String result = request.callServiceDirect();
        return verifydatares(result);
    }

    /**
     * 完善资料响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse verifydatares(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.str2Unicode(result));

        JSONObject json = new JSONObject(result);
        String status = JSONUtil.getValue(json, "result", "-1");
        String cause = JSONUtil.getValue(json, "message", "");
        // pkid is the only extra field this parser keeps; when absent it is an empty string.
        String pkid = JSONUtil.getValue(json, "pkid", "");

        NetResponse netResponse = new NetResponse();
        netResponse.setCause(cause);
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        netResponse.setPkid(pkid);
        return netResponse;
    }

    /**
     * 保存照片
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public NetResponse saveattachmen(UserInfo userInfo) throws Exception {

        String command = "/zhenwuzj/mobile/wapuser.cw?operate=saveattachment";
        super.initParament(command);
        request.setParameter("model.code", userInfo.getCode());
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        // The attachment and its type come straight from userInfo, in whatever form the caller
        // stored them.
        request.setParameter("model.attachment", userInfo.getAttachmen());
        request.setParameter("model.attachmenttype", userInfo.getAttachmenttype());
        String result = request.callServiceDirect();
        return saveattachmenres(result);
    }

    /**
     * 保存照片响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse saveattachmenres(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.str2Unicode(result));

        JSONObject json = new JSONObject(result);
        String status = JSONUtil.getValue(json, "result", "-1");
        String cause = JSONUtil.getValue(json, "message", "");

        NetResponse netResponse = new NetResponse();
        netResponse.setCause(cause);
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        return netResponse;
    }

    /**
     * 用户登录协议
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public LoginResponse login(UserInfo userInfo) throws Exception {

        String command = "/zhenwuzj/mobile/wapuser.cw?operate=waplogin";
        super.initParament(command);
        // Clearing the stored reply before the request means that if callServiceDirect throws,
        // getRespones returns an empty string rather than the previous login's reply.
        responesString = "";
        request.setParameter("model.code", userInfo.getCode());
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.password", userInfo.getPassword());
        // Client id and mobile type are taken from userInfo as given.
        request.setParameter("model.clientid", userInfo.getClientId());
        request.setParameter("model.mobiletype", userInfo.getMobiletype());
        String result = request.callServiceDirect();
        return loginRes(result);
    }

    /**
     * 登录响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    public LoginResponse loginRes(String result) throws JSONException {
        LoginResponse loginResponse = new LoginResponse();
        // The raw reply is stored before the byte order mark is stripped. getRespones therefore
        // returns exactly what the server sent, or null when result was null.
        responesString = result;
        // 响应中含有密码，只记录长度
        Log.i(TAG, "response ========= " + (result != null ? result.length() : 0));

        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        JSONObject json = new JSONObject(result);
        // The fallback is "0" again, so a reply without result is treated as a successful login.
        String status = JSONUtil.getValue(json, "result", "0");
        String cause = JSONUtil.getValue(json, "message", "");

        // userId falls back to "-1" and every other user field to an empty string, so the returned
        // UserInfo has no null strings from this parse.
        String userId = JSONUtil.getValue(json, "model.userId", "-1");
        String userName = JSONUtil.getValue(json, "model.userName", "");
        String password = JSONUtil.getValue(json, "model.password", "");
        String type = JSONUtil.getValue(json, "model.type", "");
        String isjoin = JSONUtil.getValue(json, "model.isjoin", "");

        String ename = JSONUtil.getValue(json, "model.ename", "");
        String post = JSONUtil.getValue(json, "model.post", "");
        String industry = JSONUtil.getValue(json, "model.industry", "");
        String adrsheng = JSONUtil.getValue(json, "model.adrsheng", "");
        String adrshi = JSONUtil.getValue(json, "model.adrshi", "");
        String adrqu = JSONUtil.getValue(json, "model.adrqu", "");
        String adrjd = JSONUtil.getValue(json, "model.adrjd", "");
        String adrms = JSONUtil.getValue(json, "model.adrms", "");

        String email = JSONUtil.getValue(json, "model.email", "");
        String name = JSONUtil.getValue(json, "model.name", "");
        String phone = JSONUtil.getValue(json, "model.phone", "");
        String logintime = JSONUtil.getValue(json, "model.logintime", "");
        String version = JSONUtil.getValue(json, "version", "");
        String qygm = JSONUtil.getValue(json, "model.qygm", "");
        String yuanqu = JSONUtil.getValue(json, "model.yunqu", "");
        String url = JSONUtil.getValue(json, "url", "");
        String isbackbone = JSONUtil.getValue(json, "model.isbackbone", "");
        String iskeypoint = JSONUtil.getValue(json, "model.iskeypoint", "");
        String keypoints = JSONUtil.getValue(json, "model.keypoints", "");


        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(userId);
        // The server's user name fills both code and userName, so the returned user's code is the
        // name from the reply, not the code the caller sent.
        userInfo.setCode(userName);
        userInfo.setUserName(userName);
        userInfo.setPassword(password);
        userInfo.setIsjoin(isjoin);
        userInfo.setType(type);

        userInfo.setCompanyName(ename);
        userInfo.setPost(post);
        userInfo.setIndustry(industry);
        userInfo.setProvince(adrsheng);
        userInfo.setCity(adrshi);
        userInfo.setArea(adrqu);
        userInfo.setStreet(adrjd);
        userInfo.setAddress(adrms);
        userInfo.setEmail(email);
        userInfo.setName(name);
        userInfo.setPhone(phone);
        userInfo.setLogintime(logintime);
        userInfo.setQygm(qygm);
        userInfo.setYuanqu(yuanqu);

        userInfo.setIskeypoint(iskeypoint);
        userInfo.setIsbackbone(isbackbone);
        userInfo.setKeypoints(keypoints);

        // An empty or literal "null" version becomes "0" so parseInt can run; any other
        // non-numeric text still throws NumberFormatException.
        if (version.length() == 0 || version.equals("null")) {
            version = "0";
        }

        // The local version is the constant 2. For example, server version "3" sets the flag true,
        // while "2" or "0" sets it false.
        int sVersionCode = Integer.parseInt("2");
        int nSerVersionCode = Integer.parseInt(version);
        // Constants.isUpdate is static and shared app-wide. It is written on every parsed login,
        // failed ones included, before the response is filled.
        Constants.isUpdate = nSerVersionCode > sVersionCode;

        loginResponse.setUserInfo(userInfo);
        loginResponse.setCause(cause);
        loginResponse.setUpdate(Constants.isUpdate);
        loginResponse.setErrorType(Integer.parseInt(status));
        loginResponse.setSuccess(Integer.parseInt(status) == 0);
        loginResponse.setUrl(url);

        return loginResponse;
    }

    /**
     * 更改用户
     *
     * @param userInfo
     * @return
     * @throws Exception
     */
    public NetResponse updateUser(UserInfo userInfo) throws Exception {

        // The command serves as both the API method and a Command field in the body. This call
        // sends Serialid, Time and Type in place of model.sessionId.
        String command = "lyuseredit";
        NetRequest request = new NetRequest();
        request.setDomain("http://service.example/app");
        request.setApiMethod(command);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("Sex", userInfo.getSex()));
        nameValuePairs.add(new BasicNameValuePair("Address", userInfo.getAddress()));
        nameValuePairs.add(new BasicNameValuePair("Hospital", userInfo.getHospital()));
        nameValuePairs.add(new BasicNameValuePair("Post", userInfo.getPost()));
        nameValuePairs.add(new BasicNameValuePair("Professional", userInfo.getProfessional()));
        nameValuePairs.add(new BasicNameValuePair("Departments", userInfo.getDepartments()));
        nameValuePairs.add(new BasicNameValuePair("Education", userInfo.getEducation()));
        nameValuePairs.add(new BasicNameValuePair("Email", userInfo.getEmail()));
        nameValuePairs.add(new BasicNameValuePair("Command", command));
        nameValuePairs.add(new BasicNameValuePair("Serialid", UUID.randomUUID().toString()));
        // The timestamp is whatever DateUtil.getDateTime formats for the current moment.
        nameValuePairs.add(new BasicNameValuePair("Time", DateUtil.getDateTime()));
        nameValuePairs.add(new BasicNameValuePair("Type", "android"));

        String result = request.callServiceDirect(nameValuePairs);
        return updateUserRes(result);

    }

    /**
     * 更改用户响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse updateUserRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + result);

        // body 字段是嵌套的 JSON 字符串
        JSONObject json = new JSONObject(result);
        // body holds JSON as a string and is parsed a second time. A missing body gives "", and
        // new JSONObject("") throws JSONException.
        String body = JSONUtil.getValue(json, "body", "");
        json = new JSONObject(body);

        String status = JSONUtil.getValue(json, "Result", "-1");
        String cause = JSONUtil.getValue(json, "Cause", "-1");

        NetResponse netResponse = new NetResponse();
        netResponse.setCause(cause);
        netResponse.setErrorType(Integer.parseInt(status));
        // This service uses Result 1 for success, unlike the result 0 rule of the flat replies.
        // For example, Result "1" gives errorType 1 and success true, and a missing Result gives
        // -1 and false.
        netResponse.setSuccess(Integer.parseInt(status) == 1);
        return netResponse;
    }

    /**
     * 检查当前版本
     *
     * @return
     * @throws Exception
     */
    public LoginResponse checkVersion() throws Exception {
        String command = "/zhenwuzj/mobile/wapuser.cw?operate=getversion";
        super.initParament(command);
        // The mobile type is fixed to "1" here, whereas login sends the value held in userInfo.
        request.setParameter("model.mobiletype", "1");
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        String result = request.callServiceDirect();
        return checkVersionRes(result);
    }

    /**
     * 检查当前版本响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private LoginResponse checkVersionRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + result);


        JSONObject json = new JSONObject(result);
        // versionno and lowestversionno fall back to "0". lowestversionno is returned as text and
        // never compared here.
        String version = JSONUtil.getValue(json, "versionno", "0");
        String url = JSONUtil.getValue(json, "url", "");
        String lowestversionno = JSONUtil.getValue(json, "lowestversionno", "0");
        String status = JSONUtil.getValue(json, "result", "-1");


        if (version.length() == 0 || version.equals("null")) {
            version = "0";
        }
        // This is the same comparison as in loginRes against the constant 2, but the outcome only
        // goes into the response, and Constants.isUpdate is left unchanged.
        int locVersion = Integer.parseInt("2");
        int serVersion = Integer.parseInt(version);
        boolean isUpdate = false;
        if (locVersion < serVersion) {
            isUpdate = true;
        }

        LoginResponse netResponse = new LoginResponse();
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        netResponse.setUpdate(isUpdate);
        netResponse.setVersionno(version);
        netResponse.setLowestversionno(lowestversionno);
        netResponse.setUrl(url);
        return netResponse;
    }

    /**
     * 问题申请
     *
     * @param texts
     * @param phone
     * @return
     * @throws Exception
     */
    public LoginResponse applyProblem(String texts, String phone) throws Exception {

        String command = "/zhenwuzj/mobile/wapproblem.cw?operate=wapsave";
        super.initParament(command);

        // The user id comes from the static Constants.userInfo; if that is null, getUserId throws
        // NullPointerException before any request is sent.
        request.setParameter("model.userid", Constants.userInfo.getUserId());
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.content", texts);
        // The phone data string is sent as the caller passes it, with no formatting.
        request.setParameter("model.phonedata", phone);

        String result = request.callServiceDirect();

        return applyProblemRes(result);
    }

    /**
     * 问题申请响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private LoginResponse applyProblemRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + result);


        JSONObject json = new JSONObject(result);
        String status = JSONUtil.getValue(json, "result", "-1");
        String message = JSONUtil.getValue(json, "message", "");

        LoginResponse netResponse = new LoginResponse();
        netResponse.setErrorType(Integer.parseInt(status));
        // A missing result gives -1 and failure; the message, if any, becomes the cause.
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        netResponse.setCause(message);

        return netResponse;
    }

    /**
     * 修改密码
     *
     * @param oldPaw
     * @param newPaw
     * @return
     * @throws Exception
     */
    public boolean editPassword(String oldPaw, String newPaw) throws Exception {
        String command = "LYUserEditPassword";
        // A bare command name is used here rather than a path. The user name is read from
        // Constants.userInfo, which must be non-null.
        super.initParament(command);
        request.setParameter("OldPassword", oldPaw);
        request.setParameter("NewPassword", newPaw);
        request.setParameter("UserName", Constants.userInfo.getUserName());
        String result = request.callServiceDirect();
        return editPasswordRes(result);
    }

    /**
     * 修改密码响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private boolean editPasswordRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        JSONObject json = new JSONObject(result);
        String body = JSONUtil.getValue(json, "body", "");
        json = new JSONObject(body);
        String status = JSONUtil.getValue(json, "Result", "-1");
        // Returns true only when Result inside body equals 1. Any other number gives false, while
        // a missing or malformed body throws instead of returning.
        if (Integer.parseInt(status) == 1) {
            return true;
        }
        return false;
    }

    /**
     * 绑定病例号
     *
     * @param recordNo
     * @return
     * @throws Exception
     */
    public String bingdingRecordNo(String recordNo, String UserID) throws Exception {

        String command = "hzuserbind";
        // Both overloads send CaseID and UserID through the shared request and use the same
        // parser; the three-argument form also sends DiseaseID.
        super.initParament(command);
        request.setParameter("CaseID", recordNo);
        request.setParameter("UserID", UserID);
        String result = request.callServiceDirect();

        return bingdingRecordNoRes(result);
    }

    /**
     * 绑定病例号及疾病
     */
    public String bingdingRecordNo(String recordNo, String UserID, String caseId) throws Exception {

        String command = "hzuserbind";
        super.initParament(command);
        request.setParameter("CaseID", recordNo);
        request.setParameter("UserID", UserID);
        request.setParameter("DiseaseID", caseId);
        String result = request.callServiceDirect();

        return bingdingRecordNoRes(result);
    }

    /**
     * 绑定病例号响应
     *
     * @param result
     * @return
     * @throws JSONException
     */

    private String bingdingRecordNoRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        JSONObject json = new JSONObject(result);
        String body = JSONUtil.getValue(json, "body", "");
        json = new JSONObject(body);
        String status = JSONUtil.getValue(json, "Status", "-1");
        // Status 0 returns the Tag text, or empty if absent. Status 2 returns the marker "-2", and
        // any other status returns null; for example, a body of {"Status":"2"} yields "-2".
        if (Integer.parseInt(status) == 0) {
            return JSONUtil.getValue(json, "Tag", "");
        } else if (Integer.parseInt(status) == 2) {
            return "-2";
        }
        return null;
    }


    /**
     * Returns the raw login reply: null before any login or setter call, empty if the last login
     * threw before a reply.
     */
    public String getRespones() {
        return responesString;
    }

    /**
     * Overwrites the stored reply; the next login or loginRes call replaces it again.
     */
    public void setRespones(String respones) {
        this.responesString = respones;
    }

    /**
     * 删除疾病
     *
     * @param UserID
     * @return
     * @throws Exception
     */
    public String unBingdingRecordNo(String UserID, String caseId) throws Exception {

        String command = "HZUserBindDisease";
        super.initParament(command);
        request.setParameter("UserID", UserID);
        request.setParameter("DiseaseID", caseId);
        // Action "1" is sent with UserID and DiseaseID. The parser returns Tag on Status 0 and
        // null otherwise, with no "-2" case.
        request.setParameter("Action", "1");
        String result = request.callServiceDirect();

        return unBingdingRecordNoRes(result);
    }

    /**
     * 删除响应疾病
     *
     * @param result
     * @return
     * @throws JSONException
     */

    private String unBingdingRecordNoRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        JSONObject json = new JSONObject(result);
        String body = JSONUtil.getValue(json, "body", "");
        json = new JSONObject(body);
        String status = JSONUtil.getValue(json, "Status", "-1");
        if (Integer.parseInt(status) == 0) {
            return JSONUtil.getValue(json, "Tag", "");
        }
        return null;
    }

    /**
     * 更新头像信息
     *
     * @throws Exception
     */
    public NetResponse updateAvatarURL(UserInfo userInfo) throws Exception {
        // The pairs go straight to callServiceDirect on a local request that shadows the inherited
        // field, so building them before setDomain has no effect on the call.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("UserID", userInfo.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("PhotoURL", userInfo.getAvatarUrl()));

        String command = "hzuserupdate";
        NetRequest request = new NetRequest();
        request.setDomain("http://service.example/app");
        request.setApiMethod(command);

        String result = request.callServiceDirect(nameValuePairs);
        return updateAvatarURLRes(result);
    }

    /**
     * 更新头像信息结果
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse updateAvatarURLRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + result);

        JSONObject json = new JSONObject(result);
        String body = JSONUtil.getValue(json, "body", "");
        json = new JSONObject(body);
        String status = JSONUtil.getValue(json, "Status", "-1");

        NetResponse netResponse = new NetResponse();
        netResponse.setErrorType(Integer.parseInt(status));
        // Success is Status 0 inside body; a missing Status gives errorType -1 and failure. No
        // cause is set.
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        return netResponse;
    }

    /**
     * 检查未读信息
     *
     * @param userName
     * @throws Exception
     */
    public String checkUnRead(String userName) throws Exception {

        String command = "LYCheckUnreadMessages";
        NetRequest request = new NetRequest();
        // The parameter goes onto this local request, not the shared inherited field.
        request.setParameter("UserName", userName);
        request.setDomain("http://service.example/app");
        request.setApiMethod(command);

        String result = request.callServiceDirect();
        return checkUnReadRes(result);
    }

    /**
     * 检查未读信息结果
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private String checkUnReadRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(result));

        JSONObject json = new JSONObject(result);
        String body = JSONUtil.getValue(json, "body", "");
        json = new JSONObject(body);
        String status = JSONUtil.getValue(json, "Result", "-1");
        String mUnread = JSONUtil.getValue(json, "MCount", "0");
        String CaseUnread = "";

        // Only Result 1 returns MCount, which defaults to "0". Any other result returns an empty
        // string, so a failed check can be told apart from zero unread.
        if (Integer.parseInt(status) == 1) {
            CaseUnread = mUnread;

        }
        return CaseUnread;
    }

    /**
     * 获取协会介绍
     *
     * @return
     * @throws Exception
     */
    public String introductionInfo2Service() throws Exception {

        String command = "/zhenwuzj/about.cw?operate=xiehuiintro";
        NetRequest request = new NetRequest();
        request.setDomain("http://service.example/app");
        request.setApiMethod(command);
        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("model.sessionId", UUID.randomUUID().toString()));

        String result = request.callServiceDirect(nameValuePairs);
        return introductionInfo2ServiceRes(result);

    }

    /**
     * 协会介绍响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private String introductionInfo2ServiceRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + StringUtil.unicode2Str(result));

        JSONObject json = new JSONObject(result);
        // The fallback is "1" here, so a reply without result returns an empty introduction rather
        // than counting the missing key as success.
        String status = JSONUtil.getValue(json, "result", "1");
        String xiehuiintro = "";
        if (Integer.parseInt(status) == 0) {
            xiehuiintro = JSONUtil.getValue(json, "xiehuiintro", "");
        }

        return xiehuiintro;
    }

    /**
     * 问题申请
     *
     * @param problemStr_req
     * @return
     * @throws Exception
     */
    public NetResponse problemApply(String problemStr_req) throws Exception {

        String command = "/zhenwuzj/mobile/wapproblem.cw?operate=wapsave";
        // This uses the same endpoint as applyProblem but sends no phone data, and its reply is
        // parsed by commoneRes.
        super.initParament(command);
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        request.setParameter("model.userid", Constants.userInfo.getUserId());
        request.setParameter("model.content", problemStr_req);

        String result = request.callServiceDirect();
        return commoneRes(result);
    }

    /**
     * 通用回复
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private NetResponse commoneRes(String result) throws JSONException {
        NetResponse netResponse = new NetResponse();
        // The reply is logged before the byte order mark is stripped, unlike the other parsers.
        Log.i(TAG, "response ========= " + result);

        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        JSONObject json = new JSONObject(result);
        String status = JSONUtil.getValue(json, "result", "0");
        String cause = JSONUtil.getValue(json, "message", "");
        // errorType comes from model.status, with fallback -2, while success comes from result,
        // with fallback "0". For example, {"result":"0","model.status":"5"} gives success true and
        // errorType 5.
        String modelStatus = JSONUtil.getValue(json, "model.status", "-2");

        netResponse.setCause(cause);
        netResponse.setErrorType(Integer.parseInt(modelStatus));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        return netResponse;
    }


    /**
     * check db version
     *
     * @return
     * @throws Exception
     */
    public AreaDBResponse checkAreaDBVersion() throws Exception {
        String command = "/zhenwuzj/mobile/wapuser.cw?operate=getdbversion";
        super.initParament(command);
        // Only a fresh session id is added to the shared request.
        request.setParameter("model.sessionId", UUID.randomUUID().toString());
        String result = request.callServiceDirect();
        return checkAreaDBVersionRes(result);
    }

    /**
     * 检查地区数据库版本响应
     *
     * @param result
     * @return
     * @throws JSONException
     */
    private AreaDBResponse checkAreaDBVersionRes(String result) throws JSONException {
        if (result != null && result.startsWith("\ufeff")) {
            result = result.substring(1);
        }
        Log.i(TAG, "response ========= " + result);


        JSONObject json = new JSONObject(result);
        // versionno falls back to empty and is then turned into "0". Unlike checkVersionRes, no
        // local comparison is made; the caller gets the text.
        String version = JSONUtil.getValue(json, "versionno", "");
        String url = JSONUtil.getValue(json, "url", "");
        String status = JSONUtil.getValue(json, "result", "-1");


        if (version.length() == 0 || version.equals("null")) {
            version = "0";
        }

        AreaDBResponse netResponse = new AreaDBResponse();
        netResponse.setErrorType(Integer.parseInt(status));
        netResponse.setSuccess(Integer.parseInt(status) == 0);
        netResponse.setVersionno(version);
        netResponse.setUrl(url);
        return netResponse;
    }

}
