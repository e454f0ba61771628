/*
 * Single no-argument callback that asks the list to load more items.
 */
package com.altavan.picture.listener;

public interface OnRecyclerViewPreloadMoreListener {
    /**
     * 图片#列表滚动到底部的监听器
     */
    void onRecyclerViewPreloadMore();
}
