package com.pelvovik.activity.lite.listener;

/**
 * editor listener
 * <p>
 * 编辑请求回调
 */

public interface EditLiteListener {

    /**
     * Called with true when the panel opens and false when it closes.
     */
    void onPanelToggled(boolean isOpen);
}
