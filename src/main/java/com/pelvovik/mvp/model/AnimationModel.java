package com.pelvovik.mvp.model;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;

/**
 * Registers the animations of captions, stickers and media with the engine.
 */
public class AnimationModel {

    /**
     * Registers the animation's file (once per file) and gives it the engine's id; false when
     * it cannot be registered.
     */
    public static boolean registerAnim(AnimInfo animInfo) {
        return animInfo != null && TemplateUtils.registeredAnim(animInfo);
    }

    /**
     * An animation restored without its local file gets the download folder of its online file,
     * then it is registered.
     */
    public static boolean initAnimInfo(AnimInfo animInfo) {
        if (animInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(animInfo.getLocalFilePath()) && !TextUtils.isEmpty(animInfo.getInternetFile())) {
            animInfo.setLocalFilePath(PathUtils.getAnimPath(animInfo.getInternetFile()));
        }
        return registerAnim(animInfo);
    }
}
