/*
 * Serializable record that extends BaseListInfo with seven String fields and declares key-name
 * constants. Only FOOT and ORGAN match fields declared here; the other constants have no field in
 * this class. Phone, type, button, shareUrl and shareimage have no constant.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * Default serialization writes the fields declared here; inherited fields are written only if
 * BaseListInfo is itself Serializable, otherwise BaseListInfo needs an accessible no-arg
 * constructor for reading back.
 */
public class DynamicInfo extends BaseListInfo implements Serializable {
    /**
     * Fixed at 1L, so instances serialized earlier still load after compatible changes;
     * incompatible field changes need a new value.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Differs from the class name, so code using it must use this constant and not the class name.
     */
    public static final String TABLENAME = "Dynamic";

    public static final String IMAGEURL = "imageURL";
    public static final String FDATE = "fdate";
    public static final String URL = "url";
    public static final String FOOT = "foot";
    public static final String ORGAN = "organ";
    public static final String SERVERID = "serverId";
    public static final String READFLG = "readflg";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String BROWSER = "browser";

    private String foot;
    private String organ;
    private String phone;
    private String type;
    private String button;
    private String shareUrl;
    private String shareimage;

    /**
     * @return the shareUrl
     */
    public String getShareUrl() {
        return shareUrl;
    }

    /**
     * @param shareUrl the shareUrl to set
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getOrgan() {
        return organ;
    }

    public void setOrgan(String organ) {
        this.organ = organ;
    }

    public String getFoot() {
        return foot;
    }

    public void setFoot(String foot) {
        this.foot = foot;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getButton() {
        return button;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public String getShareimage() {
        return shareimage;
    }

    public void setShareimage(String shareimage) {
        this.shareimage = shareimage;
    }

}
