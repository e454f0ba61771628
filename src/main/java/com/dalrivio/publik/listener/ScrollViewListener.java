/*
 * Reports scroll changes with a y value and two boolean flags.
 */
package com.dalrivio.publik.listener;

public interface ScrollViewListener {

    /**
     * 滚动的回调方法
     */
    void onScrollChanged(int y, boolean dy, boolean toBottom);
}
