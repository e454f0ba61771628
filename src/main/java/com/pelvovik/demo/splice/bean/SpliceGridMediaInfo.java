/*
 * Pairs one layout cell with the media shown in it and tracks that media's clip rectangle,
 * rotation angle, scale and dirty and selected flags. updateClipRect asks ViewHelper for a crop
 * based on the media size, the angle and the cell rectangle, and writes the result into clipRect
 * in place. applyToMedia then pushes the angle and clipRect to the MediaObject. The flip, clip and
 * apply methods dereference the media object, and updateClipRect also needs the grid info, so
 * those setters must run first.
 */
package com.pelvovik.demo.splice.bean;

import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.demo.splice.helper.ViewHelper;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

public class SpliceGridMediaInfo {
    public GridInfo mGridInfo;
    /**
     * 内部矩形
     */
    public RectF innerRect;
    public MediaObject mMediaObject;
    /**
     * 裁剪区域
     */
    public RectF clipRect = new RectF();
    public RectF tempClipRect;
    /**
     * Starts at 100; updateClipRect takes its scale as a parameter and does not read this field.
     */
    public int scale = 100;
    public int angle = 0;
    /**
     * 媒体是否有变动
     */
    public boolean dirty;
    /**
     * 选择状态
     */
    public boolean selected;

    public GridInfo getGridInfo() {
        return mGridInfo;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setGridInfo(GridInfo gridInfo) {
        this.mGridInfo = gridInfo;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mMediaObject = mediaObject;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public RectF getClipRect() {
        return clipRect;
    }

    public void setClipRect(RectF clipRect) {
        this.clipRect = clipRect;
    }

    public RectF getTempClipRect() {
        return tempClipRect;
    }

    public void setTempClipRect(RectF tempClipRect) {
        this.tempClipRect = tempClipRect;
    }

    public boolean isFlipVertical() {
        FlipType type = getMediaObject().getFlipType();
        // The combined flip type counts for both the vertical and the horizontal check.
        return type == FlipType.FLIP_TYPE_VERTICAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
    }

    public boolean isFlipHorizontal() {
        FlipType type = getMediaObject().getFlipType();
        return type == FlipType.FLIP_TYPE_HORIZONTAL || type == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
    }

    public int getScale() {
        return scale;
    }

    public int getAngle() {
        return angle;
    }

    public boolean isSideways() {
        // Only exactly 90 or 270 counts: setAngle(450) stores 90, which is sideways, but
        // setAngle(-90) stores -90 because Java's % keeps the sign, which is not.
        return angle == 90 || angle == 270;
    }

    public void updateClipRect(float scale) {
        // The computed integer Rect is copied into the existing clipRect, so anyone holding that
        // object sees the new crop.
        Rect rect = ViewHelper.computeClipRect(scale, angle, getMediaObject().getWidth(), getMediaObject().getHeight(), mGridInfo.getRect());
        clipRect.set(rect);
    }

    public final void setAngle(int angle) {
        this.angle = angle % 360;
    }


    /**
     * The dirty and selected flags are cleared together with the new angle, as for a freshly
     * placed media.
     */
    public void resetWithAngle(int angle) {
        this.dirty = false;
        this.selected = false;
        setAngle(angle);
    }

    public void applyToMedia() {
        getMediaObject().setAngle(angle);
        // Hands over the clipRect object itself.
        getMediaObject().setClipRectF(getClipRect());
    }

    public void clear() {
    }

    @Override
    public String toString() {
        return "SpliceGridMediaInfo{" +
                "mGridInfo=" + mGridInfo +
                ", mMediaObject=" + mMediaObject +
                ", clipRectF=" + clipRect +
                '}';
    }

    public void setInnerRect(RectF innerRect) {
        this.innerRect = innerRect;
    }

    public RectF getInnerRect() {
        return innerRect;
    }
}
