/*
 * Text style of a template caption, converted between JSON and the caption engine's
 * BaseCaptionTextStyle. readJson and toJson handle the JSON form. getData applies the style to a
 * caption and returns the factor by which its font size should be scaled, and setData copies a
 * caption's style back. Text, shadow and outline colours are held as TemplateColor objects; shadow
 * fields matter only while shadow is true, and outline fields only while outlineWidth is positive.
 * Shadow angle is kept in degrees here and as a fraction of a full turn in the caption style.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.CommonStyleUtils;
import com.alvaza.models.caption.BaseCaptionTextStyle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字的样式
 */
class BaseTemplateTextStyle {

    static final String KEY_FONT_SIZE = "fontSize";
    static final String KEY_IS_BOLD = "isBold";
    static final String KEY_IS_ITALIC = "isItalic";
    static final String KEY_IS_UNDERLINE = "isUnderline";
    static final String KEY_IS_SHADOW = "isShadow";
    static final String KEY_STROKE_WIDTH = "strokeWidth";
    static final String KEY_ALPHA = "alpha";
    static final String KEY_SHADOW_COLOR = "shadowColor";
    static final String KEY_SHADOW_RADIUS = "shadowBlur";
    static final String KEY_SHADOW_DISTANCE = "shadowDistance";
    static final String KEY_SHADOW_ANGLE = "shadowAngle";
    static final String KEY_SHADOW_ALPHA = "shadowAlpha";
    static final String KEY_STROKE_COLOR = "strokeColor";
    static final String KEY_FONT_PATH = "fontPath";
    static final String KEY_FLOWER_PATH = "flowerPath";
    static final String KEY_FLOWER_CATEGORY = "flowerCategoryId";
    static final String KEY_FLOWER_RESOURCE = "flowerResourceId";
    static final String KEY_TEXT_COLOR = "textColor";
    private static final String TAG = "BaseTemplateTextStyle";
    public boolean bold, italic, underline, shadow;
    /**
     * 文字的颜色值和透明度
     */
    public TemplateColor textColor;

    /**
     * 文字的透明度
     */
    public float alpha = 1;
    /**
     * 文字的大小
     */
    public float fontSize = 0;

    /**
     * 字体样式
     */
    public String fontPath;

    /**
     * 阴影的颜色
     */
    public TemplateColor shadowColor;

    /**
     * 阴影半径
     */
    public float shadowRadius;

    /**
     * 阴影的位置
     */
    public float shadowDistance;

    /**
     * 阴影的角度
     */
    public float shadowAngle;

    /**
     * 阴影的透明度
     */
    public float shadowAlpha = 1;

    public float outlineWidth;

    public TemplateColor outlineColor;

    public String flowerPath;

    public String flowerCategoryId;

    public String flowerResourceId;

    public BaseTemplateTextStyle() {
    }

    /**
     * Maps null and "" to "", so toJson writes an empty string rather than a JSON null for a path.
     */
    public static String formatEmpty(String val) {
        return TextUtils.isEmpty(val) ? "" : val;
    }

    /**
     * 应用样式，返回字号的缩放比例
     */
    public float getData(BaseCaptionTextStyle captionTextStyle, String path, int type) {
        // Stays 1 unless the template version is below 8; then it is the size ratio computed
        // below, or -1 when no font size was stored.
        float scale = 1;
        // Overall alpha is set first and then replaced by the text colour's alpha whenever that
        // alpha is not 1.
        captionTextStyle.setAlpha(alpha);
        if (textColor != null) {
            captionTextStyle.setTextColor(textColor.getRGB());
            float v = textColor.getAlpha();
            if (v != 1f)
                captionTextStyle.setAlpha(v);
        }
        if (!TextUtils.isEmpty(fontPath)) {
            captionTextStyle.setFontFile(TemplateUtils.getPath(path, fontPath));
        }
        captionTextStyle.setBold(bold);
        captionTextStyle.setItalic(italic);
        captionTextStyle.setUnderline(underline);
        captionTextStyle.setShadow(shadow);
        // A shadow flag without a readable colour turns the shadow on but passes none of the
        // stored parameters. The angle is converted to a fraction of a turn, e.g. 90 degrees is
        // passed as 0.25.
        if (shadow) {
            if (shadowColor != null) {
                captionTextStyle.setShadow(shadowColor.getData(null), shadowRadius, shadowDistance, shadowAngle / 360f);
                captionTextStyle.setShadowAlpha(shadowAlpha);
            }
        }
        // The outline is on only for a positive width, and its alpha is applied only when the
        // colour's alpha is zero or more.
        captionTextStyle.setOutline(outlineWidth > 0);
        if (captionTextStyle.isOutline() && outlineColor != null) {
            captionTextStyle.setOutlineColor(outlineColor.getData(null));
            captionTextStyle.setOutlineWidth(outlineWidth);
            if (outlineColor.getAlpha() >= 0)
                captionTextStyle.setOutLineAlpha(outlineColor.getAlpha());
        }
        float size;
        // Below version 8 the caption gets the default size, and the caller scales by default /
        // fixTextSize(fontSize, type); e.g. a default of 40 and a fixed size of 20 give 2. From
        // version 8 on the stored size is used as is.
        if (TemplateUtils.tempVersion < 8) {
            size = CommonStyleUtils.defaultFontSize;
            if (fontSize > 0) {
                scale = size / TemplateUtils.fixTextSize(fontSize, type);
            } else {
                scale = -1;
            }
        } else {
            size = fontSize;
        }
        captionTextStyle.setFontSize(size);
        return scale;
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // textColor is dropped when TemplateColor.readJson rejects the textColor object.
        textColor = new TemplateColor();
        if (!textColor.readJson(jsonObject.optJSONObject(KEY_TEXT_COLOR))) {
            textColor = null;
        }
        fontPath = jsonObject.optString(KEY_FONT_PATH, null);
        // A literal "null" string counts as no font path, as for flowerPath below.
        if ("null".equals(fontPath)) fontPath = null;
        bold = jsonObject.optBoolean(KEY_IS_BOLD);
        italic = jsonObject.optBoolean(KEY_IS_ITALIC);
        underline = jsonObject.optBoolean(KEY_IS_UNDERLINE);
        // shadowColor is cleared first, so a style without a shadow drops any colour left from an
        // earlier read.
        shadowColor = null;
        shadow = jsonObject.optBoolean(KEY_IS_SHADOW, false);
        if (shadow) {
            shadowColor = new TemplateColor();
            if (!shadowColor.readJson(jsonObject.optJSONObject(KEY_SHADOW_COLOR))) {
                shadowColor = null;
            }
            if (shadowColor != null) {
                shadow = true;
                shadowRadius = (float) jsonObject.optDouble(KEY_SHADOW_RADIUS, 0);
                shadowDistance = (float) jsonObject.optDouble(KEY_SHADOW_DISTANCE, 0);
                shadowAngle = (float) jsonObject.optDouble(KEY_SHADOW_ANGLE, 0);
                // Without its own key, shadowAlpha falls back to the shadow colour's alpha.
                if (jsonObject.has(KEY_SHADOW_ALPHA)) {
                    shadowAlpha = (float) jsonObject.optDouble(KEY_SHADOW_ALPHA);
                } else {
                    shadowAlpha = shadowColor.alpha;
                }
            }
        }
        alpha = Helper.readAlpha(jsonObject);
        outlineWidth = (float) jsonObject.optDouble(KEY_STROKE_WIDTH, 0);
        // outlineColor is read only for a positive width; otherwise the previous value stays and
        // toJson skips it.
        if (outlineWidth > 0) {
            outlineColor = new TemplateColor();
            if (!outlineColor.readJson(jsonObject.optJSONObject(KEY_STROKE_COLOR))) {
                outlineColor = null;
            }
        }
        flowerPath = jsonObject.optString(KEY_FLOWER_PATH, null);
        if ("null".equals(flowerPath)) flowerPath = null;
        flowerCategoryId = jsonObject.optString(KEY_FLOWER_CATEGORY);
        flowerResourceId = jsonObject.optString(KEY_FLOWER_RESOURCE);
        fontSize = (float) jsonObject.optDouble(KEY_FONT_SIZE);
        // A missing font size becomes 0, which getData treats as no stored size.
        if (Float.isNaN(fontSize)) fontSize = 0;
        return true;
    }

    /**
     * 获取字幕的相关配置
     */
    public boolean setData(BaseCaptionTextStyle captionTextStyle, boolean isCancel) {
        // The result is false in every path.
        textColor = new TemplateColor();
        textColor.setData(captionTextStyle.getTextColor());
        fontPath = captionTextStyle.getFontFile();
        bold = captionTextStyle.isBold();
        italic = captionTextStyle.isItalic();
        underline = captionTextStyle.isUnderline();
        shadow = captionTextStyle.isShadow();
        if (shadow) {
            shadowColor = new TemplateColor();
            shadowColor.setData(captionTextStyle.getShadowColor());
            shadowRadius = captionTextStyle.getShadowRadius();
            shadowDistance = captionTextStyle.getShadowDistance();
            // The caption's angle is a fraction of a turn, e.g. 0.25 becomes 90 degrees, the
            // inverse of getData's division by 360.
            shadowAngle = captionTextStyle.getShadowAngle() * 360f;
            shadowAlpha = captionTextStyle.getShadowAlpha();
            // The colour's alpha is overwritten with shadowAlpha so the two stored values agree.
            shadowColor.alpha = shadowAlpha;
        }
        alpha = captionTextStyle.getAlpha();
        if (captionTextStyle.isOutline()) {
            outlineWidth = captionTextStyle.getOutlineWidth();
            outlineColor = new TemplateColor();
            outlineColor.setData(captionTextStyle.getOutlineColor());
            float outLineAlpha;
            // A negative outline alpha is stored as 1.
            if (captionTextStyle.getOutLineAlpha() >= 0)
                outLineAlpha = captionTextStyle.getOutLineAlpha();
            else
                outLineAlpha = 1;
            outlineColor.setAlpha(outLineAlpha);
        } else {
            outlineWidth = 0;
        }
        // isCancel stores font size 0, which getData below version 8 reports as scale -1.
        fontSize = isCancel ? 0 : captionTextStyle.getFontSize();
        return false;
    }

    /**
     * 设置花字
     */
    public void setFlower(Flower flower) {
        if (flower != null) {
            flowerPath = flower.getLocalPath();
            flowerCategoryId = flower.getCategory();
            flowerResourceId = flower.getResourceId();
        } else {
            // Clearing the flower sets an empty path but keeps the old category and resource ids.
            flowerPath = "";
        }
    }

    /**
     * Writes into the caller's object instead of creating one; a JSONException is logged and the
     * remaining keys are not written.
     */
    public void toJson(JSONObject jsonObject) {
        try {
            if (textColor != null) {
                jsonObject.put(KEY_TEXT_COLOR, textColor.toJson());
            }
            jsonObject.put(KEY_FONT_PATH, formatEmpty(fontPath));
            jsonObject.put(KEY_IS_BOLD, bold);
            jsonObject.put(KEY_IS_ITALIC, italic);
            jsonObject.put(KEY_IS_UNDERLINE, underline);
            jsonObject.put(KEY_IS_SHADOW, shadow);
            if (shadow) {
                if (shadowColor != null) {
                    jsonObject.put(KEY_SHADOW_COLOR, shadowColor.toJson());
                }
                jsonObject.put(KEY_SHADOW_RADIUS, shadowRadius);
                jsonObject.put(KEY_SHADOW_DISTANCE, shadowDistance);
                jsonObject.put(KEY_SHADOW_ANGLE, shadowAngle);
                jsonObject.put(KEY_SHADOW_ALPHA, shadowAlpha);
            }
            jsonObject.put(KEY_ALPHA, alpha);
            // Outline keys are written only for a positive width, matching readJson, which reads
            // the colour only then.
            if (outlineWidth > 0) {
                if (outlineColor != null) {
                    jsonObject.put(KEY_STROKE_COLOR, outlineColor.toJson());
                }
                jsonObject.put(KEY_STROKE_WIDTH, outlineWidth);
            }
            jsonObject.put(KEY_FLOWER_PATH, formatEmpty(flowerPath));
            jsonObject.put(KEY_FLOWER_CATEGORY, flowerCategoryId);
            jsonObject.put(KEY_FLOWER_RESOURCE, flowerResourceId);
            jsonObject.put(KEY_FONT_SIZE, fontSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
