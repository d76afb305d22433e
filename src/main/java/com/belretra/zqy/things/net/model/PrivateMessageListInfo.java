/*
 * Plain bean for one conversation row. Every value, including the read flag and the last time, is
 * held as a String with no parsing.
 */
package com.belretra.zqy.things.net.model;

/**
 * 私信会话列表条目
 */
public class PrivateMessageListInfo {
    /**
     * userName, pmId, sessionId, uName and state have setters but no getters, so callers can fill
     * them but cannot read them back through this class.
     */
    private String userName;
    private String pmId;
    private String sessionId;
    private String uName;
    private String uAvatar;
    private String uTrueName;
    private String state;
    /**
     * Kept as a String, so any read or unread check is a string comparison done by the caller.
     */
    private String isRead;
    private String content;
    private String lastTime;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getUAvatar() {
        return uAvatar;
    }

    public void setUAvatar(String uAvatar) {
        this.uAvatar = uAvatar;
    }

    public String getUTrueName() {
        return uTrueName;
    }

    public void setUTrueName(String uTrueName) {
        this.uTrueName = uTrueName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

}
