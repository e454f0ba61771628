package com.pelvovik.utils.helper;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.models.caption.CaptionPagObject;
import com.pelvovik.utils.Utils;

/**
 * PAG captions (text templates made with PAG).
 */
public class PagTextHelper {

    /**
     * The caption of the PAG file at path; an empty caption when there is no path.
     */
    public static CaptionPagObject createPagObject(String path) {
        return TextUtils.isEmpty(path) ? new CaptionPagObject() : new CaptionPagObject(path);
    }

    /**
     * The show rect (0 to 1 of the preview) for a PAG caption whose content is ratio wide per
     * unit of height, placed where showRect is: same centre, as tall as showRect when showRect
     * is relatively wider than the content, else as wide. previewSize gives the preview's shape;
     * without it the preview counts as square. An empty showRect is returned as it is.
     */
    public static RectF computePagRect(float ratio, RectF showRect, Point previewSize) {
        if (showRect == null || showRect.isEmpty() || ratio <= 0 || Float.isNaN(ratio) || Float.isInfinite(ratio)) {
            return showRect;
        }
        float previewRatio = previewSize != null && previewSize.x > 0 && previewSize.y > 0
                ? previewSize.x * 1f / previewSize.y : 1f;
        float rectRatio = showRect.width() / showRect.height() * previewRatio;
        return Utils.fitRectToAspect(showRect, ratio, rectRatio, previewRatio);
    }
}
