package com.pelvovik.model.bean;

import com.pelvovik.model.ISortApi;

import java.util.List;

/**
 * A parsed sort list: the sorts, or null with the failure message.
 */
public class SortResult {
    public final List<ISortApi> sortApis;
    public final String msg;

    public SortResult(List<ISortApi> sortApis, String msg) {
        this.sortApis = sortApis;
        this.msg = msg;
    }
}
