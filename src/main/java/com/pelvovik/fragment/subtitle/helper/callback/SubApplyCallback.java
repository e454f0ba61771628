/*
 * Callback that receives the WordBaseExt subtitle the user chose to apply.
 */
package com.pelvovik.fragment.subtitle.helper.callback;

import com.pelvovik.model.WordBaseExt;

public interface SubApplyCallback {
    /**
     * 应用
     *
     * @param baseExt 字幕
     */
    void onApply(WordBaseExt baseExt);
}
