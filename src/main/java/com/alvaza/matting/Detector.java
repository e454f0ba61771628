/*
 * Plain stand-in for the engine's person-matting model (native), which is not in the tree: it
 * loads no model and leaves the output mask untouched (nothing is matted).
 */
package com.alvaza.matting;

import android.graphics.Bitmap;

public final class Detector {
    private static boolean initialized;

    private Detector() {
    }

    public static boolean init(String protoPath, String modelPath, int mode, int threads, boolean gpu) {
        initialized = false;
        return false;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * False: no mask is written into out.
     */
    public static boolean matting(Bitmap in, Bitmap out) {
        return false;
    }
}
