/*
 * Reports scroll offset y, whether scrolling ended, and whether at top.
 */
package com.pelvovik.listener;

public interface ScrollViewListener {
    void onScrollChanged(int y, boolean endScroll, boolean isTop);
}
