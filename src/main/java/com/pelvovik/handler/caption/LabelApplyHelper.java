/*
 * Copies per-character text styles from one caption onto another. applyLabelStyles picks which
 * source styles each target line gets. applyTextStyles then writes trimmed copies of them onto the
 * target item and replaces whatever styles it had.
 */
package com.pelvovik.handler.caption;

import com.pelvovik.model.WordBaseExt;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签样式应用辅助类
 */
public class LabelApplyHelper {

    /**
     * 应用标签样式到指定的字幕
     * 
     * 处理逻辑：
     * - 如果源字幕只有1行，将其样式应用到指定字幕的所有行
     * - 如果源字幕有多行，按行逐一应用
     * 
     * @param originWordCaption 源字幕（包含要应用的标签样式）
     * @param resultWordCaption 目标字幕（将要应用标签样式的字幕）
     */
    public static void applyLabelStyles(WordBaseExt originWordCaption, WordBaseExt resultWordCaption) {
        // A single-line source spreads its styles to every line of the target.
        if (originWordCaption.getCaption().getCaptionAll().size() == 1) {
            for (CaptionItem newItem : resultWordCaption.getCaption().getCaptionAll()) {
                applyTextStyles(originWordCaption.getCaptionItem().getTextStyles(), newItem);
            }
        } else {
            List<CaptionTextStyle> useStyles = null;
            for (int i = 0; i < resultWordCaption.getCaption().getCaptionAll().size(); i++) {
                CaptionItem newItem = resultWordCaption.getCaption().getCaptionAll().get(i);
                if (i < originWordCaption.getCaption().getCaptionAll().size()) {
                    useStyles = originWordCaption.getCaption().getCaptionAll().get(i).getTextStyles();
                }
                applyTextStyles(useStyles, newItem);
            }
        }
    }

    /**
     * 应用文本样式到字幕项
     * 
     * @param useStyles 要应用的样式列表
     * @param item 目标字幕项
     */
    public static void applyTextStyles(List<CaptionTextStyle> useStyles, CaptionItem item) {
        ArrayList<CaptionTextStyle> styles = new ArrayList<>();
        if (useStyles != null) {
            // Styles starting at or past the text length are dropped, and the rest have their end
            // clamped; with text length 4, a style 2–6 becomes 2–4 and a style 5–7 is dropped.
            int textLength = item.getTextContent().length();
            for (CaptionTextStyle style : useStyles) {
                if (style.getStart() < textLength) {
                    CaptionTextStyle styleCopy = style.copy();
                    styleCopy.setEnd(Math.min(styleCopy.getEnd(), textLength));
                    styles.add(styleCopy);
                }
            }
        }
        // A new list is always set, so null styles leave the item with no styles.
        item.setTextStyles(styles);
    }
}
