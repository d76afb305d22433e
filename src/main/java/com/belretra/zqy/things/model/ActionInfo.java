/*
 * Describes one activity with its text, place, contact details, links and time range, plus integer
 * flags for collection, status and application. It implements Serializable, so a whole instance
 * can travel in an Intent or Bundle between screens. Every field is a String, int or boolean, so
 * the whole object can be serialized without further changes.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 互动活动
 */
public class ActionInfo implements Serializable {
    /**
     * Fixed at 1L so instances serialized by this class stay readable after compatible field
     * additions. Changing the value makes previously serialized data fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String pkId;
    private String title;
    private String content;
    private String icon_url;
    private String address;
    private String linkman;
    private String phone;
    private String url;
    private String shareurl;
    /**
     * startTime and endTime are stored as given; nothing parses them or checks that one comes
     * before the other.
     */
    private String startTime;
    private String endTime;
    /**
     * The int flags default to 0 and all to false when never set, so 0 cannot be told apart from a
     * missing value.
     */
    private int collectflag;
    private int status;
    private int isapply;
    private boolean all;

    public String getPkId() {
        return pkId;
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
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

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setCollectflag(int collectflag) {
        this.collectflag = collectflag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsapply() {
        return isapply;
    }

    public void setIsapply(int isapply) {
        this.isapply = isapply;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

}
