package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Facebook platform (not served): shares through the app's share Intent. */
public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        pkgName = "com.facebook.katana";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
