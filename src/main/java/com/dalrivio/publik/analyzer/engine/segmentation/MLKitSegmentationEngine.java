/*
 * Runs ML Kit selfie segmentation on bitmaps and reports the result through a callback, either as
 * the raw float mask buffer or as a white bitmap whose alpha is the mask confidence. `init` must
 * run before `segment`: before `init` or after `close`, `segment` reports "no_init" immediately.
 * The result arrives asynchronously through the Task listeners, not on return.
 */
package com.dalrivio.publik.analyzer.engine.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.dalrivio.publik.analyzer.engine.SegmentationEngine;
import com.pelvovik.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

/**
 * ML-Kit 实现
 */
public class MLKitSegmentationEngine extends SegmentationEngine {

    public Segmenter segmenter;

    @Override
    public void segment(Bitmap bitmap, OnEngineSegmentationListener listener, int format) {
        if (null != segmenter) {
            InputImage image = InputImage.fromBitmap(bitmap, 0);
            Task<SegmentationMask> result = segmenter.process(image);
            result.addOnSuccessListener(
                    mask -> {
                        if (format == 1) {
                            listener.onSuccess(mask.getBuffer(), mask.getWidth(), mask.getHeight());
                        } else {
                            Bitmap bmp = maskToBitmap(mask);
                            listener.onSuccess(bmp);
                        }

                    }).addOnFailureListener(e -> listener.onFail(""));
        } else {
            listener.onFail("no_init");
        }
    }

    @Override
    public void init() {
        // `enableRawSizeMask` asks ML Kit for the mask at the model's output size, so the reported
        // width and height can differ from the input bitmap's size.
        SelfieSegmenterOptions options = new SelfieSegmenterOptions.Builder()
                .setDetectorMode(1)
                .enableRawSizeMask()
                .build();
        segmenter = Segmentation.getClient(options);
    }

    @Override
    public void close() {
        if (null != segmenter) {
            segmenter.close();
            segmenter = null;
        }
    }


    /**
     * Reads one float per pixel with relative `getFloat`, so the buffer position must be at the
     * start, and the buffer is consumed by one call. Each confidence in [0, 1] becomes the alpha
     * of a white pixel. For example, 0.5 gives (int) 127.5 = 127.
     */
    public final Bitmap maskToBitmap(SegmentationMask mask) {
        ByteBuffer buffer = mask.getBuffer();
        int width = mask.getWidth();
        int height = mask.getHeight();
        int[] colors = new int[width * height];
        for (int i = 0; i < colors.length; ++i) {
            colors[i] = Color.argb((int) (buffer.getFloat() * 255), 255, 255, 255);
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }
}
