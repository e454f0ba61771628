package com.dalrivio.publik.listener;

/**
 * 输入框可见性监听
 */
public interface InputListener {
    /**
     * 显示隐藏布局
     *
     * @param isVisible 是否可见，可见为true
     */
    void onInputVisibilityChanged(boolean isVisible);
}
