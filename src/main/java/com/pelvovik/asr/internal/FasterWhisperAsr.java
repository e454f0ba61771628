/*
 * Cloud recognizer whose task extra asks for faster-whisper with the medium model and srt output.
 */
package com.pelvovik.asr.internal;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FasterWhisperAsr extends BasePrivateAsr {

    public final String language;

    public FasterWhisperAsr(String language){
        // Overwrites the log tag that all BasePrivateAsr instances share.
        BasePrivateAsr.logTag = "FasterWhisperAsr";
        this.language = language;
    }

    @Override
    public JSONObject buildParams() throws JSONException{
        JSONObject extra = new JSONObject();
        extra.put("format", "srt");
        // A null or empty language falls back to "en".
        extra.put("language", !TextUtils.isEmpty(language) ? language : "en");
        extra.put("method", "faster-whisper");
        extra.put("model", "medium");
        return extra;
    }
}
