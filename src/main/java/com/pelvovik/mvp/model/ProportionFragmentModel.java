/*
 * Fits a scene's first media item and its animation keyframe rectangles into the output frame, in
 * normalized coordinates where the frame spans 0 to 1 on each axis. adjustSceneProportion is the
 * entry point. It refits animation rectangles through fitAnimationRects, or drops the animation
 * list. When the scene tag carries extra parameters, it copies media properties to the background.
 * It then rebuilds the media's show rectangle. Both methods share one mapping: fit the clip's
 * aspect into the frame, scale it by one side of the old rectangle, and recenter it there.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.utils.Utils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.List;

public class ProportionFragmentModel {

    /**
     * 适配Scene
     */
    public void adjustSceneProportion(Context context, Scene scene, int[] size, int[] videoSize) {
        // Both ratios are width over height. The first media of the scene is read below, so the
        // scene must hold at least one media item or get(0) throws.
        float videoRatio = videoSize[0] * 1.0F / videoSize[1];
        float ratio = size[0] * 1.0F / size[1];

        List<MediaObject> mediaList = scene.getAllMedia();
        MediaObject mediaObject = mediaList.get(0);
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() >= 1) {
            fitAnimationRects(scene, size, videoSize);
        } else {
            mediaObject.setAnimationList(null);
        }

        //背景适配
        {
            // Only an ExtSceneParam tag supplies the background blur; any other tag leaves the
            // background as it is.
            Object tag = scene.getTag();
            if (tag instanceof ExtSceneParam) {
                ExtSceneParam sceneParam = (ExtSceneParam) tag;
                float blur = sceneParam.getBgBlur();
                Utils.copyMediaProperties(mediaObject, scene.getBackground(), blur, videoSize[0], videoSize[1]);
            }
        }

        RectF showRect = mediaObject.getShowRectF();
        // With no usable show rectangle the media is not refitted here. An empty clip also clears
        // the show rectangle; otherwise Utils derives one from the video ratio. Either way the
        // method returns before the mapping below.
        if (showRect == null || showRect.isEmpty()) {
            //没显示rect的获取裁剪区域
            RectF bounds = mediaObject.getClipRectF();
            if (bounds == null || bounds.isEmpty()) {
                mediaObject.setShowRectF(null);
            } else {
                Utils.clearShowRect(mediaObject, videoRatio);
            }
            return;
        }


        float clipRatio;
        RectF clipRect = mediaObject.getClipRectF();
        // The clip's aspect takes precedence over the media's own pixel size, so a cropped media
        // is fitted by what remains visible.
        if (clipRect == null || clipRect.isEmpty()) {
            clipRatio = mediaObject.getWidth() * 1.0F / mediaObject.getHeight();
        } else {
            clipRatio = clipRect.width() / clipRect.height();
        }

        // If the target is wider than the clip, the show rectangle's height sets the size,
        // otherwise its width.
        float scale = ratio > clipRatio ? showRect.height() : showRect.width();
        RectF cwRect = new RectF();
        // cwRect is the clip fitted inside the unit frame, e.g. a 16:9 video (1.78) and a square
        // clip give (0, 0, 0.5625, 1).
        if (videoRatio > clipRatio) {
            cwRect.set(0, 0, clipRatio / videoRatio, 1);
        } else {
            cwRect.set(0, 0, 1, videoRatio / clipRatio);
        }
        // Scaling about cwRect's center, then moving that center onto showRect's center, keeps the
        // result where the old rectangle was. Example: showRect (0.2, 0.2, 0.6, 0.6) with a square
        // target gives scale 0.4, turning (0, 0, 0.5625, 1) into (0.2875, 0.2, 0.5125, 0.6).
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale, cwRect.centerX(), cwRect.centerY());
        matrix.postTranslate(showRect.centerX() - cwRect.centerX(), showRect.centerY() - cwRect.centerY());
        matrix.mapRect(cwRect, cwRect);
        mediaObject.setShowRectF(cwRect);
    }

    /**
     * 适配动画矩形区域
     */
    public final void fitAnimationRects(Scene scene, int[] mediaSize, int[] videoSize) {
        // A null scene, or media without animation groups, leaves everything untouched; otherwise
        // each object's rectangle is replaced in place through setRectPosition.
        if (scene == null)
            return;

        List<MediaObject> mediaList = scene.getAllMedia();
        MediaObject mediaObject = mediaList.get(0);

        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList == null || animGroupList.size() <= 0)
            return;

        for (AnimationGroup group : animGroupList) {
            List<AnimationObject> animationObjectList = group.getAnimationObjectList();
            for (int i = 0; i < animationObjectList.size(); i++) {
                AnimationObject animationObject = animationObjectList.get(i);
                RectF rect = animationObject.getRectPosition();
                // An empty rect is skipped. Later objects and groups are still fitted.
                if (rect == null || rect.isEmpty())
                    continue;
                //媒体区域（裁剪）
                RectF clipRect = mediaObject.getClipRectF();
                float clipRatio;
                if (clipRect == null || clipRect.isEmpty())
                    clipRatio = mediaObject.getWidth() * 1.0F / mediaObject.getHeight();
                else
                    clipRatio = clipRect.width() / clipRect.height();

                // Same mapping as adjustSceneProportion, applied per keyframe rectangle, with
                // mediaSize in the role of the target size; clipRatio is the same on every
                // iteration.
                float mediaRatio = 1.0F * mediaSize[0] / mediaSize[1];
                float scale = mediaRatio > clipRatio ? rect.height() : rect.width();
                //媒体在画面上占据的比例
                float videoRatio = 1.0f * videoSize[0] / videoSize[1];
                RectF cwRect = new RectF();
                if (videoRatio > clipRatio) {
                    cwRect.set(0, 0, clipRatio / videoRatio, 1);
                } else {
                    cwRect.set(0, 0, 1, videoRatio / clipRatio);
                }
                // 对旋转角度没有加处理
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale, cwRect.centerX(), cwRect.centerY());
                matrix.postTranslate(rect.centerX() - cwRect.centerX(), rect.centerY() - cwRect.centerY());
                matrix.mapRect(cwRect, cwRect);
                animationObject.setRectPosition(cwRect);
            }
        }
    }

}
