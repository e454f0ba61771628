/*
 * Describes a caption's entry and exit animations in a form that can be saved as JSON and turned
 * into a CaptionAnimation. readJson and toJson move the fields to and from JSON. getData builds
 * the CaptionAnimation once from inType and outType and caches it, and setData goes the other way,
 * reading types and points back from a CaptionAnimation. Push points are stored as offsets from a
 * center point, so setCenterPointF must be called before getData can build anything and before
 * setData meets a push type. getInPosition and getOutPosition report codes chosen while getData
 * builds.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.alvaza.models.caption.CaptionAnimation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  动画
 */
public class SubAnim implements BaseInfo<CaptionAnimation>  {
    private static final String KEY_PUSH_IN = "pushInPointF";
    private static final String KEY_PUSH_OUT = "pushOutPointF";
    private static final String KEY_SCALE_IN = "scaleIn";
    private static final String KEY_SCALE_OUT = "scaleOut";
    private static final String KEY_FADE = "isFade";
    private static final String KEY_FADE_IN_DURATION = "fadeInDuration";
    private static final String KEY_FADE_OUT_DURATION = "fadeOutDuration";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TYPE_IN = "inType";
    private static final String KEY_TYPE_OUT = "outType";
    private static final String KEY_IN_DURATION = "inDuration";
    private static final String KEY_OUT_DURATION = "outDuration";
    public static final int CAPTION_ANIM_MAX_DURATION = 2;

    /**
     * Only x and y are used, as an offset from the center point, and toJson hides width and
     * height.
     */
    public SizeInfo pushInPointF;
    public SizeInfo pushOutPointF ;
    public float scaleIn;
    public float scaleOut;
    public boolean isFade;
    public float fadeInDuration;
    public float fadeOutDuration;
    /**
     * inType and outType are 1-based: value n selects the enum constant at ordinal n-1, and 0
     * means none.
     */
    public int type;
    public int inType;
    public int outType;
    public float inDuration;
    public float outDuration;

    /**
     * Built lazily by getData and never reset by any method here, including setData.
     */
    private CaptionAnimation mAnimation;
    private int mInPosition;

    public int getInPosition() {
        return mInPosition;
    }

    public int getOutPosition() {
        return mOutPosition;
    }

    private int mOutPosition;

    public SubAnim() {
        pushInPointF = new SizeInfo();
        pushOutPointF = new SizeInfo();
    }
    @Override
    public ResultInfo moveFile(String fileDir, String tempDir, String folder) {
        ResultInfo info = new ResultInfo();
        return info;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (null == jsonObject){
            return false;
        }
        this.pushInPointF.readJson(jsonObject.optJSONObject(KEY_PUSH_IN));
        this.pushOutPointF.readJson(jsonObject.optJSONObject(KEY_PUSH_OUT));
        this.scaleIn = (float)jsonObject.optDouble(KEY_SCALE_IN);
        this.scaleOut = (float)jsonObject.optDouble(KEY_SCALE_OUT);
        this.isFade = jsonObject.optBoolean(KEY_FADE);
        this.fadeInDuration = (float)jsonObject.optDouble(KEY_FADE_IN_DURATION);
        this.fadeOutDuration = (float)jsonObject.optDouble(KEY_FADE_OUT_DURATION);
        this.type = jsonObject.optInt(KEY_TYPE);
        this.inType = jsonObject.optInt(KEY_TYPE_IN);
        this.outType = jsonObject.optInt(KEY_TYPE_OUT);
        this.inDuration = (float)jsonObject.optDouble(KEY_IN_DURATION);
        this.outDuration = (float)jsonObject.optDouble(KEY_OUT_DURATION);

        return true;
    }
    private PointF mCenterPointF;

    public void setCenterPointF(PointF centerPointF) {
        this.mCenterPointF = centerPointF;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Marks both push points so that only x and y are written, and the flag stays set on
            // those SizeInfo objects afterwards.
            pushInPointF.setHideWH();
            json.put(KEY_PUSH_IN,this.pushInPointF.toJson());
            pushOutPointF.setHideWH();
            json.put(KEY_PUSH_OUT,this.pushOutPointF.toJson());
            Helper.putNumber(json, KEY_SCALE_IN, this.scaleIn);
            Helper.putNumber(json, KEY_SCALE_OUT, this.scaleOut);
            json.put(KEY_FADE,this.isFade);
            Helper.putNumber(json, KEY_FADE_IN_DURATION, this.fadeInDuration);
            Helper.putNumber(json, KEY_FADE_OUT_DURATION, this.fadeOutDuration);
            json.put(KEY_TYPE,this.type);
            json.put(KEY_TYPE_IN,this.inType);
            json.put(KEY_TYPE_OUT,this.outType);
            Helper.putNumber(json, KEY_IN_DURATION, this.inDuration);
            Helper.putNumber(json, KEY_OUT_DURATION, this.outDuration);

        } catch (JSONException e) {
            e.printStackTrace();
            return json;
        }
        return json;
    }

    @Override
    public CaptionAnimation getData(String data) {
        // Nothing is built until a center point exists. Once built, the cached animation is
        // returned on every later call, even if the fields have changed.
        if (null == mAnimation && mCenterPointF != null){
                // The move type passed here is only the starting type, and the entry and exit
                // types are set separately below.
                mAnimation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
                CaptionAnimation.CaptionAnimationType[] values = CaptionAnimation.CaptionAnimationType.values();
                int max = values.length;
                // inType must lie in 1..values.length, so inType 2 picks values[1]. Anything else,
                // including 0, clears the entry animation.
                if (inType > 0 && inType <= max) {
                    // 进入动画
                    CaptionAnimation.CaptionAnimationType animationTypeIn = values[inType - 1];
                    mAnimation.setAnimationTypeIn(animationTypeIn);
                    if (animationTypeIn == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
                        // The move start is the center plus the stored offset. Center (100, 50)
                        // with offset (-30, 0) gives (70, 50) and position 2. An offset of (0, 0)
                        // matches no branch, so mInPosition keeps its previous value.
                        PointF z = pushInPointF.getPintF();

                        mAnimation.setMoveIn(new PointF(mCenterPointF.x + z.x, mCenterPointF.y + z.y), inDuration);
                        // x above 0 gives 1 and below 0 gives 2. y is tested only when x is
                        // exactly 0.
                        if (z.x > 0) {
                            mInPosition = 1;
                        } else if (z.x < 0) {
                            mInPosition = 2;
                        } else if (z.y > 0) {
                            mInPosition = 3;
                        } else if (z.y < 0) {
                            mInPosition = 4;
                        }
                    } else if (animationTypeIn == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
                        // The entry codes are 1 to 4 for move directions, then 5 for zoom, 6 for
                        // expand and 7 for fade.
                        mAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
                        mAnimation.setZoomIn(0f, inDuration);
                        mInPosition = 5;
                    } else if (animationTypeIn == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
                        mAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
                        mAnimation.setExpandIn(inDuration, true);
                        mInPosition = 6;
                    } else if (animationTypeIn == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
                        // The fade uses fadeInDuration, not inDuration.
                        mAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE, CAPTION_ANIM_MAX_DURATION);
                        mAnimation.setFadeIn(fadeInDuration);
                        mInPosition = 7;
                    }

                } else {
                    // 清空进入动画
                    mAnimation.setAnimationTypeIn(null);
                }

                // The same range rule as inType applies, and a zero or out-of-range outType clears
                // the exit animation.
                if (outType > 0 && outType <= max) {
                    CaptionAnimation.CaptionAnimationType animationTypeOut = values[outType - 1];
                    mAnimation.setAnimationTypeOut(animationTypeOut);
                    if (animationTypeOut == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
                        PointF z = pushOutPointF.getPintF();
                        // Here center plus offset gives the end of the move, and direction codes 1
                        // to 4 follow the same sign tests as the entry.
                        mAnimation.setMoveOut(new PointF(mCenterPointF.x + z.x, mCenterPointF.y + z.y), outDuration);
                        if (z.x > 0) {
                            mOutPosition = 1;
                        } else if (z.x < 0) {
                            mOutPosition = 2;
                        } else if (z.y > 0) {
                            mOutPosition = 3;
                        } else if (z.y < 0) {
                            mOutPosition = 4;
                        }
                    } else if (animationTypeOut == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
                        // For the non-move types the exit codes differ from the entry codes: zoom
                        // is 6, expand 7 and fade 8.
                        mAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
                        mAnimation.setZoomOut(0f, outDuration);
                        mOutPosition = 6;
                    } else if (animationTypeOut == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
                        mAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
                        mAnimation.setExpandOut(outDuration, true);
                        mOutPosition = 7;
                    } else if (animationTypeOut == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
                        mAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE, CAPTION_ANIM_MAX_DURATION);
                        mAnimation.setFadeOut(fadeOutDuration);
                        mOutPosition = 8;
                    }
                } else {
                    // 清空出场动画
                    mAnimation.setAnimationTypeOut(null);
                }

        }
        return mAnimation;
    }

    @Override
    public boolean setData(CaptionAnimation data) {

        if (null == data){
            return false;
        }
        CaptionAnimation.CaptionAnimationType animationType = data.getAnimationType();
        if (animationType != null) {
            inType = animationType.ordinal() + 1;
            switch (inType) {
                case 1:
                    PointF startPointF = data.getPushStartPointF();
                    // The start point and mCenterPointF are used without a null test, so both must
                    // be present when the entry type maps to case 1.
                    pushInPointF.setPintF(new PointF(startPointF.x - mCenterPointF.x,startPointF.y- mCenterPointF.y));
                    break;
                case 2:
                    scaleIn = data.getFadeIn();
                    break;
                case 3:
                    break;
                case 4:
                    isFade = true;
                    fadeInDuration = data.getFadeIn();
                    break;
                default:
            }
            inDuration = data.getInDuration();
        }


        // Exit fields are read independently of the entry, and with no exit type, outType and its
        // values stay as they were.
        CaptionAnimation.CaptionAnimationType animationTypeOut = data.getAnimationTypeOut();
        if (animationTypeOut != null) {
            outType = animationTypeOut.ordinal() + 1;
            switch (outType) {
                case 1:
                    PointF endPointF = data.getPushEndPointF();
                    if (null != endPointF){
                        // The stored offset is the end point minus the center. End (130, 50) with
                        // center (100, 50) gives offset (30, 0), which getData turns back into
                        // (130, 50).
                        pushOutPointF.setPintF(new PointF(endPointF.x - mCenterPointF.x,endPointF.y- mCenterPointF.y));
                    }
                    break;
                case 2:
                    scaleOut = data.getFadeIn();
                    break;
                case 3:
                    break;
                case 4:
                    fadeOutDuration = data.getFadeIn();
                    isFade = true;
                default:
            }
            outDuration = data.getInDuration();
        }

        return true;
    }
}
