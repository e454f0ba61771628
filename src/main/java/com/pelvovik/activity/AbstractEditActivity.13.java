package com.pelvovik.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelvovik.R;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.helper.FilterKFCallback;
import com.pelvovik.fragment.subtitle.IGlobalCallback;
import com.pelvovik.fragment.theme.IThemeListener;
import com.pelvovik.handler.EditActivityHelper;
import com.pelvovik.handler.EditMenuHandler;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.WordMeasureImmediatelyHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.export.ExportParam;
import com.pelvovik.handler.task.TaskViewModel;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.listener.ILevelListener;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ISelect;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtPicInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.AudioLineView;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.face.FaceHandler;
import com.pelvovik.utils.face.FaceView;
import com.pelvovik.utils.helper.EditHelper;
import com.pelvovik.utils.helper.ReplaceHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractEditActivity extends BaseActivity implements
        View.OnClickListener, IEditListener,
        IThemeListener, ILoading, ITrackerListener,
        VideoExportListener, IVideoSpeed, ILevelListener, IShotFrame,
        FilterKFCallback, ISelect, IGlobalCallback {
    public TaskViewModel taskViewModel;
    public EditActivityHelper editActivityHelper;
    public TextView effectText;
    public ImageView playButton2;
    public TextView timeText;
    public CenterlineView centerlineView;
    public ThumbHorizontalScrollView thumbScrollView;
    public ImageView splitHintView;
    public ThumbNailLineGroup thumbNailGroup;
    public AudioLineView audioLineView;
    public DataGroupView dataGroupView;
    public LinearLayout bottomLayout2;
    public EditMenuHandler editMenuHandler;
    public EditMenuFragment editMenuFragment;
    public EditDataHandler editDataHandler;
    public WordMeasureImmediatelyHandler wordMeasureHandler;
    public ExportParam exportParam;
    public ImageView collageIcon;
    public int selectedIndex;
    public ImageView addIcon;
    public RelativeLayout fullScreenLayout;
    public TextView promptText;
    public VirtualVideoView videoView;
    public VirtualVideo virtualVideo;
    public FaceView faceView;
    public final int initialParam;
    public final int editMode;
    public final int finalValueB;
    public final int initialWidth;
    public boolean compactMode;
    public int totalDuration;
    public List sceneList;
    public boolean isExampleImport;
    public int pendingIndex;
    public float lastRatio;
    public int currentMode2;
    public int effectStartTime;
    public boolean isDirty;
    public boolean surePending;
    public int currentTime;
    public Handler uiHandler;

    public final void deleteCurrentScene() {
        selectScene(thumbNailGroup.getIndex());
        if (isSceneIndexInvalid()) return;
        // 片尾
        if (selectedIndex == sceneList.size() - 1
                && editDataHandler.getEndingMedia() != null) {
            sceneList.remove(selectedIndex);
            thumbNailGroup.removeEnding();
            editDataHandler.setEndingMediaWithUndo(null);
            applyMenuResult();
            rebuildPlayer(true);
            onSeekTo(totalDuration - 50, true);

            if (compactMode) {
                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
            }
            return;
        }
        // At least one real scene must remain, and the ending does not count. For example, a list
        // of size 2 with an ending holds one real scene, so the delete is refused.
        if (sceneList.size() <= 1
                || (sceneList.size() <= 2 && editDataHandler.getEndingMedia()
                != null)) {
            showToast(getString(R.string.error_delete_only));
            return;
        }
        showPrompt(getString(R.string.edit_menu_delete), 36);
        boolean needSel = true;
        // Bounds are read before the scene is removed. After sceneList.remove, selectedIndex
        // points at the scene that followed.
        int[] times = getSceneBounds(selectedIndex);
        // This is a negative offset equal to the removed scene's length. For example, bounds
        // [3000, 5000] give -2000 ms, which goes to shiftTimeline with the removed range.
        int shiftTime = times[0] - times[1];

        editDataHandler.shiftTimeline(times[0], times[1], times[1],
                totalDuration, shiftTime);
        sceneList.remove(selectedIndex);
        thumbNailGroup.delete(selectedIndex);
        // If the deleted scene was the last real one, selection moves to the new last real scene:
        // size - 1 without an ending, size - 2 with one. needSel then turns false, so the seek
        // below lands at that scene's end rather than its start.
        if (selectedIndex > sceneList.size() - 1) {
            needSel = false;
            if (editDataHandler.getEndingMedia() == null) {
                selectedIndex = sceneList.size() - 1;
            } else {
                selectedIndex = sceneList.size() - 2;
            }

        }
        thumbNailGroup.setIndex(selectedIndex);
        selectEditMenu(false);
        findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
        if (!compactMode) {
            showTimelinePanel();
            if (!compactMode) {
                animateSoundPanel(true);
            } else {
                bottomLayout2.setVisibility(View.GONE);
            }
            centerlineView.setMode(false);
        }

        // The ±50 ms keeps the playhead strictly inside the selected scene instead of on a
        // boundary shared with a neighbour. For example, a scene [2000, 4000] gives 2050, or 3950
        // when needSel is false.
        int seekTime = needSel ? getSceneBounds(selectedIndex)[0] + 50
                : getSceneBounds(selectedIndex)[1] - 50;
        seekAndRefresh(seekTime);
        setSelectMode(1);
        // When the first scene changes, it is refreshed 10 ms later through message 31.
        if (selectedIndex == 0) {
            uiHandler.sendEmptyMessageDelayed(31, 10L);
        }

        if (compactMode) {
            if (editMenuFragment.hasPreviousLevel()) {
                int level = editMenuFragment.getStackDepth();
                // Stack depth 14 maps to display mode 21. Any other depth is used as the display
                // mode directly.
                if (14 == level) {
                    editDataHandler.setDisplayMode(21);
                } else {
                    editDataHandler.setDisplayMode(level);
                }
            }

            // Removing before sending collapses repeated reload requests into a single pending
            // message 28.
            uiHandler.removeMessages(28);
            uiHandler.sendEmptyMessage(28);
        }

        editActivityHelper.trimAllToDuration(sceneList, editDataHandler);
        // Scenes are trimmed before the theme is updated. The theme callback rebuilds the player
        // only when it ends.
        ThemeManager.getInstance().deleteScene(new ThemeManager.OnThemeCallback() {
            @Override
            public EditDataHandler getParamHandler() {
                return editDataHandler;
            }

            @Override
            public List getSceneList() {
                return sceneList;
            }

            @Override
            public void onEnd() {
                AbstractEditActivity.this.rebuildPlayer(true);
            }
        });
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {

            case 33:
                onTimeChanged(getCurrentPosition());
                break;
            case 32:
                splitHintView.setVisibility(View.GONE);
                break;

            case 24:
                dismiss2();
                rebuildPlayer(true);
                break;
            case 25:
                // A message 25 with an empty path inserts nothing, but the dialog is still
                // dismissed.
                String path = (String) msg.obj;
                if (!TextUtils.isEmpty(path)) {
                    insertFreezeFrame(path);
                }
                dismiss2();
                break;
            case 26:
                fullScreenLayout.setVisibility(View.GONE);
                break;
            case 27: {
                // hide the prompt with the top-out animation
                Animation topOut = AnimationUtils.loadAnimation(this,
                        R.anim.top_out);
                promptText.startAnimation(topOut);
                topOut.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        promptText.setVisibility(View.GONE);
                    }
                });
            }
            break;
            case 28:
                // reload the data track, keeping the selection
                if (compactMode && bottomLayout2.getVisibility() == View.VISIBLE) {
                    TimeDataInfo<Object> data = dataGroupView.getCurrentData();
                    // When nothing is selected, id 0 is used. The selection is restored after the
                    // track reloads.
                    int selId = data != null ? data.getId() : 0;
                    dataGroupView.start(editDataHandler, null);
                    dataGroupView.setSelectId(selId, false);
                }
                break;

            case 29:
                if (thumbNailGroup != null) {
                    thumbNailGroup.freshCoverBitmap();
                }
                break;

            case 31:
                refreshFirstScene();
                break;
            case 34:
                if (!editDataHandler.getBackgroundStickers().isEmpty())
                    FaceHandler.getInstance().loadFaceKeys();
                break;
            case 35:
                trimSoundsToEnd();
                break;

            case 36:

                // Menu indices 5 and 1 skip showing the menu fragment. The beauty menu is still
                // opened in every case.
                if (pendingIndex != 5 && pendingIndex != 1) {
                    findViewById(R.id.hsv_menu).setVisibility(View.INVISIBLE);
                    editMenuHandler.showMenuFragment(true);

                }

                editMenuFragment = editMenuHandler.getMenuFragment();
                selectEditMenu(true);
                editMenuFragment.handleMenuClick(R.id.btn_beauty);
                collageIcon.setVisibility(View.GONE);


                break;

        }
    }

    @Override
    public void setWindowFocused(boolean surePending) {
        this.surePending = surePending;
    }

    public final void replaceMedia(MediaObject source, MediaObject target, boolean replaceText) {
        ReplaceHelper.replaceMedia(source, target, editDataHandler.getProportion(), replaceText);
    }

    /**
     * 准备导出
     */
    public final boolean prepareExport(ShortVideoInfoImp shortVideoInfoImp, boolean isTransVideo) {
        // fixShowRect fits the preview's aspect ratio into the view's size. The resulting width
        // and height drive the preview size and the sticker rescale below.
        int sWidth = videoView.getPreviewWidth();
        int sHeight = videoView.getPreviewHeight();

        // 重新计算相关参数
        int width;
        int height;
        Rect rect = new Rect();
        MiscUtils.fixShowRect(sWidth * 1.0f / sHeight, videoView.getWidth(), videoView.getHeight(), rect);
        width = rect.width();
        height = rect.height();

        CommonStyleUtils.updatePreviewSize(width, height);

        // Returns true for a backup recovery or a transition video (the player is rebuilt).
        // Otherwise it returns false after refreshing the preview.
        if (shortVideoInfoImp != null && shortVideoInfoImp.isBackupRecover()) {
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                }
            });
            return true;
        } else {
            //处理字幕
            ArrayList<WordInfoExt> words = editDataHandler.getWords();
            if (null != words && !words.isEmpty()) {
                for (WordInfoExt word : words) {
                    word.setVirtualVideo(virtualVideo, videoView);

                    // For font-size captions, the first refresh runs before registration and the
                    // second after it, each with different flags.
                    if (word.isFontSize()) {
                        word.recoverBubble();
                        word.getCaption().refresh(true, false, false);
                        word.registeredCaption();
                        word.getCaption().refresh(false, true, false);
                    }
                }
            }

            //处理pag
            ArrayList<WordBaseExt> pagCaptionList = editDataHandler.getPagCaptionList();
            if (pagCaptionList != null && !pagCaptionList.isEmpty()) {
                for (WordBaseExt wordBaseExt : pagCaptionList) {
                    wordBaseExt.setVirtualVideo(virtualVideo, videoView);
                }
            }

            //处理贴图
            ArrayList<StickerInfo> stickersBeforeEnd = editDataHandler.getStickersBeforeEnd();
            if (null != stickersBeforeEnd && !stickersBeforeEnd.isEmpty()) {
                for (StickerInfo stickerInfo : stickersBeforeEnd) {
                    StickerExportHandler.rescaleSticker(stickerInfo, width, height);
                }
            }

            if (isTransVideo) {
                rebuildPlayer(true);
                return true;
            }

            videoView.refresh();
            dismiss2();
        }
        return false;
    }

    /**
     * 添加媒体
     */
    public final void onAddMediaResult2(int resultCode, Intent data) {
        // Only result code 512 or -1 (RESULT_OK) with non-null data adds media. A missing media
        // list returns before any change.
        if (data != null
                && (resultCode == 512 || resultCode == -1)) {
            editDataHandler.setEditMode(0);
            ArrayList<MediaObject> obtainMedia = data
                    .getParcelableArrayListExtra("extra_media_list");
            if (obtainMedia == null) {
                return;
            }
            int videoCount = obtainMedia.size();

            int trimIndex = getSelectedIndex();
            ThemeData themeData = editDataHandler.getThemeData();
            showPrompt(getString(R.string.edit_menu_add_media), 36);
            if (themeData != null && themeData.getMaterial() != null) {
                // With a theme, the index is reduced by the number of foot packs and never goes
                // below 0.
                trimIndex = Math.max(0, trimIndex
                        - themeData.getMaterial().getFootPackList().size());
            }
            // trimStart is the end time of the scene the media is inserted after. applyEffects
            // uses it together with the old duration.
            int trimStart = getSceneBounds(trimIndex)[1];

            int oldDuration = totalDuration;
            if (trimIndex < 0 || trimIndex >= sceneList.size()) {
                trimIndex = sceneList.size();
            }

            // Insert position: without an ending, new scenes go right after the selected one
            // (selected 1 gives index 2). With an ending, or when appending, they go at trimIndex.
            // For example, an out-of-range index becomes sceneList.size(), which appends.
            int addIndex = (editDataHandler.getEndingMedia() != null || trimIndex == sceneList.size()
                    ? trimIndex - 1 : trimIndex) + 1;
            ArrayList<Scene> objects = new ArrayList<>();
            int increaseDuration = 0;
            for (int i = 0; i < videoCount; i++) {
                MediaObject mediaObject = obtainMedia.get(i);
                if (editDataHandler.isMediaMute()) {
                    mediaObject.setMixFactor(0);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                applySceneMedia(scene);
                objects.add(scene);
                // Scene duration is in seconds and the total is kept in whole milliseconds. For
                // example, 2.5 s adds 2500.
                increaseDuration += Utils.secondsToIntMillis(scene.getDuration());
                sceneList.add(addIndex + i, scene);
                // The extras are read on every pass, so every added scene is bound with the same
                // ext-pic flag and info.
                int iscloudrequest = data.getIntExtra("extra_media_objects_ext_isextpic", 0);
                ExtPicInfo extPicInfo = iscloudrequest == 1 ? data
                        .getParcelableExtra("extra_ext_pic_info") : null;
                editActivityHelper.bindExtPic(scene.getAllMedia().get(0), iscloudrequest, extPicInfo);
            }

            thumbNailGroup.addSceneList(objects, addIndex);
            effectStartTime = getSceneBounds(addIndex)[0];
            thumbNailGroup.startLoadPicture(1);
            editDataHandler.applyEffects(trimStart, oldDuration, increaseDuration);
            applyMenuResult();
            onVideoPause();
            // Without a theme, the data track is reloaded and the player rebuilt at once. The seek
            // is posted so it runs on a later UI loop pass, after the work queued here.
            if (themeData == null) {
                uiHandler.removeMessages(28);
                uiHandler.sendEmptyMessage(28);
                rebuildPlayer(true);
                thumbScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        seekAndRefresh(effectStartTime);

                    }
                });
                return;
            }

            // With a theme, the duration is extended before ThemeManager adds the scenes.
            // ThemeManager receives the insert start in seconds and finishes through onThemeEnd.
            editDataHandler.setDuration(getDuration() + increaseDuration);
            showLoading();
            ThemeManager.getInstance().addSceneList(objects,
                    com.pelvovik.utils.Utils.intMillisToSeconds(effectStartTime),
                    new ThemeManager.OnThemeCallback() {
                        @Override
                        public EditDataHandler getParamHandler() {
                            return editDataHandler;
                        }

                        @Override
                        public List getSceneList() {
                            return sceneList;
                        }

                        @Override
                        public void onEnd() {
                            AbstractEditActivity.this.onThemeEnd();
                        }
                    });
        }
    }

    public final void onReplaceMediaResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // The undo step is recorded before the album result is checked, so it exists even when
            // nothing is replaced.
            editDataHandler.recordUndoWithMode(getString(R.string.edit_menu_replace), 5);

            ArrayList<MediaObject> obtainMedia = data
                    .getParcelableArrayListExtra("album_result");
            if (obtainMedia != null) {
                final MediaObject result = obtainMedia.get(0);
                if (result == null) {
                    return;
                }
                TimeDataInfo<Object> timeData = dataGroupView.getCurrentData();

                CollageInfo currentCollage = editDataHandler.getCollageAt(timeData.getIndex());
                MediaObject old = currentCollage.getMediaObject();
                currentCollage.setAddTextOriginalImageUrl(result.getMediaPath());
                replaceMedia(result, old, true);
                DataManager.removeCollage(virtualVideo, currentCollage);
                // The new clip never outlasts the old one. For example, an old 5 s clip replaced
                // by a 3 s video gives 3 s, and by a 10 s video gives 5 s.
                float finalDuration = Math.min(old.getDuration(),
                        result.getIntrinsicDuration());
                result.setTimeRange(0f, finalDuration);

                if (result.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    result.setClearImageDefaultAnimation(true);
                }

                // Start and end are captured before setMedia so the collage keeps its place on the
                // timeline. They are converted from milliseconds to seconds.
                long start = currentCollage.getStart();
                long end = currentCollage.getEnd();
                //重新设置、更新
                currentCollage.setMedia(result, null);

                currentCollage.updateLineTime(
                        com.pelvovik.utils.Utils.longMillisToSeconds(start),
                        com.pelvovik.utils.Utils.longMillisToSeconds(end));
                currentCollage.getMediaObject().refresh();

                EditHelper.upsertCollage(editDataHandler, currentCollage, virtualVideo);

                ThumbNailPIPDownUtils.getInstance().loadThumbs(this, editDataHandler.getCollages()
                        , dataGroupView.getCurrentData().getIndex(), () -> {
                    // The thumbnail callback redraws through runOnUiThread, and only while display
                    // mode 5 is shown.
                    if (dataGroupView != null && editDataHandler.getDisplayMode() == 5) {
                        runOnUiThread(() -> dataGroupView.invalidate());
                    }
                });


                //处理绑定的特效
                EditHelper.replacePipMediaForCollage(editDataHandler.getExtEffects(), result, currentCollage, virtualVideo);
                // 刷新数据
                editMenuFragment.updatePipMenu(currentCollage);
            }

            // This runs even when the album result list is null, so the pip layer and draft are
            // refreshed in both cases.
            int index = dataGroupView.getIndex();
            dataGroupView.setIndex(index);
            editMenuHandler.setPipLayer(index);
            editDataHandler.saveDraft(5);
        }

    }

    public abstract int getLayoutId();

}
