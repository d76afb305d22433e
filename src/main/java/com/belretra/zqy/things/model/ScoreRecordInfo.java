/*
 * Score record with mixed access. scoreid, dept and ename are read-only. satisfaction, remark and
 * deptname can be read and written. code, description and picurl can only be written.
 */
package com.belretra.zqy.things.model;

/**
 * 评分记录
 */
public class ScoreRecordInfo {
    private String scoreid;
    private String dept;
    private String ename;
    /**
     * satisfaction is a String, so any rating scale is carried as text with no range check.
     */
    private String satisfaction;
    private String remark;
    /**
     * deptname is independent of dept; setting one never changes the other, and nothing here keeps
     * them in step.
     */
    private String deptname;
    private String code;
    private String description;
    /**
     * picurl, like code and description, has no getter, so a value set here cannot be read back
     * through this class.
     */
    private String picurl;

    public String getScoreid() {
        return scoreid;
    }

    public String getDept() {
        return dept;
    }

    public String getEname() {
        return ename;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeptname() {
        return deptname;
    }

    public void setDeptname(String deptname) {
        this.deptname = deptname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

}
