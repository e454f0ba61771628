/*
 * Turns a picked file into a picture-in-picture collage item placed at the playhead, and rebuilds
 * a single-media Scene from a collage for text editing. addMediaAsCollage sizes the clip so it
 * ends before the ending segment, registers it through the listener's param handler and
 * DataManager, and then selects it by id. createSceneFromCollage prefers the stored original image
 * path, which addMediaAsCollage sets to the media's own path.
 */
package com.pelvovik.handler;

import android.text.TextUtils;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.PipHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

class ResultHelper {


    public static void addMediaAsCollage(String mediaPath, VideoHandlerListener listener) throws InvalidArgumentException {
        MediaObject collageMedia = new MediaObject(mediaPath);
        if (collageMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            // Motion images keep their own length; still images get the configured image duration.
            if (!collageMedia.isMotionImage()) {//普通图片则设置固定时长
                collageMedia.setIntrinsicDuration(AppConfiguration.getImageDuration());
            }
        }

        collageMedia.setShowRectF(PipHelper.getDefaultShowRect(listener.getContainer(), 1.0f * collageMedia.getWidth() / collageMedia.getHeight()));
        collageMedia.setBlendEnabled(true);
        // Remaining time is total duration minus ending duration minus playhead, all in
        // milliseconds; with 20000, 2000 and 5000 that leaves 13000 ms, so a longer clip is cut to
        // that remainder.
        float remainTime = Utils.intMillisToSeconds(listener.getDuration() - listener.getParamHandler().getEndingDuration() - listener.getCurrentPosition());
        collageMedia.setTimeRange(0, Math.min(collageMedia.getIntrinsicDuration(), remainTime));
        if (collageMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            collageMedia.setClearImageDefaultAnimation(true);
        }
        float startPosition = Utils.intMillisToSeconds(listener.getCurrentPosition());
        collageMedia.setTimelineRange(startPosition, startPosition + collageMedia.getDuration());


        CollageInfo itemObject = new CollageInfo(collageMedia, null);
        //默认都使用原图进行叠加文字
        itemObject.setAddTextOriginalImageUrl(collageMedia.getMediaPath());

        // addCollageWithToast has to run first because its returned pip is what DataManager stores
        // with the item.
        IPip pip = listener.getParamHandler().addCollageWithToast(itemObject, true);
        DataManager.upInsertCollage(listener.getEditorVideo(), itemObject, pip);
        listener.selectDataById(itemObject.getId());
    }


    public static Scene createSceneFromCollage(CollageInfo collageInfo) {
        Scene pipScene = VirtualVideo.createScene();
        try {
            MediaObject tempMedia = collageInfo.getMediaObject();
            String imagePath = TextUtils.isEmpty(collageInfo.getAddTextOriginalImageUrl())
                    ? tempMedia.getMediaPath() : collageInfo.getAddTextOriginalImageUrl();
            MediaObject media = new MediaObject(imagePath);
            // The crop comes from the collage's text crop, while the other geometry is copied from
            // the collage media; the tag is copied only when it is set.
            media.setClipRectF(collageInfo.getAddTextCrop());
            media.setClipRect(tempMedia.getClipRect());
            media.setCorrection(tempMedia.getCorrection());
            media.setDegree(tempMedia.getDegree());
            media.setRotateRectF(tempMedia.getRotateRectF());
            if (tempMedia.getTag() != null) media.setTag(tempMedia.getTag());
            pipScene.addMedia(media);

            return pipScene;

        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // Null is returned when the path cannot be opened as a MediaObject.
        return null;
    }
}
