/*
 * Pairs a name with a boolean select. A new option starts unselected, because a boolean field
 * defaults to false.
 */
package com.belretra.zqy.things.model;

/**
 * 重点产业选项, select 为是否选中
 */
public class KeyPoints {
    private String name;
    private boolean select;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

}
