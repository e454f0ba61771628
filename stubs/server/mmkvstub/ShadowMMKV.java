/*
 * Keeps each MMKV id's values in a static in-memory map shared by every instance opened with that
 * id, and answers MMKV's native encode, decode and key calls from that map; the handle argument is
 * ignored.
 */
package mmkvstub;

import android.content.Context;

import com.tencent.mmkv.MMKV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host stand-in for MMKV's native store (the served com.tencent:mmkv ships its store as an Android
 * native library, which a desktop JVM cannot load). A Robolectric shadow that keeps each MMKV id's
 * values in memory under MMKV's own Java members (the handle-taking native layer is shadowed).
 * Registered in robolectric.properties for the tests and the start command.
 */
@Implements(value = MMKV.class, isInAndroidSdk = false)
public class ShadowMMKV {

    private static final Map<String, Map<String, Object>> stores = new ConcurrentHashMap<>();
    private static String rootDir;

    private Map<String, Object> values = new HashMap<>();

    @Resetter
    public static void reset() {
        stores.clear();
        rootDir = null;
    }

    @Implementation
    protected static String initialize(Context context) {
        rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
        return rootDir;
    }

    @Implementation
    protected static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        MMKV mmkv = ReflectionHelpers.callConstructor(MMKV.class,
                ReflectionHelpers.ClassParameter.from(long.class, (long) mmapID.hashCode()));
        ShadowMMKV shadow = Shadow.extract(mmkv);
        // Values live only in memory and are dropped by reset, unlike MMKV, which keeps them in
        // files under its root directory; mode and cryptKey are ignored, so nothing is encrypted.
        shadow.values = stores.computeIfAbsent(mmapID, id -> new ConcurrentHashMap<>());
        return mmkv;
    }

    private boolean put(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? (T) value : defaultValue;
    }

    // The store's native layer, which MMKV's own Java code (encode/decode and the SharedPreferences
    // members) calls with its handle; the trailing int of the _2 forms is an expiry, not kept here.

    @Implementation
    protected boolean encodeBool(long handle, String key, boolean value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encodeBool_2(long handle, String key, boolean value, int expire) {
        return put(key, value);
    }

    @Implementation
    protected boolean decodeBool(long handle, String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    @Implementation
    protected boolean encodeInt(long handle, String key, int value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encodeInt_2(long handle, String key, int value, int expire) {
        return put(key, value);
    }

    @Implementation
    protected int decodeInt(long handle, String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    @Implementation
    protected boolean encodeLong(long handle, String key, long value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encodeLong_2(long handle, String key, long value, int expire) {
        return put(key, value);
    }

    @Implementation
    protected long decodeLong(long handle, String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    @Implementation
    protected boolean encodeFloat(long handle, String key, float value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encodeFloat_2(long handle, String key, float value, int expire) {
        return put(key, value);
    }

    @Implementation
    protected float decodeFloat(long handle, String key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    @Implementation
    protected boolean encodeDouble(long handle, String key, double value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encodeDouble_2(long handle, String key, double value, int expire) {
        return put(key, value);
    }

    @Implementation
    protected double decodeDouble(long handle, String key, double defaultValue) {
        return get(key, Double.class, defaultValue);
    }

    @Implementation
    protected boolean encodeString(long handle, String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encodeString_2(long handle, String key, String value, int expire) {
        return put(key, value);
    }

    @Implementation
    protected String decodeString(long handle, String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    @Implementation
    protected boolean encodeSet(long handle, String key, String[] value) {
        return put(key, value == null ? null : value.clone());
    }

    @Implementation
    protected boolean encodeSet_2(long handle, String key, String[] value, int expire) {
        return encodeSet(handle, key, value);
    }

    @Implementation
    protected String[] decodeStringSet(long handle, String key) {
        String[] value = get(key, String[].class, null);
        return value == null ? null : value.clone();
    }

    @Implementation
    protected boolean encodeBytes(long handle, String key, byte[] value) {
        return put(key, value == null ? null : value.clone());
    }

    @Implementation
    protected boolean encodeBytes_2(long handle, String key, byte[] value, int expire) {
        return encodeBytes(handle, key, value);
    }

    @Implementation
    protected byte[] decodeBytes(long handle, String key) {
        byte[] value = get(key, byte[].class, null);
        return value == null ? null : value.clone();
    }

    @Implementation
    protected boolean containsKey(long handle, String key) {
        return values.containsKey(key);
    }

    @Implementation
    protected String[] allKeys(long handle, boolean filterExpire) {
        return values.keySet().toArray(new String[0]);
    }

    @Implementation
    protected long count(long handle, boolean filterExpire) {
        return values.size();
    }

    @Implementation
    protected void removeValueForKey(long handle, String key) {
        values.remove(key);
    }

    @Implementation
    protected void removeValuesForKeys(String[] keys) {
        for (String key : keys) {
            values.remove(key);
        }
    }

    @Implementation
    protected void clearAll() {
        values.clear();
    }

    /**
     * These three calls do nothing here, as there is no mapped file or cache to release.
     */
    @Implementation
    protected void trim() {
    }

    @Implementation
    protected void clearMemoryCache() {
    }

    @Implementation
    protected void close() {
    }
}
