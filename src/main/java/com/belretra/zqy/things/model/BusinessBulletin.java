/*
 * Holds one announcement: an int key pkid plus string fields for title, phone, links, view count,
 * date, content, footer text, button text and share link. It is Serializable, so an instance can
 * be passed whole in an Intent.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 创业公告
 */
public class BusinessBulletin implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * pkid is an int, unlike the string ids in the other models, so an instance whose id was never
     * set reports 0.
     */
    private int pkid;
    private String title;
    private String phone;
    private String url;
    /**
     * browser and fdate are kept exactly as set; nothing parses or formats them.
     */
    private String browser;
    private String fdate;
    private String content;
    private String foot;
    private String button;
    private String shareurl;

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getFdate() {
        return fdate;
    }

    public void setFdate(String fdate) {
        this.fdate = fdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFoot() {
        return foot;
    }

    public void setFoot(String foot) {
        this.foot = foot;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

}
