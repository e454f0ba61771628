package cn.sharesdk.youtube;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Youtube platform (not served): shares through the app's share Intent. */
public class Youtube extends Platform {
    public static final String NAME = "Youtube";

    public Youtube() {
        pkgName = "com.google.android.youtube";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
