/*
 * Helper methods for a video-editing screen that work on objects the caller passes in. They cover
 * scenes, media objects, stickers, words, sounds and timeline views, and they change those objects
 * in place. Placement maths runs through computeShowRect and mapShowRect, which convert rectangles
 * between unit coordinates and a pixel frame derived from the output proportion; applySceneRect,
 * updateShowRect, updateShowRectF and copyShowRect all build on them. Timing uses summed scene
 * durations: getSceneTimeRange supplies the end time that trimAllToDuration cuts everything to. A
 * scene tag of type ExtSceneParam with bgBlur other than -1 marks a blurred background, and
 * rotation, flip, split and rect changes copy onto that background.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.activity.CoverActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.demo.text.helper.ExtractAudioHelper;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragSceneHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.IFixPreviewListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no fields of its own, so results depend only on the arguments and on the SDK-wide services
 * and utilities some methods call.
 */
public class EditActivityHelper {

    /**
     * setupDragView calls this when the media has animation groups, and then returns without
     * giving the drag frame any data.
     */
    public interface Callback {
        public void onHasAnimation();
    }

    /**
     * The context argument is neither stored nor used.
     */
    public EditActivityHelper(Context context) {
    }

    /**
     * 根据自定义设置或者默认设置设置导出配置
     *
     * @param useSystemConfig
     * @param sizePixel       视频比例
     * @return useSystemConfig ? the export configuration of the existing object, or a new VideoConfig
     */
    public static VideoConfig createVideoConfig(boolean useSystemConfig, EditExportHandler editExportHandler, float sizePixel) {
        // With useSystemConfig the export handler builds the config. Otherwise it comes from the
        // SDK export configuration: its minimum video side combined with sizePixel for the aspect
        // ratio, its bit rate and frame rate, and a black background.
        if (useSystemConfig) {
            return editExportHandler.createVideoConfig();
        } else {
            VideoConfig videoConfig = new VideoConfig();
            ExportConfiguration exportConfiguration = SdkEntry.getSdkService().getExportConfig();
            videoConfig.setAspectRatio(exportConfiguration.getVideoMinSide(), sizePixel);
            videoConfig.setVideoEncodingBitRate(exportConfiguration.getVideoBitRateBps());
            videoConfig.setVideoFrameRate(exportConfiguration.getVideoFrameRate());
            videoConfig.setBackgroundColor(Color.BLACK);
            return videoConfig;
        }
    }


    /**
     * 合并音乐的节拍位置
     *
     * @param editDataHandler
     * @return 节拍时间(秒)列表
     */
    public ArrayList collectBeatTimes(EditDataHandler editDataHandler) {
        // Beat lists hold seconds while trim and start values are milliseconds, hence the
        // divisions by 1000f. Music beats are added first, then audio beats; the result is neither
        // sorted nor deduplicated, so two tracks with a beat at the same moment give two entries.
        ArrayList<Float> beatTimesList = new ArrayList<>();
        ArrayList<SoundInfo> soundInfoArrayList = editDataHandler.getMusicList();
        ArrayList<SoundInfo> ddSoundInfoArrayList = editDataHandler.getAudioList();
        for (int i = 0; i < soundInfoArrayList.size(); i++) {
            ArrayList<Float> beatList = soundInfoArrayList.get(i).getBeatList();
            if (beatList.isEmpty()) {
                continue;
            }
            for (int j = 0; j < beatList.size(); j++) {
                // Only beats inside the trimmed window are kept, with both ends inclusive.
                if (beatList.get(j) >= (soundInfoArrayList.get(i).getTrimStart() / 1000f)
                        && beatList.get(j) <= (soundInfoArrayList.get(i).getTrimEnd() / 1000f)) {
                    // Moves the beat from source time to timeline time by adding (start -
                    // trimStart). Example: a beat at 3.0 s with trimStart 2000 and start 5000
                    // lands at 3.0 + 3.0 = 6.0 s.
                    float beatTime = beatList.get(j) + (soundInfoArrayList.get(i).getStart() - soundInfoArrayList.get(i).getTrimStart()) / 1000f;
                    beatTimesList.add(beatTime);
                }
            }
        }
        // Same mapping as the music loop; an empty beat list simply runs zero iterations.
        for (int i = 0; i < ddSoundInfoArrayList.size(); i++) {
            ArrayList<Float> beatList = ddSoundInfoArrayList.get(i).getBeatList();
            for (int j = 0; j < beatList.size(); j++) {
                if (beatList.get(j) >= (ddSoundInfoArrayList.get(i).getTrimStart() / 1000f)
                        && beatList.get(j) <= (ddSoundInfoArrayList.get(i).getTrimEnd() / 1000f)) {
                    float beatTime = beatList.get(j) + (ddSoundInfoArrayList.get(i).getStart() - ddSoundInfoArrayList.get(i).getTrimStart()) / 1000f;
                    beatTimesList.add(beatTime);
                }
            }
        }
        return beatTimesList;
    }


    public void toggleMixFactor(CollageInfo cur) {
        // A null collage is ignored.
        if (null != cur) {
            MediaObject object = cur.getMediaObject();
            // The tag stores the level to restore. It is created from the media path on first use,
            // so the unmute branch always has a value to read.
            VideoOb videoOb = (VideoOb) object.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(videoOb);
            }
            // Any positive mix factor counts as audible and is set to 0. A zero factor is restored
            // from the tag; muting never touches the tag, so a second call brings the previous
            // level back.
            if (object.getMixFactor() > 0) {
                object.setMixFactor(0);
            } else {
                object.setMixFactor(videoOb.getMixFactor());
            }
        }
    }

    public void openCoverActivity(Activity activity, int index, float proportion, MediaCoverInfo info) {
        CoverActivity.startCover(activity, index, proportion, info, 615);
    }

    public MediaObject applySceneRect(Scene scene, float proportion, MediaObject object) {
        // The scene's first media is the reference whose framing is carried onto object, and an
        // empty media list fails here. Object's animation list is cleared before its show
        // rectangle is replaced.
        MediaObject mediaObject = scene.getAllMedia().get(0);
        object.setAnimationList(null);
        // If the reference is not placed by a show rectangle, a new rectangle is fitted from its
        // clip aspect and object's clip area; otherwise its show rectangle is remapped by
        // proportion. A null or empty clip rect stands for the media's full width and height.
        if (!mediaObject.isShowByRectF()) {
            RectF mediaClipRectF = mediaObject.getClipRectF();
            if (null == mediaClipRectF || mediaClipRectF.isEmpty()) {
                mediaClipRectF = new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
            }
            RectF originClipRectF = object.getClipRectF();
            if (null == originClipRectF || originClipRectF.isEmpty()) {
                originClipRectF = new RectF(0, 0, object.getWidth(), object.getHeight());
            }
            RectF toShowRect = computeShowRect(mediaClipRectF, proportion, originClipRectF);
            object.setShowRectF(toShowRect);
        } else {
            //按照比例做映射
            copyShowRect(mediaObject, proportion, object);
        }
        //同步模糊背景
        Object tag = scene.getTag();
        // A blurred background mirrors the main media, so it takes object's trim range, clip rect,
        // angle and flip type.
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) tag;
            MediaObject bg = scene.getBackground();
            if (param.getBgBlur() != -1 && bg != null) {
                bg.setTimeRange(object.getTrimStart(), object.getTrimEnd());
                bg.setClipRectF(object.getClipRectF());
                bg.setShowAngle(object.getShowAngle());
                bg.setFlipType(object.getFlipType());
            }
        }
        return null;
    }

    public void toggleMixVolume(MediaObject object, EditDataHandler editDataHandler) {
        VideoOb videoOb = (VideoOb) object.getTag();
        if (videoOb == null) {
            videoOb = VideoOb.createVideoOb(object.getMediaPath());
            object.setTag(videoOb);
        }
        if (object.getMixFactor() > 0) {
            object.setMixFactor(0);
            editDataHandler.setVolume(0);
        } else {
            if (videoOb.getMixFactor() == 0) {
                videoOb.setMixFactor(100);
            }
            object.setMixFactor(videoOb.getMixFactor());
            editDataHandler.setVolume(100);
            editDataHandler.setMediaMute(false);
        }
    }

    public void rotateScene(Scene scene, EditDragMediaView editDragMediaView, VirtualVideo virtualVideo) {
        // Each call adds 90 degrees and the angle is never wrapped, so four calls leave it at 360.
        MediaObject object = scene.getAllMedia().get(0);
        object.setShowAngle(object.getShowAngle() + 90);
        RectF coreRect = object.getCoreShowRectF();
        // An empty core rect becomes the full unit rect, so the scaling below has a nonzero size
        // to work with.
        if (coreRect.isEmpty()) {
            coreRect.set(0, 0, 1, 1);
        }
        // Preview aspect is width over height; for example, 1080 by 1920 gives 0.5625, and
        // scaleRectForPreview uses it to shrink the rect so the turned media fits.
        float playerWidth = virtualVideo.getVirtualView().getPreviewWidth() * 1.0f / virtualVideo.getVirtualView().getPreviewHeight();
        object.setShowRectF(scaleRectForPreview(coreRect, object.checkIsLandRotate(), playerWidth));
        object.refresh();
        // The drag frame takes the media angle with the opposite sign.
        editDragMediaView.setAngle(-object.getShowAngle());

        //主画面旋转时,模糊背景也一起旋转
        Object tag = scene.getTag();
        ExtSceneParam param;
        // Only an existing ExtSceneParam can have blur on, so the background is rotated and the
        // player updated only in this branch. A missing tag is created so the new angle is still
        // recorded below.
        if (tag instanceof ExtSceneParam) {
            param = (ExtSceneParam) tag;
            MediaObject background = scene.getBackground();
            if (param.getBgBlur() != -1 && background != null) {
                background.setShowAngle(object.getShowAngle());
                virtualVideo.updateScene(scene);
            }
        } else {
            param = new ExtSceneParam();
            scene.setTag(param);
        }
        //额外参数更新
        param.setAngle(object.getShowAngle());
    }

    public void toggleStickerFlip(StickerInfo stickerInfo) {
        FlipType flipType = stickerInfo.getFlipType();
        if (flipType != FlipType.FLIP_TYPE_HORIZONTAL) {
            stickerInfo.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
        } else {
            stickerInfo.setFlipType(FlipType.FLIP_TYPE_NONE);
        }
    }

    public void openTemplateEntry(Activity activity, ExportInfo exportInfo) {
        TemplateEntry.newInstance(activity, exportInfo, 618);
    }

    public void trimAllToDuration(List<Scene> scenes, EditDataHandler editDataHandler) {
        // Uses the last scene's end as the total length; an empty scene list fails inside
        // getSceneTimeRange. Items are shortened only at their end and their start is never moved.
        int[] timeRange = getSceneTimeRange(scenes.size() - 1, scenes);
        ArrayList<SoundInfo> soundInfoArrayList = editDataHandler.getAllSounds();
        int size = soundInfoArrayList.size();

        //裁剪所有音乐,录音,视频音乐被裁剪到视频结尾时间处
        for (int i = 0; i < size; i++) {
            SoundInfo soundInfo = soundInfoArrayList.get(i);
            int end = soundInfo.getEnd();
            // Sound trim and line times are both reset to run from start to the video end.
            if (end > timeRange[1]) {
                soundInfo.setTrimTime(soundInfo.getStart(), timeRange[1]);
                soundInfo.setLineTime(soundInfo.getStart(), timeRange[1]);
            }
        }

        //裁剪所有字幕,花字等
        ArrayList<WordInfoExt> wordInfoExtArrayList = editDataHandler.getWords();
        size = wordInfoExtArrayList.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt wordInfoExt = wordInfoExtArrayList.get(i);
            int end = wordInfoExt.getEnd();
            if (end > timeRange[1]) {
                wordInfoExt.setTimeline(wordInfoExt.getStart(), timeRange[1]);
            }
        }

        List<? extends WordBaseExt> captionList = editDataHandler.getCaptions();
        size = captionList.size();
        for (int i = 0; i < size; i++) {
            WordBaseExt wordBaseExt = captionList.get(i);
            int end = wordBaseExt.getEnd();
            if (end > timeRange[1]) {
                wordBaseExt.setTimeline(wordBaseExt.getStart(), timeRange[1]);
            }
        }

        //裁剪所有模板
        ArrayList<WordTemplateInfo> infoArrayList = editDataHandler.getTemplates();
        size = infoArrayList.size();
        for (int i = 0; i < size; i++) {
            WordTemplateInfo wordInfoExt = infoArrayList.get(i);
            int end = wordInfoExt.getEnd();
            if (end > timeRange[1]) {
                wordInfoExt.setTimeline(wordInfoExt.getStart(), timeRange[1]);
            }
        }

        //裁剪所有贴纸,动图
        ArrayList<StickerInfo> stickerInfoList = editDataHandler.getStickersBeforeEnd();
        size = stickerInfoList.size();
        for (int i = 0; i < size; i++) {
            StickerInfo stickerInfo = stickerInfoList.get(i);
            // Only stickers ending after the video end get a new end; their start stays as it was.
            if (stickerInfo.getEnd() > timeRange[1]) {
                stickerInfo.setStart(stickerInfo.getStart());
                stickerInfo.setEnd(timeRange[1]);
            }
        }
    }


    public Transition loadTurnPageTransition(Context context) {
        // The effect folder name is fixed, so the archive is unpacked only when that folder does
        // not exist yet. An IOException is printed and dir keeps the target path.
        String id = "-304685168";
        String dir = PathUtils.resolvePath(PathUtils.getEffectsDir(), id);
        if (!FileUtils.isExist(dir)) {
            try {
                dir = FileUtils.unzip(context, "asset://turnPages.zip", dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TransitionInfo transitionInfo = new TransitionInfo("asset://turnPages.zip", null, "翻页", dir, 0);
        transitionInfo.setJson();
        // A transition flagged as an error gives null, so callers must handle a missing turn-page
        // transition.
        Transition transition = TransitionManager.getInstance().fixTransition(context, transitionInfo);
        if (transition.isIsError()) {
            return null;
        }
        return transition;
    }


    public void bindSpeechPath(ArrayList<SoundInfo> soundInfoArrayList, WordBaseExt wordBaseExt) {
        // The sound whose id equals the word's id supplies the speech path; without a match the
        // word is left unchanged.
        SoundInfo soundInfo = findSoundById(wordBaseExt.getId(), soundInfoArrayList);
        if (soundInfo != null) {
            wordBaseExt.setSpeechPath(soundInfo.getPath());
        }
    }


    public MediaObject resetShowRect(Scene scene, int[] curTrimTime) {
        // Works on the scene's first media and clears its animation list before reading the rect.
        MediaObject object = scene.getAllMedia().get(0);
        object.setAnimationList(null);
        RectF mediaShowRectF = object.getShowRectF();
        // An empty show rect is filled in place from MediaAnimHandler using curTrimTime[0] and
        // curTrimTime[1], so curTrimTime needs at least two entries.
        if (mediaShowRectF.isEmpty()) {
            mediaShowRectF.set(MediaAnimHandler.computeShowRect(object, curTrimTime[0], curTrimTime[1]));
        }

        // Corner points are built from the rect in the order top-left, top-right, bottom-left,
        // bottom-right, which makes the point placement match the rectangle.
        object.setShowPointFs(new PointF(mediaShowRectF.left, mediaShowRectF.top),
                new PointF(mediaShowRectF.right, mediaShowRectF.top),
                new PointF(mediaShowRectF.left, mediaShowRectF.bottom),
                new PointF(mediaShowRectF.right, mediaShowRectF.bottom));
        object.refresh();
        return object;
    }

    public Scene buildSceneForMedia(Scene scene, MediaObject media, MediaObject object, FrameLayout frameLayout) {
        // The tag is cast directly, so a scene tag of any other type throws here. Blur, background
        // path and colour carry over from the old parameters; without them the defaults are no
        // blur (-1), no path and colour 0.
        ExtSceneParam oldParam = (ExtSceneParam) scene.getTag();
        Scene sc = VirtualVideo.createScene();
        ExtSceneParam param = new ExtSceneParam();
        if (oldParam != null) {
            param.setBgBlur(oldParam.getBgBlur());
            param.setBgPath(oldParam.getBgPath());
            param.setColor(oldParam.getColor());
        } else {
            param.setBgBlur(-1);
            param.setBgPath(null);
            param.setColor(0);
        }
        sc.setTag(param);
        // When the old background was made from the media being replaced, a new background is
        // built from the new object's path and sized to the frame layout with the same blur. An
        // InvalidArgumentException leaves the new scene without a background.
        if (scene.getBackground() != null && scene.getBackground().getMediaPath().equals(media.getMediaPath())) {
            try {
                MediaObject bg = new MediaObject(object.getMediaPath());
                param.setBgPath(bg.getMediaPath());
                MediaObject newMedia = object;
                Utils.copyMediaProperties(newMedia, bg, param.getBgBlur(), frameLayout.getWidth(), frameLayout.getHeight());
                sc.setBackground(bg);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // Otherwise an image background is reused when a background path is set, and the
            // background colour is used when it is not.
            if (!TextUtils.isEmpty(param.getBgPath())) {
                sc.setBackground(scene.getBackground());
            } else {
                sc.setBackground(scene.getBackgroundColor());
            }
        }
        sc.addMedia(object);
        return sc;
    }


    public void syncScenes(ArrayList<Scene> scenes, List<Scene> sc, boolean isSyncCrop, boolean isRotate, EditDragSceneHandler editDragSceneHandler) {
        // scenes and sc are walked in parallel by index, so sc must have at least as many entries.
        // Pairs with a null first media are skipped, and the first pair whose media paths differ
        // ends the whole method, leaving later scenes unsynced.
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            MediaObject cur = scene.getAllMedia().get(0);
            MediaObject other = sc.get(i).getAllMedia().get(0);
            if (cur == null || other == null) {
                continue;
            }
            if (!cur.getMediaPath().equals(other.getMediaPath())) {
                return;
            }
            Object tag = scene.getTag();
            ExtSceneParam param;
            if (tag instanceof ExtSceneParam) {
                param = (ExtSceneParam) tag;
            } else {
                param = new ExtSceneParam();
                scene.setTag(param);
            }
            // The current angle and show rect are recorded before any overwrite, so with both
            // flags false the call only refreshes the stored parameters.
            param.setAngle(cur.getShowAngle());
            param.setMediaShowRectF(cur.getShowRectF());

            // Cropping copies other's show rect into cur. When cur has animation groups, the drag
            // scene handler also applies that rect using cur's angle; the result ends up in the
            // parameters.
            if (isSyncCrop) {
                cur.setShowRectF(other.getShowRectF());
                List<AnimationGroup> list = cur.getAnimGroupList();
                if (list != null && !list.isEmpty()) {
                    editDragSceneHandler.applySceneShowRect(cur.getAngle(), other.getShowRectF());
                } else {
                    cur.setShowRectF(other.getShowRectF());
                }
                cur.refresh();
                param.setMediaShowRectF(other.getShowRectF());
            }
            // Rotation copies other's angle to the media, the parameters and a blurred background.
            if (isRotate) {
                cur.setShowAngle(other.getShowAngle());
                param.setAngle(other.getShowAngle());

                MediaObject bg = scene.getBackground();
                if (param.getBgBlur() != -1 && bg != null) {
                    bg.setShowAngle(other.getShowAngle());
                }
            }
        }
    }

    public int getProportionStringRes(float proportion) {
        // Matching uses exact float equality, so the caller must compute the proportion the same
        // way. For example, 9 * 1.0f / 16 (0.5625f) maps to proportion_9x16, while 0.56f falls
        // through to the generic edit_menu_proportion label.
        if (proportion == (9 * 1.0f / 16)) {
            return R.string.proportion_9x16;
        } else if (proportion == (3 * 1.0f / 4)) {
            return R.string.proportion_3x4;
        } else if (proportion == (1 * 1.0f / 1)) {
            return R.string.proportion_1x1;
        } else if (proportion == (4 * 1.0f / 3)) {
            return R.string.proportion_4x3;
        } else if (proportion == (16 * 1.0f / 9)) {
            return R.string.proportion_16x9;
        } else if (proportion == (2 * 1.0f / 1)) {
            return R.string.proportion_2x1;
        } else if (proportion == (5 * 1.0f / 8)) {
            return R.string.proportion_5x8;
        } else if (proportion == (2.35f / 1)) {
            return R.string.proportion_235x1;
        } else if (proportion == (1.85f / 1)) {
            return R.string.proportion_185x1;
        } else if (proportion == (6 * 1.0f / 7)) {
            return R.string.proportion_6x7;
        } else if (proportion == (2 * 1.0f / 3)) {
            return R.string.proportion_2x3;
        } else if (proportion == (3 * 1.0f / 2)) {
            return R.string.proportion_3x2;
        } else if (proportion == (3 * 1.0f / 5)) {
            return R.string.proportion_3x5;
        } else if (proportion == (5 * 1.0f / 7)) {
            return R.string.proportion_5x7;
        } else if (proportion == (4 * 1.0f / 5)) {
            return R.string.proportion_4x5;
        }

        return R.string.edit_menu_proportion;
    }

    /**
     * 布局时间轴
     *
     * @param context
     * @param duration
     * @param layoutContainer         父布局，左侧右侧均需要空闲距离
     * @param timelineView
     * @param thumbNailLineGroup
     * @param audioView
     * @param audioLineView
     * @param dataContainer
     * @param dataGroupView
     * @param dataTimeLineView
     * @param timelineScrollView
     * @param selectTimelineLength 选中时间轴选中条目的时间长度,用于计算dataTimeLineView的宽度
     */
    public void layoutTimeline(Context context, int duration, LinearLayout layoutContainer, TimelineView timelineView,
                               ThumbNailLineGroup thumbNailLineGroup,
                               AudioView audioView,
                               AudioLineView audioLineView,
                               LinearLayout dataContainer,
                               DataGroupView dataGroupView,
                               DataTimeLineView dataTimeLineView,
                               ThumbHorizontalScrollView timelineScrollView,
                               int selectTimelineLength) {
        // Line width is the duration divided by the milliseconds per thumbnail taken from
        // EditValueUtils.scale, times thumbWidth, rounded up. For example, if floatToMillis(scale)
        // is 1000 and thumbWidth is 100, 10000 ms gives 1000 px.
        int screenWidth = getScreenWidth(context);
        int lineWidth = (int) Math.ceil(1.0f * duration / Utils.floatToMillis(EditValueUtils.scale) * EditValueUtils.thumbWidth);
        // Adding a full screen width leaves half a screen of blank space, paddingLR, at each end
        // of the line.
        int totalWidth = lineWidth + screenWidth;

        timelineScrollView.setDuration(duration);
        timelineScrollView.setLineWidth(lineWidth);

        // These casts require a FrameLayout parent for the container and LinearLayout parents for
        // the rows; every row gets the same total width.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutContainer
                .getLayoutParams();
        flp.width = totalWidth;
        layoutContainer.setLayoutParams(flp);

        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) timelineView
                .getLayoutParams();
        timelineParams.width = totalWidth;
        int paddingLR = screenWidth / 2;
        timelineView.setHalf(paddingLR);
        timelineView.setLayoutParams(timelineParams);
        LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) thumbNailLineGroup.getLayoutParams();
        thumbParams.width = totalWidth;
        thumbNailLineGroup.setLayoutParams(thumbParams);
        LinearLayout.LayoutParams audioParams = (LinearLayout.LayoutParams) audioView
                .getLayoutParams();
        audioParams.width = totalWidth;
        audioView.setHalf(paddingLR);
        audioView.setLayoutParams(audioParams);
        LinearLayout.LayoutParams audioLineParams = (LinearLayout.LayoutParams) audioLineView
                .getLayoutParams();
        audioLineParams.width = totalWidth;
        audioLineView.setHalf(paddingLR);
        audioLineView.setLayoutParams(audioLineParams);
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) dataContainer
                .getLayoutParams();
        containerParams.width = totalWidth;
        dataContainer.setLayoutParams(containerParams);
        ViewGroup.LayoutParams dataGroupParams = dataGroupView.getLayoutParams();
        dataGroupParams.width = totalWidth;
        dataGroupView.setScreenWidth(screenWidth);
        dataGroupView.setLayoutParams(dataGroupParams);

        // The selected item's track width uses the same formula on selectTimelineLength, with the
        // scale used directly as seconds, plus the screen width.
        int width = (int) Math.ceil(Utils.intMillisToSeconds(selectTimelineLength) / EditValueUtils.scale
                * EditValueUtils.thumbWidth) + screenWidth;
        dataTimeLineView.updateStartX(paddingLR);
        dataTimeLineView.setWidth(width);

    }

    public Scene splitScene2(Scene scene, EditDataHandler editDataHandler, float duration, int split, EditKeyframeHandler editKeyframeHandler, int pos, List<Scene> list) {
        // The copy becomes the second part and gets a fresh identifier. It is taken before the
        // original's transition is cleared.
        Scene mSc = scene.copy();
        mSc.identifier = Utils.randomToken();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        scene.setTransition(null);
        MediaObject copyMedia = mSc.getAllMedia().get(0);

        // The theme manager is told about the split before the time ranges change.
        ThemeManager.getInstance().splitScene(editDataHandler);

        // duration is in seconds. Images give it to the first part as its intrinsic length, and
        // the copy gets split (in milliseconds, converted) minus duration; for example, split 5000
        // with duration 2 gives 2 s and 3 s. Videos cut the trim window instead: trim 1 to 9 s
        // with duration 3 becomes 1 to 4 and 4 to 9.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mediaObject.setIntrinsicDuration(duration);
            copyMedia.setIntrinsicDuration(Utils.intMillisToSeconds(split) - duration);
        } else {
            mediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimStart() + duration);
            copyMedia.setTimeRange(copyMedia.getTrimStart() + duration, copyMedia.getTrimEnd());
        }
        // Keyframes are divided between the two media after both time ranges are set.
        editKeyframeHandler.splitMediaKeyFrames(mediaObject, copyMedia);

        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) tag;
            MediaObject bg = scene.getBackground();
            float blurValue = param.getBgBlur();
            // With blur on, the original background is trimmed to the first part. The copy gets
            // its own copied background, trimmed to the second part and with audio muted, plus a
            // parameter object created if absent that carries the same blur value.
            if (blurValue != -1 && bg != null) {
                bg.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());

                param = (ExtSceneParam) mSc.getTag();
                if (param == null) {
                    param = new ExtSceneParam();
                    mSc.setTag(param);
                }
                param.setBgBlur(blurValue);
                MediaObject bgmo = bg.copy();
                bgmo.setTimeRange(copyMedia.getTrimStart(), copyMedia.getTrimEnd());
                bgmo.setAudioMute(true);
                mSc.setBackground(bgmo);
            }
        }

        // Transitions are capped at half the length of the scene they follow. For example, a 2 s
        // transition on the scene before a 3 s first part becomes 1.5 s.
        Transition transition = mSc.getTransition();
        if (transition != null) {
            transition.setDuration(Math.min(transition.getDuration(), mSc.getDuration() / 2));
            mSc.setTransition(transition);
        }

        if (pos > 0) {
            Scene preScene = list.get(pos - 1);
            transition = preScene.getTransition();
            if (transition != null) {
                transition.setDuration(Math.min(transition.getDuration(), scene.getDuration() / 2));
                preScene.setTransition(transition);
            }
        }
        return mSc;
    }

    public void selectMedia(Context context, UIConfiguration uiConfiguration, int length,
                            int maxGalleryImageNum) {
        // With a custom album the SDK handler takes over and no count limit is checked.
        if (uiConfiguration.useCustomAlbum) {
            SdkEntryHandler.getInstance().onSelectVideo(context);
        } else {
            // A limit of zero or less leaves mediaCount at -1, meaning no cap. Otherwise the
            // remaining slots are the limit minus length, and exactly 0 slots shows the alert
            // instead of opening the picker.
            int mediaCount = -1;
            if (uiConfiguration.mediaCountLimit > 0) {
                mediaCount = uiConfiguration.mediaCountLimit - length;
            }
            if (mediaCount == 0) {
                SysAlertDialog.showAlertMessage(context, null, context.getString(R.string.media_un_exceed_num, uiConfiguration.mediaCountLimit), 0);
                return;
            }
            SelectMediaActivity.startForResult(context, mediaCount, 601);

        }
    }

    public void ensureVideoTag(MediaObject object, int duration, ExtPicInfo extPicInfo) {
        // Only a missing tag is filled, and an existing tag of any type is kept. The trim start
        // and end are passed in three positions, followed by duration, extPicInfo and 1.
        if (object.getTag() == null) {
            float start = object.getTrimStart();
            float end = object.getTrimEnd();
            object.setTag(new VideoOb(start, end, start, end, start, end, duration, extPicInfo, 1));
        }
    }

    public void flipMedia(boolean isVertical, MediaObject object) {
        // The branch is chosen by isVertical XOR checkIsLandRotate(), because a quarter turn swaps
        // the screen axes. The first branch toggles the horizontal part (NONE to HORIZONTAL,
        // VERTICAL to VERTICAL_HORIZONTAL and back). The second toggles the vertical part (NONE to
        // VERTICAL, HORIZONTAL to VERTICAL_HORIZONTAL and back).
        boolean bIsLand = object.checkIsLandRotate();
        if (bIsLand ? !isVertical : isVertical) {
            if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == object.getFlipType()) {
                object.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == object.getFlipType()) {
                object.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_VERTICAL == object.getFlipType()) {
                object.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else {
                object.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
        } else {
            if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == object.getFlipType()) {
                object.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == object.getFlipType()) {
                object.setFlipType(FlipType.FLIP_TYPE_NONE);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == object.getFlipType()) {
                object.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else {
                object.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            }
        }
    }

    public void flipSceneBackground(Scene scene, MediaObject object, VirtualVideo virtualVideo) {
        //主画面翻转时,模糊背景也一起翻转
        Object tag = scene.getTag();
        // Only a blurred background copies the new flip type and triggers an update of the scene;
        // object.refresh runs either way.
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam param;
            param = (ExtSceneParam) tag;
            MediaObject bg = scene.getBackground();
            if (param.getBgBlur() != -1 && bg != null) {
                bg.setFlipType(object.getFlipType());
                virtualVideo.updateScene(scene);
            }
        }
        object.refresh();
    }

    /**
     * 按当前时间平移旧的起止时间,返回新的起止时间
     */
    public int[] calcKeyframeShift(boolean cache, TimeDataInfo timeData, TimeDataInfo cur, int timeline) {
        int[] out;
        // Both branches keep the old length (end - start) and only move the range.
        int start = timeData.getOldStart();
        int end = timeData.getOldEnd();
        if (cache) {
            // With cache the range is moved so it starts at timeline; for example, old 2000 to
            // 5000 at timeline 3000 gives sp -1000 and a result of 3000 to 6000.
            int sp = start - timeline;
            start -= sp;
            end -= sp;
        } else {
            // Without cache a timeline less than 100 past the item's timeline start gives null.
            // Otherwise the range is moved so it ends at timeline; for example, old 2000 to 5000
            // at timeline 7000 becomes 4000 to 7000.
            if (timeline < (cur.getTimelineStart() + 100)) {
                return null;
            }
            int sp = timeline - end;
            start += sp;
            end += sp;
        }
        out = new int[]{start, end};
        return out;
    }

    public RectF fitMediaToRatio(MediaObject object, int width, int height, float ratio, Scene scene) {
        RectF rectF = new RectF();
        RectF clipRectF = object.getClipRectF();
        float widthRatio;
        // Aspect comes from the clip rect when one is set, otherwise from the media's full width
        // and height.
        if (null != clipRectF && !clipRectF.isEmpty()) {
            widthRatio = clipRectF.width() / clipRectF.height();
        } else {
            widthRatio = object.getWidth() * 1.0f / object.getHeight();
        }
        // Media wider than ratio keep full width and are centred vertically. For example, 16:9
        // (1.778) into ratio 1 gives ff 0.5625, top 0.21875 and bottom 0.78125; narrower media get
        // the same treatment across the width.
        if (widthRatio > ratio) {
            float ff = ratio / widthRatio;
            rectF.set(0, (1 - ff) / 2, 1, (ff + 1) / 2);
        } else {
            float ff = widthRatio / ratio;
            rectF.set((1 - ff) / 2, 0, (ff + 1) / 2, 1);
        }
        // Angle, free corner points and animations are reset, so the media is placed only by the
        // new rectangle.
        object.setShowAngle(0);
        object.setShowPointFs(null, null, null, null);
        object.setShowRectF(rectF);
        object.setAnimationList(null);

        object.refresh();
        Object tag = scene.getTag();
        ExtSceneParam param;
        if (tag instanceof ExtSceneParam) {
            param = (ExtSceneParam) tag;
        } else {
            param = new ExtSceneParam();
            scene.setTag(param);
        }
        // The scene parameters get angle 0 and the same unit rect, creating the tag if it is
        // missing.
        param.setAngle(0);
        param.setMediaShowRectF(rectF);
        // The unit rect is scaled to pixels; with the example above and height 1000, the result
        // spans 218.75 to 781.25 vertically.
        return new RectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
    }


    public void updateShowRect(RectF screenSize, RectF screenRectF, RectF videoSizeRectF, float ratio, View dragFrameView, MediaObject curMediaObject, MediaObject object2) {
        // The mode is read from object2. In the non-rect path the fitted rect is written to
        // curMediaObject; in the rect path screenRectF is remapped into object2.
        if (!object2.isShowByRectF()) {
            curMediaObject.setShowRectF(computeShowRect(videoSizeRectF, ratio, screenSize));
        } else {
            //按照比例做映射
            object2.setShowRectF(mapShowRect(screenRectF, videoSizeRectF, ratio, screenSize));
        }
    }


    public void extractMusicFromAlbum(Context context, Intent data, int curStart, int curEnd, ExtractMusicCallback callback) {
        // Without the album_result extra the callback gets null at once. Only the first selected
        // path is used.
        ArrayList<String> selectPath = data.getStringArrayListExtra("album_result");
        if (null == selectPath) {
            callback.onResult(null);
            return;
        }
        try {
            MediaObject media = new MediaObject(selectPath.get(0));
            // Media without an audio track shows an alert and reports null.
            if (!media.isHasAudio()) {
                Utils.showAlertResId(context, R.string.video_no_audio);
                callback.onResult(null);
                return;
            }
            // The loading dialog appears only when the context implements ILoading, and both
            // extraction outcomes dismiss it the same way.
            if (context instanceof ILoading) {
                ((ILoading) context).showDialog(context.getString(R.string.vemultitrack_import_media));
            }
            ExtractAudioHelper extractAudioHelper = new ExtractAudioHelper(context, new ExtractAudioHelper.Callback() {
                @Override
                public void onSuccess(String path) {
                    if (context instanceof ILoading) {
                        ((ILoading) context).dismiss2();
                    }
                    // The file name is everything after the last slash of the extracted path.
                    final String name = path.substring(path.lastIndexOf("/") + 1);
                    SoundInfo soundInfo = new SoundInfo();
                    soundInfo.setName(name);
                    soundInfo.setTrimStart(0);
                    // The trim length is the media duration capped to the space between curStart
                    // and curEnd. For example, 30000 ms with curStart 5000 and curEnd 20000
                    // becomes 15000.
                    int ed = Utils.floatToMillis(media.getDuration());
                    ed = ed + curStart > curEnd ? curEnd - curStart : ed;
                    soundInfo.setTrimEnd(ed);
                    // The timeline end is curStart plus the trim length, capped at curEnd; for the
                    // example above it is 20000.
                    ed = curStart + (soundInfo.getTrimEnd() - soundInfo.getTrimStart());
                    ed = ed > curEnd ? curEnd : ed;
                    soundInfo.setStart(curStart);
                    soundInfo.setEnd(ed);
                    soundInfo.setId(Utils.getMillisSuffix());
                    soundInfo.setPath(path);
                    callback.onResult(soundInfo);
                }

                @Override
                public void failed(String msg) {
                    if (context instanceof ILoading) {
                        ((ILoading) context).dismiss2();
                    }
                    callback.onResult(null);
                }
            });
            extractAudioHelper.extract(media.getMediaPath());


        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public interface ExtractMusicCallback {
        void onResult(SoundInfo info);
    }

    /**
     * 根据音乐标识查询音乐
     *
     * @param id
     * @return
     */
    public final SoundInfo findSoundById(int id, List<SoundInfo> list) {
        // A null or empty list gives null; otherwise the first sound with a matching id wins.
        if (list == null || list.size() == 0)
            return null;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SoundInfo soundInfo = list.get(i);
            if (soundInfo.getId() == id) {
                return soundInfo;
            }
        }
        return null;
    }

    public void fixPreviewResources(Context context, EditDataHandler editDataHandler, float v, int[] rect, BaseVirtual.Size s, IFixPreviewListener listener) {
        MediaCoverInfo info = editDataHandler.getCoverInfo();
        // Without cover info the listener completes at once on the calling thread.
        if (info == null) {
            listener.onComplete();
            return;
        }
        // The cover resources are fixed in onBackground, and the listener is notified only in
        // onEnd, after that work.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                info.onFixResources(context, v, rect, s);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                listener.onComplete();
            }
        });
    }


    public void replacePipMedia(ArrayList<ExtEffectInfo> mEffectList, MediaObject mediaObject, CollageInfo next) {
        if (mEffectList != null && mEffectList.size() > 0) {
            // Each effect with a picture-in-picture media is checked. If it has an EffectsTag, the
            // tag's pip id is matched; if not, the media's own id is. A match with next's id swaps
            // in mediaObject.
            for (EffectInfo effectInfo : mEffectList) {
                MediaObject object = ((ExtEffectInfo) effectInfo).getPIPMediaobject();
                if (object != null) {
                    EffectsTag tag = (EffectsTag) effectInfo.getTag();
                    if (tag == null) {
                        if (object.getId() == next.getId()) {
                            effectInfo.setPIPMediaobject(mediaObject);
                        }

                    } else {
                        if (tag.getPipId() == next.getId()) {
                            effectInfo.setPIPMediaobject(mediaObject);
                        }
                    }
                }
            }
        }
    }

    public void updateShowRectF(RectF fRect, RectF oldRect, float oldRatio, MediaObject mo) {
        // A media not placed by rectangle gets a rect fitted from fRect; otherwise its current
        // show rect is remapped from oldRect's aspect.
        if (!mo.isShowByRectF()) {
            mo.setShowRectF(computeShowRect(fRect, oldRatio, oldRect));
        } else {
            //按照比例做映射
            mo.setShowRectF(mapShowRect(mo.getShowRectF(), fRect, oldRatio, oldRect));
        }

    }

    public RectF scaleRectForPreview(RectF coreRect, boolean isMediaLandscape, float previewRatio) {
        //预览时旋转时按照固定预览值旋转展示
        float height = 1080f / previewRatio;
        RectF mediaLandRect = new RectF(coreRect.left * 1080, coreRect.top * height, coreRect.right * 1080, coreRect.bottom * height);
        float scale;
        // When the media shows sideways, its width must fit the preview height and its height the
        // preview width. For the 1080 by 1920 example that gives min(1080/1920, 1920/1080) =
        // 0.5625; upright it gives min(1, 1) = 1.
        if (isMediaLandscape) {
            scale = Math.min(1080f / mediaLandRect.height(), height / mediaLandRect.width());
        } else {
            scale = Math.min(1080f / mediaLandRect.width(), height / mediaLandRect.height());
        }
        return MiscUtils.zoomRectF(coreRect, scale, scale);
    }

    /**
     * 配置图片素材默认信息
     *
     * @param object
     */
    public void configureImageMedia(MediaObject object) {
        object.setClearImageDefaultAnimation(true);
        object.setBackgroundVisible(false);
        object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
    }


    public final RectF computeShowRect(RectF coreRect, float proportion, RectF refRect) {
        RectF rectF = new RectF();
        // MiscUtils.fixShowRectF fills rectF for coreRect's aspect inside a 1080 by
        // 1080/proportion frame, for example 1080 by 1920 at 0.5625. mapShowRect then fits refRect
        // into that area.
        float aspectRatio = coreRect.width() / coreRect.height();
        MiscUtils.fixShowRectF(aspectRatio, 1080, (int) (1080 / proportion), rectF);
        return mapShowRect(rectF, coreRect, proportion, refRect);
    }


    public final RectF mapShowRect(RectF lsRect, RectF coreRect, float proportion, RectF refRect) {
        // The fitted aspect is refRect's; lsRect is copied, so the caller's rect is not changed.
        float aspectRatio = refRect.width() / refRect.height();
        Rect cropRect = new Rect();
        final RectF showRectF = new RectF();
        // Working frame is 1000 wide and 1000/proportion high, truncated to int, for example 1777
        // at proportion 0.5625.
        int showWidth = 1000;
        int showHeight = (int) (showWidth / proportion);
        RectF rawShowRectF = new RectF(lsRect);
        // An empty lsRect means the whole frame is fitted to refRect's aspect; otherwise the unit
        // rect is scaled into frame pixels, truncating each edge.
        if (rawShowRectF.isEmpty()) {
            MiscUtils.fixShowRect(aspectRatio, showWidth, showHeight, cropRect);
            showRectF.set(cropRect);
        } else {
            //可能由于比例不同,所以需要换算一次
            int vw = (int) (showWidth * rawShowRectF.left);
            int vh = (int) (showHeight * rawShowRectF.top);
            int vw1 = (int) (showWidth * rawShowRectF.right);
            int vh1 = (int) (showHeight * rawShowRectF.bottom);
            showRectF.set(vw, vh, vw1, vh1);
        }

        // cropRect is fitted inside showRectF and given relative to its corner, so its left and
        // top are added as an offset.
        RectF cropRectF = new RectF(showRectF);
        MiscUtils.fixShowRect(aspectRatio, (int) cropRectF.width(), (int) cropRectF.height(), cropRect);
        cropRectF.left += cropRect.left;
        cropRectF.top += cropRect.top;
        cropRectF.right = cropRectF.left + cropRect.width();
        cropRectF.bottom = cropRectF.top + cropRect.height();

        //根据原素材的比例,重新适配显示比例
        float oldRatio = coreRect.width() / coreRect.height();
        float maxRatio = 1;
        if (aspectRatio < oldRatio) {
            //如果原先更窄,则用原始的尺寸来做矫正
            maxRatio = showRectF.width() / cropRectF.width();
        }

        Matrix matrix = new Matrix();
        matrix.postScale(maxRatio, maxRatio, cropRectF.centerX(), cropRectF.centerY());
        RectF rectF = new RectF();
        matrix.mapRect(rectF, cropRectF);

        // Dividing by the frame size turns the pixels back into unit coordinates.
        rectF.left /= showWidth;
        rectF.top /= showHeight;
        rectF.right /= showWidth;
        rectF.bottom /= showHeight;
        return rectF;

    }


    public final void copyShowRect(MediaObject object, float proportion, MediaObject mediaObject) {
        //按照比例做映射
        RectF clipRectF = object.getClipRectF();
        if (null == clipRectF || clipRectF.isEmpty()) {
            clipRectF = new RectF(0, 0, object.getWidth(), object.getHeight());
        }
        RectF originClipRectF = mediaObject.getClipRectF();
        if (null == originClipRectF || originClipRectF.isEmpty()) {
            originClipRectF = new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
        }
        RectF showRectF = mapShowRect(object.getShowRectF(), clipRectF, proportion, originClipRectF);
        mediaObject.setShowRectF(showRectF);
    }

    public void refreshKeyframes(TimeDataInfo timeData) {
        Object component = timeData.getData();
        // The data type selects the keyframe routine; any other type leaves the data unchanged.
        if (component instanceof CollageInfo) {
            MediaObject mo = ((CollageInfo) component).getMediaObject();
            EditKeyframeHandler.scaleMediaKeyFrames(mo);
        } else if (component instanceof StickerInfo) {
            StickerInfo stickerInfo = (StickerInfo) component;
            EditKeyframeHandler.scaleStickerKeyFrames(stickerInfo);
        } else if (component instanceof SoundInfo) {
            EditKeyframeHandler.clipSoundMixPoints((SoundInfo) component);
        } else if (component instanceof WordInfoExt) {
            EditKeyframeHandler.scaleWordKeyFrames((WordInfoExt) component);
        } else if (component instanceof WordTemplateInfo) {
            EditKeyframeHandler.scaleTemplateKeyFrames((WordTemplateInfo) component);
        }
    }


    public final int getScreenWidth(Context context) {
        // For apps targeting API level 35 (Android 15) or later when running on devices with Android 15 (API level 35) or later,
        // the app is drawn edge-to-edge by default.
        int targetSdk = CoreUtils.getTargetSdk();
        // Edge-to-edge drawing needs both a target of 35 or higher and a device at API 35 or
        // higher.
        boolean isEdgeToEdge = targetSdk >= 35;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && isEdgeToEdge) {
            // That path casts context to Activity and measures the visible display frame of the
            // content view; all other cases use the display metrics width.
            View contentView = ((Activity) context).findViewById(android.R.id.content);
            Rect visibleFrame = new Rect();
            contentView.getWindowVisibleDisplayFrame(visibleFrame);
            return visibleFrame.width();
        } else {
            return CoreUtils.getMetrics(context).widthPixels;
        }
    }


    public int getSceneIndexAtProgress(int time, List<Scene> scenes, ThumbHorizontalScrollView hs) {
        //如果当前还未播放到时,可以根据滑动定住当前片段
        int size = scenes.size();
        int sceneIndex = 0;
        int index = size > 0 ? size - 1 : 0;
        // When time is 0, a nonzero scroll progress is used instead, so the scene under the
        // scroller is found before playback starts.
        if (time == 0 && hs != null) {
            int target = hs.getProgress();
            if (target != 0) {
                time = target;
            }
        }
        // Scene lengths are summed in milliseconds, and the first scene whose running end reaches
        // time is chosen, so a boundary counts toward the earlier scene. For example, with lengths
        // 2000, 3000 and 4000, both 4000 and 5000 give index 1, and any time past 9000 gives the
        // last index.
        for (int i = 0; i < size; i++) {
            sceneIndex += Utils.floatToMillis(scenes.get(i).getDuration());
            if (time <= sceneIndex) {
                index = i;
                break;
            }
        }
        // An empty list gives min(0, -1), so the result is -1.
        index = Math.min(index, size - 1);
        return index;
    }

    /**
     * 根据片段索引获取对应片段的开始和结束时间
     *
     * @param sceneIndex
     * @param scenes
     * @return
     */
    public int[] getSceneTimeRange(int sceneIndex, List<Scene> scenes) {
        // An out-of-range index is clamped, so 7 with three scenes acts as 2; an empty list fails
        // at scenes.get.
        sceneIndex = Math.max(0, Math.min(sceneIndex, scenes.size() - 1));
        int start = 0;
        // The start is the sum of all earlier lengths. With lengths 2000, 3000 and 4000, index 2
        // gives 5000 to 9000.
        for (int i = 0; i < sceneIndex; i++) {
            float v = scenes.get(i).getDuration();
            start += Utils.floatToMillis(v);
        }
        int[] times = new int[2];
        int end = Utils.floatToMillis(scenes.get(sceneIndex).getDuration());
        end = start + end;
        times[0] = start;
        times[1] = end;
        return times;
    }


    public float normalizeProportion(float proportion) {
        // Only the five listed ratios, compared with exact float equality, are returned unchanged;
        // anything else gives 0.
        if (proportion == (9 * 1.0f / 16) ||
                proportion == (3 * 1.0f / 4) ||
                proportion == (1 * 1.0f / 1) ||
                proportion == (4 * 1.0f / 3) ||
                proportion == (16 * 1.0f / 9)) {
            return proportion;
        } else {
            return 0;
        }
    }


    public void setupDragView(MediaObject mediaObject, View container, EditDragMediaView dragFrameView, Callback callback) {
        int w = container.getWidth();
        int h = container.getHeight();

        // Media without a VideoOb tag are skipped, so the VideoOb cast at the end holds.
        if (!(mediaObject.getTag() instanceof VideoOb)) {
            return;
        }

        // Animated media hand control to the callback and leave the drag frame untouched.
        List<AnimationGroup> list = mediaObject.getAnimGroupList();
        if (list != null && list.size() > 0) {
            callback.onHasAnimation();
            return;
        }
        // An empty show rect is replaced by the full unit rect and stored before being scaled to
        // container pixels.
        if (mediaObject.isShowByRectF()) {
            RectF showRect = mediaObject.getShowRectF();
            if (showRect.isEmpty()) {
                showRect = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(showRect);
                mediaObject.refresh();
            }
            RectF toShow = new RectF(showRect.left * w, showRect.top * h, showRect.right * w, showRect.bottom * h);
            dragFrameView.setData(toShow, -mediaObject.getShowAngle());
        } else {
            // Free corner points are passed clockwise (top-left, top-right, bottom-right,
            // bottom-left) and scaled to container pixels.
            ArrayList<PointF> rects = new ArrayList<>();
            rects.add(new PointF(mediaObject.getLt().x * w, mediaObject.getLt().y * h));//lt
            rects.add(new PointF(mediaObject.getRt().x * w, mediaObject.getRt().y * h));//rt
            rects.add(new PointF(mediaObject.getRb().x * w, mediaObject.getRb().y * h));//rb
            rects.add(new PointF(mediaObject.getLb().x * w, mediaObject.getLb().y * h));//lb
            dragFrameView.setData(rects, -mediaObject.getShowAngle());
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        dragFrameView.setImportMorph(videoOb.isImportMorph());
    }

    public void updateDragView(MediaObject object, FrameLayout mRlVideo, EditDragMediaView dragFrameView) {
        int w = mRlVideo.getWidth();
        int h = mRlVideo.getHeight();
        if (object.isShowByRectF()) {
            // The rect from MediaAnimHandler is only a fallback. An empty result resets the media
            // to the full unit rect; otherwise a non-empty stored show rect takes precedence over
            // the computed one.
            RectF showRect = MediaAnimHandler.computeShowRect(object, w, h);
            if (showRect.isEmpty()) {
                showRect = new RectF(0, 0, 1, 1);
                object.setShowRectF(showRect);
                object.refresh();
            } else {
                RectF area = object.getShowRectF();
                if (null != area && !area.isEmpty()) {
                    showRect = area;
                }
            }
            RectF toShow = new RectF(showRect.left * w, showRect.top * h, showRect.right * w, showRect.bottom * h);
            dragFrameView.setData(toShow, -object.getShowAngle());
        } else {
            ArrayList<PointF> rects = new ArrayList<>();
            rects.add(new PointF(object.getLt().x * w, object.getLt().y * h));//lt
            rects.add(new PointF(object.getRt().x * w, object.getRt().y * h));//rt
            rects.add(new PointF(object.getRb().x * w, object.getRb().y * h));//rb
            rects.add(new PointF(object.getLb().x * w, object.getLb().y * h));//lb
            dragFrameView.setData(rects, -object.getShowAngle());
        }

        // Import morph is set only when a tag exists, and that tag is cast to VideoOb.
        if (object.getTag() != null) {
            VideoOb videoOb = (VideoOb) object.getTag();
            dragFrameView.setImportMorph(videoOb.isImportMorph());
        }
    }


    /**
     * 创建声音对象
     *
     * @param mo
     * @param start
     * @param end
     * @return
     */
    public SoundInfo createSoundInfo(MediaObject mo, int start, int end) {

        SoundInfo soundInfo = new SoundInfo();
        String mediaPath = mo.getMediaPath();
        // The sound takes its name from the file name of the media path.
        String name = new File(mediaPath).getName();
        soundInfo.setName(name);
        soundInfo.setSpeed(mo.getSpeed());

        //变速数据
        Object tag = mo.getTag();
        // The VideoOb's curve info gets the media's current speed points before a copy is stored.
        // The tag's own curve object is updated too, and the sound gets a separate copy.
        if (tag instanceof VideoOb) {
            CurveInfo curveInfo = ((VideoOb) tag).getCurveInfo();
            if (curveInfo != null) {
                curveInfo.setSpeedPoint(mo.getSpeedCurvePoints());
                soundInfo.setCurveInfo(curveInfo.copy());
            }
        }
        // The media's trim times are converted to milliseconds, while start and end are timeline
        // values in milliseconds taken as given.
        soundInfo.setTrimStart(Utils.floatToMillis(mo.getTrimStart()));
        soundInfo.setTrimEnd(Utils.floatToMillis(mo.getTrimEnd()));
        soundInfo.setStart(start);
        soundInfo.setEnd(end);
        int id = Utils.getMillisSuffix();
        soundInfo.setId(id);
        soundInfo.setPath(mediaPath);
        soundInfo.setMusicFilterType(mo.getMusicFilterType());

        // 音乐淡入淡出
        soundInfo.setAudioFadeIn(mo.getAudioFadeIn());
        soundInfo.setAudioFadeOut(mo.getAudioFadeOut());
        soundInfo.setMixFactor(mo.getMixFactor());
        return soundInfo;
    }
}
