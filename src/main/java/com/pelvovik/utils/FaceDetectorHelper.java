/*
 * Estimates how confident Android's FaceDetector is that a media item shows a face. The media is
 * decoded through MiscUtils with 640 as the requested size, copied to RGB_565 and searched for at
 * most one face. The result is that face's confidence, or 0 when nothing is decoded, no face is
 * found or a RuntimeException is thrown.
 */
package com.pelvovik.utils;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

public class FaceDetectorHelper {

    /**
     * 传入任意MediaObject,获取人脸中的可信度
     */

    public static float getFaceConfidence(MediaObject mediaObject) {
        Bitmap srcBmp = MiscUtils.getBitmapByMedia(mediaObject, 640);
        if (srcBmp == null) return 0;
        // if the copy fails, the source bitmap is the one recycled below
        Bitmap tmp = srcBmp;
        try {
            // FaceDetector accepts only RGB_565 bitmaps, hence the mutable copy in that format.
            tmp = srcBmp.copy(Bitmap.Config.RGB_565, true);
            FaceDetector faceFinder = new FaceDetector(tmp.getWidth(), tmp.getHeight(), 1);
            final int numberOfFaceMax = 1;
            FaceDetector.Face[] arrayOfFace = new FaceDetector.Face[numberOfFaceMax];
            // With one slot in the array, n is 0 or 1.
            int n = faceFinder.findFaces(tmp, arrayOfFace);
            LogUtil.i("FaceDetectorHelper", "getFace: 找到脸部数量:" + n + " tmp:" + tmp.getWidth() + "*" + tmp.getHeight());
            srcBmp.recycle();
            if (n > 0) {
                FaceDetector.Face face = arrayOfFace[0];
                float fConfidence = face.confidence();

                return fConfidence;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (tmp != null) tmp.recycle();
            else srcBmp.recycle();
        }
        return 0;
    }
}
