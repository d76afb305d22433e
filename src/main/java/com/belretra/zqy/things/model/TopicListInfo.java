/*
 * Read-only topic row with getters only. isFavorite is a String, while unReadCount is an int that
 * defaults to 0, so a row that was never filled reports no unread items.
 */
package com.belretra.zqy.things.model;

/**
 * 论坛话题列表条目
 */
public class TopicListInfo {
    private String title;
    private String answerName;
    private String isFavorite;
    private int unReadCount;
    private String time;
    private String authorName;

    public String getTitle() {
        return title;
    }

    public String getAnswerName() {
        return answerName;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public String getTime() {
        return time;
    }

    public String getAuthorName() {
        return authorName;
    }

}
