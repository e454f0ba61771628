/*
 * Supplies a captured frame image as a Bitmap.
 */
package com.pelvovik.fragment.edit.magnifier;

import android.graphics.Bitmap;

public interface IShotFrame {
    /**
     * 获取截帧图片
     */
    Bitmap getShotBitmap();
}
