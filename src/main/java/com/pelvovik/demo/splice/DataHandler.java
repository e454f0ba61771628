/*
 * Prepares a bundled feather effect for use and adjusts a media object's flip type for its display
 * rotation. createFeatherEffect copies two assets into the effects directory only when they are
 * missing, unzips the archive only when the extracted folder is absent, stores the effect in the
 * effect database once per file, and then either reuses an existing registration in the effect
 * manager or initialises and registers a new one. The orientation helpers share no state with it;
 * flipForOrientation calls isSideways to decide which axis a toggle affects.
 */
package com.pelvovik.demo.splice;

import android.content.Context;

import com.pelvovik.database.EffectData;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;

import java.io.File;
import java.io.IOException;

/**
 * Holds no fields, so every method works only on its arguments and the shared singletons it calls.
 */
class DataHandler {


    public DataHandler() {

    }

    /**
     * Copies the feather effect assets into the effect path on first use, unzips once, and
     * registers the effect. Returns null when unzipping fails.
     */
    public EffectFilterInfo createFeatherEffect(Context context) {
        File zipFileO = new File(PathUtils.getEffectsDir(), "feather.zip");
        String zipPath = zipFileO.getAbsolutePath();
        if (!zipFileO.exists()) {
            CoreUtils.assetRes2File(context.getAssets(), "effect/feather.zip", zipPath);
        }
        File iconFile = new File(PathUtils.getEffectsDir(), "feather_icon.gif");
        String iconPath = iconFile.getAbsolutePath();
        if (!iconFile.exists()) {
            CoreUtils.assetRes2File(context.getAssets(), "effect/feather_icon.gif", iconPath);
        }
        //解压缩
        File zipFile = new File(zipPath);
        // When a "feather" folder already sits beside the archive, its path is used as the effect
        // location and extraction is skipped, so later calls never unzip again.
        File children = new File(zipFile.getParent(), "feather");
        String effectFile;
        if (children.exists()) {
            effectFile = children.getAbsolutePath();
        } else {
            try {
                effectFile = FileUtils.unzip(zipPath, zipFile.getParent());
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing is registered when unzipping fails.
                return null;
            }
        }
        final String url = "http://feather.zip";
        //解压后的文件路径
        EffectFilterInfo info = new EffectFilterInfo("羽化", url, iconPath, 0L, "");
        info.setLocalPath(effectFile);
        EffectData effectData = EffectData.getInstance();
        effectData.init(context);
        // The lookup is keyed on info.getFile(), so repeated calls insert the database row only
        // once.
        if (effectData.queryByUrl(info.getFile()) == null) {
            effectData.insert(info);
        }
        int coreFilterId = EffectManager.getInstance().getRegistered(info.getFile());
        info.setParamList(EffectManager.getInstance().getParamList(effectFile));
        info.setEffectRepeats(EffectManager.getInstance().getRepeatParamList(effectFile));
        // A non-zero id means the manager already knows this file: the id is reused and the color
        // and duration of the earlier registration, if still found, are copied over. Zero leads to
        // init followed by add, which stores the core filter id read after init.
        if (0 != coreFilterId) {
            info.setCoreFilterId(coreFilterId);
            EffectFilterInfo pastEffectFilterInfo = EffectManager.getInstance().getRegisterFilterInfo(coreFilterId);
            if (pastEffectFilterInfo != null) {
                info.setColor(pastEffectFilterInfo.getColor());
                info.setDuration(pastEffectFilterInfo.getDuration());
            }
        } else {
            EffectManager.getInstance().init(info);
            EffectManager.getInstance().add(info.getFile(), info.getCoreFilterId());
        }
        return info;
    }

    /**
     * 是否是横向
     */
    public final boolean isSideways(MediaObject mediaObject) {
        int showAngle = mediaObject.getShowAngle();
        showAngle %= 360;
        // The angle is reduced modulo 360 and counts as sideways within 45 degrees of 90 or 270,
        // bounds included: 100 gives |90-100| = 10, so true; 30 gives 60 and 240, so false.
        return Math.abs(90 - showAngle) <= 45 || Math.abs(270 - showAngle) <= 45;
    }

    /**
     * 缩略图做相应更改
     *
     * @param check
     * @param mediaObject
     */
    public void flipForOrientation(boolean check, MediaObject mediaObject) {
        // For sideways media the request is inverted, so the other axis is toggled. A true check
        // toggles the horizontal part of the flip (NONE to H, V to VH and back); a false check
        // toggles the vertical part (NONE to V, H to VH and back).
        if (isSideways(mediaObject)) {
            check = !check;
        }
        if (check) {
            if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == mediaObject.getFlipType()) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == mediaObject.getFlipType()) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_VERTICAL == mediaObject.getFlipType()) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == mediaObject.getFlipType()) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == mediaObject.getFlipType()) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == mediaObject.getFlipType()) {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else {
                mediaObject.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        }

    }
}
