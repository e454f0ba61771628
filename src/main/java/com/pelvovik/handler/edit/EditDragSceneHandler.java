/*
 * Drives on-canvas editing of the first media object in the current scene. It writes the new rect
 * or corner points and the angle from the drag view into that MediaObject and into the scene's
 * ExtSceneParam tag. When the media has animation groups, the change goes through the keyframe
 * handler, the media is shown at the current playback position and the thumbnail keyframes are
 * refreshed; otherwise the media object refreshes itself. After initDragListener hooks the drag
 * view, a gesture runs onDown, then rect or point changes with center snapping, then onTouchUp,
 * which saves a draft and refreshes the preview.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.Utils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class EditDragSceneHandler extends BaseDragHandler {
    /**
     * Supplies the scene list, current index, scene size and playback position; the current index
     * picks the scene that every edit applies to.
     */
    public Callback callback;
    public EditKeyframeHandler keyframeHandler;
    public EditDragMediaView mediaView;
    public ThumbNailLineGroup thumbNailGroup;

    public EditDragSceneHandler(Context context, Callback callback, VideoHandlerListener listener
            , EditKeyframeHandler fkHandler, ThumbNailLineGroup thumbNailGroup, DragBorderLineView lineView, EditDragMediaView mediaView) {
        super(context, listener);
        this.callback = callback;
        this.keyframeHandler = fkHandler;
        this.thumbNailGroup = thumbNailGroup;
        // Setting the base class's line view here turns on center snapping and guide lines.
        this.lineView = lineView;
        this.mediaView = mediaView;
    }

    /**
     * Applies a rect set outside a gesture. Any pending hide is cancelled so the guides don't
     * flicker, the drag view gets the container-fixed rect, and the lines are hidden 500 ms later.
     */
    public void updateShowRect(RectF rectPx, float angle) {
        lineView.removeCallbacks(hideLinesRunnable);
        applyShowRect(angle, rectPx);
        mediaView.setData(fixToContainer(rectPx), angle);
        lineView.postDelayed(hideLinesRunnable, 500);
    }

    /**
     * An index out of range does nothing. The stored angle is negated and then truncated, so an
     * angle of 30.7 becomes -30.
     */
    public void applySceneShowRect(float angle, RectF rectPx) {
        int currentIndex = callback.getIndex();
        List<Scene> sceneList = callback.getSceneList();
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            Scene scene = sceneList.get(currentIndex);
            List<MediaObject> allMedia = scene.getAllMedia();
            MediaObject mediaObject = allMedia.get(0);

            mediaObject.setShowAngle((int) -angle);
            mediaObject.setShowRectF(rectPx);
        }
    }

    public final void applyShowRect(float angle, RectF rectPx) {
        int currentIndex = callback.getIndex();
        List<Scene> sceneList = callback.getSceneList();
        // Expects an index in range and at least one media object in the scene.
        if (currentIndex >= 0 && currentIndex < sceneList.size()) {
            Scene scene = sceneList.get(currentIndex);
            List<MediaObject> allMedia = scene.getAllMedia();
            MediaObject mediaObject = allMedia.get(0);
            List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
            if (animGroupList != null && animGroupList.size() > 0) {
                applySceneShowRect(angle, rectPx);
            } else {
                mediaObject.setShowAngle((int) -angle);
                mediaObject.setShowRectF(rectPx);
            }

            // With an existing ExtSceneParam, the background copies the media's properties using
            // that param's blur; without one, a fresh param is attached to the scene.
            Object tag = scene.getTag();
            ExtSceneParam extParam = null;
            if (tag instanceof ExtSceneParam) {
                extParam = (ExtSceneParam) tag;
                Utils.copyMediaProperties(mediaObject, scene.getBackground(), extParam.getBgBlur(), getContainerWidth(), getContainerHeight());
            } else {
                extParam = new ExtSceneParam();
                scene.setTag(extParam);
            }

            // The param records the same negated angle and the same rect as the media object.
            extParam.setAngle((int) -angle);
            extParam.setMediaShowRectF(rectPx);

            // With keyframes, the media is re-rendered through the keyframe handler at the current
            // position and the thumbnail keyframes are refreshed; plain media only refreshes.
            if (animGroupList != null && animGroupList.size() > 0) {
                int[] size = callback.getSceneSize(currentIndex);
                keyframeHandler.refreshMediaKeyFrame(mediaObject, size, true);
                keyframeHandler.showMediaAt(callback.getCurrentPosition(), mediaObject, size, mediaView);
                thumbNailGroup.freshKeyframe(currentIndex);
            } else {
                mediaObject.refresh();
            }
        }
    }

    public float getMediaAngle() {
        return mediaView.getAngle();
    }

    public RectF getMediaRect() {
        // Copies the view's show rect before normalizing it to the container size.
        return toNormalRect(new RectF(mediaView.getShowRect()));
    }

    /**
     * 给画布中的图层设置手势操作监听
     */
    public void initDragListener() {
        mediaView.setListener(new EditDragMediaView.OnDragListener() {
            @Override
            public float getHeight() {
                return getContainerHeight();
            }

            @Override
            public float getWidth() {
                return getContainerWidth();
            }

            @Override
            public void onDelete() {
            }

            @Override
            public void onClick(float x, float y) {
                callback.onPointClick(x, y, true);
            }

            @Override
            public void onDown() {
                // Cancels any pending hide, records an undo step, resets the snap flags so the
                // first snap of this gesture vibrates, and pauses playback.
                lineView.removeCallbacks(hideLinesRunnable);
                listener.getParamHandler().recordUndo(context.getString(R.string.prompt_adjust_show));
                horSnapped = false;
                verSnapped = false;
                listener.onVideoPause();
            }

            @Override
            public boolean onRectChange(RectF rectPx, float angle) {
                // applyCenterSnap may recenter centerRect in place, so the snapped rect is the one
                // that gets stored.
                RectF centerRect = toNormalRect(rectPx);
                boolean unsnapped = applyCenterSnap(centerRect, mediaView);
                applyShowRect(angle, centerRect);
                // Posts to the view model after every change, not only when the touch ends.
                notifyAdjustFinished();
                return unsnapped;
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> array, float angle) {
                int currentIndex = callback.getIndex();
                List<Scene> sceneList = callback.getSceneList();
                // Needs a scene in range and at least four points ordered top-left, top-right,
                // bottom-left, bottom-right; otherwise nothing changes and false is returned.
                if (currentIndex >= 0 && currentIndex < sceneList.size() && array != null && array.size() >= 4) {
                    PointF tl = array.get(0);
                    PointF tr = array.get(1);
                    PointF bl = array.get(2);
                    PointF br = array.get(3);
                    Scene scene = sceneList.get(currentIndex);
                    List<MediaObject> allMedia = scene.getAllMedia();
                    MediaObject mediaObject = allMedia.get(0);
                    float width = getWidth();
                    float height = getHeight();

                    // Corners are divided by the container size and passed in tl, tr, br, bl
                    // order; in a 1000x500 container, a top-left of (250, 100) becomes (0.25,
                    // 0.2).
                    mediaObject.setShowPointFs(
                            new PointF(tl.x / width, tl.y / height),
                            new PointF(tr.x / width, tr.y / height),
                            new PointF(br.x / width, br.y / height),
                            new PointF(bl.x / width, bl.y / height));
                    int intAngle = (int) -angle;
                    mediaObject.setShowAngle(intAngle);
                    Object tag = scene.getTag();
                    ExtSceneParam extSceneParam = null;
                    if (tag instanceof ExtSceneParam) {
                        extSceneParam = (ExtSceneParam) tag;
                        Utils.copyMediaProperties(mediaObject, scene.getBackground(), extSceneParam.getBgBlur(), getWidth(), getHeight());
                    } else {
                        extSceneParam = new ExtSceneParam();
                        scene.setTag(extSceneParam);
                    }
                    // Only the angle is stored on the param here; the corners are kept on the
                    // media object.
                    extSceneParam.setAngle(intAngle);
                    List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        int[] size = callback.getSceneSize(currentIndex);
                        keyframeHandler.refreshMediaKeyFrame(mediaObject, size, true);
                        keyframeHandler.showMediaAt(callback.getCurrentPosition(), mediaObject, size, mediaView);
                        thumbNailGroup.freshKeyframe(currentIndex);
                    } else {
                        //无关键帧的时候手动刷新画布
                        mediaObject.refresh();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchUp() {
                // Hides the guides 10 ms after release, then saves a draft with flag 1 and
                // refreshes the preview.
                lineView.postDelayed(hideLinesRunnable, 10);
                callback.onSaveDraft(1);
                callback.refreshPreview(true);
            }
        });
    }

    public interface Callback {
        int[] getSceneSize(int index);

        void refreshPreview(boolean auto);

        boolean onPointClick(float x, float y, boolean isVideo);

        int getCurrentPosition();

        int getIndex();

        /**
         * Raw list; the handler treats every element as a Scene.
         */
        List getSceneList();

        void onSaveDraft(int flag);
    }
}
