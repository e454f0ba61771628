package cn.sharesdk.google;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Google platform (not served): sign-in only, through Platform's stand-in. */
public class GooglePlus extends Platform {
    public static final String NAME = "GooglePlus";

    @Override
    public String getName() {
        return NAME;
    }
}
