/*
 * Holds one media's anti-shake settings and the path of its trf analysis file, and carries them
 * between the editor's VisualFilterConfig.AntiShake, the template's JSON and the template folder.
 * setAntiShake takes the editor's values. moveFile copies the trf file into the filter folder and
 * makes trfPath relative. toJson and readJson store and restore the fields. getShakeConfig
 * rebuilds an AntiShake with the path resolved against a root, so moveFile has to run before
 * toJson for a relative path to be saved.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The anti-shake of a template's media: its analysis file (trf; relative to the template, in its
 * "Filter" folder, once moved) and its settings.
 */
public class TemplateShake {
    private static final String KEY_TRF_PATH = "trfPath";
    private static final String KEY_SHAKINESS = "shakiness";
    private static final String KEY_ACCURACY = "accuracy";
    private static final String KEY_SMOOTHING = "smoothing";
    private static final String KEY_GRADE = "grade";

    private String trfPath;
    /**
     * readJson falls back to the current value, so on a fresh object a missing key leaves these
     * defaults.
     */
    private int shakiness = 8;
    private int accuracy = 15;
    private int smoothing = 20;
    private int grade;

    public void setAntiShake(VisualFilterConfig.AntiShake antiShake) {
        trfPath = antiShake.getTrfPath();
        shakiness = antiShake.getShakiness();
        accuracy = antiShake.getAccuracy();
        smoothing = antiShake.getSmoothing();
        grade = antiShake.getGrade();
    }

    /**
     * The anti-shake with its file resolved against the template folder root.
     */
    public VisualFilterConfig.AntiShake getShakeConfig(String root) {
        // A stored "Filter/name" is resolved under root by TemplateUtils.getPath.
        VisualFilterConfig.AntiShake antiShake = new VisualFilterConfig.AntiShake(false, TemplateUtils.getPath(root, trfPath));
        antiShake.setShakiness(shakiness);
        antiShake.setAccuracy(accuracy);
        antiShake.setSmoothing(smoothing);
        antiShake.setGrade(grade);
        return antiShake;
    }

    /**
     * Copies the analysis file into the template's "Filter" folder (filterDir) and keeps it as
     * "Filter/name". Without a file there is nothing to copy.
     */
    public ResultInfo moveFile(String filterDir) {
        // A null or empty path, or one that names no existing file, returns an empty ResultInfo,
        // the same as success, and leaves trfPath as it was.
        if (TextUtils.isEmpty(trfPath) || !new File(trfPath).isFile()) {
            return new ResultInfo();
        }
        File from = new File(trfPath);
        File to = new File(filterDir, from.getName());
        // An array so the anonymous callback can set it; it is read right after syncCopyFile
        // returns, so only errors reported before then count.
        final boolean[] failed = {false};
        FileUtils.syncCopyFile(from, to, new FileUtils.IExport2() {
            @Override
            public boolean onProgress(int progress, int max) {
                return false;
            }

            @Override
            public void onError() {
                failed[0] = true;
            }
        });
        if (failed[0]) {
            return new ResultInfo(trfPath + " move error");
        }
        // Example: filterDir "/t/Filter" and trfPath "/x/a.trf" give "Filter/a.trf", the folder's
        // name plus the file name.
        trfPath = new File(filterDir).getName() + "/" + from.getName();
        return new ResultInfo();
    }

    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // A missing key sets trfPath to null instead of keeping the current path, unlike the
        // numeric settings.
        trfPath = json.optString(KEY_TRF_PATH, null);
        shakiness = json.optInt(KEY_SHAKINESS, shakiness);
        accuracy = json.optInt(KEY_ACCURACY, accuracy);
        smoothing = json.optInt(KEY_SMOOTHING, smoothing);
        grade = json.optInt(KEY_GRADE, grade);
        return true;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // With a null trfPath, JSONObject.put removes the key, so readJson reads it back as
            // null.
            json.put(KEY_TRF_PATH, trfPath);
            json.put(KEY_SHAKINESS, shakiness);
            json.put(KEY_ACCURACY, accuracy);
            json.put(KEY_SMOOTHING, smoothing);
            json.put(KEY_GRADE, grade);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
