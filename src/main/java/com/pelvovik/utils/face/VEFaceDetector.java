/*
 * Keeps named face records, each holding a float embedding array, and matches a new crop to the
 * closest record by Euclidean distance. register and recognize both scale the crop to 112 by 112
 * and call recognizeImage, which packs the pixels into a normalized float buffer and allocates a
 * fresh 1 by 192 output array. register stores that array as the record's extra; recognize returns
 * the nearest name if its distance is below threshold, else the string "false". pixels and output
 * are instance fields replaced on every call, so calls on one instance must not overlap.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Pair;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Deprecated
public class VEFaceDetector {

    /**
     * Input size for  model.
     */
    public final int inputSize = 112;

    public int[] pixels;

    /**
     * 像素归一化的均值与标准差
     */
    public float mean = 128f;

    public float std = 128f;


    /**
     * Keyed by the registered name; a repeated name replaces the earlier record.
     */
    public HashMap<String, SimilarityClassifier.Recognition> registered = new HashMap<>();
    public int outputSize = 192;
    //the output features
    public float[][] output;
    /**
     * A match needs a distance strictly below this.
     */
    public float threshold = 1.00f;


    public VEFaceDetector(Context context) {
    }

    /**
     * Returns two Pair(name, distance) entries. A pair moves to second place only when a closer
     * one replaces it; with one record both entries are the same pair. Example: (0,3) against
     * (4,0) gives 5.
     */
    public final List findNearest(float[] emb) {

        List res = new ArrayList();

        // 最小相似度,次小相似度
        Pair<String, Float> nearest = null;
        Pair<String, Float> secondNearest = null;
        for (Map.Entry<String, SimilarityClassifier.Recognition> entry : registered.entrySet()) {
            final String name = entry.getKey();
            // Expects extra to be a float[][] whose row 0 is at least emb.length long.
            final float[] knownEmb = ((float[][]) entry.getValue().getExtra())[0];

            float distance = 0;
            for (int i = 0; i < emb.length; i++) {
                float diff = emb[i] - knownEmb[i];
                distance += diff * diff;
            }
            distance = (float) Math.sqrt(distance);
            if (nearest == null || distance < nearest.second) {
                secondNearest = nearest;
                nearest = new Pair<>(name, distance);
            }
        }

        if(secondNearest==null){
            secondNearest=nearest;
        }

        res.add(nearest);
        res.add(secondNearest);

        return res;
    }

    /**
     * Returns the same object when no scaling is needed; callers compare by identity before
     * recycling so the caller's crop is kept.
     */
    public final Bitmap resizeBitmap(Bitmap bit, int width, int height) {
        if (bit.getWidth() == width && bit.getHeight() == height)
            return bit;
        int oldWidth = bit.getWidth();
        int oldHeight = bit.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) width / oldWidth, (float) height / oldHeight);
        Bitmap result = Bitmap.createBitmap(bit, 0, 0, oldWidth, oldHeight, matrix, false);
        return result;
    }

    public String register(String name, Bitmap crop) {

        Bitmap resized = resizeBitmap(crop, 112, 112);
        recognizeImage(resized);
        // Every registered record gets id "0" and distance -1.
        SimilarityClassifier.Recognition rec = new SimilarityClassifier.Recognition("0", name, -1f);
        // Each call allocates a new output array, so the stored array is not overwritten by later
        // calls.
        rec.setExtra(output);
        registered.put(name, rec);
        if (resized != crop)
            resized.recycle();
        return name;
    }


    public String recognize(Bitmap crop) {
        Bitmap resized = resizeBitmap(crop, 112, 112);
        String label = recognizeImage(resized);
        if (resized != crop)
            resized.recycle();
        return label;
    }

    public final String recognizeImage(Bitmap bitmap) {
        // 112 by 112 pixels by 3 floats by 4 bytes is 150528 bytes, in native byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(1 * inputSize * inputSize * 3 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        // 获取图像的所有像素值
        pixels = new int[inputSize * inputSize];
        // Row stride is the bitmap width but the loop reads inputSize columns per row, so the
        // bitmap must be exactly 112 by 112, which resizeBitmap provides.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        byteBuffer.rewind();
        for (int i = 0; i < inputSize; ++i) {
            for (int j = 0; j < inputSize; ++j) {
                int pixelValue = pixels[i * inputSize + j];
                // Channels come from the ARGB int: red at bits 16 to 23, green 8 to 15, blue 0 to
                // 7; alpha is ignored.
                float r = ((pixelValue >> 16 & 0xFF) - mean) / std;
                float g = ((pixelValue >> 8 & 0xFF) - mean) / std;
                float b = ((pixelValue & 0xFF) - mean) / std;
                byteBuffer.putFloat(r);
                byteBuffer.putFloat(g);
                byteBuffer.putFloat(b);
            }
        }

        Map<Integer, Object> outputMap = new HashMap<>();

        output = new float[1][outputSize];
        outputMap.put(0, output);

        // With no records there is nothing to match.
        if (registered.isEmpty()) {
            return "false";
        }
        final List nearest = findNearest(output[0]);

        if ((nearest.get(0) != null)) {
            final String name = ((Pair<String, Float>) nearest.get(0)).first;
            float distance = ((Pair<String, Float>) nearest.get(0)).second;
            boolean touchLimit = distance < threshold;
            return touchLimit ? name : "false";
        } else {
            return "false";
        }
    }

    public void clear() {
        registered.clear();
    }

    /**
     * Sets registered to null, so register, recognize and clear fail afterwards.
     */
    public void close() {
        if (registered != null) {
            registered.clear();
            registered = null;
        }
        pixels = null;
        output = null;
    }
}
