/*
 * Holds one texture frame for extra drawing: texture id, size, rotation, flags and a 4×4 transform
 * matrix, plus an internal invoker handle. Drawing into a Bitmap or with a mask is passed to
 * static methods of ExtraDrawInvoker together with this frame.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.alvaza.models.internal.ExtraDrawInvoker;

/**
 * 额外绘制所需的数据帧.
 */
public class ExtraDrawFrame {
    /**
     * 正常的纹理数据
     */
    public static final int FRAME_TYPE_NORMAL = 0;
    /**
     * SurfaceTexture图
     */
    public static final int FRAME_TYPE_OES = 1;
    /**
     * BGRA格式图
     */
    public static final int FRAME_TYPE_BGRA = 2;

    public ExtraDrawInvoker internalObj;
    public int textureId;
    public int width, height;
    public int degress;
    public int flags;
    public float[] transforms;// 方向数据
    public ExtraDrawFrame() {
        // Starts as the 4×4 identity matrix, so a frame with no set orientation draws
        // untransformed.
        transforms = new float[16];
        Matrix.setIdentityM(transforms, 0);
    }

    public ExtraDrawFrame copy() {
        ExtraDrawFrame frame = new ExtraDrawFrame();
        // The invoker handle is shared with the copy, not duplicated.
        frame.internalObj = this.internalObj;
        frame.textureId = this.textureId;
        frame.flags = this.flags;
        frame.width = this.width;
        frame.height = this.height;
        frame.degress = degress;
        return frame;
    }

    public boolean fromMaskObject() {
        // True only when bit 0x400 of flags is set.
        return (flags & 0x400) == 0x400;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            // Drops the invoker reference before the superclass cleanup, which still runs if this
            // throws.
            internalObj = null;
        } finally {
            super.finalize();
        }
    }

    /**
     * 绘制到bitmap上
     *
     * @param bitmap 提供绘制的bitmap.
     * @return 是否有内容被写入到bitmap上.
     */
    public boolean asBitmap(Bitmap bitmap) {
        return ExtraDrawInvoker.drawExtraFrame(this, bitmap);
    }

    /**
     * 用于异形创建绘制
     *
     * @param mask   绘制的掩码信息
     * @param config 掩码绘制需要的配置
     * @return 绘制是否成功
     */
    public boolean drawFrameWithMask(ExtraDrawMaskFrame mask, ExtraDrawMaskFilterConfig config) {
        return ExtraDrawInvoker.drawMaskFrame(this, mask, config);
    }
}
