/*
 * Reads an image file's pixel size without decoding its pixels. It reduces width and height to
 * their smallest whole-number ratio and packages that with a float ratio in ImageSize.
 */
package com.altavan.commlib.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {
    public static String computeAspectRatio(int width, int height) {
        if (width <= 0 || height <= 0) {
            return "0:0";
        }
        // Euclid's algorithm for the greatest common divisor
        int gcdValue = width;
        int divisor = height;
        while (divisor != 0) {
            int remainder = gcdValue % divisor;
            gcdValue = divisor;
            divisor = remainder;
        }
        // Example: 1920x1080 gives a gcd of 120, so 16:9, while non-positive sizes already
        // returned "0:0" above.
        int reducedWidth = width / gcdValue;
        int reducedHeight = height / gcdValue;
        return reducedWidth + ":" + reducedHeight;
    }

    public static String getAspectRatio(int width, int height) {
        return computeAspectRatio(width, height);
    }

    // 图片尺寸数据类
    public static class ImageSize {
        public int width;
        public int height;
        public float aspectRatio;
        public String ratioText;

        public ImageSize(int w, int h) {
            this.width = w;
            this.height = h;
            // A zero or negative height gives 0 instead of dividing by zero, and 4000x3000 gives
            // about 1.3333.
            this.aspectRatio = h > 0 ? (float) w / h : 0;
            this.ratioText = getAspectRatio(w, h);
        }
    }

    // 从文件路径解码图片尺寸
    public static ImageSize decodeImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 仅解析尺寸，不加载像素
        BitmapFactory.decodeFile(filePath, options);
        // When the file can't be decoded, the Options out sizes are -1, so the result has
        // ratioText "0:0" and aspectRatio 0.
        return new ImageSize(options.outWidth, options.outHeight);
    }
}
