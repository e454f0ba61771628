/*
 * Stores a CoreConfig and two media path strings in the private SharedPreferences file
 * "coreConfig", and uses them to bring the core back up after the process restarts. saveConfig
 * turns the config into a string with ParcelableUtils and writes it under "init", and loadConfig
 * turns that string back into a CoreConfig. initializeAfterCrash loads the saved config, passes
 * its fields to CoreHelper.initialize, then reapplies the stored media placeholder path and
 * reloads the background holder path into the static field. Each setter writes only when the new
 * value is non-empty and differs from the stored one.
 */
package timeline;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ParcelableUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.models.internal.CoreConfig;

public class CoreConfigStore {

    private static final String KEY_INIT = "init";

    /**
     * In-memory copy of the background holder path, set directly by setBgHolderPath and refilled
     * from preferences by initializeAfterCrash.
     */
    public static String bgHolderPath;

    public static Context getContext() {
        return EnhanceVideoEditor.getContext();
    }

    public static CoreConfig loadConfig(Context context) {
        if (context == null) {
            return null;
        }
        // A missing key comes back as "", which maps to null here, so unparcelling is only tried
        // on stored data.
        String read = readPreference(context, KEY_INIT);
        return TextUtils.isEmpty(read) ? null : ParcelableUtils.toParcelObj(read, CoreConfig.CREATOR);
    }

    public static String readPreference(Context context, String key) {
        if (context == null) {
            return null;
        }
        SharedPreferences p = getPreferences(context);
        return p.getString(key, "");
    }

    public static void saveConfig(Context context, CoreConfig config) {
        if (context == null || config == null) {
            return;
        }
        context = context.getApplicationContext();
        SharedPreferences p = getPreferences(context);
        final String s = p.getString(KEY_INIT, "");
        String write = ParcelableUtils.toParcelStr(config);
        // Skips the write when the serialized config matches what is stored or serialization gave
        // an empty string, so unchanged configs cause no disk write.
        if (!TextUtils.equals(s, write) && !TextUtils.isEmpty(write)) {
            putPreference(p, KEY_INIT, write);
        }
    }

    public static void putPreference(SharedPreferences p, String key, String value) {
        SharedPreferences.Editor editor = p.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // reporting no success or failure.
        editor.apply();
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("coreConfig", Context.MODE_PRIVATE);
    }


    public static String getBgHolderPath() {
        return bgHolderPath;
    }

    public static void setBgHolderPath(Context context, String bgHolderPath) {
        // The static field is assigned before the checks, so a null or empty path still replaces
        // the cached value while the stored preference keeps its previous value.
        CoreConfigStore.bgHolderPath = bgHolderPath;
        if (context == null || TextUtils.isEmpty(bgHolderPath)) {
            return;
        }
        SharedPreferences p = getPreferences(context);
        final String s = p.getString(KEY_BG_HOLDER_PATH, "");
        String value = bgHolderPath;
        if (!TextUtils.equals(s, value) && !TextUtils.isEmpty(value)) {
            putPreference(p, KEY_BG_HOLDER_PATH, value);
        }
    }
    private static final String KEY_BG_HOLDER_PATH = "player_bg_holder_path";

    /**
     * Throws InitializeException when the context is null or no config was saved; the placeholder
     * path is applied only after CoreHelper.initialize has been called.
     */
    public static void initializeAfterCrash(Context context) throws InitializeException {
        if (context == null) {
            throw new InitializeException("initializeAfterCrash: context is null");
        }
        context = context.getApplicationContext();
        CoreConfig config = CoreConfigStore.loadConfig(context);
        if (config == null) {
            throw new InitializeException("initializeAfterCrash: restore failed");
        }
        LogUtil.i("AppHandler", "init: " + config);
        CoreHelper.initialize(context, config.getRootPath(), config.getAppKey(), config.getAppSecret(), config.getLicenseKey(), false
                , config.isForceSWDecoder());
        final String mediaplaceholderpath = readPreference(context, KEY_MEDIA_PLACEHOLDER_PATH);
        if (!TextUtils.isEmpty(mediaplaceholderpath)) {
            CoreHelper.setMediaPlaceHolderPath(mediaplaceholderpath);
        }
        // Reads "" rather than null when no background path was ever stored.
        bgHolderPath = readPreference(context, CoreConfigStore.KEY_BG_HOLDER_PATH);
    }

    private static final String KEY_MEDIA_PLACEHOLDER_PATH = "mediaplaceholderpath";

    public static void setMediaPlaceholderPath(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        SharedPreferences p = getPreferences(context);
        final String s = p.getString(KEY_MEDIA_PLACEHOLDER_PATH, "");
        String value = path;
        if (!TextUtils.equals(s, value) && !TextUtils.isEmpty(value)) {
            putPreference(p, KEY_MEDIA_PLACEHOLDER_PATH, value);
        }
    }
}
