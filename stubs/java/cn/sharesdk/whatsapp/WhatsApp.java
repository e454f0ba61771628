package cn.sharesdk.whatsapp;

import cn.sharesdk.framework.Platform;

/** Stand-in for the ShareSDK WhatsApp platform (not served): shares through the app's share Intent. */
public class WhatsApp extends Platform {
    public static final String NAME = "WhatsApp";

    public WhatsApp() {
        pkgName = "com.whatsapp";
    }

    @Override
    public String getName() {
        return NAME;
    }
}
