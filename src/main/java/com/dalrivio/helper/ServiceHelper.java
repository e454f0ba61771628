/*
 * Asks a remote endpoint whether a named feature is switched on and caches each answer per feature
 * name in a static map. isFunctionEnabled answers from the cache at once. Otherwise it reads the
 * check URL from the SDK network configuration, runs fetchFunctionStatus on a thread pool and,
 * when that ends, stores the result and delivers it. clearCache makes the next query go to the
 * network again.
 */
package com.dalrivio.helper;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.common.api.SdkEntry;
import com.dalrivio.publik.utils.ModeDataUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceHelper {


    /**
     * Holds every fetched answer until clearCache runs, including false from failed or empty
     * responses.
     */
    public static HashMap<String, Boolean> sHashMap = new HashMap<>();

    public static boolean getFunctionStatus(String mFunctionCheckUrl, String function) {
        return fetchFunctionStatus(mFunctionCheckUrl, function);
    }

    public static HashMap getCache() {
        return sHashMap;
    }

    /**
     *  接口数据说明：
     *
     *     "code": 0,
     *     "data": [{
     *         "name": "music",
     *         "status": 1
     *     }]
     *
     */

    public static void isFunctionEnabled(Callback callback, String function) {
        // A cached answer reaches the callback synchronously, on the caller's thread.
        if (sHashMap.containsKey(function)) {
            callback.onResult(sHashMap.get(function));
        } else {
            String mFunctionCheckUrl = SdkEntry.getInstance().getNetWorkConfiguration().mFunctionCheckUrl;

            if (TextUtils.isEmpty(mFunctionCheckUrl)) {
                // A missing URL reports false without caching it.
                callback.onResult(false);
            } else {
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    public boolean result = false;

                    @Override
                    public void onBackground() {
                        result = getFunctionStatus(mFunctionCheckUrl, function);
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        getCache().put(function, result);
                        callback.onResult(result);
                    }
                });
            }
        }
    }

    public static boolean fetchFunctionStatus(String url, String function) {
        String s = ModeDataUtils.getModeData(url);
        if (!TextUtils.isEmpty(s)) {

            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(s);
                // optInt defaults to 0, so a response without a code counts as success;
                // {"code":0,"data":[{"name":"music2","status":1}]} makes isMusicEnabled report
                // true.
                int code = jsonObject.optInt("code");
                if (code == 0) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        int length = data.length();
                        for (int idx = 0; idx < length; idx++) {
                            JSONObject jsonObject1 = data.getJSONObject(idx);
                            String name = jsonObject1.optString("name");
                            // The first entry whose name matches decides, and only a status of
                            // exactly 1 counts as enabled.
                            if (function.equals(name)) {
                                int status = jsonObject1.optInt("status", 0);
                                return status == 1;
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Malformed JSON, or a data element that is not an object, ends up as false.
                e.printStackTrace();
            }

        }
        return false;
    }

    public static void isMusicEnabled(Callback callback) {
        isFunctionEnabled(callback, "music2");
    }

    public static void clearCache() {
        sHashMap.clear();
    }

    public interface Callback {
        void onResult(boolean enable);
    }
}
