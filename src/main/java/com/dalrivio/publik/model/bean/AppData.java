package com.dalrivio.publik.model.bean;

import java.util.List;

/**
 * The server's list answer: a code (0 is success) and the resources.
 */
public class AppData {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }
}
