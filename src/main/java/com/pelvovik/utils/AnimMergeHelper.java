/*
 * Prepares a local folder of animation assets for a paint and returns an AnimInfo that points at
 * it. createAnimInfo names the folder from the content type, the write mode and an MD5 of the
 * paint's local path, and fills it only if it is missing. copyAnimAssets copies the script,
 * shader, pen image and base config from the assets, then merges the paint's own config into that
 * base config.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimMergeHelper {

    public static AnimInfo createAnimInfo(Context context, AnimPaint paint, AnimInfo animInfo, int type) {
        int paintType = animInfo.getWriteMode();
        // Type 100 is text, 101 is sticker and anything else is media. Type 101 with write mode 2
        // gives the prefix "sticker_2_".
        String paintname = (type == 100 ? "text_" : (type == 101 ? "sticker_" : "media_")) + paintType + "_";
        AnimInfo clone = new AnimInfo(paintname + paint.getId(), paint.getIcon(), animInfo.getAnimType(), paint.getUrl());
        clone.setNetworkId("", paint.getId());
        File animFile = new File(PathUtils.getAnimDir(), paintname + MD5.getMD5(paint.getLocalPath()));
        // An existing folder is reused as it is, without its contents being checked.
        if (!animFile.exists()) {
            animFile.mkdirs();
            copyAnimAssets(context, type, paintType, animFile, paint.getLocalPath());
        }

        clone.setLocalFilePath(animFile.getAbsolutePath());
        return clone;
    }

    public static void copyAnimAssets(Context context, int type, int paintType, File animFile, String tempPaint) {
        AssetManager assetManager = context.getAssets();
        // Media shares the sticker assets and WritingAnim.js; only type 100 uses the text set.
        String path = "anim_paint/" + (type == 100 ? "base_text/" : "base_sticker/");
        if (type == 100)
            CoreUtils.assetRes2File(assetManager, path + "TextAnim.js", animFile + "/TextAnim.js");
        else
            CoreUtils.assetRes2File(assetManager, path + "WritingAnim.js", animFile + "/WritingAnim.js");
        CoreUtils.assetRes2File(assetManager, path + "normal.frag.txt", animFile + "/normal.frag.txt");
        com.alvaza.base.lib.utils.FileUtils.syncCopyFile(new File(tempPaint, "pen.png"), new File(animFile, "pen.png"), null);
        File configFile = new File(animFile, "config.json");

        CoreUtils.assetRes2File(assetManager, path + "config.json", configFile.getAbsolutePath());
        File file = new File(tempPaint, "config.json");
        String paintConfig = com.alvaza.base.lib.utils.FileUtils.readTxtFile(file);
        try {
            JSONObject assetConfigJson = new JSONObject(com.alvaza.base.lib.utils.FileUtils.readTxtFile(configFile));
            JSONObject paintConfigJson = new JSONObject(paintConfig);
            // A negative paint type keeps the writingMode from the paint's config.
            if (paintType >= 0) {
                paintConfigJson.put("writingMode", paintType);
            }
            // Media pens are scaled to 0.25 and stickers to 0.3, while text keeps the paint's own
            // penScale.
            if (100 != type && 101 != type) {
                paintConfigJson.put("penScale", 0.25);
            } else if (101 == type) { //贴纸 0.3
                paintConfigJson.put("penScale", 0.3f);
            }
            assetConfigJson.put("extPaint", paintConfigJson);
            com.alvaza.base.lib.utils.FileUtils.writeText2File(assetConfigJson.toString(), configFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
