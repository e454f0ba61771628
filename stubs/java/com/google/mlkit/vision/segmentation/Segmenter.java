package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

/**
 * Stand-in (ML Kit selfie segmentation engine, not served by Maven Central): the segmentation
 * model is not present, so every image fails with that reason; a closed segmenter refuses too.
 */
public class Segmenter {
    private boolean closed;

    Segmenter() {
    }

    public Task<SegmentationMask> process(InputImage image) {
        if (closed) {
            return Task.forException(new IllegalStateException("Segmenter is closed"));
        }
        return Task.forException(new UnsupportedOperationException("Selfie segmentation model is not available"));
    }

    public void close() {
        closed = true;
    }
}
