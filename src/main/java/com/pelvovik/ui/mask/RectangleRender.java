/*
 * Draws a rectangular mask outline with rounded corners, plus its rotate, top, right and corner
 * handle bitmaps. drawShape computes rectBounds and cornerRadius, and drawHandles reads both to
 * place each handle 16 px outside the rectangle. drawShape must therefore run first in a frame for
 * the handles to match the current outline.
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
public class RectangleRender extends MaskRender {
    public RectF rectBounds = new RectF();
    public float cornerRadius;

    public RectangleRender(Context context) {
        super(context);
    }

    /**
     * 旋转按钮 ，宽高缩放按钮 ，圆角 半径按钮
     * @param canvas 画布
     */
    @Override
    public void drawHandles(Canvas canvas) {
        if (viewRect.isEmpty() || keyFrame == null) {
            return;
        }
        float mid = rotateBitmap.getWidth() * 0.5f;
        rotateRect.set(rectBounds.centerX() - mid, rectBounds.bottom + 16, rectBounds.centerX() + mid,
                rectBounds.bottom + 16 + rotateBitmap.getHeight());
        canvas.drawBitmap(rotateBitmap, null, rotateRect, null);


        mid = topBitmap.getWidth() * 0.5f;
        topRect.set(rectBounds.centerX() - mid, rectBounds.top - topBitmap.getHeight() - 16, rectBounds.centerX() +
                mid, rectBounds.top - 16);
        canvas.drawBitmap(topBitmap, null, topRect, null);

        mid = rightBitmap.getWidth() * 0.5f;
        rightRect.set(rectBounds.right + 16, rectBounds.centerY() - mid, rectBounds.right + 16 + rightBitmap.getWidth()
                , rectBounds.centerY() + mid);
        canvas.drawBitmap(rightBitmap, null, rightRect, null);

        // On a rounded corner, the arc point at 45 degrees lies r(1 - 1/√2) inside the bounding
        // corner on each axis. Two thirds of that sets the corner handle's offset, so r 50 gives
        // about 9.8 px.
        float distance = (float) ((1 - 1 / Math.sqrt(2)) * cornerRadius) / 3 * 2;
        cornerRect.set(rectBounds.left - distance - 16 - cornerBitmap.getWidth(),
                rectBounds.top - distance - 16 - cornerBitmap.getHeight(),
                rectBounds.left - distance - 16,
                rectBounds.top - distance - 16);
        canvas.drawBitmap(cornerBitmap, null, cornerRect, null);
    }

    /**
     * 绘制圆角矩形边框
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
        float w = originSize.getWidth() * sw * vw, sh = maskRect.height(), vh = viewRect.height(),
                h = originSize.getHeight() * sh * vh;
        // The rectangle is the key frame size scaled by mask and view size, centered on
        // centerPoint.
        rectBounds.set(centerPoint.x - w / 2, centerPoint.y - h / 2, centerPoint.x + w / 2,
                centerPoint.y + h / 2);
        // The radius is the key frame fraction times half the shorter side, so 1 fully rounds the
        // short sides; 400 x 200 with 0.5 gives 50.
        if (w > h) {
            cornerRadius = this.keyFrame.getCornerRadius() * h / 2;
        } else {
            cornerRadius = this.keyFrame.getCornerRadius() * w / 2;
        }
        canvas.drawRoundRect(rectBounds, cornerRadius, cornerRadius, strokePaint);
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
