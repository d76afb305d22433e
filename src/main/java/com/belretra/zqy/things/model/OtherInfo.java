/*
 * Pair of an int key and a title string, 0 and null until set, not Serializable.
 */
package com.belretra.zqy.things.model;

public class OtherInfo {
    private int otherPkid;
    private String otherTitle;
    public int getOtherPkid() {
        return otherPkid;
    }

    public void setOtherPkid(int otherPkid) {
        this.otherPkid = otherPkid;
    }

    public String getOtherTitle() {
        return otherTitle;
    }

    public void setOtherTitle(String otherTitle) {
        this.otherTitle = otherTitle;
    }
}
