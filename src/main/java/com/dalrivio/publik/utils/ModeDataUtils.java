/*
 * Sends POST requests with name/value parameters to a content server and turns the answers into
 * model objects. Every request carries the shared static appKey and language, a fixed os value and
 * the app version code. init fills appKey and language, so it should run before the first request;
 * otherwise requests go out with an empty appKey and the default cn language. Each request method
 * returns the raw response string, or null when the post throws. fetchAppData and buildWebInfoList
 * then parse that string with the shared Gson into AppData.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;
import com.dalrivio.api.manager.ChangeLanguageHelper;
import com.dalrivio.camera.model.WebFilterInfo;
import com.dalrivio.helper.AlvaZaHelper;
import com.dalrivio.publik.gson.Gson;
import com.dalrivio.publik.model.MVWebInfo;
import com.dalrivio.publik.model.bean.AppData;
import com.dalrivio.publik.model.bean.DataBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class ModeDataUtils {

    public static final String LANGUAGE_CN = "cn";
    public static final String LANGUAGE_EN = "en";

    /**
     * Retained only in source, so this empty marker leaves nothing in the compiled classes and
     * carries no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResourceType {
    }

    /**
     * Sent as the appkey parameter by every request; empty until init sets it.
     */
    public static String appKey = "";
    public static String language = LANGUAGE_CN; // en or cn

    /**
     * Maps the flag to one of the two language codes; any other value can only come from assigning
     * the public field directly.
     */
    public static void setLanguage(boolean isEn) {
        language = isEn ? "en" : "cn";
    }

    /**
     * Posts a category request and parses the body into AppData; returns null when the request
     * fails or the body is empty.
     */
    public static AppData fetchAppData(String serverURL, String type, String category) {
        String jsonData = requestCategoryData(serverURL, type, category);
        AppData appData = null;
        if (!TextUtils.isEmpty(jsonData)) {
            appData = Gson.getInstance().getGson().fromJson(jsonData, AppData.class);
        }
        return appData;
    }


    /**
     * Any exception from the post is printed and turned into null, so callers must check for null
     * rather than catch.
     */
    public static String requestTypeData(String serverURL, String type) {
        try {
            return HttpClient.post(serverURL,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", AlvaZaHelper.getVersionCode() + ""),
                    new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * The server's answer for the app itself (no type); null when the request fails.
     */
    public static String getModeData(String serverURL) {
        try {
            return HttpClient.post(serverURL,
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", AlvaZaHelper.getVersionCode() + ""),
                    new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Same as requestTypeData plus ver_min, carrying minVer as a decimal string, e.g. 3 is sent as
     * "3".
     */
    public static String requestTypeDataWithMinVersion(String serverURL, String type, int minVer) {
        try {
            return HttpClient.post(serverURL,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", AlvaZaHelper.getVersionCode() + ""),
                    new NameValuePair("lang", language), new NameValuePair("ver_min", Integer.toString(minVer)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Adds category to the type request; fetchAppData is the method that parses its result.
     */
    public static String requestCategoryData(String serverURL, String type, String category) {
        try {
            return HttpClient.post(serverURL,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", AlvaZaHelper.getVersionCode() + ""),
                    new NameValuePair("category", category),
                    new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks by page_num with a fixed limit of 20 items and, unlike requestCategoryPage, sends no
     * pagination flag.
     */
    public static String requestPagedCategoryData(String serverURL, String type, String category, int pageNum) {
        try {
            return HttpClient.post(serverURL,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("category", category),
                    new NameValuePair("page_num", String.valueOf(pageNum)),
                    new NameValuePair("lang", language),
                    new NameValuePair("limit", Integer.toString(20)),
                    new NameValuePair("ver", AlvaZaHelper.getVersionCode() + ""));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for one page with pagination set to true and page as a decimal string; no limit is
     * sent.
     */
    public static String requestCategoryPage(String serverURL, String type, String category, int page) {
        try {
            return HttpClient.post(serverURL,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("category", category),
                    new NameValuePair("ver", AlvaZaHelper.getVersionCode() + ""),
                    new NameValuePair("pagination", "true"),
                    new NameValuePair("page", Integer.toString(page)),
                    new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plain alias of requestTypeData.
     */
    public static String fetchTypeData(String serverURL, String type) {
        return requestTypeData(serverURL, type);
    }


    /**
     * Fetches a type list and maps each DataBean to a model chosen by type: mv gives MVWebInfo,
     * filter gives WebFilterInfo with an empty fourth argument, and any other type skips every
     * item, leaving an empty list. Returns null when the request fails, the body is empty, or
     * AppData or its data is null.
     */
    public static List buildWebInfoList(Context c, String serverURL, String type) {
        String jsonData = requestTypeData(serverURL, type);
        List list = null;
        if (!TextUtils.isEmpty(jsonData)) {
            AppData appData = Gson.getInstance().getGson().fromJson(jsonData, AppData.class);
            if (appData != null && appData.getData() != null) {
                int size = appData.getData().size();
                list = new ArrayList();
                for (int i = 0; i < size; i++) {
                    // The cast assumes every element is a DataBean; any other element throws
                    // ClassCastException.
                    DataBean data = (DataBean) appData.getData().get(i);
                    String title = data.getName();
                    String url = data.getFile();
                    String coverUrl = data.getCover();
                    long createTime = data.getUpdatetime();
                    if (type.equals("mv")) {
                        list.add(new MVWebInfo(url, coverUrl, title, createTime));
                    } else if (type.equals("filter")) {
                        WebFilterInfo webFilterInfo = new WebFilterInfo(url, coverUrl, title, "", createTime);
                        list.add(webFilterInfo);
                    }
                }
            }
        }

        return list;
    }

    /**
     * Stores the key and takes the language from the context's setting, so both shared fields are
     * set for the requests that follow.
     */
    public static void init(String key, Context context) {
        appKey = key;
        setLanguage(ChangeLanguageHelper.isEn(context));
    }

    /**
     * True only when language is exactly en.
     */
    public static boolean isEnglish() {
        return LANGUAGE_EN.equals(language);
    }

    /**
     * Search form of requestCategoryPage: sends search in place of category, with pagination on
     * and the page number.
     */
    public static String requestSearchPage(String serverURL, String type, String search, int page) {
        try {
            return HttpClient.post(serverURL,
                    new NameValuePair("type", type),
                    new NameValuePair("appkey", appKey),
                    new NameValuePair("os", "android"),
                    new NameValuePair("ver", AlvaZaHelper.getVersionCode() + ""),
                    new NameValuePair("search", search),
                    new NameValuePair("pagination", "true"),
                    new NameValuePair("page", Integer.toString(page)),
                    new NameValuePair("lang", language));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The material type of the filter lists, as the type and data requests of a filter list send it.
     */
    public static String getModeConfig() {
        return "filter";
    }
}
