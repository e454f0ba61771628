/*
 * Wires the five share buttons in an activity's layout to handlers that share the file at
 * sharePath. Four handlers pass a fixed target package, activity class and title string resource
 * to SharePlatHelper.shareToPlatform; the fifth calls SharePlatHelper.shareVideo instead.
 * sharePath is read when the button is clicked, so setSharePath must run before any click, or null
 * is passed on.
 */
package com.pelvovik.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.utils.share.SharePlatHelper;

/**
 * description：common share functions for the share buttons of an activity
 */

public class ShareHelper {
    public String sharePath;
    public Context context;

    /**
     * The layout must contain all five ids, since setOnClickListener on a missing view throws
     * NullPointerException here.
     */
    public ShareHelper(Activity context) {
        this.context = context;
        context.findViewById(R.id.shareDy).setOnClickListener(this::shareToDouyin);
        context.findViewById(R.id.shareQQ).setOnClickListener(this::shareToQQ);
        context.findViewById(R.id.shareWecaht).setOnClickListener(this::shareToWechat);
        context.findViewById(R.id.shareks).setOnClickListener(this::shareToKuaishou);
        context.findViewById(R.id.shareOther).setOnClickListener(this::shareToOtherApps);
    }

    /**
     * Takes effect for all later clicks, with no need to rebind the buttons.
     */
    public void setSharePath(String sharePath) {
        this.sharePath = sharePath;
    }


    public final void shareToDouyin(View v) {
        String activityName = "com.ss.android.ugc.aweme.share.SystemShareActivity";
        String packageName = "com.ss.android.ugc.aweme";
        // Passes the field, so a path set after construction is still used.
        shareToPlatform(sharePath, packageName, activityName, R.string.vemultitrack_share_dy_title);
    }

    public final void shareToQQ(View v) {
        String activityName = "com.tencent.mobileqq.activity.JumpActivity";
        String packageName = "com.tencent.mobileqq";
        shareToPlatform(sharePath, packageName, activityName, R.string.vemultitrack_share_qq);
    }

    public final void shareToWechat(View v) {
        String activityName = "com.tencent.mm.ui.tools.ShareImgUI";
        String packageName = "com.tencent.mm";
        shareToPlatform(sharePath, packageName, activityName, R.string.vemultitrack_share_wechat);
    }

    /**
     * 分享到快手
     */
    public final void shareToKuaishou(View v) {
        String activityName = "com.yxcorp.gifshow.activity.UriRouterActivity";
        String packageName = "com.smile.gifmaker";
        shareToPlatform(sharePath, packageName, activityName, R.string.vemultitrack_share_ks);
    }

    /**
     * 分享到其他应用
     */
    public final void shareToOtherApps(View v) {
        shareWithChooser(sharePath);
    }

    /**
     * The sharePath parameter shadows the field; callers decide which path goes out.
     */
    public final void shareToPlatform(String sharePath, String packageName, String className, int title) {
        // A new helper is built for each share, so no state is kept between shares.
        SharePlatHelper SharePlatHelper = new SharePlatHelper(context);
        SharePlatHelper.shareToPlatform(sharePath, packageName, className, title);
    }

    public final void shareWithChooser(String sharePath) {
        SharePlatHelper SharePlatHelper = new SharePlatHelper(context);
        SharePlatHelper.shareVideo(sharePath);
    }

}
