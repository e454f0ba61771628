package com.altavan.commlib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: device ids, settings pages, media permissions, small file stores and the list
 * of live activities (kept from the first use of this class on).
 */
public class AppUtil {

    public static final String popupTag = "popup";
    public static final List<Activity> activities = new ArrayList<>();

    static {
        Application app = getApp();
        if (app != null) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                    activities.add(activity);
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    activities.remove(activity);
                }
            });
        }
    }

    public static Application getApp() {
        return ActivityThread.currentApplication();
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    public static String getDeviceIdToUUID(Context context) {
        return UUID.nameUUIDFromBytes(getDeviceId(context).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static void openAppDetailsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openPermissionSettings() {
        openAppDetailsSettings(getApp());
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the app's store page, in the web browser where no store app takes it. */
    public static void openStorePage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    public static String[] getMediaPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static String randomString(int length) {
        String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }

    /** A content URI through the app's FileProvider, whose authority is the package name. */
    public static Uri getUriFromPath(String path) {
        Context context = getApp();
        return FileProvider.getUriForFile(context, context.getPackageName(), new File(path));
    }

    public static void writeObjectToFile(Serializable object, Context context, String name) {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), name)))) {
            out.writeObject(object);
        } catch (IOException e) {
            LogUtil.logDebugException("writeObjectToFile " + name, e);
        }
    }

    public static Object readObjectFromFile(Context context, String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            LogUtil.logDebugException("readObjectFromFile " + name, e);
            return null;
        }
    }

    /** Writes the device and app facts for a feedback mail; null when the file cannot be written. */
    public static File writeDeviceInfoFile(String userId, Context context) {
        File file = new File(context.getCacheDir(), "device_info.txt");
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write("userId: " + userId + "\n");
            writer.write("deviceId: " + getDeviceIdToUUID(context) + "\n");
            writer.write("brand: " + Build.BRAND + "\n");
            writer.write("model: " + Build.MODEL + "\n");
            writer.write("android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n");
            writer.write("appVersion: " + getAppVersion(context) + "\n");
            writer.write("language: " + getLanguage(context) + "\n");
            return file;
        } catch (IOException e) {
            LogUtil.logDebugException("writeDeviceInfoFile", e);
            return null;
        }
    }

    public static int blendColors(int from, int to, float ratio) {
        float inverse = 1f - ratio;
        float a = Color.alpha(to) * ratio + Color.alpha(from) * inverse;
        float r = Color.red(to) * ratio + Color.red(from) * inverse;
        float g = Color.green(to) * ratio + Color.green(from) * inverse;
        float b = Color.blue(to) * ratio + Color.blue(from) * inverse;
        return Color.argb((int) a, (int) r, (int) g, (int) b);
    }

    /** A Google Pixel on Android 11. */
    public static boolean isGooglePixel11() {
        return "Google".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL.contains("Pixel")
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.R;
    }

    public static boolean isAppSentToBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    public static boolean isActivityGone(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage();
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Finishes every live activity that is not of the given class. */
    public static void finishOtherActivities(Class<?> keep) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != keep) {
                activity.finish();
            }
        }
    }
}
