/*
 * Wraps one shared lenient Gson instance for converting to and from JSON; both methods return null
 * if that field is set to null.
 */
package com.altavan.sportdv.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    public static Gson gson = new GsonBuilder().setLenient().create();

    /**
     * 将对象转换成json格式
     */
    public static String toJson(Object ts) {
        String jsonStr = null;
        if (gson != null) {
            jsonStr = gson.toJson(ts);
        }
        return jsonStr;
    }

    /**
     * 转成bean
     */
    public static Object fromJson(String gsonString, Class cls) {
        Object t = null;
        if (gson != null) {
            t = gson.fromJson(gsonString, cls);
        }
        return t;
    }
}
