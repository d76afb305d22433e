/*
 * Read-only message row: four string fields with getters and no setters or constructor. The fields
 * stay null unless something outside this class fills them.
 */
package com.belretra.zqy.things.model;

/**
 * 消息列表条目
 */
public class MessageListInfo {
    private String state;
    /**
     * isRead is held as text, not as a boolean.
     */
    private String isRead;
    private String insertTime;
    private String content;

    public String getState() {
        return state;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getContent() {
        return content;
    }

}
