package com.pelvovik.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelvovik.api.SdkEntry;

import java.io.File;

/**
 * The editor's settings kept between runs: picture durations, prompts already shown, the last
 * saved template. Read from the preferences of the context SdkEntry was initialized with; before
 * that the defaults hold.
 */
public class AppConfiguration {
    private static final String PREFERENCES_NAME = "editor_configuration";
    private static final String KEY_SCENE_IMAGE_DURATION = "scene_image_duration";
    private static final String KEY_COLLAGE_IMAGE_DURATION = "collage_image_duration";
    private static final String KEY_FIRST_CANVAS_PROMPT = "first_canvas_prompt";
    private static final String KEY_SHOW_CANVAS_PROMPT = "show_canvas_prompt";
    private static final String KEY_FIRST_GUIDE_SHOWN = "first_guide_shown";
    private static final String KEY_TEMPLATE_PATH = "template_path";

    private static final float DEFAULT_IMAGE_DURATION = 3f;

    private static boolean inEditor;

    private static SharedPreferences getPreferences() {
        Context context = SdkEntry.mContext;
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    private static void putBoolean(String key, boolean value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    private static void putFloat(String key, float value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putFloat(key, value).apply();
        }
    }

    /**
     * Seconds a still picture added as a picture-in-picture lasts: the last duration set for one.
     */
    public static float getImageDuration() {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? DEFAULT_IMAGE_DURATION : preferences.getFloat(KEY_COLLAGE_IMAGE_DURATION, DEFAULT_IMAGE_DURATION);
    }

    public static void setCollageImageDuration(float duration) {
        putFloat(KEY_COLLAGE_IMAGE_DURATION, duration);
    }

    public static void setSceneImageDuration(float duration) {
        putFloat(KEY_SCENE_IMAGE_DURATION, duration);
    }

    public static boolean isFirstCanvasPrompt() {
        return getBoolean(KEY_FIRST_CANVAS_PROMPT, true);
    }

    public static void setFirstCanvasPrompt(boolean first) {
        putBoolean(KEY_FIRST_CANVAS_PROMPT, first);
    }

    public static boolean isShowCanvasPrompt() {
        return getBoolean(KEY_SHOW_CANVAS_PROMPT, true);
    }

    public static void setShowCanvasPrompt(boolean show) {
        putBoolean(KEY_SHOW_CANVAS_PROMPT, show);
    }

    public static boolean isFirstGuideShown() {
        return getBoolean(KEY_FIRST_GUIDE_SHOWN, false);
    }

    public static void setFirstGuideShown(boolean shown) {
        putBoolean(KEY_FIRST_GUIDE_SHOWN, shown);
    }

    /**
     * Whether an editor screen is open.
     */
    public static void setInEditor(boolean editor) {
        inEditor = editor;
    }

    /**
     * Folder for the files of a template while it is being saved.
     */
    public static String getTemplateTempDir() {
        return new File(PathUtils.getTempDir(), "template").getPath();
    }

    /**
     * The folder of the template saved last.
     */
    public static void setTemplatePath(String path) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(KEY_TEMPLATE_PATH, path).apply();
        }
    }
}
