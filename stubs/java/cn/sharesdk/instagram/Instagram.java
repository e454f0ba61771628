package cn.sharesdk.instagram;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Instagram platform (not served): shares through the app's share Intent. */
public class Instagram extends Platform {
    public static final String NAME = "Instagram";

    public Instagram() {
        pkgName = "com.instagram.android";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
