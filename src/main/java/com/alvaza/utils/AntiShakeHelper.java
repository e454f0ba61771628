/*
 * Plain stand-in for the engine's video stabilisation analysis (native), which is not in the
 * tree: generate() reports that stabilisation is unavailable.
 */
package com.alvaza.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.models.MediaObject;

public class AntiShakeHelper {

    public interface OnAntiShakeListener {

        void onSuccess(String name);

        void onError(String message);

        /**
         * Asked with the progress (0 to 1) while the analysis runs; true cancels it.
         */
        boolean onCancel(float progress);
    }

    private final OnAntiShakeListener listener;

    public AntiShakeHelper(OnAntiShakeListener listener) {
        this.listener = listener;
    }

    public void generate(Context context, MediaObject mediaObject) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError("stabilisation is not available"));
    }
}
