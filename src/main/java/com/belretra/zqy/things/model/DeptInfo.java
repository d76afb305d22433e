/*
 * Mutable holder for a department that can be scored. It exposes setters only, and stores all five
 * values as strings exactly as given.
 */
package com.belretra.zqy.things.model;

/**
 * 评分部门
 */
public class DeptInfo {
    private String serverId;
    private String name;
    private String code;
    /**
     * isscore is a String rather than a boolean, so whatever text is set is kept unchanged.
     */
    private String isscore;
    private String picurl;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setIsscore(String isscore) {
        this.isscore = isscore;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

}
