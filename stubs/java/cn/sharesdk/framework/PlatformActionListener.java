package cn.sharesdk.framework;

import java.util.HashMap;

/** Stand-in for the ShareSDK core's result callback (not served); action 9 is share. */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
