/*
 * Small caption utilities: one copies recognition-flagged captions into a list, and the other
 * tests a caption's translate-source links through the edit data handler.
 */
package com.pelvovik.utils.helper.captionhelper;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.WordBaseExt;

import java.util.List;

public class TextCvHelper {

    /**
     * 将识别生成的字幕加入列表。
     */
    public static void addCvCaptions(List<WordBaseExt> captions, List<WordBaseExt> temoFrameItem) {
        // Nothing happens when either list is null or the source is empty; flagged items are
        // appended in order without duplicate checks.
        if (null != temoFrameItem && !temoFrameItem.isEmpty() && captions != null) {
            for (WordBaseExt item : temoFrameItem) {
                if (!item.isCV()) continue;
                captions.add(item);
            }
        }
    }

    public static boolean hasEditableSource(WordBaseExt wordBaseExt, EditDataHandler handler) {
        // True only when the caption's own nTranslateSourceId is 0 and the handler finds a word
        // base for its id.
        return wordBaseExt.nTranslateSourceId == 0
                && handler.findWordBaseByTranslateSource(wordBaseExt.getId()) != null;
    }
}
