/*
 * Wires an activity's share buttons to send the file at filePath through Share2, either to a fixed
 * app component or with no target set. Each tap resolves the path with UriUtils.getPath, maps its
 * MIME type to one of four share types, and gets the Uri from FileUtil.getShareUri. Any exception
 * during a share is printed and swallowed.
 */
package com.dalrivio.publik.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.publik.R;
import com.altavan.commlib.utils.ToastUtil;
import com.dalrivio.helper.UriUtils;
import com.pelvovik.utils.share.Share2;

import java.io.File;

public class ShareHelper {
    /**
     * Read when a button is tapped, not when the listeners are created, so setFilePath must run
     * before the user taps.
     */
    public String filePath;
    public Context context;
    public ShareHelper(Activity activity){
        this.context = activity;
        View view = activity.findViewById(R.id.shareDy);
        // Listeners are attached only when the activity has a shareDy view; without it, no button
        // is wired.
        if(null != view){
            view.setOnClickListener(v -> {
                shareToApp(filePath, "com.ss.android.ugc.aweme",
                        "com.ss.android.ugc.aweme.share.SystemShareActivity", R.string.vepub_share_dy_title);
            });

            activity.findViewById(R.id.shareQQ).setOnClickListener(v -> {
                shareToApp(filePath, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", R.string.vepub_share_qq);
            });

            activity.findViewById(R.id.shareWecaht).setOnClickListener(v -> {
                shareToApp(filePath, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", R.string.vepub_share_wechat);
            });

            activity.findViewById(R.id.shareks).setOnClickListener(v -> {
                shareToApp(filePath, "com.smile.gifmaker", "com.yxcorp.gifshow.activity.UriRouterActivity", R.string.vepub_share_ks);
            });

            activity.findViewById(R.id.shareOther).setOnClickListener(v -> {
                shareToOthers(filePath);
            });
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Success means the package is installed; NameNotFoundException is the only case that
            // returns false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取分享Mime类型
     * */
    public final String getShareMimeType(String filePath){
        String mimeType = FileUtils.getMimeType(filePath);
        if (mimeType.startsWith("video")){
            return "video/*";
        } else if (mimeType.startsWith("image")){
            return "image/*";
        } else if (mimeType.startsWith("audio")){
            return "audio/*";
        }
        return "*/*";
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * applicationId is a string resource that names the platform; it fills the not-installed toast
     * and does not identify an app.
     */
    public final void shareToApp(String filePath, String packageName, String activityName, int applicationId) {
        try {
            if (isAppInstalled(context, packageName)) {
                String tempPath = UriUtils.getPath(context, filePath);
                String mimeType = getShareMimeType(tempPath);
                // Passes the target package and activity so the share goes straight to that app;
                // getShareUri may return null for a missing file or a denied permission.
                new Share2.Builder(context)
                        .setContentType(mimeType)
                        .setShareFileUri(FileUtil.getShareUri(context, mimeType, new File(tempPath)))
                        .setShareToComponent(packageName, activityName)
                        .setTitle(context.getString(R.string.vepub_share_video_title))
                        .build()
                        .shareBySystem();
            } else {
                ToastUtil.showToast(context,context.getString(R.string.vepub_share_plat_not_found,context.getString(applicationId)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as shareToApp, without the installed check or a target component.
     */
    public final void shareToOthers(String filePath) {
        try {
            String tempPath = UriUtils.getPath(context, filePath);
            String mimeType = getShareMimeType(tempPath);
            new Share2.Builder(context)
                    .setContentType(mimeType)
                    .setShareFileUri(FileUtil.getShareUri(context, mimeType, new File(tempPath)))
                    .setTitle(context.getString(R.string.vepub_share_video_title))
                    .build()
                    .shareBySystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
