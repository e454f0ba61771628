/*
 * Answers image-loading messages from EnhanceVideoEditor's global message dispatch in three steps:
 * read an image's size and EXIF rotation without decoding pixels, decode the pixels with a
 * requested sample size and alpha mode, then recycle that bitmap. All steps pass through the
 * synchronized onHandleMessage and share one BitmapFactory.Options, one result array and the last
 * decoded bitmap. The bounds step must run first, because it creates the options object that the
 * data step reuses.
 */
package com.alvaza.internal.editor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadImageMsgListener implements EnhanceVideoEditor.GlobalMessageListener {
    private static final int IMAGE_BOUND_AND_ROTATE = 1;
    private static final int IMAGE_DATA = 2;
    private static final int IMAGE_DATA_END = 3;
    private static final String TAG = "AlvaZa(ImageLoader)";
    private BitmapFactory.Options mOptionLoadImage;

    private Bitmap mLoadedBitmap;
    private int[] mLoadImageBoundsResult;

    private void ensureLoadImageParams() {
        if (mOptionLoadImage == null) {
            mOptionLoadImage = new BitmapFactory.Options();
        }
        if (mLoadImageBoundsResult == null) {
            mLoadImageBoundsResult = new int[3];
        }
    }

    public static InputStream getImageStream(Context context, String imgPath) throws IOException {
        if (null == context) {
            // context == null，将无法加载assets以及相册图片
            return null;
        }
        if (imgPath.startsWith("asset:/")) {
            return context.getAssets().open(imgPath.replaceFirst("asset:///", "").replaceFirst("asset://", ""));
        }

        try {
            Uri pathUri = EditorUtils.parseSmartPath(imgPath);

            if (pathUri != null) {
                return context.getContentResolver().openInputStream(pathUri);
            }
            return new FileInputStream(imgPath);
        } catch (NullPointerException e) {
            throw new IOException(e);
        } catch (IOException ioException) {
            return new FileInputStream(imgPath);
        }
    }

    /**
     * Returns the shared mLoadImageBoundsResult as {width, height, rotation}, so a caller must
     * copy it before the next bounds message overwrites it. Returns null when no positive size is
     * decoded or anything throws.
     */
    private int[] loadImageBounds(String path) {
        InputStream imgStream = null;
        try {
            ensureLoadImageParams();
            imgStream = getImageStream(EnhanceVideoEditor.getContext(), path);

            mOptionLoadImage.inSampleSize = 0;
            // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
            // allocates no pixels.
            mOptionLoadImage.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(imgStream, null, mOptionLoadImage);
            if (mOptionLoadImage.outWidth <= 0 || mOptionLoadImage.outHeight <= 0) {
                return null;
            }
            mLoadImageBoundsResult[0] = mOptionLoadImage.outWidth;
            mLoadImageBoundsResult[1] = mOptionLoadImage.outHeight;
            mLoadImageBoundsResult[2] = EditorUtils.getImageExifRotate(EnhanceVideoEditor.getContext(), path);
            return mLoadImageBoundsResult;
        } catch (Exception e) {
            Log.e(TAG, "loadImageBounds unable to decode stream: " + e);
            return null;
        } finally {
            if (imgStream != null) {
                try {
                    imgStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reuses the options created by ensureLoadImageParams in the bounds step; an inSampleSize of 2
     * yields half the width and height. The bitmap stays in mLoadedBitmap until IMAGE_DATA_END
     * recycles it. Returns null on an unreadable stream, a failed decode or OutOfMemoryError.
     */
    private Bitmap loadImageData(String path, int widthHeightDecodeOpt, boolean unpremultiplied) {
        InputStream imgStream = null;
        try {
            imgStream = getImageStream(EnhanceVideoEditor.getContext(), path);
            mOptionLoadImage.inSampleSize = widthHeightDecodeOpt;
            mOptionLoadImage.inJustDecodeBounds = false;
            mOptionLoadImage.inPremultiplied = !unpremultiplied;
            mLoadedBitmap = BitmapFactory.decodeStream(imgStream, null, mOptionLoadImage);
            if (mLoadedBitmap != null) {
                // Configs declared after ARGB_8888 are redrawn into an ARGB_8888 copy
                if (mLoadedBitmap.getConfig().ordinal() > Bitmap.Config.ARGB_8888.ordinal()) {
                    Bitmap bitmap = Bitmap.createBitmap(mLoadedBitmap.getWidth(),
                            mLoadedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(mLoadedBitmap, 0, 0, null);
                    canvas.setBitmap(null);
                    // The original is recycled and the copy is kept, so the bitmap handed back is
                    // the one IMAGE_DATA_END later releases.
                    mLoadedBitmap.recycle();
                    mLoadedBitmap = bitmap;
                }
                return mLoadedBitmap;
            } else {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "decodeBitmap while unable to decode stream: " + e);
            return null;
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeBitmap while unable to decode stream: " + e);
            return null;
        } finally {
            if (imgStream != null) {
                try {
                    imgStream.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    private void recycleLoadedImage() {
        if (mLoadedBitmap != null) {
            mLoadedBitmap.recycle();
            mLoadedBitmap = null;
        }
    }

    @Override
    public int getWhat() {
        return 0;
    }

    @Override
    public synchronized Object onHandleMessage(int what, int arg1, Object arg2) {
        // Returns int[] for bounds, a Bitmap for data, and null for the end message or an unknown
        // code.
        if (what == IMAGE_BOUND_AND_ROTATE) {
            return loadImageBounds((String) arg2);
        } else if (what == IMAGE_DATA) {
            // Upper bits carry the sample size, the lowest bit requests unpremultiplied alpha
            int optDenominator = arg1 >> 1;
            // For example, arg1 = 5 gives sample size 2 with unpremultiplied alpha, and arg1 = 8
            // gives sample size 4 with premultiplied alpha.
            boolean notPremultiplied = (arg1 & 1) == 1;
            return loadImageData((String) arg2, optDenominator, notPremultiplied);
        } else if (what == IMAGE_DATA_END) {
            recycleLoadedImage();
        }
        return null;
    }
}
