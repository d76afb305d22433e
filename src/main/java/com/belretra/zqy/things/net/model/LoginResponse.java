/*
 * Carries a login reply. On top of the shared success and error fields from NetResponse, it holds
 * the logged-in user and upgrade data: a flag, a download link, a change log and two version
 * strings. Every field is a plain getter and setter pair with no checks, so each value stays null
 * or false until it is set.
 */
package com.belretra.zqy.things.net.model;

import com.belretra.zqy.things.model.UserInfo;

/**
 * 登录
 */
public class LoginResponse extends NetResponse {
    private boolean isUpdate;
    private String url;
    private String changeLog;
    private UserInfo userInfo;
    /**
     * No comparison between this string and versionno is done here; both are stored exactly as
     * they were set.
     */
    private String lowestversionno;// 最低支持版本号
    private String versionno;// 更新版本号

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getLowestversionno() {
        return lowestversionno;
    }

    public void setLowestversionno(String lowestversionno) {
        this.lowestversionno = lowestversionno;
    }

    public String getVersionno() {
        return versionno;
    }

    public void setVersionno(String versionno) {
        this.versionno = versionno;
    }

}
