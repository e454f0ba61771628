package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK WechatMoments platform (not served): shares through the app's share Intent. */
public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        pkgName = "com.tencent.mm";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
