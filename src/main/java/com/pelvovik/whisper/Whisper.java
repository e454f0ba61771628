/*
 * Wraps a native speech-recognition context around one audio file. Builder.build checks its inputs
 * and creates the instance. It binds the listener before loading the model, so a failed load can
 * be reported, then loads from assets or from a path. transcribe reads the file as WAV samples,
 * runs the context synchronously and reports segments or an error through the listener. stop and
 * release clear the context, after which transcribe does nothing.
 */
package com.pelvovik.whisper;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.pelvovik.model.CustomException;
import com.pelvovik.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Whisper {

    /**
     * Holds the builder's filePath, which transcribe reads as a WAV file.
     */
    public final String modelPath;
    public WhisperContext context;
    public OnWhisperListener listener;

    public static class Builder {
        public String modelName;
        public String filePath;

        public AssetManager assetManager;
        public OnWhisperListener listener;
        public int threadCount = 6;

        public static Builder create() {
            return new Builder();
        }

        public Builder setModelName(String modelName) {
            this.modelName = modelName;
            return this;
        }

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setListener(OnWhisperListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns null when modelName is empty or filePath does not exist. A failed model load
         * still returns the instance, with a null context, after reporting error code 8.
         */
        public Whisper build() {
            if (TextUtils.isEmpty(modelName)) {
                return null;
            }
            if (!PathUtils.fileExists(filePath)) {
                return null;
            }
            Whisper whisper = new Whisper(filePath);
            bindListener(whisper, listener);
            // Without an AssetManager, modelName is treated as a file path to the model.
            if (assetManager == null) {
                loadFromPath(whisper, modelName);
            } else {
                loadFromAssets(whisper, assetManager, modelName);
            }
            return whisper;
        }
    }

    public static void bindListener(Whisper whisper, OnWhisperListener listener) {
        whisper.setListener(listener);
    }

    public static void loadFromAssets(Whisper whisper, AssetManager assetManager, String modelName) {
        whisper.loadAssetModel(assetManager, modelName);
    }

    public static void loadFromPath(Whisper whisper, String modelName) {
        whisper.loadPathModel(modelName);
    }

    private void setListener(OnWhisperListener listener) {
        this.listener = listener;
    }

    /**
     * The native library is loaded first because the context is created through native calls. Any
     * exception, including the RuntimeException thrown for a zero native pointer, becomes a null
     * context.
     */
    public final void loadAssetModel(AssetManager assetManager, String modelName) {
        WhisperUtils.loadNativeLibrary();
        WhisperContext context = null;
        try {
            context = WhisperUtils.createContextFromAsset(assetManager, modelName);
        } catch (Exception e) {
            context = null;
        }
        this.context = context;
        if (this.context == null && this.listener != null) {
            this.listener.onError(new CustomException(8, "Model loading failed：" + modelName));
        }
    }

    public final void loadPathModel(String modelName) {
        WhisperUtils.loadNativeLibrary();
        WhisperContext context = null;
        try {
            context = WhisperUtils.createContextFromPath(modelName);
        } catch (Exception e) {
            context = null;
        }
        this.context = context;
        if (this.context == null && this.listener != null) {
            this.listener.onError(new CustomException(8, "Model loading failed：" + modelName));
        }
    }

    private Whisper(String modelPath) {
        this.modelPath = modelPath;
    }

    /**
     * free releases the native context, while stop only asks it to stop. Both leave context null,
     * so later transcribe calls return at once.
     */
    public void release() {
        if (context != null) {
            context.free();
        }
        context = null;
    }

    public void stop() {
        if (context != null) {
            context.stop();
        }
        context = null;
    }

    /**
     * Runs on the calling thread until recognition ends. A WAV file too short for its header
     * raises IllegalArgumentException, which is reported as code 8 like a read error. A stop
     * during recognition is reported as code 7.
     */
    public void transcribe() {
        if (context == null) {
            return;
        }
        try {
            float[] data = WhisperUtils.readWavSamples(new File(modelPath));
            ArrayList<ResultText> result = context.transcribe(data);
            if (listener != null) {
                // context is cleared by stop() while transcribing
                if (context == null) {
                    listener.onError(new CustomException(7, "取消"));
                    return;
                }
                listener.onSuccess(result);
            }
        } catch (IOException | IllegalArgumentException e) {
            if (listener != null) {
                listener.onError(new CustomException(8, e.getMessage()));
            }
        }
    }
}
