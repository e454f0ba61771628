package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.IMediaSelector;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.IStateCallBack;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.face.FaceView;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing screen for a multi-track project. It holds the scene list, the preview and the timeline
 * views, and hands menu, data, drag and export work to the handler fields.
 */
public class PadEditActivity extends BaseActivity implements
        View.OnClickListener,
        IEditListener,
        IMediaSelector,
        IStateCallBack,
        MediaListAdapter.IAdapterListener,
        ILoading,
        Callback,
        ITrackerListener,
        VideoExportListener,
        IVideoSpeed,
        ILevelListener,
        ISelect,
        IGlobalCallback {

    /**
     * Always removed before it is sent, so at most one progress refresh is queued at a time.
     */
    private static final int MSG_REFRESH_PROGRESS = 28;

    public static final String EXTRA_SCENE_LIST = "intent_extra_scene";
    public static final String EXTRA_EXAMPLE_IMPORT = "example_import";
    public static final String EXTRA_EXAMPLE_EXPORT = "example_export";
    private static final String EXTRA_EXTRA_COVER = "extra_cover";
    private static final String EXTRA_EXTRA_MEDIA_LIST = "extra_media_list";
    private static final String EXTRA_EXTRA_MEDIA_OBJECTS = "extra_media_objects";
    private static final String EXTRA_EXT_PIC_INFO = "extra_ext_pic_info";

    public LinearLayout bottomPanel;
    public RelativeLayout rootLayout;
    public VirtualVideoView videoView;
    public long lastTime;
    public VirtualVideo virtualVideo;
    public int selectedSceneIndex;
    public ImageView dragMaskView;
    public BaseVirtual.Size previewSize;
    public String exportPath;
    public ImageView playImage;
    public CenterlineView centerlineView;
    public ThumbHorizontalScrollView thumbScrollView;
    public LinearLayout timelineLayout;
    public TimelineView timelineView;
    public EditActivityHelper activityHelper;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public DataTimeLineView dataTimeLineView;
    public DataGroupView dataGroupView;
    public LinearLayout dataGroupLayout;
    public EditMenuHandler menuHandler;
    public EditMenuFragment menuFragment;
    public EditDataHandler dataHandler;
    public ImageView maskImage;
    public EditDragHandler dragHandler;
    public EditExportHandler editExportHandler;
    public FrameLayout previewFrame;
    public EditDragMediaView dragMediaView;
    public HorizontalEditMenuView editMenuView;
    public HorizontalEditMenuView secondMenuView;
    public EditDragView editDragView;
    public FaceView faceView;
    public ImageView coverView;
    public LinearLayout confirmLayout;
    public final boolean landscape;
    public final int menuWidth;
    public final int itemWidth;
    public final int itemHeight;
    public ExportConfiguration exportConfig;
    public int totalDuration;
    public int minDuration;
    public float previewRatio;
    public List sceneList;
    public int scrollPosition;
    public boolean isEditing;
    public boolean needRefresh;
    public boolean isChanged;
    public int editState;
    public ExportSelect exportSelect;
    public boolean isSeeking;
    public boolean isKeyframeMode;
    public boolean isScrolling;
    public Handler uiHandler;
    public SparseArray itemCache;
    public boolean cancelExport;
    public boolean isFromDraft;
    public boolean isExporting;

    public enum ExportSelect {
        DEFAULT_EXPORT, TEMPLATE_EXPORT, EXAMPLE_EXPORT, EDIT_COVER, EXPORT_GIF
    }

    /**
     * The scene list goes under the same key that handleSceneResult later reads a single Scene
     * from.
     */
    public static void startEditActivity(Activity context, boolean exampleImport, boolean exampleExport, ArrayList sceneList, int requestCode) {
        Intent intent = new Intent(context, PadEditActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SCENE_LIST, sceneList);
        intent.putExtra(EXTRA_EXAMPLE_IMPORT, exampleImport);
        intent.putExtra(EXTRA_EXAMPLE_EXPORT, exampleExport);
        context.startActivityForResult(intent, requestCode);
    }

    private void updateCenterline(int height, int mode) {
        // While the menu fragment is showing, the centre line and the data timeline are left as
        // they are.
        if (menuFragment.isShowing()) {
            return;
        }
        centerlineView.setMode(dataGroupLayout.getVisibility() == View.VISIBLE);
        centerlineView.setMode(mode);
        // Only the full timeline height shows the data timeline. Any other height, such as the
        // half height from showDataGroup, shows the division instead.
        if (height == EditValueUtils.TIMELINE_HEIGHT) {
            dataTimeLineView.setVisibility(View.VISIBLE);
            findView(com.pelvovik.R.id.division).setVisibility(View.GONE);
            return;
        }
        dataTimeLineView.setVisibility(View.GONE);
        findView(com.pelvovik.R.id.division).setVisibility(View.VISIBLE);
    }

    private void showAnimationEdit(boolean show) {
        if (show) {
            switchDragMode(true);
            dragMaskView.setVisibility(View.VISIBLE);
            dragMediaView.setVisibility(View.VISIBLE);
            // centre the drag view over the preview frame
            float tranX = (dragMediaView.getWidth() - previewFrame.getWidth()) / 2.0F;
            float tranY = (dragMediaView.getHeight() - previewFrame.getHeight()) / 2.0F;
            // Assumes the current scene holds at least one media. On an empty scene get(0) throws.
            MediaObject object = getCurrentScene().getAllMedia().get(0);
            dragMediaView.setTranX(tranX, tranY);
            // A non-empty animation group list takes the animated preview. A null or empty list
            // takes the static one.
            if (object.getAnimGroupList() != null && object.getAnimGroupList().size() > 0) {
                setAnimatedPreview(object);
                return;
            }
            setStaticPreview(object);
            return;
        }
        // Hiding also closes the confirm bar and the bottom panel and resets the drag view, so the
        // next open starts from zero.
        switchDragMode(false);
        this.confirmLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        secondMenuView.setEnabled(false);
        dragMaskView.setVisibility(View.GONE);
        dragMediaView.setVisibility(View.GONE);
        dragMediaView.reset();
    }

    private void notifyPreviewPosition(int position) {
        // Every cached value must be a PreviewPositionListener, or the cast throws. A null cache
        // notifies no one.
        if (itemCache != null) {
            for (int i = 0; i < itemCache.size(); i++) {
                ((PreviewPositionListener) itemCache.valueAt(i)).onGetPosition(position);
            }
        }
    }

    private void onCoverResult(int resultCode, Intent extras) {
        setViewVisible(com.pelvovik.R.id.hsv_menu, true);
        // Restores the display mode saved in editState before it is cleared. Swapping these two
        // lines would restore mode 0.
        dataHandler.setDisplayMode(editState);
        editState = 0;
        // The menu and display mode are restored even when cover editing is cancelled. The cover
        // is applied only on RESULT_OK with extras.
        if (resultCode == Activity.RESULT_OK && extras != null) {
            applyCover(extras.getParcelableExtra(EXTRA_EXTRA_COVER));
        }
    }

    private void setSelectedSceneIndex(int index) {
        selectedSceneIndex = index;
    }

    private void handleMediaResult(int resultCode, Intent extras) {
        // Result code 512 is accepted as well as RESULT_OK.
        if ((resultCode == 512 || resultCode == Activity.RESULT_OK) && extras != null) {
            addMediaToTimeline(extras.getParcelableArrayListExtra(EXTRA_EXTRA_MEDIA_LIST), extras);
        }
    }

    private void showDataGroup() {
        dataGroupView.setStartY();
        audioView.setVisibility(View.GONE);
        dataGroupLayout.setVisibility(View.VISIBLE);
        dataGroupView.start(dataHandler, null);
        updateCenterline(EditValueUtils.TIMELINE_HEIGHT / 2, 1);
        thumbNailGroup.setIndex(-1);
    }

    private void setKeyframeMode(boolean isKeyframeMode) {
        // Leaving keyframe mode turns drag edit mode off. Entering it leaves drag edit mode
        // unchanged.
        this.isKeyframeMode = isKeyframeMode;
        if (!isKeyframeMode) {
            dragHandler.setEditMode(false);
        }
    }

    private void handleSceneResult(int resultCode, Intent extras) {
        if (resultCode == Activity.RESULT_OK && extras != null) {
            // The result carries one Scene under the key that the launch intent used for the whole
            // list.
            Scene scene = extras.getParcelableExtra(EXTRA_SCENE_LIST);
            if (scene != null) {
                applyCropFromScene(scene);
            }
        }
    }

    private void enterAudioMenu() {
        // Fetched lazily, so the fragment exists before its menu level is set.
        if (menuFragment == null) {
            menuFragment = menuHandler.getMenuFragment();
        }
        menuFragment.setMenuLevel(2);
        dataHandler.setDisplayMode(4);
        showDataGroup();
        showMenuTitle(getString(com.pelvovik.R.string.edit_menu_audio));
    }

    private void toggleAudioSeparate() {
        // Mode 5 acts on the data item selected in the group view, and mode 1 on the first media
        // of the current scene. Other modes only reset the data position.
        int type = dataHandler.getDisplayMode();
        if (type == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData == null) {
                return;
            }
            MediaObject mediaObject = dataHandler.getMediaItem(currentData.getIndex()).getMediaObject();
            VideoOb tag = (VideoOb) mediaObject.getTag();
            // The tag is created on first use so that the separate flag and the mix factor persist
            // on the media.
            if (tag == null) {
                tag = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(tag);
            }
            // The undo step is recorded before any change. Restoring puts back the saved mix
            // factor. Separating extracts the audio and then mutes the clip with mix factor 0.
            if (tag.isAudioSeparate()) {
                recordStep(getString(com.pelvovik.R.string.edit_menu_audio_restore), type);
                tag.setAudioSeparate(false);
                mediaObject.setMixFactor(tag.getMixFactor());
                onBackToTimeline();
            } else {
                recordStep(getString(com.pelvovik.R.string.edit_menu_audio_separate), type);
                // Trim bounds are in seconds and are converted to milliseconds. For example, 1.5
                // to 4.0 gives 1500 to 4000.
                separateAudio(mediaObject, Utils.s2ms(mediaObject.getTrimStart()), Utils.s2ms(mediaObject.getTrimEnd()));
                tag.setAudioSeparate(true);
                mediaObject.setMixFactor(0);
                enterAudioMenu();
                refreshAtPosition(false);
            }
        } else if (type == 1) {
            MediaObject object = getCurrentScene().getAllMedia().get(0);
            VideoOb tag = (VideoOb) object.getTag();
            if (tag == null) {
                tag = VideoOb.createVideoOb(object.getMediaPath());
                object.setTag(tag);
            }
            if (tag.isAudioSeparate()) {
                recordStep(getString(com.pelvovik.R.string.edit_menu_audio_restore), type);
                tag.setAudioSeparate(false);
                object.setMixFactor(tag.getMixFactor());
                onBackToTimeline();
            } else {
                recordStep(getString(com.pelvovik.R.string.edit_menu_audio_separate), type);
                int[] range = getCurrentRange();
                separateAudio(object, range[0], range[1]);
                tag.setAudioSeparate(true);
                object.setMixFactor(0);
                refreshAtPosition(false);
                enterAudioMenu();
            }
        }
        setDataPosition(type);
    }

    private void handleMediaObjectResult(int resultCode, Intent extras) {
        if (resultCode == Activity.RESULT_OK && extras != null) {
            MediaObject media = extras.getParcelableExtra(EXTRA_EXTRA_MEDIA_OBJECTS);
            if (media != null) {
                // All three trim pairs start equal to the returned media's trim range.
                VideoOb videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(),
                        media.getTrimStart(), media.getTrimEnd(),
                        media.getTrimStart(), media.getTrimEnd(), 1,
                        extras.getParcelableExtra(EXTRA_EXT_PIC_INFO), 1);
                Scene mScene = VirtualVideo.createScene();
                media.setTag(videoOb);
                mScene.addMedia(media);
                // The undo step is recorded before the scene is replaced.
                dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_add_media));
                // The scene at the selected index is replaced, not inserted. The list and the
                // thumbnails are kept in step at the same index.
                sceneList.set(selectedSceneIndex, mScene);
                thumbNailGroup.replace(selectedSceneIndex, mScene);
                refreshAtPosition(true);
                onBackToTimeline();
                setDataPosition(1);
            }
        }
    }

    private void copySelected() {
        int type = dataHandler.getDisplayMode();
        // The selection is cancelled before any copy, whatever the mode.
        dragHandler.cancelSelect();
        if (type == 5) {
            menuHandler.copyPip();
            return;
        }
        if (type == 1) {
            dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_copy));
            // The end of the original scene and the old total are read before the copy is
            // inserted. The copy's length is then inserted at that end.
            int sceneEnd = computeSceneBounds(selectedSceneIndex)[1];
            int duration = totalDuration;
            Scene scene = getCurrentScene().copy();
            int sceneDuration = Utils.s2ms(scene.getDuration());
            sceneList.add(selectedSceneIndex + 1, scene);
            thumbNailGroup.addScene(selectedSceneIndex + 1, scene);
            dataHandler.insertDuration(sceneEnd, duration, sceneDuration);
            uiHandler.removeMessages(MSG_REFRESH_PROGRESS);
            uiHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
            refreshAtPosition(true);
            // After the copy, playback seeks to the start of the copy, which sits right after the
            // original.
            seekToPosition(computeSceneBounds(selectedSceneIndex + 1)[0]);
            setDataPosition(1);
            return;
        }
        TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
        if (currentData == null) {
            showMessage(getString(com.pelvovik.R.string.unknown_mistake));
            return;
        }
        // A false return from onCopy means the item could not be copied, and the user is told.
        if (!currentData.onCopy(totalDuration)) {
            showMessage(getString(com.pelvovik.R.string.error_copy_no));
            return;
        }
        // Only types 32, 33, 34 and 300 reach onDataCopied. Every other type, 7 included, stops
        // here.
        if (currentData.getType() == 7 || currentData.getType() != 32 && currentData.getType() != 33
                && currentData.getType() != 34 && currentData.getType() != 300) {
            return;
        }
        menuHandler.onDataCopied();
    }

    private void setPreviewSize(int width, int height) {
        previewSize.set(width, height);
    }

    private void exportShortVideo() {
        editExportHandler.prepare();
        // Playback stops before the preview size is read and handed to the export.
        stopPlayback();
        int previewWidth = videoView.getPreviewWidth();
        int previewHeight = videoView.getPreviewHeight();
        ExportHandler handler = new ExportHandler(this);
        ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
        shortVideoInfoImp.setPreviewSize(previewWidth, previewHeight);
        handler.exportShortVideo(shortVideoInfoImp, () -> onExportSuccess());
    }

    private void onEditCover() {
        // Ignored while the menu fragment container is visible.
        if (findViewById(com.pelvovik.R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            return;
        }
        exportSelect = ExportSelect.EDIT_COVER;
        // Only marks the cover mode and forces a draft save.
        DraftManager.getInstance().onSaveDraftAllCompulsory();
    }

    private void updateTimelineWidth(int duration) {
        int min = minDuration;
        // Shorter durations are raised to minDuration when it is positive.
        if (duration < min && min > 0) {
            duration = min;
        }
        int screenLength;
        int margin;
        // screenLength is the longer side of the display. With 1080x1920 it is 1920 in either
        // orientation. Both branches use the same margin.
        if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
            screenLength = CoreUtils.getMetrics().heightPixels;
            margin = EditValueUtils.EDIT_MARGIN;
        } else {
            screenLength = CoreUtils.getMetrics().widthPixels;
            margin = EditValueUtils.EDIT_MARGIN;
        }
        int screenWidth = screenLength - margin;
        // Pixels per thumbnail times the number of thumbnails, rounded up. If a thumbnail were 1 s
        // and 60 px wide, 2500 ms would give 150 px.
        int lineWidth = (int) Math.ceil(duration * 1.0F / Utils.s2ms(EditValueUtils.THUMB_DURATION) * EditValueUtils.THUMB_WIDTH);
        // One screen width is added, so that half a screen pads each end and both ends can reach
        // the centre line.
        int totalWidth = lineWidth + screenWidth;
        thumbScrollView.setDuration(duration);
        thumbScrollView.setLineWidth(lineWidth);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) timelineLayout.getLayoutParams();
        layoutParams.width = totalWidth;
        timelineLayout.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) timelineView.getLayoutParams();
        timelineParams.width = totalWidth;
        TimelineView view = timelineView;
        int half = screenWidth / 2;
        view.setHalf(half);
        timelineView.setLayoutParams(timelineParams);
        LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams) thumbNailGroup.getLayoutParams();
        thumbParams.width = totalWidth;
        thumbNailGroup.setLayoutParams(thumbParams);
        LinearLayout.LayoutParams audioParams = (LinearLayout.LayoutParams) audioView.getLayoutParams();
        audioParams.width = totalWidth;
        audioView.setHalf(lineWidth / 2);
        audioView.setLayoutParams(audioParams);
        LinearLayout.LayoutParams dataLayoutParams = (LinearLayout.LayoutParams) dataGroupLayout.getLayoutParams();
        dataLayoutParams.width = totalWidth;
        dataGroupLayout.setLayoutParams(dataLayoutParams);
        LinearLayout.LayoutParams dataGroupParams = (LinearLayout.LayoutParams) dataGroupView.getLayoutParams();
        dataGroupParams.width = totalWidth;
        dataGroupView.setScreenWidth(screenWidth);
        dataGroupView.setLayoutParams(dataGroupParams);
        // This width uses totalDuration in seconds and ignores the minDuration clamp applied
        // above.
        int dataWidth = (int) Math.ceil(Utils.ms2s(totalDuration) / EditValueUtils.THUMB_DURATION * EditValueUtils.THUMB_WIDTH) + screenWidth;
        dataTimeLineView.updateStartX(half);
        dataTimeLineView.setWidth(dataWidth);
    }

    private void startVideoExport(boolean isExample, VideoConfig config, boolean isCompress) {
        editExportHandler.prepare();
        stopPlayback();
        // Both flags are reset before the callbacks below can change them.
        this.isExporting = true;
        cancelExport = false;
        ExportHandler handler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onLoadVideo(VirtualVideo video) {
                loadVirtualVideo(video, true);
                FaceHandler.getInstance().loadFace(video);
                CaptionLiteObject object = dataHandler.getEndingCaption();
                // The ending cover is added only when the ending has changed and an ending caption
                // exists.
                if (dataHandler.getEnding().isChange() && object != null) {
                    video.setEndMedia(dataHandler.getEnding()
                            .getMediaCover(dataHandler.getEndingDuration()));
                }
                // A trailer is attached only when its file exists.
                if (FileUtils.isExist(exportConfig.trailerPath)) {
                    video.setTrailer(new Trailer(exportConfig.trailerPath,
                            exportConfig.trailerDuration,
                            exportConfig.trailerFadeDuration));
                }
            }

            @Override
            public void onCancelStart() {
                cancelExport = true;
                // short projects cancel at once, longer ones wait behind the loading view
                if (sceneList.size() <= 8
                        && !(videoView.getDuration() > 120.0F)) {
                    showMessage(getString(com.pelvovik.R.string.export_canceled));
                    return;
                }
                showLoading();
            }

            @Override
            public void onCancel() {
                isExporting = false;
                refreshAtPosition(true);
            }

            @Override
            public void onSuccess(String s) {
                isExporting = false;
                setExportPath(s);
                onExportSuccess();
            }
        });
        // The size is read here on the calling thread. The export itself runs on the pool thread.
        int videoWidth = videoView.getVideoWidth();
        int videoHeight = videoView.getVideoHeight();
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                handler.export(videoWidth, videoHeight, config, isCompress);
            }
        });
        // ARGB_8888 takes 4 bytes per pixel, so 1920x1080 needs about 8.3 MB.
        handler.setBitmap(Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888));
    }

    private void handleExtractMusicResult(int resultCode, Intent extras) {
        if (resultCode == Activity.RESULT_OK && extras != null) {
            // The playback position and the total are captured when the result arrives.
            activityHelper.extractMusicFromAlbum(this, extras, getCurrentPosition(), totalDuration, new EditActivityHelper.ExtractMusicCallback() {
                @Override
                public void onResult(SoundInfo soundInfo) {
                    // A null result adds nothing. Otherwise the music is added with an undo step
                    // and the preview refreshed.
                    if (soundInfo != null) {
                        dataHandler.addMusicWithUndo(soundInfo, true);
                        refreshAtPosition(false);
                    }
                }
            });
        }
    }
}
