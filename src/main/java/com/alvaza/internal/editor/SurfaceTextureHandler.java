/*
 * Keeps one lazily created background HandlerThread, started on first use, and hands out a Handler
 * bound to its looper for posting work to that thread.
 */
package com.alvaza.internal.editor;

import android.os.Handler;
import android.os.HandlerThread;

class SurfaceTextureHandler {
    private HandlerThread mHandlerThread = new HandlerThread("SurfaceHandlerThread");
    private Handler mHandler;

    private static SurfaceTextureHandler sInstance;

    private SurfaceTextureHandler() {
        // Started before getLooper so the looper exists.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    public static SurfaceTextureHandler getInstance() {
        if (sInstance == null) {
            sInstance = new SurfaceTextureHandler();
        }
        return sInstance;
    }

    public Handler get() {
        return mHandler;
    }
}
