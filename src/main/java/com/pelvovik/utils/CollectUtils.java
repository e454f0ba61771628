/*
 * Five static lists are built on the first call that needs them and are read from and written back
 * to one preferences file, one JSON string per key. Each public method reaches load() first,
 * directly or through indexOf, so no list is used before it exists. Every change then calls
 * save(), which rewrites all five keys. Filters, effects, fonts and image paths go through Gson,
 * while stickers go through toJson and toStyle as plain JSONObjects. The getters hand out copies,
 * so only add and remove change what is kept.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalrivio.camera.model.WebFilterInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ImageBean;
import com.pelvovik.model.StyleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The items the user marked as favourites ("collect" tabs): filters, effects, stickers, fonts and
 * canvas images. Kept in memory and written to the preferences of the context SdkEntry was
 * initialized with; every add or remove is written at once, save() writes all lists again.
 * Filters are matched by url, effects and fonts by file, stickers by icon, images by local path.
 */
public class CollectUtils {
    /**
     * Each key holds a JSON array; a missing key is read as "[]".
     */
    private static final String PREFERENCES_NAME = "editor_collect";
    private static final String KEY_FILTERS = "filters";
    private static final String KEY_EFFECTS = "effects";
    private static final String KEY_STICKERS = "stickers";
    private static final String KEY_FONTS = "fonts";
    private static final String KEY_IMAGES = "images";

    private static final Gson gson = new Gson();
    /**
     * These stay null until load() runs; load() uses filters alone as its loaded flag, so it
     * creates all five lists before filling any.
     */
    private static ArrayList<WebFilterInfo> filters;
    private static ArrayList<EffectFilterInfo> effects;
    private static ArrayList<StyleInfo> stickers;
    private static ArrayList<ICategoryApi> fonts;
    private static ArrayList<String> images;

    /**
     * This is null while SdkEntry has no context, and load() and save() then skip the preferences.
     */
    private static SharedPreferences getPreferences() {
        Context context = SdkEntry.mContext;
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized void load() {
        // The body runs once: after the first call the lists exist even if reading failed or there
        // were no preferences.
        if (filters != null) {
            return;
        }
        filters = new ArrayList<>();
        effects = new ArrayList<>();
        stickers = new ArrayList<>();
        fonts = new ArrayList<>();
        images = new ArrayList<>();
        SharedPreferences preferences = getPreferences();
        // With no preferences the lists stay empty in memory, because the check above stops any
        // later read.
        if (preferences == null) {
            return;
        }
        // One exception ends the whole read in the order filters, effects, fonts, images,
        // stickers; unreadable effects JSON, for example, leaves fonts, images and stickers empty
        // while filters keep their items.
        try {
            ArrayList<WebFilterInfo> f = gson.fromJson(preferences.getString(KEY_FILTERS, "[]"), new TypeToken<ArrayList<WebFilterInfo>>() {
            }.getType());
            // fromJson can return null, for example for an empty stored string, so only a non-null
            // result is added.
            if (f != null) filters.addAll(f);
            ArrayList<EffectFilterInfo> e = gson.fromJson(preferences.getString(KEY_EFFECTS, "[]"), new TypeToken<ArrayList<EffectFilterInfo>>() {
            }.getType());
            if (e != null) effects.addAll(e);
            ArrayList<ICategoryApi> t = gson.fromJson(preferences.getString(KEY_FONTS, "[]"), new TypeToken<ArrayList<ICategoryApi>>() {
            }.getType());
            if (t != null) fonts.addAll(t);
            ArrayList<String> i = gson.fromJson(preferences.getString(KEY_IMAGES, "[]"), new TypeToken<ArrayList<String>>() {
            }.getType());
            if (i != null) images.addAll(i);
            JSONArray array = new JSONArray(preferences.getString(KEY_STICKERS, "[]"));
            for (int n = 0; n < array.length(); n++) {
                stickers.add(toStyle(array.getJSONObject(n)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // A sticker keeps only what names and finds it again; its frames are read when it is used.
    private static JSONObject toJson(StyleInfo info) throws Exception {
        JSONObject object = new JSONObject();
        object.put("pid", info.pid);
        object.put("code", info.code);
        object.put("caption", info.caption);
        object.put("icon", info.icon);
        object.put("category", info.category);
        object.put("resourceId", info.resourceId);
        object.put("nTime", info.nTime);
        object.put("mlocalpath", info.mlocalpath);
        object.put("isdownloaded", info.isdownloaded);
        // bUseCustomApi is read through its getter and passed back to the StyleInfo constructor in
        // toStyle, which sets no field for it.
        object.put("bUseCustomApi", info.isbUseCustomApi());
        return object;
    }

    private static StyleInfo toStyle(JSONObject object) {
        StyleInfo info = new StyleInfo(object.optBoolean("bUseCustomApi"), false);
        info.pid = object.optInt("pid");
        // A null fallback makes an absent key give null rather than an empty string.
        info.code = object.optString("code", null);
        info.caption = object.optString("caption", null);
        info.icon = object.optString("icon", null);
        info.category = object.optString("category", null);
        info.resourceId = object.optString("resourceId", null);
        info.nTime = object.optLong("nTime");
        info.mlocalpath = object.optString("mlocalpath", null);
        info.isdownloaded = object.optBoolean("isdownloaded");
        return info;
    }

    /**
     * Writes every list to the preferences.
     */
    public static synchronized void save() {
        // Loading first makes save() write the stored lists plus changes, not empty or null lists.
        load();
        SharedPreferences preferences = getPreferences();
        if (preferences == null) {
            return;
        }
        JSONArray array = new JSONArray();
        // A sticker that fails to convert stops this loop; the stickers before it are still
        // written.
        try {
            for (StyleInfo info : stickers) {
                array.put(toJson(info));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // All five keys go in one edit, and apply() returns at once while the write finishes in
        // the background.
        preferences.edit()
                .putString(KEY_FILTERS, gson.toJson(filters))
                .putString(KEY_EFFECTS, gson.toJson(effects))
                .putString(KEY_FONTS, gson.toJson(fonts))
                .putString(KEY_IMAGES, gson.toJson(images))
                .putString(KEY_STICKERS, array.toString())
                .apply();
    }

    /**
     * This is a linear scan for the first filter with the same url, and Objects.equals makes two
     * null urls match. Its load() call lets addCollect and removeCollect use the list directly
     * afterwards.
     */
    private static int indexOf(WebFilterInfo info) {
        load();
        for (int i = 0; i < filters.size(); i++) {
            if (Objects.equals(filters.get(i).getUrl(), info.getUrl())) return i;
        }
        return -1;
    }

    private static int indexOf(EffectFilterInfo info) {
        load();
        for (int i = 0; i < effects.size(); i++) {
            if (Objects.equals(effects.get(i).getFile(), info.getFile())) return i;
        }
        return -1;
    }

    private static int indexOf(StyleInfo info) {
        load();
        for (int i = 0; i < stickers.size(); i++) {
            if (Objects.equals(stickers.get(i).icon, info.icon)) return i;
        }
        return -1;
    }

    private static int indexOf(ICategoryApi info) {
        load();
        for (int i = 0; i < fonts.size(); i++) {
            if (Objects.equals(fonts.get(i).getFile(), info.getFile())) return i;
        }
        return -1;
    }

    private static String pathOf(ImageBean bean) {
        // For example, an empty local path with a file url set gives the url, while a bean with
        // both gives the local path.
        return TextUtils.isEmpty(bean.getLocalPath()) ? bean.getFileUrl() : bean.getLocalPath();
    }

    public static boolean isCollected(WebFilterInfo info) {
        return info != null && indexOf(info) >= 0;
    }

    public static boolean isCollected(EffectFilterInfo info) {
        return info != null && indexOf(info) >= 0;
    }

    public static boolean isCollected(StyleInfo info) {
        return info != null && indexOf(info) >= 0;
    }

    public static boolean isCollected(ICategoryApi info) {
        return info != null && indexOf(info) >= 0;
    }

    public static boolean isCollected(ImageBean bean) {
        // load() runs before the null check, so the list is read even for a null bean.
        load();
        return bean != null && images.contains(pathOf(bean));
    }

    /**
     * Newest first, as the collect tabs show them.
     */
    public static void addCollect(WebFilterInfo info) {
        // An item whose key is already kept is not added. Index 0 puts the newest in front, and
        // save() rewrites every list, not just this one.
        if (info != null && indexOf(info) < 0) {
            filters.add(0, info);
            save();
        }
    }

    public static void addCollect(EffectFilterInfo info) {
        if (info != null && indexOf(info) < 0) {
            effects.add(0, info);
            save();
        }
    }

    public static void addCollect(StyleInfo info) {
        if (info != null && indexOf(info) < 0) {
            stickers.add(0, info);
            save();
        }
    }

    public static void addCollect(ICategoryApi info) {
        if (info != null && indexOf(info) < 0) {
            fonts.add(0, info);
            save();
        }
    }

    public static void addCollect(ImageBean bean) {
        // isCollected loads the list and compares the same pathOf string that is stored here.
        if (bean != null && !isCollected(bean)) {
            images.add(0, pathOf(bean));
            save();
        }
    }

    public static void removeCollect(WebFilterInfo info) {
        // This removes the single item at the first index whose key matches.
        int index = info == null ? -1 : indexOf(info);
        if (index >= 0) {
            filters.remove(index);
            save();
        }
    }

    public static void removeCollect(EffectFilterInfo info) {
        int index = info == null ? -1 : indexOf(info);
        if (index >= 0) {
            effects.remove(index);
            save();
        }
    }

    public static void removeCollect(StyleInfo info) {
        int index = info == null ? -1 : indexOf(info);
        if (index >= 0) {
            stickers.remove(index);
            save();
        }
    }

    public static void removeCollect(ICategoryApi info) {
        int index = info == null ? -1 : indexOf(info);
        if (index >= 0) {
            fonts.remove(index);
            save();
        }
    }

    public static void removeCollect(ImageBean bean) {
        load();
        // List.remove(Object) drops the first equal path and reports whether it found one, so
        // save() runs only on a change.
        if (bean != null && images.remove(pathOf(bean))) {
            save();
        }
    }

    public static ArrayList<WebFilterInfo> getCollectedFilters() {
        load();
        // The result is a copy, so changing it touches neither the kept list nor the preferences.
        return new ArrayList<>(filters);
    }

    public static ArrayList<EffectFilterInfo> getCollectedEffects() {
        load();
        return new ArrayList<>(effects);
    }

    public static ArrayList<StyleInfo> getCollectedStickers() {
        load();
        return new ArrayList<>(stickers);
    }

    /**
     * Local paths of the collected canvas images.
     */
    public static ArrayList<String> getCollectList() {
        load();
        // These are the strings stored by pathOf, newest first; an image added without a local
        // path appears here as its file url.
        return new ArrayList<>(images);
    }
}
