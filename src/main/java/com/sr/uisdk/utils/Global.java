package com.sr.uisdk.utils;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * Window parameters shared by the recorder's floating windows.
 */
public class Global {

    /** One object shared by the floating record window and the convert window. */
    public static final WindowManager.LayoutParams WIN_LAYOUT_PARAMS = new WindowManager.LayoutParams();

    /** An overlay window that takes no focus, placed from the top left. */
    public static void setDefaultParam(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.gravity = Gravity.START | Gravity.TOP;
    }

    public static WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        setDefaultParam(params);
        return params;
    }
}
