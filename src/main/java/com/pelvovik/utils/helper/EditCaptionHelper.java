package com.pelvovik.utils.helper;

import android.text.TextUtils;
import android.widget.EditText;

/**
 * 编辑字幕辅助类
 * 处理字幕编辑相关的UI更新和文本处理
 */
public class EditCaptionHelper {
    /**
     * 更新字幕编辑框显示
     * 逻辑：
     * 1. 如果非空，检查是否等于HINT，是则清空编辑框，否则更新为实际内容
     * 2. 如果为空，则设置默认文本（原始文本或空）
     *
     * @param headEditText    编辑框
     * @param showText        要显示的文本
     * @param originalText    原始文本
     * @param hintText        提示文本（占位文本）
     * @return 最终显示的文本
     */
    public static String updateCaptionText(EditText headEditText ,String showText, String originalText, String hintText) {
        // Read first so setText runs only on a real change; setText resets the cursor and fires
        // text watchers.
        String editText = headEditText.getText().toString();
        if (!TextUtils.isEmpty(showText)) {
            // hintText must be non-null here. Showing the hint itself means an empty box.
            if (hintText.equals(showText)) {
                // 如果显示的是提示文本，编辑框应该是空的
                showText = "";
            }
        } else{
            // 空文本时处理
            if (!TextUtils.equals(hintText, originalText)) {
                // 不等于提示文本，可以显示原始文本
                showText = originalText;
            } else {
                // 等于提示文本，编辑框应该是空的
                showText = "";
            }
        }

        // 更新编辑框文本（如果不相同）
        if (!TextUtils.equals(showText, editText)) {
            headEditText.setText(showText);
        }

        // The hint is reapplied on every call.
        headEditText.setHint(hintText);
        return showText;
    }
}
