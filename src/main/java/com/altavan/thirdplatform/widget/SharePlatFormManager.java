/*
 * Sends one share to one platform. A Builder fills the public fields (activity, platform item,
 * type, URL, text, listener), and share() calls shareToPlatform synchronously, which picks a
 * helper by platform item. Each helper returns a code in the ShareBack scheme: 1 means params were
 * filled for the share SDK, 2 means the helper already launched an intent or reported the outcome
 * itself, 3 means sharing is refused and 4 means the client app is missing. shareToPlatform then
 * returns, reports NotExistThrowable or BanShareThrowable, or attaches an SDK callback and calls
 * platform.share, with outcomes sent to the ShareListener when one is set.
 */
package com.altavan.thirdplatform.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.instagram.Instagram;
import cn.sharesdk.snapchat.Snapchat;
import cn.sharesdk.tiktok.Tiktok;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.whatsapp.WhatsApp;
import cn.sharesdk.youtube.Youtube;

import com.blankj.utilcode.util.ImageUtils;
import com.altavan.commlib.AppUtil;
import com.altavan.commlib.LogUtil;
import com.altavan.thirdplatform.R;
import com.altavan.thirdplatform.bean.PlatFormItem;
import com.altavan.thirdplatform.throwable.BanShareThrowable;
import com.altavan.thirdplatform.throwable.NotExistThrowable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

/**
 * 具体平台分享控制类
 */
public class SharePlatFormManager {

    /**
     * 分享类型
     * 图片
     * 文字
     * 视频
     * 网址链接
     */
    @ShareType
    public int shareType = 2;//默认图片类型
    /**
     * 要分享的url，视频或者图片地址
     */
    public String shareUrl = "https://www.baidu.com";
    /**
     * Used to start intents and set on the SDK share params; the email helper also needs it for
     * the FileProvider URI and the package manager.
     */
    public Activity activity;
    public PlatFormItem platFormItem;
    /**
     * Local path of the image or video, read by the image and video branches, the intent share and
     * the email attachment.
     */
    public String mediaPath;
    /**
     * Used as the title for link shares in the SDK branches.
     */
    public String shareTitle = "SAMPLEAPP";
    public String shareText = "SAMPLEAPP";
    /**
     * Optional; every report checks it for null first.
     */
    public ShareListener listener;

    /**
     * The Builder writes the fields through these static setters; they hold no logic.
     */
    public static void setPlatFormItem(SharePlatFormManager manager, PlatFormItem platFormItem) {
        manager.platFormItem = platFormItem;
    }

    public static void setListener(SharePlatFormManager manager, ShareListener listener) {
        manager.listener = listener;
    }

    public static void setActivity(SharePlatFormManager manager, Activity activity) {
        manager.activity = activity;
    }

    public static void setShareText(SharePlatFormManager manager, String shareText) {
        manager.shareText = shareText;
    }

    public static void setShareType(SharePlatFormManager manager, int shareType) {
        manager.shareType = shareType;
    }

    public static void setShareUrl(SharePlatFormManager manager, String shareUrl) {
        manager.shareUrl = shareUrl;
    }

    public static ShareListener getListener(SharePlatFormManager manager) {
        return manager.listener;
    }

    public static void startShare(SharePlatFormManager manager) {
        manager.shareToPlatform();
    }

    /**
     * Creates the manager eagerly with the activity, so every later setter writes into the same
     * instance and share() sends it.
     */
    public static class Builder {
        public SharePlatFormManager manager;

        public Builder(Activity activity) {
            manager = new SharePlatFormManager();
            SharePlatFormManager.setActivity(manager, activity);
        }

        public Builder setPlatFormItem(PlatFormItem platFormItem) {
            SharePlatFormManager.setPlatFormItem(manager, platFormItem);
            return this;
        }

        public Builder setListener(ShareListener listener) {
            SharePlatFormManager.setListener(manager, listener);
            return this;
        }

        /**
         * Empty or null text is skipped, leaving the default text in place.
         */
        public Builder setShareText(String shareText) {
            if (!TextUtils.isEmpty(shareText)) {
                SharePlatFormManager.setShareText(manager, shareText);
            }
            return this;
        }

        public Builder setShareType(@ShareType int shareType) {
            SharePlatFormManager.setShareType(manager, shareType);
            return this;
        }

        public Builder setShareUrl(String shareUrl) {
            SharePlatFormManager.setShareUrl(manager, shareUrl);
            return this;
        }

        /**
         * Runs the share on the calling thread; the builder keeps its manager, so calling share()
         * twice sends twice.
         */
        public void share() {
            SharePlatFormManager.startShare(manager);
        }
    }

    /**
     * 分享到对应平台
     */
    public final void shareToPlatform() {
        try {
            Platform platform = null;
            // Starts at 3, so an item with no branch here, for example REPORT or a null item, ends
            // in BanShareThrowable below.
            int ret = 3;
            Platform.ShareParams shareParams = new Platform.ShareParams();
            if (platFormItem == PlatFormItem.WECHAT) {
                platform = ShareSDK.getPlatform(Wechat.NAME);
                ret = prepareWechatParams(shareParams, platform);
            } else if (platFormItem == PlatFormItem.WECHAT_MOMENTS) {
                platform = ShareSDK.getPlatform(WechatMoments.NAME);
                ret = prepareWechatMomentsParams(shareParams, platform);
            } else if (platFormItem == PlatFormItem.DOUYIN) {
                platform = ShareSDK.getPlatform(Douyin.NAME);
                ret = prepareDouyinParams(shareParams, platform);
            } else if (platFormItem == PlatFormItem.SINAWEIBO) {
                // Weibo has no platform lookup here, so it is refused through the ret 3 path.
                ret = 3;
            } else if (platFormItem == PlatFormItem.FACEBOOK) {
                platform = ShareSDK.getPlatform(Facebook.NAME);
                ret = prepareFacebookParams(shareParams, platform);
            } else if (platFormItem == PlatFormItem.TWITTER) {
                platform = ShareSDK.getPlatform(Twitter.NAME);
                ret = prepareTwitterParams(shareParams, platform);
            } else if (platFormItem == PlatFormItem.WHATSAPP) {
                platform = ShareSDK.getPlatform(WhatsApp.NAME);
                ret = prepareWhatsAppParams(shareParams, platform);
            } else if (platFormItem == PlatFormItem.SNAPCHAT) {
                platform = ShareSDK.getPlatform(Snapchat.NAME);
                ret = shareToSnapchat(platform);
            } else if (platFormItem == PlatFormItem.MAIL) {
                // Email needs no SDK platform; the helper starts the mail chooser itself and
                // returns 2.
                ret = shareByEmail(shareParams);
            } else if (platFormItem == PlatFormItem.INSTAGRAM) {
                platform = ShareSDK.getPlatform(Instagram.NAME);
                ret = shareToInstagram(platform);
            } else if (platFormItem == PlatFormItem.YOUTUBE) {
                platform = ShareSDK.getPlatform(Youtube.NAME);
                ret = shareToYoutube(platform);
            } else if (platFormItem == PlatFormItem.TIKTOK) {
                platform = ShareSDK.getPlatform(Tiktok.NAME);
                ret = shareToTikTok(platform);
            } else if (platFormItem == PlatFormItem.MORE) {
                // More sends the intent with no target app; because no platform is passed, no
                // onSuccess is sent.
                shareViaIntent(null, null, null);
                return;
            }
            // 2 means the helper already handled the share and reported its own outcome.
            if (ret == 2) {
                return;
            } else if (ret == 4) {
                if (listener != null) {
                    listener.onFailed(new NotExistThrowable());
                }
                return;
            } else if (platform != null && ret != 3) {
                shareParams.setActivity(activity);
                platform.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        LogUtil.logInfo("成功");
                        // Re-reads the listener on each callback, so whichever listener is set at
                        // callback time is used.
                        if (SharePlatFormManager.getListener(SharePlatFormManager.this) != null)
                            SharePlatFormManager.getListener(SharePlatFormManager.this).onSuccess(platform.getName());
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        LogUtil.logInfo("失败");
                        if (SharePlatFormManager.getListener(SharePlatFormManager.this) != null) {
                            // Only an ActivityNotFoundException from Facebook is turned into
                            // NotExistThrowable; every other error is passed on as it is.
                            if (platform.getName().equals(PlatFormItem.FACEBOOK.getUserOauth())
                                    && throwable instanceof ActivityNotFoundException) {
                                //这里说明facebook没有安装，给个不存在异常
                                SharePlatFormManager.getListener(SharePlatFormManager.this).onFailed(new NotExistThrowable());
                            } else {
                                SharePlatFormManager.getListener(SharePlatFormManager.this).onFailed(throwable);
                            }
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        LogUtil.logInfo("取消");
                        if (SharePlatFormManager.getListener(SharePlatFormManager.this) != null) {
                            SharePlatFormManager.getListener(SharePlatFormManager.this).onCancel();
                        }
                    }
                });
                platform.share(shareParams);
            } else if (listener != null) {
                listener.onFailed(new BanShareThrowable());
            }
        } catch (Exception e) {
            // Lookup or parameter errors end here. onFailed gets the exception itself.
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }


    /**
     * 通过intent分享
     *
     * @param pm        pm
     * @param activity  activity
     * @param sharePlat 分享的平台
     */
    public final void shareViaIntent(String pm, String activity, Platform sharePlat) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            if (shareType == 2) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, AppUtil.getUriFromPath(mediaPath));
            } else if (shareType == 6) {
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, AppUtil.getUriFromPath(mediaPath));
            } else if (shareType == 4) {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            if (!TextUtils.isEmpty(pm)) {
                intent.setClassName(pm, activity);
            }
            // Adds NEW_TASK so the receiver starts in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent);
            // Success is reported as soon as the target activity starts, not when the user
            // finishes sharing, and only when a platform was given.
            if (sharePlat != null && listener != null) {
                listener.onSuccess(sharePlat.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(e);
            }
        }
    }

    /**
     * Type 2 returns 1, so the share SDK posts the image with a fixed text; every other type opens
     * the Twitter composer through an intent and returns 2.
     */
    public final int prepareTwitterParams(Platform.ShareParams shareParams, Platform platform) {
        if (!platform.isClientValid()) {
            return 4;
        }

        if (shareType == 4) {
            shareParams.setUrl(shareUrl);
            shareParams.setTitleUrl(shareUrl);
            shareParams.setImageData(ImageUtils.getBitmap(R.drawable.share_log));
            shareParams.setTitle(shareTitle);
            shareParams.setText(shareText);
        } else if (shareType == 1) {
            shareParams.setText(shareText);
        }
        if (shareType == 2) {
            shareParams.setImageArray(new String[]{mediaPath});
            shareParams.setImagePath(mediaPath);
            shareParams.setText("SAMPLE APP");
            shareParams.setShareType(shareType);
            return 1;
        } else {
            shareViaIntent("com.twitter.android", "com.twitter.composer.ComposerActivity", platform);
            return 2;
        }
    }

    /**
     * No install check: Facebook always returns 1, and a missing app surfaces later as
     * ActivityNotFoundException in onError. Any type other than 4, 1 and 2 is treated as video.
     */
    public final int prepareFacebookParams(Platform.ShareParams shareParams, Platform platform) {
        if (shareType == 4) {
            shareParams.setUrl(shareUrl);
            shareParams.setTitleUrl(shareUrl);
            shareParams.setImageData(ImageUtils.getBitmap(R.drawable.share_log));
            shareParams.setTitle(shareTitle);
            shareParams.setText(shareText);
        } else if (shareType == 1) {
            shareParams.setText(shareText);
        } else if (shareType == 2) {
            shareParams.setImagePath(mediaPath);
        } else {
            shareParams.setVideoUri(AppUtil.getUriFromPath(mediaPath));
            shareParams.setFilePath(mediaPath);
        }
        // Every Facebook share carries the same hashtag and passes shareType on to the SDK params.
        shareParams.setHashtag("SAMPLE APP");
        shareParams.setShareType(shareType);
        return 1;
    }

    /**
     * Douyin also goes through the SDK; any type other than 4, 1 and 2 is sent as a file path.
     */
    public final int prepareDouyinParams(Platform.ShareParams shareParams, Platform platform) {
        if (!platform.isClientValid()) {
            return 4;
        }
        if (shareType == 4) {
            shareParams.setUrl(shareUrl);
            shareParams.setTitleUrl(shareUrl);
            shareParams.setImageData(ImageUtils.getBitmap(R.drawable.share_log));
            shareParams.setTitle(shareTitle);
            shareParams.setText(shareText);
        } else if (shareType == 1) {
            shareParams.setText(shareText);
        } else if (shareType == 2) {
            shareParams.setImagePath(mediaPath);
        } else {
            shareParams.setFilePath(mediaPath);
        }
        shareParams.setShareType(shareType);
        return 1;
    }

    /**
     * Returns 4 when TikTok is missing; otherwise hands the share to the TikTok system share
     * activity and returns 2.
     */
    public final int shareToTikTok(Platform platform) {
        if (!platform.isClientValid()) {
            return 4;
        }
        if (!platform.isClientValid()) {
            return 4;
        }
        shareViaIntent("com.ss.android.ugc.trill", "com.ss.android.ugc.aweme.share.SystemShareActivity", platform);
        return 2;
    }

    /**
     * Same pattern for YouTube: an install check, then an explicit intent to its upload handler.
     */
    public final int shareToYoutube(Platform platform) {
        if (!platform.isClientValid()) {
            return 4;
        }
        if (!platform.isClientValid()) {
            return 4;
        }
        shareViaIntent("com.google.android.youtube", "com.google.android.youtube.UploadIntentHandlingActivity", platform);
        return 2;
    }

    /**
     * Same pattern for Instagram, using its share handler activity.
     */
    public final int shareToInstagram(Platform platform) {
        if (!platform.isClientValid()) {
            return 4;
        }
        if (!platform.isClientValid()) {
            return 4;
        }
        shareViaIntent("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity", platform);
        return 2;
    }

    /**
     * Returns 2 in every case because the outcome is handled here: the chooser starts, or
     * NotExistThrowable is reported when no mail app resolves.
     */
    public final int shareByEmail(Platform.ShareParams shareParams) {
        // The ACTION_SENDTO mailto intent acts only as a selector, so the chooser lists mail apps
        // while the ACTION_SEND intent can still carry an attachment.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
        intent.setData(Uri.parse("mailto:"));
        Intent chooserIntent = new Intent(Intent.ACTION_SEND);
        chooserIntent.setSelector(intent);
        // Link and text types put shareUrl in the body; images and video attach the file at
        // mediaPath.
        if (shareType == 4 || shareType == 1) {
            chooserIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
        } else {
            File file = new File(mediaPath);
            chooserIntent.putExtra(Intent.EXTRA_SUBJECT, "SAMPLE APP");
            // This flag lets the receiving app read the content URI, not change the file.
            chooserIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = null;
            // A missing file leaves the stream extra null.
            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
                } else {
                    uri = Uri.fromFile(file);
                }
            }
            chooserIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        if (chooserIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooserIntent);
        } else {
            if (listener != null) {
                listener.onFailed(new NotExistThrowable());
            }
        }
        return 2;
    }

    /**
     * Snapchat uses the install check and an explicit intent, returning 2.
     */
    public final int shareToSnapchat(Platform platform) {
        if (!platform.isClientValid()) {
            return 4;
        }
        shareViaIntent("com.snapchat.android", "com.snap.mushroom.MainActivity", platform);
        return 2;
    }

    public final int prepareWhatsAppParams(Platform.ShareParams shareParams, Platform platform) {
        if (!platform.isClientValid()) {
            return 4;
        }
        // Type 4 sends the URL as text, and type 2 replaces any text with a fixed caption; every
        // type except 2 also sets a file path from mediaPath.
        if (shareType == 4) {
            shareParams.setText(shareUrl);
        } else if (shareType == 1) {
            shareParams.setText(shareText);
        }
        if (shareType == 2) {
            shareParams.setImagePath(mediaPath);
            shareParams.setText("SAMPLE APP");
        } else {
            shareParams.setFilePath(mediaPath);
        }
        shareParams.setShareType(shareType);
        return 1;
    }

    /**
     * Only types 1, 2 and 4 are allowed. Any other type reports BanShareThrowable here and returns
     * 2.
     */
    public final int prepareWechatMomentsParams(Platform.ShareParams shareParams, Platform platform) {
        //微信朋友圈
        if (!platform.isClientValid()) {
            return 4;
        }
        if (shareType == 4) {
            shareParams.setUrl(shareUrl);
            shareParams.setTitleUrl(shareUrl);
            shareParams.setImageData(ImageUtils.getBitmap(R.drawable.share_log));
            shareParams.setTitle(shareTitle);
            shareParams.setText(shareText);
        } else if (shareType == 1) {
            shareParams.setText(shareText);
        } else if (shareType == 2) {
            shareParams.setImagePath(mediaPath);
        } else {
            if (listener != null) {
                listener.onFailed(new BanShareThrowable());
            }
            return 2;
        }
        shareParams.setShareType(shareType);
        return 1;
    }

    /**
     * Types 4, 1 and 2 go through the SDK and return 1; video and other types open WeChat's share
     * activity by intent and return 2.
     */
    public final int prepareWechatParams(Platform.ShareParams shareParams, Platform platform) {
        //微信
        if (!platform.isClientValid()) {
            return 4;
        }

        // A link share becomes a card built from shareUrl, shareTitle, shareText and the bundled
        // logo bitmap.
        if (shareType == 4) {
            shareParams.setUrl(shareUrl);
            shareParams.setTitleUrl(shareUrl);
            shareParams.setImageData(ImageUtils.getBitmap(R.drawable.share_log));
            shareParams.setTitle(shareTitle);
            shareParams.setText(shareText);
        } else if (shareType == 1) {
            shareParams.setText(shareText);
        } else if (shareType == 2) {
            shareParams.setImagePath(mediaPath);
        } else {
            shareViaIntent("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", platform);
            return 2;
        }
        shareParams.setShareType(shareType);
        return 1;
    }

    /**
     * 分享类型：1 文字，2 图片，4 链接，6 视频
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {
    }

    /**
     * 分享结果：1 交由SDK分享，2 已处理，3 禁止分享，4 未安装
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareBack {
    }

}
