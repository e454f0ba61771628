/*
 * Reports either the whole selection list, or a single item together with its selection number.
 */
package com.altavan.picture.listener;

import java.util.List;

/**
 * 图片#选择监听器
 *
 * 图片#选择后的事件回调
 *
 */
public interface OnPhotoSelectChangedListener<T> {

    void onSelectionChanged(List<T> selection);

    void onItemChanged(T t, int selectNumber);
}
