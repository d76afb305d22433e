/*
 * Financing product model with nine string fields behind plain getter/setter pairs. It implements
 * Serializable, and since every field is a String, an instance can go through Java serialization
 * as a whole.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 金融服务产品
 */
public class FinancingInfo implements Serializable {
    /**
     * Fixed at 1. Stream compatibility therefore depends on keeping the field list stable rather
     * than on an automatically computed id.
     */
    private static final long serialVersionUID = 1L;
    private String serverId;
    private String title;
    /**
     * title2 is a second, independent title string; setting title does not touch it.
     */
    private String title2;
    private String img;
    private String phone;
    /**
     * url and shareurl are separate fields, so a product can carry one address to open and a
     * different one to share.
     */
    private String url;
    private String foot;
    private String button;
    private String shareurl;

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

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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
