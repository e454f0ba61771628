/*
 * Holds one cell of a splice layout: its outer rectangle, an optional label and tag, an inner
 * border, an optional mask, and, for each side, a connection flag plus a drag array and a
 * same-direction array. The constructor sets hasLabel from whether the label is empty, and it
 * makes effectFrame the same object as the inner border. copy() builds an independent instance
 * from new RectF copies, a copied mask and fresh copies of the eight side arrays. The copy gets
 * hasLabel and effectFrame through its own constructor, and cropRect, pointList and originRectF
 * are left unset on it.
 */
package com.pelvovik.demo.splice.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class GridInfo {
    /**
     * Final only as a reference: the RectF returned by getRect is still mutable, so changing it
     * reshapes this cell for every holder of the object.
     */
    public final RectF mRectF;
    /**
     * 是否与左边相连
     */
    public boolean l;
    /**
     * 是否与上边相连
     */
    public boolean t;
    /**
     * 是否与右边相连
     */
    public boolean r;
    /**
     * 是否与下边相连
     */
    public boolean b;
    /**
     * 支持拖拽左边,值为拖拽单元
     */
    public int[] dragL;
    /**
     * 支持拖拽上边，值为拖拽单元
     */
    public int[] dragT;
    /**
     * 支持拖拽右边，值为拖拽单元
     */
    public int[] dragR;
    /**
     * 支持拖拽下边，值为拖拽单元
     */
    public int[] dragB;
    /**
     * 支持拖拽左边,对应影响左边同边方向的单元
     */
    public int[] sameDirectionL;
    /**
     * 支持拖拽上边，对应影响上边同边方向的单元
     */
    public int[] sameDirectionT;
    /**
     * 支持拖拽右边，对应影响右边同边方向的单元
     */
    public int[] sameDirectionR;
    /**
     * 支持拖拽下边，对应影响下边同边方向的单元
     */
    public int[] sameDirectionB;
    /**
     * 内部外框
     */
    public RectF mInnerBorder;


    /**
     * Set once in the constructor from the label, so assigning label later does not update this
     * flag.
     */
    public boolean hasLabel = false;

    public String label, tag;
    public MaskMaterial maskMaterial;

    /**
     * Raw list that is assigned only through setPointList, which rejects lists with fewer than
     * three entries.
     */
    public List pointList;
    /**
     * 裁剪区域
     */
    public RectF cropRect;
    /**
     * effectFrame starts as the very object held in mInnerBorder, so a change to one shows in the
     * other until either field is reassigned.
     */
    public RectF originRectF, effectFrame;

    public GridInfo(RectF rectF, String label, String tag, RectF innerBorder, MaskMaterial maskMaterial) {
        this.mRectF = rectF;
        this.label = label;
        this.tag = tag;
        // TextUtils.isEmpty treats both null and "" as empty, so either gives a cell without a
        // label.
        this.hasLabel = !TextUtils.isEmpty(label);
        mInnerBorder = innerBorder;
        // This shares the reference rather than copying it.
        effectFrame = innerBorder;
        this.maskMaterial = maskMaterial;
    }

    public void setDragT(int[] dragT) {
        this.dragT = dragT;
    }

    public void setL(boolean l) {
        this.l = l;
    }

    public void setPointList(List pointList) {
        // A null list or one with 0 to 2 entries is ignored, and the list set earlier stays in
        // place.
        if (pointList == null || pointList.size() < 3) {
            return;
        }
        this.pointList = pointList;
    }

    public void setR(boolean r) {
        this.r = r;
    }

    public void setT(boolean t) {
        this.t = t;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    /**
     * The mask is copied only when present, so a cell without a mask gives a copy without one.
     */
    public GridInfo copy() {
        MaskMaterial mask = null;
        if (maskMaterial != null) {
            mask = maskMaterial.copy();
        }
        // The copy receives a new RectF built from mInnerBorder, and its constructor points the
        // copy's effectFrame at that new rectangle, not at this one's.
        GridInfo gridInfo = new GridInfo(new RectF(mRectF), label, tag, new RectF(mInnerBorder), mask);
        gridInfo.l = l;
        gridInfo.t = t;
        gridInfo.r = r;
        gridInfo.b = b;
        gridInfo.dragL = copyArray(dragL);
        gridInfo.dragT = copyArray(dragT);
        gridInfo.dragR = copyArray(dragR);
        gridInfo.dragB = copyArray(dragB);
        gridInfo.sameDirectionL = copyArray(sameDirectionL);
        gridInfo.sameDirectionT = copyArray(sameDirectionT);
        gridInfo.sameDirectionR = copyArray(sameDirectionR);
        gridInfo.sameDirectionB = copyArray(sameDirectionB);
        return gridInfo;
    }

    /**
     * Null stays null; otherwise a same-length array is filled by System.arraycopy, e.g. {2, 5}
     * becomes a new {2, 5}, so edits to the copy do not reach this cell.
     */
    public final int[] copyArray(int[] array) {
        if (array != null) {
            int[] s = new int[array.length];
            System.arraycopy(array, 0, s, 0, array.length);
            return s;
        }
        return null;
    }

    public int[] getSameDirectionB() {
        return sameDirectionB;
    }

    public int[] getSameDirectionL() {
        return sameDirectionL;
    }

    public int[] getSameDirectionR() {
        return sameDirectionR;
    }

    public int[] getSameDirectionT() {
        return sameDirectionT;
    }

    public int[] getDragB() {
        return dragB;
    }

    public int[] getDragL() {
        return dragL;
    }

    public int[] getDragR() {
        return dragR;
    }

    public int[] getDragT() {
        return dragT;
    }

    public RectF getInnerBorder() {
        return mInnerBorder;
    }

    public MaskMaterial getMaskMaterial() {
        return maskMaterial;
    }

    public RectF getRect() {
        return mRectF;
    }

    public RectF getCropRect() {
        return cropRect;
    }

    public RectF getOriginRectF() {
        return originRectF;
    }

    public RectF getEffectFrame() {
        return effectFrame;
    }

    public boolean isB() {
        return b;
    }

    public boolean isL() {
        return l;
    }

    public boolean isR() {
        return r;
    }

    public boolean isT() {
        return t;
    }

    public void setSameDirectionB(int[] sameDirectionB) {
        this.sameDirectionB = sameDirectionB;
    }

    public void setSameDirectionL(int[] sameDirectionL) {
        this.sameDirectionL = sameDirectionL;
    }


    @Override
    public String toString() {
        // Prints the rectangles, side flags and all eight arrays through Arrays.toString; label,
        // tag, mask and crop are not included.
        return "GridInfo{" +
                "mRectF=" + mRectF +
                ", l=" + l +
                ", t=" + t +
                ", r=" + r +
                ", b=" + b +
                ", dragL=" + Arrays.toString(dragL) +
                ", dragT=" + Arrays.toString(dragT) +
                ", dragR=" + Arrays.toString(dragR) +
                ", dragB=" + Arrays.toString(dragB) +
                ", sameDirectionL=" + Arrays.toString(sameDirectionL) +
                ", sameDirectionT=" + Arrays.toString(sameDirectionT) +
                ", sameDirectionR=" + Arrays.toString(sameDirectionR) +
                ", sameDirectionB=" + Arrays.toString(sameDirectionB) +
                ", mInnerBorder=" + mInnerBorder +
                '}';
    }

    public void setSameDirectionR(int[] sameDirectionR) {
        this.sameDirectionR = sameDirectionR;
    }

    public void setSameDirectionT(int[] sameDirectionT) {
        this.sameDirectionT = sameDirectionT;
    }


    public void setB(boolean b) {
        this.b = b;
    }

    public void setDragB(int[] dragB) {
        this.dragB = dragB;
    }

    public void setDragL(int[] dragL) {
        this.dragL = dragL;
    }

    public void setDragR(int[] dragR) {
        this.dragR = dragR;
    }
}
