/*
 * Carries one mosaic, blur or de-watermark area between the editor's MOInfo and template JSON.
 * setData copies the editor area, storing its kind as an ordinal and wrapping each of its key
 * frames in an AnimKeyframe. readJson fills the same fields from JSON, and toJson writes them back
 * with a pipType of 14. getData rebuilds an MOInfo from these fields once and caches it, so a
 * later setData or readJson does not change an area that has already been built. moveFile does
 * nothing because the area uses no files.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.DewatermarkObject;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A mosaic, blur or de-watermark area (MOInfo) of a template or draft: its kind, strength, place,
 * time range (ms), level, name and key frames. It has no files.
 */
public class TemplateMosaics implements BaseInfo<MOInfo> {
    private static final String KEY_TYPE = "type";
    private static final String KEY_MO_TYPE = "moType";
    private static final String KEY_STYLE_ID = "styleId";
    private static final String KEY_VALUE = "value";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_MASK = "mask";
    private static final String KEY_ANIM_KEYFRAME = "keyFrameAnimates";

    /**
     * Set only by setData; readJson and toJson neither read nor write it, so an area read from
     * JSON has id 0.
     */
    private int mId;
    private int type;
    /**
     * Ordinal of DewatermarkObject.Type; getData rejects codes outside that enum's range.
     */
    private int moType;
    private int styleId;
    private float value;
    private String name;
    private int level;
    private RectF showRectF;
    private int timelineFrom;
    private int timelineTo;
    private boolean mask;
    private final ArrayList<AnimKeyframe> animateKeyList = new ArrayList<>();

    /**
     * Cache for getData, filled on the first successful build and never cleared in this class.
     */
    private MOInfo mMOInfo;

    public int getId() {
        return mId;
    }

    @Override
    public boolean setData(MOInfo data) {
        if (data == null) {
            return false;
        }
        mId = data.getId();
        type = data.getType();
        styleId = data.getStyleId();
        DewatermarkObject object = data.getObject();
        // A null kind is stored as ordinal 0, so on restore it comes back as the first Type value.
        moType = object.getType() == null ? 0 : object.getType().ordinal();
        value = object.getValue();
        name = data.getName();
        level = data.getLevel();
        showRectF = new RectF(data.getShowRectF());
        timelineFrom = data.getStart();
        timelineTo = data.getEnd();
        mask = data.isMask();
        animateKeyList.clear();
        List<AnimationObject> list = object.getAnimationList();
        if (list != null) {
            for (AnimationObject animationObject : list) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                animKeyframe.setData(animationObject);
                animKeyframe.setMedia(false);
                animateKeyList.add(animKeyframe);
            }
        }
        return true;
    }

    /**
     * The area, built once; null when the saved kind is unknown.
     */
    @Override
    public MOInfo getData(String path) {
        if (mMOInfo == null) {
            DewatermarkObject.Type[] types = DewatermarkObject.Type.values();
            // Checked before anything is built: a code of -1, or one past the last kind, gives
            // null and leaves the cache empty, so the next call tries again.
            if (moType < 0 || moType >= types.length) {
                return null;
            }
            MOInfo info = new MOInfo();
            info.setType(type);
            info.setStyleId(styleId);
            info.setName(name);
            info.setLevel(level);
            info.setMask(mask);
            // Setting the kind can throw; the area is then dropped and not cached.
            try {
                info.getObject().setMOType(types[moType]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // When no rectangle was saved, the new area keeps its own default rectangle.
            if (showRectF != null) {
                info.setShowRectF(showRectF);
            }
            info.setValue(value);
            info.setTimelineRange(timelineFrom, timelineTo, false);
            if (!animateKeyList.isEmpty()) {
                ArrayList<AnimationObject> frames = new ArrayList<>();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    // Key frames whose getData gives null are left out rather than kept as gaps.
                    AnimationObject animationObject = animKeyframe.getData(path);
                    if (animationObject != null) {
                        frames.add(animationObject);
                    }
                }
                info.getObject().setAnimationList(frames);
            }
            mMOInfo = info;
        }
        return mMOInfo;
    }

    @Override
    public ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath) {
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        type = json.optInt(KEY_TYPE);
        moType = json.optInt(KEY_MO_TYPE);
        styleId = json.optInt(KEY_STYLE_ID);
        // A missing strength reads as 1, not 0.
        value = (float) json.optDouble(KEY_VALUE, 1);
        name = json.optString(KEY_NAME);
        level = json.optInt(KEY_LEVEL);
        SizeInfo sizeInfo = new SizeInfo();
        // When the rectangle entry is absent or unreadable, showRectF keeps whatever value it had
        // before.
        if (sizeInfo.readJson(json.optJSONObject(KEY_SHOW))) {
            showRectF = sizeInfo.getShowRectF();
        }
        timelineFrom = json.optInt(KEY_TIME_LINE_FROM);
        timelineTo = json.optInt(KEY_TIME_LINE_TO);
        mask = json.optBoolean(KEY_MASK);
        // Cleared first so that reading twice does not double the key frames.
        animateKeyList.clear();
        JSONArray array = json.optJSONArray(KEY_ANIM_KEYFRAME);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                // Key frames that fail to read are dropped.
                if (animKeyframe.readJson(array.optJSONObject(i))) {
                    animateKeyList.add(animKeyframe);
                }
            }
        }
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // pipType 14 marks a mosaic in the template's pip list.
            json.put("pipType", 14);
            json.put(KEY_TYPE, type);
            json.put(KEY_MO_TYPE, moType);
            json.put(KEY_STYLE_ID, styleId);
            json.put(KEY_VALUE, value);
            json.put(KEY_NAME, name);
            json.put(KEY_LEVEL, level);
            // The rectangle is written only when there is one; readJson accepts its absence.
            if (showRectF != null) {
                SizeInfo sizeInfo = new SizeInfo();
                sizeInfo.setShowRectF(showRectF);
                json.put(KEY_SHOW, sizeInfo.toJson());
            }
            json.put(KEY_TIME_LINE_FROM, timelineFrom);
            json.put(KEY_TIME_LINE_TO, timelineTo);
            json.put(KEY_MASK, mask);
            // The key frame array is left out when the list is empty, and readJson then leaves the
            // list empty.
            if (!animateKeyList.isEmpty()) {
                JSONArray array = new JSONArray();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    array.put(animKeyframe.toJson());
                }
                json.put(KEY_ANIM_KEYFRAME, array);
            }
        } catch (JSONException e) {
            // On a failed put, the object is still returned, holding only the keys written before
            // the failure.
            e.printStackTrace();
        }
        return json;
    }
}
