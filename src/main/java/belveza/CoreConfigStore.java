/*
 * Persists an initialization CoreConfig and two placeholder paths in the private "coreConfig"
 * SharedPreferences file, and restores them later. saveConfig stores the config as a parcel string
 * under "init", and loadConfig turns that string back into an object. reinitialize uses the loaded
 * config to call CoreHelper.initialize again, then reapplies the stored media placeholder path and
 * reloads the player background path into the static field. The setters write a key only when the
 * new value is non-empty and differs from the stored one.
 */
package belveza;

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
    /**
     * Process-wide copy of the player background path; setPlayerBgHolderPath sets it and
     * reinitialize refreshes it from storage.
     */
    public static String playerBgHolderPath;

    public static Context getEditorContext() {
        return EnhanceVideoEditor.getContext();
    }

    public static CoreConfig loadConfig(Context context) {
        if (context == null) {
            return null;
        }
        // A missing key reads as the empty string, so an unsaved config yields null without any
        // parse attempt.
        String str = getPrefString(context, "init");
        if (!TextUtils.isEmpty(str)) {
            return ParcelableUtils.toParcelObj(str, CoreConfig.CREATOR);
        }
        return null;
    }

    public static String getPrefString(Context context, String key) {
        if (context == null) {
            return null;
        }
        return getPrefs(context).getString(key, "");
    }

    public static void saveConfig(Context context, CoreConfig config) {
        if (context == null || config == null) {
            return;
        }
        context = context.getApplicationContext();
        SharedPreferences prefs = getPrefs(context);
        String pkgName = prefs.getString("init", "");
        String saveStr = ParcelableUtils.toParcelStr(config);
        // Writes only when the serialized form changed and is non-empty; apply() updates the
        // in-memory preferences at once and writes to disk in the background.
        if (!TextUtils.equals(pkgName, saveStr) && !TextUtils.isEmpty(saveStr)) {
            putPrefString(prefs, "init", saveStr);
        }
    }

    public static void putPrefString(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("coreConfig", Context.MODE_PRIVATE);
    }

    public static String getPlayerBgHolderPath() {
        return playerBgHolderPath;
    }

    public static void setPlayerBgHolderPath(Context context, String path) {
        // The field is updated before the checks, so a null context or an empty path still changes
        // the in-memory value while the stored one stays as it was.
        playerBgHolderPath = path;

        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        SharedPreferences prefs = getPrefs(context);
        String pkgName = prefs.getString("player_bg_holder_path", "");
        if (!TextUtils.equals(pkgName, path) && !TextUtils.isEmpty(path)) {
            putPrefString(prefs, "player_bg_holder_path", path);
        }
    }

    public static void reinitialize(Context context) throws 
    InitializeException {
        if (context == null) {
            throw new InitializeException("initializeAfterCrash: context is null");
        }
        context = context.getApplicationContext();
        // Requires an earlier saveConfig; otherwise this throws instead of initializing with
        // defaults.
        CoreConfig config = loadConfig(context);
        if (config == null) {
            throw new InitializeException("initializeAfterCrash: restore failed");
        }
        LogUtil.i("AppHandler", "init: " + config);

        CoreHelper.initialize(context, config.getRootPath(),
                config.getAppKey(), config.getAppSecret(),
                config.getLicenseKey(), false,config.isForceSWDecoder());

        //初始化配置引擎端的缺省路径
        String mediaplaceholderpath = getPrefString(context, "mediaplaceholderpath");
        if (!TextUtils.isEmpty(mediaplaceholderpath)) {
            CoreHelper.setMediaPlaceHolderPath(mediaplaceholderpath);
        }
        // Reads the empty string, not null, when no path was ever stored.
        playerBgHolderPath = getPrefString(context, "player_bg_holder_path");
    }

    public static void setMediaPlaceholderPath(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        SharedPreferences prefs = getPrefs(context);
        String pkgName = prefs.getString("mediaplaceholderpath", "");
        if (!TextUtils.equals(pkgName, path) && !TextUtils.isEmpty(path)) {
            putPrefString(prefs, "mediaplaceholderpath", path);
        }
    }
}
