/*
 * Makes bundled filter packages available on disk and registers them as effects, keeping a
 * name-to-id map. init clears the map, opens the preference store and loads three packages in a
 * fixed order. Each load looks up a saved unzip path and extracts the asset zip when that path is
 * missing or gone. It then saves the new path and registers the folder. The getters and
 * mapFilterId read the shared map, so init must run before the three id getters can give nonzero
 * results.
 */
package filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.customfilter.IEffect;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import belveza.AssetCopier;

public class FilterAssets {

    /**
     * Static and shared across calls; only successful registrations are stored, keyed by package
     * name.
     */
    public static HashMap<String, Integer> filterIds = new HashMap<>();
    /**
     * Assigned by init; loadFilterAsset and saveUnzipPath both read it, so they need init to have
     * run first.
     */
    public static SharedPreferences prefs;

    public static void init(Context context) {
        filterIds.clear();
        prefs = context.getSharedPreferences("asset_kv", Context.MODE_PRIVATE);
        loadFilterAsset(context, "ve_filter", "hsl"); //register color filter
        loadFilterAsset(context, "ve_filter", "rgb");
        loadFilterAsset(context, "ve_filter", "lightshadow");
    }

    public static void loadFilterAsset(Context context, String path, String name) {

        File resDir = new File(AssetCopier.getAssetDir(),path);
        if(!resDir.exists()) {
            resDir.mkdirs();
        }

        // Preference key joins folder and name, e.g. "ve_filter" and "hsl" give "ve_filter_hsl".
        String key = path + "_" + name;
        String unzipPath = prefs.getString(key, "");
        if (TextUtils.isEmpty(unzipPath) || !FileUtils.isExist(unzipPath)) {
            File file = new File(resDir, name);
            // Extraction runs whenever no valid stored path exists, creating the target folder if
            // needed. The zip is copied out of assets only when it is not already on disk.
            if (file.exists() || file.mkdirs()) {
                String resName = name + ".zip";
                File resFile = new File(resDir, resName);
                if (!resFile.exists()) {
                    CoreUtils.assetRes2File(
                            context.getAssets(),
                            path + "/" + resName,
                            resFile.getAbsolutePath());
                }
                // On IOException nothing is saved, so the next load finds no stored path and tries
                // extraction again.
                try {
                    unzipPath = FileUtils.unzip(resFile.getAbsolutePath(), file.getAbsolutePath());
                    saveUnzipPath(key, unzipPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Registration runs on every call, whether the path came from preferences or from a fresh
        // extraction; a null effect leaves that name out of the map.
        IEffect effect = AlvaZaHelper.registerEffect(unzipPath);
        if (effect != null) {
            filterIds.put(name, effect.getId());
        }
    }

    public static void saveUnzipPath(String key, String unzipPath) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, unzipPath);
        // commit writes synchronously, so the path is stored before this method returns.
        editor.commit();
    }

    /**
     * Each of these getters returns 0 when its package was never registered.
     */
    public static int getHslId() {
        return filterIds.containsKey("hsl") ? filterIds.get("hsl") : 0;
    }

    public static int getRgbId() {
        return filterIds.containsKey("rgb") ? filterIds.get("rgb") : 0;
    }

    public static int getLightShadowId() {
        return filterIds.containsKey("lightshadow") ? filterIds.get("lightshadow") : 0;
    }

    /**
     * Three type codes are translated to the ids recorded during init; every other code, including
     * 0x010003, comes back unchanged.
     */
    public static int mapFilterId(int type) {
        if (type == 0x010216) {
            return getHslId();
        } else if (type == 0x010217) {
            return getRgbId();
        } else if (type == 0x010218){
            return getLightShadowId();
        } else if (type == 0x010003) {
            return 0x010003;
        }
        return type;
    }

}
