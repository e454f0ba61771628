/*
 * Computes where a media clip should appear in the preview, as a rectangle in fractions of the
 * video size. The aspect ratio comes from the crop rect when it is non-empty, and otherwise from
 * the pixel size, inverted for a 90 or 270 angle. A 90 or 270 show angle gets its own fitting and
 * normalisation, while other angles go to MiscUtils.buildSizeInPreview.
 */
package com.pelvovik.handler;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

public class MediaAnimHandler {

    public static RectF computeShowRect(MediaObject media, int videoWidth, int videoHeight) {
        float aspectRatio;
        RectF crop = media.getClipRectF();

        if (crop != null && !crop.isEmpty()) aspectRatio = crop.width() / crop.height();
        else {
            // For example, a 1920x1080 source with angle 90 gives 1080/1920 = 0.5625.
            aspectRatio = (1.0f * media.getWidth()) / (1.0f * media.getHeight());
            if (media.getAngle() == 90 || media.getAngle() == 270)
                aspectRatio = 1 / aspectRatio;
        }

        Rect projectRect = new Rect(0, 0, videoWidth, videoHeight);

        if (media.getShowAngle() == 90 || media.getShowAngle() == 270) {
            //处理旋转角度为90或270的情况
            Rect rotatedRect = MiscUtils.buildSize(aspectRatio, projectRect);
            // The rect is shown turned a quarter, so its width must fit the project height and its
            // height the project width; the smaller factor keeps both inside.
            float scaleX = (float) projectRect.height() / rotatedRect.width();
            float scaleY = (float) projectRect.width() / rotatedRect.height();
            float scale = Math.min(scaleX, scaleY);
            RectF showRect = MiscUtils.zoomRectF(new RectF(rotatedRect), scale, scale);

            // showRect 属性用于控制预览时素材的展示区域, 其值是一个 RectF结构 rect, 它的值是相对于预览区域的百分比区间 [0-1]
            showRect.left = showRect.left / (float) projectRect.width();
            showRect.right = showRect.right / (float) projectRect.width();
            showRect.top = showRect.top / (float) projectRect.height();
            showRect.bottom = showRect.bottom / (float) projectRect.height();
            return showRect;
        } else {
            return MiscUtils.buildSizeInPreview(aspectRatio, projectRect);
        }
    }
}
