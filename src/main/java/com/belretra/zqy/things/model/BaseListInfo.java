/*
 * Holds the fields every list entry shares: server id, title, creation date, view count, read
 * flag, links and content. Subclasses inherit these accessors and the Serializable contract, so
 * any field a subclass adds must also be serializable or transient.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 列表条目的公共字段 (DynamicInfo 的父类), 可序列化以便随 Intent 传递
 */
public class BaseListInfo implements Serializable {
    /**
     * A fixed UID keeps serialized subclass instances readable after compatible changes here.
     */
    private static final long serialVersionUID = 1L;
    private String serverId;
    private String title;
    private String createDate;
    /**
     * browserCount and readflg are strings, so a count must be parsed before any arithmetic and
     * the read flag compared as text.
     */
    private String browserCount;
    private String readflg;
    private String url;
    private String imageUrl;
    private String content;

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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getBrowserCount() {
        return browserCount;
    }

    public void setBrowserCount(String browserCount) {
        this.browserCount = browserCount;
    }

    public String getReadflg() {
        return readflg;
    }

    public void setReadflg(String readflg) {
        this.readflg = readflg;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
