/*
 * Caches Typeface objects by file path in a static map shared by all callers, and checks for
 * screens with density above 2.01. A cached path is returned without touching the file again.
 * Empty or missing paths return null and are not cached.
 */
package com.dalrivio.publik.net;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class TTFUtils {
    public static HashMap typefaceCache = new HashMap();

    /**
     * 按路径加载并缓存字体
     */
    public static Typeface loadTypeface(String filePath) {
        if (!typefaceCache.containsKey(filePath)) {
            if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                return null;
            }
            typefaceCache.put(filePath, Typeface.createFromFile(filePath));
            return (Typeface) typefaceCache.get(filePath);
        }
        return (Typeface) typefaceCache.get(filePath);
    }

    /**
     * 高分屏
     */
    public static boolean isHighDensity(Context context) {
        return context.getResources().getDisplayMetrics().density > 2.01;
    }

    /**
     * 清空集合
     */
    public static void clearCache() {
        typefaceCache.clear();
    }
}
