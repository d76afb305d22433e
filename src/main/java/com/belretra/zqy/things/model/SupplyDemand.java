/*
 * Supply or demand listing: an int pkid, text fields for title, content, price, contact, status,
 * validity and sharing, and two code/name pairs (fl1 and fl2). It also carries two nested lists,
 * one of OtherInfo and one of SuDeMessage. Nearly every field has a getter/setter pair; userid is
 * the exception and can only be set.
 */
package com.belretra.zqy.things.model;

import java.io.Serializable;
import java.util.List;

/**
 * 供需信息
 */
public class SupplyDemand implements Serializable {
    /**
     * Fixed at 1, so compatibility of the serialized form depends on keeping the field list
     * stable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * int id that defaults to 0 when never set.
     */
    private int pkid;
    private String title;
    private String content;
    /**
     * browser, price, validtime and messagecount are Strings. A count such as "12" or a price
     * arrives as text and must be parsed by the caller before any arithmetic.
     */
    private String browser;
    private String ptime;
    private String userid;
    private String sdImg;
    private String phone;
    private String price;
    private String url;
    private String status;
    private String validtime;
    private String messagecount;
    private String companyName;
    private String shareurl;
    /**
     * fl1Code/fl1Name and fl2Code/fl2Name are stored as separate fields. Setting a code does not
     * update its name, so a caller changing one must set the other too.
     */
    private String fl1Code;
    private String fl1Name;
    private String fl2Code;
    private String fl2Name;
    /**
     * Both lists are held by reference. The setter stores the given list and the getter returns
     * that same object, so outside changes to the list show through here. Either list is null
     * until it is set.
     */
    private List<OtherInfo> otherInfo;
    private List<SuDeMessage> suDeMessage;

    public int getPkid() {
        return pkid;
    }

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

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }

    /**
     * userid has only a setter, so once written it cannot be read back through this class's public
     * methods.
     */
    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getSdImg() {
        return sdImg;
    }

    public void setSdImg(String sdImg) {
        this.sdImg = sdImg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public String getMessagecount() {
        return messagecount;
    }

    public void setMessagecount(String messagecount) {
        this.messagecount = messagecount;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getFl1Code() {
        return fl1Code;
    }

    public void setFl1Code(String fl1Code) {
        this.fl1Code = fl1Code;
    }

    public String getFl1Name() {
        return fl1Name;
    }

    public void setFl1Name(String fl1Name) {
        this.fl1Name = fl1Name;
    }

    public String getFl2Code() {
        return fl2Code;
    }

    public void setFl2Code(String fl2Code) {
        this.fl2Code = fl2Code;
    }

    public String getFl2Name() {
        return fl2Name;
    }

    public void setFl2Name(String fl2Name) {
        this.fl2Name = fl2Name;
    }

    public List<OtherInfo> getOtherInfo() {
        return otherInfo;
    }

    public void setOtherInfo(List<OtherInfo> otherInfo) {
        this.otherInfo = otherInfo;
    }

    public List<SuDeMessage> getSuDeMessage() {
        return suDeMessage;
    }

    public void setSuDeMessage(List<SuDeMessage> suDeMessage) {
        this.suDeMessage = suDeMessage;
    }

}
