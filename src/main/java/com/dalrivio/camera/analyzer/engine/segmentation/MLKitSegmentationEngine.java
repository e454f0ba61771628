/*
 * Runs ML Kit selfie segmentation on bitmaps and passes each result to an
 * OnEngineSegmentationListener. The result is either the raw mask buffer with its size or a white
 * bitmap whose alpha follows the mask. init must run first, or segment reports no_init. Results
 * arrive asynchronously through the Task listeners, so the caller's listener fires after segment
 * returns, not inside it.
 */
package com.dalrivio.camera.analyzer.engine.segmentation;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.dalrivio.camera.analyzer.engine.SegmentationEngine;
import com.dalrivio.lite.demo.matting.analyzer.listener.OnEngineSegmentationListener;

import java.nio.ByteBuffer;

/**
 * MLKit引擎
 */
public class MLKitSegmentationEngine extends SegmentationEngine {
    /**
     * This stays null until init and is replaced on each later init.
     */
    public Segmenter segmenter;
    public int state = 0;

    @Override
    public void init() {
        // 人像抠像处理器
        if (segmenter != null) {
            segmenter.close();
        }
        SelfieSegmenterOptions options =
                new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(1)
                        .enableRawSizeMask()
                        .build();
        segmenter = Segmentation.getClient(options);
    }

    /**
     * @param angle          角度
     * @param resultListener 结果返回
     * @param type           类型 1 buffer
     */
    public void segment(Bitmap bitmap, int angle, final OnEngineSegmentationListener resultListener,
                        int type) {
        if (segmenter != null) {
            // angle is the rotation in degrees that ML Kit applies, so the mask matches the
            // upright image.
            InputImage image = InputImage.fromBitmap(bitmap, angle);
            Task<SegmentationMask> result = segmenter.process(image);
            result.addOnSuccessListener(
                    new OnSuccessListener<SegmentationMask>() {
                        @Override
                        public void onSuccess(SegmentationMask mask) {
                            // Type 1 passes the mask buffer and its size unchanged, and any other
                            // value converts the mask to a bitmap first.
                            if (type == 1) {
                                ByteBuffer buffer = mask.getBuffer();
                                resultListener.onSuccess(buffer, mask.getWidth(), mask.getHeight());
                            } else {
                                Bitmap maskBitmap = convertMaskToBitmap(mask);
                                resultListener.onSuccess(maskBitmap);
                            }
                        }
                    });
            result.addOnFailureListener(
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failure reports an empty message, unlike the no_init case.
                            resultListener.onFail("");
                        }
                    });
        } else {
            resultListener.onFail("no_init");
        }
    }

    /**
     * Reads one float per pixel, in row order, from the mask buffer and uses it as the alpha of a
     * white ARGB pixel. For example, 0.5 gives alpha 127 and 1.0 gives 255. Each relative getFloat
     * advances the buffer's position.
     */
    public final Bitmap convertMaskToBitmap(SegmentationMask mask) {
        ByteBuffer buffer = mask.getBuffer();
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int[] colors = new int[maskWidth * maskHeight];
        for (int y = 0; y < maskHeight; y++) {
            for (int x = 0; x < maskWidth; x++) {
                float backgroundConfidence = buffer.getFloat();
                colors[y * maskWidth + x] =
                        Color.argb((int) (backgroundConfidence * 255), 255, 255, 255);
            }
        }
        return Bitmap.createBitmap(colors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
    }
}
