/*
 * Tracks the character range of a caption's text being styled and sends each style setter either
 * to the whole CaptionItem or to a CaptionTextStyle span for that range. getOrCreateStyle or
 * selectStyle sets the range, and labelMode together with the editing flag decides the target in
 * resolveTargetStyle. That method creates or moves spans so the edited one sits last in the list.
 * After a span edit the setters call select(0, 0, 0) on the caption item, and flower and font are
 * also kept in a LabelStyleTag on the span so getFlower can read them back. trimStylesToText,
 * sortStyles and applyCurrentStyleToAll keep the span list in line with text edits and overlaps.
 */
package com.pelvovik.fragment.subtitle;

import android.text.TextUtils;

import com.pelvovik.fragment.subtitle.helper.LabelSortHelper;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.caption.LabelStyleTag;
import com.pelvovik.model.flower.Flower;
import com.alvaza.models.caption.BaseCaptionTextStyle;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字样式 Handler
 * 管理当前编辑的style区间
 */
public class LabelStyleHandler {
    public WordBaseExt wordInfo;
    /**
     * Start and end of the range the next span edit applies to; resolveTargetStyle clamps the end
     * to the text length.
     */
    public int styleStart;
    public int styleEnd;
    /**
     * When true, setters can target a span instead of the whole caption item.
     */
    public boolean labelMode = false;
    public CaptionTextStyle currentStyle = null;
    /**
     * Set by the first setter call through beginEdit. Until then resolveTargetStyle returns the
     * caption item even in label mode.
     */
    public boolean editing  =false;

    public Callback callback;

    public LabelStyleHandler(Callback callback) {
        this.callback = callback;
    }

    public void setWordInfo(WordBaseExt wordInfo) {
        this.wordInfo = wordInfo;
    }

    /**
     * 查找或创建指定区间对应的span（新建的不加入列表）
     */
    public CaptionTextStyle getOrCreateStyle(int start, int end) {
        // Returns null and keeps the old range when there is no word, caption item or text. An
        // existing span with exactly this range is reused. Otherwise the new span copies the
        // caption item's values but is not added to the list, so a later resolveTargetStyle does
        // not find it and adds its own.
        if (wordInfo == null) return null;
        CaptionItem captionItem = wordInfo.getCaptionItem();
        if (captionItem == null) return null;

        if (TextUtils.isEmpty(captionItem.getTextContent())) return null;
        styleStart = start;
        styleEnd = end;
        CaptionTextStyle currentStyle = LabelSortHelper.findExactStyle(captionItem.getTextStyles(), styleStart, styleEnd);
        if(currentStyle!=null){
            this.currentStyle=currentStyle;
        }else{
            this.currentStyle = new CaptionTextStyle(start, end);
            this.currentStyle.setValue(wordInfo.getCaptionItem());
        }
        return this.currentStyle;
    }

    /**
     * 选中某个style
     */
    public void selectStyle(CaptionTextStyle style) {//选中
        // Turns label mode on and adopts the span's range, but leaves editing as it was.
        labelMode = true;
        styleStart = style.getStart();
        styleEnd = style.getEnd();
        this.currentStyle = style;
    }

    public boolean isLabelMode() {
        return labelMode;
    }

    /**
     * 获取当前编辑的style
     */
    public CaptionTextStyle getCurrentStyle() {
        return currentStyle;
    }

    // ========== 状态切换 ==========

    /**
     * 标记后，属性改动作用到具体 span。
     */
    public void beginEdit() {
        editing = true;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * 设置 label mode，退出时清空状态
     */
    public void setLabelMode( boolean mode) {
        // Leaving label mode drops the current span and the editing flag but keeps the last range.
        labelMode = mode;
        if (!labelMode) {
            currentStyle = null;
            editing = false;
        }
    }

    /**
     * 去除越界样式
     */
    public void trimStylesToText() {
        // Needs wordInfo to be set. Empty text drops every span. Otherwise spans starting at or
        // past the text length are removed and spans running past it are cut to end at the length.
        // For example, with length 5 a span 3..8 becomes 3..5 and a span 6..9 is removed.
        CaptionItem captionItem = wordInfo.getCaptionItem();
        if (captionItem == null) return;
        if (TextUtils.isEmpty(captionItem.getTextContent())) {
            captionItem.setTextStyles(null);
            return;
        }
        List<CaptionTextStyle> textStyles = captionItem.getTextStyles();
        if (textStyles == null || textStyles.isEmpty()) return;
        int length = captionItem.getTextContent().length();
        for (int i = 0; i < textStyles.size(); i++) {
            CaptionTextStyle style = textStyles.get(i);
            if (style.getStart() >= length) {//删除不生效
                textStyles.remove(style);
                // Steps the index back after a removal so the span that shifted into this slot is
                // still checked.
                i--;
            } else if (style.getStart() < length && length < style.getEnd()) {
                style.setEnd(Math.min(length, style.getEnd()));
            }
        }
    }

    /**
     * 批量应用：把 currentStyle 的属性复制到所有已存在的 span（排除 currentStyle 自身）。
     */
    public void applyCurrentStyleToAll() {
        CaptionItem captionItem = wordInfo.getCaptionItem();
        if (captionItem == null) return;
        // Empty text clears the spans here too. Otherwise every span except currentStyle takes
        // currentStyle's values, and nothing changes when there is no current span.
        if (TextUtils.isEmpty(captionItem.getTextContent())) {
            captionItem.setTextStyles(null);
            return;
        }
        List<CaptionTextStyle> textStyles = captionItem.getTextStyles();
        if (textStyles == null || textStyles.isEmpty() || currentStyle == null) return;
        for (CaptionTextStyle style : textStyles) {
            if (style != currentStyle) {
                style.setValue(currentStyle);
            }
        }
    }


    // ========== 样式属性 API ==========
    // 所有属性方法目标 = 当前编辑的 span（labelMode 下）或 mCaptionItem（非 label mode）。


    public final void notifyStyleChanged(BaseCaptionTextStyle style) {
        if (callback != null) {
            callback.onStyleChanged(style);
        }
    }

    /**
     * 整理重叠的 span
     */
    public void sortStyles() {
        CaptionItem captionItem = wordInfo.getCaptionItem();
        if (captionItem == null) return;
        List<CaptionTextStyle> textStyles = captionItem.getTextStyles();
        // Replaces the span list with LabelSortHelper's result, so the caption item holds a
        // different list object after this call.
        List<CaptionTextStyle> finalStyles = new LabelSortHelper().removeOverlaps(textStyles);
        captionItem.setTextStyles(finalStyles);
    }

    /**
     * 获取花字
     */
    public Flower getFlower() {
        // A span target reads its flower only from its LabelStyleTag and gives null if none was
        // stored; a caption item target returns the word's flower.
        BaseCaptionTextStyle targetManaObj = resolveTargetStyle();
        if (targetManaObj instanceof CaptionTextStyle) {
            Object tag = ((CaptionTextStyle) targetManaObj).getTag();
            if (tag instanceof LabelStyleTag) {
                return ((LabelStyleTag) tag).flower;
            }
            return null;    // span 上还未编辑过 flower
        }
        return wordInfo.getFlower();

    }

    /**
     * 设置花字属性
     */
    public void setFlower(Flower flower) {
        // beginEdit runs first so resolveTargetStyle can pick a span in label mode. A span gets
        // the flower applied and a copy stored in its tag, listeners are notified, and then
        // select(0, 0, 0) is called on the caption item.
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        if (targetObj instanceof CaptionItem) {
            wordInfo.setFlower(flower);
            return;
        }
        WordBaseExt.applyFlower(targetObj, flower);
        LabelStyleTag tag = getOrCreateLabelTag((CaptionTextStyle) targetObj);
        tag.flower = flower != null ? flower.copy() : null;
        notifyStyleChanged(targetObj);
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    /**
     * Reuses the span's LabelStyleTag when it has one; any other tag object is replaced with a new
     * LabelStyleTag.
     */
    public static LabelStyleTag getOrCreateLabelTag(CaptionTextStyle style) {
        Object tag = style.getTag();
        if (tag instanceof LabelStyleTag) {
            return (LabelStyleTag) tag;
        }
        LabelStyleTag labelStyleTag = new LabelStyleTag();
        style.setTag(labelStyleTag);
        return labelStyleTag;
    }

    public void setFontInfo(FontInfo data) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        if (targetObj instanceof CaptionItem) {
            wordInfo.setFontInfo(data);
            return;
        }
        // Like setFlower, but the span's font copy is stored in its tag and no style-changed
        // callback is sent.
        WordBaseExt.applyFont(targetObj, data);
        LabelStyleTag tag = getOrCreateLabelTag((CaptionTextStyle) targetObj);
        tag.mFontInfo = data != null ? data.copy() : null;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    public interface Callback {
        void onStyleChanged(BaseCaptionTextStyle targetObj);
    }

    /**
     * 颜色
     */
    public void setTextColor(int color) {
        // The same steps run in every setter below: mark editing, resolve the target, apply the
        // value, and call select(0, 0, 0) on the caption item only when the target is a span.
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setTextColor(color);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    /**
     * 字体透明度
     */
    public void setAlpha(float alpha) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setAlpha(alpha);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);

    }


    /**
     * 字号
     */
    public void setFontSize(float size) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setFontSize(size);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }


    //######样式集中地#######
    //阴影
    public void setShadowEnabled(boolean shadow) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setShadow(shadow);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);

    }

    //外描边
    public void setOutline(boolean outline) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setOutline(outline);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }


    public void setUnderline(boolean underline) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setUnderline(underline);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    public void setBold(boolean bold) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setBold(bold);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }


    public void setItalic(boolean italic) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setItalic(italic);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }


    public void setShadow(int color, float blurRadiusProcess, float offsetDistanceProcess, float angle) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setShadow(color, blurRadiusProcess, offsetDistanceProcess, angle);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    public void setShadowAlpha(float progress) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setShadowAlpha(progress);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }


    public void setOutlineColor(int color) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setOutlineColor(color);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    public void setOutlineWidth(float weight) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setOutlineWidth(weight);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    public void setOutlineAlpha(float weight) {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.setOutLineAlpha(weight);
        if (targetObj instanceof CaptionItem) return;
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    /**
     * 花字效果刷新
     */
    public void refreshEffect() {
        beginEdit();
        BaseCaptionTextStyle targetObj = resolveTargetStyle();
        targetObj.refreshEffect();
        // When the whole caption item is the target, every span also refreshes its effect, and no
        // select call follows; a span target refreshes only itself.
        if (targetObj instanceof CaptionItem) {
            List<CaptionTextStyle> textStyles = wordInfo.getCaptionItem().getTextStyles();
            if (textStyles != null && !textStyles.isEmpty()) {
                for (CaptionTextStyle style : textStyles) {
                    style.refreshEffect();
                }
            }
            return;
        }
        wordInfo.getCaptionItem().select(0, 0, 0);
    }

    // ========== Parent 分发 ==========

    /**
     * 获取当前编辑目标：label mode 下编辑中是 span，否则是 captionItem
     */
    public final BaseCaptionTextStyle resolveTargetStyle() {
        // Needs a word with a caption item and non-null text. The caption item is returned outside
        // label mode, and in label mode before the first edit. Otherwise the range end is clamped
        // to the text length, so a range 2..10 on text of length 6 becomes 2..6.
        List<CaptionTextStyle> textStyles = wordInfo.getCaptionItem().getTextStyles();
        int length = wordInfo.getCaptionItem().getTextContent().length();
        if (labelMode) {
            if (!editing) return wordInfo.getCaptionItem();
            // With no span list yet, a new list is made holding one span that copies the caption
            // item's values, and that span becomes current.
            if (textStyles == null) {
                textStyles = new ArrayList<>();
                CaptionTextStyle newStyle = new CaptionTextStyle(styleStart, Math.min(styleEnd, length));
                newStyle.setValue(wordInfo.getCaptionItem());
                textStyles.add(newStyle);
                wordInfo.getCaptionItem().setTextStyles(textStyles);
                currentStyle = newStyle;
                return currentStyle;
            }
            // An empty list gets the same single new span, added to the existing list.
            if (textStyles.isEmpty()) {
                CaptionTextStyle newStyle = new CaptionTextStyle(styleStart, Math.min(styleEnd, length));
                newStyle.setValue(wordInfo.getCaptionItem());
                textStyles.add(newStyle);
                wordInfo.getCaptionItem().setTextStyles(textStyles);
                currentStyle = newStyle;
                return currentStyle;

            }
            //重点判断样式是否已经存在
            CaptionTextStyle exactStyle = LabelSortHelper.findExactStyle(textStyles, styleStart, Math.min(styleEnd, length));
            // With no exact match, the new span is appended, overlaps are resolved by sortStyles,
            // and whichever span ends the resulting list becomes current.
            if (exactStyle == null) {
                CaptionTextStyle newStyle = new CaptionTextStyle(styleStart, Math.min(styleEnd, length));
                newStyle.setValue(wordInfo.getCaptionItem());
                textStyles.add(newStyle);
                sortStyles();
                currentStyle = wordInfo.getCaptionItem().getTextStyles().get(wordInfo.getCaptionItem().getTextStyles().size() - 1);
                return currentStyle;
            } else {
                // An exact match is moved to the end of the list, so the span being edited is the
                // last one.
                textStyles.remove(exactStyle);
                textStyles.add(exactStyle);
                wordInfo.getCaptionItem().setTextStyles(textStyles);
                currentStyle = wordInfo.getCaptionItem().getTextStyles().get(wordInfo.getCaptionItem().getTextStyles().size() - 1);
                return currentStyle;
            }

        }
        return wordInfo.getCaptionItem();
    }
}
