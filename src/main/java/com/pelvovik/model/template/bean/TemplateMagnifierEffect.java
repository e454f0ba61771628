/*
 * Carries one magnifier effect between a live MagnifierEffectInfo, JSON, and its resource folder.
 * setData takes a snapshot of an info and its EffectsTag fields; toJson writes them, toDraftJson
 * adds level and type, and readJson restores them. moveFile copies the folder under a
 * hash-prefixed name and repoints folderPath. getData rebuilds the info, registers a folder-based
 * effect with MagnifierManager, fits keyframes to the effect's duration and visible span, and
 * caches the result in mEffectInfo.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.fragment.edit.magnifier.MagnifierManager;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.EffectHelper;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EffectAdjustHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特效
 */
public class TemplateMagnifierEffect implements BaseInfo<MagnifierEffectInfo> {
    private static final String TAG = "TemplateMagnifierEffect";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_BUILT_IN = "builtInType";
    private static final String KEY_APPLY_RANGE = "nApplyRange";
    private static final String KEY_EFFECT_TYPE = "type";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_NAME = "name";
    public static final String KEY_SPEED = "speed";
    public static final String KEY_UNIFORM_PARAM = "uniformParam";
    public static final String KEY_ANIM_KEYFRAME = "animates";
    private MagnifierEffectInfo mEffectInfo;

    /**
     * Raised before the copy and lowered by its error callback; it stays true after success, so
     * repeat moves are skipped.
     */
    private boolean mSuccess;    // 是否移动成功

    /**
     * 空代表内置
     * networkCategoryId 与 networkResourceId 都有值
     * 代表有网络 优化
     */
    public String folderPath;

    /**
     * 0 means the effect comes from folderPath; any other value is turned into a built-in effect
     * by TemplateUtils.getEffectType in getData.
     */
    public int builtInType;

    /**
     * 起始时间
     */
    public float timelineFrom;
    /**
     * Taken from the tag's NId in setData and never serialized.
     */
    private int mId;

    /**
     * 结束时间
     */
    public float timelineTo;

    public String networkCategoryId;
    public String networkResourceId;
    public int nApplyRange;
    public String name;
    private int level;
    private String effectType;

    public ArrayList<UniformParam> uniformParamList;
    public float speed = 0.5f;//调速

    public List<EffectKeyFrame> mKeyFrames;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public int getId() {
        return mId;
    }

    /**
     * Level and type are written only here, so JSON from toJson reads back with level 0 and an
     * empty type.
     */
    public JSONObject toDraftJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject);
            jsonObject.put(KEY_LEVEL, level);
            jsonObject.put(KEY_EFFECT_TYPE, effectType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private void json(JSONObject jsonObject) throws JSONException {
        jsonObject.put("pipType", 11);
        jsonObject.put(KEY_FOLDER_PATH, folderPath);
        Helper.putNumber(jsonObject, KEY_TIME_LINE_FROM, timelineFrom);
        Helper.putNumber(jsonObject, KEY_TIME_LINE_TO, timelineTo);
        jsonObject.put(KEY_BUILT_IN, builtInType);
        jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        jsonObject.put(KEY_APPLY_RANGE, nApplyRange);
        jsonObject.put(KEY_NAME, name);
        Helper.putNumber(jsonObject, KEY_SPEED, speed);
        EffectHelper.toJson(uniformParamList, null, jsonObject);

        EffectHelper.toKFJson(mKeyFrames, jsonObject);
    }

    @Override
    public ResultInfo moveFile(String draftPath, String dirPath, String path) {
        // An empty path always fails here, whatever builtInType is.
        if (TextUtils.isEmpty(folderPath)) {
            return new ResultInfo(folderPath + "is null");
        }

        if (mSuccess) {
            return new ResultInfo();
        } else {
            mSuccess = true;
        }

        File folder = new File(folderPath);
        // Prefixing this object's hashCode separates the targets of entries whose source folders
        // share a name, e.g. hash 123 and folder zoom give 123_zoom.
        String name = hashCode() + "_" + folder.getName();
        File file = new File(dirPath, name);
        // 只有一个子目录时复制该子目录
        File temp = folder;
        File[] files = folder.listFiles();
        // The target name still comes from the outer folder, and a null listing (not a directory)
        // copies the folder itself.
        if (files != null && files.length == 1) {
            temp = files[0];
        }
        FileUtils.syncCopyFolder(temp, file, new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int progress, int max) {
                return false;
            }

            @Override
            public void onError() {
                mSuccess = false;
            }
        });
        if (mSuccess) {
            // e.g. path "effect" gives folderPath "effect/123_zoom".
            folderPath = path + "/" + name;
            return new ResultInfo();
        }

        return new ResultInfo(folderPath + "move error");
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        // optDouble yields NaN for a missing key; only negative starts are clamped.
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        builtInType = jsonObject.optInt(KEY_BUILT_IN);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        nApplyRange = jsonObject.optInt(KEY_APPLY_RANGE);
        name = jsonObject.optString(KEY_NAME);
        level = jsonObject.optInt(KEY_LEVEL);
        effectType = jsonObject.optString(KEY_EFFECT_TYPE);
        // A missing speed keeps the 0.5 default.
        speed = (float) jsonObject.optDouble(KEY_SPEED, 0.5f);

        // Params are replaced only when the array is present, and keyframes only when it is
        // non-empty; otherwise earlier values stay.
        JSONArray array = jsonObject.optJSONArray(KEY_UNIFORM_PARAM);
        if (array != null) {
            uniformParamList = EffectHelper.init(array);
        }
        array = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);
        if (array != null && array.length() > 0) {
            mKeyFrames = EffectHelper.readKF(array);
        }
        return true;
    }


    @Override
    public MagnifierEffectInfo getData(String draftPath) {
        if (mEffectInfo == null) {
            if (builtInType == 0) {
                // A missing folder returns null without caching, so a later call retries.
                String path = TemplateUtils.getPath(draftPath, folderPath);
                if (!FileUtils.isExist(path)) {
                    return mEffectInfo;
                }
                mEffectInfo = new MagnifierEffectInfo();
                EffectsTag tag = new EffectsTag();
                tag.setName(name);
                tag.setLevel(level);
                tag.setEffectType(effectType);
                tag.setLocalPath(path);
                tag.setId(Utils.getNanoSuffix());
                tag.setCategory(networkCategoryId);
                tag.setResourceId(networkResourceId);

                // Reuses the id MagnifierManager already holds for this path, and registers the
                // folder only when none is found (id 0 or below).
                int id = MagnifierManager.getInstance().getIdByPath(path);
                if (id <= 0) {
                    id = MagnifierManager.getInstance().addEffect(path);
                }
                // Folder effects get a fixed duration of 1.0, which the keyframes below are scaled
                // to.
                mEffectInfo.setDuration(1.0f);
                // mEffectInfo is already assigned at this point. After a 0 id, the cache is
                // cleared and this call returns null.
                if (id == 0) {
                    mEffectInfo = null;
                    return null;
                }

                mEffectInfo.setTag(tag);
                mEffectInfo.setFilterId(id);
                mEffectInfo.setApplyRange(nApplyRange);
            } else {
                // Built-in effects get no tag, filter id or apply range.
                mEffectInfo = new MagnifierEffectInfo(TemplateUtils.getEffectType(builtInType));
            }
            mEffectInfo.setSpeed(speed);
            mEffectInfo.setUniformParamList(uniformParamList);
            mEffectInfo.setTimelineRange(timelineFrom, timelineTo);

            if (mKeyFrames != null && mKeyFrames.size() > 0) {
                // Each keyframe takes the effect duration when it is positive. Then all are
                // clamped to the visible span, end minus start, e.g. a timeline from 2.0 to 5.0
                // gives 3.0.
                float duration = mEffectInfo.getDuration();
                if (duration > 0) {//保护
                    for (int i = 0, size = mKeyFrames.size(); i < size; i++) {
                        mKeyFrames.get(i).setDuration(duration);
                    }
                }

                // 修复timeline 修复关键帧
                float showTime = (mEffectInfo.getEndTime() - mEffectInfo.getStartTime());
                EffectAdjustHelper.clampKeyFrames(mKeyFrames, showTime);

                mEffectInfo.setKeyFrames(mKeyFrames);
            }
        }
        return mEffectInfo;
    }

    @Override
    public boolean setData(MagnifierEffectInfo filterInfo) {
        if (filterInfo == null) {
            return false;
        }
        // The cache is replaced by a new MagnifierEffectInfo built from the argument, so getData
        // returns it instead of rebuilding from the fields.
        mEffectInfo = new MagnifierEffectInfo(filterInfo);

        // Times are stored as returned, with no conversion.
        timelineFrom = filterInfo.getStartTime();
        timelineTo = filterInfo.getEndTime();
        builtInType = TemplateUtils.getEffectIndex(filterInfo.getEffectType());
        nApplyRange = filterInfo.getApplyRange();
        Object tag = filterInfo.getTag();
        // Path, name, level, type and network ids come only from an EffectsTag; with any other tag
        // they keep their previous values.
        if (tag instanceof EffectsTag) {
            EffectsTag effectsTag = (EffectsTag) tag;
            folderPath = effectsTag.getLocalPath();
            name = effectsTag.getName();
            level = effectsTag.getLevel();
            effectType = effectsTag.getEffectType();
            networkCategoryId = effectsTag.getCategory();
            networkResourceId = effectsTag.getResourceId();
            mId = effectsTag.getNId();
        }

        uniformParamList = filterInfo.getUniformParamList();
        speed = filterInfo.getSpeed();
        mKeyFrames = filterInfo.getKeyFrames();
        return true;
    }
}
