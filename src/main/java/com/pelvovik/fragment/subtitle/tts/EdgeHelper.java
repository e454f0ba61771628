/*
 * Static helpers that start a text-to-speech request writing audio to a given path, and turn a
 * synthesis error into a user alert.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.content.Context;

import com.pelvovik.R;
import com.pelvovik.utils.Utils;
import com.alvaza.tts.TTSService;
import com.alvaza.tts.constant.Error;
import com.alvaza.tts.model.SSML;

public class EdgeHelper {
    public static void synthesize(String text, String shortName, String languageType,
                                  String outPutPath, com.alvaza.tts.Callback callback) {
        synthesizeWithBoundary(text, shortName, languageType, outPutPath, false, callback);
    }

    /**
     * Builds a new service bound to outPutPath and an SSML request from the text, voice short name
     * and language type for each call. The callback receives the outcome, and isWordBoundary only
     * sets the SSML word-boundary flag.
     */
    public static void synthesizeWithBoundary(String text, String shortName, String languageType,
                                              String outPutPath, boolean isWordBoundary, com.alvaza.tts.Callback callback) {
        TTSService ttsService = TTSService.builder().outPath(outPutPath).build();
        SSML ssml = SSML.builder().synthesisText(text).voice(shortName, languageType)
                .wordBoundaryEnabled(isWordBoundary).build();
        ttsService.sendText(ssml, callback, shortName);
    }

    /**
     * Error.waiting shows nothing and net gets the network prompt. createFile gets its own
     * message, and every other value, listed or not, shows the recognition-failed message.
     */
    public static void showErrorToast(Context context, Error error) {
        if (error == Error.net) {
            Utils.showAlertResId(context, R.string.please_check_network);
        } else if (error == Error.retry) {
            Utils.showAlertResId(context, R.string.auto_recognition_failed);
        } else if (error == Error.send) {
            Utils.showAlertResId(context, R.string.auto_recognition_failed);
        } else if (error == Error.waiting) {
            // 等待中不提示
        } else if (error == Error.createFile) {
            Utils.showAlertResId(context, R.string.vemultitrack_tts_text_language);
        } else {
            Utils.showAlertResId(context, R.string.auto_recognition_failed);
        }
    }
}
