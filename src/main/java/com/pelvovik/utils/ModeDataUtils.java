package com.pelvovik.utils;

import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests of the resource lists (effects, filters, stickers, fonts, music, templates...). A type
 * request lists the sorts of one resource type; a category request lists the items of one sort.
 * Every request carries the app key and the language; a failed request gives null.
 */
public class ModeDataUtils {

    public static final String LANGUAGE_CN = "cn";
    public static final String LANGUAGE_EN = "en";

    public static String appKey = "";
    public static String language = LANGUAGE_CN;
    /** Answers kept for requests that may be served from the last answer. */
    private static final Map<String, String> localCache = new ConcurrentHashMap<>();

    public static void init(String key) {
        appKey = key == null ? "" : key;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setEnglish(boolean isEn) {
        language = isEn ? LANGUAGE_EN : LANGUAGE_CN;
    }

    public static boolean isEnglish() {
        return LANGUAGE_EN.equals(language);
    }

    /** English lists number the items of a sort instead of keeping their own names. */
    public static boolean useIndexedNames() {
        return isEnglish();
    }

    private static String post(String url, NameValuePair... params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return HttpClient.post(url, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static NameValuePair[] base(String type, NameValuePair... extra) {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new NameValuePair("type", type));
        list.add(new NameValuePair("appkey", appKey));
        list.add(new NameValuePair("os", "android"));
        list.add(new NameValuePair("lang", language));
        list.addAll(Arrays.asList(extra));
        return list.toArray(new NameValuePair[0]);
    }

    /**
     * With local set, the last answer to the same request is given when there is one.
     */
    private static String cached(boolean local, String key, String url, NameValuePair[] params) {
        key = key + "|" + appKey + "|" + language;
        if (local) {
            String last = localCache.get(key);
            if (last != null) {
                return last;
            }
        }
        String result = post(url, params);
        if (!TextUtils.isEmpty(result)) {
            localCache.put(key, result);
        }
        return result;
    }

    // ------------------------------------------------------------------ type (sort) lists

    public static String getModeData(String url, String type) {
        return post(url, base(type));
    }

    public static String getModeData(String url, String type, boolean local) {
        return cached(local, url + "|" + type, url, base(type));
    }

    public static String getTypeData(String url, String type, boolean local) {
        return getModeData(url, type, local);
    }

    /**
     * Only resources of at least the given version.
     */
    public static String getTypeDataByVersion(String url, String type, int minVersion, boolean local) {
        return cached(local, url + "|" + type + "|" + minVersion, url,
                base(type, new NameValuePair("ver_min", Integer.toString(minVersion))));
    }

    public static String getAssetData(String url, String type) {
        return getModeData(url, type);
    }

    // ------------------------------------------------------------------ category (item) lists

    public static String getModeData(String url, String type, String category) {
        return getCategoryData(url, type, category);
    }

    public static String getCategoryData(String url, String type, String category) {
        return post(url, base(type, new NameValuePair("category", category)));
    }

    public static String getCloudCategoryData(String url, String type, String category) {
        return post(url, base(type, new NameValuePair("category", category), new NameValuePair("cloud", "1")));
    }

    public static String getTextTemplateData(String url, String type, String category, boolean local) {
        return cached(local, url + "|" + type + "|" + category, url, base(type, new NameValuePair("category", category)));
    }

    /**
     * The items of a sort less those whose name is in the comma-separated list.
     */
    public static String getCategoryDataExcluding(String url, String type, String category, String excludedNames) {
        String result = getCategoryData(url, type, category);
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(excludedNames)) {
            return result;
        }
        try {
            List<String> excluded = Arrays.asList(excludedNames.split(","));
            JSONObject object = new JSONObject(result);
            JSONArray data = object.optJSONArray("data");
            if (data == null) {
                return result;
            }
            JSONArray kept = new JSONArray();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null || !excluded.contains(item.optString("name"))) {
                    kept.put(data.get(i));
                }
            }
            object.put("data", kept);
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return result;
        }
    }

    /** One page (20 items) of a category, pages counted from 1. */
    public static String getTemplatePageData(String url, String type, String category, int page) {
        return post(url, base(type, new NameValuePair("category", category),
                new NameValuePair("page_num", Integer.toString(page)), new NameValuePair("limit", "20")));
    }

    public static String getOtherTemplatePageData(String url, String type, String category, int page) {
        return getCategoryPageData(url, type, category, page);
    }

    public static String getCategoryPageData(String url, String type, String category, int page) {
        return post(url, base(type, new NameValuePair("category", category),
                new NameValuePair("pagination", "true"), new NameValuePair("page", Integer.toString(page))));
    }
}
