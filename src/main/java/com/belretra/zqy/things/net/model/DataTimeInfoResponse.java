/*
 * Holds eleven string values on top of the NetResponse fields, each with a plain getter and
 * setter. Nothing converts them, so each value stays exactly as set. Any comparison or parsing of
 * these values is left to callers.
 */
package com.belretra.zqy.things.net.model;

/**
 * 基础数据各分类在服务器上的最后修改时间
 */
public class DataTimeInfoResponse extends NetResponse {
    /**
     * None of these fields is validated or parsed. A field that was never set reads back as null
     * from its getter.
     */
    private String zw;
    private String hy;
    private String gm;
    private String yq;
    private String yt;
    private String qx;
    private String je;
    private String cj;
    private String xz;
    private String jg;
    private String gx;

    public String getZw() {
        return zw;
    }

    public void setZw(String zw) {
        this.zw = zw;
    }

    public String getHy() {
        return hy;
    }

    public void setHy(String hy) {
        this.hy = hy;
    }

    public String getGm() {
        return gm;
    }

    public void setGm(String gm) {
        this.gm = gm;
    }

    public String getYq() {
        return yq;
    }

    public void setYq(String yq) {
        this.yq = yq;
    }

    public String getYt() {
        return yt;
    }

    public void setYt(String yt) {
        this.yt = yt;
    }

    public String getQx() {
        return qx;
    }

    public void setQx(String qx) {
        this.qx = qx;
    }

    public String getJe() {
        return je;
    }

    public void setJe(String je) {
        this.je = je;
    }

    public String getCj() {
        return cj;
    }

    public void setCj(String cj) {
        this.cj = cj;
    }

    public String getXz() {
        return xz;
    }

    public void setXz(String xz) {
        this.xz = xz;
    }

    public String getJg() {
        return jg;
    }

    public void setJg(String jg) {
        this.jg = jg;
    }

    public String getGx() {
        return gx;
    }

    public void setGx(String gx) {
        this.gx = gx;
    }

}
