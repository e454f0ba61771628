/*
 * Reports page scroll and selection for T, and can veto page changes.
 */
package com.pelvovik.listener;

public interface OnPageListener<T> {
    void onPageScrolled(T t);
    void onPageSelected(T t);
    boolean canPageChange(T t);
}
