/*
 * Holds one entry of the conversation list: its kind, avatar path, title, latest content, times,
 * unread count, the two user ids, a file path and an entity name. ETYPE maps integer codes from
 * the data to QUESTION or SESSION. Time is held both as strings and as lastMillisecond; nothing
 * here keeps them in step, so callers must set each one.
 */
package com.belretra.zqy.things.model;

/**
 * 会话列表条目
 */
public class ConversationListInfo {
    private String serverId;
    /**
     * Stays null when never set, or when ETYPE.valueOf was given an unknown code, so readers of
     * getType must allow for null.
     */
    private ETYPE type;
    private String photoPath;
    private String title;
    private String content;
    private String time;
    private String showTime;
    /**
     * Starts at 0 and is stored as given; nothing here increments it or rejects negative values.
     */
    private int unReadCount;
    private String userId;
    private String toUserId;
    private String updateTime;
    /**
     * A long holds the millisecond value without int overflow; it reads 0 when unset.
     */
    private long lastMillisecond;
    private String filePath;
    private String entityName;

    /** 会话类型, 对应接口中的 Type 值 */
    public enum ETYPE {
        QUESTION(0), SESSION(1);

        private final int value;

        ETYPE(int value) {
            this.value = value;
        }

        /** 未知的值返回 null */
        public static ETYPE valueOf(int value) {
            for (ETYPE type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public ETYPE getType() {
        return type;
    }

    public void setType(ETYPE type) {
        this.type = type;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getLastMillisecond() {
        return lastMillisecond;
    }

    public void setLastMillisecond(long lastMillisecond) {
        this.lastMillisecond = lastMillisecond;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

}
