/*
 * Reports whether any caption in the list is a translation, marked by a non-zero
 * nTranslateSourceId, stopping at the first match; an empty list gives false.
 */
package com.pelvovik.handler.caption;

import com.pelvovik.model.WordBaseExt;

import java.util.List;

/**
 * 字幕文本处理辅助类
 * 
 * 功能：
 * 1. 检查字幕列表中是否有翻译子标题
 */
public class CaptionTextHelper {

    /**
     * 检查字幕源列表中是否包含翻译子标题
     * 遍历所有字幕项，检查是否有翻译源ID（nTranslateSourceId != 0）
     * 
     * @param captionTrackList 字幕源列表
     * @return 是否包含翻译子标题
     */
    public static boolean hasTranslateSource(List<WordBaseExt> captionTrackList) {
        for (WordBaseExt captionInfo : captionTrackList) {
            if (captionInfo.nTranslateSourceId != 0) {
                return true;
            }
        }
        return false;
    }
}
