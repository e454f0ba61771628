/*
 * Static helpers for sizing video output against the device's AVC encoder, reading and publishing
 * video metadata, measuring storage, and leading the user to notification or app settings.
 * fixOutputSize asks getVideoEncoderCapabilities for the encoder's limits and rounds the result
 * with align. getMediaInfo opens content and file strings through openFileDescriptor2, falls back
 * to the raw path, and updateMediaInfo writes what it reads into MediaStore.
 * requestNotificationPermission and its dialog hand off to openNotificationSettings when the
 * system prompt is not used. The class has no fields, so calls share no state.
 */
package com.sr.uisdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Range;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.sr.uisdk.R;
import com.sr.uisdk.bean.MediaInfo;
import com.alvaza.base.lib.utils.CoreUriUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.LogUtil;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;

/**
 * 一些独立功能工具类
 */
public class Utils {

    /**
     * Rounds value to the nearest multiple of coerce, and a remainder of at least half rounds up.
     * align(1083, 16) has remainder 11, and 11 >= 8, so it returns 1088. align(1075, 16) has
     * remainder 3 and returns 1072. align(721, 2) returns 722. A coerce of 0 returns value
     * unchanged.
     */
    public static int align(int value, int coerce) {
        if (coerce != 0) {
            int remainder = value % coerce;
            if (remainder != 0) {
                // A negative value gives a negative Java remainder, which never reaches coerce /
                // 2, so the remainder is subtracted and the result moves toward zero: align(-5,
                // 16) returns 0.
                value += remainder >= coerce / 2 ? (coerce - remainder) : -remainder;
            }
        }
        return value;
    }

    //跳转通知权限界面
    public static void openNotificationSettings(Context context) {
        // Tries the app notification settings screen first, passing the package and uid both under
        // the platform extras and under the literal app_package and app_uid keys.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, context.getApplicationInfo().uid);

            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when building or starting the first intent throws, and opens the app details
            // screen instead. This second startActivity is outside any try, so an exception here
            // reaches the caller.
            Intent localIntent = new Intent();
            // 跳转到应用详情设置页
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));

            context.startActivity(localIntent);
        }
    }


    /**
     * Checks outputSize against AVC encoder limits and rewrites it in place. Returns false when
     * the size already fits and was only aligned. Returns true when it was replaced by a size with
     * the same long-to-short ratio, fitted to the encoder's largest side. coerce16 picks 16-pixel
     * alignment for the width instead of 2, and the height is always aligned to 2.
     */
    public static boolean fixOutputSize(Size outputSize, boolean coerce16) {
        final float aspectRatio = outputSize.getHeight() / (float) outputSize.getWidth();
        int w = 1280;
        int h = 720;
        int maxLimit = 1280 * 720;
        MediaCodecInfo.VideoCapabilities vc = getVideoEncoderCapabilities(MediaFormat.MIMETYPE_VIDEO_AVC);
        int minW = 176;
        int minH = 176;
        if (vc != null) {
            Range<Integer> rw = vc.getSupportedWidths();
            Range<Integer> rh = vc.getSupportedHeights();
            LogUtil.d("RecordHelper", "fixOutputSize," + coerce16 + " Support range: " + rw + "*" + rh + " src:" + outputSize);
            // If a RuntimeException comes from the ranges, the fields assigned before it keep
            // their new values and the rest keep the defaults.
            try {
                minW = rw.getLower();
                minH = rh.getLower();
                w = Math.min(3840, rw.getUpper());
                h = Math.min(3840, rh.getUpper());
                int maxUp = Math.min(7680, Math.max(rw.getUpper(), rh.getUpper()));
                // The pixel budget is a 16:9 frame whose long side is the larger upper bound,
                // capped at 7680, with integer division first: a bound of 4096 gives 256 * 9 *
                // 4096 = 9437184. With no encoder found, the budget stays 1280 * 720 = 921600.
                maxLimit = (maxUp / 16) * 9 * maxUp;
            } catch (RuntimeException ignored) {
            }
        }

        // The width is checked against the lowest supported width, the height against the lowest
        // supported height, and their product against the pixel budget.
        if (outputSize.width >= minW && outputSize.height >= minH && outputSize.height * outputSize.width <= maxLimit) {
            outputSize.width = align(outputSize.width, coerce16 ? 16 : 2);
            outputSize.height = align(outputSize.height, 2);
            LogUtil.i("RecordHelper", "fixOutputSize, HW , " + outputSize);
            return false;
        }
        // From here, w and h are the capped upper bounds, or 1280 and 720 by default. The larger
        // becomes the long side, and h is recomputed as its 16:9 short side: 1280 gives 720.
        int maxRatio = Math.max(w, h);
        h = (int) ((maxRatio / 16.f) * 9);
        int outW;
        // isPortrait is true when the height is below the width. Either way, ratio ends up as long
        // side over short side, so it is at least 1 for positive sizes.
        boolean isPortrait = outputSize.getHeight() < outputSize.getWidth();
        final float ratio = isPortrait ? (1.f / aspectRatio) : aspectRatio;
        //fix wh
        if (ratio < 1.7777778f) {// 小于 16:9
            // Below 16:9, the short side is fixed at h and the long side scales from it. With
            // default limits, 1440x1080 exceeds the 921600 budget and ratio is 1.333, so outW =
            // 720 * 1.333 = 960 and set receives 720 and 960.
            outW = (int) (h * ratio);
            if (isPortrait) {
                outputSize.set(h, outW);
            } else {
                outputSize.set(outW, h);
            }
        } else {
            // At 16:9 or wider, the long side is fixed at maxRatio and the short side shrinks.
            // With default limits, 1080x2160 gives isPortrait false and ratio 2.0, so outW = 1280
            // / 2.0 = 640 and set receives 1280 and 640.
            outW = (int) (maxRatio / ratio);
            if (isPortrait) {
                outputSize.set(outW, maxRatio);
            } else {
                outputSize.set(maxRatio, outW);
            }
        }
        LogUtil.i("RecordHelper", "fixOutputSize: align: " + coerce16
                + " limit（" + maxRatio + "*" + h + "), outputSize:" + outputSize + " aspectRatio:" + ratio);
        // Alignment can move each side by up to half its step, so the final ratio may differ
        // slightly from the one computed above.
        outputSize.width = align(outputSize.width, coerce16 ? 16 : 2);
        outputSize.height = align(outputSize.height, 2);
        LogUtil.i("RecordHelper", "fixOutputSize: 1:" + outputSize);

        return true;

    }

    //转换权限说明语句
    public static String getPermissionAlertMessage(Context context, String[] permissions) {
        // Collects a label for each permission not yet granted, joins them with 、, and formats
        // them into sr_permission_alert_msg. Permissions outside the checked ones add nothing. If
        // no label is added, an empty string is formatted in.
        StringBuffer permissionMsg = new StringBuffer();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    if (!permissionMsg.toString().contains(context.getString(R.string.sr_permission_write_external_storage))) {
                        permissionMsg.append(context.getString(R.string.sr_permission_write_external_storage) + "、");
                    }
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
                    // Read storage shares the write-storage text and is skipped if that text was
                    // already appended. The write branch checks the same, so either order leaves
                    // one entry.
                    String writeStr = context.getString(R.string.sr_permission_write_external_storage);
                    if (!permissionMsg.toString().contains(writeStr)) {
                        permissionMsg.append(writeStr + "、");
                    }
                } else if (Manifest.permission.CAMERA.equals(permission)) {
                    // Camera, audio and media labels are not checked for repeats, so a permission
                    // listed twice in the array appears twice.
                    permissionMsg.append(context.getString(R.string.sr_permission_camera) + "、");
                } else if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                    permissionMsg.append(context.getString(R.string.sr_permission_record_audio) + "、");
                } else if (Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) {
                    permissionMsg.append(context.getString(R.string.sr_permission_read_video) + "、");
                } else if (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) {
                    permissionMsg.append(context.getString(R.string.sr_permission_read_photo) + "、");
                } else if (Manifest.permission.READ_MEDIA_AUDIO.equals(permission)) {
                    permissionMsg.append(context.getString(R.string.sr_permission_read_audio) + "、");
                }
            }
        }
        String permissionStr = permissionMsg.toString();
        // Drops the separator left after the last label.
        if (permissionStr.endsWith("、")) {
            permissionStr = permissionStr.substring(0, permissionStr.length() - 1);
        }
        return context.getString(R.string.sr_permission_alert_msg, permissionStr);
    }


    public static long getAvailableSpaceMb(String absolutePath) {
        try {
            android.os.StatFs fs = new android.os.StatFs(absolutePath);
            // Integer division truncates: 1572864 bytes (1.5 MiB) gives 1. An exception, such as
            // one from a path StatFs rejects, yields 0, so 0 also stands for unknown.
            return (fs.getAvailableBytes() / 1024L / 1024L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Inputs 1 and 2 map to 1 below Android Q, and to 2 and 3 from Q on. Input 0 maps to 1, and
     * every other input maps to 0.
     */
    public static int mapCodecType(int type) {
        if (type == 1 || type == 2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return 1;
            }
            return type == 1 ? 2 : 3;
        }
        if (type == 0) {
            return 1;
        }
        return 0;
    }

    //获取指定编码格式的编码器信息
    public static MediaCodecInfo.VideoCapabilities getVideoEncoderCapabilities(String mime) {
        // Walks the platform codec list in order and returns the video capabilities of the first
        // encoder whose supported types match mime, ignoring case. Returns null when no encoder
        // matches, and fixOutputSize then keeps its defaults.
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()) {
                continue;
            }
            String[] types = codec.getSupportedTypes();
            for (String t : types) {
                if (mime.equalsIgnoreCase(t)) {
                    MediaCodecInfo.CodecCapabilities caps = codec.getCapabilitiesForType(mime);
                    return caps.getVideoCapabilities();
                }
            }
        }
        return null;
    }

    public static FileDescriptor openFileDescriptor2(Context context, String res) {
        try {
            // Only strings starting with content or file are opened, through the ContentResolver
            // in read mode. Anything else returns null, including empty input, plain paths and any
            // failure, so getMediaInfo can fall back to the path itself.
            if (!TextUtils.isEmpty(res) && (res.startsWith("content")||res.startsWith("file"))) {
                return context.getContentResolver().openFileDescriptor(Uri.parse(res), "r").getFileDescriptor();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a slash and a dot after it, e.g. "/sdcard/clip.mp4" gives "clip". A bare name like
     * "clip.mp4" gives null.
     */
    public static String getFileNameWithoutExtension(String filePath) {
        int lastIndexOfSlash = filePath.lastIndexOf("/");
        int lastIndexOfDot = filePath.lastIndexOf(".");
        // The dot must come after the last slash: /a.b/c returns null because its only dot sits in
        // a directory name.
        if (lastIndexOfSlash != -1 && lastIndexOfDot > lastIndexOfSlash) {
            return filePath.substring(lastIndexOfSlash + 1, lastIndexOfDot);
        } else {
            return null;
        }
    }


    /**
     * Reads width, height and duration in milliseconds from the video's metadata. If any of the
     * three is missing or reading throws a RuntimeException, the result is 100 x 100 with duration
     * 1 instead of an exception. The constructor takes duration first, then width and height.
     */
    public static MediaInfo getMediaInfo(Context context, String path) {
        int width = 0;
        int height = 0;
        int duration = 0;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            final FileDescriptor mFileDescriptor = Utils.openFileDescriptor2(context, path);
            if (mFileDescriptor != null) {
                retriever.setDataSource(mFileDescriptor);
            } else {
                retriever.setDataSource(path);
            }
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // All three values must be present. A value that is present but not an integer throws
            // NumberFormatException, and the RuntimeException handler below turns it into the same
            // fallback.
            if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr) && !TextUtils.isEmpty(durationStr)) {
                width = Integer.parseInt(widthStr);
                height = Integer.parseInt(heightStr);
                duration = Integer.parseInt(durationStr);
            } else {
                width = 100;
                height = 100;
                duration = 1;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            width = 100;
            height = 100;
            duration = 1;
        } finally {
            // The retriever is released after success and failure alike, and a failure while
            // releasing is only printed.
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new MediaInfo(duration, width, height);

    }

    public static long getTotalSpaceMb(String absolutePath) {
        try {
            android.os.StatFs fs = new android.os.StatFs(absolutePath);
            return (fs.getTotalBytes() / 1024L / 1024L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * The Context must be an Activity. Any other Context fails the cast, the exception is printed,
     * and no screen opens. The result comes back to that Activity's onActivityResult under
     * requestCode.
     */
    public static void openAppSettingsForResult(Context activity, String packageName,
                                                int requestCode) {
        try {
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            ((Activity) activity).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null context or empty output. Metadata is read first, so a file that
     * cannot be read is recorded with the 100 x 100 fallback from getMediaInfo.
     */
    public static void updateMediaInfo(Context context, String output) {
        if (context != null && !TextUtils.isEmpty(output)) {
            MediaInfo mediaInfo = getMediaInfo(context, output);
            // From Android Q on, a URI output is updated as a MediaStore row. Its size and
            // duration are written, and IS_PENDING is cleared so other apps can see the item. An
            // update failure is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && CoreUriUtils.isUri(output)) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Video.Media.WIDTH, mediaInfo.getWidth());
                contentValues.put(MediaStore.Video.Media.HEIGHT, mediaInfo.getHeight());
                contentValues.put(MediaStore.Video.Media.DURATION, mediaInfo.getDuration());
                contentValues.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
                try {
                    context.getContentResolver().update(Uri.parse(output), contentValues, null, null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            } else {
                // Below Q, or for a plain path, the file is handed to
                // ExportUtils.saveVideoToMediaStore with the measured size and the app name.
                ExportUtils.saveVideoToMediaStore(context, output,
                        mediaInfo.getWidth(), mediaInfo.getHeight(), 0,
                        context.getString(R.string.app_name));
            }
        }

    }

    /**
     * getRealMetrics reports the full display and getMetrics the area left for the app. So
     * mUseable* hold the full display size and mReal* the app area. Any full width or height
     * beyond the app area counts as a navigation bar.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(metrics);
        int mUseableHeight = metrics.heightPixels;
        int mUseableWidth = metrics.widthPixels;
        DisplayMetrics metricsA = new DisplayMetrics();
        defaultDisplay.getMetrics(metricsA);
        int mRealHeight = metricsA.heightPixels;
        int mRealWidth = metricsA.widthPixels;
        // 判断导航栏是否显示的关键
        return (mUseableWidth - mRealWidth > 0) || (mUseableHeight - mRealHeight > 0);
    }


    //android 13 先要申请通知权限
    public static void requestNotificationPermission(Activity activity, int requestCode, PermissionUtils.IPermissionListener permissionListener) {
        // The runtime POST_NOTIFICATIONS check runs only when both the device and the app's target
        // API are Android 13 or above. Otherwise the notifications-enabled check below is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {
            int checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
            if (checkResult == PackageManager.PERMISSION_DENIED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                builder.setMessage(R.string.sr_post_notifications);
                builder.setPositiveButton(R.string.dialog_pos, (dialog, which) -> {
                    dialog.dismiss();
                    // shouldShowRequestPermissionRationale is false both before the first request
                    // and after the user chose not to be asked again, so in those cases the
                    // settings screen opens instead of the system prompt. The request result
                    // arrives in the Activity's onRequestPermissionsResult under requestCode.
                    boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.POST_NOTIFICATIONS);
                    if (!shouldShow) {
                        //引导跳转
                        Utils.openNotificationSettings(activity);
                    } else {
                        ActivityCompat.requestPermissions(
                                activity, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, requestCode);
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.show();
                alertDialog.setCanceledOnTouchOutside(false);
                // The listener hears DENIED as soon as the dialog is shown, before the user acts.
                // A later grant is not reported through it.
                if (permissionListener != null) {
                    permissionListener.onResult(PackageManager.PERMISSION_DENIED);
                }

            } else {//已拥有权限
                if (permissionListener != null) {
                    permissionListener.onResult(PackageManager.PERMISSION_GRANTED);
                }
            }
        } else {//非安卓13以上
            //请使用如下方式检测和引导用户开启通知权限
            boolean isEnabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            // Only the notifications-enabled switch is checked here. When it is off, settings open
            // at once, and the listener gets the state from before the user changes anything.
            if (!isEnabled) {
                //引导用户跳转打开通知权限的设置界面
                Utils.openNotificationSettings(activity);
            }
            if (permissionListener != null) {
                permissionListener.onResult(isEnabled ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            }
        }
    }

}
