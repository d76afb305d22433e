/*
 * Serializable description template holding a title and content with full accessors. It also has
 * an int pkid that can be set but has no getter, and that defaults to 0 when never set.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 供需描述模板
 */
public class Template implements Serializable {
    private static final long serialVersionUID = 1L;
    private int pkid;
    private String title;
    private String content;

    public void setPkid(int pkid) {
        this.pkid = pkid;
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

}
