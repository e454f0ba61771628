package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

/** Stand-in for the ShareSDK core's per-platform account store (not served), kept in memory. */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    /** The stored values as a JSON object text. */
    public String exportData() {
        return new JSONObject(values).toString();
    }

    public void putToken(String token) {
        put("token", token);
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }
}
