/*
 * Score item filled only through setters: id, title, two date strings (adate and date), status and
 * description. Each is stored as given, with no parsing.
 */
package com.belretra.zqy.things.model;

/**
 * 评分项
 */
public class ScoreInfo {
    private String serverId;
    private String title;
    private String adate;
    private String date;
    /**
     * status is free text, and no set of allowed values is enforced here.
     */
    private String status;
    private String description;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
