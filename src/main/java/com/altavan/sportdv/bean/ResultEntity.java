package com.altavan.sportdv.bean;

/**
 * Answer shape of the app-version check: the entity under retEntity.
 */
public class ResultEntity<T> {
    private int retCode;
    private String retMsg;
    private T retEntity;

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public T getRetEntity() {
        return retEntity;
    }
}
