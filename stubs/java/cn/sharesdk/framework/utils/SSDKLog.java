package cn.sharesdk.framework.utils;

import android.util.Log;

/** Stand-in for the ShareSDK core's logger (not served): writes to logcat. */
public class SSDKLog {
    private static final SSDKLog INSTANCE = new SSDKLog();

    public static SSDKLog b() {
        return INSTANCE;
    }

    public void a(String message) {
        Log.d("ShareSDK", message);
    }
}
