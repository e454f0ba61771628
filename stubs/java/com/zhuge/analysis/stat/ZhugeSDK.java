/*
 * Keeps the last identified user and the merged super properties in memory and only logs them,
 * whereas the Zhuge SDK sends them to its service.
 */
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for the Zhuge analytics SDK's entry (com.zhuge.analysis:zhugeio, not served): it keeps
 * the identified user and the super properties on this device and logs them; nothing is sent.
 */
public class ZhugeSDK {

    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    private String userId;
    private final Map<String, Object> userProperties = new HashMap<>();
    private final JSONObject superProperties = new JSONObject();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public synchronized void identify(Context context, String uid, HashMap<String, Object> properties) {
        userId = uid;
        userProperties.clear();
        if (properties != null) {
            userProperties.putAll(properties);
        }
        Log.d("ZhugeSDK", "identify " + uid + " " + userProperties);
    }

    public synchronized void setSuperProperty(JSONObject properties) {
        Iterator<String> keys = properties.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.w("ZhugeSDK", "super property not kept", e);
        }
        Log.d("ZhugeSDK", "super properties " + superProperties);
    }
}
