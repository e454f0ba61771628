package com.altavan.commlib.base;

/**
 * Lifecycle contract: layout id, then initView, initData and setListeners (each optional).
 */
public interface IView {

    int getLayoutId();

    default void initView() {
    }

    default void initData() {
    }

    default void setListeners() {
    }

    void showLoading();

    void hideLoading();

}
