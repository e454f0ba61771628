/*
 * Reports whether an activity's theme makes its window translucent or floating. It reads the
 * platform's internal Window style attributes through reflection and passes them to a hidden
 * ActivityInfo check.
 */
package com.altavan.commlib.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ActivityCore {

    public static boolean isTranslucent(Activity activity) {
        boolean isTranslucent = false;
        TypedArray typedArray = null;
        try {
            @SuppressLint("PrivateApi") Class<?> styleable = Class
                    .forName("com.android.internal.R$styleable");
            Field Window = styleable.getField("Window");
            // The field is static, so it is read with a null instance to get the attribute id
            // array.
            int[] ints = (int[]) Window.get(null);
            typedArray = activity.obtainStyledAttributes(ints);
            @SuppressLint("BlockedPrivateApi") Method isTranslucentOrFloating = ActivityInfo.class
                    .getMethod("isTranslucentOrFloating", TypedArray.class);
            isTranslucentOrFloating.setAccessible(true);
            isTranslucent = (Boolean) isTranslucentOrFloating.invoke(null, typedArray);
            isTranslucentOrFloating.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycling in finally releases the styled attributes even when the invocation throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
        return isTranslucent;
    }
}
