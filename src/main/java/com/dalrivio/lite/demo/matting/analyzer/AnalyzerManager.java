/*
 * Keeps one process-wide registry of ExtraPreviewFrameListener objects, split into a collage list
 * and a scene list, and installs each one as the extra draw listener of a MediaObject. Every
 * attach path turns off the media's extra-draw filter inclusion and configures the listener from
 * sameGroup: when sameGroup is true, segmentation is skipped and no mask update is requested. The
 * bulk attach methods release and clear their matching list first, while attachCollageListener
 * appends without clearing. releaseAll releases every listener in both lists.
 */
package com.dalrivio.lite.demo.matting.analyzer;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.demo.matting.analyzer.listener.ExtraPreviewFrameListener;
import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnalyzerManager {

    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile AnalyzerManager instance;

    private final ArrayList<ExtraPreviewFrameListener> sceneListeners = new ArrayList<>();

    private final ArrayList<ExtraPreviewFrameListener> collageListeners = new ArrayList<>();

    public static AnalyzerManager getInstance() {
        if (instance == null) {
            synchronized (AnalyzerManager.class) {
                if (instance == null) {
                    instance = new AnalyzerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Appends without clearing, so calling this twice for the same collage leaves two listeners in
     * the list, and detachListener removes only the first of them.
     */
    public void attachCollageListener(CollageInfo collageInfo, boolean sameGroup, boolean image) {
        if (collageInfo == null) {
            return;
        }
        MediaObject mediaObject = collageInfo.getMediaObject();
        mediaObject.setExtraDrawIncludeFilter(false);
        ExtraPreviewFrameListener previewFrameListener = new ExtraPreviewFrameListener(mediaObject, collageInfo.getId(), image);
        previewFrameListener.setSkipSegmentation(sameGroup);
        previewFrameListener.setRequestMaskUpdate(!sameGroup);
        mediaObject.setExtraDrawListener(previewFrameListener);
        collageListeners.add(previewFrameListener);
    }

    public void attachCollageListeners(List<CollageInfo> collageInfos, boolean sameGroup, boolean image) {
        // Old listeners are released even when the new list is null or empty, so passing null
        // detaches every collage.
        clearCollageListeners();
        if (collageInfos == null || collageInfos.isEmpty()) {
            return;
        }
        for (CollageInfo collageInfo : collageInfos) {
            MediaObject mediaObject = collageInfo.getMediaObject();
            mediaObject.setExtraDrawIncludeFilter(false);
            ExtraPreviewFrameListener previewFrameListener = new ExtraPreviewFrameListener(mediaObject, collageInfo.getId(), image);
            previewFrameListener.setSkipSegmentation(sameGroup);
            previewFrameListener.setRequestMaskUpdate(!sameGroup);
            mediaObject.setExtraDrawListener(previewFrameListener);
            collageListeners.add(previewFrameListener);
        }
    }

    public void detachListener(CollageInfo collageInfos) {
        if (collageInfos == null) {
            return;
        }
        Iterator<ExtraPreviewFrameListener> iterator = collageListeners.iterator();
        while (iterator.hasNext()) {
            ExtraPreviewFrameListener next = iterator.next();
            // A listener matches when its getType() equals the collage id.
            if (next.getType() == collageInfos.getId()) {
                next.release();
                collageListeners.remove(next);
                // The removal goes through the list rather than the iterator. Breaking right after
                // it keeps the loop from advancing the iterator over a changed list, which would
                // throw ConcurrentModificationException.
                break;
            }
        }
    }

    public void attachSceneListeners(List<Scene> scenes, boolean sameGroup, boolean image) {
        clearSceneListeners();
        // scenes must be non-null and each scene needs at least one media. Only a scene's first
        // media gets a listener, keyed by that media's own id.
        for (Scene scene : scenes) {
            MediaObject mediaObject = scene.getAllMedia().get(0);
            mediaObject.setExtraDrawIncludeFilter(false);
            ExtraPreviewFrameListener previewFrameListener = new ExtraPreviewFrameListener(mediaObject, mediaObject.getId(), image);
            previewFrameListener.setSkipSegmentation(sameGroup);
            previewFrameListener.setRequestMaskUpdate(!sameGroup);
            mediaObject.setExtraDrawListener(previewFrameListener);
            sceneListeners.add(previewFrameListener);
        }

    }

    public void releaseAll() {
        clearSceneListeners();
        clearCollageListeners();
    }

    /**
     * Each listener is released before the list drops its reference to it.
     */
    public final void clearCollageListeners() {
        if (!collageListeners.isEmpty()) {
            for (ExtraPreviewFrameListener collageListener : collageListeners) {
                collageListener.release();
            }
            collageListeners.clear();
        }
    }

    public final void clearSceneListeners() {
        if (!sceneListeners.isEmpty()) {
            for (ExtraPreviewFrameListener sceneListener : sceneListeners) {
                sceneListener.release();
            }
            sceneListeners.clear();
        }
    }
}
