package com.pelvovik.utils.net;

import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * The caption bubble styles: the library's list (filled from the resource server and the local
 * database), the styles kept locally, and the default bubble (no picture, white text).
 */
public class SubUtils {

    public static final int DEFAULT_STYLE_ID = 0;

    private static SubUtils instance;

    private final ArrayList<StyleInfo> styleInfos = new ArrayList<>();
    private final ArrayList<StyleInfo> cachedStyles = new ArrayList<>();
    private final StyleInfo defaultStyle;

    public static synchronized SubUtils getInstance() {
        if (instance == null) {
            instance = new SubUtils();
        }
        return instance;
    }

    private SubUtils() {
        defaultStyle = new StyleInfo(true, true);
        defaultStyle.pid = DEFAULT_STYLE_ID;
        defaultStyle.code = "default";
        defaultStyle.caption = "default";
        defaultStyle.isdownloaded = true;
    }

    public StyleInfo getDefaultStyle() {
        return defaultStyle;
    }

    public StyleInfo getDefaultStyleInfo() {
        return defaultStyle;
    }

    public ArrayList<StyleInfo> getStyleInfos() {
        return styleInfos;
    }

    public ArrayList<StyleInfo> getStyleList() {
        return styleInfos;
    }

    public ArrayList<StyleInfo> getCachedStyleList() {
        return cachedStyles;
    }

    /**
     * A style kept locally (imported or restored from a draft or template).
     */
    public synchronized void addStyle(StyleInfo info) {
        replaceOrAdd(cachedStyles, info);
    }

    public synchronized void putStyle(StyleInfo info) {
        replaceOrAdd(styleInfos, info);
    }

    /**
     * A library style: replaces the one with the same pid, else joins the list.
     */
    public synchronized void putStyleInfo(StyleInfo info) {
        replaceOrAdd(styleInfos, info);
    }

    public synchronized void updateStyleInfo(StyleInfo info) {
        replaceOrAdd(styleInfos, info);
    }

    public synchronized StyleInfo getStyleInfo(int pid) {
        if (pid == DEFAULT_STYLE_ID) {
            return defaultStyle;
        }
        StyleInfo info = find(styleInfos, pid);
        return info != null ? info : find(cachedStyles, pid);
    }

    /**
     * The style of the library resource with this id.
     */
    public synchronized StyleInfo getStyleInfo(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return null;
        }
        for (StyleInfo info : styleInfos) {
            if (resourceId.equals(info.resourceId)) {
                return info;
            }
        }
        for (StyleInfo info : cachedStyles) {
            if (resourceId.equals(info.resourceId)) {
                return info;
            }
        }
        return null;
    }

    private static StyleInfo find(ArrayList<StyleInfo> list, int pid) {
        for (StyleInfo info : list) {
            if (info.pid == pid) {
                return info;
            }
        }
        return null;
    }

    static void replaceOrAdd(ArrayList<StyleInfo> list, StyleInfo info) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).pid == info.pid) {
                list.set(i, info);
                return;
            }
        }
        list.add(info);
    }

    /** Forgets the loaded and the cached styles. */
    public synchronized void clear() {
        styleInfos.clear();
        cachedStyles.clear();
    }
}
