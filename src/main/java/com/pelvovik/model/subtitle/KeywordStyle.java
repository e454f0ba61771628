/*
 * Adds to BaseStyle a copy() that fills a new KeywordStyle through its setters.
 */
package com.pelvovik.model.subtitle;

import androidx.annotation.Keep;

@Keep
public class KeywordStyle extends BaseStyle {

    public KeywordStyle copy() {
        // The color arrays and the shadow offset array are handed over by reference, so changing
        // an element in one style's array also changes it in the copy. The scalar fields are
        // independent.
        KeywordStyle style = new KeywordStyle();
        style.setTextColor(textColor);
        style.setFontSize(fontSize);
        style.setFontFile(fontFile);
        style.setBold(bold);
        style.setItalic(italic);
        style.setUnderline(underline);
        style.setColorText(color_text);
        style.setShadow(shadow);
        style.setShadowAutoColor(shadowAutoColor);
        style.setShadowColor(shadowColor);
        style.setShadowAngle(shadowAngle);
        style.setShadowDistance(shadowDistance);
        style.setShadowOffset(shadowOffset);
        style.setShadowBlur(shadowBlur);
        style.setAlpha(alpha);
        style.setOutline(outline);
        style.setOutlineWidth(outlineWidth);
        style.setOutlineColor(outlineColor);
        return style;
    }
}
