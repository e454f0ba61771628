/*
 * Reads a version 0 template's output size and clip list from JSON and turns them into a
 * ShortVideoInfoImp project. readInfo has to run before getShortInfoImp, because otherwise the
 * clip list is empty. getShortInfoImp puts each clip in its own scene, resolves its path against
 * the template folder and trims it when its trim range is valid.
 */
package com.pelvovik.model.template.bean;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.model.template.old.ExportInfoOld;
import com.pelvovik.model.template.old.MediaOld;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An old-format (version 0) template, kept under "virtualVideo": its output size ("exportInfo")
 * and its clips ("sceneList"), one scene each, back to back.
 */
public class TemplateOldInfo {
    private final ExportInfoOld mExportInfo = new ExportInfoOld();
    private final ArrayList<MediaOld> mSceneList = new ArrayList<>();

    public void readInfo(JSONObject json) {
        // The list is cleared before the null check, so a null json leaves no clips while the
        // export size keeps its earlier values.
        mSceneList.clear();
        if (json == null) {
            return;
        }
        mExportInfo.readJson(json.optJSONObject("exportInfo"));
        JSONArray array = json.optJSONArray("sceneList");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                MediaOld media = new MediaOld();
                // Clips that fail to read are skipped.
                if (media.readJson(array.optJSONObject(i))) {
                    mSceneList.add(media);
                }
            }
        }
    }

    public ExportInfoOld getExportInfo() {
        return mExportInfo;
    }

    public ArrayList<MediaOld> getSceneList() {
        return mSceneList;
    }

    /**
     * The project of the old template: one scene a clip, trimmed; clips whose file cannot be
     * read are left out.
     */
    public ShortVideoInfoImp getShortInfoImp(String localPath) {
        ShortVideoInfoImp info = new ShortVideoInfoImp(System.currentTimeMillis(), 0);
        info.setPreviewSize(mExportInfo.width, mExportInfo.height);
        ArrayList<Scene> scenes = new ArrayList<>();
        for (MediaOld media : mSceneList) {
            try {
                MediaObject object = new MediaObject(TemplateUtils.getPath(localPath, media.path));
                // A clip is trimmed only when the range is non-empty, e.g. trimIn 2 and trimOut 5,
                // but not 5 and 5; otherwise the whole file is used.
                if (media.trimOut > media.trimIn) {
                    object.setTimeRange(media.trimIn, media.trimOut);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(object);
                scenes.add(scene);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        info.setSceneList(scenes);
        return info;
    }
}
