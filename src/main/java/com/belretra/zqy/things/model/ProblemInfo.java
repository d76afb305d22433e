/*
 * Model for a member request: server id, date, two type codes, content, phone data and a local
 * path. All are strings with plain accessors.
 */
package com.belretra.zqy.things.model;

/**
 * 会员诉求; localFile 为本地刚选的图片路径
 */
public class ProblemInfo {
    /**
     * serverId has a setter but no getter, so it can be written here but not read back through
     * this class.
     */
    private String serverId;
    /**
     * fdate is plain text; no date parsing or format check happens in this class.
     */
    private String fdate;
    /**
     * ftype and rtype are two separate codes. Nothing here links them or checks them against any
     * set of allowed values.
     */
    private String ftype;
    private String content;
    private String rtype;
    private String phonedata;
    private String localFile;

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getFdate() {
        return fdate;
    }

    public void setFdate(String fdate) {
        this.fdate = fdate;
    }

    public String getFtype() {
        return ftype;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRtype() {
        return rtype;
    }

    public void setRtype(String rtype) {
        this.rtype = rtype;
    }

    public String getPhonedata() {
        return phonedata;
    }

    public void setPhonedata(String phonedata) {
        this.phonedata = phonedata;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

}
