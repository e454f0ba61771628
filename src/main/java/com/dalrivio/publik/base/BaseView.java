package com.dalrivio.publik.base;

/**
 * A screen that a presenter drives: it shows that its data is loading.
 */
public interface BaseView {
    void showLoading();
}
