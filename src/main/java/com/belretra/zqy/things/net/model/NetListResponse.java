/*
 * Generic list response: the server's page of T items and its counts sit beside the NetResponse
 * status fields, and each field is stored and returned as-is.
 */
package com.belretra.zqy.things.net.model;

import java.util.List;

/**
 * 列表响应: list 为当前页条目, allCount 为总条数, pageSize 存的是总页数 (totalPage)
 */
public class NetListResponse<T> extends NetResponse {
    private List<T> list;
    private int allCount;
    private int pageSize;
    /**
     * time can be set, but this class offers no getter for it.
     */
    private String time;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
