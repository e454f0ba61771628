/*
 * Prepares one of two matting back ends and gives subclasses a bitmap rotation helper. Modes 1 and
 * 2 set up the shared native Detector on a pool thread from a model path and a proto path. Any
 * other mode builds one MLKitSegmentationEngine and reuses it on later calls. init clears
 * initialized first and sets it only once the chosen back end is ready, so callers check it before
 * matting.
 */
package com.dalrivio.matting;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.matting.Detector;
import com.dalrivio.camera.analyzer.engine.segmentation.MLKitSegmentationEngine;

public class BaseMattingHelper {
    /**
     * Static, so every helper instance runs Detector setup under this one lock and shares
     * lastInitPath.
     */
    public static Object initLock = new Object();
    public static String lastInitPath;
    public int mode;
    public MLKitSegmentationEngine segmentationEngine;
    public boolean initialized = false;

    public Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        // With rotation 0 the same bitmap comes back, so callers compare references before
        // recycling.
        if (rotation != 0) {
            Matrix mtx = new Matrix();
            mtx.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
        } else
            return bitmap;
    }


    public void init(int mode, final String modelPath, final String protoPath) {

        initialized = false;
        this.mode = mode;
        if (mode == 1 || mode == 2) {
            if (TextUtils.isEmpty(modelPath) || TextUtils.isEmpty(protoPath))
                return;
            else
                // Detector is only re-initialized when a different proto file is requested
                ThreadPoolUtils.executeEx(() -> {
                    synchronized (initLock) {
                        if (!TextUtils.equals(lastInitPath, protoPath)) {
                            Detector.init(protoPath, modelPath, this.mode == 1 ? 2 : 0, 2, true);
                            lastInitPath = protoPath;
                        }
                        initialized = true;
                    }
                });
        } else {
            if (segmentationEngine == null) {
                segmentationEngine = new MLKitSegmentationEngine();
                segmentationEngine.init();
            }
            initialized = true;
        }

    }

}
