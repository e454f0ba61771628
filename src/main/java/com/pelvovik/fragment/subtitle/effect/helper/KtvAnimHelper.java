/*
 * Builds two params for an AnimInfo: a "kokConfig" string and an "enlargeChar" flag. addKtvConfig
 * packs fill color, outline size and outline color into a JSON text through buildKtvConfigJson,
 * and also sets the raw colors, including the shadow color, on the same param before storing it
 * under "kokConfig".
 */
package com.pelvovik.fragment.subtitle.effect.helper;

import com.pelvovik.model.AnimInfo;
import com.alvaza.models.ScriptParam;

import org.json.JSONException;
import org.json.JSONObject;

public class KtvAnimHelper {

    public static String toHexColor(int color) {
        // Masks off the alpha byte and prints six uppercase hex digits, e.g. 0x80FF8800 becomes
        // "#FF8800".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static void addKtvConfig(AnimInfo animInfo, int color, int shadowColor, int ktvOutLineColor, boolean forceOverride, float outlineSize) {

        ScriptParam scriptParam = new ScriptParam("kokConfig", "string");
        scriptParam.setValue(buildKtvConfigJson(forceOverride, color, outlineSize, ktvOutLineColor));
        scriptParam.setKok(true);
        scriptParam.setKtvColor(color);
        scriptParam.setKtvShadowColor(shadowColor);
        scriptParam.setKtvOutlineColor(ktvOutLineColor);

        animInfo.addParam("kokConfig", scriptParam);
    }

    //点睛功能
    public static void addEnlargeChar(boolean enlarge, AnimInfo animInfo) {
        // Stored as one frame at time zero holding 1.0f or 0.0f, although the param is typed
        // "int".
        animInfo.addParam("enlargeChar", new ScriptParam("enlargeChar", "int").addFrame(new ScriptParam.Frame(0f, enlarge ? 1.0f : 0.0f)));
    }


    public static String buildKtvConfigJson(boolean forceOverride, int color, float outlineSize, int ktvOutLineColor) {
        JSONObject json = new JSONObject();
        try {
            json.put("forceOverride", forceOverride);
            json.put("color", KtvAnimHelper.toHexColor(color));
            json.put("outlineSize", outlineSize);
            json.put("outlineColor", KtvAnimHelper.toHexColor(ktvOutLineColor));
        } catch (JSONException e) {
        }
        // Double quotes become single quotes, e.g. {'forceOverride':true,...}; if a put throws,
        // the keys already added are still returned.
        return json.toString().replace("\"", "'");
    }
}
