/*
 * Computes a downsampling factor from an image's bounds and decodes a reduced bitmap with it. It
 * also writes a bitmap as a PNG into the shared image collection. decodeSampledBitmap runs two
 * passes through RUtils.decodeBitmap with one Options object: a bounds-only pass whose outWidth
 * and outHeight feed calculateInSampleSize, then a real decode that uses the chosen inSampleSize.
 * saveBitmapToGallery inserts a pending MediaStore row, streams the PNG into it, then marks the
 * row complete.
 */
package com.pelvovik.demo.picture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.pelvovik.utils.RUtils;
import com.pelvovik.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtil {
    /**
     * Each axis ratio is rounded, not floored, and the smaller ratio wins, so neither side is cut
     * much below its requested size; the result stays 1 when both sides already fit. Example:
     * 4000x3000 with a request of 1000x1000 gives ratios 4 and 3, so the minimum is 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(halfHeight, halfWidth);

            // Ratios 3 through 6 become 4 and 7 becomes 8, while 1, 2 and anything from 8 up are
            // kept as they are. The 3 from the example above becomes 4.
            if (inSampleSize >= 3) {
                if (inSampleSize >= 6.5 && inSampleSize < 8) {
                    inSampleSize = 8;
                } else if (inSampleSize < 6.5) {
                    inSampleSize = 4;
                }
            }

        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context context, String filePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // calculateInSampleSize reads outWidth and outHeight from these same options, so this
        // first call must fill them before the sample size is chosen.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        RUtils.decodeBitmap(context, filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return RUtils.decodeBitmap(context, filePath, options);
    }

    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null){
            return null;
        }
        String fileName = "cover_" + Utils.getNanoSuffix() + ".png";
        String folderPath = Environment.DIRECTORY_DCIM + "/ve";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folderPath);
        // IS_PENDING=1 keeps the new row hidden from other apps while its bytes are written; it is
        // cleared only after compress. RELATIVE_PATH and IS_PENDING are MediaStore columns from
        // API 29 on.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));

        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null){
            return null;
        }
        OutputStream outputStream = null;

        try {
            outputStream = resolver.openOutputStream(uri);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // The same values object is sent again with IS_PENDING set to 0, so every other column
            // is written again as well.
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(uri, values, null, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the stream cannot be opened, the inserted row is deleted so no empty pending
            // entry is left, and null reports the failure like the earlier null returns.
            resolver.delete(uri, null, null);
            return null;
        } finally {
            // The stream is flushed and closed whether or not the write succeeded; errors here are
            // only logged and do not change the returned Uri.
            if (outputStream != null){
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return uri;
    }
}
