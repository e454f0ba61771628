/*
 * One keyframe of a transform animation, converting between a JSON entry and an AnimationObject.
 * The shown area is either a rectangle (showRectF) or a polygon of points (pointsList), and
 * readJson, toJson, getData and setData each pick one of the two. getData builds and caches the
 * AnimationObject, scaling the rectangle about its center, while setData reads one back and
 * divides the rectangle by its scale. setMedia decides which scale, toning and blur fields toJson
 * writes, and the toning helper takes its part of the JSON through readJson, toJson and upgrade.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlurKeyframe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关键帧动画
 */
public class AnimKeyframe implements BaseInfo<AnimationObject> {
    public static final String KEY_AT_TIME = "atTime";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_SHOW_RECT = "showRectF";
    private static final String KEY_SHOW_POINT = "pointsF";
    private static final String KEY_TYPE = "type";
    private static final String KEY_BLUR = "blur";
    /**
     * 缩放
     */
    private static final String KEY_SCALE = "scale";
    private static final String KEY_FILL_SCALE = "fillScale";
    /**
     * 裁剪框
     */
    private static final String KEY_CROP_RECT = "cropRect";
    public float mAlpha;
    public SizeInfo showRectF;
    /**
     * 顺时针角度
     */
    public int rotate;
    public float atTime;
    /**
     * 显示多边形的点
     */
    public ArrayList<PointF> pointsList;
    /**
     * 枚举保存标记
     *
     * @see AnimationObject.AnimationInterpolation
     */
    public int type;

    /**
     * 模版的裁剪框
     */
    public SizeInfo cropRect;
    /**
     * Built on the first getData call that has enough shape data, then returned unchanged on later
     * calls.
     */
    private AnimationObject mAnim;

    @Deprecated
    private BaseToning mBaseToning = new BaseToning();

    /**
     * 匀比例缩放值
     */
    public float scale;

    //填充缩放值
    public float fillScale;

    public TemplateBlur mBlur;

    @Override
    public ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath) {
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        cropRect = new SizeInfo();
        // cropRect is kept only when SizeInfo.readJson accepts the cropRect object.
        if (!cropRect.readJson(jsonObject.optJSONObject(KEY_CROP_RECT))) {
            cropRect = null;
        }

        //由于显示的方式有 rect和多边形显示2种,因此在解析的时候需要进行区别解析
        if (jsonObject.has(KEY_SHOW_POINT)) {
            pointsList = new ArrayList<>();
            JSONArray pointsArray = jsonObject.optJSONArray(KEY_SHOW_POINT);
            if (pointsArray != null) {
                // Each point is a two-element [x, y] array, e.g. [[0,0],[100,0],[100,50],[0,50]];
                // getData needs at least four of them.
                for (int i = 0; i < pointsArray.length(); i++) {
                    JSONArray jsonArray = pointsArray.optJSONArray(i);
                    PointF pointF = new PointF();
                    pointF.set((float) jsonArray.optDouble(0), (float) jsonArray.optDouble(1));
                    pointsList.add(pointF);
                }
            }
        } else {
            showRectF = new SizeInfo();
            showRectF.readJson(jsonObject.optJSONObject(KEY_SHOW_RECT));
        }
        type = jsonObject.optInt(KEY_TYPE);
        // The "alpha" key takes precedence over "opacity"; with neither key, mAlpha keeps its
        // current value.
        if (jsonObject.has(KEY_ALPHA)) {
            mAlpha = (float) jsonObject.optDouble(KEY_ALPHA);
        } else if (jsonObject.has("opacity")) {
            mAlpha = (float) jsonObject.optDouble("opacity");
        }
        // Missing numeric keys come back from optDouble as NaN, so getData uses fillScale or scale
        // only when it is positive and not NaN.
        fillScale = (float) jsonObject.optDouble(KEY_FILL_SCALE);
        atTime = (float) jsonObject.optDouble(KEY_AT_TIME);
        rotate = jsonObject.optInt(KEY_ROTATE);
        scale = (float) jsonObject.optDouble(KEY_SCALE);
        mBaseToning.readJsonToning(jsonObject);
        if (jsonObject.has(KEY_BLUR)) {
            mBlur = new TemplateBlur();
            mBlur.readJson(jsonObject.optJSONObject(KEY_BLUR));
        }
        return true;
    }

    /**
     * Chooses what toJson writes: false writes scale only, true writes fillScale, toning and blur
     * instead.
     */
    private boolean mMedia = false;

    public void setMedia(boolean isMedia) {
        mMedia = isMedia;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (this.showRectF != null) {
                jsonObject.put(KEY_SHOW_RECT, this.showRectF.toJson());
            } else if (pointsList != null) {
                JSONArray pointsArray = new JSONArray();
                for (PointF pointF : pointsList) {
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(pointF.x);
                    jsonArray.put(pointF.y);
                    pointsArray.put(jsonArray);
                }
                jsonObject.put(KEY_SHOW_POINT, pointsArray);
            }
            if (this.cropRect != null) {
                jsonObject.put(KEY_CROP_RECT, this.cropRect.toJson());
            }
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_ALPHA, mAlpha);
            jsonObject.put(KEY_AT_TIME, atTime);
            jsonObject.put(KEY_ROTATE, rotate);
            if (!mMedia) {
                jsonObject.put(KEY_SCALE, scale);
            } else {
                // JSONObject.put throws on NaN or infinite numbers, and the catch would drop every
                // key after it, so such a fillScale is left out.
                if (!Float.isNaN(fillScale) && !Float.isInfinite(fillScale)) {
                    jsonObject.put(KEY_FILL_SCALE, fillScale);
                }
                mBaseToning.toJsonToing(jsonObject);
                if (mBlur != null) {
                    jsonObject.put(KEY_BLUR, mBlur.toJson());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void upgrade() {
        mBaseToning.upgrade();
    }

    /**
     * Scratch matrix shared by getData and setData; each resets it before use.
     */
    private final Matrix mMatrix = new Matrix();

    @Override
    public AnimationObject getData(String path) {
        if (mAnim == null) {
            // Without a rectangle or at least four points nothing is built and null is returned,
            // leaving the cache empty so a later call can try again.
            if (showRectF == null && (pointsList == null || pointsList.size() < 4)) {
                return mAnim;
            }
            mAnim = new AnimationObject(atTime);

            if (showRectF != null) {
                RectF old = showRectF.getShowRectF();
                RectF rect = new RectF();
                mMatrix.reset();
                // The rectangle is scaled about its own center: by fillScale when positive, else
                // by scale when positive, else unchanged; e.g. (0,0,100,100) with fillScale 2 maps
                // to (-50,-50,150,150).
                if (!Float.isNaN(fillScale) && fillScale > 0) {
                    mMatrix.postScale(fillScale, fillScale, old.centerX(), old.centerY());
                } else {
                    if (!Float.isNaN(scale) && scale > 0) {
                        mMatrix.postScale(scale, scale, old.centerX(), old.centerY());
                    } else {
                        mMatrix.postScale(1, 1, old.centerX(), old.centerY());
                    }
                }
                mMatrix.mapRect(rect, old);
                mAnim.setRectPosition(rect);
            } else {
                // setData stores points in lt, rt, rb, lb order, so indices 0, 1, 3, 2 pass them
                // as lt, rt, lb, rb.
                mAnim.setShowPointFs(pointsList.get(0), pointsList.get(1), pointsList.get(3), pointsList.get(2));
            }
            mAnim.setRotate(rotate);
            mAnim.setAlpha(mAlpha);
            mAnim.setScale(scale);
            // type must be a valid ordinal of AnimationInterpolation; readJson sets it to 0 when
            // the key is absent.
            mAnim.setAnimationInterpolation(AnimationObject.AnimationInterpolation.values()[type]);

            if (cropRect != null) {
                mAnim.setClipRect(cropRect.getShowRect());
            }

            if (mBlur != null) {
                mAnim.setBlurKeyframe(mBlur.getBlurKeyframe());
            }
        }
        return mAnim;
    }

    @Override
    public boolean setData(AnimationObject data) {
        if (data != null) {
            atTime = data.getAtTime();
            rotate = (int) data.getRotate();
            mAlpha = data.getAlpha();
            scale = data.getScale();
            // fillScale is reset to 1, so a later toJson in media mode writes 1 and a fresh
            // getData scales by 1.
            fillScale = 1f;
            if (data.isShowByRectF()) {
                showRectF = new SizeInfo();
                RectF old = data.getRectPosition();
                RectF rect = new RectF();
                mMatrix.reset();
                if (!Float.isNaN(scale) && scale > 0) {
                    // The stored rectangle is divided by scale about its center, e.g. scale 2
                    // turns (0,0,100,100) into (25,25,75,75).
                    mMatrix.postScale(1 / scale, 1 / scale, old.centerX(), old.centerY());
                } else {
                    mMatrix.postScale(1, 1, old.centerX(), old.centerY());
                }
                mMatrix.mapRect(rect, old);
                showRectF.setShowRectF(rect);
            } else {
                showRectF = null;
                pointsList = new ArrayList<>();
                pointsList.add(data.getLt());
                pointsList.add(data.getRt());
                pointsList.add(data.getRb());
                pointsList.add(data.getLb());
            }
            Rect clipRect = data.getClipRect();
            // A null or empty clip rect leaves cropRect as it was.
            if (clipRect != null && !clipRect.isEmpty()) {
                cropRect = new SizeInfo();
                cropRect.setShowRectF(clipRect);
            }
            AnimationObject.AnimationInterpolation interpolation = data.getAnimationInterpolation();
            if (interpolation != null) {
                type = interpolation.ordinal();
            }
            BlurKeyframe blurKeyframe = data.getBlurKeyframe();
            if (blurKeyframe != null) {
                mBlur = new TemplateBlur();
                mBlur.setKeyframe(blurKeyframe);
            }
            return true;
        }
        return false;
    }

}
