/*
 * Keeps a text template placed on the timeline as plain saved fields and turns it back into a
 * WordTemplateInfo. setData copies a live WordTemplateInfo into the inherited fields, converting
 * its times, negating its angle and collecting caption texts and key frames. toJson and readJson
 * store and restore those fields, and moveFile copies the template folder into the draft and makes
 * folderPath relative. getData rebuilds the WordTemplateInfo from the folder and the fields, then
 * caches it, so fields changed later by readJson, setData or moveFile do not reach later getData
 * calls.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationObject;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.model.subtitle.SubTemplateManager;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A text template (WordTemplateInfo) of a template or draft: the template's folder and source,
 * its place, angle, time range (s), texts, level, key frames and, for recognised speech, the
 * speech file.
 */
public class TemplateWordTemplate extends BaseTemplateWordTemplate implements BaseInfo<WordTemplateInfo> {

    /**
     * Set by the first getData that finds a config and returned by every later call, whatever path
     * is passed; a null result is not cached, so a later call tries again.
     */
    private WordTemplateInfo mWordTemplateInfo;
    /**
     * While true, moveFile returns success at once without copying or changing folderPath.
     */
    private boolean mSuccess;

    public int getId() {
        return id;
    }

    @Override
    public boolean setData(WordTemplateInfo info) {
        if (info == null) {
            return false;
        }
        id = info.getId();
        level = info.getLevel();
        identifierScene = info.getIdentifierScene();
        timelineFrom = Utils.intMillisToSeconds(info.getStart());
        timelineTo = Utils.intMillisToSeconds(info.getEnd());
        // The angle is negated and cast to an int here and negated back in getData, so an angle of
        // 12 is stored as -12 and set again as 12.
        angle = (int) -info.getAngle();
        showInfo.setShowRectF(info.getShowRectF());
        asp = info.getPreviewAsp();
        scale = info.recoverScale;
        folderPath = info.getTemplateLocalPath();
        url = info.getUrl();
        icon = info.getIcon();
        networkCategoryId = info.getTemplateCategory();
        networkResourceId = info.getTemplateResourceId();
        // Only a recognised-speech (CV) template keeps its speech file; getData turns CV back on
        // exactly when speechPath is non-empty.
        speechPath = info.isCV() ? info.getSpeechPath() : null;
        contentList.clear();
        // Texts are kept in caption order; getData passes them back with the saved rect to
        // setTemplate before recoverText.
        for (com.alvaza.models.caption.CaptionItem item : info.getCaption().getCaptionAll()) {
            contentList.add(item.getTextContent());
        }
        animateKeyList = new ArrayList<>();
        List<AnimationObject> frames = info.getCaption().getKeyFrameAnimateList();
        if (frames != null) {
            for (AnimationObject frame : frames) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                animKeyframe.setData(frame);
                animKeyframe.setMedia(false);
                animateKeyList.add(animKeyframe);
            }
        }
        return true;
    }

    /**
     * The text template, built once: its config is read from the folder (relative paths against
     * path) and the saved texts, place, angle and time range are put back. Null when the folder
     * holds no text template.
     */
    @Override
    public WordTemplateInfo getData(String path) {
        if (mWordTemplateInfo == null) {
            // folderPath is relative after moveFile, so it is resolved against path before
            // parsing; a folder with no config returns null and nothing is cached.
            String localPath = TemplateUtils.getPath(path, folderPath);
            SubTemplateInfo templateInfo = SubTemplateManager.getInstance().parsingConfig(localPath);
            if (templateInfo == null) {
                return null;
            }
            WordTemplateInfo info = new WordTemplateInfo(url, icon);
            info.setTextTemplateSource(networkCategoryId, networkResourceId);
            info.setTextTemplateLocalPath(localPath);
            // A zero asp or scale, which readJson gives for a missing key, leaves the
            // WordTemplateInfo's own value in place.
            if (asp > 0) {
                info.setPreviewAsp(asp);
            }
            info.setTemplateInfo(templateInfo);
            info.setTemplate(showInfo.getShowRectF(), contentList);
            info.recoverText();
            info.setShowRectF(showInfo.getShowRectF());
            info.setAngle(-angle);
            // Seconds go back to milliseconds here, reversing the conversion in setData.
            info.setTimeline(Utils.floatToMillis(timelineFrom), Utils.floatToMillis(timelineTo));
            if (scale > 0) {
                info.setRecoverScale(scale);
            }
            info.setLevel(level);
            info.setIdentifierScene(identifierScene);
            if (!TextUtils.isEmpty(speechPath)) {
                info.setCV(true);
                info.setSpeechPath(speechPath);
            }
            // Key frames are resolved against path, and any whose getData returns null are left
            // out; the caption's key animation is set only when at least one frame was saved.
            if (animateKeyList != null && !animateKeyList.isEmpty()) {
                List<AnimationObject> list = new ArrayList<>();
                for (AnimKeyframe frame : animateKeyList) {
                    AnimationObject animObj = frame.getData(path);
                    if (animObj != null) {
                        list.add(animObj);
                    }
                }
                info.getCaption().setKeyAnimate(list);
            }
            mWordTemplateInfo = info;
        }
        return mWordTemplateInfo;
    }

    /**
     * Copies the template folder into toDirPath and keeps it as newPath/name.
     */
    @Override
    public ResultInfo moveFile(String oldRootPath, String toDirPath, String newPath) {
        // A second call after a successful copy ends here, so a folderPath already made relative
        // is not resolved against oldRootPath and copied again.
        if (mSuccess) {
            return new ResultInfo();
        }
        String source = TemplateUtils.getPath(oldRootPath, folderPath);
        if (TextUtils.isEmpty(source) || !new File(source).exists()) {
            return new ResultInfo(folderPath + " is missing");
        }
        // Set before the copy so the error callback can clear it; after a failure it stays false
        // and a later call retries the copy.
        mSuccess = true;
        File sourceFile = new File(source);
        File target = new File(toDirPath, sourceFile.getName());
        FileUtils.syncCopyFolder(sourceFile, target, new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int progress, int total) {
                return false;
            }
        });
        if (!mSuccess) {
            return new ResultInfo(folderPath + "move error");
        }
        // Example: newPath "Text" and a source folder named "abc" give folderPath "Text/abc",
        // which getData resolves against its path argument.
        folderPath = newPath + "/" + sourceFile.getName();
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        id = json.optInt(KEY_ID);
        identifierScene = json.optString(KEY_IDENTIFIER_SCENE);
        identifier = json.optString(KEY_IDENTIFIER);
        groupId = json.optInt(KEY_GROUP_ID);
        level = json.optInt(KEY_LEVEL);
        // A missing key reads as an empty string, which getData treats as not CV.
        speechPath = json.optString(KEY_SPEECH_PATH);
        // A negative start is clamped to 0; the end is taken as stored.
        timelineFrom = Math.max(0, (float) json.optDouble(KEY_TIME_LINE_FROM, 0));
        timelineTo = (float) json.optDouble(KEY_TIME_LINE_TO, 0);
        showInfo.readJson(json.optJSONObject(KEY_SHOW));
        asp = (float) json.optDouble(KEY_ASP, 0);
        angle = json.optInt(KEY_ANGLE);
        scale = (float) json.optDouble(KEY_SCALE, 0);
        folderPath = json.optString(KEY_FOLDER_PATH);
        url = json.optString(KEY_URL);
        icon = json.optString(KEY_ICON);
        networkCategoryId = json.optString(KEY_CATEGORY_ID);
        networkResourceId = json.optString(KEY_RESOURCE_ID);
        contentList.clear();
        JSONArray array = json.optJSONArray(KEY_CONTENT);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                contentList.add(array.optString(i));
            }
        }
        animateKeyList = new ArrayList<>();
        array = json.optJSONArray(KEY_ANIM_KEYFRAME);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                // Entries that are not objects, or that AnimKeyframe.readJson rejects, are
                // dropped.
                if (animKeyframe.readJson(array.optJSONObject(i))) {
                    animateKeyList.add(animKeyframe);
                }
            }
        }
        // Every other field is read whatever its value; only an empty folderPath reports failure.
        return !TextUtils.isEmpty(folderPath);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ID, id);
            json.put(KEY_IDENTIFIER_SCENE, identifierScene);
            json.put(KEY_IDENTIFIER, identifier);
            json.put(KEY_GROUP_ID, groupId);
            json.put(KEY_LEVEL, level);
            json.put(KEY_SPEECH_PATH, speechPath);
            json.put(KEY_TIME_LINE_FROM, timelineFrom);
            json.put(KEY_TIME_LINE_TO, timelineTo);
            json.put(KEY_SHOW, showInfo.toJson());
            json.put(KEY_ASP, asp);
            json.put(KEY_ANGLE, angle);
            json.put(KEY_SCALE, scale);
            json.put(KEY_FOLDER_PATH, folderPath);
            json.put(KEY_URL, url);
            json.put(KEY_ICON, icon);
            json.put(KEY_CATEGORY_ID, networkCategoryId);
            json.put(KEY_RESOURCE_ID, networkResourceId);
            JSONArray array = new JSONArray();
            for (String content : contentList) {
                array.put(content);
            }
            json.put(KEY_CONTENT, array);
            // Key frames are written only when there is at least one, and readJson then builds an
            // empty list for the missing key.
            if (animateKeyList != null && !animateKeyList.isEmpty()) {
                JSONArray frames = new JSONArray();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    frames.put(animKeyframe.toJson());
                }
                json.put(KEY_ANIM_KEYFRAME, frames);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
