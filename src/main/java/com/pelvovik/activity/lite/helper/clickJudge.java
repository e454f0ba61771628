/*
 * Finds which pip, if any, lies under a touch point given in container pixels. The pip list is
 * walked from its last entry to its first, skipping the currently selected pip. The first pip
 * whose rotated rectangle contains the point is returned, or null when none does. Rather than
 * rotating each rectangle, the point is rotated about the rectangle's center by the negative of
 * the pip's angle and tested against the unrotated rectangle.
 */
package com.pelvovik.activity.lite.helper;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;

public class clickJudge {
    //获取区域对象
        public static IPip findPipAtPoint(VideoHandlerListener videoHandler, float x, float y, IPip selectedPip) {
            Matrix matrix = new Matrix();
            // 获取视频容器尺寸（用于归一化坐标）
            View container = videoHandler.getContainer();
            int width = container.getWidth();
            // Needs a laid-out container; a zero width or height makes the normalized point
            // non-finite.
            int height = container.getHeight();
            float normalizedX=x/(float)width;
            float normalizedY=y/(float)height;

            PipSortList pipList = videoHandler.getParamHandler().getPipList();
            // Walking backwards means that where pips overlap, the one with the higher list index
            // wins.
            for (int i = pipList.size()-1; i >=0; i--) {
                IPip pip = pipList.get(i);
                if (pip==selectedPip){
                    continue;
                }
                if (pip instanceof DoodleInfo) {
                    DoodleInfo lion = (DoodleInfo) pip;
                    RectF rect = lion.getShowRectF();
                    matrix.setRotate(-lion.getAngle(), rect.centerX(), rect.centerY());
                    float[] ss = new float[2];
                    // Doodle, graffiti and word rectangles are normalized, so the pixel point is
                    // divided by the container size first; for example, (300, 200) in a 600 by 400
                    // container becomes (0.5, 0.5).
                    matrix.mapPoints(ss, new float[]{1f * x / width, 1f * y / height});

                    if (rect.contains(ss[0], ss[1])) {
                        return lion;
                    }

                } else if (pip instanceof GraffitiInfo) {
                    GraffitiInfo lion = (GraffitiInfo) pip;
                    RectF rect = lion.getLiteObject().getShowRectF();

                    matrix.reset();
                    matrix.setRotate(-lion.getLiteObject().getAngle(), rect.centerX(), rect.centerY());
                    float s[] = new float[2];
                    matrix.mapPoints(s, new float[]{1f * x / width, 1f * y / height});

                    if (rect.contains(s[0], s[1])) {
                        return lion;
                    }
                } else if (pip instanceof StickerInfo) {
                    StickerInfo sticker = (StickerInfo) pip;

                    RectF rect = sticker.getRectOriginal();

                    matrix.reset();
                    matrix.setRotate(-sticker.getRotateAngle(), rect.centerX(), rect.centerY());

                    float[] dst = new float[2];
                    // Sticker rectangles are in pixels, so the raw touch point is mapped without
                    // normalizing.
                    matrix.mapPoints(dst, new float[]{x, y});

                    if (rect.contains(dst[0], dst[1])) {
                        return sticker;
                    }
                } else if (pip instanceof WordInfoExt) {
                    WordInfoExt word = (WordInfoExt) pip;

                    RectF rect = word.getShowRectF();

                    matrix.reset();
                    matrix.setRotate(-word.getAngle(), rect.centerX(), rect.centerY());

                    float s[] = new float[2];
                    matrix.mapPoints(s, new float[]{1f * x / width, 1f * y / height});

                    if (rect.contains(s[0], s[1])) {
                        return word;
                    }
                }
            }
            return null;

    }
}
