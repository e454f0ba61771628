/*
 * Saves and restores one SoundInfo sound clip in a template. setData and readJson fill the public
 * fields, toJson writes them, and getData builds a new SoundInfo with its path made absolute
 * against the given folder. moveFile copies the sound file into the destination folder and
 * rewrites path as relative, using mSuccess so that a repeat call does nothing. updatePath swaps
 * in a new file for the same sound id and clears mSuccess, so the next moveFile copies that file.
 * A sound without a path is rejected by setData and readJson and gives null from getData.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * 模板 音频 (音乐、音效、配音、语音)
 */
public class TemplateMusics implements BaseInfo<SoundInfo> {
    private static final String KEY_ID = "id";
    private static final String KEY_PATH = "path";
    private static final String KEY_NAME = "name";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_START = "start";
    private static final String KEY_END = "end";
    private static final String KEY_TRIM_START = "trimStart";
    private static final String KEY_TRIM_END = "trimEnd";
    private static final String KEY_MIX_FACTOR = "mixFactor";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_FADE_IN = "fadeIn";
    private static final String KEY_FADE_OUT = "fadeOut";
    private static final String KEY_LEVEL = "level";

    /**
     * Identifies the sound; updatePath accepts a new file only from a sound with this id.
     */
    public int id;
    /**
     * Either absolute or relative to the template folder; after moveFile it is relativePath plus
     * the file name.
     */
    public String path;
    public String name;
    public String identifier;
    /**
     * start and end go to setLineTime, while trimStart and trimEnd go to setTrimTime in getData.
     */
    public int start;
    public int end;
    public int trimStart;
    public int trimEnd;
    /**
     * Defaults to 100 here and in readJson when the key is missing.
     */
    public int mixFactor = 100;
    public float speed = 1f;
    public float fadeIn;
    public float fadeOut;
    public int level;

    /**
     * True once moveFile has handled the current path; a failed copy or updatePath resets it.
     */
    private boolean mSuccess;

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Takes the new file of the sound with the same id. False when the ids differ.
     */
    public boolean updatePath(SoundInfo sound) {
        if (sound == null || sound.getId() != id) {
            return false;
        }
        path = sound.getPath();
        // Cleared so that the new file is copied on the next moveFile.
        mSuccess = false;
        return true;
    }

    @Override
    public boolean setData(SoundInfo data) {
        if (data == null || TextUtils.isEmpty(data.getPath())) {
            return false;
        }
        id = data.getId();
        path = data.getPath();
        name = data.getName();
        identifier = data.getIdentifier();
        start = data.getStart();
        end = data.getEnd();
        trimStart = data.getTrimStart();
        trimEnd = data.getTrimEnd();
        mixFactor = data.getMixFactor();
        speed = data.getSpeed();
        fadeIn = data.getAudioFadeIn();
        fadeOut = data.getAudioFadeOut();
        level = data.getLevel();
        return true;
    }

    @Override
    public SoundInfo getData(String parent) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        SoundInfo info = new SoundInfo();
        info.setId(id);
        // A relative path resolves against parent; an absolute path passes through getPath
        // unchanged.
        info.setPath(TemplateUtils.getPath(parent, path));
        info.setName(name);
        info.setIdentifier(identifier);
        info.setTrimTime(trimStart, trimEnd);
        info.setLineTime(start, end);
        info.setMixFactor(mixFactor);
        info.setSpeed(speed);
        info.setAudioFadeIn(fadeIn);
        info.setAudioFadeOut(fadeOut);
        info.setLevel(level);
        return info;
    }

    @Override
    public ResultInfo moveFile(String rootPath, String destPath, String relativePath) {
        if (TextUtils.isEmpty(path)) {
            return new ResultInfo("music path is null");
        }
        // This path was already handled, so repeat calls succeed without touching any files.
        if (mSuccess) {
            return new ResultInfo();
        }
        // Set before the copy so that onError can turn it back off; the check after the copy reads
        // whatever onError left.
        mSuccess = true;
        File file = new File(TemplateUtils.getPath(rootPath, path));
        // The destination keeps the source file's name; an existing file with that name is reused,
        // not overwritten.
        File dst = new File(destPath, file.getName());
        if (!dst.exists()) {
            FileUtils.syncCopyFile(file, dst, new FileUtils.IExport2() {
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
                return new ResultInfo(path + "move error");
            }
        }
        // Example: relativePath "music" and the file /a/b/song.mp3 give the path "music/song.mp3".
        path = relativePath + "/" + file.getName();
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // The path is read first, so a sound without one is rejected before any other field
        // changes.
        path = json.optString(KEY_PATH);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        id = json.optInt(KEY_ID);
        name = json.optString(KEY_NAME);
        identifier = json.optString(KEY_IDENTIFIER);
        start = json.optInt(KEY_START);
        end = json.optInt(KEY_END);
        trimStart = json.optInt(KEY_TRIM_START);
        trimEnd = json.optInt(KEY_TRIM_END);
        // Missing keys fall back to the same defaults the fields start with: mix 100, speed 1, no
        // fades.
        mixFactor = json.optInt(KEY_MIX_FACTOR, 100);
        speed = (float) json.optDouble(KEY_SPEED, 1);
        fadeIn = (float) json.optDouble(KEY_FADE_IN, 0);
        fadeOut = (float) json.optDouble(KEY_FADE_OUT, 0);
        level = json.optInt(KEY_LEVEL);
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_ID, id);
            jsonObject.put(KEY_PATH, path);
            jsonObject.put(KEY_NAME, name);
            jsonObject.put(KEY_IDENTIFIER, identifier);
            jsonObject.put(KEY_START, start);
            jsonObject.put(KEY_END, end);
            jsonObject.put(KEY_TRIM_START, trimStart);
            jsonObject.put(KEY_TRIM_END, trimEnd);
            jsonObject.put(KEY_MIX_FACTOR, mixFactor);
            jsonObject.put(KEY_SPEED, speed);
            jsonObject.put(KEY_FADE_IN, fadeIn);
            jsonObject.put(KEY_FADE_OUT, fadeOut);
            jsonObject.put(KEY_LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
