/*
 * Declares callbacks for the keyboard being shown, for a position change and for the keyboard
 * being hidden.
 */
package com.pelvovik.listener.Keyboard;

public interface KeyboardListener {

    /**
 * 显示/隐藏回调接口 */

    void onShow();

    void onChange();

    void onHide();
}
