package com.altavan.sportdv.bean.icatchV77;

/**
 * Every answer of an iCatch V77 camera's HTTP API: result 0 on success, the payload under info,
 * and for file lists the camera's total file count.
 */
public class IcatchV77ResultBean<T> {
    private int result;
    private T info;
    private int totalCount;

    public int getResult() {
        return result;
    }

    public T getInfo() {
        return info;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
