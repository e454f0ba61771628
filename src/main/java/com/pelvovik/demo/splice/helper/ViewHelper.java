/*
 * Static geometry helpers for a grid editor: hit-testing grid cells, two-finger touch math, and
 * dragging a cell edge with its linked cells following. Grid rects are stored in units that
 * findGridIndexAt and scaleRect multiply by the view width and height. A drag on handle 100–103
 * (left, top, right, bottom) works in steps. computeDragRange bounds the new edge coordinate and
 * clampToRange applies that bound. adjustLinkedGrids then writes crop rects onto the linked cells
 * and records their indices. alignLinkedMedia and updateMediaRect refit each linked media's clip
 * rect through computeFittedRect. updateMediaRect reads the crop rect that adjustLinkedGrids
 * writes, so a refit only shows a drag after that write.
 */
package com.pelvovik.demo.splice.helper;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Range;
import android.view.MotionEvent;

import com.pelvovik.demo.splice.bean.GridInfo;
import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class ViewHelper {

    /**
     * contains() boxes value and compares by equals, so a cell listed in both a drag array and a
     * same-direction array is recorded once; the check is a linear scan.
     */
    public static void addUnique(List<Integer> list, int value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    /**
     * Scans in list order and returns the first cell whose scaled rect holds the point, so with
     * overlaps the lowest index wins; -1 for an empty list or a miss. Example: rect (0.5,0,1,0.5),
     * radio 1000, radio2 800 gives (500,0,1000,400), and (600,100) hits. RectF.contains excludes
     * the right and bottom edges and is false for an empty rect.
     */
    public static int findGridIndexAt(List<SpliceGridMediaInfo> medias,
                                      int radio,
                                      int radio2,
                                      float x,
                                      float y) {
        for (int i = 0, size = medias.size(); i < size; i++) {
            SpliceGridMediaInfo entity = medias.get(i);
            // A copy, so the scaling below leaves the cell's stored rect untouched.
            RectF mappedDst = new RectF(entity.getGridInfo().getRect());
            mappedDst.left *= radio;
            mappedDst.right *= radio;
            mappedDst.top *= radio2;
            mappedDst.bottom *= radio2;
            if (mappedDst.contains(x, y)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A negative inset grows each side by margin: bounds (10,10,50,50) with margin 5 becomes
     * (5,5,55,55) and still accepts (52,52). A negative margin shrinks the area instead.
     */
    public static boolean containsWithTolerance(RectF bounds, float x, float y, float margin) {
        RectF expanded = new RectF(bounds);
        expanded.inset(-margin, -margin);
        return expanded.contains(x, y);
    }

    /**
     * Requires at least two pointers, because getX(1) on a single-pointer event throws. Example:
     * pointers at (0,0) and (3,4) give 5.
     */
    public static float getPointerDistance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Rescales the media's current clip rect by how much the cell's crop differs from its full
     * rect, then keeps it inside the rotated media bounds.
     */
    public static RectF computeFittedRect(RectF gridRect,
                                          RectF cropRegion,
                                          RectF candidateRect,
                                          float verticalScale,
                                          int viewWidth,
                                          int viewHeight,
                                          int rotationDegrees) {
        // x is scaled by 1080 and y by 1080/verticalScale for both rects, so these factors cancel
        // in the ratios below; only crop size relative to cell size matters.
        final float scaledHeightFactor = 1080f / verticalScale;
        RectF scaledGridRect = new RectF(
                gridRect.left * 1080f,
                gridRect.top * scaledHeightFactor,
                gridRect.right * 1080f,
                gridRect.bottom * scaledHeightFactor);
        RectF scaledCropRegion = new RectF(
                cropRegion.left * 1080f,
                cropRegion.top * scaledHeightFactor,
                cropRegion.right * 1080f,
                cropRegion.bottom * scaledHeightFactor);

        Matrix scaleMatrix = new Matrix();
        // For 90 and 270 degree angles the media width and height swap, so bounds are checked in
        // the rotated frame.
        int[] rotatedSize = getRotatedSize(rotationDegrees, viewWidth, viewHeight);
        final int maxWidth = rotatedSize[0];
        final int maxHeight = rotatedSize[1];

        // A cell of zero width or height makes these ratios infinite or NaN.
        float widthRatio = scaledCropRegion.width() / scaledGridRect.width();
        float heightRatio = scaledCropRegion.height() / scaledGridRect.height();
        // Scaling about the candidate's centre keeps it centred. Example: crop width 0.4 against
        // cell width 0.5 gives 0.8, and heights equal give 1. Candidate (100,100,500,300) with
        // centre (300,200) then maps to (140,100,460,300).
        scaleMatrix.postScale(widthRatio, heightRatio, candidateRect.centerX(), candidateRect.centerY());

        RectF candidate = new RectF();
        scaleMatrix.mapRect(candidate, candidateRect);

        // An oversized result is replaced outright by computeClipRect's rect for the crop's aspect
        // ratio, not shrunk proportionally.
        if (candidate.width() > maxWidth || candidate.height() > maxHeight) {
            candidate.set(computeClipRect(verticalScale, rotationDegrees, viewWidth, viewHeight, cropRegion));
        }

        // Each shift only moves the rect, never resizes it. Left and top are fixed before right
        // and bottom, so a rect still larger than the bounds ends up aligned to
        // maxWidth/maxHeight.
        if (candidate.left < 0) {
            candidate.offset(0 - candidate.left, 0);
        }
        if (candidate.top < 0) {
            candidate.offset(0, 0 - candidate.top);
        }
        if (candidate.right > maxWidth) {
            candidate.offset(maxWidth - candidate.right, 0);
        }
        if (candidate.bottom > maxHeight) {
            candidate.offset(0, maxHeight - candidate.bottom);
        }

        return candidate;
    }

    // handle: 100 left, 101 top, 102 right, 103 bottom edge
    public static void alignLinkedMedia(int handle, SpliceGridMediaInfo entity, List<SpliceGridMediaInfo> medias, float scaleRatio) {
        // Handles 100–103 each pick two index arrays. In the drag array, only cells flagged on the
        // edge that faces the dragged one (isR for a left drag) are refitted. In the
        // same-direction array, only cells flagged on the same edge (isL for a left drag) are
        // refitted. Null arrays are skipped, other handles do nothing, and every index must be
        // valid for medias.
        GridInfo gridInfo = entity.getGridInfo();

        int touchDirections = handle;
        if (touchDirections == 100) {
            int[] leftGridIndices = gridInfo.getDragL();
            if (leftGridIndices != null) {
                for (int index : leftGridIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isR()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionL();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isL()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }
        } else if (touchDirections == 101) {
            int[] relationIndices = gridInfo.getDragT();
            if (relationIndices != null) {
                for (int index : relationIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isB()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionT();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isT()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }
        } else if (touchDirections == 102) {
            int[] relationIndices = gridInfo.getDragR();
            if (relationIndices != null) {
                for (int index : relationIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isL()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionR();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isR()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }
        } else if (touchDirections == 103) {
            int[] relationIndices = gridInfo.getDragB();
            if (relationIndices != null) {
                for (int index : relationIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isT()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionB();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    SpliceGridMediaInfo adjustedMedia = medias.get(index);
                    GridInfo childGridInfo = adjustedMedia.getGridInfo();
                    if (childGridInfo.isB()) {
                        updateMediaRect(adjustedMedia, childGridInfo, scaleRatio);
                    }
                }
            }
        }
    }

    /**
     * heightFactor is passed on as computeFittedRect's verticalScale; the media's width, height
     * and angle give the bounds, and the result replaces the entity's clip rect.
     */
    public static void updateMediaRect(SpliceGridMediaInfo entity, GridInfo info, float heightFactor) {
        MediaObject mediaObject = entity.getMediaObject();
        RectF targetRect = info.getCropRect();
        // Without a usable crop rect, the cell's own rect stands in, so both ratios are 1 and the
        // clip rect is only shifted or replaced to fit the bounds.
        if (targetRect == null || targetRect.isEmpty()) {
            targetRect = new RectF(info.getRect());
        }
        RectF newPreviewRect = computeFittedRect(info.getRect(), targetRect, entity.getClipRect(), heightFactor, mediaObject.getWidth(), mediaObject.getHeight(), entity.getAngle());
        entity.setClipRect(newPreviewRect);
    }

    // handle: 100 left, 101 top, 102 right, 103 bottom edge
    public static void adjustLinkedGrids(int handle, GridInfo gridInfo, List<SpliceGridMediaInfo> medias, RectF clampedRect, List<Integer> affectedMediaIndices) {
        // For each linked cell, writes a crop rect that copies its current rect and moves one edge
        // to follow clampedRect; the cell's rect itself is not changed. Cells in an array but
        // without the matching flag get an unmoved copy as crop rect and are still recorded in
        // affectedMediaIndices. Drag-array cells keep a gap equal to both cells' inner borders;
        // same-direction cells line up exactly.
        int touchDirection = handle;
        if (touchDirection == 100) {
            int[] relationIndices = gridInfo.getDragL();
            if (relationIndices != null) {
                for (int index : relationIndices) {
                    GridInfo relationGridInfo = medias.get(index).getGridInfo();
                    RectF relationRect = new RectF(relationGridInfo.getRect());
                    if (relationGridInfo.isR()) {
                        // Example: clampedRect.left 0.4 with inner borders 0.01 (dragged cell,
                        // left) and 0.01 (neighbour, right) puts the neighbour's right edge at
                        // 0.38.
                        relationRect.right = clampedRect.left - gridInfo.getInnerBorder().left - relationGridInfo.getInnerBorder().right;
                    }
                    relationGridInfo.setCropRect(relationRect);
                    addUnique(affectedMediaIndices, index);
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionL();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    GridInfo neighborGridInfo = medias.get(index).getGridInfo();
                    RectF neighborRect = new RectF(neighborGridInfo.getRect());
                    if (neighborGridInfo.isL()) {
                        // Same-direction cells share the dragged edge, so they take
                        // clampedRect.left with no border gap.
                        neighborRect.left = clampedRect.left;
                    }
                    neighborGridInfo.setCropRect(neighborRect);
                    addUnique(affectedMediaIndices, index);
                }
            }
        } else if (touchDirection == 101) {
            int[] relationIndices = gridInfo.getDragT();
            if (relationIndices != null) {
                for (int index : relationIndices) {
                    GridInfo relationGridInfo = medias.get(index).getGridInfo();
                    RectF relationRect = new RectF(relationGridInfo.getRect());
                    if (relationGridInfo.isB()) {
                        relationRect.bottom = clampedRect.top - gridInfo.getInnerBorder().top - relationGridInfo.getInnerBorder().bottom;
                    }
                    relationGridInfo.setCropRect(relationRect);
                    addUnique(affectedMediaIndices, index);
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionT();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    GridInfo neighborGridInfo = medias.get(index).getGridInfo();
                    RectF neighborRect = new RectF(neighborGridInfo.getRect());
                    if (neighborGridInfo.isT()) {
                        neighborRect.top = clampedRect.top;
                    }
                    neighborGridInfo.setCropRect(neighborRect);
                    addUnique(affectedMediaIndices, index);
                }
            }
        } else if (touchDirection == 102) {
            int[] relationIndices = gridInfo.getDragR();
            if (relationIndices != null) {
                for (int index : relationIndices) {
                    GridInfo relationGridInfo = medias.get(index).getGridInfo();
                    RectF relationRect = new RectF(relationGridInfo.getRect());
                    if (relationGridInfo.isL()) {
                        // For a right drag the gap is added instead: clampedRect.right 0.6 with
                        // borders 0.01 and 0.01 gives a neighbour left edge of 0.62.
                        relationRect.left = clampedRect.right + gridInfo.getInnerBorder().right + relationGridInfo.getInnerBorder().left;
                    }
                    relationGridInfo.setCropRect(relationRect);
                    addUnique(affectedMediaIndices, index);
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionR();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    GridInfo neighborGridInfo = medias.get(index).getGridInfo();
                    RectF neighborRect = new RectF(neighborGridInfo.getRect());
                    if (neighborGridInfo.isR()) {
                        neighborRect.right = clampedRect.right;
                    }
                    neighborGridInfo.setCropRect(neighborRect);
                    addUnique(affectedMediaIndices, index);
                }
            }
        } else if (touchDirection == 103) {
            int[] relationIndices = gridInfo.getDragB();
            if (relationIndices != null) {
                for (int index : relationIndices) {
                    GridInfo relationGridInfo = medias.get(index).getGridInfo();
                    RectF relationRect = new RectF(relationGridInfo.getRect());
                    if (relationGridInfo.isT()) {
                        relationRect.top = clampedRect.bottom + gridInfo.getInnerBorder().bottom + relationGridInfo.getInnerBorder().top;
                    }
                    relationGridInfo.setCropRect(relationRect);
                    addUnique(affectedMediaIndices, index);
                }
            }

            int[] neighborIndices = gridInfo.getSameDirectionB();
            if (neighborIndices != null) {
                for (int index : neighborIndices) {
                    GridInfo neighborGridInfo = medias.get(index).getGridInfo();
                    RectF neighborRect = new RectF(neighborGridInfo.getRect());
                    if (neighborGridInfo.isB()) {
                        neighborRect.bottom = clampedRect.bottom;
                    }
                    neighborGridInfo.setCropRect(neighborRect);
                    addUnique(affectedMediaIndices, index);
                }
            }
        }
    }

    /**
     * The upper bound is tested first. Example: range [0.1,0.5] maps 0.7 to 0.5, 0.05 to 0.1, and
     * leaves 0.3 as is.
     */
    public static float clampToRange(Range<Float> range, float value) {
        if (value > range.getUpper()) {
            return range.getUpper();
        } else if (value < range.getLower()) {
            return range.getLower();
        }

        return value;
    }

    /**
     * Yields the allowed coordinate for the dragged edge, so every cell it touches keeps at least
     * minGap of extent and edges stay inside [0.1,0.9]. Example, left handle with rect
     * (0.3,0,0.8,0.5): upper starts at 0.7. A drag cell with left 0.0 leaves lower at 0.1. A
     * same-direction cell with right 0.6 cuts upper to 0.5, giving [0.1,0.5].
     */
    public static Range<Float> computeDragRange(GridInfo gridInfo, int handle, List<SpliceGridMediaInfo> medias, RectF rect) {
        float lowerBound;
        float upperBound;
        final float minGap = 0.1f;
        final float maxUpper = 0.9f;
        int directionToMove = handle;

        if (directionToMove == 100) {
            // The dragged cell's own width must stay at least minGap, so its left edge may go no
            // further than rect.right minus minGap.
            upperBound = rect.right - minGap;

            lowerBound = minGap;
            int[] indices = gridInfo.getDragL();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    // A cell across the edge must keep minGap of width, so the edge may not come
                    // within minGap of that cell's left side.
                    lowerBound = Math.max(lowerBound, entityDstRatio.left + minGap);
                }
            }

            indices = gridInfo.getSameDirectionL();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    upperBound = Math.min(upperBound, entityDstRatio.right - minGap);
                }
            }
        } else if (directionToMove == 101) {
            upperBound = rect.bottom - minGap;

            lowerBound = minGap;
            int[] indices = gridInfo.getDragT();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    lowerBound = Math.max(lowerBound, entityDstRatio.top + minGap);
                }
            }

            indices = gridInfo.getSameDirectionT();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    upperBound = Math.min(upperBound, entityDstRatio.bottom - minGap);
                }
            }
        } else if (directionToMove == 102) {
            // Right and bottom drags mirror the left and top cases: the cell's own left or top
            // gives the lower bound, and maxUpper caps the far side.
            lowerBound = rect.left + minGap;

            upperBound = maxUpper;
            int[] indices = gridInfo.getDragR();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    upperBound = Math.min(upperBound, entityDstRatio.right - minGap);
                }
            }

            indices = gridInfo.getSameDirectionR();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    lowerBound = Math.max(lowerBound, entityDstRatio.left + minGap);
                }
            }
        } else if (directionToMove == 103) {
            lowerBound = rect.top + minGap;

            upperBound = maxUpper;
            int[] indices = gridInfo.getDragB();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    upperBound = Math.min(upperBound, entityDstRatio.bottom - minGap);
                }
            }

            indices = gridInfo.getSameDirectionB();
            if (indices != null) {
                for (int i : indices) {
                    GridInfo entity = medias.get(i).getGridInfo();
                    RectF entityDstRatio = new RectF(entity.getRect());
                    lowerBound = Math.max(lowerBound, entityDstRatio.top + minGap);
                }
            }
        } else {
            // An unknown handle gets the widest range, [0.1,0.9].
            lowerBound = minGap;
            upperBound = maxUpper;
        }

        // android.util.Range throws IllegalArgumentException when lower exceeds upper, which
        // happens here if linked cells leave no room for the edge.
        return new Range<>(lowerBound, upperBound);
    }

    /**
     * The target aspect ratio is the crop's width over height times scaleY. Example: scaleY 1 and
     * a crop of 0.5 by 0.25 give 2. A new empty Rect goes to MiscUtils.fixClipRect with that ratio
     * and the rotated media size, and is returned after the call.
     */
    public static Rect computeClipRect(float scaleY, int rotationDegrees, int viewWidth, int viewHeight, RectF cropArea) {
        float requiredRatio = scaleY * cropArea.width() / cropArea.height();

        Rect clipRect = new Rect();
        int[] actualTargetSize = getRotatedSize(rotationDegrees, viewWidth, viewHeight);

        MiscUtils.fixClipRect(requiredRatio, actualTargetSize[0], actualTargetSize[1], clipRect);
        return clipRect;
    }

    /**
     * Requires two pointers, as in getPointerDistance. Example: (0,0) and (4,6) give (2,3).
     */
    public static PointF getPointerMidpoint(MotionEvent event) {
        float x = (event.getX(1) + event.getX(0)) / 2;
        float y = (event.getY(1) + event.getY(0)) / 2;

        return new PointF(x, y);
    }

    /**
     * Only exactly 90 or 270 swaps the sides; values such as -90 or 450 keep the input order.
     * Example: 90 with 1920 by 1080 gives [1080,1920].
     */
    public static int[] getRotatedSize(int rotationDegrees, int viewWidth, int viewHeight) {
        final int actualWidth;
        final int actualHeight;

        if (rotationDegrees == 90 || rotationDegrees == 270) {
            actualWidth = viewHeight;
            actualHeight = viewWidth;
        } else {
            actualWidth = viewWidth;
            actualHeight = viewHeight;
        }

        return new int[]{actualWidth, actualHeight};
    }

    /**
     * Applies the same mapping as findGridIndexAt and returns a new rect. Example: (0.5,0,1,0.5)
     * with 1000 and 800 gives (500,0,1000,400).
     */
    public static RectF scaleRect(RectF rect, int radio, int radio2) {
        return new RectF(
                rect.left * radio,
                rect.top * radio2,
                rect.right * radio,
                rect.bottom * radio2);
    }
}
