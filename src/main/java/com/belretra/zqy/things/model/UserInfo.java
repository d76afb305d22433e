/*
 * Holds the logged-in user's profile: account fields, company and location fields, contact data,
 * registration and attachment fields, and a final block from trueName to education. Every field is
 * a String, including those named like flags (isjoin, isbackbone, iskeypoint), so callers compare
 * text rather than booleans. Apart from the last block, each field has a plain getter/setter pair
 * with no validation or conversion, so an instance reads back exactly what was written.
 */
package com.belretra.zqy.things.model;

/**
 * 登录用户信息, 由登录响应或 "main" 偏好中保存的值构建
 */
public class UserInfo {
    private String userId;
    private String userName;
    /**
     * Held as whatever string is set; getPassword returns it unchanged.
     */
    private String password;
    private String code;
    private String name;
    private String type;
    private String isjoin;
    private String companyName;
    private String post;
    private String industry;
    /**
     * province, city, area, street and address are five independent strings. Nothing derives one
     * from another or checks that they agree, so each one must be set on its own.
     */
    private String province;
    private String city;
    private String area;
    private String street;
    private String address;
    private String email;
    private String phone;
    /**
     * logintime is text, not a parsed time, so any ordering or comparison is a string comparison
     * unless the caller parses it first.
     */
    private String logintime;
    private String qygm;
    private String yuanqu;
    private String isbackbone;
    /**
     * iskeypoint and keypoints are separate fields. Setting one does not change the other, and
     * nothing here keeps them consistent.
     */
    private String iskeypoint;
    private String keypoints;
    /**
     * clientId and mobiletype are independent strings, stored and returned as given.
     */
    private String clientId;
    private String mobiletype;
    private String remark;
    private String regtype;
    /**
     * attachmen and attachmenttype are set and read separately; neither one is derived from the
     * other.
     */
    private String attachmen;
    private String attachmenttype;
    /**
     * From trueName through education the fields have getters only. They stay null unless
     * something outside this class fills them, so code reading them should expect null.
     */
    private String trueName;
    private String sex;
    private String avatarUrl;
    private String hospital;
    private String departments;
    private String professional;
    private String education;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsjoin() {
        return isjoin;
    }

    public void setIsjoin(String isjoin) {
        this.isjoin = isjoin;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLogintime() {
        return logintime;
    }

    public void setLogintime(String logintime) {
        this.logintime = logintime;
    }

    public String getQygm() {
        return qygm;
    }

    public void setQygm(String qygm) {
        this.qygm = qygm;
    }

    public String getYuanqu() {
        return yuanqu;
    }

    public void setYuanqu(String yuanqu) {
        this.yuanqu = yuanqu;
    }

    public String getIsbackbone() {
        return isbackbone;
    }

    public void setIsbackbone(String isbackbone) {
        this.isbackbone = isbackbone;
    }

    public String getIskeypoint() {
        return iskeypoint;
    }

    public void setIskeypoint(String iskeypoint) {
        this.iskeypoint = iskeypoint;
    }

    public String getKeypoints() {
        return keypoints;
    }

    public void setKeypoints(String keypoints) {
        this.keypoints = keypoints;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getMobiletype() {
        return mobiletype;
    }

    public void setMobiletype(String mobiletype) {
        this.mobiletype = mobiletype;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRegtype() {
        return regtype;
    }

    public void setRegtype(String regtype) {
        this.regtype = regtype;
    }

    public String getAttachmen() {
        return attachmen;
    }

    public void setAttachmen(String attachmen) {
        this.attachmen = attachmen;
    }

    public String getAttachmenttype() {
        return attachmenttype;
    }

    public void setAttachmenttype(String attachmenttype) {
        this.attachmenttype = attachmenttype;
    }

    public String getTrueName() {
        return trueName;
    }

    public String getSex() {
        return sex;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getHospital() {
        return hospital;
    }

    public String getDepartments() {
        return departments;
    }

    public String getProfessional() {
        return professional;
    }

    public String getEducation() {
        return education;
    }

}
