/*
 * Carries one sign-up for an activity: the activity's id and name, plus the applicant's company,
 * name, code, phone and remark. String fields start as null and the two counts start at 0. No
 * method validates or combines the values.
 */
package com.belretra.zqy.things.model;

/**
 * 活动报名信息
 */
public class ActionApplyInfo {
    private String actionId;
    private String actionName;
    private String companyName;
    private String name;
    private String code;
    private String codeName;
    private String phone;
    private String remark;
    /**
     * count and carcount are plain ints, so an unset value reads as 0 and cannot be told apart
     * from an explicit zero.
     */
    private int count;
    private int carcount;
    /**
     * The accessors keep the lowercase letter after get and set (getfDate, setdDate), so callers
     * must use these exact names.
     */
    private String fDate;
    private String dDate;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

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

    public void setCodeName(String codeName) {
        this.codeName = codeName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCarcount() {
        return carcount;
    }

    public void setCarcount(int carcount) {
        this.carcount = carcount;
    }

    public String getfDate() {
        return fDate;
    }

    public void setfDate(String fDate) {
        this.fDate = fDate;
    }

    public String getdDate() {
        return dDate;
    }

    public void setdDate(String dDate) {
        this.dDate = dDate;
    }

}
