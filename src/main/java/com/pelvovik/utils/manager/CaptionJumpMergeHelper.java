package com.pelvovik.utils.manager;

import android.content.Context;

import com.pelvovik.model.AnimInfo;

import java.io.File;

/**
 * Jump animations of captions: an item (a downloaded jump animation or a picture of the user's)
 * of the jump category as a caption animation.
 */
public class CaptionJumpMergeHelper {

    /**
     * The caption animation of the jump item at localPath, filed under the jump category and the
     * item's resource id, registered through CaptionAnimManager (anim id -1 when its file cannot
     * be registered; CaptionAnimManager.isAvailable then refuses it).
     */
    public static AnimInfo createAnimInfo(Context context, String category, String resourceId, String localPath) {
        String name = localPath == null ? "" : new File(localPath).getName();
        AnimInfo animInfo = new AnimInfo(name, "", "");
        animInfo.setNetworkId(category, resourceId);
        animInfo.setLocalFilePath(localPath);
        animInfo.setDownloaded(true);
        AnimInfo record = CaptionAnimManager.getInstance().query(animInfo);
        if (record != animInfo) {
            return record.copy();
        }
        CaptionAnimManager.getInstance().loadAnim(animInfo);
        return animInfo;
    }
}
