/*
 * Stores one complaint record as strings: title and content, the departments involved, dates,
 * state and contact values. It is not Serializable, so it cannot be passed whole in an Intent
 * extra. Every field stays null until it is set.
 */
package com.belretra.zqy.things.model;

/**
 * 投诉信息
 */
public class AppealInfo {
    private String serverId;
    private String title;
    private String content;
    private String userdept;
    private String appealcomment;
    private String adate;
    /**
     * apprealcode, apprealcontent and apprealphone keep their spelling as declared, and their
     * accessors follow it. Callers must use names such as setApprealcode and getApprealphone
     * exactly.
     */
    private String apprealcode;
    private String state;
    private String appealdept;
    private String apprealcontent;
    /**
     * adate and sdate are kept as plain strings; nothing here parses or compares them.
     */
    private String sdate;
    private String querypwd;
    private String apprealphone;
    private String username;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserdept() {
        return userdept;
    }

    public void setUserdept(String userdept) {
        this.userdept = userdept;
    }

    public String getAppealcomment() {
        return appealcomment;
    }

    public void setAppealcomment(String appealcomment) {
        this.appealcomment = appealcomment;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public void setApprealcode(String apprealcode) {
        this.apprealcode = apprealcode;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAppealdept(String appealdept) {
        this.appealdept = appealdept;
    }

    public void setApprealcontent(String apprealcontent) {
        this.apprealcontent = apprealcontent;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public void setQuerypwd(String querypwd) {
        this.querypwd = querypwd;
    }

    public String getApprealphone() {
        return apprealphone;
    }

    public String getUsername() {
        return username;
    }

}
