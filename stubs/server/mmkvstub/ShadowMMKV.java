package mmkvstub;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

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
 * values in memory, with the same get/put rules, for the members the app calls. Use with
 * {@code @Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")}.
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

    @Implementation
    protected boolean encode(String key, boolean value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, int value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, String value) {
        return put(key, value);
    }

    @Implementation
    protected boolean encode(String key, byte[] value) {
        return put(key, value == null ? null : value.clone());
    }

    @Implementation
    protected boolean encode(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return put(key, bytes);
    }

    @Implementation
    protected boolean decodeBool(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Implementation
    protected int decodeInt(String key, int defaultValue) {
        Object value = values.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    @Implementation
    protected String decodeString(String key) {
        return decodeString(key, null);
    }

    @Implementation
    protected String decodeString(String key, String defaultValue) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    @Implementation
    protected byte[] decodeBytes(String key) {
        Object value = values.get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }

    @Implementation
    protected <T extends Parcelable> T decodeParcelable(String key, Class<T> type) {
        Object value = values.get(key);
        if (!(value instanceof byte[])) {
            return null;
        }
        byte[] bytes = (byte[]) value;
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        Parcelable.Creator<T> creator = ReflectionHelpers.getStaticField(type, "CREATOR");
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    @Implementation
    protected boolean containsKey(String key) {
        return values.containsKey(key);
    }

    @Implementation
    protected void removeValueForKey(String key) {
        values.remove(key);
    }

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
