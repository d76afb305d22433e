/*
 * Holds one chat message: its type, whether the current user sent it, the text, sender name and
 * photo, the recipient and two time strings. Only the type carries logic: CONVERSATION_TYPE maps
 * each constant to an integer code and back.
 */
package com.belretra.zqy.things.model;

/**
 * 会话中的一条消息
 */
public class ConversationInfo {
    private CONVERSATION_TYPE type;
    /**
     * Defaults to false, so a message counts as received unless setSelf(true) is called.
     */
    private boolean self;
    private String content;
    private String name;
    private String photoPath;
    private String toUserId;
    private String toUserName;
    private String time;
    private String showTime;

    /** 消息类型, value() 为接口中的 Type 值 */
    public enum CONVERSATION_TYPE {
        TEXT(0), IMAGE(1), VOICE(2);

        private final int value;

        CONVERSATION_TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** 未知的值返回 null */
        public static CONVERSATION_TYPE valueOf(int value) {
            for (CONVERSATION_TYPE type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public void setType(CONVERSATION_TYPE type) {
        this.type = type;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

}
