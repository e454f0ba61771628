/*
 * Wraps one TTSItem for a template: readJson builds it from a JSON object only when a short name
 * is present, toJson writes its fields into an object supplied by the caller, and isEnable reports
 * true only when an item with a non-empty short name is held.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.model.tts.TTSItem;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateTTS {
    private static final String TAG = "TemplateTTS";
    private static final String KEY_TTS_TYPE = "type";
    private static final String KEY_TTS_SORT_ID = "sortId";
    private static final String KEY_TTS_SHORT_NAME = "shortName";
    private static final String KEY_TTS_LOCALE = "locale";
    private static final String KEY_TTS_SPEED = "speed";
    private static final String KEY_TTS_PITCH = "pitch";

    // {"type":"key", "sortId":"key", "shortName":"key", "locale":"key", "speed":"key", "pitch":"key", }
    private TTSItem mTTSItem;

    public TemplateTTS() {
    }

    public TemplateTTS(TTSItem TTSItem) {
        mTTSItem = TTSItem;
    }

    public TTSItem getTTSItem() {
        return mTTSItem;
    }

    public boolean isEnable() {
        return mTTSItem != null && !TextUtils.isEmpty(mTTSItem.getShortName());
    }

    /**
     * With an empty short name, the current item is left as it is, not cleared. A missing speed
     * defaults to 1 and a missing pitch to 0.5. jsonObj must not be null.
     */
    public void readJson(JSONObject jsonObj) {
        String ttsType = jsonObj.optString(KEY_TTS_TYPE);
        String shortName = jsonObj.optString(KEY_TTS_SHORT_NAME);
        if (!TextUtils.isEmpty(shortName)) {
            mTTSItem = new TTSItem(ttsType, jsonObj.optString(KEY_TTS_SORT_ID), shortName, jsonObj.optString(KEY_TTS_LOCALE), (float) jsonObj.optDouble(KEY_TTS_SPEED, 1D), (float) jsonObj.optDouble(KEY_TTS_PITCH, 0.5D));
        }
    }

    /**
     * Returns true only when all fields were written; with no item, an empty short name or a
     * JSONException it returns false, and after an exception the keys already put stay in the
     * object.
     */
    public boolean toJson(JSONObject object) {
        if (mTTSItem == null)
            return false;

        String ttsType = mTTSItem.getTtsType();
        String shortName = mTTSItem.getShortName();
        if (!TextUtils.isEmpty(shortName)) {
            try {
                object.put(KEY_TTS_TYPE, ttsType);
                object.put(KEY_TTS_SORT_ID, mTTSItem.getSortId());
                object.put(KEY_TTS_SHORT_NAME, shortName);
                object.put(KEY_TTS_LOCALE, mTTSItem.getLocale());
                object.put(KEY_TTS_SPEED, mTTSItem.getSpeed());
                //声音频率 默认是0.5 系统才有
                if ("sys_tts".equals(ttsType)) {
                    object.put(KEY_TTS_PITCH, mTTSItem.getPitch());
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "TemplateTTS{" +
                "mTTSItem=" + mTTSItem +
                '}';
    }
}
