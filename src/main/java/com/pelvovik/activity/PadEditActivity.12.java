package com.pelvovik.activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.PadAlbumFragment;
import com.pelvovik.fragment.cover.CoverCallback;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.edit.CropFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.MediaAnimHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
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
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ImageItem;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.BackgroundView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.GlideCacheUtil;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.utils.MiscUtils;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener,
        IEditListener,IMediaSelector,
        IStateCallBack, MediaListAdapter.IAdapterListener, ILoading, Callback, ITrackerListener,
        VideoExportListener, IVideoSpeed, ILevelListener, ISelect, IGlobalCallback{

    public ActivityResultLauncher activityLauncher;
    /**
     * SOURCE retention means the annotation only marks the crop parameter. Values are not checked
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CropType {
    }

    public enum ExportSelect {
         /**
         * 设置常规导出
         */
        DEFAULT_EXPORT,
        /**
          * 选择模板
         */
        TEMPLATE_EXPORT,
        /**
         * 选择范例
         */
        EXAMPLE_EXPORT,
        EDIT_COVER,
        /**
         * 导出GIF
         */
        EXPORT_GIF
    }

    public boolean isBackPressed;
    public final boolean canEdit;
    public final int maxSceneCount;

    public UIConfiguration uiConfiguration;
    public ExportConfiguration exportConfig;


    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;

    public ImageView backButton;
    public ImageView playButton;
    public ImageView playImage;
    public TextView timeText;
    public HorizontalEditMenuView copyMenu;
    public HorizontalEditMenuView adjustMenuView;
    public EditMenuFragment editMenuFragment;
    public BackgroundView backgroundView;

    public LinearLayout keyframeLayout;
    public LinearLayout gifTab;
    public FrameLayout previewContainer;
    public ImageView fullPlayButton;
    public TextView rightTimeText;
    public LinearLayout menuLayout;
    public LinearLayout menuFragmentContainer;
    public EditDataHandler dataHandler;
    public EditMenuHandler editMenuHandler;
    public EditDragHandler dragHandler;
    public LinearLayout bottomPanel;

    public ThumbNailLineGroup thumbNailGroup;
    public DataGroupView dataGroupView;
    public EditDragMediaView dragMediaView;
    public EditDragView dragView;
    public LinearLayout confirmLayout;

    public PadAlbumFragment albumFragment;
    public ViewStub cropStub;
    public PadCoverFragment coverFragment;
    public CropFragment cropFragment;
    public RelativeLayout coverContainer;
    public LoadingDialog loadingDialog;
    public int totalDuration;
    public List sceneList;
    public int currentSceneIndex;
    public long currentTimeMs;
    public boolean isSplitMode;
    public boolean isFullScreen, fullScreenEnabled;
    public int editState;
    public int lastMenuIndex;
    public boolean isFilterMode;
    public boolean isTemplateMode;
    public boolean trackContainerVisible;
    public int selectedSceneIndex, downloadedCount;
    public TemplateInfo templateInfo;
    public int effectStartPos;
    public boolean effectPending;
    public ImageView iconView;
    public View rootView;
    public Handler uiHandler;
    public int clipStart;

    @Override
    public void onSure(boolean isSave) {
        clearProportionBackground();
        if (editMenuFragment == null) {
            editMenuFragment = editMenuHandler.getMenuFragment();
        }
        editMenuFragment.clearMenuBackgrounds();
        GlideCacheUtil.getInstance().clearCache(this);
        hideMenuFragment();
        int displayMode = dataHandler.getDisplayMode();

        // The display mode codes are handled as plain numbers here. Keep them in step with the
        // values the data handler sets.
        if (displayMode == 7) {
            dataGroupView.setSelectIndex(-1);
        } else if (displayMode == 11) {
            // Restores the mode that was saved in editState, then clears it. Playback seeks back
            // to effectStartPos, the window start set by applyTransitions.
            dataHandler.setDisplayMode(editState);
            editState = 0;
            onVideoPause();
            seekToScene(effectStartPos);
            setSelectedIndex(-1);
            thumbNailGroup.setIndex(selectedSceneIndex);
        } else if (displayMode == 10) {
            dataHandler.setDisplayMode(9);
        } else if (  displayMode == 6){
            if (isSave){
                refreshAtPosition(true);
            }
            refreshTracks(true);
            FaceHandler.getInstance().updateSize(
                    previewContainer.getWidth(),previewContainer.getHeight(),
                    videoView.getVideoWidth(),videoView.getVideoHeight());
            editMenuFragment.showLevel2();
        } else if (displayMode == 5) {
            // The selected index is read before the tracks are refreshed and set again afterwards,
            // so the selection survives the refresh.
            int index = dataGroupView.getIndex();
            setPlayPosition(getCurrentPosition());
            editMenuHandler.setPipLayer(index);
            refreshTracks(true);
            dataGroupView.setIndex(index);
            if (null != editMenuFragment) {
                editMenuFragment.updateVolumeDisplay();
            }
            editMenuFragment.setNewPipBackground(false);
        }  else if (displayMode == 3) {
            // removeMessages comes first, so repeated saves restart the 1500 ms delay instead of
            // queueing several messages.
            if(isSave){
                iconView.setVisibility(View.VISIBLE);
                uiHandler.removeMessages(32);
                uiHandler.sendEmptyMessageDelayed(32,1500);
            }
            refreshTracks(true);
            editMenuFragment.showLevel2();
            dragHandler.clearCurrent();
        } else if (displayMode == 9) {
            editMenuFragment.showLevel2();
        } else if (displayMode == 4) {
            dataGroupView.invalidate();
            refreshAtPosition(false);
        } else if (displayMode == 1) {
            setPreviewVisible(true);
            notifyPreviewPosition(getCurrentPosition());
            editMenuFragment.showMainMenu();
            // The current scene must hold at least one media. Motion images disable the adjust
            // menu.
            if (((MediaObject) getCurrentScene().getAllMedia().get(0)).isMotionImage()) {
                adjustMenuView.setEnabled(false);
            }
        } else if (displayMode == 300) {
            refreshTracks(true);
            editMenuFragment.showLevel2();
        }

        // The mode is read again because the branches above may have switched it. The steps below
        // depend on the mode that results.
        int afterMode = dataHandler.getDisplayMode();
        if (afterMode != 8) thumbNailGroup.setHideHandle(false);
        if (afterMode != 1
                && afterMode != 8 && afterMode != 5
                && afterMode != 4)updateEditBarState(false);
        if (afterMode == 1) {
            if (null != editMenuFragment) {
                editMenuFragment.updateVolumeDisplay();
            }
            updateEditMode(EditValueUtils.menuLineHeight,0);
        }
        videoView.refresh();
        setDataPosition(afterMode);
        setToolbarVisible(true);
        confirmLayout.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);

    }



    @Override
    public void onVideoPause() {
        if(videoView == null)
            return;
        // The playing state must be read before pause(), or it would always be false.
        isSplitMode = isPlaying();
        editMenuHandler.refreshAudio();
        videoView.pause();
        playButton.setBackgroundResource(com.pelvovik.R.drawable.pad_btn_edit_play);
        if(isFullScreen){
            uiHandler.removeMessages(26);
            fullPlayButton.setImageResource(com.pelvovik.R.drawable.pad_btn_edit_play);
        }
        notifyPreviewPlaying();
    }

    @Override
    public void dismiss2() {
        // The reference is cleared even when the dialog was not showing. The shared loading dialog
        // is cancelled as well.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = null;

        SysAlertDialog.cancelLoadingDialog();



    }

    @Override
    public boolean isTrackingEnabled() {
        return false;
    }

    /**
     * Listeners are keyed by hashCode. A listener whose hash equals that of an existing one
     * replaces it in the cache. Nothing is stored while the cache is null.
     */
    public SparseArray<PreviewPositionListener> itemCache;
    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        if(null != itemCache)
            itemCache.append(listener.hashCode(),listener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        if(null != itemCache)
            itemCache.remove(listener.hashCode());
    }


    @Override
    public void showLoading() {
        showDialog(getString(com.dalrivio.common.R.string.isloading));
    }

    @Override
    public EditDragHandler getDragHandler() {
        return dragHandler;
    }

    public final void hideDragViews() {
        // remember whether the track container was shown before it gets hidden
        if (!trackContainerVisible) {
            // The flag only goes from false to true here. A second call, made when the container
            // is already gone, does not overwrite the earlier visible state.
            trackContainerVisible = findView(com.pelvovik.R.id.linear_container).getVisibility() == View.VISIBLE;
        }
        findView(com.pelvovik.R.id.drag_media).setVisibility(View.GONE);
        findView(com.pelvovik.R.id.drag_pip).setVisibility(View.GONE);
        findView(com.pelvovik.R.id.linear_container).setVisibility(View.GONE);
    }

    @Override
    public IPip getCurrentPip() {
        return (IPip) getCurrentTimelineData(true);
    }

    @Override
    public void onDataSelected(int id) {
        dataGroupView.setSelectId(id);
        // In display mode 5, the selected data item's index also becomes the pip layer.
        if (dataHandler.getDisplayMode() == 5) {
            TimeDataInfo<Object> currentData = dataGroupView.getCurrentData();
            if (currentData != null) {
                editMenuHandler.setPipLayer(currentData.getIndex());
            }
        }
    }

    @Override
    public void onSelectCancel() {

    }

    @Override
    public void onItemDelete(int position) {

    }

    /**
     * Applies the transitions and previews them. The list must hold at least one entry. With one
     * entry it goes to the current scene only. With more, entry i goes to scene i, for as many
     * entries as there are scenes.
     */
    @Override
    public void applyTransitions(ArrayList transition) {

        onVideoPause();
        clipStart = 0;
        if (transition.size() > 1) {
            float duration = 0f;
            for (int i = 0; i < transition.size() && i < sceneList.size(); i++) {
                Transition trans = (Transition) transition.get(i);
                Scene scene = (Scene) sceneList.get(i);
                // A transition takes half the first scene's length, or what the earlier transition
                // left of this scene. It is capped by its own length and by half the next scene.
                // For scenes of 4s and 6s with 3s transitions, the first gets 2s and the second
                // gets min(6-2, 3) = 3s. A computed 0 makes the next scene start again from its
                // half.
                duration = duration == 0 ? scene.getDuration() / 2 : scene.getDuration() - duration;
                duration = Math.min(duration, trans.getDuration());
                if ((i + 1) < sceneList.size()) {
                    duration = Math.min(duration, ((Scene) sceneList.get(i + 1)).getDuration() / 2);
                }
                trans.setDuration(duration);
                scene.setTransition((Transition) transition.get(i));
                virtualVideo.updateScene(scene);
                // Only the current scene's transition sets clipStart. If no entry matches the
                // current index, clipStart stays 0 and the window falls back to 1500 ms.
                clipStart = i == currentSceneIndex ? Utils.floatToMillis(trans.getDuration()) : clipStart;
            }
        } else {
            Transition trans = (Transition) transition.get(0);
            // An index outside the scene list is reset from the position before it is used. Time
            // goes back to 0.
            if (currentSceneIndex < 0 || currentSceneIndex >= sceneList.size()) {
                currentTimeMs = 0;
                currentSceneIndex = getCurrentIndex();
            }
            Scene scene = (Scene) sceneList.get(currentSceneIndex);
            float duration = Math.min(trans.getDuration(), scene.getDuration() / 2);
            trans.setDuration(duration);
            scene.setTransition((Transition) transition.get(0));
            virtualVideo.updateScene(scene);
            clipStart = Utils.floatToMillis(trans.getDuration());
        }
        // preview a window centred on the end of the current scene
        clipStart = Math.max(1500, clipStart * 2);
        // Worked numbers: a 1s transition gives clipStart 2000. For a scene ending at 10000, the
        // start is 9000, clipStart becomes 11050 and effectStartPos becomes 8950. clipStart now
        // holds the absolute end of the window, 50 ms past it, and effectStartPos starts 50 ms
        // early.
        int scenePosition = computeSceneBounds(currentSceneIndex)[1];
        int startPosition = scenePosition - clipStart / 2;
        clipStart += startPosition + 50;
        effectStartPos = startPosition - 50;
        setDragMode(true);
        seekToScene(effectStartPos);

        onPlayResume();

    }


    public final void lockAndSave() {
        effectPending = true;
        editMenuHandler.showProportion();

    }

    public final void showAlbumFragment() {
            if (albumFragment == null)
                albumFragment = new PadAlbumFragment();

            // The fragment is removed before it is added, so repeated calls never attach it twice.
            // commitAllowingStateLoss lets this run after the state is saved, but the change can
            // then be lost.
            getSupportFragmentManager().beginTransaction().remove(albumFragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction()
                    .add(com.pelvovik.R.id.ll_album,albumFragment).show(albumFragment).commitAllowingStateLoss();

    }


    /**
     * The undo point is recorded before any media is changed. The cropped scene replaces the one
     * at selectedSceneIndex, which must be a valid index.
     */
    public final void applyCropScene(Scene scene) {
        if (scene == null) return;
        dataHandler.recordUndo(getString(com.pelvovik.R.string.edit_menu_crop));
        MediaObject editMedia = (MediaObject) getCurrentScene().getAllMedia().get(0);
        MediaObject cropMedia= (MediaObject) scene.getAllMedia().get(0);
        float ratioValue;
        RectF newClipRect = cropMedia.getClipRectF();
        if (newClipRect != null && !newClipRect.isEmpty()) {
            // The aspect ratio comes from the crop rectangle, or from the media size when no
            // rectangle is set. The width is truncated to an int first.
            ratioValue = newClipRect.width() / newClipRect.height();
        } else
            ratioValue = (int)cropMedia.getWidth()*1.0f / cropMedia.getHeight();

        cropMedia.setAnimationList_2(null);
        float previewRatio = videoView.getPreviewAspectRatio();
        RectF showRectF = new RectF();
        // The show rectangle fits the ratio into a box 1000 wide and 1000/previewRatio high. With
        // a 16:9 preview the box is 1000 by 562.
        MiscUtils.fixShowRectF(ratioValue, 1000, (int) (1000/ previewRatio), showRectF);
        if(cropMedia.checkIsLandRotate())
            showRectF=null;
        // Media placed by four corner points keeps the corners of the media being edited. Media
        // placed by rectangle takes the new show rectangle, which is null when land-rotated.
        if(!editMedia.isShowByRectF()){
            cropMedia.setShowPointFs(editMedia.getLt(), editMedia.getRt(), editMedia.getLb(), editMedia.getRb());
        } else {
            cropMedia.setShowRectF(showRectF);
        }

        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam sceneParam = (ExtSceneParam) tag;
            MediaObject bgObject = scene.getBackground();
            float bgBlurValue = sceneParam.getBgBlur();
            // The background follows the crop's trim, clip rectangle, angle and flip only when a
            // blur value other than -1 is set and the scene has a background.
            if (bgBlurValue != -1F) 
            if (bgObject != null){
                bgObject.setTimeRange(cropMedia.getTrimStart(), cropMedia.getTrimEnd());
                bgObject.setClipRectF(newClipRect);
                bgObject.setShowAngle(Utils.passThroughInt(cropMedia.getShowAngle()));
                bgObject.setFlipType(cropMedia.getFlipType());
            }
        }

        sceneList.set(selectedSceneIndex,scene);
        thumbNailGroup.onChange(scene,selectedSceneIndex);
        editMenuFragment.setLevel(1);
        onBackToTimeline();
        refreshAtPosition(true);
        setDataPosition(1);
    }




    @Override
    public void onRectChange(RectF showRectF,float angle) {

    }

    @Override
    public ImageView getGraffitiView() {
        return (ImageView) findView(com.pelvovik.R.id.iv_graffiti);
    }

    public final void showCoverFragment(int width, float angle,MediaCoverInfo mediaCoverInfo) {
            // The fragment is created once and reused later, with its first arguments. The
            // callback is set again on every call.
            if (coverFragment == null) {
                coverFragment = PadCoverFragment.newInstance(width, angle,mediaCoverInfo);
            }
            coverFragment.setCoverCallback(new CoverCallback() {
                @Override
                public void onPickMedia() {
                    getBottomBarLayout(PadEditActivity.this).setVisibility(View.VISIBLE);
                    PadEditActivity activity = PadEditActivity.this;
                    applyScene2(activity, activity.getCurrentScene());
                    getCollageFragment(PadEditActivity.this).setCoverMode(false);
                }

                @Override
                public void onCoverSelected(MediaCoverInfo info) {

                    applyCoverInfo(PadEditActivity.this,info);

                    getSupportFragmentManager().beginTransaction().remove(getCoverFragment(PadEditActivity.this)).commitAllowingStateLoss();
                    setCoverFragment(PadEditActivity.this,null);
                    getNoviceLayout(PadEditActivity.this).setVisibility(View.GONE);
                    triggerUpdate(PadEditActivity.this);
                }
            });

            coverContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().remove(coverFragment)
                    .add(com.pelvovik.R.id.ll_cover,coverFragment).show(coverFragment).commitAllowingStateLoss();
    }

    /**
     * Only crop values 1 to 4 build a new fragment. Any other value keeps the previous
     * cropFragment.
     */
    public final void showCropFragment(@CropType final int crop, Scene scene, boolean showModuleLayers) {
        cropStub.setVisibility(View.VISIBLE);

        if (crop == 1) {
            cropFragment = CropFragment.newInstance(scene,showModuleLayers,((MediaObject) scene.getAllMedia().get(0)).getShowAngle());

        } else if (crop == 2) {
            // The position is made relative to the selected scene's start and passed on in
            // seconds.
            int position = getCurrentPosition() - computeSceneBounds(selectedSceneIndex)[0];
            cropFragment = CropFragment.newSceneInstance(getCurrentScene(), (float)videoView.getVideoWidth() / videoView.getVideoHeight(),
                    Utils.intMillisToSeconds(position),dragMediaView.isLockAngle(),((MediaObject) getCurrentScene().getAllMedia().get(0)).getShowAngle());
        } else if(crop == 3){
            cropFragment = CropFragment.newPipInstance(scene, true, Boolean.TRUE, videoView.getVideoWidth()*1.0f/videoView.getVideoHeight());
        } else if(crop == 4){
            cropFragment = CropFragment.newPipInstance(scene, true, Boolean.FALSE, 0);
        }
        cropFragment.setOnClickListener((cropScene, picturePath) -> {
            // The fragment is removed and the stub hidden before the result is applied. The result
            // is applied 150 ms later. When both the scene and the path are null, the crop was
            // cancelled and nothing is applied.
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
            cropFragment = null;
            cropStub.setVisibility(View.GONE);
            uiHandler.postDelayed(() -> {
                            if (cropScene == null && picturePath == null) return;
                            if (crop == 1) applyCropFromScene(cropScene);
                            else if (crop == 2) applyCropScene(cropScene);
                            else if (crop == 3) coverFragment.applyPicturePath(picturePath);
                            else if (crop == 4) editMenuHandler.onSceneSelected(cropScene);
            }, 150);

        });
        getSupportFragmentManager().beginTransaction().replace(com.pelvovik.R.id.ll_crop, cropFragment).commitAllowingStateLoss();
    }



    @Override
    public int addMedia(ImageItem item, boolean rasterize) {
        MediaObject object=createImageMedia(item);
        if(null != object){
            MediaObject target = object;
            if(rasterize&&Utils.isOversizedImage(object)){
                target=Utils.rasterizeMedia(target);
            }
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(target);
            sceneList.add(scene);
            rebuildPreview(false,false);
            return 0;
        }
        return  2;

    }

    @Override
    public void onTrackerChanged(boolean enabled) {

    }

    public final ShortVideoInfoImp initShortVideoInfo(MediaObject media) {
        // Template mode skips draft loading and the intent's scene handling entirely.
        if (isTemplateMode) {
            return applyTemplate(templateInfo);
        }
        int shortId = getIntent().getIntExtra("intent_extra_short_id", -1);
        ShortVideoInfoImp info = null;
        // An id of -1 means no draft was passed. If the draft cannot be found, the activity
        // finishes and null is returned, so callers must allow for null.
        if (shortId != -1) {
            info = DraftManager.getInstance().queryOne(shortId);
            if (info == null) {
                finish();
                return null;
            }
            info.restoreData(this);
        }
        if (info != null) {
            ArrayList scenes = getIntent().getParcelableArrayListExtra("intent_extra_scene");
            // Scenes passed with the intent take precedence over the draft's own scene list.
            if (scenes != null) {
                sceneList = scenes;
            } else {
                sceneList.clear();
                sceneList.addAll(info.getSceneList());
            }
            dataHandler.setShortVideoInfo(info);
            exportConfig = info.getExportConfiguration();
            uiConfiguration = info.getUIConfiguration();
            if (uiConfiguration != null && exportConfig != null) {
                return info;
            }
            // A draft missing either configuration gets both from the SDK defaults. They are
            // written back into the draft.
            exportConfig = SdkEntry.getSdkService().getExportConfig();
            uiConfiguration = SdkEntry.getSdkService().getUIConfig();
            info.setUIConfiguration(uiConfiguration);
            info.setExportConfiguration(exportConfig);
            return info;
        }
        if (media != null) {
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(media);
            sceneList.add(scene);
        } else {
            // Without media, the scene list comes straight from the intent extra and may be null.
            sceneList = getIntent().getParcelableArrayListExtra("intent_extra_scene");
        }
        dataHandler.setProportion(getIntent().getFloatExtra("extra_media_proportion", 0.0F));
        exportConfig = SdkEntry.getSdkService().getExportConfig();
        uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        return info;
    }

    public void updateDuration() {
        VirtualVideoView view = videoView;
        if (view != null) {
            int duration = Utils.floatToMillis(view.getDuration());
            // A zero duration is ignored, and nothing changes unless the length differs. The shown
            // position is clamped to between 0 and the total.
            if (duration != 0 && duration != totalDuration) {
                totalDuration = duration;
                dataHandler.setDuration(duration);
                updateTimelineWidth(totalDuration);
                String text = formatTime(Math.max(0, Math.min(getCurrentPosition(), totalDuration))) + "/" + formatTime(totalDuration);
                timeText.setText(text);
            }
        }
    }

    public final void handleMorphMenu(int type) {
        if (type == 0) {
            // Type 0 picks text files, type 1 toggles morphing on the current media, and type 2
            // only disables it.
            activityLauncher.launch(new SAFRequst(new String[]{"text/*"}, false));
            return;
        }
        if (type == 1) {
            dataHandler.recordUndoWithType(getString(com.pelvovik.R.string.edit_menu_morph), 1);
            MediaObject media = (MediaObject) getCurrentScene().getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) media.getTag();
            // Media without a VideoOb gets one built from its trim range, so the import flag can
            // be read.
            if (videoOb == null) {
                videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                        media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                media.setTag(videoOb);
            }
            boolean importMorph = videoOb.isImportMorph();
            videoOb.setImportMorph(false);
            dragMediaView.setImportMorph(false);
            if (importMorph) {
                // Leaving an imported morph drops the corner points and applies the show rectangle
                // again, so the media goes back to rectangle placement.
                media.setAnimationList_2(null);
                media.setShowPointFs(null, null, null, null);
                media.setShowRectF(media.getShowRectF());
                dragMediaView.setMorphEnabled(false);
            } else {
                dragMediaView.setMorphEnabled(true);
                // Media placed by rectangle drops its animation list before switching to corner
                // points.
                if (media.isShowByRectF()) {
                    media.setAnimationList_2(null);
                }
                if (media.getLb() == null) {
                    // start the morph from the corners of the current show rect
                    RectF showRectF = media.getShowRectF();
                    // An empty show rectangle is replaced by the default one for the preview size
                    // before it is turned into corners.
                    if (showRectF.isEmpty()) {
                        showRectF.set(MediaAnimHandler.getDefaultShowRect(media, previewContainer.getWidth(), previewContainer.getHeight()));
                    }
                    media.setShowPointFs(new PointF(showRectF.left, showRectF.top),
                            new PointF(showRectF.right, showRectF.top), new PointF(showRectF.left, showRectF.bottom),
                            new PointF(showRectF.right, showRectF.bottom));
                } else {
                    media.setShowPointFs(media.getLt(), media.getRt(), media.getLb(), media.getRb());
                }
            }
            media.refresh();
            getEditor().refresh();
            thumbNailGroup.refresh();
            editMenuFragment.updateMenuState(false);
            setPreviewVisible(true);
            return;
        }
        if (type == 2) {
            dragMediaView.setMorphEnabled(false);
        }
    }

}
