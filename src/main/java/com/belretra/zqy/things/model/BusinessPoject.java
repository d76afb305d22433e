/*
 * Serializable value holder with an int key and nine String properties, read and written only
 * through plain getters and setters with no validation. Any field not set stays null, or 0 for
 * pkid.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be stored or passed whole, provided every field stays
 * serializable; all fields here are an int or Strings.
 */
public class BusinessPoject implements Serializable {
    /**
     * Fixed at 1L, so changing it makes previously serialized instances fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Held as an int, unlike the String pkid in CityInfo, so code that mixes the two keys must
     * convert between them.
     */
    private int pkid;
    private String title;
    private String projlogo;
    private String brief;
    private String state;
    private String keypointer;
    private String url;
    private String shareurl;
    private String browser;
    private String colnum;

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

    public String getProjlogo() {
        return projlogo;
    }

    public void setProjlogo(String projlogo) {
        this.projlogo = projlogo;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getKeypointer() {
        return keypointer;
    }

    public void setKeypointer(String keypointer) {
        this.keypointer = keypointer;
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


    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getColnum() {
        return colnum;
    }

    public void setColnum(String colnum) {
        this.colnum = colnum;
    }

}
