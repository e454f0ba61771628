package com.pelvovik.activity;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragLibraryView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.RestoreShortVideoHelper;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.helper.PipHelper;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.dalrivio.helper.UriUtils;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, IEditListener,
        IMediaSelector, IStateCallBack, MediaListAdapter.IAdapterListener, ILoading,
        Callback, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener,
        ISelect, IGlobalCallback {
    public final boolean canEdit;
    public HorizontalEditMenuView adjustMenuView;
    public RelativeLayout bottomBarLayout;
    public DragLibraryView dragLibraryView;
    public AudioView audioView;
    public DataGroupView dataGroupView;
    public ImageView iconView;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public boolean isEditing;


    /**
     * 特效
     */
    public EffectInfo effectInfo;
    /**
     * 裁剪
     */
    public CropFragment cropFragment;
    public int selectedSceneIndex;

    public List sceneList;
    public ThumbHorizontalScrollView thumbScrollView;
    public ThumbNailLineGroup thumbNailGroup;
    public LinearLayout dataLayout;
    public EditDataHandler dataHandler;
    public EditDragHandler dragHandler;
    public ImageView playImage;
    public FrameLayout previewContainer;
    public EditKeyframeHandler keyframeHandler;
    public EditDragMediaView dragMediaView;
    public BaseVirtual.Size videoSize;
    public ExportConfiguration exportConfig;
    public PadCoverFragment coverFragment;
    public Handler uiHandler;
    public View rootView;
    public ImageView backButton;
    public TextView timeText;
    public LinearLayout bottomMenuLayout;

    public boolean fullScreenEnabled;

    public boolean containerHidden;

    public int editMode;

    public final ArrayList animList;
    /**
     * 特效是否开启
     */
    public boolean effectActive;

    public boolean effectPending;
    /**
     * 应用特效的位置开始时间
     */
    public int effectStartPos;
    public int effectEndPos;
    public EditMenuHandler editMenuHandler;
    public LinearLayout lockLayout;
    public int totalDuration;
    public final int maxClipDuration;
    public final int maxSceneCount;
    public final int baseWidth;

    @Override
    public void onKeyframeOrZoom() {
        int displayMode = dataHandler.getDisplayMode();
        if (dataGroupView != null && dataLayout.getVisibility() == View.VISIBLE) {
            TimeDataInfo<Object> current = dataGroupView.getCurrentData();
            if (current != null) {
                Object obj = current.getData();
                if (obj instanceof CollageInfo) {
                    EditKeyframeHandler.applyMediaKeyFrames(((CollageInfo) obj).getMediaObject());
                } else if (obj instanceof StickerInfo) {
                    EditKeyframeHandler.scaleStickerKeyFrames(((StickerInfo) obj));
                } else if (obj instanceof SoundInfo) {
                    EditKeyframeHandler.trimSoundMixPoints(((SoundInfo) obj));
                } else if (obj instanceof WordInfoExt) {
                    EditKeyframeHandler.scaleWordKeyFrames(((WordInfoExt) obj));
                } else if (obj instanceof WordTemplateInfo) {
                    EditKeyframeHandler.scaleTemplateKeyFrames((WordTemplateInfo) obj);
                }
            }
            // Restarted even when nothing is selected; the selection is restored only for a
            // non-null item.
            dataGroupView.start(dataHandler, current);
            if (current != null)
                dataGroupView.setSelectId(current.getId(), false);

        } else {

            // Outside the data group, keyframes and zoom are refreshed only in mode 1.
            if (displayMode == 1) {
                refreshKeyframes(true);
                thumbNailGroup.zoomChange();
            }
        }
    }

    @Override
    public void setSpeedEnabled(boolean z) {
        if (z) {
            // Assumes the group view has a current item. The callback may arrive off the UI
            // thread, so the mode is checked again and the redraw is posted.
            ThumbNailPIPDownUtils.getInstance().loadThumbs(this, dataHandler.getCollages(), dataGroupView.getCurrentData().getIndex(), () -> {
                if (dataGroupView != null && dataHandler.getDisplayMode() == 5) {
                    runOnUiThread(() -> dataGroupView.invalidate());
                }
            });
            int layer = dataGroupView.getIndex();
            dataGroupView.setIndex(layer);
            editMenuHandler.setPipLayer(layer);
        } else {
            setPreviewVisible(true);
        }
    }

    @Override
    public Scene getCurrentScene() {
        int index = getCurrentSceneIndex();
        // No range check: an index outside sceneList throws.
        return (Scene) sceneList.get(index);
    }

    @Override
    public void setDragMediaVisible(boolean z) {
        // Inverted flag: true hides the drag view and false shows it.
        dragMediaView.setVisibility(z ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLevel2(int level) {
        dataGroupView.setSelectId(level);
        // In mode 5 the menu follows the picture-in-picture layer of the newly selected item, and
        // the drag selection is cleared.
        if (dataHandler.getDisplayMode() == 5) {
            TimeDataInfo<Object> current = dataGroupView.getCurrentData();
            if (current != null) {
                editMenuHandler.setPipLayer(current.getIndex());
                dragHandler.clearCurrent();
            }
        }

    }

    @Override
    public LoadingDialog getLoadingDialog(String message) {
        return showLoadingDialog(message, null);
    }

    @Override
    public LinearLayout getLockLayout() {
        // Looked up once, on first request.
        if (lockLayout == null) {
            lockLayout = (LinearLayout) findViewById(R.id.ll_lock);
        }
        return lockLayout;
    }

    @Override
    public void onCancel() {
    }

    public final void initGalleryFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "video_thumbnails");
        // The thumbnail memory cache takes a tenth of the share that ImageCache allows.
        cacheParams.setMemCacheSizePercent(0.1F);
        GalleryImageFetcher fetcher = new GalleryImageFetcher(this,
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        fetcher.setLoadingImage(R.drawable.ve_default);
        fetcher.addImageCache(this, cacheParams);
        dragLibraryView.setGalleryImageFetcher(fetcher);
    }

    public final MediaObject createMediaObject(ImageItem item) {
        String dataPath = item.image.getDataPath();
        try {
            // Returns null on failure, after a dialog that says "unsupported" when the file exists
            // and "not found" otherwise.
            return new MediaObject(this, dataPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            String filePath = UriUtils.getFilePath(this, dataPath);
            SysAlertDialog.showMessageDialog(this, null,
                    getString(FileUtils.isExist(this, dataPath)
                            ? R.string.vemultitrack_unsupport_video_o_photo
                            : R.string.vemultitrack_file_not_found, filePath), 0);
            return null;
        }
    }

    public final void loadScenes(VirtualVideo video, boolean reload) {
        for (Scene scene : (List<Scene>) sceneList) {
            video.addScene(scene);
            ((MediaObject) scene.getAllMedia().get(0)).setClearImageDefaultAnimation(true);
            scene.getDuration();
        }
        DataManager.loadPreview(video, dataHandler, 0, reload);
        AnalyzerManager.getInstance().extraMedia(sceneList, reload);
    }

    public final void restoreEditViews() {
        if (containerHidden) {
            findView(R.id.linear_container).setVisibility(View.VISIBLE);
        }
        if (fullScreenEnabled) {
            fullScreenEnabled = false;
            updatePreviewLayout(false, false);
            // Mode 1 restores the media drag view and mode 5 the picture-in-picture one. Both
            // happen only when leaving full screen.
            if (dataHandler.getDisplayMode() == 1) {
                findView(R.id.drag_media).setVisibility(View.VISIBLE);
                return;
            }
            if (dataHandler.getDisplayMode() == 5) {
                findView(R.id.drag_pip).setVisibility(View.VISIBLE);
            }
        }
    }

    public final void restoreDraft() {
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        if (shortVideoInfoImp != null && shortVideoInfoImp.isAfreshApply()) {
            // Posted so the container has been laid out and reports its real size before stickers
            // are rescaled.
            previewContainer.post(() -> {
                int width = previewContainer.getWidth();
                int height = previewContainer.getHeight();
                ArrayList stickers = dataHandler.getStickerList();
                if (stickers != null && stickers.size() > 0) {
                    // 按新的预览尺寸重新换算贴纸位置
                    for (StickerInfo info : (ArrayList<StickerInfo>) stickers) {
                        info.removeListLiteObject(virtualVideo);
                        RectF rect = new RectF(info.getRectOriginal());
                        float parentWidth = width;
                        float parentHeight = height;
                        // Each edge is rescaled from the old parent size to the new one. A left of
                        // 100 in a 1000-wide parent becomes 150 in a 1500-wide container.
                        info.setRectOriginal(new RectF(rect.left / info.getParentWidth() * parentWidth,
                                rect.top / info.getParentHeight() * parentHeight,
                                rect.right / info.getParentWidth() * parentWidth,
                                rect.bottom / info.getParentHeight() * parentHeight));
                        info.setParent(parentWidth, parentHeight);
                    }
                    new StickerExportHandler(this, stickers, width, height).export(virtualVideo);
                }
            });
            // Cleared at once, before the posted rescale runs, so the rescale is scheduled only
            // once.
            shortVideoInfoImp.setAfreshApply(false);
        }
        // A backup recovery restores everything on a pool thread and returns. The word restoration
        // below is then skipped, and onEnd decides between downloading and finishing.
        if (shortVideoInfoImp != null && shortVideoInfoImp.isBackupRecover()) {
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    int width = PadEditActivity.getPreviewFrame(PadEditActivity.this).getWidth();
                    int height = PadEditActivity.getPreviewFrame(PadEditActivity.this).getHeight();
                    CommonStyleUtils.setPreviewSize(width, height);
                    RestoreShortVideoHelper helper = new RestoreShortVideoHelper();
                    PadEditActivity activity = PadEditActivity.this;
                    helper.restore(activity, PadEditActivity.getVirtualVideo(activity),
                            PadEditActivity.getVideoView(PadEditActivity.this),
                            PadEditActivity.getEditDataHandler(PadEditActivity.this).getEditData(),
                            PadEditActivity.getSceneList(PadEditActivity.this),
                            PadEditActivity.getVideoView(PadEditActivity.this).getPreviewWidth(),
                            PadEditActivity.getVideoView(PadEditActivity.this).getPreviewHeight(),
                            width, height, false);
                    ArrayList words = PadEditActivity.getEditDataHandler(PadEditActivity.this).getWordList();
                    if (words != null && words.size() > 0) {
                        for (WordInfoExt ext : (ArrayList<WordInfoExt>) words) {
                            AnimInfo recoverInAnim = ext.getRecoverInAnim();
                            if (recoverInAnim != null && !recoverInAnim.isDownloaded()) {
                                // Only animations not yet downloaded are queued.
                                PadEditActivity.getPendingAnims(PadEditActivity.this).add(recoverInAnim);
                            }
                            AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                            if (recoverOutAnim != null && !recoverOutAnim.isDownloaded()) {
                                PadEditActivity.getPendingAnims(PadEditActivity.this).add(recoverOutAnim);
                            }
                        }
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    PadEditActivity.setRecovered(PadEditActivity.this, true);
                    // Downloads start only when animations are pending and the network check is
                    // nonzero. Otherwise the progress is reset and the restore finishes right
                    // away.
                    if (PadEditActivity.getPendingAnims(PadEditActivity.this).size() > 0
                            && CoreUtils.checkNetworkInfo(PadEditActivity.this) != 0) {
                        PadEditActivity.startAnimDownload(PadEditActivity.this);
                        return;
                    }
                    PadEditActivity.setDownloadProgress(PadEditActivity.this, 0);
                    PadEditActivity.finishRestore(PadEditActivity.this);
                }
            });
            return;
        }
        ArrayList words = dataHandler.getWordList();
        if (words != null && words.size() > 0) {
            for (WordInfoExt ext : (ArrayList<WordInfoExt>) words) {
                ext.setVirtualVideo(virtualVideo, videoView);
                // Only words with isFontSize set get their bubble and caption rebuilt.
                if (ext.isFontSize()) {
                    ext.recoverBubble();
                    ext.registeredCaption();
                    ext.getCaption().refresh(false, true);
                }
                AnimInfo recoverInAnim = ext.getRecoverInAnim();
                if (recoverInAnim != null && !recoverInAnim.isDownloaded()) {
                    animList.add(recoverInAnim);
                }
                AnimInfo recoverOutAnim = ext.getRecoverOutAnim();
                if (recoverOutAnim != null && !recoverOutAnim.isDownloaded()) {
                    animList.add(recoverOutAnim);
                }
            }
        }
        // Same rule as the recovery path: without network, restoring finishes without the missing
        // animations.
        if (animList.size() > 0 && CoreUtils.checkNetworkInfo(this) != 0) {
            downloadAnims();
            return;
        }
        onRestoreFinished();
    }

    public final void addAudioFromMedia(MediaObject media) {
        String audioPath = media.getMediaPath();
        if (!media.isHasAudio()) {
            showToastText(getString(R.string.video_no_audio));
            return;
        }
        // Takes the text after the last "/". With no slash, lastIndexOf gives -1 and the whole
        // path is used.
        String name = audioPath.substring(audioPath.lastIndexOf("/") + 1);
        SoundInfo sound = new SoundInfo();
        sound.setName(name);
        sound.setTrimStart(0);
        sound.setTrimEnd(Utils.floatToMillis(media.getDuration()));
        int start = thumbScrollView.getProgress();
        sound.setStart(start);
        // Only the timeline end is clamped; the trim keeps the full audio length. Progress 50000
        // with 20000 ms of audio and totalDuration 60000 gives end 60000, not 70000.
        int end = start + sound.getTrimEnd() - sound.getTrimStart();
        if (end > totalDuration) {
            end = totalDuration;
        }
        sound.setEnd(end);
        sound.setId(Utils.getMillisSuffix());
        sound.setPath(audioPath);
        dataHandler.addMusicWithUndo(sound, true);
        refreshAtPosition(false);
    }

    public final void addPip(MediaObject media, int position) {
        // The 1.0F factor forces float division for the aspect ratio, e.g. 1920x1080 gives about
        // 1.78.
        media.setShowRectF(PipHelper.getDefaultShowRect(previewContainer, media.getWidth() * 1.0F / media.getHeight()));
        media.setBlendEnabled(true);
        // The picture-in-picture clip may not run past the end of the last scene. If that scene
        // ends at 30000 and position is 25000, the clip is capped at 5 s.
        float maxDuration = Utils.intMillisToSeconds(computeSceneBounds(sceneList.size() - 1)[1] - position);
        media.setTimeRange(0.0F, Math.min(media.getIntrinsicDuration(), maxDuration));
        if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            media.setClearImageDefaultAnimation(true);
        }
        float start = Utils.intMillisToSeconds(position);
        media.setTimelineRange(start, media.getDuration() + start);
        CollageInfo info = new CollageInfo(media, null);
        dataHandler.addCollage(info, true);
        DataManager.upInsertCollage(virtualVideo, info);
        // Mode 5 is the picture-in-picture display; restoreEditViews shows drag_pip in it.
        dataHandler.setDisplayMode(5);
        updateTopButtons(getString(R.string.edit_menu_pip));
        showDataGroup();
        onSelectId(info.getId());
    }

    public final void onMediaSelected(MediaObject media) {
        //替换素材
        if (media == null || selectedSceneIndex < 0 || selectedSceneIndex >= sceneList.size()) {
            return;
        }
        MediaObject currentMedia = (MediaObject) ((Scene) sceneList.get(selectedSceneIndex)).getAllMedia().get(0);
        int[] bounds = getSelectedRect();
        //贴纸
        ArrayList stickerInfoList = dataHandler.getBackgroundStickers();
        for (int i = 0; i < stickerInfoList.size(); i++) {
            StickerInfo stickerInfo = (StickerInfo) stickerInfoList.get(i);
            // Only stickers lying wholly inside the selected scene's time range are removed. For
            // bounds 10000–14000, a sticker at 9000–12000 is kept.
            if (stickerInfo.getStart() >= bounds[0] &&
                    stickerInfo.getEnd() <= bounds[1]) {
                dataHandler.removeStickerInfo(stickerInfo);
                FaceHandler.getInstance().removeSticker(stickerInfo);
            }
        }
        //替换素材
        replaceMediaTrack(media, currentMedia);
        //处理scene
        Scene scene = (Scene) sceneList.get(selectedSceneIndex);
        ExtSceneParam param = (ExtSceneParam) scene.getTag();
        Scene newScene = VirtualVideo.createScene();
        ExtSceneParam newParam = new ExtSceneParam();
        // With no tag on the old scene, the new scene gets blur -1, no background path and color
        // 0.
        if (param != null) {
            newParam.setBgBlur(param.getBgBlur());
            newParam.setBgPath(param.getBgPath());
            newParam.setColor(param.getColor());
        } else {
            newParam.setBgBlur(-1.0F);
            newParam.setBgPath(null);
            newParam.setColor(0);
        }
        newScene.setTag(newParam);
        // If the old background came from the replaced media, it is rebuilt from the new media.
        // Otherwise it keeps the old image background when a path is set, or else the old
        // background color.
        if (scene.getBackground() != null && scene.getBackground().getMediaPath().equals(currentMedia.getMediaPath())) {
            try {
                MediaObject newObject = new MediaObject(media.getMediaPath());
                newParam.setBgPath(newObject.getMediaPath());
                Utils.copyMediaProperties(media, newObject,
                        newParam.getBgBlur(), previewContainer.getWidth(),
                        previewContainer.getHeight());

                newScene.setBackground(newObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(newParam.getBgPath())) {
                newScene.setBackground(scene.getBackground());
            } else {
                newScene.setBackground(scene.getBackgroundColor());
            }
        }
        newScene.addMedia(media);
        newScene.setTransition(scene.getTransition());
        setDataLabel(getString(R.string.edit_menu_replace), 36);
        // Positive when the new media is longer. A 5 s replacement for a 3 s clip gives +2000, and
        // later timeline items shift by that amount.
        int difMillis = Utils.floatToMillis(media.getDuration() - currentMedia.getDuration());
        // Bounds are computed while the old scene is still in the list, so the shift starts from
        // the old scene's edges.
        int[] sceneBounds = computeSceneBounds(selectedSceneIndex);
        dataHandler.applyTimeline(sceneBounds[0], sceneBounds[1], difMillis,
                sceneBounds[1], getDuration(), difMillis);
        sceneList.set(selectedSceneIndex, newScene);
        insertMediaObject((MediaObject) newScene.getAllMedia().get(0), 0, null);
        thumbNailGroup.replace(selectedSceneIndex, newScene);
        refreshAtPosition(true);
        onBackToTimeline();
        setDataPosition(1);
    }

    public final void replaceMediaTrack(MediaObject selected, MediaObject current) {
        ReplaceHelper.copyMediaSettings(selected, current, dataHandler.getProportion(), true);
    }

    public final void insertMediaObject(MediaObject media, int extType, ExtPicInfo picInfo) {
        // An existing tag is kept. A new one starts with the current trim range in all three trim
        // pairs.
        if (media.getTag() == null) {
            media.setTag(new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                    media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), extType, picInfo, 1));
        }
    }

    @Override
    public boolean canAddAtPosition(int position) {
        // A negative position is treated as 0.
        position = Math.max(position, 0);
        int defaultPosition = dataHandler.getDefaultPosition();
        int maxPosition = totalDuration - defaultPosition;
        // The reserved tail is 1/20 of the addable span, capped at 500 ms. With totalDuration
        // 60000 and default 0, positions above 59500 are refused. With 6000, positions above 5700
        // are refused.
        int maxAllowed = Math.min(maxPosition / 20, 500);
        if (position > maxPosition - maxAllowed) {
            showToastRes(R.string.add_failed);
            return false;
        }
        return true;
    }

    // 只刷新当前
    public final void refreshKeyframe(boolean onlyConstants) {
        int sceneIndex = selectedSceneIndex;
        if (sceneIndex >= 0 && keyframeHandler != null &&
                (dataHandler.getEndingMedia() == null || sceneIndex < sceneList.size() - 1) && sceneIndex < sceneList.size()) {
            MediaObject media = (MediaObject) ((Scene) sceneList.get(sceneIndex)).getAllMedia().get(0);
            int[] bounds = computeSceneBounds(sceneIndex);
            // An empty show rect is filled from the core rect only on a full refresh, not when
            // refreshing constants only.
            if (!onlyConstants && media.getShowRectF().isEmpty() && media.isShowByRectF()) {
                media.setShowRectF(media.getCoreShowRectF());
            }
            keyframeHandler.recordMediaKeyFrameDefault(media, bounds, onlyConstants);
            keyframeHandler.showMediaAt(getCurrentPosition(), media, bounds, dragMediaView);
            thumbNailGroup.freshKeyframe(sceneIndex);
            setDataPosition(1);
        }
    }

    @Override
    public boolean applyEffect(EffectInfo info, String path, boolean isEffectGroup) {

        onVideoPause();
        // A group effect is previewed for 3000 ms from the current position. Any preview already
        // running is first rewound to its own start and its drag mode ended.
        if (isEffectGroup) {
            if (effectActive || effectPending) {
                seekToScene(effectStartPos);
                effectActive = false;
                setDragMode(false);
            }
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                if (info != null)
                    effectInfos.add(info);
                DataManager.loadEffects(virtualVideo, effectInfos);
                virtualVideo.updateEffects(videoView);
            }
            // 从当前位置预览特效 3 秒
            effectStartPos = getCurrentPosition();
            setDragMode(true);
            effectEndPos = effectStartPos + 3000;
            effectActive = true;
            seekToScene(effectStartPos);
            onPlayResume();
            return true;
        }
        if (info == null) {
            if (virtualVideo != null) {
                virtualVideo.clearEffects(videoView);
                ArrayList<EffectInfo> effectInfos = new ArrayList<>();
                if (effectInfos.size() > 0) {

                    DataManager.loadEffects(virtualVideo, effectInfos);
                }
                virtualVideo.updateEffects(videoView);
            }
            return true;
        }
        this.effectInfo = info;
        if (dataHandler.getDisplayMode() == 1) {
            if (selectedSceneIndex >= 0 && selectedSceneIndex < sceneList.size()) {
                Scene scene = getCurrentScene();
                int[] bounds = computeSceneBounds(selectedSceneIndex);
                // A freeze needs a scene longer than 1 s and a position more than 500 ms from both
                // scene edges. For bounds 10000–14000, the position must lie strictly between
                // 10500 and 13500.
                if (scene.getDuration() > 1.0F && getCurrentPosition() - bounds[0] > 500
                        && bounds[1] - getCurrentPosition() > 500) {
                    thumbNailGroup.setIndex(selectedSceneIndex);

                    // An empty path adds a freeze frame from a copy of the scene at the offset
                    // inside it. Otherwise the path is passed to uiHandler.
                    if (TextUtils.isEmpty(path)) {
                        showLoading();
                        float st = Utils.intMillisToSeconds(getCurrentPosition() - bounds[0]);
                        addFreezeFrame(st, ((Scene) sceneList.get(selectedSceneIndex)).copy());
                        return true;
                    }
                    Message message = Message.obtain();
                    message.what = 25;
                    message.obj = path;
                    uiHandler.sendMessage(message);
                    return true;
                }
                showToastText(getString(R.string.error_freeze_no));
            }
            // False when the index is out of range or the freeze position is refused. All other
            // modes report success.
            return false;
        }

        return true;
    }

    @Override
    public RectF getVideoRect() {
        return null;
    }
}
