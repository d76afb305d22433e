/*
 * Holds a category's code, display name and image reference as strings, and is Serializable so an
 * instance can travel in an Intent.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;

/**
 * 分类/机构 (专项申报、金融服务、企业助手)
 */
public class ClassifyInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String name;
    private String img;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
