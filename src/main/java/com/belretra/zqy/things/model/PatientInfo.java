/*
 * Read-only patient record with four string getters and no setters. getpName keeps the lowercase p
 * that bean naming derives from pName.
 */
package com.belretra.zqy.things.model;

/**
 * 患者信息
 */
public class PatientInfo {
    private String caseId;
    private String pName;
    private String sex;
    private String alias;

    public String getCaseId() {
        return caseId;
    }

    public String getpName() {
        return pName;
    }

    public String getSex() {
        return sex;
    }

    public String getAlias() {
        return alias;
    }

}
