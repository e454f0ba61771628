/*
 * Keeps one magnifier effect's settings (size, center, mask center, radius, scale, outline color,
 * angle) in public fields and converts them to and from lists of named uniform parameters, where
 * each point is stored as two frames holding its offset from 0.5. createParam and buildParamList
 * turn the fields into a fresh eight-entry list, applyParams reads such a list back into the
 * fields, and writeParam overwrites one existing parameter in place. The static
 * updateParamsFromRect and computeMagnifierRect map between a normalized on-screen rect plus
 * rotation and the size, mask center and angle uniforms, each undoing the other's size and angle
 * conversion. addKeyFrame snapshots the fields into timed key frames.
 */
package com.pelvovik.utils;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.template.bean.TemplateColor;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;

import java.util.ArrayList;
import java.util.List;

public class MagnifierEffectInfoHelper {

    /**
     * Created on the first addKeyFrame call and appended to in call order; stays null until then.
     */
    public ArrayList<EffectKeyFrame> keyFrames;
    /**
     * Normalized 0 to 1 coordinates; parameters hold x - 0.5 and y - 0.5, so the default (0.5,
     * 0.5) is stored as (0, 0).
     */
    public PointF mCenter;
    public PointF maskCenter;
    public int mOutlineColor;
    public float mAngle;
    /**
     * Base size; createParam multiplies it by the scale it is given, so 0.2 with scale 2 is
     * written as 0.4.
     */
    public float mSize = 0.2f;
    public float mRadius = .4f;
    public float mScale = 0.2f;
    public final boolean locked = false;


    /**
     * Turns a rect extent into the "size" uniform: 0.5 gives (0.5 - 0.15) / 0.9 ≈ 0.389.
     * sizeToExtent(extentToSize(v)) is v - 0.05, which computeMagnifierRect adds back.
     */
    public static float extentToSize(float v) {
        return (v - 0.05f - 0.1f) / 0.9f;
    }

    /**
     * Maps a size uniform back to an extent: the default 0.2 gives 0.28, and computeMagnifierRect
     * adds 0.05 to reach 0.33.
     */
    public static float sizeToExtent(float v) {
        return v * 0.9f + 0.1f;
    }

    /**
     * Starts with both centers in the middle of the frame, no rotation and a white outline; size,
     * radius and scale keep their field defaults.
     */
    public MagnifierEffectInfoHelper() {
        mAngle = 0f;
        mCenter = new PointF(0.5f, 0.5f);
        maskCenter = new PointF(0.5f, 0.5f);

        mOutlineColor = Color.WHITE;
    }

    /**
     * Value written for the drawline parameter by createParam and writeParam.
     */
    public final float getDrawLine() {
        return 0;
    }

    /**
     * Writes a normalized rect's geometry into the frames already present in the effect's
     * parameters, changing them in place rather than adding frames; a null or empty list does
     * nothing. Scale is the frame's width over height, and angle is in degrees, as
     * Matrix.postRotate takes it.
     */
    public static void updateParamsFromRect(MagnifierEffectInfo magnifierEffectInfo, RectF rectF, float angle, float Scale) {
        List<UniformParam> params = magnifierEffectInfo.getUniformParamList();
        if (params == null || params.size() == 0) {
            return;
        }
        boolean lastMagnifierView = magnifierEffectInfo.isLastMagnifier();
        // Pixel height of a frame 1080 wide, so rotation happens in square pixels: Scale 0.5625
        // gives h = 1920.
        float h = 1080.0f / Scale;
        Matrix matrix = null;
        // Only the last-magnifier branches use the matrix, and they reset it before each use.
        if (lastMagnifierView) {
            matrix = new Matrix();
        }
        for (UniformParam param : params) {
            String name = param.getParamName();
            if ("size".equals(name)) {
                // Reads frame 0 directly, so a size parameter must already hold at least one
                // frame.
                UniformParam.Frame frame = param.getFrameArray().get(0);
                // This undoes computeMagnifierRect. A last-magnifier rect is 1.36 times the lens
                // width because of its 0.36 left extension. Example: width 0.5, not last, Scale 1
                // gives extentToSize(0.5) ≈ 0.389.
                frame.value = MagnifierEffectInfoHelper.extentToSize(Scale >= 1 ? (rectF.width() / (lastMagnifierView ? 1.36f : 1f)) : rectF.height());
            } else if ("center".equals(name)) {
                // Center follows the rect only while offset is disabled and the parameter has
                // exactly an x and a y frame; otherwise it keeps its old value.
                if (!magnifierEffectInfo.isEnableOffset() && param.getFrameArray() != null) {
                    if (param.getFrameArray().size() == 2) {
                        float centerX;
                        float centerY;
                        if (lastMagnifierView) {
                            // The two factors equal 0.36 / 1.36 and 1 / 1.36, so this is the
                            // middle of the lens part right of the 0.36 extension: left 0.1, width
                            // 0.68 gives 0.1 + 0.18 + 0.25 = 0.53.
                            centerX = rectF.left + rectF.width() * 0.2647059f + rectF.width() * 0.7352941f * 0.5f;
                            matrix.reset();
                            // Rotates the lens center about the rect center in pixel space, x
                            // scaled by 1080 and y by h, so a non-square frame does not skew the
                            // rotation; dividing back restores normalized values.
                            matrix.postRotate(angle, rectF.centerX() * 1080, rectF.centerY() * h);
                            float[] se = {centerX * 1080, rectF.centerY() * h};
                            float[] dst = new float[2];
                            matrix.mapPoints(dst, se);


                            centerX = dst[0] / 1080;
                            centerY = dst[1] / h;
                        } else {
                            centerX = rectF.centerX();
                            centerY = rectF.centerY();
                        }


                        // Stored as offsets from 0.5, the same form addPointFrames writes.
                        param.getFrameArray().get(0).value = centerX - 0.5f;
                        param.getFrameArray().get(1).value = centerY - 0.5f;
                    }
                }
            } else if ("maskCenter".equals(name)) {
                // Unlike center, the mask center is updated whether or not offset is enabled,
                // using the same lens-center computation.
                if (param.getFrameArray() != null && param.getFrameArray().size() == 2) {
                    float centerX;
                    float centerY;
                    if (lastMagnifierView) {
                        centerX = rectF.left + rectF.width() * 0.2647059f + rectF.width() * 0.7352941f * 0.5f;
                        matrix.reset();
                        matrix.postRotate(angle, rectF.centerX() * 1080, rectF.centerY() * h);
                        float[] se = {centerX * 1080, rectF.centerY() * h};
                        float[] dst = new float[2];
                        matrix.mapPoints(dst, se);
                        centerX = dst[0] / 1080;
                        centerY = dst[1] / h;
                    } else {
                        centerX = rectF.centerX();
                        centerY = rectF.centerY();
                    }

                    param.getFrameArray().get(0).value = centerX - 0.5f;
                    param.getFrameArray().get(1).value = centerY - 0.5f;
                }
            } else if ("angle".equals(name)) {
                // Stored negated; computeMagnifierRect negates it again, so the rect angle
                // survives a round trip.
                param.getFrameArray().get(0).value = -angle;
            }
        }
    }

    /**
     * Appends a key frame at timeStamp with a full parameter list. The center starts at
     * boundRect's center, but the first offset moves it to rectF's center, so boundRect cancels
     * out; the second offset subtracts angle from x and offset from y. Example: rectF centered at
     * (0.5, 0.5), angle 0, offset 0.1 gives (0.5, 0.4).
     */
    public void addKeyFrame(float timeStamp, RectF boundRect, RectF rectF, float angle, float offset, float scale, boolean isStatic) {
        if (keyFrames == null) {
            keyFrames = new ArrayList<>();
        }
        EffectKeyFrame frame = new EffectKeyFrame(timeStamp);
        PointF v = new PointF(boundRect.centerX(), boundRect.centerY());
        v.offset(rectF.centerX() - v.x, rectF.centerY() - v.y);
        v.offset(-angle, -offset);

        // A static frame keeps a copy of the stored mask center; otherwise the mask follows the
        // computed center.
        PointF mask = isStatic ? new PointF(maskCenter.x, maskCenter.y) : new PointF(v.x, v.y);

        ArrayList<UniformParam> params = buildParamList(v, mask, scale);
        frame.setUniformParamList(params);
        frame.setDuration(1);
        keyFrames.add(frame);
    }


    public PointF getCenter() {
        return mCenter;
    }

    public PointF getMaskCenter() {
        return maskCenter;
    }

    public int getOutlineColor() {
        return mOutlineColor;
    }

    public float getRadius() {
        return mRadius;
    }

    public float getScale() {
        return mScale;
    }

    public float getSize() {
        return mSize;
    }

    /**
     * Appends four frames at time 0 in red, green, blue, alpha order without clearing existing
     * ones; writeParam clears first so the count stays at four.
     */
    public final void addColorFrames(UniformParam param, int color) {
        TemplateColor templateColor = new TemplateColor();
        templateColor.setData(color);
        param.addFrame(new UniformParam.Frame(0, templateColor.red));
        param.addFrame(new UniformParam.Frame(0, templateColor.green));
        param.addFrame(new UniformParam.Frame(0, templateColor.blue));
        param.addFrame(new UniformParam.Frame(0, templateColor.alpha));
    }

    /**
     * Builds one new parameter whose frames come from the fields, or from center and mask for the
     * two point parameters. The name alone picks the branch and each branch returns at once; an
     * unknown name yields a parameter with no frames. The outline color also goes into the
     * constructor, which applyParams later reads through getColor.
     */
    public UniformParam createParam(String name, String type, PointF center, PointF mask, float scale) {
        UniformParam param;
        if ("outlineColor".equals(name))
            param = new UniformParam(name, type, mOutlineColor);
        else
            param = new UniformParam(name, type);


        if ("size".equals(param.getParamName())) {
            UniformParam.Frame frame = new UniformParam.Frame(0, mSize * scale);
            param.addFrame(frame);
            return param;
        }
        if ("center".equals(param.getParamName())) {
            addPointFrames(param, center);
            return param;
        }

        if ("maskCenter".equals(param.getParamName())) {
            addPointFrames(param, mask);
            return param;
        }

        if ("radius".equals(param.getParamName())) {
            UniformParam.Frame frame = new UniformParam.Frame(0, mRadius);
            param.addFrame(frame);
            return param;
        }
        if ("scale".equals(param.getParamName())) {
            UniformParam.Frame frame = new UniformParam.Frame(0, mScale);
            param.addFrame(frame);
            return param;
        }

        if ("outlineColor".equals(param.getParamName())) {
            addColorFrames(param, mOutlineColor);
            return param;
        }
        if ("angle".equals(param.getParamName())) {
            UniformParam.Frame frame = new UniformParam.Frame(0, mAngle);
            param.addFrame(frame);
            return param;
        }
        if (param.getParamName().equals("drawline")) {
            UniformParam.Frame frame = new UniformParam.Frame(0, getDrawLine());
            param.addFrame(frame);
        }


        return param;
    }

    /**
     * Uses the current centers and scale 1, so size is written unscaled.
     */
    public ArrayList createDefaultParams() {
        return buildParamList(mCenter, maskCenter, 1);
    }

    /**
     * Always eight parameters in this fixed order, each built by createParam.
     */
    public ArrayList buildParamList(PointF center, PointF mask, float scale) {
        ArrayList<UniformParam> lists = new ArrayList<UniformParam>();
        lists.add(createParam("size", "float", center, mask, scale));
        lists.add(createParam("center", "floatArray", center, mask, scale));
        lists.add(createParam("maskCenter", "floatArray", center, mask, scale));
        lists.add(createParam("radius", "float", center, mask, scale));
        lists.add(createParam("scale", "float", center, mask, scale));
        lists.add(createParam("outlineColor", "floatArray", center, mask, scale));
        lists.add(createParam("angle", "float", center, mask, scale));
        lists.add(createParam("drawline", "float", center, mask, scale));
        return lists;
    }

    /**
     * Adds x then y as offsets from 0.5: (0.7, 0.3) becomes (0.2, -0.2).
     */
    public final void addPointFrames(UniformParam param, PointF p) {
        param.addFrame(new UniformParam.Frame(0, p.x - 0.5f));
        param.addFrame(new UniformParam.Frame(0, p.y - 0.5f));
    }

    /**
     * 更新参数
     */
    public void applyParams(ArrayList<UniformParam> params) {
        // Reverses createParam: each known name copies its frames back into the fields, adding 0.5
        // to points, and a null list changes nothing. Parameters with no frames are skipped;
        // center is taken only with exactly two frames.
        if (params == null) {
            return;
        }
        for (UniformParam param : params) {
            String name = param.getParamName();

            if ("size".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    mSize = param.getFrameArray().get(0).value;
                }
            } else if ("center".equals(name)) {
                if (param.getFrameArray().size() == 2) {
                    mCenter = new PointF();
                    mCenter.x = param.getFrameArray().get(0).value + 0.5f;
                    mCenter.y = param.getFrameArray().get(1).value + 0.5f;
                }
            } else if ("maskCenter".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    maskCenter = new PointF();
                    maskCenter.x = param.getFrameArray().get(0).value + 0.5f;
                    maskCenter.y = param.getFrameArray().get(1).value + 0.5f;
                }
            } else if ("radius".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    mRadius = param.getFrameArray().get(0).value;
                }
            } else if ("scale".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    mScale = param.getFrameArray().get(0).value;
                }
            } else if ("outlineColor".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    // The color comes from the parameter's stored color, not from its four channel
                    // frames.
                    mOutlineColor = param.getColor();
                }
            } else if ("angle".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    mAngle = param.getFrameArray().get(0).value;
                }
            } else if ("drawline".equals(name)) {
                param.getFrameArray().size();
            }
        }
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    /**
     * Copies the point so later changes to the caller's object don't move this center.
     */
    public void setCenter(PointF center) {
        mCenter = new PointF(center.x, center.y);
    }

    public void setOutlineColor(int color) {
        mOutlineColor = color;
    }

    public void setMaskCenter(PointF maskCenter) {
        this.maskCenter = new PointF(maskCenter.x, maskCenter.y);
    }

    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public void setSize(float size) {
        mSize = size;
    }


    /**
     * 更新参数
     */
    public void writeParam(UniformParam param) {
        // Overwrites one existing parameter from the fields in place. Size, radius, scale, angle
        // and drawline write frame 0 and so need at least one frame; the two points are written
        // only when there are exactly two frames.
        String name = param.getParamName();

        if ("size".equals(name)) {
            param.getFrameArray().get(0).value = mSize;
        } else if ("center".equals(name)) {
            if (param.getFrameArray() != null) {
                if (param.getFrameArray().size() == 2) {
                    param.getFrameArray().get(0).value = mCenter.x - 0.5f;
                    param.getFrameArray().get(1).value = mCenter.y - 0.5f;
                }
            }
        } else if ("maskCenter".equals(name)) {
            if (param.getFrameArray() != null) {
                if (param.getFrameArray().size() == 2) {
                    param.getFrameArray().get(0).value = maskCenter.x - 0.5f;
                    param.getFrameArray().get(1).value = maskCenter.y - 0.5f;
                }
            }
        } else if ("radius".equals(name)) {
            param.getFrameArray().get(0).value = mRadius;
        } else if ("scale".equals(name)) {
            param.getFrameArray().get(0).value = mScale;
        } else if ("outlineColor".equals(name)) {
            // The color frames are rebuilt rather than edited, so the parameter ends with the four
            // channel frames of the stored color.
            param.setColor(mOutlineColor);
            if (param.getFrameArray() != null) {
                param.getFrameArray().clear();
            }
            addColorFrames(param, mOutlineColor);
        } else if ("angle".equals(name)) {
            param.getFrameArray().get(0).value = mAngle;
        } else if ("drawline".equals(name)) {
            param.getFrameArray().get(0).value = getDrawLine();
        }
    }

    /**
     * Result of computeMagnifierRect: a normalized rect and the rotation in degrees that goes with
     * it.
     */
    public static class MagnifierRect {
        public RectF mRectF;
        public float mAngle;

        public MagnifierRect(RectF rectF, float angle) {
            this.mRectF = rectF;
            this.mAngle = angle;
        }

        public float getAngle() {
            return mAngle;
        }

        public RectF getRect() {
            return mRectF;
        }

        @Override
        public String toString() {
            return "MagnifierRect{" +
                    "mRectF=" + mRectF +
                    ", mAngle=" + mAngle +
                    '}';
        }
    }


    /**
     * Rebuilds the on-screen rect from size, maskCenter and angle, the reverse of
     * updateParamsFromRect; other parameters are ignored. Missing values fall back to size 0.2,
     * angle 0 and a mask center of (0, 0). exportScape is width over height: at 1 or more the size
     * sets the rect width, below 1 the height.
     */
    public static MagnifierRect computeMagnifierRect(ArrayList<UniformParam> params, boolean isLastMagnifier, float exportScape) {
        RectF rectF = new RectF(0, 0, 1, 1);
        float _size = 0.2f;
        float _angle = 0;
        PointF maskCenter = new PointF();
        for (UniformParam param : params) {
            String name = param.getParamName();

            if ("size".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    _size = param.getFrameArray().get(0).value;
                }
            } else if ("maskCenter".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    maskCenter.x = param.getFrameArray().get(0).value + 0.5f;
                    maskCenter.y = param.getFrameArray().get(1).value + 0.5f;
                }
            } else if ("angle".equals(name)) {
                if (param.getFrameArray().size() > 0) {
                    _angle = param.getFrameArray().get(0).value;
                }
            }
        }

        // Because sizeToExtent(extentToSize(v)) + 0.05 = v, this recovers the extent given to
        // updateParamsFromRect.
        float _radius = sizeToExtent(_size) + 0.05f;
        float rx = _radius;

        float offsetPercent = .36f;

        if (exportScape >= 1) {
            float left = maskCenter.x - rx / 2;
            // Height is scaled so the lens is square in pixels: size 0.2 gives rx 0.33, and
            // exportScape 1.5 gives ry 0.495.
            float ry = rx * exportScape;
            float top = maskCenter.y - ry / 2;
            if (isLastMagnifier) {
                float mMeasuredWidth = 1080;
                // Extends left by 0.36 of the lens width, giving the 1.36-wide rect that
                // updateParamsFromRect divides back out.
                float l = left - offsetPercent * rx;
                float mMeasuredHeight = (int) (mMeasuredWidth / exportScape);
                float r = left + rx;
                float b = ry + top;

                float points[] = new float[]{l * mMeasuredWidth, top * mMeasuredHeight
                        , r * mMeasuredWidth, mMeasuredHeight * b};
                float npoints[] = new float[4];
                Matrix matrix = new Matrix();
                // Rotates about the center of the unit rect, the middle of the frame, in pixel
                // coordinates.
                matrix.postRotate(_angle, rectF.centerX() * mMeasuredWidth, rectF.centerY() * mMeasuredHeight);
                matrix.mapPoints(npoints, points);

                rectF.set(npoints[0] / mMeasuredWidth, npoints[1] / mMeasuredHeight, npoints[2] / mMeasuredWidth, npoints[3] / mMeasuredHeight);
                // The rect returned is the unrotated one set here; the angle travels separately in
                // MagnifierRect.
                rectF.set(l, top, r, b);
            } else
                rectF.set(left, top, rx + left, ry + top);

        } else {
            // For frames taller than wide, rx is the height and the width is widened: rx 0.33 with
            // exportScape 0.5625 gives cw about 0.587.
            float cw = rx / exportScape;
            float left = maskCenter.x - cw / 2;
            float top = maskCenter.y - rx / 2;
            if (isLastMagnifier) {
                rectF.set(left - offsetPercent * cw, top, left + cw, rx + top);
            } else {
                rectF.set(left, top, cw + left, rx + top);
            }
        }


        // Negates the angle back, undoing the negation in updateParamsFromRect.
        return new MagnifierRect(rectF, -_angle);
    }
}
