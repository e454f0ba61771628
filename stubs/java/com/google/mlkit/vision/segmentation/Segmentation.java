/*
 * Ignores the options; every segmenter it returns fails.
 */
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

/**
 * Stand-in (ML Kit segmentation entry point).
 */
public final class Segmentation {
    private Segmentation() {
    }

    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter();
    }
}
