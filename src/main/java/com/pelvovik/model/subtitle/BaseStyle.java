/*
 * Holds caption styling values as int flags, RGB or RGBA int arrays and sizes, and transfers them
 * to a BaseCaptionTextStyle through apply(). apply() uses the color and alpha getters to turn the
 * arrays into packed colors and alphas from 0 to 1. It resolves the font file and the decoration
 * path against a base directory. Outline and shadow details are set only when their flags equal 1.
 * The fields are package-visible so that subclasses such as KeywordStyle can copy them directly.
 */
package com.pelvovik.model.subtitle;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.pelvovik.model.flower.FlowerManager;
import com.pelvovik.model.flower.WordFlower;
import com.pelvovik.utils.PathUtils;
import com.alvaza.models.caption.BaseCaptionTextStyle;
import com.alvaza.models.caption.EffectConfig;

import java.io.File;

@Keep
public abstract class BaseStyle {

    float[] shadowOffset;//双字体阴影偏移
    int shadowAutoColor;//双字体阴影颜色 自动
    public String color_text;
    int[] textColor;
    float fontSize;
    public String fontFile;
    int bold;
    int italic;
    int underline;
    int[] outlineColor;
    int outline;
    float outlineWidth;
    int[] shadowColor;
    int shadow;
    float shadowBlur;
    float shadowDistance;
    int shadowAngle;
    //透明度
    float alpha;

    /**
     * path is the base directory that fontFile and color_text are resolved against. Any flag value
     * other than 1 counts as off, including the 0 of a field that was never set.
     */
    public void apply(String path, BaseCaptionTextStyle textStyle) {
        textStyle.setFontSize(fontSize);
        textStyle.setTextColor(getTextColor());
        String fontFile = getFontFile(path);
        textStyle.setFontFile(fontFile);

        textStyle.setBold(bold == 1);
        textStyle.setItalic(italic == 1);
        textStyle.setUnderline(underline == 1);
        // The overall alpha is scaled by the text color's fourth entry. For example, alpha 0.8
        // with a fourth entry of 128 gives 0.8 * 128/255, about 0.40. With three entries, or no
        // color at all, the alpha is passed on unchanged.
        if (textColor != null && textColor.length == 4) {
            float a = textColor[3] / 255f;
            textStyle.setAlpha(alpha * a);
        } else {
            textStyle.setAlpha(alpha);
        }
        boolean outline = this.outline == 1;
        textStyle.setOutline(outline);
        if (outline) {
            textStyle.setOutlineColor(getOutlineColor());
            textStyle.setOutLineAlpha(getOutlineAlpha());
            textStyle.setOutlineWidth(outlineWidth);
        }
        boolean shadow = this.shadow == 1;
        textStyle.setShadow(shadow);
        if (shadow) {
            // Two offset values take precedence over blur and distance. Both branches pass the
            // angle as a fraction of a full turn, so an angle of 90 becomes 0.25.
            if (shadowOffset != null && shadowOffset.length >= 2) {
                int shadowColor = getShadowColor();
                textStyle.setShadow(shadowColor, shadowOffset[0], shadowOffset[1], shadowAngle / 360f);
            } else {
                textStyle.setShadow(getShadowColor(), shadowBlur, shadowDistance, shadowAngle / 360f);
            }
            textStyle.setShadowAlpha(getShadowAlpha());
        }
        EffectConfig config = getItemWordFlower(path);
        // When no decoration is found, the target keeps whatever effect config it already had.
        if (config != null) {
            textStyle.setEffectConfig(config);
        }

    }

    /**
     * 获取装饰path
     */
    public String getFlowerPath(String path) {
        String flowerPath = null;
        if (color_text != null) {
            flowerPath = PathUtils.resolvePath(path, color_text);
        }
        return flowerPath;
    }

    public String getFontFile(String path) {
        String font = null;

        // An unset or empty font name gives null, and so does a file that does not exist under
        // path. apply() passes that null on to setFontFile.
        if (TextUtils.isEmpty(fontFile)) return null;

        File file = new File(path, this.fontFile);
        if (file.exists()) {
            font = file.getAbsolutePath();
        }
        return font;
    }

    public float getFontSize() {
        return fontSize;
    }

    public EffectConfig getItemWordFlower(String path) {
        // Returns null when color_text is unset, or when FlowerManager returns no WordFlower for
        // the resolved path.
        if (color_text != null) {
            String flowerPath = getFlowerPath(path);
            WordFlower flower = FlowerManager.getInstance().parsingConfig(flowerPath);
            if (flower == null) return null;
            return flower.getEffect();
        }

        return null;
    }

    public float getOutlineAlpha() {
        // With a four-entry color, the alpha comes from the fourth entry, so 204 gives 0.8.
        // Otherwise the style-wide alpha is used.
        if (outlineColor != null && outlineColor.length == 4) {
            return outlineColor[3] / 255f;
        } else {
            return alpha;
        }
    }

    public int getOutlineColor() {
        // Three or four entries both produce an opaque color, because getOutlineAlpha carries the
        // fourth entry separately. Any other length, or null, gives Color.TRANSPARENT, which is 0.
        int color = Color.TRANSPARENT;
        if (outlineColor != null) {
            if (outlineColor.length == 3) {
                //rgb
                color = Color.argb(255, outlineColor[0], outlineColor[1], outlineColor[2]);
            } else if (outlineColor.length == 4) {
                color = Color.argb(255, outlineColor[0], outlineColor[1], outlineColor[2]);
            }
        }
        return color;
    }

    public float getShadowAlpha() {
        if (shadowColor != null && shadowColor.length == 4) {
            return shadowColor[3] / 255f;
        } else {
            return alpha;
        }
    }

    public int getShadowColor() {
        // Follows the same rules as getOutlineColor: an opaque RGB color from the first three
        // entries, with transparency left to getShadowAlpha.
        int color = Color.TRANSPARENT;
        if (shadowColor != null) {
            if (shadowColor.length == 3) {
                //rgb
                color = Color.argb(255, shadowColor[0], shadowColor[1], shadowColor[2]);
            } else if (shadowColor.length == 4) {
                color = Color.argb(255, shadowColor[0], shadowColor[1], shadowColor[2]);
            }
        }
        return color;
    }

    public int getTextColor() {
        // Unlike outline and shadow, a fourth entry here becomes the color's own alpha, so [255,
        // 0, 0, 128] gives a roughly half-transparent red. apply() also scales setAlpha by that
        // same entry.
        int color = Color.TRANSPARENT;
        if (textColor != null) {
            if (textColor.length == 3) {
                //rgb
                color = Color.argb(255, textColor[0], textColor[1], textColor[2]);
            } else if (textColor.length == 4) {
                color = Color.argb(textColor[3], textColor[0], textColor[1], textColor[2]);
            }
        }
        return color;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setBold(int bold) {
        this.bold = bold;
    }

    public void setColorText(String color_text) {
        this.color_text = color_text;
    }

    public void setFontFile(String fontFile) {
        this.fontFile = fontFile;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public void setItalic(int italic) {
        this.italic = italic;
    }

    public void setOutline(int outline) {
        this.outline = outline;
    }

    public void setOutlineColor(int[] outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    public void setShadow(int shadow) {
        this.shadow = shadow;
    }

    public void setShadowAngle(int shadowAngle) {
        this.shadowAngle = shadowAngle;
    }

    public void setShadowAutoColor(int shadowAutoColor) {
        this.shadowAutoColor = shadowAutoColor;
    }

    public void setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur;
    }

    public void setShadowColor(int[] shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowDistance(float shadowDistance) {
        this.shadowDistance = shadowDistance;
    }

    public void setShadowOffset(float[] shadowOffset) {
        this.shadowOffset = shadowOffset;
    }

    public void setTextColor(int[] textColor) {
        this.textColor = textColor;
    }

    public void setUnderline(int underline) {
        this.underline = underline;
    }
}
