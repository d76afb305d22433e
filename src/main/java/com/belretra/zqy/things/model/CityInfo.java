/*
 * String key constants paired with a plain holder whose fields use the same names, TABLENAME
 * aside. Callers can use the constants to address each field's value by key instead of repeating
 * literals.
 */
package com.belretra.zqy.things.model;

public class CityInfo {
    /**
     * The only constant with no matching field; its value differs from the class name.
     */
    public static final String TABLENAME = "zqyData";
    public static final String PKID = "pkid";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String DDATE = "ddate";
    public static final String IDATE = "idate";
    /**
     * Key names equal the field names exactly, so renaming a field without its constant breaks
     * that match.
     */
    public static final String FENLEI = "fenlei";

    public static final String FORDER = "forder";
    private String name;
    private String code;
    private String fenlei;
    private String forder;
    /**
     * Kept as a String, not a number, so comparisons here are textual and "10" sorts before "9".
     */
    private String pkid;
    private String ddate;
    private String idate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFenlei() {
        return fenlei;
    }

    public void setFenlei(String fenlei) {
        this.fenlei = fenlei;
    }

    public String getForder() {
        return forder;
    }

    public void setForder(String forder) {
        this.forder = forder;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getDdate() {
        return ddate;
    }

    public void setDdate(String ddate) {
        this.ddate = ddate;
    }

    public String getIdate() {
        return idate;
    }

    public void setIdate(String idate) {
        this.idate = idate;
    }

}
