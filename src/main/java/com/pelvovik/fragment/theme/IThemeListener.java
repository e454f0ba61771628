package com.pelvovik.fragment.theme;

/**
 * 用于通知主页面特效应用完成
 */
public interface IThemeListener {

    /**
     * 特效处理完成
     */
    void onThemeEnd();
}
