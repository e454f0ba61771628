package com.dalrivio.camera.utils;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BackgroundMedia;
import com.dalrivio.camera.model.PreProcessInfo;
import com.dalrivio.helper.PathUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a downloaded recorder AE template zip. The zip is unpacked beside itself (the zip path
 * without ".zip") and described by its config.json:
 * <pre>
 * {"data": "data.json",                      the BelveZa template file
 *  "background": ["bg.mp4"],                 pictures or videos behind the camera picture
 *  "effects": [{"file": "fx.mp4", "type": "screen" | "chroma" | "mask",
 *               "mask": "fx_mask.mp4", "color": "#00FF00", "repeat": true}],
 *  "music": "music.mp3",
 *  "preprocess": ["segment"]}
 * </pre>
 * File names are looked up anywhere in the unpacked folder.
 */
public class AETemplateUtils {

    /**
     * Returns null when the zip holds no config.json or no template data file; the list fields
     * (name, url, cover...) are left for the caller to copy from its list entry.
     */
    public static AETemplateInfo parseAE(String zipFile) throws IOException, JSONException {
        String folder = zipFile.endsWith(".zip") ? zipFile.substring(0, zipFile.length() - 4) : zipFile + "_unzip";
        FileUtils.unzip(zipFile, folder);
        String content = PathUtils.readFileContent(folder, "config.json");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        JSONObject config = new JSONObject(content);
        String dataPath = findFile(folder, config.optString("data", "data.json"));
        if (dataPath == null) {
            return null;
        }
        AETemplateInfo info = new AETemplateInfo();
        info.setDataPath(dataPath);

        JSONArray backgrounds = config.optJSONArray("background");
        if (backgrounds != null) {
            for (int i = 0; i < backgrounds.length(); i++) {
                String path = findFile(folder, backgrounds.optString(i));
                if (path != null) {
                    try {
                        info.getBackground().add(new BackgroundMedia(new MediaObject(path)));
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        JSONArray effects = config.optJSONArray("effects");
        if (effects != null) {
            for (int i = 0; i < effects.length(); i++) {
                JSONObject effect = effects.getJSONObject(i);
                String path = findFile(folder, effect.optString("file"));
                if (path == null) {
                    continue;
                }
                String type = effect.optString("type", "screen");
                BlendEffectObject blend;
                if ("chroma".equals(type)) {
                    blend = new BlendEffectObject(path, BlendEffectObject.EffectObjectType.CHROMA);
                    blend.setChromaColor(android.graphics.Color.parseColor(effect.optString("color", "#00FF00")));
                } else if ("mask".equals(type)) {
                    blend = new BlendEffectObject(path, BlendEffectObject.EffectObjectType.MASK);
                    String mask = findFile(folder, effect.optString("mask"));
                    if (mask != null) {
                        blend.setMaskMediaPath(mask);
                    }
                } else {
                    blend = new BlendEffectObject(path, BlendEffectObject.EffectObjectType.SCREEN);
                }
                blend.setRepeat(effect.optBoolean("repeat", true));
                info.getBlendEffectObject().add(blend);
            }
        }

        String music = findFile(folder, config.optString("music"));
        if (music != null) {
            info.setMusic(new Music(music));
        }

        JSONArray preprocess = config.optJSONArray("preprocess");
        if (preprocess != null) {
            for (int i = 0; i < preprocess.length(); i++) {
                info.getProcessInfoList().add(new PreProcessInfo(preprocess.optString(i)));
            }
        }
        return info;
    }

    /**
     * The file of that name in the folder or below it; null for an empty name or none found.
     */
    private static String findFile(String folder, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        File direct = new File(folder, name);
        if (direct.isFile()) {
            return direct.getAbsolutePath();
        }
        return PathUtils.findFile(new File(folder), name, 0);
    }
}
