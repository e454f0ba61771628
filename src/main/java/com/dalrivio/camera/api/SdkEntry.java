/*
 * Static entry points of the SDK. init prepares preferences, paths, mode data, three like and
 * effect data stores and the effect list, then marks the SDK as initialized. createRecorderIntent
 * and startRecorder open RecorderActivity only when isNotAuthorized is false, so init must come
 * first. The video, edit and template starters open it directly with extras. getService hands out
 * one shared SdkService.
 */
package com.dalrivio.camera.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvaza.AlvaZa;
import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.camera.database.CameraEffectData;
import com.dalrivio.camera.database.RecordEffectLikeData;
import com.dalrivio.camera.helper.RecordLikeData;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.EffectManager;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.publik.utils.ModeDataUtils;
import com.dalrivio.helper.PathUtils;
import com.dalrivio.music.api.MusicEntry;

import java.io.File;

/**
 * The entrance of the SDK interface
 *
 */
@SuppressWarnings("unused")
public class SdkEntry {
    /**
     * Set only by init, and isNotAuthorized treats false as not authorized.
     */
    public static boolean initialized;
    public static float zoom;
    public static SdkService service;

    /**
     * Initialize the preferences, directories, databases and effects of the SDK
     */

    public static boolean init(Context context, String path, String dataPath) {
        AppConfiguration.initPreferences(context);
        MusicEntry.initDatabases(context);
        PathUtils.initPath(context, TextUtils.isEmpty(dataPath) ? null : new File(dataPath));
        ModeDataUtils.init(path, context);

        RecordLikeData.getInstance().init(context);
        CameraEffectData.getInstance().init(context);
        RecordEffectLikeData.getInstance().init(context);

        EffectManager.getInstance().reloadEffects();
        initialized = true;
        return true;
    }

    /**
     * @return 返回经过验证的当前录像 Intent
     */
    public static Intent createRecorderIntent(Context context) {
        // Returns null when the SDK is not authorized, so callers must check the result.
        if (isNotAuthorized(context))
            return null;
        return new Intent(context, RecorderActivity.class);
    }

    /**
     * Enter the SDK's default recording process
     */
    public static void startRecorder(Context context, int requestCode) {
        Intent intent = createRecorderIntent(context);
        if (intent == null)
            return;
        // A result is requested only from an Activity with a positive requestCode. For example,
        // requestCode 0 from an Activity does a plain start.
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else context.startActivity(intent);
    }

    /**
     * This method and the two starters below skip isNotAuthorized and cast context to Activity, so
     * they need an Activity. This one and startEditCameraMode differ only in the only_mode extra.
     */
    public static void startVideoCameraMode(Context context, int requestCode) {
        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra("edit_camera_way", true);
        intent.putExtra("only_mode", 2);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startEditCameraMode(Context context, int requestCode) {
        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra("edit_camera_way", true);
        intent.putExtra("only_mode", 1);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * 进入录制页面 以模板方式
     */
    public static void startRecorderWithTemplate(Context context, AETemplateInfo template, int requestCode) {
        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra("ae_Info", template);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void setZoom(float zoom) {
        SdkEntry.zoom = zoom;
    }

    /**
     * 判断sdk是否未认证
     *
     * @return true:未认证
     */
    public static boolean isNotAuthorized(Context context) {
        // Returns true on the first failing check: an unsupported CPU architecture, then init not
        // yet run, then a failed app key check.
        if (!AlvaZa.isSupportCPUArch()) return true;
        if (!initialized) {
            return true;
        }
        return !AlvaZa.checkAppKey(context);
    }

    public static SdkService getService() {
        // Created on the first call and then reused, so its configurations are read from
        // preferences once.
        if (service == null)
            service = new SdkService();
        return service;
    }
}
