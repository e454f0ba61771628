/*
 * Gives the first occurrence of a keyword in caption text its own style. applyKeywordStyle picks
 * the style in order: the first non-null user style, then the first keyword style in the caption's
 * subtitle template, found by findTemplateKeywordStyle, and finally the default preset. The chosen
 * style covers the keyword's character range and becomes the caption item's only text style.
 */
package com.pelvovik.utils.helper;

import android.text.TextUtils;

import com.pelvovik.fragment.subtitle.helper.PresetHandler;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.subtitle.BaseStyle;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.model.subtitle.SubText;
import com.alvaza.models.caption.CaptionTextStyle;

import java.util.ArrayList;
import java.util.List;

public class WordImportantHelper {
    /**
     * 应用关键词样式
     *
     * @param text
     *            原文本
     * @param keyword
     *            关键字
     * @param customKeys
     *            用户设置的关键词样式（CaptionTextStyle 列表）
     */
    public static void applyKeywordStyle(WordBaseExt wordBaseExt, String text, String keyword, List customKeys) {
        // 文本不少于3个字符时才解析
        if (text.length() < 3 || TextUtils.isEmpty(keyword)) {
            return;
        }

        List<CaptionTextStyle> keywordStyles = new ArrayList<>();

        // indexOf finds only the first match. A keyword that is not in the text leaves the
        // caption's styles unchanged.
        int keywordStart = text.indexOf(keyword);
        if (keywordStart >= 0) {
            // End is exclusive: the keyword "cat" at index 4 spans 4 to 7.
            int keywordEnd = keywordStart + keyword.length();
            CaptionTextStyle keywordStyle = null;
            if (customKeys != null && !customKeys.isEmpty()) {
                for (int i = 0, len = customKeys.size(); i < len; i++) {
                    Object val = customKeys.get(i);
                    if (val != null) {
                        // The style is taken from copy() of the user entry before its range is
                        // set. Non-CaptionTextStyle entries in the raw list would fail this cast.
                        keywordStyle = ((CaptionTextStyle) val).copy();
                        break;
                    }
                }
            }

            if (keywordStyle == null) {
                keywordStyle = findTemplateKeywordStyle(wordBaseExt);
            }

            if (keywordStyle != null) {
                keywordStyle.setStart(keywordStart);
                keywordStyle.setEnd(keywordEnd);
            } else {
                keywordStyle = new CaptionTextStyle(keywordStart, keywordEnd);
                // use PresetHandler text style
                PresetHandler.applyPresetStyle(PresetHandler.createDefaultPreset(), keywordStyle);
            }

            keywordStyles.add(keywordStyle);

            // Replaces the caption's style list with a list holding just this one style.
            wordBaseExt.getCaptionItem().setTextStyles(keywordStyles);
        }
    }

    public static CaptionTextStyle findTemplateKeywordStyle(WordBaseExt wordBaseExt) {

        // No template path means there is no template style, and the caller falls back to the
        // default preset.
        String tempLocalPath = wordBaseExt.getTemplateLocalPath();
        if (TextUtils.isEmpty(tempLocalPath)) {
            return null;
        }

        // Parses the template config at that path each time this is called. A null result is
        // treated as "no template style".
        SubTemplateInfo templateInfo = SubTemplateManager.getInstance().parsingConfig(tempLocalPath);
        if (templateInfo != null) {
            SubText[] templateTexts = templateInfo.getText();
            if (templateTexts != null && templateTexts.length > 0) {
                for (int i = 0; i < templateTexts.length; i++) {
                    BaseStyle keywodStyle = templateTexts[i].getKeywordStyle();
                    if (keywodStyle != null) {
                        CaptionTextStyle captionTextStyle = new CaptionTextStyle();
                        // Fills a new CaptionTextStyle from the first SubText that has a keyword
                        // style. Later entries are ignored.
                        keywodStyle.apply(tempLocalPath, captionTextStyle);
                        return captionTextStyle;
                    }
                }
            }
        }
        return null;
    }
}
