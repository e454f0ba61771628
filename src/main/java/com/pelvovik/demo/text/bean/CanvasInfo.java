/*
 * Holds an int type and a media path, and turns the path into a MediaObject sized to fill a canvas
 * of a given width-to-height ratio. createMediaObject returns null when no path is set or when
 * MediaObject rejects it.
 */
package com.pelvovik.demo.text.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

public class CanvasInfo {

    public int type;

    public String path;

    public CanvasInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public MediaObject createMediaObject(float ratio) {
        try {
            if (!TextUtils.isEmpty(path)) {
                MediaObject mediaObject = new MediaObject(path);
                float tmpRatio = 1f * mediaObject.getWidth() / mediaObject.getHeight();

                // Crops to fill: the longer side is pushed past 0..1 on both ends by equal
                // amounts. For a 16:9 image (about 1.778) on a square canvas (ratio 1), scale is
                // (1 - 0.5625) / 2 = 0.21875, giving (-0.21875, 0, 1.21875, 1).
                if (tmpRatio > ratio) {
                    float scale = (1f - ratio / tmpRatio) / 2f;
                    RectF rectF = new RectF(-scale, 0, 1 + scale, 1);
                    mediaObject.setShowRectF(rectF);
                } else {
                    // Taller media spreads past the top and bottom instead; when the ratios match,
                    // scale is 0 and the rect stays at 0..1.
                    float scale = (1f - tmpRatio / ratio) / 2f;
                    RectF rectF = new RectF(0, -scale, 1, 1 + scale);
                    mediaObject.setShowRectF(rectF);
                }
                return mediaObject;
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getPath() {
        return path;
    }


    public void setType(int type) {
        this.type = type;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
