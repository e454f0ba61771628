/*
 * Holds settings for drawing a mask frame: three on/off bits packed into flags, several float
 * tuning values and a blend mode. Each flag setter sets or clears one bit and returns this, so
 * calls can be chained. The constructor turns the vertical flip on, so a new config starts with
 * flags equal to 1.
 */
package com.alvaza.models;

/**
 * vecore内部用于绘制异形掩码的配置信息 . 此配置信息为提供了较为简单的配置内容，复杂度较高的配置内容，
 * 请根据绘制的内容，在调整配置时，请 反复确认绘制的内容
 */
public class ExtraDrawMaskFilterConfig {
    /**
     * The three flags use bits 0, 1 and 2 of flags. Example: the default config after
     * setRevert(true) has flags 3.
     */
    private final static int FLAG_FLIP_Y = 1;
    private final static int FLAG_REVERT = 1 << 1;
    private final static int FLAG_GRAY_MODE = 1 << 2;
    /**
     * 变更混合模式
     */
    public final static int BLEND_MODE_SCREEN = 0;
    public final static int BLEND_MODE_LINEAR_DODGE = 1;
    /**
     * 缺省是开启垂直翻转的，如果你所绘制的内容无需翻转，需手动调整{@link ExtraDrawMaskFilterConfig#setFlipY(boolean)}
     */
    public int flags;

    /**
     * 反向参考范围
     */
    public float sigmaSpace = 5f;
    /**
     * 边缘强度
     */
    public float sigmaColor = 1.5f;
    /**
     * 暗部的覆盖范围
     */
    public float coverageMin = 0.14f;
    /**
     * 亮部的覆盖范围
     */
    public float coverageMax = 0.75f;
    /**
     * 边缘柔和
     */
    public float lightWrapping = 0.05f;
    /**
     * Left at 0 by default, which is BLEND_MODE_SCREEN.
     */
    public int blendMode;

    public ExtraDrawMaskFilterConfig() {
        setFlipY(true);
    }

    /**
     * Changes only the flip bit and leaves the other bits as they are.
     */
    public ExtraDrawMaskFilterConfig setFlipY(boolean flipY) {
        if (flipY) {
            this.flags |= FLAG_FLIP_Y;
        } else {
            this.flags &= ~FLAG_FLIP_Y;
        }
        return this;
    }

    public ExtraDrawMaskFilterConfig setRevert(boolean revert) {
        if (revert) {
            this.flags |= FLAG_REVERT;
        } else {
            this.flags &= ~FLAG_REVERT;
        }
        return this;
    }

    public ExtraDrawMaskFilterConfig setGrayMode(boolean gray) {
        if (gray) {
            this.flags |= FLAG_GRAY_MODE;
        } else {
            this.flags &= ~FLAG_GRAY_MODE;
        }
        return this;
    }
}
