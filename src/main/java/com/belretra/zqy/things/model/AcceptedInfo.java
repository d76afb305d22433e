/*
 * Plain holder for one application record; AcceptedAdapter reads title, fdate and state from it.
 * Every field is a String that stays null until its setter is called, and nothing here checks or
 * converts the values. It does not implement Serializable, so it cannot be put into an Intent as a
 * serializable extra.
 */
package com.belretra.zqy.things.model;

/**
 * 受理申请 (办理申请及进度查询)
 */
public class AcceptedInfo {
    private String serverId;
    private String title;
    /**
     * Stored as text. AcceptedAdapter maps exactly "0", "1" and "2" to labels, so a value such as
     * " 1" or "01" shows a blank label.
     */
    private String state;
    /**
     * Shown unchanged as the row's time, so any formatting must happen before it is set.
     */
    private String fdate;
    private String remark;
    /**
     * dkje, dkyt and dkqx keep the raw strings they were given; no parsing happens here.
     */
    private String dkje;
    private String dkyt;
    private String dkqx;
    private String type;
    private String contentid;
    private String epname;
    private String linkman;
    private String phone;
    private String post;
    private String fenlei;
    private String reason;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getFdate() {
        return fdate;
    }

    public void setFdate(String fdate) {
        this.fdate = fdate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDkje() {
        return dkje;
    }

    public void setDkje(String dkje) {
        this.dkje = dkje;
    }

    public String getDkyt() {
        return dkyt;
    }

    public void setDkyt(String dkyt) {
        this.dkyt = dkyt;
    }

    public String getDkqx() {
        return dkqx;
    }

    public void setDkqx(String dkqx) {
        this.dkqx = dkqx;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getEpname() {
        return epname;
    }

    public void setEpname(String epname) {
        this.epname = epname;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPost() {
        return post;
    }

    public void setFenlei(String fenlei) {
        this.fenlei = fenlei;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
