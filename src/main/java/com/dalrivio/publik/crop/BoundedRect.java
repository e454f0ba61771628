/*
 * Keeps a crop rectangle inside an image bound that is shown rotated. cropRect lives in the
 * rotated, on-screen space. cornerPoints hold the same four corners mapped back by the inverse
 * rotation into boundRect's unrotated space, where containment is tested. Every edit (move, edge
 * resize, corner resize, reset or set) builds new corners, moves them into bound space, fixes any
 * that fall outside, then calls updateCropRect to clamp them and rebuild cropRect from the corners
 * rotated forward again. Both rotations pivot on boundRect's centre.
 */
package com.dalrivio.publik.crop;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Arrays;

public class BoundedRect {
    public float rotation;
    public RectF boundRect;
    public RectF cropRect;
    /**
     * Eight floats, x then y for each corner, in bound space. Index 0 is top-left, 2 is top-right,
     * 4 is bottom-right and 6 is bottom-left, as the anchor indices in resizeEdge show.
     */
    public float[] cornerPoints;

    public BoundedRect(float rotation, RectF boundRect, RectF cropRect) {
        this.rotation = rotation;
        // Both rects are copied, so later changes to the caller's objects do not reach this state.
        this.boundRect = new RectF(boundRect);
        this.cropRect = new RectF(cropRect);

        this.cornerPoints = CropMath.getCorners(this.cropRect);
        // The corners start in screen space and are turned into bound space. cropRect is rebuilt
        // only if a corner sticks out, so a crop that already fits keeps its exact values.
        applyInverseRotation();
        if (!isCornersInside()) {
            updateCropRect();
        }
    }

    /**
     * Both getters return copies, so callers cannot change the internal rects through them.
     */
    public RectF getCropRect() {
        return new RectF(cropRect);
    }

    public RectF getBoundRect() {
        return new RectF(boundRect);
    }

    public final Matrix getRotateMatrix() {
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(rotation, boundRect.centerX(), boundRect.centerY());
        return rotateMatrix;
    }

    public final Matrix getInverseRotateMatrix() {
        Matrix inverseRotateMatrix = new Matrix();
        inverseRotateMatrix.setRotate(-rotation, boundRect.centerX(), boundRect.centerY());
        return inverseRotateMatrix;
    }

    public final boolean isCornersInside() {
        for (int i = 0; i < 8; i += 2) {
            if (!CropMath.containsInclusive(boundRect, cornerPoints[i], cornerPoints[i+1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The offset (dx, dy) is applied in screen space. The moved corners are then taken into bound
     * space and pushed back inside there.
     */
    public void moveBy(float dx, float dy) {
        Matrix inverseRotateMatrix = getInverseRotateMatrix();
        RectF movedRectBeforeRotate = new RectF(cropRect);
        movedRectBeforeRotate.offset(dx, dy);

        float[] editPoints = CropMath.getCorners(movedRectBeforeRotate);
        float[] borderPoints = CropMath.getCorners(boundRect);
        inverseRotateMatrix.mapPoints(editPoints);

        float[] offset = {0, 0};
        // First pass: each corner that is still outside, after the shift gathered so far, adds a
        // shift toward the side of boundRect that CropMath.closestSide picks. One shared offset
        // moves all four corners together, so the crop keeps its shape.
        for (int i = 0; i < editPoints.length; i += 2) {
            // outside of image
            float corX = editPoints[i] + offset[0];
            float corY = editPoints[i + 1] + offset[1];
            if (!CropMath.containsInclusive(boundRect, corX, corY)) {
                float[] cor = { corX, corY };
                float[] target = CropMath.closestSide(cor, borderPoints);
                float[] shift = GeometryMathUtils.vectorToLine(cor, target);
                offset[0] += shift[0];
                offset[1] += shift[1];
            }
        }

        // Second pass: corners the first pass left outside are clamped, and that correction is
        // folded into the same offset.
        for (int i = 0; i < editPoints.length; i += 2) {
            float corX = editPoints[i] + offset[0];
            float corY = editPoints[i + 1] + offset[1];
            if (!CropMath.containsInclusive(boundRect, corX, corY)) {
                float[] cor = { corX, corY };
                CropMath.clampPointsToRect(boundRect, cor);
                float dx1 = cor[0] - corX;
                float dy1 = cor[1] - corY;
                offset[0] += dx1;
                offset[1] += dy1;
            }
        }

        // The combined offset is applied to every corner only at this point; updateCropRect then
        // clamps any corner that is still outside.
        for (int i = 0; i < editPoints.length; i += 2) {
            editPoints[i] = editPoints[i] + offset[0];
            editPoints[i + 1] = editPoints[i + 1] + offset[1];
        }

        cornerPoints = editPoints;
        updateCropRect();
    }

    /**
     * Clamps the corner points into the bound rect and rebuilds the crop rect from the rotated corners.
     */
    public final void updateCropRect() {
        CropMath.clampPointsToRect(boundRect, cornerPoints);
        // cropRect becomes the axis-aligned box around the rotated corners, so it can be larger
        // than their shape when the rotation is not a multiple of 90 degrees.
        Matrix rotateMatrix = getRotateMatrix();
        // A copy is rotated so that cornerPoints stays in bound space.
        float[] rotatedPoints = Arrays.copyOf(cornerPoints, 8);
        rotateMatrix.mapPoints(rotatedPoints);
        cropRect = CropMath.boundingRect(rotatedPoints);
    }

    /**
     * Same steps as the constructor, but the existing RectF objects are updated in place with set.
     */
    public void reset(float rotate, RectF bound, RectF crop) {
        rotation = rotate;
        boundRect.set(bound);
        cropRect.set(crop);
        cornerPoints = CropMath.getCorners(cropRect);
        applyInverseRotation();
        if (!isCornersInside()) {
            updateCropRect();
        }
    }

    /**
     * Resizes toward targetRect while keeping the current crop's width-to-height ratio and one
     * corner fixed. targetRect must share that corner's two sides with cropRect; otherwise nothing
     * changes.
     */
    public void resizeEdge(RectF targetRect) {
        Matrix rotateMatrix = getRotateMatrix();
        Matrix inverseRotateMatrix = getInverseRotateMatrix();
        float ratio = cropRect.width() / cropRect.height();
        float[] borderPoints = CropMath.getCorners(boundRect);
        // The bound's corners are rotated into screen space so they can be intersected with the
        // screen-space target corners.
        rotateMatrix.mapPoints(borderPoints);
        float[] cropPoints = CropMath.getCorners(cropRect);
        float[] targetPoints = CropMath.getCorners(targetRect);
        int index = -1;
        // Finds the fixed corner from the sides that did not move: top and left equal gives 0, top
        // and right gives 2, bottom and right gives 4, bottom and left gives 6. The top test is
        // checked first, so it wins when both top and bottom match.
        if (cropRect.top == targetRect.top) {
            // 上边
            if (cropRect.left == targetRect.left) {
                index = 0;
            } else if (cropRect.right == targetRect.right) {
                index = 2;
            }
        } else if (cropRect.bottom == targetRect.bottom) {
            // 下边
            if (cropRect.right == targetRect.right) {
                index = 4;
            } else if (cropRect.left == targetRect.left) {
                index = 6;
            }
        }
        if (index == -1) {
            return;
        }
        // The new width starts at the target's width and is cut down by each moving corner that
        // would leave the bound. The target's own height is ignored; the height follows from the
        // ratio.
        float availDx = targetRect.width();
        for (int k = 0; k < targetPoints.length; k += 2) {
            float[] cP = {targetPoints[k], targetPoints[k + 1]};
            float[] cPCopy = Arrays.copyOf(cP, 2);
            inverseRotateMatrix.mapPoints(cPCopy);
            // Containment is tested in bound space. The fixed corner is skipped because it does
            // not move.
            if (!CropMath.containsInclusive(boundRect, cPCopy[0], cPCopy[1]) && k != index) {
                float[] targetOutside = CropMath.closestSide(cP, borderPoints);
                float[] segment = {targetPoints[k], targetPoints[k + 1], cropPoints[k], cropPoints[k + 1]};
                // Finds where the path from the target corner back to the current crop corner
                // crosses the nearest border side; if no crossing is returned, the corner's
                // current spot is used.
                float[] hitPoint = GeometryMathUtils.lineIntersection(segment, targetOutside);
                if (hitPoint == null) {
                    hitPoint = new float[] { cropPoints[k], cropPoints[k + 1]};
                }
                float dxIn = cropPoints[index];
                float dyIn = cropPoints[index + 1];
                float dxOut = hitPoint[0];
                float dyOut = hitPoint[1];

                // Candidate width from the fixed corner to the hit point: the larger of the
                // horizontal span and the vertical span scaled by the ratio. Example: ratio 2 (200
                // by 100), fixed corner at (0, 0), hit at (150, 90) gives max(150, 90 × 2 = 180) =
                // 180, so width 180 and height 90.
                float dx = Math.max(Math.abs(dxIn - dxOut), Math.abs(dyIn - dyOut) * ratio);
                if (dx < availDx) {
                    availDx = dx;
                }
            }
        }

        // The height follows from the ratio. The rect is rebuilt from cropRect, so the fixed
        // corner keeps its coordinates while the opposite sides move.
        float availDy = (availDx / ratio);
        RectF distorted = new RectF(cropRect);
        if (index == 0) {
            distorted.right = distorted.left + availDx;
            distorted.bottom = distorted.top + availDy;
        } else if (index == 2) {
            distorted.left = distorted.right - availDx;
            distorted.bottom = distorted.top + availDy;
        } else if (index == 4) {
            distorted.left = distorted.right - availDx;
            distorted.top = distorted.bottom - availDy;

        } else if (index == 6) {
            distorted.right = distorted.left + availDx;
            distorted.top = distorted.bottom - availDy;
        }
        float[] distortedPoints = CropMath.getCorners(distorted);
        // The new corners go into bound space before updateCropRect clamps them and rebuilds
        // cropRect.
        inverseRotateMatrix.mapPoints(distortedPoints);
        cornerPoints = distortedPoints;
        updateCropRect();
    }

    /**
     * A crop equal to the current one is ignored. Otherwise the given RectF itself is stored, not
     * a copy, until an update replaces it.
     */
    public void setCropRect(RectF crop) {
        if (!cropRect.equals(crop)) {
            cropRect = crop;
            cornerPoints = CropMath.getCorners(crop);
            applyInverseRotation();
            if (!isCornersInside()) {
                updateCropRect();
            }
        }
    }

    /**
     * Writes into the caller's rect instead of returning a new one.
     */
    public void copyCropRect(RectF crop) {
        crop.set(cropRect);
    }

    /**
     * Resizes freely toward targetRect without keeping a ratio. Each target corner that leaves the
     * bound pulls in its two sides to where it hits the border. Sides whose corners stay inside
     * keep targetRect's values.
     */
    public void resizeCorner(RectF targetRect) {
        Matrix rotateMatrix = getRotateMatrix();
        Matrix inverseRotateMatrix = getInverseRotateMatrix();
        float[] borderPoints = CropMath.getCorners(boundRect);
        rotateMatrix.mapPoints(borderPoints);
        float[] cropPoints = CropMath.getCorners(cropRect);
        float[] targetPoints = CropMath.getCorners(targetRect);
        RectF distortRect = new RectF(targetRect);
        for (int k = 0; k < targetPoints.length; k += 2) {
            float[] cP = {targetPoints[k], targetPoints[k + 1]};
            float[] cPCopy = Arrays.copyOf(cP, 2);
            inverseRotateMatrix.mapPoints(cPCopy);
            if (!CropMath.containsInclusive(boundRect, cPCopy[0], cPCopy[1])) {
                float[] targetOutside = CropMath.closestSide(cP, borderPoints);
                float[] segment = {targetPoints[k], targetPoints[k + 1], cropPoints[k], cropPoints[k + 1]};
                float[] hitPoint = GeometryMathUtils.lineIntersection(segment, targetOutside);
                if (hitPoint == null) {
                    hitPoint = new float[] { cropPoints[k], cropPoints[k + 1]};
                }

                // k takes only even values, so the cases 0, 2, 4 and 6 select top-left, top-right,
                // bottom-right and bottom-left. Sides only move inward: left and top take the
                // larger value, right and bottom the smaller, so a later corner cannot undo an
                // earlier cut.
                switch (k) {
                    case 0:
                    case 1:
                        // left top
                        distortRect.left = hitPoint[0] > distortRect.left ? hitPoint[0] : distortRect.left;
                        distortRect.top = hitPoint[1] > distortRect.top ? hitPoint[1] : distortRect.top;
                        break;
                    case 2:
                    case 3:
                        // right top
                        distortRect.right = hitPoint[0] < distortRect.right ? hitPoint[0] : distortRect.right;
                        distortRect.top = hitPoint[1] > distortRect.top ? hitPoint[1] : distortRect.top;
                        break;

                    case 4:
                    case 5:
                        // right bottom
                        distortRect.right = hitPoint[0] < distortRect.right ? hitPoint[0] : distortRect.right;
                        distortRect.bottom = hitPoint[1] < distortRect.bottom ? hitPoint[1] : distortRect.bottom;
                        break;
                    case 6:
                    case 7:
                        // left bottom
                        distortRect.left = hitPoint[0] > distortRect.left ? hitPoint[0] : distortRect.left;
                        distortRect.bottom = hitPoint[1] < distortRect.bottom ? hitPoint[1] : distortRect.bottom;
                        break;
                }

            }
        }

        float[] distortedPoints = CropMath.getCorners(distortRect);
        inverseRotateMatrix.mapPoints(distortedPoints);
        cornerPoints = distortedPoints;
        updateCropRect();
    }

    /**
     * Maps cornerPoints in place from screen space into bound space; calling it twice would rotate
     * them twice.
     */
    public final void applyInverseRotation() {
        Matrix inverseRotateMatrix = getInverseRotateMatrix();
        inverseRotateMatrix.mapPoints(cornerPoints);
    }
}
