/*
 * Keeps the process-wide Application object and rebuilds the signed-in user from the "main"
 * preferences. onCreate stores this in a static field, so getInstance returns it from anywhere
 * once the framework has created the application. userInfoByShare reads every saved field into a
 * new UserInfo. It publishes that object to Constants.userInfo only when a user id exists and the
 * "action_exit" flag in PreferencesUtil is not set. HomeFragment later reads Constants.userInfo to
 * decide whether a tap needs a login first.
 */
package com.belretra.zqy.things;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.belretra.zqy.things.model.UserInfo;
import com.belretra.zqy.things.utils.PreferencesUtil;
import com.belretra.zqy.things.utils.StringUtil;

public class AbleApplication extends Application {
    /**
     * Assigned in onCreate, so any code that runs before the framework calls onCreate sees null
     * here.
     */
    private static AbleApplication instance;
    /** MainActivity 是否已结束 */
    private boolean isFinish;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AbleApplication getInstance() {
        return instance;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    /**
     * 由登录时保存在 "main" 中的信息恢复用户. 有用户 id 且未退出登录时设为 Constants.userInfo.
     * 返回值不为 null, 没有保存的用户时各字段为空串.
     */
    public UserInfo userInfoByShare() {
        SharedPreferences shared = getSharedPreferences("main", Context.MODE_PRIVATE);
        UserInfo info = new UserInfo();
        info.setUserId(shared.getString("userid", ""));
        info.setUserName(shared.getString("userName", ""));
        // No separate key is read for the code: it copies the user name, so getCode always equals
        // getUserName on the returned object.
        info.setCode(info.getUserName());
        info.setPassword(shared.getString("password", ""));
        info.setName(shared.getString("name", ""));
        info.setProvince(shared.getString("province", ""));
        info.setCity(shared.getString("city", ""));
        info.setArea(shared.getString("area", ""));
        info.setStreet(shared.getString("street", ""));
        info.setAddress(shared.getString("address", ""));
        info.setCompanyName(shared.getString("companyName", ""));
        info.setPost(shared.getString("post", ""));
        info.setIndustry(shared.getString("industry", ""));
        info.setPhone(shared.getString("phone", ""));
        info.setLogintime(shared.getString("logintime", ""));
        info.setType(shared.getString("type", ""));
        info.setIsjoin(shared.getString("isjoin", ""));
        info.setClientId(shared.getString("clientId", ""));
        info.setEmail(shared.getString("email", ""));
        info.setQygm(shared.getString("qygm", ""));
        info.setYuanqu(shared.getString("yuanqu", ""));
        info.setIsbackbone(shared.getString("isbackbone", ""));
        info.setIskeypoint(shared.getString("iskeypoint", ""));
        info.setKeypoints(shared.getString("keypoints", ""));
        // Both checks matter. An empty id means nothing was saved, and a true action_exit flag
        // stops a signed-out user from being restored even though the fields are still stored.
        // When either check fails, Constants.userInfo is left as it was, not cleared.
        if (StringUtil.isNotEmpty(info.getUserId()) && !new PreferencesUtil(this).getBoolean("action_exit", false)) {
            Constants.userInfo = info;
        }
        return info;
    }
}
