/*
 * Loads two native libraries at class initialization unless CoreHelper reports external loading,
 * and declares two native methods for audio beats.
 */
package com.alvaza.utils.internal;

import com.alvaza.CoreHelper;

public class beats {
    static {
        if (!CoreHelper.isLoadLibraryExternal()) {
            try {
                System.loadLibrary("AlvaZaFFmpeg");
                System.loadLibrary("essentia");
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }
    public native int GetBeatsCount(String audioFilePath);
    public native int GetBeatsTime(float[] array, int length);
}
