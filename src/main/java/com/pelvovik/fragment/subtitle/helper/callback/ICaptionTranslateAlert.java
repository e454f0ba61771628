/*
 * Callback interface reporting whether a caption translation alert was cancelled or succeeded.
 */
package com.pelvovik.fragment.subtitle.helper.callback;

public interface ICaptionTranslateAlert {
    /**
     * 取消操作
     */
    void onCancel();

    /**
     * 成功
     */
    void onSuccess();
}
