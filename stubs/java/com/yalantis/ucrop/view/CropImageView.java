/*
 * Stand-in for uCrop's CropImageView (com.yalantis:ucrop is not served on Maven Central):
 * keeps the image covering the crop rectangle and cuts that rectangle out into a JPEG/PNG
 * file at the output Uri. Only the called members.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.OutputStream;

public class CropImageView extends TransformImageView {

    /** Target ratio 0: the crop rectangle takes the loaded image's own ratio. */
    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;

    interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }

    private final RectF cropRect = new RectF();
    private float targetAspectRatio = SOURCE_IMAGE_ASPECT_RATIO;
    private CropBoundsChangeListener cropBoundsChangeListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        this.targetAspectRatio = targetAspectRatio;
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(effectiveAspectRatio());
        }
    }

    float effectiveAspectRatio() {
        if (targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO && bitmap != null) {
            return (float) bitmap.getWidth() / bitmap.getHeight();
        }
        return targetAspectRatio;
    }

    /** Called by the overlay when its crop rectangle moves. */
    void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (bitmap != null) {
            setImageToWrapCropBounds();
        }
    }

    /** Scale at which the unrotated image just covers the crop rectangle. */
    public float getMinScale() {
        if (bitmap == null || cropRect.isEmpty()) {
            return 1f;
        }
        return Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
    }

    /** Zooms to the given scale about the crop centre, never below the minimum scale. */
    public void zoomOutImage(float scale) {
        if (scale >= getMinScale()) {
            postScale(scale / getCurrentScale(), cropRect.centerX(), cropRect.centerY());
        }
    }

    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, cropRect.centerX(), cropRect.centerY());
    }

    /** Scales up and moves the image so that its bounds cover the crop rectangle again. */
    public void setImageToWrapCropBounds() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF bounds = imageBounds();
        float scale = Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height());
        if (scale > 1f) {
            postScale(scale, bounds.centerX(), bounds.centerY());
            bounds = imageBounds();
        }
        float dx = 0f;
        float dy = 0f;
        if (bounds.left > cropRect.left) {
            dx = cropRect.left - bounds.left;
        } else if (bounds.right < cropRect.right) {
            dx = cropRect.right - bounds.right;
        }
        if (bounds.top > cropRect.top) {
            dy = cropRect.top - bounds.top;
        } else if (bounds.bottom < cropRect.bottom) {
            dy = cropRect.bottom - bounds.bottom;
        }
        postTranslate(dx, dy);
    }

    /** No animations run in this stand-in: transformations apply at once. */
    public void cancelAllAnimations() {
    }

    private RectF imageBounds() {
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        currentImageMatrix.mapRect(bounds);
        return bounds;
    }

    @Override
    protected void onImageLoaded(Bitmap loaded) {
        super.onImageLoaded(loaded);
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(effectiveAspectRatio());
        }
        if (!cropRect.isEmpty()) {
            float scale = getMinScale();
            currentImageMatrix.setScale(scale, scale);
            currentImageMatrix.postTranslate(cropRect.centerX() - loaded.getWidth() * scale / 2f,
                    cropRect.centerY() - loaded.getHeight() * scale / 2f);
            setImageMatrix(currentImageMatrix);
        }
        if (transformImageListener != null) {
            transformImageListener.onScale(getCurrentScale());
        }
    }

    /**
     * Cuts the crop rectangle out of the image as it is shown (scale and rotation included) at
     * the loaded bitmap's resolution and writes it to the output Uri off the main thread.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        if (bitmap == null || cropRect.isEmpty() || getOutputUri() == null) {
            callback.onCropFailure(new IllegalStateException("No image to crop"));
            return;
        }
        final float scale = getCurrentScale();
        final Matrix matrix = new Matrix(currentImageMatrix);
        final RectF crop = new RectF(cropRect);
        final Bitmap source = bitmap;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            try {
                int width = Math.round(crop.width() / scale);
                int height = Math.round(crop.height() / scale);
                Matrix inverse = new Matrix();
                matrix.invert(inverse);
                RectF inImage = new RectF(crop);
                inverse.mapRect(inImage);
                Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(out);
                canvas.scale(1f / scale, 1f / scale);
                canvas.translate(-crop.left, -crop.top);
                canvas.drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                // A file output is written as a file (as uCrop's crop task does), others through the resolver.
                try (OutputStream os = "file".equals(getOutputUri().getScheme())
                        ? new java.io.FileOutputStream(getOutputUri().getPath())
                        : context.getContentResolver().openOutputStream(getOutputUri())) {
                    out.compress(format, quality, os);
                }
                out.recycle();
                int offsetX = Math.round(Math.max(0f, inImage.left));
                int offsetY = Math.round(Math.max(0f, inImage.top));
                mainHandler.post(() -> callback.onBitmapCropped(getOutputUri(), offsetX, offsetY, width, height));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onCropFailure(e));
            }
        }).start();
    }
}
