/*
 * Converts a JSON array of color channels into an Android packed ARGB color int. Three elements
 * give an opaque color, four add an alpha fraction, and any other input falls back to green.
 */
package com.dalrivio.camera.manager;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;

public class EffectManager {

    /**
     * int 类型颜色。
     * <p>
     * JSONArray to color。
     */
    public static int parseColor(JSONArray jray) {
        if (jray != null) {
            try {
                if (jray.length() == 4) {
                    // Alpha is read as a fraction and scaled to 0..255, then truncated: 0.5 gives
                    // 127, and 1.0 gives 255.
                    int alpha = (int) (jray.getDouble(3) * 255);
                    // Red, green and blue are read as 0..255 values, and any fractional part is
                    // dropped, so 200.9 becomes 200.
                    int red = (int) jray.getDouble(0);
                    int green = (int) jray.getDouble(1);
                    int blue = (int) jray.getDouble(2);
                    return Color.argb(alpha, red, green, blue);
                }
                if (jray.length() == 3) {
                    int red = (int) jray.getDouble(0);
                    int green = (int) jray.getDouble(1);
                    int blue = (int) jray.getDouble(2);
                    return Color.rgb(red, green, blue);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null arrays, arrays whose length is neither 3 nor 4, and elements that cannot be read as
        // numbers all end here.
        return Color.GREEN;
    }

}
