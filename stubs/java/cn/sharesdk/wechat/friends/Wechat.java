package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK Wechat platform (not served): shares through the app's share Intent. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        pkgName = "com.tencent.mm";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
