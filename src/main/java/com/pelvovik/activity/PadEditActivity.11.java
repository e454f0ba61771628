package com.pelvovik.activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.adapter.MediaListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.cover.PadCoverFragment;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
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
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.MorphManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MorphInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.ShotFrameShapeView;
import com.pelvovik.ui.edit.AudioView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.ResultHelper;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.pelvovik.utils.pop.PopLockHelperPad;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import java.util.List;

public class PadEditActivity extends BaseActivity implements View.OnClickListener, IEditListener, IMediaSelector, IStateCallBack,
        MediaListAdapter.IAdapterListener, ILoading, Callback, ITrackerListener, VideoExportListener,
        IVideoSpeed, ILevelListener, ISelect, IGlobalCallback {

    // ---- Fragment ----
    public EditMenuFragment editMenuFragment;
    public PadCoverFragment coverFragment;

    // ---- Handlers ----
    public EditActivityHelper activityHelper;
    public EditDataHandler dataHandler;
    public EditDragHandler dragHandler;
    public EditMenuHandler editMenuHandler;
    public EditExportHandler exportHandler;

    // ---- Export ----
    public RelativeLayout exportPanel;
    public String draftPath;
    public ExportConfiguration exportConfig;
    public UIConfiguration uiConfiguration;

    public final int baseWidth;
    public int totalDuration;
    public List sceneList;
    public VirtualVideo virtualVideo;

    // ---- State ----
    public boolean isFullScreen;
    public boolean isDraft;
    public boolean isCoverEdit;
    public boolean isCollageMode;
    public boolean fullScreenEnabled;
    public boolean effectPending;

    // ---- Views ----
    public View rootView;
    public RelativeLayout fullScreenLayout;
    public RelativeLayout noviceLayout;
    public ImageView playImage;
    public ImageView playButton;
    public TextView cancelText;
    public TextView timeText2;
    public ImageView lockButton;

    public int selectedSceneIndex;
    public long currentTimeMs;

    // ---- Video ----
    public PreviewFrameLayout previewFrame;
    public VirtualVideoView videoView;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioView audioView;
    public DataGroupView dataGroupView;
    public ActivityResultLauncher activityLauncher;

    // ---- Callback ----
    public final BroadcastReceiver exportReceiver;
    public Handler uiHandler;
    public ExportSelect exportSelect;

    // ---- Cover ----
    public RelativeLayout coverContainer;

    public RelativeLayout bottomBarLayout;

    public EditDragMediaView dragMediaView;

    // ---- Cache ----
    public SparseArray itemCache;

    /**
     * Records which action started a draft save or export; set before onSaveDraftAll.
     */
    public enum ExportSelect {DEFAULT_EXPORT, TEMPLATE_EXPORT, EXAMPLE_EXPORT, EDIT_COVER, EXPORT_GIF}

    /**
     * Input is blocked while an effect is pending.
     */
    @Override
    public boolean isInteractive() {
        return !effectPending;
    }

    @Override
    public void onBackPressed() {
        // With no scenes there is nothing to save or confirm, so back leaves at once and skips the
        // exit dialog and draft handling.
        if (sceneList.size() < 1) {
            finish();
            return;
        }

        // Back closes the topmost layer only, checked in this order: cover editor, menu fragment,
        // menu, full screen, export panel, then the whole screen. Reordering changes which layer a
        // single press closes.
        if (coverContainer.getVisibility() == View.VISIBLE) {
            coverFragment.onSure();
            return;
        }

        // Check if menu fragment is visible
        View menuFragmentLayout = findViewById(R.id.ll_menu_fragment);
        if (menuFragmentLayout.getVisibility() == View.VISIBLE) {
            // Only mode 0 is confirmed here; in any other mode the press is consumed and nothing
            // happens.
            if (editMenuHandler.getCurrentMode() == 0) {
                onSure(false);
            }
            return;
        }

        // Check if menu is visible
        View menuLayout = findViewById(R.id.ll_menu);
        if (menuLayout.getVisibility() == View.VISIBLE) {
            if (bottomBarLayout.getVisibility() == View.VISIBLE) {
                bottomBarLayout.setVisibility(View.GONE);
            }
            if (dataHandler.getDisplayMode() == 5) {
                editMenuFragment.setNewPipBackground(false);
            }
            editMenuHandler.refreshMenu();
            return;
        }

        if (isFullScreen) {
            toggleFullScreen();
            return;
        }

        // A non-zero result means the export handler used the press.
        if (exportHandler.onBackPressed() != 0) {
            return;
        }

        if (isDraft) {
            ShortVideoInfoImp draft = DraftManager.getInstance().getShortVideoInfoImp();
            // The draft may be absent; the draft manager is still told to exit either way.
            if (draft != null) {
                DraftManager.getInstance().delete(draft.getId());
                draft.deleteData();
            }
            DraftManager.getInstance().onExit();
            setResult(RESULT_OK);
            finish();
            return;
        }
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rb_close) {
            onBackPressed();
            return;
        }
        if (id == R.id.tv_save_and_exit) {
            onBackPressed();
            return;
        }
        if (id == R.id.btnTemplate) {
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
            return;
        }
        if (id == R.id.btnExport) {
            // Export does nothing while the timeline has no scenes.
            if (sceneList.size() < 1) return;
            stopPlayback();
            exportPanel.setVisibility(View.VISIBLE);
            // Size estimate is bit rate times duration, divided by 1000 and by 8, truncated to
            // int. A bit rate of 4,000,000 over a duration of 10,000 gives 5,000,000.
            int fileSize = (int) (exportHandler.getExportInfo().getBitRate() * totalDuration / 1000.0f / 8.0f);
            TextView textView = (TextView) findView(R.id.tv_video_size);
            textView.setText(getString(R.string.export_file_size_about, fileSize));
            TextView textGif = (TextView) findView(R.id.tv_gif_size);
            textGif.setText(getString(R.string.export_file_size_about, fileSize));
            return;
        }
        if (id == R.id.tv_video) {
            if (!isDraft) {
                exportSelect = ExportSelect.DEFAULT_EXPORT;
                if (exportConfig.isUseCustomExportGuide()) {
                    // The receiver is registered only on this path; onDestroy unregisters it.
                    LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                    SdkEntryHandler.getInstance().onExportClick(this);
                } else {
                    startVideoExport(exportConfig.isWatermark(), exportHandler.createVideoConfig(), false);
                }
            } else {
                exportSelect = ExportSelect.EXAMPLE_EXPORT;
                DraftManager.getInstance().onSaveDraftAll();
            }
            exportPanel.setVisibility(View.GONE);
            return;
        }
        if (id == R.id.tv_gif) {
            startVideoExport(exportConfig.isWatermark(), exportHandler.createVideoConfigWithFlag(), true);
            exportPanel.setVisibility(View.GONE);
            return;
        }
        if (id == R.id.btn_export_template) {
            exportSelect = ExportSelect.TEMPLATE_EXPORT;
            DraftManager.getInstance().onSaveDraftAll();
            return;
        }
        if (id == R.id.btnFullScreen) {
            toggleFullScreen();
            return;
        }
        int mode = dataHandler.getDisplayMode();
        if (id == R.id.btn_play) {
            // Play is ignored until the timeline has a duration of at least 1.
            if (totalDuration >= 1) {
                // Mode 11 is left for mode 0, confirming the menu first if it is in mode 0, before
                // playback toggles.
                if (mode == 11) {
                    if (editMenuHandler.getCurrentMode() == 0) {
                        onSure(false);
                    }
                    dataHandler.setDisplayMode(0);
                }
                if (fullScreenEnabled && bottomBarLayout.getVisibility() == View.GONE) {
                    restoreViewsVisibility();
                }
                togglePlayPause();
            }
            return;
        }
        if (id == R.id.btn_fast_start) {
            onVideoPause();
            if (mode == 1) {
                int[] bounds = computeSceneBounds(thumbNailGroup.getIndex());
                // Seeking 50 inside the scene start keeps the position within the selected clip
                // rather than on its boundary. For bounds of 3000 to 8000 this seeks to 3050, and
                // the end button to 7950.
                seekToScene(bounds[0] + 50);
                return;
            }
            // Outside mode 1 the jump targets the selected timeline item, or the whole timeline (0
            // or totalDuration) when none is selected.
            TimeDataInfo<Object> item = dataGroupView.getCurrentData();
            if (item != null) {
                seekToScene(item.getTimelineStart());
            } else {
                seekToScene(0);
            }
            return;
        }
        if (id == R.id.btn_fast_end) {
            onVideoPause();
            if (mode == 1) {
                int[] bounds = computeSceneBounds(thumbNailGroup.getIndex());
                seekToScene(bounds[1] - 50);
                return;
            }
            TimeDataInfo<Object> item = dataGroupView.getCurrentData();
            if (item != null) {
                seekToScene(item.getTimelineEnd());
            } else {
                seekToScene(totalDuration);
            }
            return;
        }
        if (id == R.id.btn_lock) {
            new PopLockHelperPad().show(this, dragMediaView, lockButton);
            return;
        }
        if (id == R.id.btn_reset) {
            resetMediaPosition();
            return;
        }
        if (id == R.id.btn_keyframe) {
            handleEditAction();
            return;
        }
        if (id == R.id.btn_split) {
            splitCurrentClip();
            return;
        }
        if (id == R.id.btn_copy) {
            copySelected();
            return;
        }
        if (id == R.id.btn_delete) {
            deleteSelected();
            clearSelection(false);
            return;
        }
        if (id == R.id.btn_morph) {
            // Morph applies to the first media of the current scene in mode 1 and to the selected
            // collage in mode 5; other modes ignore the button.
            if (dataHandler.getDisplayMode() == 1) {
                applyMenuAction(1);
                setMorphMedia((MediaObject) getCurrentScene().getAllMedia().get(0));
                editMenuFragment.updateEditButtons((MediaObject) getCurrentScene().getAllMedia().get(0), false);
                return;
            }
            if (dataHandler.getDisplayMode() == 5) {
                editMenuHandler.resetPip();
                CollageInfo info = getCollageInfo();
                if (info != null) {
                    setMorphMedia(info.getMediaObject());
                    editMenuFragment.updateEditButtons(info.getMediaObject(), true);
                }
                return;
            }
            return;
        }
        if (id == R.id.iv_start) {
            adjustTimeline(true);
            return;
        }
        if (id == R.id.iv_split) {
            adjustClipEdge(true);
            return;
        }
        if (id == R.id.iv_end) {
            adjustTimeline(false);
            return;
        }
        if (id == R.id.iv_split1) {
            adjustClipEdge(false);
            return;
        }
        if (id == R.id.ivNovice) {
            noviceLayout.setVisibility(View.VISIBLE);
            showNoviceTutorial();
        }
    }

    @Override
    public void onClickMenu(View v) {
        int id = v.getId();
        if (id == R.id.btn_export_frame) {
            // Frame capture returns before the shared reset below, so the current menu, selection
            // and playback state stay as they are.
            ShotFrameShapeView shape = new ShotFrameShapeView(this, null);
            previewFrame.addView(shape, new RelativeLayout.LayoutParams(-1, -1));
            getEditor().shotFrame();
            shape.autoDraw();
            return;
        }
        restoreViewsVisibility();
        clearProportionBackground();
        // Cover and proportion do not open the menu fragment.
        if (id != R.id.rb_cover && id != R.id.rb_proportion) {
            editMenuHandler.showMenuFragment(true);
        }
        this.editMenuFragment = editMenuHandler.getMenuFragment();
        // The views above are already reset when this returns.
        if (editMenuFragment == null) return;

        if (isCollageMode && id != R.id.rb_proportion) {
            isCollageMode = false;
            hideMenuFragment();
        }
        // The picture-in-picture menu keeps the bottom bar; every other menu hides it.
        if (bottomBarLayout.getVisibility() == View.VISIBLE && id != R.id.rb_pip) {
            bottomBarLayout.setVisibility(View.GONE);
        }
        // Zeroing the timestamp makes the next getCurrentIndex recompute the scene from the play
        // position.
        currentTimeMs = 0L;
        dragMediaView.setVisibility(View.GONE);
        findView(R.id.drag_pip).setVisibility(View.GONE);
        onVideoPause();

        if (id == R.id.rb_edit) {
            findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
            selectCurrentMedia(true);
        } else if (id == R.id.rb_audio) {
            showAudioEditMenu();
        } else if (id == R.id.rb_texts) {
            showTextStickerMenu();
        } else if (id == R.id.rb_sticker) {
            showTextStickerMenu();
        } else if (id == R.id.rb_pip) {
            showPipMenu();
        } else if (id == R.id.rb_mosaic) {
            showMosaicMenu();
        } else if (id == R.id.rb_effect) {
            showEffectMenu();
        } else if (id == R.id.rb_filter) {
            showFilterMenu();
        } else if (id == R.id.rb_proportion) {
            HorizontalEditMenuView menuView = (HorizontalEditMenuView) findView(R.id.rb_proportion);
            menuView.setBackground(true);
            lockAndSave();
        } else if (id == R.id.rb_background) {
            // Resolve the scene under the playhead before the thumbnails, menu and display mode
            // switch to background editing.
            setSelectedIndex(getCurrentIndex());
            thumbNailGroup.setIndex(selectedSceneIndex);
            thumbNailGroup.setHideHandle(true);
            editMenuFragment.openMenu(7);
            dataHandler.setDisplayMode(8);
            setPreviewVisible(true);
            updateTopButtons(getString(R.string.edit_menu_background));
            clearSelection(false);
            showTipAnimation();
        } else if (id == R.id.rb_adjust) {
            showFilterMenu();
        } else if (id == R.id.rb_doodle) {
            showDoodleMenu();
        } else if (id == R.id.rb_cover) {
            saveCoverDraft();
        } else if (id == R.id.rb_particle) {
            showDoodleMenu2();
        }
    }

    public void onLevelMenu(View v) {
        onVideoPause();
        editMenuHandler.setMenuTab(v.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = "PadEditActivity";
        // Without an initialized engine nothing can be shown, so the activity ends before
        // inflating its layout.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_pad_edit);
        activityHelper = new EditActivityHelper(this);
        // 初始化 SAF Launcher
        activityLauncher = registerForActivityResult(new SAFContract(), result -> {
            if (result == null) return;
            // Only the first returned uri is used.
            Uri uri = (Uri) result.getUris().get(0);
            ResultHelper.handleResult(this, result, uri);
            // 解析metadata文件
            MorphInfo info = MorphManager.getInstance().parsing(this, uri);
            if (info != null) {
                if (dataHandler.getDisplayMode() == 1) {
                    // 记录状态
                    dataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 1);

                    MediaObject media = (MediaObject) getCurrentScene().getAllMedia().get(0);
                    // Show points are reset to the full frame, (0,0) to (1,1), before the imported
                    // keyframes are applied.
                    media.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                    media.setAnimationList_2(info.getKeyframeList(media.getDuration(), true));
                    media.refresh();

                    VideoOb videoOb = (VideoOb) media.getTag();
                    // Media without a tag gets one built from its trim range so the import-morph
                    // flag has somewhere to live.
                    if (videoOb == null) {
                        videoOb = new VideoOb(media.getTrimStart(), media.getTrimEnd(),
                                media.getTrimStart(), media.getTrimEnd(),
                                media.getTrimStart(), media.getTrimEnd(), 0, null, 1);
                        media.setTag(videoOb);
                    }
                    videoOb.setImportMorph(true);

                    dragMediaView.setMorphEnabled(false);
                    dragMediaView.setImportMorph(true);
                    thumbNailGroup.refresh();
                    editMenuFragment.updateMorphState(true);
                    dataHandler.saveDraft(1);
                } else if (dataHandler.getDisplayMode() == 5) {
                    TimeDataInfo<Object> info2 = dataGroupView.getCurrentData();
                    // With no selected item in mode 5 the imported morph is dropped.
                    if (info2 == null) return;

                    // 记录状态
                    dataHandler.recordUndoWithMode(getString(R.string.edit_menu_morph_add), 5);

                    CollageInfo collage = (CollageInfo) info2.getData();
                    MediaObject media = collage.getMediaObject();
                    media.setShowPointFs(new PointF(0, 0), new PointF(0, 0), new PointF(1, 1), new PointF(1, 1));
                    media.setAnimationList_2(info.getKeyframeList(media.getDuration(), true));
                    media.refresh();
                    collage.setImportMorph(true);

                    editMenuHandler.setPipMorphEnabled(false);
                    editMenuFragment.updateMorphState(true);
                    dataHandler.saveDraft(5);
                }

                // Re-seeking to the current position redraws the preview with the new keyframes.
                setPlayPosition(getCurrentPosition());
            } else {
                showToast("文件格式不支持，请查看开发文档！");
            }
        });
        editMenuHandler = new EditMenuHandler(this, findView(R.id.ll_root),
                getSupportFragmentManager(), this);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler = null;
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (uiConfiguration != null) {
            // Temp and draft files are removed only when a UI configuration was set.
            PathUtils.deleteTempDirectory("reverse");
            if (!TextUtils.isEmpty(draftPath)) {
                FileUtils.deleteAll(draftPath);
                draftPath = null;
            }
        }
        if (editMenuHandler != null) {
            editMenuHandler.release();
            editMenuHandler = null;
        }
        if (dataHandler != null) {
            dataHandler.clearAll();
        }
        if (dragHandler != null) {
            dragHandler.release();
        }
        // The scale is held outside this activity, so it is put back to 1.0 for the next editor.
        EditValueUtils.setScale(1.0f);
        if (dragMediaView != null) {
            dragMediaView.recycler();
        }
        EditThreadPoolUtils.getInstance().shutdown();
        ThumbNailCache.getInstance().release();
        ThumbNailDownUtils.getInstance().release();
        ThumbNailPIPDownUtils.getInstance().release();
        DraftManager.getInstance().onExit();
        if (thumbNailGroup != null) {
            thumbNailGroup.recycle();
        }
        if (dataGroupView != null) {
            dataGroupView.recycle();
        }
        if (audioView != null) {
            audioView.release();
        }
        if (itemCache != null) {
            itemCache.clear();
            itemCache = null;
        }
        AnalyzerManager.getInstance().release();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFullScreen) {
            fullScreenLayout.setVisibility(View.VISIBLE);
            // Full screen survives pause; its layout and system UI flags are put back on every
            // resume.
            rootView.setSystemUiVisibility(5894);
        }
        if (isCoverEdit) {
            isCoverEdit = false;
            // Returning from cover editing refreshes once and clears the flag.
            refreshAtPosition(true);
        }
        if (videoView != null) {
            videoView.refresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onVideoPause();
        // Pending message 26 is dropped so it cannot fire while the activity is paused.
        uiHandler.removeMessages(26);
        ThumbNailCache.getInstance().clearMemory();
    }

    @Override
    public void onSeekTo(int position, boolean snapshot) {
        // Snapshot seeks go through seekToScene, others through seekTo; thumbnails reload after
        // either.
        if (snapshot) {
            seekToScene(position);
        } else {
            seekTo(position);
        }
        loadPictures(true);
    }

    /**
     * Returns the scene index under the playhead. The cached index is reused for up to 200 ms and
     * recomputed when it is out of range or older than that.
     */
    public int getCurrentIndex() {
        int count = sceneList.size();
        if (selectedSceneIndex < 0 || selectedSceneIndex >= count
                || System.currentTimeMillis() - currentTimeMs > 200L) {
            int index = findSceneIndexAt(getCurrentPosition());
            currentTimeMs = System.currentTimeMillis();
            setSelectedIndex(index);
        }
        return selectedSceneIndex;
    }

    public final void addMediaToScene(MediaObject mediaObject) {
        playButton.getBackground().setAlpha(255);
        timeText2.setTextColor(getResources().getColor(R.color.pad_paly_color));
        // Each added media gets its own new scene.
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mediaObject);
        if (bottomBarLayout.getVisibility() == View.VISIBLE) {
            updatePreviewRect(scene);
        }
        // The preview is rebuilt before the scene is added, then the video is rebuilt with it.
        rebuildPreview(false, true);
        virtualVideo.addScene(scene);
        videoView.setPreviewAspectRatio(0.0f);
        try {
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        hideEditViews();
        togglePlayPause();
    }

    public final void showDoodleMenu2() {
        dataHandler.setDisplayMode(6);
        this.editMenuFragment.openMenu(5);
        showDataTimeline();
        updateTopButtons(getString(R.string.edit_menu_doodle));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 601) {
            // Request 601 with result 113 is recorded instead of being read as a media result.
            if (resultCode == 113) {
                SdkEntry.record(this, 601);
            } else {
                handleMediaResult(resultCode, data);
            }
        } else if (requestCode == 605) {
            handleMediaResult(resultCode, data);
        } else if (requestCode == 606) {
            handleMosaicResult(resultCode, data);
        } else if (requestCode == 607) {
            onAlbumResult(resultCode, data);
        } else if (requestCode == 608) {
            handleMediaObjectResult(resultCode, data);
        } else if (requestCode == 610) {
            handleSceneResult(resultCode, data);
        } else if (requestCode == 611) {
            handleAlbumResult(resultCode, data);
        } else if (requestCode == 615) {
            onCoverResult(resultCode, data);
        } else if (requestCode == 616) {
            handleExtractMusicResult(resultCode, data);
        } else if (requestCode == 618) {
            handleTemplateResult(data);
        } else {
            editMenuHandler.onFragmentActivityResult(requestCode, resultCode, data);
        }
    }
}
