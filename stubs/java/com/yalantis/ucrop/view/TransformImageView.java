/*
 * Stand-in for uCrop's TransformImageView (com.yalantis:ucrop is not served on Maven Central):
 * an ImageView that shows a bitmap loaded from a Uri under a matrix it scales, rotates and
 * moves, and reports load, scale and rotation to its listener. Only the called members.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class TransformImageView extends ImageView {

    /** Longest side a loaded bitmap keeps; larger images are decoded subsampled. */
    private static final int MAX_BITMAP_SIZE = 4096;

    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix currentImageMatrix = new Matrix();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected TransformImageListener transformImageListener;
    protected Bitmap bitmap;
    private Uri outputUri;
    private final float[] matrixValues = new float[9];

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        transformImageListener = listener;
    }

    /** Loads the image off the main thread; the crop result will be written to outputUri. */
    public void setImageUri(Uri inputUri, Uri outputUri, boolean unused) throws Exception {
        this.outputUri = outputUri;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(inputUri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                // The size limit is fixed here, while uCrop works its limit out from the screen
                // size and the device's largest texture size.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_BITMAP_SIZE) {
                    options.inSampleSize *= 2;
                }
                Bitmap loaded;
                try (InputStream in = context.getContentResolver().openInputStream(inputUri)) {
                    loaded = BitmapFactory.decodeStream(in, null, options);
                }
                if (loaded == null) {
                    throw new IllegalArgumentException("Cannot decode " + inputUri);
                }
                // The bitmap is shown as decoded: unlike uCrop's loader, this one does not turn
                // the image by its EXIF orientation.
                mainHandler.post(() -> onImageLoaded(loaded));
            } catch (Exception e) {
                mainHandler.post(() -> {
                    if (transformImageListener != null) {
                        transformImageListener.onLoadFailure(e);
                    }
                });
            }
        }).start();
    }

    protected void onImageLoaded(Bitmap loaded) {
        bitmap = loaded;
        setImageBitmap(loaded);
        currentImageMatrix.reset();
        setImageMatrix(currentImageMatrix);
        if (transformImageListener != null) {
            transformImageListener.onLoadComplete();
        }
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public float getCurrentScale() {
        currentImageMatrix.getValues(matrixValues);
        return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        currentImageMatrix.getValues(matrixValues);
        return (float) -Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]));
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0) {
            currentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            currentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(currentImageMatrix);
            if (transformImageListener != null) {
                transformImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    public void postTranslate(float dx, float dy) {
        if (dx != 0 || dy != 0) {
            currentImageMatrix.postTranslate(dx, dy);
            setImageMatrix(currentImageMatrix);
        }
    }
}
