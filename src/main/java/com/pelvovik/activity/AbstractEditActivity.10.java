package com.pelvovik.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.CaptionFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditDragSceneHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExportSelect;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.dialog.ScreenRecordingDialog;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.DataTimeLineView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.pelvovik.vm.EditActivityViewModel;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IThemeListener, ILoading, ITrackerListener, VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame, FilterKFCallback, ISelect, IGlobalCallback {

    public final int maxCount;
    public String draftName;
    public EditActivityViewModel editViewModel;
    public Handler uiHandler;
    public VirtualVideoView videoView;
    public PreviewFrameLayout previewLayout;
    public LinearLayout leftLayout;
    public LinearLayout bottomLayout3;
    public ImageView collageIcon;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public ImageView navStartButton;
    public ImageView navEndButton;
    public ImageView centerHandleView;
    public ImageView endHandleView;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioLineView audioLineView;
    public DataTimeLineView dataTimeLineView;
    public RelativeLayout noviceLayout;
    public final boolean allowEditing;
    public UIConfiguration uiConfig;
    public final int initialParam;
    public final int initialWidth;

    public boolean isBusy;
    public boolean pendingMemberAction;
    public TextView exportTemplateButton;

    public boolean fullScreenMode;
    public LinearLayout middleLayout;
    public ImageView leftSplitButton;
    public EditExportHandler exportHandler;
    public DataGroupView dataGroupView;
    public int pendingIndex;
    public ImageView trimStartButton;
    public ImageView imageView;
    public VirtualVideo virtualVideo;

    public FrameLayout previewContainer;
    public boolean isEffectActive;
    public boolean compactMode;
    public int selectedIndex;
    public long lastSelectTime;
    public ImageView modeIcon;
    public int currentMode;
    public int currentTime;
    public List sceneList;
    public EditDragHandler dragHandler;
    public EditDragSceneHandler dragSceneHandler;
    public EditMenuHandler editMenuHandler;

    public EditDataHandler editDataHandler;
    public int totalDuration;
    public final Runnable progressRunnable;
    public ExportSelect exportSelect;
    public boolean isExampleExport;
    public EditActivityHelper editActivityHelper;
    public ScreenRecordingDialog exportDialog;
    public int sceneIndex;

    public final void pauseAndRefresh(boolean updatePreview, int timeMs) {
        // Playback is paused before reloading. The time is given in milliseconds and converted to
        // seconds, and the preview flag is passed inverted.
        onVideoPause();
        loadVideo(!updatePreview, Utils.intMillisToSeconds(timeMs));
    }
    @Override
    public void onSelectedText(int i, String str) {

    }
    @Override
    public void onSelect(int i) {
        // Compact mode only restarts the data group and selects the item. It leaves the timeline
        // id, the sound panel and the timeline panel unchanged.
        if (!compactMode) {
            dataTimeLineView.setId(i);
            dataGroupView.start(editDataHandler, null);
            animateSoundPanel(false);
            dataGroupView.setSelectId(i);
            showTimelinePanel();
        } else {
            dataGroupView.start(editDataHandler, null);
            dataGroupView.setSelectId(i);
        }

    }


    public final void refreshPreview(boolean refreshAllMedia) {

        // Pass true for a full reload. Otherwise only the view is refreshed and the loading
        // indicator dismissed.
        if (refreshAllMedia) {
            reload(true);
        } else {
            videoView.refresh();
            dismiss2();
        }
    }

    public final void applyCollage(CollageInfo collageInfo) {
        editViewModel.showCollage(collageInfo, previewContainer, collageIcon);
    }

    @Override
    public float getVideoSpeed() {
        // Returns 0 when the edit target is not 1, 2 or 3.
        float speed = 0;
        switch (getEditTarget()) {
            case 1:
                speed = dragSceneHandler.getSpeed();
                break;
            case 2:
                speed = editMenuHandler.getSpeedInfo().getSpeed();
                break;
            case 3:
                speed = dragHandler.getSpeed();
                break;
        }
        return speed;
    }

    @Override
    public void onMuteChanged() {
        thumbNailGroup.setMute(editDataHandler.isMute());
    }

    public final void captureCoverIfNeeded() {
        MediaCoverInfo coverInfo = editDataHandler.getCoverInfo();
        // A cover is captured only when cover info exists and has not been changed. The capture is
        // queued on DraftManager with priority 5 instead of running here.
        if (coverInfo != null && !coverInfo.isChange()) {
            DraftManager.getInstance().execute(new RunnablePriority(5, () -> DraftManager.getInstance().captureCover()));
        }
    }

    public final boolean applyShortVideoInfo() {
        boolean rebuildDraft = false;
        ShortVideoInfoImp sviImp = DraftManager.getInstance().getShortVideoInfoImp();
        // The re-apply flag is cleared before applying, so a rebuild happens once per request. A
        // null info is still passed on, with rebuild false.
        if (sviImp != null && sviImp.isAfreshApply()) {
            rebuildDraft = true;
            sviImp.setAfreshApply(false);
            return applyVideoInfo(sviImp, rebuildDraft);

        } else {
            return applyVideoInfo((ShortVideoInfoImp) sviImp, rebuildDraft);
        }
    }

    public final void onReplaceResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<MediaObject> list = data.getParcelableArrayListExtra("album_result");
            MediaObject mediaObject = list.get(0);
            // 进行替换--
            if (mediaObject != null) {
                if (selectedIndex >= 0 && selectedIndex < sceneList.size()) {
                    int[] scope = getCurrentSceneRange();
                    ArrayList<StickerInfo> stickers = editDataHandler.getBackgroundStickers();
                    // Only background stickers lying wholly inside the selected scene's range are
                    // removed, from both the edit data and the face handler. Stickers that cross
                    // the scene's edges stay.
                    for (int i = 0; i < stickers.size(); i++) {
                        StickerInfo sticker = stickers.get(i);
                        if (sticker.getStart() >= scope[0] && sticker.getEnd() <= scope[1]) {
                            editDataHandler.removeStickerInfo(sticker);
                            FaceHandler.getInstance().removeSticker(sticker);
                        }
                    }
                    // The original media is read before replaceMedia and before the scene is
                    // swapped, because both the new scene and the duration delta are built from
                    // the old media.
                    MediaObject src = (MediaObject) ((Scene) sceneList.get(selectedIndex)).getAllMedia().get(0);

                    replaceMedia(mediaObject, src, false);
                    //动画还是不变
                    Scene scene = (Scene) sceneList.get(selectedIndex);
                    Scene sclip2 = editActivityHelper.buildSceneForMedia(scene, src, mediaObject, previewContainer);
                    // The replacement keeps the old scene's transition.
                    sclip2.setTransition(scene.getTransition());
                    showPrompt(getString(R.string.edit_menu_replace), 36);


                    // Length change of the replacement in milliseconds, new minus old. For
                    // example, a 5.0 s clip replacing a 3.0 s one gives 2000, and a shorter clip
                    // gives a negative value. It is applied at the scene's end so that later
                    // timeline items shift by that amount.
                    int duration = Utils.floatToMillis(mediaObject.getDuration() - src.getDuration());
                    int[] bounds = getSceneBounds(selectedIndex);
                    editDataHandler.applyTimeline(bounds[1], bounds[1], duration, bounds[1], getDuration(), duration);

                    // The new scene keeps the old identifier so that anything keyed by it still
                    // matches after the list entry is replaced.
                    sclip2.identifier = scene.identifier;
                    sceneList.set(selectedIndex, sclip2);
                    editActivityHelper.prepareMedia((MediaObject) sclip2.getAllMedia().get(0), 0, null);
                    thumbNailGroup.replace(selectedIndex, sclip2);
                    // Words are rebound only after sceneList.set, so they bind to the new scene
                    // and not the replaced one.
                    ReplaceHelper.bindScenes(editDataHandler.getWords(), sceneList);
                    reload(true);
                    applyMenuResult();
                    setSelectMode(1);

                }
            }
        }
    }

    // ==================== 时间轴控制 ====================

    public final void updateTrimButtons(int currentTime, TimeDataInfo item) {
        int start;
        int end;
        int type = item.getType();

        start = item.getTimelineStart();
        end = item.getTimelineEnd();

        // The layout shown depends on where the playhead is relative to the item. Before the item
        // shows leftLayout, after it shows bottomLayout3, and inside it shows middleLayout.
        if (currentTime < start) {
            leftLayout.setVisibility(View.VISIBLE);
            bottomLayout3.setVisibility(View.GONE);
            middleLayout.setVisibility(View.GONE);
            if (type == 5) {

                CollageInfo collage = (CollageInfo) item.getData();
                trimStartButton.setEnabled(collage.getMediaObject().getTrimStart() != 0);

            } else if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo soundInfo=  (SoundInfo) item.getData();
                boolean canTrimStart = soundInfo.getTrimStart() != 0;
                trimStartButton.setEnabled(canTrimStart);

            }

        } else if (currentTime > end) {
            leftLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.VISIBLE);
            middleLayout.setVisibility(View.GONE);
            if (type == 5) {

                CollageInfo collage = (CollageInfo) item.getData();
                if (collage.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    // These tolerances are in the media's duration units and absorb small rounding
                    // around the intrinsic duration, so imageView is enabled only when trim end
                    // clearly differs from it.
                    final boolean leftEnabled = collage.getMediaObject().getTrimEnd() < (collage.getMediaObject().getIntrinsicDuration() - 0.002);
                    final boolean rightEnabled = collage.getMediaObject().getTrimEnd() > collage.getMediaObject().getIntrinsicDuration() + 0.001;
                    imageView.setEnabled(leftEnabled || rightEnabled);
                }


            } else if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo audio = (SoundInfo) item.getData();
                // The intrinsic duration is multiplied by 1000 before it is compared with trim
                // end.
                final boolean canCutAtCurrent = audio.getTrimEnd() < audio.getIntrinsicDuration() * 1000;
                imageView.setEnabled(canCutAtCurrent);

            }

        } else {
            if (currentTime == start
                    || currentTime == end) {//如果点击到最前面和最后面

                leftSplitButton.setEnabled(false);
                centerHandleView.setEnabled(false);
                endHandleView.setEnabled(false);
                setLeftButtonEnabled(false);

            } else if (currentTime < start + 100) {////靠近片头
                leftSplitButton.setEnabled(true);
                centerHandleView.setEnabled(false);
                endHandleView.setEnabled(false);
                setLeftButtonEnabled(false);

            } else if (currentTime > end - 100) {////靠近结尾
                leftSplitButton.setEnabled(false);
                centerHandleView.setEnabled(false);
                endHandleView.setEnabled(true);
                setLeftButtonEnabled(false);

            } else {
                leftSplitButton.setEnabled(true);
                centerHandleView.setEnabled(true);
                endHandleView.setEnabled(true);
                setLeftButtonEnabled(true);
            }
            leftLayout.setVisibility(View.GONE);
            bottomLayout3.setVisibility(View.GONE);
            middleLayout.setVisibility(View.VISIBLE);
        }
        // This range check runs after the zone logic above and overrides its trimStartButton and
        // imageView states, so the order of these blocks matters.
        int[] scope = dataGroupView.getNear(dataGroupView.getIndex(), totalDuration);
        if (currentTime >= scope[0]) {
            trimStartButton.setEnabled(true);
            navStartButton.setEnabled(true);
            if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo audio = (SoundInfo) item.getData();
                // For sound items with music, the left trim is re-enabled only when there is a
                // non-zero trim start. The right trim is re-enabled only when trim end is below
                // the intrinsic duration scaled by 1000.
                if (audio.getMusic() != null) {
                    final boolean left = audio.getTrimStart() != 0;
                    trimStartButton.setEnabled(left);
                }
            }


        } else {
            trimStartButton.setEnabled(false);
            navStartButton.setEnabled(false);
        }

        if (currentTime <= scope[1]) {
            imageView.setEnabled(true);
            navEndButton.setEnabled(true);
            if (type == 4 || type == 32
                    || type == 33 || type == 34) {
                SoundInfo audio = (SoundInfo) item.getData();
                if (audio.getMusic() != null) {
                    final boolean right = (audio.getTrimEnd() < audio.getIntrinsicDuration() * 1000);
                    imageView.setEnabled(right);

                }
            }
        } else {
            imageView.setEnabled(false);
            navEndButton.setEnabled(false);
        }
    }

    /**
     * 初始化预览区域的触摸事件监听。
     *
     * <p>监听预览画面的触摸行为，单指触摸时触发相应的处理逻辑。同时创建{@link VirtualVideo}
     * 实例并设置播放监听。</p>
     */
    public final void initPreviewListeners() {
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        previewLayout.setOnTouchListener((v, event) -> {
            // Only single-pointer touches are handled. Returning false lets the preview layout's
            // other touch handling still receive the event.
            if (event.getPointerCount() == 1) {
                onTouchDown(event.getX(), event.getY());

            }
            return false;
        });
        virtualVideo = new VirtualVideo();
        virtualVideo.enablePIPMode(true);
        videoView.setOnPlaybackListener(new VirtualVideoView.VideoViewListener() {
            @Override
            public void onPlayerPrepared() {
                dismiss2();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return false;
            }

            @Override
            public void onPlayerCompletion() {
                onVideoPause();
            }

            @Override
            public void onGetCurrentPosition(float position) {
            }
        });
        videoView.setOnSeekCompleteListener(mp -> {
            // After a seek completes, the pending progress runnable is cancelled.
            uiHandler.removeCallbacks(progressRunnable);
            hideHintView();
            });
    }

    /**
     * 使用自定义名称保存草稿
     *
     * <p>若草稿名称不为空，则更新草稿信息中的名称字段。然后调用{@link DraftManager}
     * 执行草稿保存操作。</p>
     */
    public final void saveDraftWithName() {
        ShortVideoInfoImp sviImp = DraftManager.getInstance().getShortVideoInfoImp();
        // The name is set only when draftName is non-empty, but the draft is saved in either case.
        if (sviImp != null && !TextUtils.isEmpty(draftName)) {
            sviImp.setName(draftName);
        }
        DraftManager.getInstance().onSaveDraftAll();
    }

    @Override
    public boolean canExit() {
        // Exit is refused while an operation is marked busy.
        return !isBusy;
    }

    @Override
    public Bitmap getShotBitmap() {
        return CoverUtils.getCover(this,
                videoView.getVideoWidth(),
                videoView.getVideoHeight(),
                videoView.getCurrentPosition(),
                video -> DataManager.loadPreviewCopy(video, sceneList, editDataHandler, false, getCurrentPosition() / 1000f + 2));
    }
    public final void updateTemplateVisibility() {
        // Visible only when pendingIndex is -1 or -2 and templates are enabled.
        exportTemplateButton.setVisibility((pendingIndex == -2 || pendingIndex == -1) && TemplateEntry.enableTemplate ? View.VISIBLE : View.GONE);
    }

    public final boolean isSceneIndexInvalid() {
        // This check has a side effect: selectedIndex is first updated from the thumbnail group's
        // current index.
        updateSelectedIndex(thumbNailGroup.getIndex());
        return selectedIndex < 0 || selectedIndex >= sceneList.size();
    }

    public final void setSelectMode(int mode) {
        editDataHandler.setSelectMode(mode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            // Result code 113 from request 601 starts recording instead of adding media.
            if (resultCode != 113) {
                onAddMediaResult2(resultCode, data);
            } else {
                SdkEntry.record(this, requestCode);
            }
        } else if (requestCode == 605) {
            onAddMediaResult2(resultCode, data);
        } else if (requestCode == 606) {
            onCropResult2(resultCode, data);
        } else if (requestCode == 607) {
            onReplaceResult(resultCode, data);
        } else if (requestCode == 608) {
            onAddMediaResult(resultCode, data);
        } else if (requestCode == 610) {
            onReplaceMediaResult(resultCode, data);
        } else if (requestCode == 611) {
            onMediaEditResult(resultCode, data);
        } else if (requestCode == 615) {
            onCoverResult(resultCode, data);
        } else if (requestCode == 622) {
            onPipReplaceResult(resultCode, data);
        } else if (requestCode == 616) {
            applySelectedResult(resultCode, data);
        } else if (requestCode == 618) {
            handleTemplateIntent(data);
        } else if (requestCode == 62311) {
            if (!SdkEntry.getSdkService().getUIConfig().isMember()) {
                return;
            }
            if (editMenuHandler.getCurrentFragment() instanceof WatermarkFragment){
                editMenuHandler.refreshWatermark();
                return;
            }
            removeWatermark();

        } else {
            if (requestCode == 6233) {
                if (SdkEntry.getSdkService().getUIConfig().isMember()) {
                    pendingMemberAction = false;
                    exportDialog.dismiss();
                    prepareExport();
                }
            } else {
                // Request codes not matched above are passed to the menu handler's fragments.
                editMenuHandler.onFragmentActivityResult(requestCode, resultCode, data);
            }
        }


    }

    @Override
    public void onBackPressed() {
        // The static sound info is cleared on every back press, before any of the early returns
        // below.
        MainEditIntentHelper.soundInfo = null;
        View el = findViewById(R.id.ll_menu_fragment);
        // While the menu fragment is visible, back is always consumed. It confirms the edit only
        // in menu mode 0 and otherwise does nothing.
        if (el.getVisibility() == View.VISIBLE) {
            if (editMenuHandler.getCurrentMode() == 0) {
                onSure(false);
            }
            return;
        } else {
            View vll = findViewById(R.id.ll_menu);
            if (vll.getVisibility() == View.VISIBLE) {
                editMenuHandler.refreshMenu();
                return;
            }
        }

        if (fullScreenMode) {
            toggleFullScreen();
            return;
        }

        int index = exportHandler.onBackPressed();
        // Only when the export handler returns 0 does back leave the editor. An example export
        // deletes its draft and finishes with RESULT_OK, while any other export path saves the
        // draft.
        if (index == 0) {
            if (isExampleExport) {
                ShortVideoInfoImp sviInfo = DraftManager.getInstance().getShortVideoInfoImp();
                editViewModel.deleteDraft(sviInfo);
                DraftManager.getInstance().onExit();
                setResult(RESULT_OK);
                finish();
            } else {
                saveDraftIfNeeded();
            }
        }
    }



    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btnClose) {//取消
            onBackPressed();
            return;
        } else if (id == R.id.btnExport) {
            //导出
            onVideoPause();
            if (uiConfig.isAloneApp()) {
                final boolean isMember = uiConfig.isMember();
                if (isMember) {
                    prepareExport();
                } else {
                    exportDialog =new ScreenRecordingDialog.Builder(AbstractEditActivity.this, true).
                            setListener(new ScreenRecordingDialog.OnClickListener() {
                                @Override
                                public void onExportDirectly() {
                                    getScreenRecordingDialog(AbstractEditActivity.this).dismiss();
                                    resetLayout(AbstractEditActivity.this);
                                }

                                @Override
                                public void onVip() {
                                    getScreenRecordingDialog(AbstractEditActivity.this).dismiss();
                                    // 6233 matches the request code that onActivityResult handles
                                    // by dismissing this dialog and continuing the export for
                                    // members.
                                    setSceneIndex(AbstractEditActivity.this, 6233);
                                    refreshPlayback(AbstractEditActivity.this);
                                }
                            }).create();
                    exportDialog.setCanceledOnTouchOutside(true);
                    exportDialog.show();
                }
            } else {
                prepareExport();
            }
            return;
        } else if (id == R.id.btn_export_template) { //导出为模板
            // exportSelect is set before the draft save, so whatever runs after the save can see
            // that a template export was requested.
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
            return;
        } else if (id == R.id.btn_keyframe) {
            handleKeyframeAction();
            return;
        } else if (id == R.id.btnFullScreen) {
            //全屏
            toggleFullScreen();
            return;
        } else if (id == R.id.btnVisible) {
            toggleVisible();
            return;
        }


        int editMode = editDataHandler.getDisplayMode();
        //播放暂停
        if (id == R.id.btn_play) {
            // Mode 11 is left before play is toggled, and the pending menu edit is confirmed only
            // when the menu mode is 0.
            if (editMode == 11) {
                if (editMenuHandler.getCurrentMode() == 0) {
                    onSure(false);
                }
                editDataHandler.setDisplayMode(0);
            }
            if (dragHandler.selectedData != null && (editMenuHandler.getCurrentFragment() instanceof SubtitleNewFragment ||
                    editMenuHandler.getCurrentFragment() instanceof CaptionFragment)) {
                if (isPlaying()) {
                    //暂停
                    onVideoPause();
                } else {
                    // While a subtitle or caption is selected, play covers only that item, trimmed
                    // by 10 ms at the start and 50 ms at the end. For example, an item from 2000
                    // to 4000 plays from 2010 to 3950.
                    playRange(-1, dragHandler.selectedData.getStart() + 10, dragHandler.selectedData.getEnd() - 50);
                }
                return;
            }
            togglePlayback();
        } else if (id == R.id.btn_fast_start) {
            //快退  1-0 2-前一个起始
            onVideoPause();
            if (editMode == 1) {
                // In mode 1, seeking goes 50 ms inside the current scene's bounds rather than
                // exactly to them. Otherwise it goes to the current item's edge, or to 0 or
                // totalDuration when nothing is selected.
                int scope[] = getSceneBounds(thumbNailGroup.getIndex());
                seekAndRefresh(scope[0] + 50);
                return;
            }
            TimeDataInfo item = dataGroupView.getCurrentData();
            if (item != null) {
                seekAndRefresh(item.getTimelineStart());
            } else {
                seekAndRefresh(0);
            }
        } else if (id == R.id.btn_fast_end) {
            onVideoPause();
            if (editMode == 1) {
                int scope[] = getSceneBounds(thumbNailGroup.getIndex());
                seekAndRefresh(scope[1] - 50);
                return;
            }
            TimeDataInfo item = dataGroupView.getCurrentData();
            if (item != null) {
                seekAndRefresh(item.getTimelineEnd());
            } else {
                seekAndRefresh(totalDuration);
            }
        } else if (id == R.id.btn_lock) {
            showPopLock();
        } else if (id == R.id.btn_reset) {
            resetCurrentEdit();
        } else if (id == R.id.iv_start) {
            adjustCurrentDataEdge(true);
        } else if (id == R.id.iv_split) {//点击 分割
            trimDataToPosition(true);
        } else if (id == R.id.iv_end) {
            adjustCurrentDataEdge(false);
        } else if (id == R.id.iv_split1) {//点击 分割
            trimDataToPosition(false);
        } else if (id == R.id.ivNovice) {
            noviceLayout.setVisibility(View.VISIBLE);
            showNoviceTutorial();
        }
    }

}
