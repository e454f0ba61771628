package com.dalrivio.camera.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.alvaza.BaseVirtual;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.ui.AppConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the camera screens: views, time units (the engine counts seconds, the screens ms),
 * the preview's aspect ratio, the tone list of a filter parameter set, files and the gallery.
 */
public class Utils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static int secondsToMs(float seconds) {
        return (int) (seconds * 1000);
    }

    public static float msToSeconds(int ms) {
        return ms / 1000f;
    }

    /** Turns the loading image round and round until its animation is cleared. */
    public static void startLoadingAnimation(ImageView view) {
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    /**
     * The tone adjustments of a filter parameter set as the recorder takes them: its lookup filter
     * first (when it has one), then one config with the basic values.
     */
    public static List<VisualFilterConfig> toToneList(IMediaParamImp param) {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (param.getLookupConfig() != null) {
            list.add(param.getLookupConfig());
        }
        VisualFilterConfig config = new VisualFilterConfig(0);
        config.setBrightness(param.getBrightness());
        config.setContrast(param.getContrast());
        config.setSaturation(param.getSaturation());
        config.setSharpen(param.getSharpen());
        config.setTemperature(param.getTemperature());
        config.setTint(param.getTintValue());
        config.setHighlights(param.getHighlightsValue());
        config.setShadows(param.getShadowsValue());
        config.setGraininess(param.getGraininess());
        config.setLightSensation(param.getLightSensation());
        config.setFade(param.getFade());
        config.setExposure(param.getExposure());
        list.add(config);
        return list;
    }

    /** Width over height of the recorded picture for a ratio code (see AppConfiguration.getVideoSize). */
    public static float getAspectRatio(int ratio, Context context) {
        BaseVirtual.Size size = AppConfiguration.getVideoSize(ratio);
        if (size.getHeight() == 0) {
            return 9 / 16f;
        }
        return size.getWidth() / (float) size.getHeight();
    }

    /** Screen types 4 and 5 record with an AE template. */
    public static boolean isTemplateUiType(int uiType) {
        return uiType == 4 || uiType == 5;
    }

    public static boolean deleteFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    /** "mm:ss", with showHour "hh:mm:ss", with showMs ".S" tenths after it. */
    public static String formatTime(int ms, boolean showMs, boolean showHour) {
        int seconds = ms / 1000;
        String text;
        if (showHour) {
            text = String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        } else {
            text = String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60);
        }
        if (showMs) {
            text += "." + (ms % 1000) / 100;
        }
        return text;
    }

    /** A short tick felt when a dial or a side switch moves on. */
    public static void vibrateTick(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(10);
        }
    }

    /**
     * The file the gallery copy of a picture is written to: the pictures folder under the same
     * name (the source itself when it already lies there).
     */
    public static String prepareGalleryFile(Context context, String path) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File target = new File(new File(dir, "Camera"), new File(path).getName());
        if (target.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            return path;
        }
        target.getParentFile().mkdirs();
        return copy(path, target) ? target.getAbsolutePath() : path;
    }

    /** Tells the gallery of the file; returns its path. */
    public static String insertToGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return path;
    }

    /** A content address turned into the file path it stands for; a path is returned as it is. */
    public static String getAbsolutePath(Context context, String path) {
        if (path != null && path.startsWith("content://")) {
            try (Cursor cursor = context.getContentResolver().query(Uri.parse(path),
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return path;
    }

    /** A recorded file saved to the album: copied into the camera folder, told to the gallery. */
    public static String convertPath(Context context, String path) {
        return insertToGallery(context, prepareGalleryFile(context, path));
    }

    private static boolean copy(String src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
