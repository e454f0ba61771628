/*
 * Reports whether the device's build model is supported, returning false for two listed model
 * strings and true otherwise, and keeps the answer in static fields after the first check.
 */
package com.dalrivio.camera.utils;

import android.content.Context;
import android.os.Build;

public class PhoneUtils {
    public static boolean checked;
    public static boolean supported = true;

    public static boolean isModelSupported(Context context) {
        String model = Build.MODEL;
        if (model.equals("Redmi 6") || model.equals("M2006C3LC")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The first call runs the model check and stores it; later calls return the stored value while
     * checked stays true.
     */
    public static boolean isSupportedCached(Context context) {
        if (checked) return supported;
        supported = isModelSupported(context);
        checked = true;
        return supported;
    }
}
