/*
 * Converts the four audio lists of a TemplateInfo (dubbing, sound effects, music and speech) to
 * and from JSON, and copies their files into the template folder. read clears each list and
 * refills it from the array under the matching key, keeping only the items whose readJson returns
 * true. write emits an array only for a non-empty list, so an empty list leaves its key absent,
 * and a later read of that JSON gives an empty list again. move copies each item's file into a
 * single Music subfolder and stops at the first failure.
 */
package com.pelvovik.model.template;

import com.pelvovik.model.template.bean.TemplateMusics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频
 */
class TemplateAudioHelper {
    /**
     * These key strings are the JSON field names shared by read and write, so changing one changes
     * the format on both sides at once.
     */
    private static final String KEY_MUSIC = "musics";
    private static final String KEY_SPEECH = "speechs";
    private static final String KEY_DUBBING = "dubbings";
    private static final String KEY_SOUND_EFFECT = "soundEffects";

    /**
     * Each list is cleared before its key is looked up, so a key that is missing or is not an
     * array leaves that list empty rather than holding earlier entries.
     */
    public static void read(JSONObject object, TemplateInfo templateInfo) {
        templateInfo.mDubbingList.clear();//配音
        JSONArray jsonArray = object.optJSONArray(KEY_DUBBING);
        if (jsonArray != null) {
            JSONObject jsonObject;
            TemplateMusics template;
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and that null is
                // passed to readJson as it is.
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateMusics();
                // Elements that fail to parse are dropped. For example, in an array of three where
                // the second fails, the list ends with two items and the third item moves to index
                // 1.
                if (template.readJson(jsonObject)) {
                    templateInfo.mDubbingList.add(template);
                }
            }
        }
        templateInfo.mSoundList.clear();//音效
        jsonArray = object.optJSONArray(KEY_SOUND_EFFECT);
        if (jsonArray != null) {
            JSONObject jsonObject;
            TemplateMusics template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateMusics();
                if (template.readJson(jsonObject)) {
                    templateInfo.mSoundList.add(template);
                }
            }
        }
        templateInfo.mMusicsList.clear();
        jsonArray = object.optJSONArray(KEY_MUSIC);
        if (jsonArray != null) {
            JSONObject jsonObject;
            TemplateMusics template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateMusics();
                if (template.readJson(jsonObject)) {
                    templateInfo.mMusicsList.add(template);
                }
            }
        }
        templateInfo.mSpeechList.clear();
        jsonArray = object.optJSONArray(KEY_SPEECH);
        if (jsonArray != null) {
            JSONObject jsonObject;
            TemplateMusics template;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.optJSONObject(i);
                template = new TemplateMusics();
                if (template.readJson(jsonObject)) {
                    templateInfo.mSpeechList.add(template);
                }
            }
        }
    }

    /**
     * Returns null when every file is moved, otherwise the first failing ResultInfo with its type
     * set to the group being handled. Groups run in the order dubbing, sound, music, speech, so a
     * failure in dubbing stops the later groups.
     */
    public static ResultInfo move(String pathToDir, TemplateInfo templateInfo) {
        ResultInfo resultInfo;
        if (!templateInfo.mDubbingList.isEmpty()) {
            // Every group uses the same Music subfolder and folder name, and only the type label
            // set on failure tells the groups apart; dubbing reports as Audio. mkDir runs only for
            // a non-empty list, so a template with no audio creates no folder.
            String pathToDir1 = TemplateUtils.mkDir(pathToDir, "Music");
            for (int i = 0; i < templateInfo.mDubbingList.size(); i++) {
                resultInfo = templateInfo.mDubbingList.get(i).moveFile(pathToDir, pathToDir1, "Music");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Audio");
                    return resultInfo;
                }
            }
        }
        if (!templateInfo.mSoundList.isEmpty()) {
            String pathToDir1 = TemplateUtils.mkDir(pathToDir, "Music");
            for (int i = 0; i < templateInfo.mSoundList.size(); i++) {
                resultInfo = templateInfo.mSoundList.get(i).moveFile(pathToDir, pathToDir1, "Music");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Sound");
                    return resultInfo;
                }
            }
        }
        if (!templateInfo.mMusicsList.isEmpty()) {
            String pathToDir1 = TemplateUtils.mkDir(pathToDir, "Music");
            for (int i = 0; i < templateInfo.mMusicsList.size(); i++) {
                resultInfo = templateInfo.mMusicsList.get(i).moveFile(pathToDir, pathToDir1, "Music");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Music");
                    return resultInfo;
                }
            }
        }

        if (!templateInfo.mSpeechList.isEmpty()) {
            String pathToDir1 = TemplateUtils.mkDir(pathToDir, "Music");
            for (int i = 0; i < templateInfo.mSpeechList.size(); i++) {
                resultInfo = templateInfo.mSpeechList.get(i).moveFile(pathToDir, pathToDir1, "Music");
                if (resultInfo.isFail()) {
                    resultInfo.setType("Speech");
                    return resultInfo;
                }
            }
        }
        return null;
    }

    /**
     * Keys are added only for non-empty lists, in the same order that read handles them.
     * JSONObject.put replaces any value already stored under the key in object.
     */
    public static void write(JSONObject object, TemplateInfo templateInfo) throws JSONException {
        if (!templateInfo.mDubbingList.isEmpty()) {//配音
            JSONArray jsonArray = new JSONArray();
            for (TemplateMusics templateMusics : templateInfo.mDubbingList) {
                jsonArray.put(templateMusics.toJson());
            }
            object.put(KEY_DUBBING, jsonArray);
        }
        if (!templateInfo.mSoundList.isEmpty()) {//音效
            JSONArray jsonArray = new JSONArray();
            for (TemplateMusics templateMusics : templateInfo.mSoundList) {
                jsonArray.put(templateMusics.toJson());
            }
            object.put(KEY_SOUND_EFFECT, jsonArray);
        }
        if (!templateInfo.mMusicsList.isEmpty()) {//音乐
            JSONArray jsonArray = new JSONArray();
            for (TemplateMusics templateMusics : templateInfo.mMusicsList) {
                jsonArray.put(templateMusics.toJson());
            }
            object.put(KEY_MUSIC, jsonArray);
        }

        if (!templateInfo.mSpeechList.isEmpty()) {//语音
            JSONArray jsonArray = new JSONArray();
            for (TemplateMusics templateMusics : templateInfo.mSpeechList) {
                jsonArray.put(templateMusics.toJson());
            }
            object.put(KEY_SPEECH, jsonArray);
        }
    }
}
