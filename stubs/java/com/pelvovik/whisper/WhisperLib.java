package com.pelvovik.whisper;

import android.content.res.AssetManager;

/**
 * Stand-in for the JNI binding of the on-device speech recogniser (the native whisper library,
 * which is not part of this build). A context cannot be created here: both init calls return the
 * 0 handle, which WhisperUtils reports as "couldn't create context", so recognition on the device
 * fails the way it does when the model cannot be loaded. The other calls need a context and do
 * nothing without one.
 */
public class WhisperLib {

    public static long initContextFromAsset(AssetManager assetManager, String assetPath) {
        return 0;
    }

    public static long initContext(String modelPath) {
        return 0;
    }

    public static void freeContext(long context) {
    }

    public static void stopContext(long context) {
    }

    public static void fullTranscribe(long context, float[] audioData) {
    }

    public static int getTextSegmentCount(long context) {
        return 0;
    }

    public static String getTextSegment(long context, int index) {
        return null;
    }
}
