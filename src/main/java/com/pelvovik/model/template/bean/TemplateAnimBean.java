/*
 * Holds one animation skin entry of a template and converts it between JSON, the editor's AnimInfo
 * and files on disk. readJson and setData fill the fields, and toJson writes them back, leaving
 * out scale, count, enlargeChar and kokConfig while they keep their unset values. moveFile copies
 * the animation folder under subPath once, then rewrites folderPath as a path relative to the
 * template, so a toJson after moveFile stores the relative path. getData builds an AnimInfo from
 * folderPath resolved against a root, caches it, and drops it again if registration fails.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.ScriptParam;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动画 皮肤
 */
public class TemplateAnimBean implements BaseInfo<AnimInfo> {
    private AnimInfo mAnimInfo;
    /**
     * Read from the "start" and "end" keys. getData starts its AnimInfo at 0 and uses duration as
     * the length, so startTime is only stored and written back.
     */
    private float startTime, duration;
    private int type = NORMAL;//动画类型 粒子还是普通

    public static final int NORMAL = 0;//子文件为普通 动画类型
    public static final int PARTICLE = 1;//子文件为 粒子 动画类型
    public static final int KTV = 2;//子文件为 ktv 动画类型

    /**
     * Holds a source path after readJson or setData, and relativePath + "/" + folder name after a
     * successful moveFile.
     */
    private String folderPath;//动画子文件名
    /**
     * Set only by setData. moveFile uses it as the target folder name and falls back to the source
     * folder's own name when it is empty.
     */
    private String name;//文件夹名字 正式文件夹名字
    /**
     * True once a copy has succeeded, so later moveFile calls report success without copying
     * again. The copy's error callback sets it back to false.
     */
    private boolean mSuccess;
    private float cycleDuration = 1.0f;

    //id key
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CELLE_DURATION = "cycleDuration";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    /**
     * 获取皮肤类型
     */
    public int getType() {
        return type;
    }

    public String networkCategoryId;//所属包id
    public String networkResourceId;//动画皮肤id

    @Override
    public ResultInfo moveFile(String rootPath, String subPath, String relativePath) {
        // An empty subPath or folderPath fails before mSuccess is touched, so a later call with
        // valid paths can still copy.
        if (TextUtils.isEmpty(subPath) || TextUtils.isEmpty(folderPath)){
            return new ResultInfo("anim path is null");
        }

        if (mSuccess) {//已复制过
            return new ResultInfo();
        }

        // Set before the copy so that onError, called from syncCopyFolder, can clear it. The check
        // after the copy then reads whatever the callback left.
        mSuccess = true;

        // Prefers a "file" subfolder inside folderPath when it exists, otherwise copies folderPath
        // itself. For example, with folderPath "/a/b" and an existing "/a/b/file", "/a/b/file" is
        // copied to subPath/folderName.
        File file = new File(folderPath, "file");
        if (!FileUtils.isExist(file)) {
            file = new File(folderPath);
        }
        String folderName = TextUtils.isEmpty(name) ? file.getName() : name;
        FileUtils.syncCopyFolder(file, new File(subPath, folderName), new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int progress, int max) {
                return false;
            }
        });
        if (!mSuccess) {
            return new ResultInfo(folderPath + " move error");
        }
        // For example, relativePath "Anim" and folderName "123" give "Anim/123". A second call
        // returns early, so the path is never rewritten twice.
        folderPath = relativePath + "/" + folderName;
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        // optDouble without a fallback gives NaN for a missing "start" or "end" key.
        startTime = (float) jsonObject.optDouble(KEY_START);
        duration = (float) jsonObject.optDouble(KEY_END);
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        // A missing type reads as 0, which is NORMAL.
        type = jsonObject.optInt(KEY_TYPE);
        // A missing or non-numeric key gives 1, and a stored 0 is also replaced by 1, so
        // cycleDuration is never 0 after reading.
        cycleDuration = (float) jsonObject.optDouble(KEY_CELLE_DURATION, 1);
        if (cycleDuration == 0)
            cycleDuration = 1.0f;
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        // Only ever turns ktvScale on. A false or missing flag leaves any earlier value in place.
        if (jsonObject.optBoolean("enlargeChar")) {//字符放大
            ktvScale = true;
        }
        // mKtv is replaced only when kokConfig is present. Otherwise the previous config is kept.
        JSONObject kokJson = jsonObject.optJSONObject("kokConfig");
        if (kokJson != null) {//ktv
            mKtv = new KtvConfigTemplate();
            mKtv.readJson(kokJson);
        }

        // -1 marks "unset" for both values, matching the checks in toJson, so missing keys are not
        // written back.
        scale = (float) jsonObject.optDouble("imageScale", -1);
        count = jsonObject.optInt("imageRepeatCount", -1);//资源次数
        return true;
    }

    /**
     * 其他参数 次数和缩放
     */
    public void setJumpParam(AnimInfo animInfo) {
        //次数
        ScriptParam _count = animInfo.getParam("imageRepeatCount");
        // Every non-null frame with a non-NaN default overwrites count, so the last such frame
        // wins. The cast truncates, for example 2.7 becomes 2. A missing param leaves count
        // unchanged.
        if (_count != null) {
            ArrayList<ScriptParam.Frame> _frames = _count.getFrameArray();
            if (_frames != null && !_frames.isEmpty()) {
                for (ScriptParam.Frame _key : _frames) {
                    if (_key != null && !Float.isNaN(_key.getDefaultValue())) {
                        count = (int) _key.getDefaultValue();
                    }
                }
            }
        }
        //缩放
        ScriptParam _scale = animInfo.getParam("imageScale");
        if (_scale != null) {
            ArrayList<ScriptParam.Frame> _frames = _scale.getFrameArray();
            if (_frames != null && !_frames.isEmpty()) {
                for (ScriptParam.Frame _key : _frames) {
                    if (_key != null && !Float.isNaN(_key.getDefaultValue())) {
                        scale = _key.getDefaultValue();
                    }
                }
            }
        }
    }

    /**
     * Nothing in this class sets it back to false. When true, toJson writes it as 1.
     */
    public boolean ktvScale = false;//字符放大

    public void setKtvParam(AnimInfo animInfo) {
        //字符放大
        ScriptParam _enlargeChar = animInfo.getParam("enlargeChar");
        if (_enlargeChar != null) {
            ArrayList<ScriptParam.Frame> _frames = _enlargeChar.getFrameArray();
            if (_frames != null && !_frames.isEmpty()) {
                for (ScriptParam.Frame _key : _frames) {
                    // Only a default value of exactly 1.0 turns character enlarging on.
                    if (_key != null && 1.0f == _key.getDefaultValue()) {
                        ktvScale = true;
                    }
                }
            }
        }
        //ktv 颜色
        ScriptParam _kokConfig = animInfo.getParam("kokConfig");
        if (_kokConfig != null) {
            // Replaces any earlier config with the colour and outline colour taken from the
            // kokConfig param.
            mKtv = new KtvConfigTemplate(_kokConfig.getKtvColor(), _kokConfig.getKtvOutlineColor());
        }

    }


    /**
     * Stores any int without checking it against NORMAL, PARTICLE or KTV.
     */
    public void setType(int specialSlot) {
        this.type = specialSlot;
    }

    KtvConfigTemplate mKtv;
    public float scale = -1;//缩放
    public int count = -1;//资源次数 负1 表示没有

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Without a folder path an empty object is returned, so an entry with no animation writes
        // no keys.
        if (TextUtils.isEmpty(folderPath))
            return jsonObject;
        try {
            jsonObject.put(KEY_TYPE, type);
            Helper.putNumber(jsonObject, KEY_START, startTime);
            Helper.putNumber(jsonObject, KEY_END, duration);
            jsonObject.put(KEY_CELLE_DURATION, cycleDuration);
            jsonObject.put(KEY_FOLDER_PATH, folderPath);
            jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
            if (ktvScale){
                jsonObject.put("enlargeChar", 1);//数值1 开启字符放大
            }
            if (mKtv != null) {//ktv
                jsonObject.put("kokConfig", mKtv.toJson());
            }
            if (count != -1) {//资源中一段视频的次数
                jsonObject.put("imageRepeatCount", count);
            }
            if (scale != -1) {
                jsonObject.put("imageScale", scale);
            }

        } catch (JSONException e) {
            // The exception is printed, and the object filled so far is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public AnimInfo getData(String path) {
        // Cached after the first success, so later calls ignore path. A failed registration clears
        // the cache, so the next call tries again.
        if (mAnimInfo == null) {
            path = TemplateUtils.getPath(path, folderPath);
            mAnimInfo = new AnimInfo(0, duration);
            mAnimInfo.setLocalFilePath(path);
            mAnimInfo.setCycleDuration(cycleDuration);
            if (!TemplateUtils.registeredAnim(mAnimInfo)) {
                mAnimInfo = null;
                return null;
            }
        }
        return mAnimInfo;
    }


    @Override
    public boolean setData(AnimInfo animInfo) {
        this.startTime = animInfo.getBeginTime();
        this.duration = animInfo.getAnimDuration();
        this.cycleDuration = animInfo.getCycleDuration();
        this.folderPath = null;
        this.folderPath = animInfo.getLocalFilePath();
        // The name is taken from the AnimInfo's code combined with the hash of its name, or else
        // of folderPath, or else a nano suffix. moveFile later uses this name as the target
        // folder.
        if (!TextUtils.isEmpty(animInfo.getName())) {
            this.name = String.valueOf(animInfo.getCode() + animInfo.getName().hashCode());
        } else {
            if (!TextUtils.isEmpty(folderPath)) {
                this.name = String.valueOf(animInfo.getCode() + folderPath.hashCode());
            } else {
                this.name = String.valueOf(Utils.getNanoSuffix());
            }
        }

        this.networkCategoryId = animInfo.getCategory();
        this.networkResourceId = animInfo.getResourceId();

        // Always returns true. A null animInfo is not checked and throws at the first getter.
        return true;
    }


}
