/*
 * Custom animation segment that converts between a JSON template entry and an AnimInfo. readJson
 * and setData fill the public fields, and toJson writes them back. moveFile copies the animation's
 * folder to a new place and rewrites folderPath as a relative path. getData resolves that path
 * against a parent, then builds, registers and caches an AnimInfo. The stored type is one less
 * than the AnimInfo type, so the two conversions add and subtract one.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的动画片段
 */
public class AnimCustom implements BaseInfo<AnimInfo> {
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";
    private static final String KEY_CELLE_DURATION = "cycleDuration";
    public String folderPath;
    public float duration;
    public int type;
    public String networkCategoryId;
    public String networkResourceId;
    /**
     * 每遍时长
     */
    public float cycleDuration = 1f;
    /**
     * Destination file name for moveFile; only setData assigns it, so after readJson alone the
     * source file's own name is used.
     */
    private String name;

    private AnimInfo mAnimInfo;

    /**
     * Set before copying so a repeated moveFile returns success without copying again; the copy's
     * onError callback clears it to report failure.
     */
    private boolean mSuccess;

    @Override
    public ResultInfo moveFile(String dir, String moveDir, String relativePath) {
        if (TextUtils.isEmpty(moveDir) || TextUtils.isEmpty(folderPath)) {
            return new ResultInfo("anim path is null");
        }
        if (mSuccess) {
            return new ResultInfo();
        }
        mSuccess = true;
        // A child named "file" inside folderPath is copied when it exists; otherwise folderPath
        // itself is the source.
        File file = new File(folderPath, "file");
        if (!FileUtils.isExist(file)) {
            file = new File(folderPath);
        }
        File dst = new File(moveDir, TextUtils.isEmpty(name) ? file.getName() : name);
        FileUtils.IExport2 iExport2 = new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int progress, int max) {
                return false;
            }

        };
        FileUtils.syncCopyFolder(file, dst, iExport2);
        if (!mSuccess) {
            return new ResultInfo(folderPath + "move error");
        }
        // After a successful copy the path becomes relative, e.g. relativePath "anim" and
        // destination "123" give "anim/123", which getData later resolves against a parent path.
        folderPath = relativePath + "/" + dst.getName();
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);
        // optDouble yields NaN when the key is missing; getData then treats the duration as not
        // positive and uses cycleDuration alone.
        duration = (float) jsonObject.optDouble(KEY_DURATION);
        type = jsonObject.optInt(KEY_TYPE);
        networkCategoryId = jsonObject.optString(KEY_CATEGORY_ID);
        networkResourceId = jsonObject.optString(KEY_RESOURCE_ID);
        cycleDuration = (float) jsonObject.optDouble(KEY_CELLE_DURATION, 1f);
        // A zero per-cycle duration is replaced by 1, the same default used when the key is
        // missing.
        if (cycleDuration == 0) cycleDuration = 1f;
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // An entry without a folder path serializes as an empty object.
        if (TextUtils.isEmpty(folderPath)) {
            return jsonObject;
        }
        try {
            jsonObject.put(KEY_FOLDER_PATH, folderPath);
            jsonObject.put(KEY_DURATION, duration);
            jsonObject.put(KEY_TYPE, type);
            jsonObject.put(KEY_CATEGORY_ID, networkCategoryId);
            jsonObject.put(KEY_RESOURCE_ID, networkResourceId);
            jsonObject.put(KEY_CELLE_DURATION, cycleDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "AnimCustom{" +
                "folderPath='" + folderPath + '\'' +
                ", duration=" + duration +
                ", type=" + type +
                ", networkCategoryId='" + networkCategoryId + '\'' +
                ", networkResourceId='" + networkResourceId + '\'' +
                ", cycleDuration=" + cycleDuration +
                ", name='" + name + '\'' +
                ", mAnimInfo=" + mAnimInfo +
                '}';
    }

    @Override
    public AnimInfo getData(String parent) {
        // The built AnimInfo is cached; if registration fails the cache is cleared, so the next
        // call builds it again.
        if (mAnimInfo == null) {
            String val = TemplateUtils.fixAnimZip(TemplateUtils.getPath(parent, folderPath));
            mAnimInfo = new AnimInfo(type + 1, duration);
            mAnimInfo.setLocalFilePath(val);
            // The six listed resource ids are all passed on as the single id below, which also
            // stays in networkResourceId for later toJson calls.
            if ("1012485".equals(networkResourceId) || "1012484".equals(networkResourceId)
                    || "1012483".equals(networkResourceId) || "1012482".equals(networkResourceId)
                    || "1012481".equals(networkResourceId) || "1012480".equals(networkResourceId)) {
                networkResourceId = "1016522";
            }
            mAnimInfo.setNetworkId(networkCategoryId, networkResourceId);
            // The cycle length may not exceed a positive total duration, e.g. duration 2 and
            // cycleDuration 3 give 2, while a duration of 0 or NaN keeps cycleDuration.
            float t = duration > 0 ? Math.min(cycleDuration, duration) : cycleDuration;
            mAnimInfo.setCycleDuration(t);
            if (!TemplateUtils.registeredAnim(mAnimInfo)) {
                mAnimInfo = null;
            }
        }
        return mAnimInfo;
    }

    @Override
    public boolean setData(AnimInfo data) {
        if (data != null) {
            folderPath = data.getLocalFilePath();
            duration = data.getAnimDuration();
            // Stored one lower because getData adds one back.
            type = data.getAnimType() - 1;
            if (!TextUtils.isEmpty(data.getName())) {
                // The name combines the data's code with the hash of its name. It uses the hash of
                // folderPath when the name is empty, or the Utils.getNanoSuffix value when both
                // are empty.
                name = String.valueOf(data.getCode() + data.getName().hashCode());
            } else if (!TextUtils.isEmpty(folderPath)) {
                name = String.valueOf(data.getCode() + folderPath.hashCode());
            } else {
                name = String.valueOf(Utils.getNanoSuffix());
            }

            networkCategoryId = data.getCategory();
            networkResourceId = data.getResourceId();
            cycleDuration = data.getCycleDuration();
            return true;
        }
        return false;
    }
}
