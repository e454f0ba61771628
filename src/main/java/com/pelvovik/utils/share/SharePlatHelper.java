/*
 * Starts system share intents for a local media file, either aimed at one app component or sent
 * out generally. Both share methods resolve the incoming path with UriUtils.getPath and map it to
 * a wildcard content type. They then get a Uri from FileUtil.getShareUri and hand everything to a
 * Share2 builder. Any exception along the way is printed and the share is dropped. shareToPlatform
 * first checks that the target package is installed and shows an alert naming the platform when it
 * is not.
 */
package com.pelvovik.utils.share;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelvovik.R;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.helper.UriUtils;

import java.io.File;

/**
 * 第三方分享
 */
public class SharePlatHelper {

    /**
     * Used for every package, string and share call; set by the constructor.
     */
    public Context context;

    public SharePlatHelper(Context context) {
        this.context = context;
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
        // return means it is installed; the returned info itself is ignored.
        try {
            PackageManager packageManager = context.getPackageManager();

            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_GIDS);


            return true;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return false;
    }

    /**
     * 获取当前媒体的类型
     */
    public final String getMediaType(String mediaPath) {

        String mimeType = FileUtils.getMimeType(mediaPath);

        if (mimeType.startsWith("video")) {
            return "video/*";
        } else if (mimeType.startsWith("image")) {
            return "image/*";
        } else if (mimeType.startsWith("audio")) {
            return "audio/*";
        }

        return "*/*";
    }

    /**
     * 分享到具体的平台
     */
    public void shareToPlatform(String mediaPath, String packageName, String className,
                                int platFormName) {

        try {
            // platFormName is a string resource id, and its text fills the not-found message.
            if (!isPackageInstalled(context, packageName)) {
                Utils.showAlert(context, context.getString(R.string.vemultitrack_share_plat_not_found,
                        context.getString(platFormName)));
                return;
            }

            // 获取文件地址
            mediaPath = UriUtils.getPath(context, mediaPath);
            // The type comes from the resolved path, not from the argument as passed in.
            String mediaType = getMediaType(mediaPath);

            // Unlike shareVideo, this builder is pinned to packageName and className through
            // setShareToComponent.
            Share2.Builder builder = new Share2.Builder(context);
            builder.setContentType(mediaType)
                    .setShareFileUri(FileUtil.getShareUri(context, mediaType, new File(mediaPath)))
                    .setShareToComponent(packageName, className)
                    .setTitle(context.getString(R.string.vemultitrack_share_video_title))
                    .build()
                    .shareBySystem();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享到其他平台
     */
    public void shareVideo(String videoPath) {

        // Same flow as shareToPlatform, without the install check and without a target component.
        try {
            // 获取文件地址
            videoPath = UriUtils.getPath(context, videoPath);
            String mediaType = getMediaType(videoPath);

            Share2.Builder builder = new Share2.Builder(context);
            builder.setContentType(mediaType)
                    .setShareFileUri(FileUtil.getShareUri(context, mediaType, new File(videoPath)))
                    .setTitle(context.getString(R.string.vemultitrack_share_video_title))
                    .build()
                    .shareBySystem();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
