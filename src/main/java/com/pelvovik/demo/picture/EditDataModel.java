/*
 * Holds one picture's edit state: tone values, transform values (scale, translate, rotation,
 * pivot, flips), an optional crop rectangle, the canvas size and three lists of overlay items. The
 * list setters and the copy methods both duplicate every element, using copy constructors for
 * DoodleInfo and SubtitleInfo and copy() for StickerInfo, so callers and the model never share
 * item objects through these methods. release recycles and drops the doodles and subtitles,
 * leaving those fields null, so it has to be the last call made on an instance.
 */
package com.pelvovik.demo.picture;

import android.graphics.Color;
import android.graphics.RectF;

import com.pelvovik.demo.picture.model.DoodleInfo;
import com.pelvovik.demo.picture.model.StickerInfo;
import com.pelvovik.demo.picture.model.SubtitleInfo;

import java.util.ArrayList;

public class EditDataModel {
    public float alpha = 0.f;
    public float brightness = 0.f;
    public int blendMode = 0;
    public float saturation = 1.f;
    public float hue = 0.f;
    public float sharpness = 1.f;

    public float scaleX = 1.f, scaleY = 1.f;
    public float translateX = 0.f, translateY = 0.f;
    public float shadow = 0.f;

    // Sticker
    public ArrayList stickers;
    /**
     * These are raw lists. Elements are cast to DoodleInfo, StickerInfo or SubtitleInfo when read,
     * so an element of any other type fails with ClassCastException in the copy, set and release
     * methods.
     */
    public ArrayList doodles;

    //subtitle
    public ArrayList subtitles;

    public float rotation = 0.f;
    public float scale = 1.f;

    public float pivotX = .5f;
    public float pivotY = .5f;

    public RectF cropRect;
    public int canvasWidth;
    public int canvasHeight;
    public int color = Color.BLACK;
    public boolean flipX = false;
    public boolean flipY = false;

    public EditDataModel() {
        stickers = new ArrayList();
        doodles = new ArrayList();
        subtitles = new ArrayList();
    }


    public float getRotation() {
        return rotation;
    }

    public int getColor() {
        return color;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    /**
     * The rect from 0,0 to 1,1 is created on the first read, and that same instance is returned
     * afterwards. Changing the returned rect therefore changes the model.
     */
    public RectF getCropRect() {

        if (cropRect == null) {
            cropRect = new RectF(0, 0, 1, 1);
        }

        return cropRect;
    }

    public ArrayList copyDoodles() {
        ArrayList doodleInfoList = new ArrayList();

        for (int i = 0; i < doodles.size(); i++) {
            DoodleInfo doodleInfo = (DoodleInfo) doodles.get(i);
            doodleInfoList.add(new DoodleInfo(doodleInfo));
        }

        return doodleInfoList;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public float getScale() {
        return scale;
    }

    public ArrayList copyStickers() {
        ArrayList ret = new ArrayList();

        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo info = (StickerInfo) stickers.get(i);
            ret.add(info.copy());
        }
        return ret;
    }

    public ArrayList copySubtitles() {
        ArrayList copySubtitles = new ArrayList();

        for (int i = 0; i < subtitles.size(); i++) {
            SubtitleInfo info = (SubtitleInfo) subtitles.get(i);
            copySubtitles.add(new SubtitleInfo(info));
        }
        return copySubtitles;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    /**
     * Each doodle is recycled before the list is cleared. doodles and subtitles then become null,
     * so copyDoodles, copySubtitles, setDoodles and setSubtitles throw NullPointerException after
     * this call; the stickers list is not touched.
     */
    public void release() {
        for (int i = 0; i < doodles.size(); i++) {
            ((DoodleInfo) doodles.get(i)).recycle();
        }
        doodles.clear();
        doodles = null;
        subtitles.clear();
        subtitles = null;
        cropRect = null;
    }

    public void setRotation(float rotation) {
        // Java's % keeps the sign of the dividend, so 725 stores 5 and -450 stores -90. Stored
        // values therefore lie in (-360, 360), not [0, 360).
        this.rotation = (rotation % 360);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * The list is cleared before the argument is read, so passing this model's own doodles list
     * leaves it empty. A null argument also just empties it.
     */
    public void setDoodles(ArrayList info) {
        doodles.clear();
        if (info != null) {
            for (int i = 0; i < info.size(); i++) {
                DoodleInfo doodleInfo = (DoodleInfo) info.get(i);
                doodles.add(new DoodleInfo(doodleInfo));
            }
        }
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public void setCanvasSize(int w, int h) {
        this.canvasWidth = w;
        this.canvasHeight = h;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Follows the same clear-then-copy rule as setDoodles, including leaving the list empty if the
     * model's own list is passed in.
     */
    public void setStickers(ArrayList info) {
        stickers.clear();
        if (info != null) {
            for (int i = 0; i < info.size(); i++) {
                StickerInfo stickerInfo = (StickerInfo) info.get(i);
                stickers.add(stickerInfo.copy());
            }
        }
    }

    /**
     * Null or empty input leaves subtitles empty. Passing this model's own list empties it,
     * because the list is cleared first.
     */
    public void setSubtitles(ArrayList subtitles) {
        this.subtitles.clear();
        if (subtitles != null && subtitles.size() > 0) {
            for (int i = 0; i < subtitles.size(); i++) {
                SubtitleInfo subtitleInfo = (SubtitleInfo) subtitles.get(i);
                this.subtitles.add(new SubtitleInfo(subtitleInfo));
            }
        }
    }
}
