/*
 * Draws a plain rectangle outline sized from the key frame, with a rotate handle bitmap under it.
 * drawShape fills shapeBounds and drawHandles reads it, so drawShape must run first in a frame.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MaskObject;

/**
 * 矩形形状
 */
public class ShapeRender extends MaskRender {
    public final RectF shapeBounds = new RectF();

    public ShapeRender(Context context) {
        super(context);
    }

    /**
     * 边框手柄
     *
     * @param canvas 画布
     */
    @Override
    public void drawHandles(Canvas canvas) {
        if (viewRect.isEmpty() || keyFrame == null) {
            return;
        }
        float mid = rotateBitmap.getWidth() * 0.5f;
        rotateRect.set(shapeBounds.centerX() - mid, shapeBounds.bottom + 16, shapeBounds.centerX() + mid,
                shapeBounds.bottom + 16 + rotateBitmap.getHeight());
        canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
    }

    /**
     * 绘制形状边框
     *
     * @param canvas 画布
     */
    @Override
    public void drawShape(Canvas canvas) {
        if (viewRect.isEmpty()) {
            return;
        }
        MaskObject.KeyFrame keyFrame = this.keyFrame;
        if (keyFrame == null) {
            return;
        }
        BaseVirtual.SizeF originSize = keyFrame.getSize();
        float sw = maskRect.width();
        float vw = viewRect.width();
        float sh = maskRect.height();
        float vh = viewRect.height();
        // Both sides are scaled by the smaller of the mask's pixel width and height, which keeps
        // the key frame's aspect ratio whatever the view's shape. A full mask in a 1000 x 800 view
        // with size 0.5 x 0.5 gives 400 x 400.
        float size = Math.min(sw * vw, sh * vh);
        float w = originSize.getWidth() * size;
        float h = originSize.getHeight() * size;
        shapeBounds.set(centerPoint.x - w / 2, centerPoint.y - h / 2, centerPoint.x + w / 2,
                centerPoint.y + h / 2);
        canvas.drawRect(shapeBounds, strokePaint);
    }

    @Override
    public boolean isScalable() {
        return true;
    }

    @Override
    public boolean isRotatable() {
        return true;
    }
}
