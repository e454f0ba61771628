/*
 * Turns one parsed config.json into an EffectConfig for caption text and pairs it with the folder
 * it came from. parse fills the normal colours first, then appends one EffectColorConfig per
 * outline entry in array order, then sets the shadow. Color.parseColor throws
 * IllegalArgumentException on a bad colour string, so one bad entry fails the whole parse;
 * FlowerManager catches that and caches nothing.
 */
package com.pelvovik.model.flower;

import android.graphics.Color;

import com.alvaza.models.caption.EffectColorConfig;
import com.alvaza.models.caption.EffectConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A decoration ("flower") of caption text, read from the config.json of its folder: the fill
 * colours ("normal": colours with their ratios, "gradient", "angle"), the outlines ("outline":
 * each with colours, "width", "gradient", "angle") and an optional shadow ("shadow": "radius",
 * "distance", "angle"). Colours are "#RRGGBB" or "#AARRGGBB".
 */
public class WordFlower {
    private final String localPath;
    private final EffectConfig effect;

    public WordFlower(String localPath, EffectConfig effect) {
        this.localPath = localPath;
        this.effect = effect;
    }

    public String getLocalPath() {
        return localPath;
    }

    public EffectConfig getEffect() {
        return effect;
    }

    /**
     * The decoration of one config.json text; a field that is missing leaves the default.
     */
    public static WordFlower parse(String localPath, JSONObject json) {
        EffectConfig config = new EffectConfig();
        JSONObject normal = json.optJSONObject("normal");
        if (normal != null) {
            JSONArray colors = normal.optJSONArray("colors");
            if (colors != null) {
                for (int i = 0; i < colors.length(); i++) {
                    JSONObject color = colors.optJSONObject(i);
                    if (color != null) {
                        // A fill colour entry without "color" becomes white, and a missing "ratio"
                        // becomes 0.
                        config.addNormalColor(Color.parseColor(color.optString("color", "#ffffff")),
                                (float) color.optDouble("ratio", 0));
                    }
                }
            }
            // Only a gradient value of exactly 1 turns the gradient on; 0, 2 or a missing key
            // leave it off.
            config.setNormalGradient(normal.optInt("gradient") == 1);
            // The angle is set only when the key is present, so the EffectConfig default stays
            // otherwise; optDouble without a fallback would give NaN for a missing key.
            if (normal.has("angle")) {
                config.normal.setColorAngleFactor((float) normal.optDouble("angle"));
            }
        }
        JSONArray outlines = json.optJSONArray("outline");
        if (outlines != null) {
            for (int i = 0; i < outlines.length(); i++) {
                JSONObject item = outlines.optJSONObject(i);
                // Entries of the outline array that are not objects are skipped instead of failing
                // the parse.
                if (item == null) {
                    continue;
                }
                EffectColorConfig outline = new EffectColorConfig();
                JSONArray colors = item.optJSONArray("colors");
                if (colors != null) {
                    for (int j = 0; j < colors.length(); j++) {
                        JSONObject color = colors.optJSONObject(j);
                        if (color != null) {
                            // Outline colours fall back to black when "color" is missing, unlike
                            // the white default of the fill colours.
                            outline.addColor(Color.parseColor(color.optString("color", "#000000")),
                                    (float) color.optDouble("ratio", 0));
                        }
                    }
                }
                outline.setOutline((float) item.optDouble("width", 0));
                outline.gradient(item.optInt("gradient") == 1);
                if (item.has("angle")) {
                    outline.setColorAngle((float) item.optDouble("angle"));
                }
                config.addColorConfig(outline);
            }
        }
        JSONObject shadow = json.optJSONObject("shadow");
        if (shadow != null) {
            config.setShadow((float) shadow.optDouble("radius", 0), (float) shadow.optDouble("distance", 0),
                    (float) shadow.optDouble("angle", 0));
        }
        return new WordFlower(localPath, config);
    }
}
