/*
 * Holds the beauty settings for one detected face: its index, a scale, its bounding rectangle,
 * landmark points, and sixteen float adjustment values. The constructor takes its own copies of
 * the rectangle and points, so later changes to the caller's arrays do not reach this object.
 * Callers set the adjustment values through setters or the public fields. resetAll and
 * resetBlushContrast each clear a disjoint subset of the values, and together they zero all
 * sixteen. copyFrom transfers only the adjustment values between faces and leaves identity and
 * geometry alone.
 */
package com.dalrivio.publik.fragment.beauty.bean;

import android.graphics.PointF;
import android.graphics.RectF;

public class BeautyFaceInfo {
    public final float scale;
    public final int faceIndex;
    /**
     * Always non-null after construction: a null argument becomes a zero-length array.
     */
    public final PointF[] points;
    /**
     * Final, so the instance never changes; the constructor copies into it, and a null argument
     * leaves it as the empty rectangle (0,0,0,0).
     */
    public final RectF faceRect = new RectF();
    /**
     * Every adjustment starts at 0, whether or not it has an explicit initializer, because Java
     * zeroes float fields.
     */
    public float smooth = 0, whiten, ruddy, faceSlim, chinSlim, noseSlim, eyeEnlarge, foreheadSize, eyeBrighten, teethWhiten, skinTone, lipColor, sharpen, contrast = 0, blush = 0, mouthSize;

    public BeautyFaceInfo(int faceIndex, float scale, RectF faceRect, PointF[] points) {
        this.faceIndex = faceIndex;
        this.scale = scale;
        this.points = copyPoints(points);

        // The rectangle's coordinates are copied into the owned field rather than the reference
        // being kept.
        if (faceRect != null)
            this.faceRect.set(faceRect);
    }

    public void setSmooth(float smooth) {
        this.smooth = smooth;
    }

    public void setEyeEnlarge(float eyeEnlarge) {
        this.eyeEnlarge = eyeEnlarge;
    }

    public void setForeheadSize(float foreheadSize) {
        this.foreheadSize = foreheadSize;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public void setLipColor(float lipColor) {
        this.lipColor = lipColor;
    }

    public void setFaceSlim(float faceSlim) {
        this.faceSlim = faceSlim;
    }

    public void setChinSlim(float chinSlim) {
        this.chinSlim = chinSlim;
    }

    public void setNoseSlim(float noseSlim) {
        this.noseSlim = noseSlim;
    }

    public void setBlush(float blush) {
        this.blush = blush;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getRuddy() {
        return ruddy;
    }

    public float getWhiten() {
        return whiten;
    }

    public float getEyeBrighten() {
        return eyeBrighten;
    }

    public float getSkinTone() {
        return skinTone;
    }

    public float getMouthSize() {
        return mouthSize;
    }

    public float getTeethWhiten() {
        return teethWhiten;
    }

    public float getSmooth() {
        return smooth;
    }

    public float getEyeEnlarge() {
        return eyeEnlarge;
    }

    public float getForeheadSize() {
        return foreheadSize;
    }

    public float getSharpen() {
        return sharpen;
    }

    public float getLipColor() {
        return lipColor;
    }

    public float getFaceSlim() {
        return faceSlim;
    }

    public float getChinSlim() {
        return chinSlim;
    }

    public float getNoseSlim() {
        return noseSlim;
    }

    public float getBlush() {
        return blush;
    }

    public float getContrast() {
        return contrast;
    }

    /**
     * Makes a deep copy by building a new PointF for each entry. Every element must be non-null,
     * since x and y are read from each one.
     */
    public final PointF[] copyPoints(PointF[] points) {
        if (points == null) {
            return new PointF[0];
        } else {
            PointF[] ret = new PointF[points.length];

            for (int i = 0; i < points.length; ++i) {
                ret[i] = new PointF(points[i].x, points[i].y);
            }

            return ret;
        }
    }

    /**
     * Zeroes exactly the two values that resetAll leaves untouched, so a caller can clear them on
     * their own.
     */
    public void resetBlushContrast() {
        blush = 0;
        contrast = 0;
    }

    /**
     * Resets all beauty values except blush and contrast.
     */
    public void resetAll() {
        smooth = 0;
        whiten = 0;
        ruddy = 0;
        eyeEnlarge = 0;
        foreheadSize = 0;
        sharpen = 0;
        lipColor = 0;
        faceSlim = 0;
        chinSlim = 0;
        noseSlim = 0;
        skinTone = 0;
        mouthSize = 0;
        eyeBrighten = 0;
        teethWhiten = 0;
    }

    public void setRuddy(float ruddy) {
        this.ruddy = ruddy;
    }

    public void setWhiten(float whiten) {
        this.whiten = whiten;
    }

    public void setEyeBrighten(float eyeBrighten) {
        this.eyeBrighten = eyeBrighten;
    }

    public void setSkinTone(float skinTone) {
        this.skinTone = skinTone;
    }

    public void setMouthSize(float mouthSize) {
        this.mouthSize = mouthSize;
    }

    public void setTeethWhiten(float teethWhiten) {
        this.teethWhiten = teethWhiten;
    }

    /**
     * Copies all sixteen adjustment values from info. faceIndex, scale, faceRect and points stay
     * as they are, so a face can take another face's settings while keeping its own geometry. A
     * null argument is ignored.
     */
    public void copyFrom(BeautyFaceInfo info) {
        if (info == null)
            return;
        smooth = info.getSmooth();
        whiten = info.getWhiten();
        ruddy = info.getRuddy();
        eyeEnlarge = info.getEyeEnlarge();
        chinSlim = info.getChinSlim();
        faceSlim = info.getFaceSlim();
        noseSlim = info.getNoseSlim();
        mouthSize = info.getMouthSize();
        eyeBrighten = info.getEyeBrighten();
        teethWhiten = info.getTeethWhiten();
        skinTone = info.getSkinTone();
        sharpen = info.getSharpen();
        foreheadSize = info.getForeheadSize();
        lipColor = info.getLipColor();
        blush = info.getBlush();
        contrast = info.getContrast();
    }
}
