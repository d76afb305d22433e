/*
 * Adds one model of type T to the NetResponse fields; getModel returns null until it is set.
 */
package com.belretra.zqy.things.net.model;

/**
 * 单个对象的响应
 */
public class NetModelResponse<T> extends NetResponse {
    private T model;

    public T getModel() {
        return model;
    }

    public void setModel(T model) {
        this.model = model;
    }

}
