package cn.sharesdk.douyin;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Douyin platform (not served): shares through the app's share Intent. */
public class Douyin extends Platform {
    public static final String NAME = "Douyin";

    public Douyin() {
        pkgName = "com.ss.android.ugc.aweme";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
