package com.altavan.commlib.base;

/**
 * Lifecycle contract: layout id, then initData, then setListeners.
 */
public interface IView {

    int getLayoutId();

    void initData();

    void setListeners();

    void showLoading();

    void hideLoading();

}
