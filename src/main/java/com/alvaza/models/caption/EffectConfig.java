/*
 * Wraps LabelTextStyle.EffectConfig and gives access to its inherited normal color config, outline
 * list, diff config and shadow settings. Each method either forwards to the parent or edits those
 * inherited fields directly.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelTextStyle;

/**
 * 文字效果字配置
 */
public class EffectConfig extends LabelTextStyle.EffectConfig {

    public EffectConfig() {
    }

    public EffectConfig(int limit) {
        // The limit is handed to the parent constructor unchanged.
        super(limit);
    }

    /**
     * 设置配置项 普通
     *
     * @param color color
     * @param ratio ratio
     */
    public void addNormalColor(int color, float ratio) {
        // Adds to the inherited normal color config rather than to this object.
        this.normal.addColor(color, ratio);
    }


    /**
     * 设置是否开启 普通色彩 渐变效果
     *
     * @param gradient gradient
     */
    public void setNormalGradient(boolean gradient) {
        this.normal.setGradient(gradient);
    }

    /**
     * 失真度 配置
     *
     * @param diff diff
     */
    public void setEffectDiffConfig(EffectDiffConfig diff) {
        // Replaces any earlier diff config instead of merging with it.
        this.diffConfig = diff;
    }

    public void addShadow(float mShadowAngle, float mShadowRadius, float mShadowAlpha, EffectConfig config) {
        // Forwards to addShadowLayer, while setShadow forwards to setShadowLayer.
        addShadowLayer(mShadowAngle, mShadowRadius, mShadowAlpha, config);
    }

    /**
     * 添加描边
     *
     * @param outline 配置
     */
    public void addColorConfig(EffectColorConfig outline) {
        // Appends, so several outline configs build up in the order they are added.
        this.outlines.add(outline);
    }

    public void setShadow(float mShadowAngle, float mShadowRadius, float mShadowAlpha, EffectConfig config) {
        setShadowLayer(mShadowAngle, mShadowRadius, mShadowAlpha, config);
    }

    public void setShadow(float mShadowRadius, float mShadowDistance, float mShadowAngle) {
        setShadowLayer(mShadowRadius, mShadowDistance, mShadowAngle);
    }

    @Override
    public EffectConfig setTextBackground(String textBackground, float radius, float space) {
        // Overrides only to return this subclass type, which keeps call chains typed as
        // EffectConfig.
        super.setTextBackground(textBackground, radius, space);
        return this;
    }

    @Override
    public String toString() {
        return "EffectConfig{" +
                "hash=" + hashCode() +
                ", normal=" + normal +
                ", outlines=" + outlines +
                ", diffConfig=" + diffConfig +
                "}";
    }
}
