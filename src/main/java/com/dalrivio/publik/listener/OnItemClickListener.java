/*
 * Generic click callback that passes the item position and its typed data.
 */
package com.dalrivio.publik.listener;

/**
 * 点击事件监听器
 */
public interface OnItemClickListener<T> {
    void onItemClick(int position, T data);
}
