package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Twitter platform (not served): shares through the app's share Intent. */
public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public Twitter() {
        pkgName = "com.twitter.android";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
