package com.pelvovik.listener;

/**
 * The two methods take their arguments in opposite order: position comes first in onPageSelected
 * and isBottom first in onPageRelease.
 */
public interface OnViewPagerListener {
    /**
     * 选中
     *
     * @param position
     * @param isBottom
     */
    void onPageSelected(int position, boolean isBottom);

    /**
     * 释放
     *
     * @param position
     * @param isBottom
     */
    void onPageRelease(boolean isBottom, int position);
}
