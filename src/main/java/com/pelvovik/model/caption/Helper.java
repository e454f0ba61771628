/*
 * Static helpers that fill one CaptionItem from a subtitle template entry (SubText) and from the
 * caption list shown before it. Items are matched by position: each bind method takes an index and
 * looks up the item at the same index in the previous list, or in a map keyed by that index.
 * applyNinePatch decides between a stretchable nine-patch layout, scaled to template size, and a
 * plain layout. bindAnim and bindFlower put per-index animations and styles into maps the caller
 * owns. bindKeyWord and bindText carry the keyword range and the typed text over from the previous
 * caption.
 */
package com.pelvovik.model.caption;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubText;
import com.pelvovik.model.subtitle.SubTextAnim;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Helper {
    private static final String TAG = "Helper";

    /**
     * Auto-sized captions are capped at 60 and fixed-size captions at 80. applyNinePatch always
     * asks for the fixed-size cap.
     */
    public static int getMaxFontSize(boolean isAutoSize) {
        if (isAutoSize) {
            return 60;
        } else {
            return 80;
        }
    }

    /**
     * Stretchability 1 turns auto-size off and sets fractional padding and nine-patch bounds. Any
     * other value clears both nine-patches and the font size.
     */
    public static void applyNinePatch(SubTemplateInfo data, CaptionItem captionItem, RectF captionNinePatch, CaptionExtObject captionObj) {
        if (data.getStretchability() == 1) {
            //九宫格
            captionObj.setAutoSize(false);
            int w = data.getWidth();
            int h = data.getHeight();
            int[] padding = data.getBorderPadding();
            RectF captionPadding = null;
            if (padding != null) {
                // The padding array is read as left, top, right and bottom, each taken as a
                // fraction of the template width or height. For example, a left padding of 20 on a
                // width of 200 gives 0.1.
                captionPadding = new RectF(padding[0] * 1.0f / w, padding[1] * 1.0f / h,
                        padding[2] * 1.0f / w, padding[3] * 1.0f / h);
            }
            // The nine-patch rect arrives in template pixels, and dividing by the template size
            // makes it fractional. For example, left 50 and right 150 on width 200 become 0.25 and
            // 0.75.
            RectF ninePatch = new RectF(captionNinePatch.left / w,
                    captionNinePatch.top / h,
                    captionNinePatch.right / w,
                    captionNinePatch.bottom / h);
            captionObj.setNinePatch(captionPadding, w, h);
            captionItem.setNinePatch(ninePatch);

            // The size is recomputed only when no font size is set yet. It is the lesser of 80 and
            // 99% of the nine-patch height: a height of 60 gives 59.4, and a height of 100 gives
            // 80. The result is then adjusted by fixTextSize against the parent width.
            if (captionItem.getFontSize() == 0) {
                float imageHeight = captionNinePatch.height();
                //重置字号. 取9宫格高的99%
                float textSize = Math.min(Helper.getMaxFontSize(false), imageHeight * 0.99f);
                captionItem.setFontSize(TemplateUtils.fixTextSize(textSize, captionObj.getParentSize().x));
            }
        } else {
            // Setting the size to 0 puts it back to the state that the check above treats as
            // unset.
            captionItem.setFontSize(0);
            captionObj.setNinePatch(null, 0, 0);
            captionItem.setNinePatch(null);
        }

    }


    /**
     * Each animation with a non-null AnimInfo goes into the map for its type, keyed by index.
     * "group" and "repeat" both go into the loop map, and other types are skipped. Two entries of
     * the same type overwrite each other, so the last one wins.
     */
    public static void bindAnim(int index, SubText subText, HashMap<Integer, AnimInfo> animInfoMapIn, HashMap<Integer, AnimInfo> animInfoMapOut, HashMap<Integer, AnimInfo> animInfoMapLoop) {
        SubTextAnim[] animArr = subText.getAnim();
        if (animArr != null && animArr.length > 0) {
            for (SubTextAnim subTextAnim : animArr) {
                AnimInfo temp = subTextAnim.getAnimInfo();
                if ("in".equals(subTextAnim.getAnimType())) {
                    if (temp != null)
                        animInfoMapIn.put(index, temp);
                } else if ("out".equals(subTextAnim.getAnimType())) {
                    if (temp != null)
                        animInfoMapOut.put(index, temp);
                } else if ("group".equals(subTextAnim.getAnimType()) || "repeat".equals(subTextAnim.getAnimType())) {
                    if (temp != null)
                        animInfoMapLoop.put(index, temp);
                }
            }
        }
    }

    /**
     * An existing style for this index is reused, keeping its id and font, and a new one is made
     * otherwise. The flower is replaced only when the SubText yields a flower folder. The style is
     * stored back in every case, so the map always gains an entry for this index.
     */
    public static void bindFlower(int index, SubText subText, HashMap<Integer, CaptionItemStyle> itemStyleMap) {
        CaptionItemStyle itemStyle = itemStyleMap.get(index);
        if (itemStyle == null)
            itemStyle = new CaptionItemStyle();

        String flowerDirPath = subText.getFlowerPath(subText.mLocalPath);
        if (null != flowerDirPath) {
            //设置花字
            itemStyle.setFlower(new Flower(null, null, flowerDirPath));
        }

        itemStyleMap.put(index, itemStyle);
    }

    /**
     * This acts only when there is a previous item at this index, the SubText gives a keyword
     * style, and the previous item has at least one text style. The new style then takes its start
     * and end from the previous item's first style and becomes this item's only text style.
     * Otherwise the item's text styles are left as they were.
     */
    public static void bindKeyWord(List<CaptionItem> lastArray, int index, CaptionItem captionItem, SubText subText) {
        if (lastArray != null && index < lastArray.size()) {
            //沿用关键词颜色
            CaptionItem preItem = lastArray.get(index);
            //当前关键词样式
            CaptionTextStyle textStyle = subText.applyKeyWord();
            if (textStyle != null) {
                List<CaptionTextStyle> textStyles = preItem.getTextStyles();
                if (textStyles != null && !textStyles.isEmpty()) {
                    CaptionTextStyle preTextStyle = textStyles.get(0);
                    //使用预设的开始/结束
                    textStyle.setStart(preTextStyle.getStart());
                    textStyle.setEnd(preTextStyle.getEnd());
                    List<CaptionTextStyle> tempLst = new ArrayList<>();
                    tempLst.add(textStyle);
                    captionItem.setTextStyles(tempLst);
                }
            }
        }
    }

    /**
     * Text typed into the previous caption at this index is kept. The template text is used when
     * there is no previous item, its text is empty, or its text equals its hint. isWrap removes
     * line breaks only from the kept text.
     */
    public static void bindText(List<CaptionItem> lastArray, int index, CaptionItem captionItem, SubText subText, boolean isWrap) {
        String currKey = null;
//		沿用上个字幕的显示内容
        if (lastArray != null && index < lastArray.size()) {
            CaptionItem preCaptionItem = lastArray.get(index);
            currKey = preCaptionItem.getTextContent();

            if (!TextUtils.isEmpty(currKey)) {
                // When the text equals the hint, the user never entered anything, so the hint must
                // not be carried over as content.
                if (TextUtils.equals(currKey, preCaptionItem.getHintContent())) {
                    //提示词不作为内容
                    currKey = null;
                }
            }
        }

        if (TextUtils.isEmpty(currKey)) {
            //字幕详情的内容
            captionItem.setTextContent(subText.getTextContent());
        } else {
            //沿用上个字幕的内容, 按需去掉换行符
            if (isWrap)
                captionItem.setTextContent(currKey.replace("\n", ""));
            else
                captionItem.setTextContent(currKey);
        }
    }
}
