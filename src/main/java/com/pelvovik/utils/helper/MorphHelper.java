package com.pelvovik.utils.helper;

import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.model.PipSortList;
import com.pelvovik.model.VideoOb;

import java.util.List;

/**
 * Imported morph (tracking) data and the frame rate it was recorded at.
 */
public class MorphHelper {

    /**
     * The frame rate an export must have so the imported tracking keyframes fall on its frames:
     * the highest frame rate among the imported morph data, when a scene's media or a
     * picture-in-picture uses imported morph data; -1 otherwise. The preview is not changed.
     */
    public static int getFrameRate(List<Scene> sceneList, PipSortList pipList, VirtualVideoView videoView) {
        if (!usesImportedMorph(sceneList, pipList)) {
            return -1;
        }
        int fps = -1;
        for (Object value : MorphManager.getInstance().infoCache.values()) {
            if (value instanceof MorphInfo) {
                fps = Math.max(fps, ((MorphInfo) value).getFps());
            }
        }
        return fps > 0 ? fps : -1;
    }

    private static boolean usesImportedMorph(List<Scene> sceneList, PipSortList pipList) {
        if (sceneList != null) {
            for (Scene scene : sceneList) {
                for (MediaObject media : scene.getAllMedia()) {
                    if (media.getTag() instanceof VideoOb && ((VideoOb) media.getTag()).isImportMorph()) {
                        return true;
                    }
                }
            }
        }
        if (pipList != null) {
            for (IPip pip : pipList) {
                if (pip instanceof CollageInfo && ((CollageInfo) pip).isImportMorph()) {
                    return true;
                }
            }
        }
        return false;
    }
}
