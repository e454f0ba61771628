/*
 * Draws the mirror mask overlay: two parallel horizontal lines at equal distances above and below
 * the center point, with a rotate handle bitmap under the lower line. Both methods derive the gap
 * between the lines the same way from the key frame size, so the two formulas must stay in step.
 * Each method returns without drawing when the view rect is empty or there is no key frame.
 */
package com.pelvovik.ui.mask;

import android.content.Context;
import android.graphics.Canvas;

import com.alvaza.BaseVirtual;
import com.alvaza.models.MaskObject;

/**
 * 镜像形状
 *
 */
public class MirrorRender extends MaskRender {
    public MirrorRender(Context context) {
        super(context);
    }

    @Override
    public void drawHandles(Canvas canvas) {
        if (viewRect.isEmpty()) {
            return;
        }
        MaskObject.KeyFrame keyFrame = this.keyFrame;
        if (keyFrame == null) {
            return;
        }
        BaseVirtual.SizeF originSize = keyFrame.getSize();
        float width = rotateBitmap.getWidth() * 0.5f;
        float sh = maskRect.height();
        float vh = viewRect.height();
        // The gap is the larger key frame side scaled by mask height and then view height; size
        // 0.4 x 0.2, mask height 0.5 and view height 800 give 160.
        float h = Math.max(originSize.getWidth(), originSize.getHeight()) * sh * vh;
        // The top sits half a bitmap width below the lower line, and the placeholder bottom of 0
        // is replaced next. With h 160, a 40 px bitmap and center y 300, top is 400.
        rotateRect.set(centerPoint.x - width, centerPoint.y + h / 2 + width, centerPoint.x + width, 0);
        rotateRect.bottom = rotateRect.top + rotateBitmap.getHeight();
        canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
    }

    /**
     * 绘制水平镜像线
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
        float sh = maskRect.height();
        float vh = viewRect.height();
        float h = Math.max(originSize.getWidth(), originSize.getHeight()) * sh * vh;
        // The half length is the view's diagonal, so each line always spans at least that far on
        // both sides of the center.
        float w = (float) Math.sqrt(Math.pow(viewRect.width(), 2) + Math.pow(viewRect.height(), 2));
        canvas.drawLine(centerPoint.x - w, centerPoint.y - h / 2, centerPoint.x + w, centerPoint.y - h / 2, strokePaint);
        canvas.drawLine(centerPoint.x - w, centerPoint.y + h / 2, centerPoint.x + w, centerPoint.y + h / 2, strokePaint);
    }

    @Override
    public boolean isRotatable() {
        return true;
    }
}
