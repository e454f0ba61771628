/*
 * Exposes the inherited LabelTextStyle.EffectColorConfig settings under shorter names, each
 * forwarding straight to the parent method or field.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelTextStyle;

/**
 * 文字效果字色彩配置
 */
public class EffectColorConfig extends LabelTextStyle.EffectColorConfig {
    /**
     * EffectColorConfig
     *
     * @param color 颜色
     * @param ratio 比率
     * @return EffectColorConfig
     */
    @Override
    public LabelTextStyle.EffectColorConfig addColor(int color, float ratio) {
        return super.addColor(color, ratio);
    }

    public void setColorAngle(float ratio) {
        // The one-argument form forwards only the angle factor; the three-argument form also
        // passes line width and feather.
        setColorAngleFactor(ratio);
    }


    public void setColorAngle(float angle, float lineWidth, float feather) {
        setColorAngleFactor(angle, lineWidth, feather);
    }

    public void setOutline(float width) {
        setOutlineWidth(width);
    }

    public void gradient(boolean open) {
        setGradient(open);
    }

    public void addColor(EffectColor effectColor) {
        // Appends to the inherited colors list directly, so adding the same object twice lists it
        // twice.
        this.colors.add(effectColor);
    }
}
