/*
 * Extracts and registers two glow packages, using a "glow_filter" directory and keys in the
 * "asset_kv_glow" preferences. init must run before registerEffect, because it sets prefs and
 * clears effectIds. When unzip throws, the method does not return, so AlvaZaHelper.registerEffect
 * still runs with the path read from preferences. Missing ids are reported as -1, and getGlowId
 * maps type 0 to glow1 and type 1 to glow2.
 */
package package_filter;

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

import timeline.StoragePaths;

public class GlowEffectRegistry {

    /**
     * Maps a glow name to its id. An entry is added only when registration returns an effect, and
     * init clears the map.
     */
    public static HashMap effectIds = new HashMap();

    /**
     * Set by init, which must come before registerEffect.
     */
    public static SharedPreferences prefs;

    public static void init(Context context) {
        effectIds.clear();
        prefs = context.getSharedPreferences("asset_kv_glow", Context.MODE_PRIVATE);

        String filter = "glow_filter";

        registerEffect(context, filter, "glow1");
        registerEffect(context, filter, "glow2");
    }

    public static void registerEffect(Context context, String name, String effectName) {
        File file = new File(StoragePaths.getAssetDir(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        // For example "glow_filter_glow1".
        String key = name + "_" + effectName;
        String ret = prefs.getString(key, "");

        if(TextUtils.isEmpty(ret) || !FileUtils.isExist(ret)) {
            File effectFile = new File(file, effectName);
            // The effect directory is created if missing, then the zip is extracted into it.
            if (!effectFile.exists()) {
                effectFile.mkdirs();
            }
            {

                String zipName = effectName + ".zip";
                File zipFile = new File(file, zipName);
                // An existing zip is reused instead of being copied from assets again.
                if (!zipFile.exists()) {
                    CoreUtils.assetRes2File(context.getAssets(), name + "/" + zipName, zipFile.getAbsolutePath());
                }
                try {
                    ret = FileUtils.unzip(zipFile.getAbsolutePath(), effectFile.getAbsolutePath());
                    saveEffectPath(key, ret);
                } catch (IOException e) {
                    // After this, registration below still runs with ret as read from preferences.
                    e.printStackTrace();
                }
            }
        }

        IEffect effect = AlvaZaHelper.registerEffect(ret);
        if (effect != null)
            effectIds.put(effectName, effect.getId());
    }

    public static void saveEffectPath(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getGlow1Id() {
        // -1, not 0, is returned when glow1 is absent; getGlow2Id does the same.
        int score = -1;
        if (effectIds.containsKey("glow1"))
            score = (int) effectIds.get("glow1");
        return score;
    }

    public static int getGlow2Id() {
        int score = -1;
        if (effectIds.containsKey("glow2"))
            score = (int) effectIds.get("glow2");
        return score;
    }

    public static int getGlowId(int type){
        if(type == 0){
            return getGlow1Id();
        }else if(type == 1){
            return getGlow2Id();
        }else {
            // Any other type value is returned unchanged.
            return type;
        }
    }

}
