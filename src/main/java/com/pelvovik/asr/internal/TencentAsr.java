/*
 * Recognizes speech through an Audio2TextModel built with the keys from SubtitleFragmentModel, and
 * the constructor string becomes the model's language. An empty or missing result counts as a
 * failure, and the model reference is dropped once the callback has reported.
 */
package com.pelvovik.asr.internal;

import android.content.Context;

import com.pelvovik.asr.IAsr;
import com.pelvovik.asr.IAsrListener;
import com.pelvovik.model.TextNode;
import com.pelvovik.mvp.model.Audio2TextModel;
import com.pelvovik.mvp.model.SubtitleFragmentModel;

import java.util.List;

public class TencentAsr implements IAsr {
    public final String appKey;
    public Audio2TextModel model;

    public TencentAsr(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public void startRecognition(Context context, IAsrListener listener,String audioPath) {
        model = new Audio2TextModel(SubtitleFragmentModel.getAccessKey(), SubtitleFragmentModel.getSecretKey());
        // appKey is passed as the recognition language.
        model.setLanguage(appKey);
        model.recognize(audioPath, (result, errorMsg) -> {
            if (listener != null) {
                List<TextNode> textNodes = null;
                if (result != null) {
                    textNodes = result.getTextNode();
                }

                // A null result, a null node list and an empty list all report errorMsg as a
                // failure.
                if (textNodes == null || textNodes.isEmpty()) {
                    listener.onFailed(errorMsg);
                } else {
                    listener.onResult(textNodes);
                }
                model = null;
            }
        });
    }

    @Override
    public void cancel() {
        // Does nothing before a start, or after a callback with a listener has cleared the model.
        if (model != null) {
            model.cancel();
            model = null;
        }
    }
}
