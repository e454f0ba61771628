/*
 * Copies three bundled effect packages from the app's assets into the StoragePaths asset
 * directory, unzips them and registers them with AlvaZaHelper, keeping each returned id in
 * effectIds under its effect name. init must run first: it clears effectIds and opens the
 * "asset_kv" preferences that registerEffect uses to remember unzipped paths between runs.
 * getEffectId then maps fixed filter ids to these registered ids and passes other ids through.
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

public class FilterEffectRegistry {
    /**
     * Raw map from effect name to the id from IEffect.getId(). It gets an entry only when
     * AlvaZaHelper.registerEffect returned non-null.
     */
    public static HashMap effectIds = new HashMap();

    /**
     * Null until init runs; registerEffect and saveEffectPath both depend on it.
     */
    public static SharedPreferences prefs;

    public static void init(Context context) {
        effectIds.clear();
        prefs = context.getSharedPreferences("asset_kv", Context.MODE_PRIVATE);

        String filter = "ve_filter";

        registerEffect(context, filter, "hsl");
        registerEffect(context, filter, "rgb");
        registerEffect(context, filter, "lightshadow");

    }

    public static void registerEffect(Context context, String name, String effectName) {
        File file = new File(StoragePaths.getAssetDir(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        // For example "ve_filter_hsl". The stored value is whatever path unzip returned.
        String key = name + "_" + effectName;
        String ret = prefs.getString(key, "");

        if(TextUtils.isEmpty(ret) || !FileUtils.isExist(ret)){
            File effectFile = new File(file, effectName);
            // Extraction runs whenever no valid cached path is stored, even if the directory exists.
            if (!effectFile.exists()) {
                effectFile.mkdirs();
            }
            {

                String zipName = effectName + ".zip";
                File zipFile = new File(file, zipName);
                // An existing zip is reused instead of being copied again from assets.
                if (!zipFile.exists()) {
                    CoreUtils.assetRes2File(context.getAssets(), name + "/" + zipName, zipFile.getAbsolutePath());
                }
                try {
                    ret = FileUtils.unzip(zipFile.getAbsolutePath(), effectFile.getAbsolutePath());
                    // The path is saved only when unzip returns. On IOException the effect is
                    // not registered.
                    saveEffectPath(key, ret);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }



        // ret is either the cached path or the path just returned by unzip.
        IEffect effect = AlvaZaHelper.registerEffect(ret);
        if (effect != null)
            effectIds.put(effectName, effect.getId());
    }

    public static void saveEffectPath(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the path is stored before registration continues.
        editor.commit();
    }

    /**
     * Returns 0 when hsl is not registered; getRgbId and getLightShadowId follow the same rule.
     */
    public static int getHslId() {
        int score = 0;
        if (effectIds.containsKey("hsl"))
            score = (int) effectIds.get("hsl");
        return score;
    }

    public static int getRgbId() {
        int score = 0;
        if (effectIds.containsKey("rgb"))
            score = (int) effectIds.get("rgb");
        return score;
    }

    public static int getLightShadowId() {
        int score = 0;
        if (effectIds.containsKey("lightshadow"))
            score = (int) effectIds.get("lightshadow");
        return score;
    }

    // 将自定义滤镜 id 映射为已注册特效的 id
    public static int getEffectId(int filterId){
        // Ids without a mapping, and 65539, come back unchanged. The three mapped ids give 0 if
        // their effect did not register.
        if(filterId == 66070)
            return getHslId();
        else if(filterId == 66071)
            return getRgbId();
        else if(filterId == 66072)
            return getLightShadowId();
        else if(filterId == 65539)
            return 65539;
        return filterId;
    }

}
