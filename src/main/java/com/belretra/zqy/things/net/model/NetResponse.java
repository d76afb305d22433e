/*
 * Base reply type that the other response classes extend. It gives every reply a success flag, a
 * cause message, an error type, a generic id and a label, all through plain accessors.
 */
package com.belretra.zqy.things.net.model;

/**
 * 消息体
 */
public class NetResponse {
    private String cause;// 返回接口信息
    /**
     * The accessors for this field are isSuccess() and setSuccess(). It defaults to false, so a
     * reply that never set it reads as a failure.
     */
    private boolean isSuccess;// 标示返回成功或者失败
    private int errorType;// 错误类型
    private String pkid;// 通用id
    private String label;

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getPkid() {
        return pkid;
    }

    public void setPkid(String pkid) {
        this.pkid = pkid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
