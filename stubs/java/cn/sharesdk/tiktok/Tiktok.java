package cn.sharesdk.tiktok;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Tiktok platform (not served): shares through the app's share Intent. */
public class Tiktok extends Platform {
    public static final String NAME = "Tiktok";

    public Tiktok() {
        pkgName = "com.ss.android.ugc.trill";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
