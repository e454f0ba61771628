package com.altavan.sportdv.bean;

/**
 * Older answer shape that RxUtils.handlerCnestResult unwraps to its data.
 */
public class OldResultEntity<T> {
    private T data;

    public T getData() {
        return data;
    }
}
