/*
 * DynamicInfo subclass that adds only rest. Its other accessors forward to inherited ones, so no
 * value is stored twice.
 */
package com.belretra.zqy.things.model;

/**
 * 政策条目 (政策法规、专项申报、到期提醒). 与 DynamicInfo 是同一种列表数据,
 * fdate 即 createDate, browser 即 browserCount; rest 为到期提醒的剩余时间.
 */
public class PolicieInfo extends DynamicInfo {
    /**
     * Declared again here, which gives the subclass its own fixed serial id.
     */
    private static final long serialVersionUID = 1L;
    private String rest;

    public String getFdate() {
        return getCreateDate();
    }

    public String getBrowser() {
        return getBrowserCount();
    }

    /**
     * There is a single stored value, so after setBrowser("5"), getBrowserCount also returns "5".
     */
    public void setBrowser(String browser) {
        setBrowserCount(browser);
    }

    public String getRest() {
        return rest;
    }

    public void setRest(String rest) {
        this.rest = rest;
    }

}
