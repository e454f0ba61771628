/*
 * Stand-in for uCrop's BitmapCropCallback (com.yalantis:ucrop is not served on Maven Central):
 * the result of GestureCropImageView.cropAndSaveImage, delivered on the main thread.
 */
package com.yalantis.ucrop.callback;

import android.net.Uri;

public interface BitmapCropCallback {

    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    void onCropFailure(Throwable t);
}
