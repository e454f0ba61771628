/*
 * Maps one visual effect between template JSON and an ExtEffectInfo. readJson fills the public
 * fields, including adjustable uniform parameters, repeat groups and keyframes. getData builds the
 * ExtEffectInfo once, either from an effect folder on disk that it registers or from a built-in
 * type index, and then caches it. setData copies an existing ExtEffectInfo back into the fields
 * for toJson, and moveFile copies the effect folder into a new root and rewrites folderPath as a
 * relative path. setFreezePath only has an effect if it is called before getData builds.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ItemEffectRepeat;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.EffectHelper;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.EffectAdjustHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.net.JSONObjectEx;
import com.alvaza.models.EffectType;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特效
 */
public class TemplateEffect implements BaseInfo<ExtEffectInfo> {
    public final static String KEY_SPEED = "speed";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";//时间线开始
    private static final String KEY_TIME_LINE_TO = "timelineTo";//时间线结束
    private static final String KEY_BUILT_IN = "builtInType";//是否是内置特效
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_FOLDER_PATH = "folderPath";//特效文件夹路径
    private static final String KEY_NAME = "name";
    private static final String KEY_LEVEL = "level";
    public final static String KEY_ANIM_KEYFRAME = "animates";
    public final static String KEY_UNIFORM_PARAM = "uniformParam";
    private static final String KEY_REPEAT_ARRAY = "repeatArray";
    private static final String TAG = "TemplateEffect";
    private static final String KEY_EFFECT_TYPE = "type";
    /**
     * Written only by toJson(true), which the no-argument toJson uses, and always read back by
     * readJson.
     */
    public final static String KEY_APPLY_RANGE = "nApplyRange";
    public ArrayList<UniformParam> uniformParamList;
    public ArrayList<ItemEffectRepeat> mEffectRepeats;
    public List<EffectKeyFrame> mKeyFrames;
    /**
     * 0 marks an effect loaded from folderPath. Any other value is turned into an EffectType by
     * TemplateUtils.getEffectType in getData, and back into an index by getEffectIndex in setData.
     */
    public int builtInType;
    public String networkCategoryId;
    public String networkResourceId;
    /**
     * Relative after readJson or a successful moveFile, but taken as is from the tag's local path
     * in setData.
     */
    public String folderPath;
    public float timelineFrom;
    public float timelineTo;
    public String name;
    public int nApplyRange;
    public float speed = 0.5f;
    /**
     * Checked only for emptiness in getData, where, together with a matching category, it selects
     * the branch that skips config.json.
     */
    private String mFreezePath;
    private ExtEffectInfo mEffectInfo;
    /**
     * Set when a move starts and cleared by the copy's onError callback. A completed move is
     * therefore not repeated, and a failed one can be retried.
     */
    private boolean mSuccess;
    /**
     * level and effectType are read from JSON and passed to the tag in getData, but json() does
     * not write them.
     */
    private int level;
    private String effectType;
    /**
     * Holds the tag's NId when setData sees an EffectsTag, and the effect info's id otherwise.
     */
    private int mId;

    private void json(JSONObject jsonObject, boolean zipEffect) throws JSONException {
        jsonObject.put("pipType", 1);
        jsonObject.put(KEY_FOLDER_PATH, folderPath);//保存相对路径
        Helper.putNumber(jsonObject, KEY_TIME_LINE_FROM, timelineFrom);
        Helper.putNumber(jsonObject, KEY_TIME_LINE_TO, timelineTo);
        jsonObject.put(KEY_BUILT_IN, builtInType);
        jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
        jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
        if (zipEffect) {
            jsonObject.put(KEY_APPLY_RANGE, nApplyRange);
        }
        jsonObject.put(KEY_NAME, name);
        jsonObject.put(KEY_SPEED, speed);
        //特效可调属性
        EffectHelper.toJson(uniformParamList, mEffectRepeats, jsonObject);
        //关键帧动画
        EffectHelper.toKFJson(mKeyFrames, jsonObject);
        // repeatArray is the form that readJson turns back into repeat groups; it is written only
        // when at least one group exists.
        if (mEffectRepeats != null && !mEffectRepeats.isEmpty()) {
            jsonObject.put(KEY_REPEAT_ARRAY, repeatJson());
        }
    }

    @NonNull
    private JSONArray repeatJson() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Each group becomes one object holding its name plus, for every parameter with frames,
        // the value of its first frame under the parameter name. Groups with no parameters are
        // skipped, so the array can be shorter than mEffectRepeats.
        for (ItemEffectRepeat itemEffectRepeat : mEffectRepeats) {
            List<UniformParam> effectRepeatList = itemEffectRepeat.getEffectRepeatList();
            if (effectRepeatList == null || effectRepeatList.isEmpty())
                continue;
            JSONObject object = new JSONObject();
            object.put(KEY_NAME, itemEffectRepeat.getName());
            for (UniformParam uniformParam : effectRepeatList) {
                ArrayList<UniformParam.Frame> frameArray = uniformParam.getFrameArray();
                if (frameArray == null || frameArray.size() <= 0)
                    continue;
                // Only the first frame is stored, so later frames of a repeat parameter are not
                // kept in this form.
                object.put(uniformParam.getParamName(), uniformParam.getFrameArray().get(0).value);
            }
            jsonArray.put(object);
        }
        return jsonArray;
    }

    public int getId() {
        return mId;
    }


    @Override
    public ResultInfo moveFile(String oldRootPath, String newRootPath, String newRelativePath) {
        //folderPath 是个文件夹
        if (TextUtils.isEmpty(folderPath)) {
            // An empty path fails before any copy, and the message is the path joined directly
            // with the text.
            return new ResultInfo(folderPath + "is null");
        }
        // Once a move has succeeded, later calls report success without copying or changing
        // folderPath again.
        if (mSuccess) {
            return new ResultInfo();
        }
        mSuccess = true;

        //数据文件
        File oldFile = new File(folderPath);
        //文件夹名称
        String name = oldFile.getName();
        // The target is newRootPath plus the source folder's last name segment. folderPath itself
        // is used as given, not joined with oldRootPath.
        File newFile = new File(newRootPath, name);

        //过滤文件夹
        File[] files = oldFile.listFiles();
        // When the folder holds exactly one entry, that entry is copied to the target instead of
        // the folder itself. An empty or unlistable folder, or one with several entries, is passed
        // whole.
        if (files != null && files.length == 1) {
            FileUtils.syncCopyFolder(files[0], newFile, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
        } else {
            FileUtils.syncCopyFolder(oldFile, newFile, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int progress, int total) {

                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
        }

        // This check relies on syncCopyFolder calling onError before it returns. On failure,
        // folderPath keeps its old value.
        if (!mSuccess)
            return new ResultInfo(folderPath + "move error");

        //实际存储的是相对路径
        folderPath = newRelativePath + "/" + name;
        // folderPath now points at newRelativePath/name; for example, the relative path "effects"
        // and the folder "fx1" give "effects/fx1".
        return new ResultInfo();
    }


    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        folderPath = json.optString(KEY_FOLDER_PATH);
        timelineFrom = (float) json.optDouble(KEY_TIME_LINE_FROM);
        // optDouble yields NaN for a missing start, which this check leaves unchanged; only
        // negative starts become 0.
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) json.optDouble(KEY_TIME_LINE_TO);
        builtInType = json.optInt(KEY_BUILT_IN);
        networkCategoryId = json.optString(KEY_CATEGORY_ID);
        networkResourceId = json.optString(KEY_RESOURCE_ID);
        nApplyRange = json.optInt(KEY_APPLY_RANGE);
        name = json.optString(KEY_NAME);
        level = json.optInt(KEY_LEVEL);
        effectType = json.optString(KEY_EFFECT_TYPE);
        // A missing key keeps the 0.5 default.
        speed = (float) json.optDouble(KEY_SPEED, 0.5f);
        // The "uniformParam" array fills the list first, and the repeat parameters read below are
        // appended to it.
        JSONArray array = json.optJSONArray(KEY_UNIFORM_PARAM);

        if (array != null) {
            uniformParamList = EffectHelper.init(array);
        }
        JSONArray repeatArray = json.optJSONArray(KEY_REPEAT_ARRAY);
        if (repeatArray != null && repeatArray.length() > 0) {
            mEffectRepeats = new ArrayList<>();
            for (int r = 0; r < repeatArray.length(); r++) {
                JSONObject jsonObject = repeatArray.optJSONObject(r);
                String name = jsonObject.optString(KEY_NAME, "");
                Iterator<String> keys = jsonObject.keys();
                if (keys != null) {
                    ArrayList<UniformParam> list = new ArrayList<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every key except name and textureScale becomes a float parameter with a
                        // single frame at time 0. For example, {"name":"a","alpha":0.3} gives
                        // group "a" with alpha at 0.3, and the same parameter object is also
                        // appended to uniformParamList.
                        if (!TextUtils.equals(KEY_NAME, key) && !TextUtils.equals(key, "textureScale")) {
                            // A value that is not numeric reads as 0.
                            float value = (float) jsonObject.optDouble(key, 0.0f);
                            UniformParam uniformParam = new UniformParam(key, "float");
                            uniformParam.addFrame(new UniformParam.Frame(0f, value));
                            list.add(uniformParam);
                            // The list is created here when there was no uniformParam array above.
                            if (uniformParamList == null) {
                                uniformParamList = new ArrayList<>();
                            }
                            uniformParamList.add(uniformParam);
                        }
                    }
                    // A group is added even when it had no parameter keys, so its list can be
                    // empty.
                    mEffectRepeats.add(new ItemEffectRepeat(name, list));
                }
            }
        }


        // Keyframes are read only from a non-empty array; otherwise mKeyFrames keeps its previous
        // value, as uniformParamList does when its array is missing.
        JSONArray animatesKF = json.optJSONArray(KEY_ANIM_KEYFRAME);
        if (null != animatesKF && animatesKF.length() > 0) {
            mKeyFrames = EffectHelper.readKF(animatesKF);
        }

        return true;
    }

    public void setFreezePath(String freezePath) {
        this.mFreezePath = freezePath;
    }

    @Override
    public JSONObject toJson() {
        return toJson(true);
    }

    @Override
    public ExtEffectInfo getData(String oldRootPath) {
        // Building happens only once. Later calls return the cached effect, and after setData they
        // return its copy directly.
        if (mEffectInfo == null) {
            if (builtInType == 0) {
                String path = TemplateUtils.getPath(oldRootPath, folderPath);
                //文件不存在
                if (!FileUtils.isExist(path)) {
                    // mEffectInfo is still null here, so a missing effect folder yields null.
                    return mEffectInfo;
                }
                //根据文件创建对应的特效
                mEffectInfo = new ExtEffectInfo();
                EffectsTag tag = new EffectsTag();
                tag.setName(name);
                tag.setLevel(level);
                tag.setEffectType(effectType);
                tag.setLocalPath(path);
                // Each build gives the tag a fresh id from getNanoSuffix.
                tag.setId(Utils.getNanoSuffix());
                tag.setCategory(networkCategoryId);
                tag.setResourceId(networkResourceId);
                int id;

                // With this category and a freeze path set, the effect is registered and labelled
                // with a fixed effect type, and config.json is not read.
                if ("57685258".equals(networkCategoryId) && !TextUtils.isEmpty(mFreezePath)) {//定格特效
                    id = TemplateUtils.registeredEffect(path);
                    tag.setEffectType("定格");
                } else {
                    id = TemplateUtils.registeredEffect(path);
                    // The folder's config.json can supply a duration, which is used both for the
                    // tag, through floatToMillis, and for the effect. A missing key gives 0; a
                    // missing file, empty text or parse error leaves both durations unset.
                    String json = FileUtils.readTxtFile(PathUtils.resolvePath(path, "config.json"));
                    if (!TextUtils.isEmpty(json)) {
                        JSONObjectEx jsonEx;
                        try {
                            jsonEx = new JSONObjectEx(json);
                            float config_duration = (float) jsonEx.optDouble("duration", 0);
                            tag.setDuration(Utils.floatToMillis(config_duration));
                            mEffectInfo.setDuration(config_duration);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A registration id of 0 counts as failure, and the partly built effect is
                // discarded, so the next call tries again.
                if (id == 0) {
                    mEffectInfo = null;
                    return null;
                }
                mEffectInfo.setTag(tag);
                mEffectInfo.setFilterId(id);
                // For this one filter id, a VisualFilterConfig is attached from the built-in
                // resource for the path; any other id gets none.
                if (mEffectInfo.getFilterId() == 0x00010003) {
                    mEffectInfo.setFilterConfig(new VisualFilterConfig(0x00010003, EffectManager.getInstance().getBuiltInResource(path)));
                } else {
                    mEffectInfo.setFilterConfig(null);
                }
                mEffectInfo.setApplyRange(nApplyRange);
            } else {
                // Built-in effects need no files, and their type comes from the stored index.
                EffectType effectType = TemplateUtils.getEffectType(builtInType);
                mEffectInfo = new ExtEffectInfo(effectType);
            }
            mEffectInfo.setSpeed(speed);
            //特效的可调属性
            mEffectInfo.setUniformParamList(uniformParamList);
            //特效重复参数
            mEffectInfo.setEffectRepeats(mEffectRepeats);
            mEffectInfo.setTimelineRange(timelineFrom, timelineTo);
            if (mKeyFrames != null && !mKeyFrames.isEmpty()) {
                // Keyframes get the effect duration only when it is positive, and are then clamped
                // to the effect's length, end minus start. For example, start 2 and end 5 clamp
                // them to 3. These are the objects held in mKeyFrames, so a later toJson writes
                // the adjusted frames.
                float duration = mEffectInfo.getDuration();
                if (duration > 0) {
                    int size = mKeyFrames.size();
                    for (int i = 0; i < size; i++) {
                        mKeyFrames.get(i).setDuration(duration);
                    }
                }
                EffectAdjustHelper.clampKeyFrames(mKeyFrames, mEffectInfo.getEndTime() - mEffectInfo.getStartTime());
                mEffectInfo.setKeyFrames(mKeyFrames);
            }
        }
        return mEffectInfo;
    }

    @Override
    public boolean setData(ExtEffectInfo effectInfo) {
        if (effectInfo == null) {
            return false;
        }
        // The info's id is used unless an EffectsTag supplies an NId below.
        mId = effectInfo.getId();
        // The copy, not the argument, becomes the cached result that getData returns.
        mEffectInfo = new ExtEffectInfo(effectInfo);
        timelineFrom = effectInfo.getStartTime();
        timelineTo = effectInfo.getEndTime();
        EffectType effectType = effectInfo.getEffectType();
        builtInType = TemplateUtils.getEffectIndex(effectType);

        nApplyRange = effectInfo.getApplyRange();
        Object effectsTag = effectInfo.getTag();
        // Without an EffectsTag, the folder, name, level, type, category and resource fields keep
        // their earlier values.
        if (effectsTag instanceof EffectsTag) {
            EffectsTag tag = (EffectsTag) effectsTag;
            folderPath = tag.getLocalPath();
            name = tag.getName();
            level = tag.getLevel();
            this.effectType = tag.getEffectType();
            networkCategoryId = tag.getCategory();
            networkResourceId = tag.getResourceId();
            mId = tag.getNId();
        }
        uniformParamList = effectInfo.getUniformParamList();
        mEffectRepeats = effectInfo.getEffectRepeats();
        speed = effectInfo.getSpeed();
        mKeyFrames = effectInfo.getKeyFrames();
        return true;
    }

    /**
     * zipEffect only controls whether nApplyRange is written. A JSONException leaves the returned
     * object partly filled.
     */
    public JSONObject toJson(boolean zipEffect) {
        JSONObject jsonObject = new JSONObject();
        try {
            json(jsonObject, zipEffect);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

}
