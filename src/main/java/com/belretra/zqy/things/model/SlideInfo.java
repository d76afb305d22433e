/*
 * Serializable holder of a slide's int key and seven String properties, set and read through plain
 * accessors with no checks. Fields not set stay null, or 0 for pkid. It shares the fenlei property
 * name with CityInfo.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 幻灯片信息
 */
public class SlideInfo implements Serializable {
    /**
     * Fixed at 1L, so changing it makes previously serialized slides fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * An int key, like BusinessPoject's pkid and unlike CityInfo's String pkid.
     */
    private int pkid;
    private String title;
    private String picurl;
    private String forward;
    /**
     * Stored as given; nothing here ties it to forward, so both may be set or null independently.
     */
    private String forwardurl;
    private String showarea;
    private String contentid;
    private String fenlei;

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

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    public void setForwardurl(String forwardurl) {
        this.forwardurl = forwardurl;
    }

    public String getShowarea() {
        return showarea;
    }

    public void setShowarea(String showarea) {
        this.showarea = showarea;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getFenlei() {
        return fenlei;
    }

    public void setFenlei(String fenlei) {
        this.fenlei = fenlei;
    }

}
