/*
 * Describes one service with its code, price, descriptive text, icon, links, phone and button
 * text. It is Serializable and holds only String fields, so an instance can be passed whole
 * between screens in an Intent.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 企业助手服务
 */
public class AssistantInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes;
     * changing it makes older serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String serverId;
    private String title;
    private String procode;
    /**
     * price is text, not a number: it is stored exactly as received, and any arithmetic needs
     * parsing first.
     */
    private String price;
    private String foot;
    private String servicecontent;
    private String icon;
    /**
     * url and shareurl are separate values; nothing here derives one from the other.
     */
    private String url;
    private String shareurl;
    private String phone;
    private String button;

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

    public String getProcode() {
        return procode;
    }

    public void setProcode(String procode) {
        this.procode = procode;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFoot() {
        return foot;
    }

    public void setFoot(String foot) {
        this.foot = foot;
    }

    public String getServicecontent() {
        return servicecontent;
    }

    public void setServicecontent(String servicecontent) {
        this.servicecontent = servicecontent;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

}
