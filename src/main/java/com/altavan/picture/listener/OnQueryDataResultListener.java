/*
 * Delivers query results with their start position and an isContinued flag.
 */
package com.altavan.picture.listener;

import java.util.List;

/**
 *
 * 图片#查询数据监听器
 */
public interface OnQueryDataResultListener<T> {

    void onQueryResult(List<T> data, int startPosition,  boolean isContinued);
}
