package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for the ShareSDK core's per-platform account store (not served), kept in memory. */
public class PlatformDb {
    private final HashMap<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void putToken(String token) {
        put("token", token);
    }

    public void putUserId(String userId) {
        put("userID", userId);
    }
}
