package com.pelvovik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.InsertToGalleryUtils;
import com.pelvovik.manager.ExportConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a frame the player hands over as a JPEG picture and puts it into the phone's album (DCIM),
 * in the export configuration's save folder when it names one.
 */
public class Bitmap2DCIMHelper {

    /** Returns the album path of the saved picture, or null when the picture could not be written. */
    public String saveBitmap(Context context, Bitmap bitmap, ExportConfiguration config) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir(),
                "frame_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return null;
        }
        String folder = config != null && !TextUtils.isEmpty(config.saveDir) ? config.saveDir : Environment.DIRECTORY_DCIM;
        return InsertToGalleryUtils.insertImage2Gallery(context, file.getAbsolutePath(), file.getName(), folder);
    }
}
