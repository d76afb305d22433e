/*
 * Serializable holder of three Strings, each null until set.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

public class RecommendInfo implements Serializable {
    /**
     * An explicit value keeps the serialized form stable; changing it makes previously stored
     * instances fail to load.
     */
    private static final long serialVersionUID = -4867337364574269414L;
    private String serverId;
    private String iconurl;
    /**
     * Capitalised field name; its setter assigns it without this because the parameter name
     * differs in case.
     */
    private String RecommendName;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getRecommendName() {
        return RecommendName;
    }

    public void setRecommendName(String recommendName) {
        RecommendName = recommendName;
    }

}
