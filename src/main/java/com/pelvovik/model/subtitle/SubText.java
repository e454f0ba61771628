package com.pelvovik.model.subtitle;

import android.graphics.RectF;

import androidx.annotation.Keep;

import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionTextStyle;

/**
 * One text of a text template: its content, its place in the template (pixels of the template's
 * width and height: left, top, right, bottom), its layout, its style (BaseStyle), an optional
 * keyword style and its animations.
 */
@Keep
public class SubText extends BaseStyle {
    private String textContent;
    private float[] textRect;
    private int alignment;
    private int vertical;
    private KeywordStyle keyword;
    private SubTextAnim[] anim;
    /** The template folder, set when the template is read. */
    public transient String mLocalPath;

    public String getTextContent() {
        return textContent;
    }

    public SubTextAnim[] getAnim() {
        return anim;
    }

    public KeywordStyle getKeywordStyle() {
        return keyword;
    }

    void setLocalPath(String localPath) {
        mLocalPath = localPath;
        if (anim != null) {
            for (SubTextAnim subTextAnim : anim) {
                subTextAnim.mLocalPath = localPath;
            }
        }
    }

    /**
     * The text's place in template pixels, kept inside width x height; empty when the template
     * gives none.
     */
    public RectF getShowRect(int width, int height) {
        if (textRect == null || textRect.length < 4) {
            return new RectF();
        }
        return new RectF(Math.max(0, textRect[0]), Math.max(0, textRect[1]),
                Math.min(width, textRect[2]), Math.min(height, textRect[3]));
    }

    /**
     * The keyword style as a text style, or null when the text has none.
     */
    public CaptionTextStyle applyKeyWord() {
        if (keyword == null) {
            return null;
        }
        CaptionTextStyle textStyle = new CaptionTextStyle();
        keyword.apply(mLocalPath, textStyle);
        return textStyle;
    }

    /**
     * Puts the style and the layout on the caption item; the content is left as it is.
     */
    public void apply(CaptionItem captionItem) {
        apply(mLocalPath, captionItem);
        if (vertical == 1) {
            captionItem.setAlignment(1, alignment);
        } else {
            captionItem.setAlignment(alignment, 1);
        }
        captionItem.setVertical(vertical);
    }

    /**
     * A new caption item with this text's style, layout and content (also its hint).
     */
    public CaptionItem getLabel() {
        CaptionItem captionItem = new CaptionItem();
        apply(captionItem);
        captionItem.setTextContent(textContent);
        captionItem.setHintContent(textContent);
        return captionItem;
    }

    /**
     * The colour and offset arrays are shared with the original, the animations are copied.
     */
    public SubText copy() {
        SubText text = new SubText();
        text.setTextColor(textColor);
        text.setFontSize(fontSize);
        text.setFontFile(fontFile);
        text.setBold(bold);
        text.setItalic(italic);
        text.setUnderline(underline);
        text.setColorText(color_text);
        text.setShadow(shadow);
        text.setShadowAutoColor(shadowAutoColor);
        text.setShadowColor(shadowColor);
        text.setShadowAngle(shadowAngle);
        text.setShadowDistance(shadowDistance);
        text.setShadowOffset(shadowOffset);
        text.setShadowBlur(shadowBlur);
        text.setAlpha(alpha);
        text.setOutline(outline);
        text.setOutlineWidth(outlineWidth);
        text.setOutlineColor(outlineColor);
        text.textContent = textContent;
        text.textRect = textRect;
        text.alignment = alignment;
        text.vertical = vertical;
        text.keyword = keyword == null ? null : keyword.copy();
        if (anim != null) {
            text.anim = new SubTextAnim[anim.length];
            for (int i = 0; i < anim.length; i++) {
                text.anim[i] = anim[i].copy();
            }
        }
        text.mLocalPath = mLocalPath;
        return text;
    }
}
