/*
 * Routes login, profile lookup, live publishing and activity results to per-platform clients, and
 * shows a user's profile through ShareSDK. getClient creates at most one Google client and one
 * Facebook client per manager and then reuses them. As a result, callbacks registered during login
 * stay on the same object that later receives onActivityResult. Callers must forward the hosting
 * activity's onActivityResult here, or sign-in flows never finish. showUserProfile works apart
 * from the clients: it maps the item to a ShareSDK platform, attaches a listener and starts the
 * lookup.
 */
package com.altavan.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import com.altavan.commlib.LogUtil;
import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.thirdplatform.bean.PlatformInfo;
import com.altavan.thirdplatform.bean.PublishLiveParams;
import com.altavan.thirdplatform.facebook.FaceBookPlatformClient;
import com.altavan.thirdplatform.google.GooglePlatformClient;

import java.util.HashMap;

public class ThirdPlatformManager {

    /**
     * Null until getClient first asks for that platform; onActivityResult skips a client that was
     * never created.
     */
    public FaceBookPlatformClient faceBookClient;
    public GooglePlatformClient googleClient;

    public final Context context;

    public ThirdPlatformManager(Context context) {
        this.context = context;
    }

    /**
     * Like login and publishLive, this throws IllegalArgumentException through getClient for any
     * platform other than GOOGLE or FACEBOOK.
     */
    public void getProfile(PlatForm platForm, ProfileCallBack profileCallBack) {
        getClient(platForm).fetchProfile(profileCallBack);
    }

    public IPlatformClient getClient(PlatForm platForm) {
        switch (platForm) {
            case GOOGLE:
                if (googleClient == null) {
                    googleClient = new GooglePlatformClient(context);
                }
                return googleClient;
            case FACEBOOK:
                if (faceBookClient == null) {
                    faceBookClient = new FaceBookPlatformClient();
                }
                return faceBookClient;
            default:
                // Any other PlatForm value ends here, so callers must only pass the two platforms
                // handled above.
                throw new IllegalArgumentException("平台未实现");
        }
    }

    public void login(Activity activity, PlatForm platForm, ProfileCallBack profileCallBack) {
        getClient(platForm).login(activity, profileCallBack);
    }

    /**
     * Every created client sees each result whatever its request code, so each client must tell
     * its own results apart.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (googleClient != null) {
            googleClient.onSignInResult(requestCode, resultCode, data);
        }
        if (faceBookClient != null) {
            faceBookClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void publishLive(Activity activity, PlatForm platForm, PublishLiveParams publishLiveParams, OnPulisherUrlListener listener) {
        getClient(platForm).publishLive(activity, publishLiveParams, listener);
    }

    /**
     * 展示用户平台用户资料
     */
    public void showUserProfile(final Activity activity, PlatFormItem platFormItem, final PlatformInfoListener infoListener) {
        // Stays null for UNKNOW, for an item with no case, or when ShareSDK.getPlatform returns
        // null; the checks below turn that into an unsupported-platform failure.
        Platform platform = null;
        switch (platFormItem) {
            case WECHAT:
                platform = ShareSDK.getPlatform(Wechat.NAME);
                break;
            case FACEBOOK:
                platform = ShareSDK.getPlatform(Facebook.NAME);
                break;
            case GOOGLE:
                platform = ShareSDK.getPlatform(GooglePlus.NAME);
                break;
            case TWITTER:
                platform = ShareSDK.getPlatform(Twitter.NAME);
                break;
            case DOUYIN:
                platform = ShareSDK.getPlatform(Douyin.NAME);
                break;
            case UNKNOW:
                // With a listener, the failure is reported here and the method returns at once, so
                // the generic check below does not report it a second time. Without a listener,
                // UNKNOW falls through and ends silently.
                if (infoListener != null) {
                    infoListener.onFailed(new Throwable("不支持该平台"));
                    return;
                }
                break;
        }
        // Covers items with no case and a null from ShareSDK; when there is no listener, the
        // method just returns.
        if (infoListener != null && platform == null) {
            infoListener.onFailed(new Throwable("不支持该平台"));
        }
        if (platform == null) {
            return;
        }

        ShareSDK.setActivity(activity);

        // The callbacks can arrive after this method has returned. onComplete and onCancel check
        // infoListener for null themselves, while onError passes it straight to
        // PlatformUtil.handleError.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                LogUtil.logVerboseWithTag(platform.getName() + "授权", platform.getDb().exportData());
                // The platform object itself is converted, so it must already hold the authorized
                // user's data when onComplete runs.
                PlatformInfo info = PlatformUtil.toPlatformInfo(platform);
                if (infoListener != null) {
                    infoListener.onSuccess(info);
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                throwable.printStackTrace();
                PlatformUtil.handleError(platform, throwable, infoListener);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                if (infoListener != null) {
                    infoListener.onCancel();
                }
            }
        });
        // Starts the asynchronous lookup; the outcome comes back only through the listener set
        // above.
        platform.showUser(null);
    }

}
