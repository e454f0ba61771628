/*
 * Callback notified with the WordBaseExt whose subtitle text content was edited.
 */
package com.pelvovik.fragment.subtitle.helper.callback;

import com.pelvovik.model.WordBaseExt;

public interface TextChangeCallback {
    /**
     * 字幕文字内容修改
     */
    void onTextChanged(WordBaseExt baseExt);
}
