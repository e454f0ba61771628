/*
 * Bridges a freehand doodle between template JSON and a DoodleInfo that holds its drawing steps,
 * display rectangle, angle, timeline and keyframe animations. readJson only parses into staging
 * fields, and getData builds the DoodleInfo from them once and caches it, while setData replaces
 * it by reference. Both JSON writers read only from that DoodleInfo, so toJson yields an empty
 * object until getData or setData has run. moveFile moves each step's files in turn.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;

import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleStep;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.alvaza.doodle.DoodleItem;
import com.alvaza.models.AnimationObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateDoodleInfo implements BaseInfo<DoodleInfo> {
    private static final String KEY_ITEM = "item";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";//时间线开始
    private static final String KEY_TIME_LINE_TO = "timelineTo";//时间线结束
    private static final String KEY_SHOW = "showRectF";//界面展示信息
    private static final String KEY_ANGLE = "angle";//角度
    private static final String KEY_ICON = "icon";
    private static final String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    private static final String KEY_LEVEL = "level";
    public String icon;
    public int level;
    public float timelineFrom;
    public float timelineTo;
    /**
     * The single source for JSON output and for getData's cached result. It is null until getData
     * or setData sets it.
     */
    private DoodleInfo mDoodleInfo;
    /**
     * Steps staged by readJson. This stays null when the JSON has no "item" array, and getData
     * then sets no step list.
     */
    private ArrayList<DoodleStep> doodleStepList = null;

    /**
     * Staged value already negated back from the stored form, ready for setShowAngle.
     */
    private float angle;
    private RectF showRectF;
    private ArrayList<AnimKeyframe> animateKeyList;

    private void json(JSONObject jsonObject) {
        if (mDoodleInfo != null) {
            ArrayList<DoodleStep> mStepList = mDoodleInfo.getStepList();
            //多条涂鸦数据的步骤数据
            JSONArray array = new JSONArray();
            for (DoodleStep doodleStep : mStepList)
                array.put(doodleStep.toJson());
            try {
                jsonObject.put("pipType", 6);
                jsonObject.put(KEY_ITEM, array);
                // The angle is written negated and readJson negates it again. For example, a
                // doodle angle of 30 is stored as -30 and read back as 30.
                Helper.putNumber(jsonObject, KEY_ANGLE, -mDoodleInfo.getDoodle().getAngle());
                //界面播放信息
                SizeInfo sizeInfo = new SizeInfo();
                sizeInfo.setShowRectF(mDoodleInfo.getShowRectF());
                jsonObject.put(KEY_SHOW, sizeInfo.toJson());
                //时间线信息
                Helper.putNumber(jsonObject, KEY_TIME_LINE_FROM, mDoodleInfo.getTimeLineStart());
                Helper.putNumber(jsonObject, KEY_TIME_LINE_TO, mDoodleInfo.getTimeLineEnd());
                //关键帧动画
                ArrayList<AnimationObject> mKeyFrame = mDoodleInfo.getDoodle().getKeyFrameList();
                // The keyframe key is written only when at least one keyframe exists; readJson
                // treats its absence as an empty list.
                if (mKeyFrame != null && mKeyFrame.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (AnimationObject animationObject : mKeyFrame) {
                        AnimKeyframe animKeyframe = new AnimKeyframe();
                        animKeyframe.setData(animationObject);
                        animKeyframe.setMedia(false);
                        jsonArray.put(animKeyframe.toJson());
                    }
                    jsonObject.put(KEY_ANIM_KEYFRAME, jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getId() {
        // Returns 0 when no DoodleInfo has been built or set.
        return null != mDoodleInfo ? mDoodleInfo.getId() : 0;
    }

    @Override
    public ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath) {
        if (mDoodleInfo != null) {
            // Steps are moved in order, and the first failure is returned at once, leaving the
            // earlier steps already moved. With no DoodleInfo or no steps, the result is success.
            for (DoodleStep step : mDoodleInfo.getStepList()) {
                ResultInfo resultInfo = step.moveFile(oldRootPath, newRootPath, newRelativePath);
                if (resultInfo.isFail())
                    return resultInfo;
            }
        }
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null)
            return false;
        //多条涂鸦数据的步骤数据 解析
        JSONArray array = json.optJSONArray(KEY_ITEM);

        if (array != null) {
            doodleStepList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                DoodleStep doodleStep = new DoodleStep();
                // The step's own read result is not checked, so every entry is kept here. getData
                // later keeps only the steps whose parse succeeds.
                doodleStep.readJson(array.optJSONObject(i));
                doodleStepList.add(doodleStep);
            }
        }
        // optDouble yields NaN for a missing angle, and negating NaN leaves it NaN.
        angle = (float) -json.optDouble(KEY_ANGLE);
        //界面播放信息 解析
        SizeInfo sizeInfo = new SizeInfo();
        sizeInfo.readJson(json.optJSONObject(KEY_SHOW));
        showRectF = sizeInfo.getShowRectF();

        //时间线信息
        timelineFrom = (float) json.optDouble(KEY_TIME_LINE_FROM);
        timelineTo = (float) json.optDouble(KEY_TIME_LINE_TO);
        //关键帧动画
        animateKeyList = new ArrayList<>();
        JSONArray jsonArray = json.optJSONArray(KEY_ANIM_KEYFRAME);
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                // Entries whose readJson fails are dropped here, unlike the steps above.
                if (animKeyframe.readJson(jsonArray.optJSONObject(i))) {
                    animateKeyList.add(animKeyframe);
                }
            }
        }
        icon = json.optString(KEY_ICON);
        level = json.optInt(KEY_LEVEL);
        return true;
    }

    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        json(jsonObject);
        // Icon and level appear only in the draft form. They come from the DoodleInfo, not from
        // the fields filled by readJson.
        if (null != mDoodleInfo) {
            try {
                jsonObject.put(KEY_ICON, mDoodleInfo.getIcon());
                jsonObject.put(KEY_LEVEL, mDoodleInfo.getLevel());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        json(jsonObject);
        return jsonObject;
    }

    @Override
    public DoodleInfo getData(String oldRootPath) {
        // Building happens once; later calls return the cached object even if readJson has run
        // again, until setData replaces it.
        if (mDoodleInfo == null) {
            mDoodleInfo = new DoodleInfo();
            if (doodleStepList != null) {
                ArrayList<DoodleStep> mStepList = new ArrayList<>();
                ArrayList<DoodleItem> mDoodleItemList = new ArrayList<>();
                for (DoodleStep step : doodleStepList) {
                    // A step is kept only when parse succeeds against oldRootPath, and its item is
                    // added at the same index, so the step list and the doodle item list stay the
                    // same length.
                    if (step.parse(oldRootPath)) {
                        mStepList.add(step);
                        DoodleItem item = step.getItem();
                        mDoodleItemList.add(item);
                    }
                }
                mDoodleInfo.setStepList(mStepList);
                mDoodleInfo.getDoodle().setDoodleList(mDoodleItemList);
            }
            //关键帧动画列表解析
            if (animateKeyList != null) {
                ArrayList<AnimationObject> mKeyFrameList = new ArrayList<>();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    // Keyframes whose getData returns null are skipped, so the built list can be
                    // shorter than animateKeyList.
                    AnimationObject animationObject = animKeyframe.getData(oldRootPath);
                    if (animationObject != null) {
                        mKeyFrameList.add(animationObject);
                    }
                }
                mDoodleInfo.getDoodle().setKeyFrameList(mKeyFrameList);
            }

            mDoodleInfo.setShowAngle(angle);
            mDoodleInfo.setShowRectF(showRectF);
            mDoodleInfo.setIcon(icon);
            mDoodleInfo.setLevel(level);
            mDoodleInfo.setTimeLine(timelineFrom, timelineTo);
        }
        return mDoodleInfo;
    }

    @Override
    public boolean setData(DoodleInfo doodleInfo) {
        //此处不深copy
        mDoodleInfo = doodleInfo;
        // Always returns true, even for null. A null argument clears the cached info, so the next
        // getData rebuilds from the staged fields, and later edits to a passed DoodleInfo appear
        // in both JSON forms.
        return true;
    }
}
