/*
 * Reads a template folder's landscape and portrait JSON configs and stores each one as a
 * CoverConfig on the given CoverTemplateInfo. loadConfigs reads the two files in turn and passes
 * each text to parseConfig. parseConfig splits the "subtitleExs" array into word entries (those
 * with a "wordItem" key) and sticker entries. It then builds a CoverConfig whose aspect ratio
 * comes from the optional "size" object.
 */
package com.pelvovik.fragment.cover.helper;

import android.text.TextUtils;

import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.template.bean.TemplateBaseWordExt;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverTemplateHelper {

    public static void parseConfig(String config, CoverTemplateInfo info, boolean isVertical) {
        // Null or empty text returns without setting either orientation.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            JSONObject configInfo = new JSONObject(config);
            JSONArray jsonArray = configInfo.getJSONArray("subtitleExs");
            List words = new ArrayList();
            List<TemplateSticker> extras = new ArrayList();
            JSONObject jObj = configInfo.optJSONObject("size");
            // The canvas size defaults to 1080 by 1080 and is passed into each TemplateWordExt
            // constructor.
            int width = 1080;
            int height = 1080;
            if (jObj != null) {
                width = jObj.optInt("width", 1080);
                height = jObj.optInt("height", 1080);
            }
            for (int i = 0, size = jsonArray.length(); i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("wordItem")) {
                    TemplateBaseWordExt item = new TemplateWordExt(width, height);
                    item.readJson(jsonObject);
                    words.add(item);
                } else {
                    TemplateSticker item = new TemplateSticker();
                    item.readJson(jsonObject);
                    extras.add(item);
                }
            }

            // -1 means there is no size object, so the default ratio is used: 9/16 for portrait,
            // 16/9 for landscape. Example: width 720 and height 1280 give 0.5625.
            float proportion = -1;
            if(jObj != null){
                proportion = jObj.getInt("width") * 1.0f / jObj.getInt("height");
            }
            if (isVertical) {
                info.setPortrait(new CoverConfig(proportion == -1 ? 9/16f : proportion, words, extras));
            } else {
                info.setLandscape(new CoverConfig(proportion == -1 ? 16/9f : proportion, words, extras));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loadConfigs(CoverTemplateInfo coverTemplateInfo){
        String path = coverTemplateInfo.getPath();
        File file = new File(path);
        if (!file.exists())
            return ;
        // Returns early for a missing folder or for info that is already parsed, leaving any
        // existing configs as they are.
        if(coverTemplateInfo.isParsed()){
            return;
        }
        String config = FileUtils.readTxtFile(new File(file, "config_landscape.json"));
        parseConfig(config, coverTemplateInfo, false);
        config = FileUtils.readTxtFile(new File(file, "config_portrait.json"));
        parseConfig(config, coverTemplateInfo, true);
    }
}
