/*
 * Holds a colour as four float channels in the range 0..1, and converts it to and from an Android
 * colour int and JSON. setData divides each 8-bit channel by 255, and getData multiplies by 255
 * and rounds, so a colour int survives the round trip. Alpha defaults to 1, which is opaque.
 * getRGB drops alpha.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Color;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 颜色
 */
public class TemplateColor implements BaseInfo<Integer> {

    private static final int COLOR_MAX = 255;//颜色最大值

    public float red;
    public float green;
    public float blue;
    public float alpha = 1;

    private static final String KEY_RED = "red";
    private static final String KEY_GREEN = "green";
    private static final String KEY_BLUE = "blue";
    private static final String KEY_ALPHA = "alpha";

    public float getAlpha() {
        return alpha;
    }

    public Integer getRGB() {
        // For example, red 0.5 gives Math.round(127.5) = 128.
        return Color.rgb(Math.round(red * COLOR_MAX), Math.round(green * COLOR_MAX), Math.round(blue * COLOR_MAX));
    }

    @Override
    public ResultInfo moveFile(String rootPath, String subPath, String relativePath) {
        // There are no files to copy, so this always reports success.
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        red = (float) jsonObject.optDouble(KEY_RED);
        green = (float) jsonObject.optDouble(KEY_GREEN);
        blue = (float) jsonObject.optDouble(KEY_BLUE);
        // A missing alpha key reads as the default 1. Math.round turns a NaN channel into 0 in
        // getData.
        alpha = (float) jsonObject.optDouble(KEY_ALPHA, 1);
        return true;
    }


    public void setAlpha(float _alpha) {
        this.alpha = _alpha;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put rejects NaN. A NaN channel therefore throws, and that key and the
            // keys after it are left out.
            jsonObject.put(KEY_RED, red);
            jsonObject.put(KEY_GREEN, green);
            jsonObject.put(KEY_BLUE, blue);
            jsonObject.put(KEY_ALPHA, alpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public Integer getData(@Deprecated String path) {
        // Channels are scaled and rounded, but not clamped.
        return Color.argb(Math.round(alpha * COLOR_MAX), Math.round(red * COLOR_MAX), Math.round(green * COLOR_MAX), Math.round(blue * COLOR_MAX));
    }

    @Override
    public boolean setData(Integer color) {
        // For example, channel 0x80 becomes 128 / 255 ≈ 0.502, and getData rounds it back to 128.
        alpha = Color.alpha(color) * 1f / COLOR_MAX;
        red = Color.red(color) * 1f / COLOR_MAX;
        green = Color.green(color) * 1f / COLOR_MAX;
        blue = Color.blue(color) * 1f / COLOR_MAX;
        return true;
    }
}
