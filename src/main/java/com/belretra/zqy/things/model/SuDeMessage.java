/*
 * Message left on a supply/demand listing. It carries two int ids (pkid and sdpkid), a title and
 * author name, the message text and date, and a reply with its own date. Every field has a getter
 * and setter except rdate, which can only be set.
 */
package com.belretra.zqy.things.model;

/**
 * 供需留言
 */
public class SuDeMessage {
    /**
     * Both ids are ints that default to 0 when never set, so an unset id looks the same as a real
     * id of 0.
     */
    private int pkid;
    private int sdpkid;
    private String title;
    private String name;
    private String message;
    /**
     * reply and rdate are stored independently of message and mdate; an empty or null reply does
     * not clear rdate.
     */
    private String reply;
    /**
     * type is free text; no values are checked here.
     */
    private String type;
    private String mdate;
    private String rdate;

    public int getPkid() {
        return pkid;
    }

    public void setPkid(int pkid) {
        this.pkid = pkid;
    }

    public int getSdpkid() {
        return sdpkid;
    }

    public void setSdpkid(int sdpkid) {
        this.sdpkid = sdpkid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMdate() {
        return mdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public void setRdate(String rdate) {
        this.rdate = rdate;
    }

}
