/*
 * Tests whether a pip's on-screen bounds meet a touch rectangle given in coordinates normalized to
 * the video container (0 to 1 on each axis). Each of the four supported pip kinds has its own
 * branch: its rectangle is rotated about its center by the pip's angle (negated for all but
 * doodles), and the axis-aligned bounds of the result are compared with touchRect. Pixel
 * rectangles are first converted to normalized units where needed. Any other pip kind reports no
 * hit.
 */
package com.pelvovik.activity.lite.helper;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.caption.BaseTextTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;

import java.util.Objects;

public class NearFind {
    /**
     * Returns true from the first branch whose rotated bounds reach down to touchRect's top edge
     * and overlap it horizontally. The container must already be laid out, since a zero width or
     * height makes the normalized values non-finite.
     */
    public static boolean isPipIntersecting(VideoHandlerListener videoHandler, RectF touchRect, IPip pip) {
        Objects.toString(touchRect);
        Matrix matrix = new Matrix();
        // 获取视频容器尺寸（用于归一化坐标）
        View container = videoHandler.getContainer();
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();

        if (pip instanceof DoodleInfo) {
            DoodleInfo lion = (DoodleInfo) pip;
            RectF rectF = lion.getShowRectF();
            matrix.postRotate(lion.getAngle() , rectF.centerX() , rectF.centerY());
            RectF pipRect = new RectF();
            // mapRect yields the axis-aligned box around the rotated rectangle, so that box is
            // what gets tested: a 100 by 100 square turned 45 degrees covers about 141 by 141.
            matrix.mapRect(pipRect,rectF);

            if (pipRect.bottom >= touchRect.top && pipRect.left <= touchRect.right && pipRect.right >= touchRect.left) {
                // 碰撞！
                return true;
            }
        } else if (pip instanceof GraffitiInfo) {

            GraffitiInfo lion = (GraffitiInfo) pip;
            RectF rect = lion.getLiteObject().getShowRectF();

            matrix.reset();
            matrix.postRotate(-lion.getLiteObject().getAngle(), rect.centerX(), rect.centerY());
            RectF pipRect = new RectF();
            matrix.mapRect(pipRect, rect);

            if (pipRect.bottom >= touchRect.top && pipRect.left <= touchRect.right && pipRect.right >= touchRect.left) {
                // 碰撞！
                return true;
            }
        } else if (pip instanceof StickerInfo) {

            StickerInfo sticker = (StickerInfo) pip;
            // Sticker rectangles are in container pixels, so the rotated bounds are divided by the
            // container size below; for example, left 200 in a 1000-pixel-wide container becomes
            // 0.2.
            RectF rect = sticker.getRectOriginal();

            matrix.reset();
            matrix.postRotate(-sticker.getRotateAngle(), rect.centerX(), rect.centerY());
            RectF pipRect = new RectF();
            matrix.mapRect(pipRect, rect);
            pipRect.toString();
            // 归一化坐标用于比较
            float normalizedLeft = pipRect.left / containerWidth;
            float normalizedRight = pipRect.right / containerWidth;
            float normalizedTop = pipRect.top / containerHeight;
            float normalizedBottom = pipRect.bottom / containerHeight;
            if (normalizedBottom >= touchRect.top && normalizedLeft <= touchRect.right && normalizedRight >= touchRect.left) {
                // 碰撞！
                return true;
            }
        } else if (pip instanceof WordInfoExt) {

            BaseTextTemplateInfo word = (WordInfoExt) pip;

            // 转换为像素坐标
            RectF rect = new RectF(word.getShowRectF());
            rect.left *= containerWidth;
            rect.right *= containerWidth;
            rect.top *= containerHeight;
            rect.bottom *= containerHeight;

            matrix.reset();
            matrix.postRotate(-word.getAngle(), rect.centerX(), rect.centerY());
            RectF pipRect = new RectF();
            matrix.mapRect(pipRect, rect);
            // 归一化坐标用于比较
            pipRect.left /= containerWidth;
            pipRect.right /= containerWidth;
            pipRect.top /= containerHeight;
            pipRect.bottom /= containerHeight;

            pipRect.toString();
            rect.toString();
            Objects.toString(touchRect);
            if (pipRect.bottom >= touchRect.top && pipRect.left <= touchRect.right && pipRect.right >= touchRect.left) {
                // 碰撞！
                return true;
            }
        }

        return false;
    }


}
