/*
 * Places each grid cell's media on a canvas and keeps the cell's edge-effect parameters in step
 * with that placement. applyRectF walks the selected cells and grows each cell's rectangle by its
 * effect frame and by an inset-based zoom. It then asks computeShowRect for the final show
 * rectangle. computeShowRect writes the scale into the left, top, right and bottom uniform
 * parameters for the edges the grid marks as kept, zeroes the others, stretches the rectangle on
 * kept edges and lets ShowRectHelper.fitRect place the result. The media's clip rectangle is
 * replaced only when its aspect ratio drifts far enough from the new one.
 */
package com.pelvovik.demo.splice.helper;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.demo.splice.bean.GridInfo;
import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

public class EffectHelper {

    /**
     * Each of the four edge getters looks up the parameter of that name through findParamValue.
     */
    public static float getBottomValue(List<UniformParam> uniformParams) {

        return findParamValue(uniformParams, "bottom");
    }


    public static float getLeftValue(List<UniformParam> uniformParams) {

        return findParamValue(uniformParams, "left");
    }


    public static float getRightValue(List<UniformParam> uniformParams) {

        return findParamValue(uniformParams, "right");
    }


    public static float getTopValue(List<UniformParam> uniformParams) {

        return findParamValue(uniformParams, "top");
    }

    /**
     * Returns the value of the first parameter with this name that has exactly one frame; names
     * with zero or several frames are passed over, and 0 is returned when none qualifies. The list
     * must not be null.
     */
    public static float findParamValue(List<UniformParam> uniformParams, String name) {
        for (UniformParam uniformParam : uniformParams) {
            if (TextUtils.equals(uniformParam.getParamName(), name)) {
                ArrayList<UniformParam.Frame> frames = uniformParam.getFrameArray();
                if (frames.size() == 1) {
                    return frames.get(0).value;
                }
            }
        }
        return 0;
    }

    /**
     * wholeRect is changed in place on kept edges, while all holds an untouched copy so fitRect
     * can compare the size before and after.
     */
    public RectF computeShowRect(List<UniformParam> uniformParams, GridInfo gridInfo, float value, RectF wholeRect, RectF maxRect) {
        boolean keepTop = false;
        boolean keepRight = false;
        boolean keepLeft = false;
        boolean keepBottom = false;
        final float d = 0.6f;
        RectF all = new RectF(wholeRect);
        if (null != uniformParams && !uniformParams.isEmpty()) {
            // Growth per edge is 60% of value times that side of the rect, or 110% when the side
            // is under 0.4. For value 0.5, width 1.0 gives 0.3 and width 0.3 gives 0.5 × 1.1 × 0.3
            // = 0.165.
            float wd = value * d;
            if (all.width() < 0.4f) {
                wd = value * 1.1f;
            }
            wd = all.width() * wd;

            float hd = value * d;
            if (all.height() < 0.4f) {
                hd = 1.1f * value;
            }
            hd = all.height() * hd;

            for (UniformParam uniformParam : uniformParams) {
                if (TextUtils.equals(uniformParam.getParamName(), "left")) {
                    ArrayList<UniformParam.Frame> frames = uniformParam.getFrameArray();
                    // Only single-frame parameters are rewritten: the stored value becomes the
                    // scale on a kept edge and 0 otherwise, so the effect and the rectangle agree.
                    if (frames.size() == 1) {
                        keepLeft = gridInfo.isL();
                        if (keepLeft) {
                            wholeRect.left -= wd;
                            frames.get(0).value = value;
                        } else {
                            frames.get(0).value = 0;
                        }
                    }
                } else if (TextUtils.equals(uniformParam.getParamName(), "top")) {
                    ArrayList<UniformParam.Frame> frames = uniformParam.getFrameArray();
                    if (frames.size() == 1) {
                        keepTop = gridInfo.isT();
                        if (keepTop) {
                            wholeRect.top -= hd;
                            frames.get(0).value = value;
                        } else {
                            frames.get(0).value = 0;
                        }
                    }

                } else if (TextUtils.equals(uniformParam.getParamName(), "right")) {
                    ArrayList<UniformParam.Frame> frames = uniformParam.getFrameArray();
                    if (frames.size() == 1) {
                        keepRight = gridInfo.isR();
                        if (keepRight) {
                            wholeRect.right += wd;
                            frames.get(0).value = value;
                        } else {
                            frames.get(0).value = 0;
                        }
                    }
                } else if (TextUtils.equals(uniformParam.getParamName(), "bottom")) {
                    ArrayList<UniformParam.Frame> frames = uniformParam.getFrameArray();
                    if (frames.size() == 1) {
                        keepBottom = gridInfo.isB();
                        if (keepBottom) {
                            wholeRect.bottom += hd;
                            frames.get(0).value = value;
                        } else {
                            frames.get(0).value = 0;
                        }
                    }

                }
            }
        }
        // A zero scale adds nothing to any edge, so every edge counts as not kept and fitRect
        // shifts nothing.
        if (value == 0) {
            keepLeft = keepTop = keepRight = keepBottom = false;
        }
        // With null or empty params no edge is kept and wholeRect equals all, so fitRect returns a
        // same-size copy.
        return ShowRectHelper.fitRect(all, wholeRect, keepLeft, keepTop, keepRight, keepBottom, maxRect);
    }
    public void applyRectF(float inset, float additionalInset, List<SpliceGridMediaInfo> gridMediaObjects, ArrayList<EffectInfo> effectInfos, float damping, float scale, boolean flush, List<Integer> index, float viewScale) {

        Matrix matrix = new Matrix();
        // Zoom about the canvas center that cancels the inset; inset 0.1 and additionalInset 0.5
        // give 1 / 0.85 ≈ 1.176. inset × (1 + additionalInset) must stay below 1, or the factor
        // becomes infinite or negative.
        float s = 1f / (1 - inset - additionalInset * inset);
        matrix.postScale(s, s, 0.5f, 0.5f);


        int count = gridMediaObjects.size();

        // A null or empty index list selects every cell.
        boolean computeIndex = index != null && !index.isEmpty();
        for (int i = 0; i < count; i++) {
            if (!computeIndex || index.contains(i)) {
                SpliceGridMediaInfo gridMediaInfo = gridMediaObjects.get(i);
                GridInfo gridInfo = gridMediaInfo.getGridInfo();
                RectF originRectF = gridInfo.getOriginRectF();
                RectF rect = null;
                // Prefers the cell's original rectangle and falls back to its current one when
                // that is null or empty.
                if (originRectF != null && !originRectF.isEmpty()) {
                    rect = new RectF(originRectF);
                } else {
                    rect = new RectF(gridInfo.getRect());
                }
                RectF effFrame = gridInfo.getEffectFrame();
                // Effect frame margins widen the rect on all four sides, scaled by damping.
                if (effFrame != null) {
                    rect.left -= effFrame.left * damping;
                    rect.top -= effFrame.top * damping;
                    rect.right += effFrame.right * damping;
                    rect.bottom += effFrame.bottom * damping;
                }

                matrix.mapRect(rect);
                // Copy of the zoomed rect, passed as maxRect because computeShowRect alters rect.
                RectF rectF = new RectF(rect);
                MediaObject mediaObject = gridMediaInfo.getMediaObject();
                List<UniformParam> uniformParams = null;
                // Cells past the end of effectInfos get no parameters and keep the size of their
                // zoomed rect.
                if (i < effectInfos.size()) {
                    uniformParams = effectInfos.get(i).getUniformParamList();
                }

                RectF src = new RectF(rect);
                RectF dst = computeShowRect(uniformParams, gridInfo, scale, rect, rectF);

                mediaObject.setShowRectF(dst);
                RectF clipRectF = mediaObject.getClipRectF();

                Rect mrct = ViewHelper.computeClipRect(viewScale, gridMediaInfo.getAngle(), mediaObject.getWidth(), mediaObject.getHeight(), dst);
                float mediaShowRatio = clipRectF.width() / clipRectF.height();
                float mediaRatio = 1f * mrct.width() / mrct.height();

                // The tolerance is 10% of the new ratio but never below 0.1. A new ratio of 1.5
                // against a current 1.33 differs by 0.17, which is over 0.15, so the clip is
                // replaced. For ratios under 1 the bound stays at 0.1.
                float dd = Math.max(1, mediaRatio);
                boolean ret = Math.abs(mediaShowRatio - mediaRatio) > (float) (0.1 * dd);
                if (ret) {
                    mediaObject.setClipRect(mrct);
                }
                LogUtil.i("EffectHelper", "applyRectF:__  " + i + "   " + mediaShowRatio + " =? " + mediaRatio + originRectF + " src:" + src + " dst:" + dst + " " + rectF + " " + gridInfo);
                // Without flush the show rectangle and clip are only set on the object, and the
                // position refresh is left to the caller.
                if (flush) {
                    mediaObject.refresh(MediaRefreshType.POSITION, false);
                }
            }
        }
    }
}
