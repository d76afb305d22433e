/*
 * Message model holding a millisecond timestamp and the TYPE enum. Each TYPE constant carries a
 * fixed int code: value() gives Alarm 1, News 2 and Friends 3, not the ordinal 0, 1 and 2.
 */
package com.belretra.zqy.things.model;

/**
 * 消息
 */
public class MessagesInfo {
    private long millisecond;

    /** 消息类型, value() 也用作请求码 */
    public enum TYPE {
        Alarm(1), News(2), Friends(3);

        private final int value;

        TYPE(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public long getMillisecond() {
        return millisecond;
    }

}
