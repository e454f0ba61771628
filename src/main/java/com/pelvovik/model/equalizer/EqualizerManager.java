package com.pelvovik.model.equalizer;

import android.text.TextUtils;

import com.pelvovik.utils.PathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads equalizer presets: the config.json in a preset's folder holds "eq", an array of bands
 * ("frequency" in Hz, "gain" in dB).
 */
public class EqualizerManager {

    private static volatile EqualizerManager instance = null;

    public static EqualizerManager getInstance() {
        if (instance == null) {
            synchronized (EqualizerManager.class) {
                if (instance == null) {
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }

    private final HashMap<String, Equalizer> configCache = new HashMap<>();

    /**
     * The preset's equalizer (a copy, with the preset's resource id); null when the preset is not
     * unzipped or its config is missing or no JSON.
     */
    public Equalizer parsingConfig(EqualizerResponse item) {
        if (item == null || TextUtils.isEmpty(item.getLocalPath())) {
            return null;
        }
        Equalizer cached = configCache.get(item.getLocalPath());
        if (cached == null) {
            String content = PathUtils.readTextFile(item.getLocalPath(), "config.json");
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            try {
                JSONArray array = new JSONObject(content).getJSONArray("eq");
                EqualizerItem[] items = new EqualizerItem[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject band = array.getJSONObject(i);
                    items[i] = new EqualizerItem(band.optInt("frequency"), (float) band.optDouble("gain", 0));
                }
                cached = new Equalizer(1);
                cached.setEq(items);
                configCache.put(item.getLocalPath(), cached);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        Equalizer equalizer = cached.onCopy();
        equalizer.setResourceId(item.getResourceId());
        return equalizer;
    }
}
