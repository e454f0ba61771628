package com.dalrivio.publik.listener;

/**
 * 点击事件监听器
 */
public interface OnItemClickListener<T> {
    /**
     * data is typed Object, not T, so callers cast it themselves.
     */
    void onItemClick(int position, Object data);
}
