package com.pelvovik.utils.helper;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacing a clip's media: the new media takes over how the old one was shown.
 */
public class ReplaceHelper {

    /**
     * Gives newMedia the look of oldMedia: mask, filters, flip, turn, opacity, blending, sound
     * volume and mute, and the old show rect's centre and size refitted to newMedia's aspect
     * ratio (proportion is the preview's width / height).
     *
     * @param refresh whether newMedia is redrawn afterwards
     */
    public static void copyMediaSettings(MediaObject newMedia, MediaObject oldMedia, float proportion, boolean refresh) {
        if (newMedia == null || oldMedia == null) {
            return;
        }
        MaskObject maskObject = oldMedia.getMaskObject();
        newMedia.setMaskObject(maskObject != null ? maskObject.copy() : null);
        try {
            newMedia.changeFilterList(oldMedia.getFilterList() != null ? new ArrayList<>(oldMedia.getFilterList()) : null);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        newMedia.setFlipType(oldMedia.getFlipType());
        newMedia.setShowAngle(oldMedia.getShowAngle());
        newMedia.setAlpha(oldMedia.getAlpha());
        newMedia.setBlendEnabled(oldMedia.isBlendEnabled());
        newMedia.setBlendParameters(oldMedia.getBlendParameters());
        newMedia.setMixFactor(oldMedia.getMixFactor());
        newMedia.setAudioMute(oldMedia.isAudioMute());
        RectF showRect = oldMedia.getShowRectF();
        if (showRect != null && !showRect.isEmpty() && newMedia.getHeight() > 0 && oldMedia.getHeight() > 0) {
            float newAspect = newMedia.getWidth() * 1f / newMedia.getHeight();
            float oldAspect = oldMedia.getWidth() * 1f / oldMedia.getHeight();
            newMedia.setShowRectF(Utils.fitRectToAspect(new RectF(showRect), newAspect, oldAspect, proportion));
        } else {
            newMedia.setShowRectF(showRect);
        }
        if (refresh) {
            newMedia.refresh();
        }
    }

    /**
     * As copyMediaSettings, redrawn. A picture replacing a text picture (replaceText) takes the
     * old show rect as it is, so the text's slot keeps its place and size.
     */
    public static void replaceMedia(MediaObject newMedia, MediaObject oldMedia, float proportion, boolean replaceText) {
        if (newMedia == null || oldMedia == null) {
            return;
        }
        copyMediaSettings(newMedia, oldMedia, proportion, !replaceText);
        if (replaceText) {
            newMedia.setShowRectF(oldMedia.getShowRectF());
            newMedia.refresh();
        }
    }

    /**
     * Binds each text that is bound to a scene to the scene of that identifier in sceneList, so
     * a replaced scene object carries its texts; texts whose scene is gone are unbound.
     */
    public static void bindScenes(List<WordInfoExt> words, List<Scene> sceneList) {
        if (words == null || sceneList == null) {
            return;
        }
        for (WordInfoExt word : words) {
            String identifier = word.getIdentifierScene();
            if (!TextUtils.isEmpty(identifier)) {
                word.setApplyScene(DataManager.findSceneByIdentifier(identifier, sceneList), true);
            }
        }
    }
}
