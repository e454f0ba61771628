/*
 * Runs a single-screen editor around a VirtualVideoView preview. onCreate reads a ShortVideoInfo
 * extra and loads its media by one of three routes: a video path, a list of tags, or a saved draft
 * read on DraftManager's executor. Each route ends in initEditor, which wires the player, the
 * draft listener, the buttons, music and the sticker/text drag overlay. Tapping the preview
 * selects a pip through the view model's selected-pip LiveData and the EditDragHandler, then opens
 * popups that lead to trim, track or TTS panels; showFragment disables interaction until
 * restoreMainMenu turns it back on. Saving, exporting and returning to the clip screen all start
 * with a forced draft save, and the draft listener's onEnd picks the next step from the
 * exportOnSave and clipReturnPending flags.
 */
package com.pelvovik.activity.lite.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.lite.fragment.DoodleNewFragment;
import com.pelvovik.activity.lite.fragment.ExtEffectFragment;
import com.pelvovik.activity.lite.fragment.ExtEffectFragmentViewModel;
import com.pelvovik.activity.lite.fragment.ExtVoiceFragment;
import com.pelvovik.activity.lite.fragment.StickerFragment;
import com.pelvovik.activity.lite.fragment.TextFragment;
import com.pelvovik.activity.lite.fragment.TrackFragment;
import com.pelvovik.activity.lite.fragment.TrimDurationFragment;
import com.pelvovik.activity.lite.handler.EditLiteExportHandler;
import com.pelvovik.activity.lite.handler.EditLiteFilterHelper;
import com.pelvovik.activity.lite.listener.EditLiteCallback;
import com.pelvovik.activity.lite.listener.EditLiteListener;
import com.pelvovik.activity.lite.model.EditLiteActivityViewModel;
import com.pelvovik.activity.lite.pop.PopLiteStickerHelper;
import com.pelvovik.activity.lite.pop.PopLiteTextHelper;
import com.pelvovik.contracts.ShortVideoInfo;
import com.pelvovik.databinding.VemultitrackEditLiteLayoutBinding;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.TrackView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.SoundHelper;
import com.pelvovik.vm.PlayerViewModel;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;
import com.dalrivio.bean.MusicData;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.fragment.MusicFragment;
import com.dalrivio.camera.fragment.MusicHelper;
import com.dalrivio.helper.ServiceHelper;
import com.dalrivio.music.api.MusicContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 精简编辑页
 */
public class EditLiteActivity extends BaseActivity implements VideoHandlerListener, EditLiteCallback, ITrackerListener, ILoading, EditLiteListener {
    /**
     * Millisecond bounds set by playRange. While rangePlaying is true, onGetCurrentPosition pauses
     * and seeks back to rangeStart as soon as the position reaches rangeEnd.
     */
    public int rangeStart;
    public int rangeEnd;
    /**
     * While true, onPlayerCompletion does not loop back to 0. The position callback clears it once
     * the range end is reached.
     */
    public boolean rangePlaying = false;
    /**
     * Set by the edit button before a forced draft save, so the draft listener's onEnd launches
     * the clip screen with the draft id. Back, exportAndFinish and the clip result each clear it
     * so that a later save does not relaunch the clip screen.
     */
    public boolean clipReturnPending = false;
    /**
     * Set by exportAndFinish so that onEnd exports after the draft save. onEnd checks it before
     * clipReturnPending, so export takes precedence, and exportVideo resets it.
     */
    public boolean exportOnSave = false;
    /**
     * Chosen per export button: tvShare passes true and tvAlbum passes false. exportVideo reads it
     * to decide where the image path goes in the result and whether to finish at once or after a
     * delay.
     */
    public boolean exportCoverOnly = false;

    /**
     * The view models come from ViewModelProvider in onCreate. dataHandler is also created in
     * onCreate, before any route calls initEditor, while filterHelper and dragHandler are only
     * built inside initEditor.
     */
    public EditLiteActivityViewModel viewModel;
    public EditLiteFilterHelper filterHelper;
    public PopLiteTextHelper popTextHelper;
    public PlayerViewModel playerViewModel;
    public ExtEffectFragmentViewModel effectViewModel;
    public EditDragHandler dragHandler;
    public EditDataHandler dataHandler;
    public VemultitrackEditLiteLayoutBinding binding;

    /**
     * Fragment last shown by showFragment, which hides it before showing the next one. The
     * two-button cancel/save bar, onSure and onBackPressed all branch on its runtime type.
     */
    public Fragment currentFragment;
    /**
     * Both are looked up in setupClickListeners, so they stay null until initEditor has run.
     */
    public View bottomMenu;
    public EditDragView dragView;
    public TextView dragDeleteText;
    public MusicFragment musicFragment;
    /**
     * Both are registered in onCreate. clipLauncher is launched with a draft id and its callback
     * receives an Integer draft id back.
     */
    public ActivityResultLauncher musicLauncher;
    public ActivityResultLauncher clipLauncher;
    /**
     * Created lazily by showDialogWithListener and set to null by dismiss2, so every show after a
     * dismiss builds a fresh dialog.
     */
    public LoadingDialog loadingDialog;
    public MusicHelper musicHelper;
    /**
     * Each of these panels is created on first use and reused afterwards. The exception is
     * musicFragment, which openMusicFragment rebuilds each time and clears when it closes.
     */
    public TextToSpeechFragment ttsFragment;
    public TrimDurationFragment trimFragment;
    public TrackFragment trackFragment;

    /**
     * Finishes the activity on message 0. exportVideo removes any pending 0 before sending a new
     * one delayed by 1000 ms, so repeated exports leave only one pending finish.
     */
    public Handler finishHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                EditLiteActivity.this.finish();
            }
            return false;
        }
    });

    /**
     * Copies the data handler's proportion into the preview frame. It is called only on the first
     * onPlayerPrepared.
     */
    private void updateAspectRatio() {
        float ratio = dataHandler.getProportion();
        binding.pflVideo.setAspectRatio(ratio);
    }

    /**
     * Sums the millisecond durations of the scenes before the clamped index to get the start, then
     * adds that scene's own duration to get the end. If floatToMillis gives 2000 and 3500 for two
     * scenes, index 1 yields {2000, 5500}, and index 5 is clamped to 1 with the same result. The
     * list must hold at least one scene, because the clamp never goes below 0 and get(0) is always
     * read.
     */
    private int[] getSceneRange(int index) {
        List<Scene> list = getSceneList();
        int safeIndex = Math.max(0, Math.min(index, list.size() - 1));
        int start = 0;
        for (int i = 0; i < safeIndex; i++) {
            start += Utils.floatToMillis(list.get(i).getDuration());
        }
        int end = start + Utils.floatToMillis(list.get(safeIndex).getDuration());
        return new int[]{start, end};
    }

    /**
     * Called from initEditor after filterHelper, dataHandler and effectViewModel exist.
     * dragHandler is only dereferenced inside click handlers, so building it later in initEditor
     * still comes before any click.
     */
    private void setupClickListeners() {
        binding.flTextToSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        binding.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditLiteActivity.this.onVideoStart();
            }
        });
        binding.ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditLiteActivity.this.onBackPressed();
            }
        });
        // Cancel passes true and save passes false to the full-screen fragment's finish method.
        // Any other fragment type makes both buttons do nothing.
        binding.tvTwoCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFragment instanceof ExtVoiceFragment) {
                    ((ExtVoiceFragment) currentFragment).finishSoundEdit(true);
                } else if (currentFragment instanceof ExtEffectFragment) {
                    ((ExtEffectFragment) currentFragment).confirmEdit(true);
                }
            }
        });
        binding.tvTwoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentFragment instanceof ExtVoiceFragment) {
                    ((ExtVoiceFragment) currentFragment).finishSoundEdit(false);
                } else if (currentFragment instanceof ExtEffectFragment) {
                    ((ExtEffectFragment) currentFragment).confirmEdit(false);
                }
            }
        });
        // These lookups happen here, not in onCreate, so the drag callbacks and
        // showFullScreenFragment depend on initEditor having run.
        bottomMenu = findViewCast(R.id.bottomMenu);
        dragDeleteText = (TextView) findViewCast(R.id.tvDragDelete);
        // For image media the edit button is hidden, so the clip screen can only be reached from
        // video content.
        if (viewModel.isImageMedia()) {
            binding.ivEdit.setVisibility(View.GONE);
        } else {
            binding.ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clipReturnPending = true; // 返回触发切割
                    // The save finishes asynchronously. The draft listener's onEnd then sees
                    // clipReturnPending and launches clipLauncher with the saved draft id.
                    DraftManager.getInstance().onLiteSaveDraftAllCompulsory();
                }
            });
        }
        binding.ivText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is cleared first so the drag overlay does not stay on an old pip.
                // Passing null opens the text panel for new text rather than for an existing
                // WordInfoExt.
                dragHandler.clearSelection();
                filterHelper.showTextPanel(null);
            }
        });
        binding.ivBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        binding.ivSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is cleared before opening the sticker panel, the same as for text.
                dragHandler.clearSelection();
                filterHelper.showStickerPanel();
            }
        });

        binding.ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataHandler.setDisplayMode(1);
                showDefaultFilter();
            }
        });
        binding.ivDoodle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play button is hidden while the doodle panel is open. onSure shows it again
                // when a DoodleNewFragment closes.
                filterHelper.showDoodlePanel((TextColorpickerView) findViewCast(R.id.text_color_picker));
                EditLiteActivity.this.binding.btnPlay.setVisibility(View.GONE);
            }
        });
        binding.ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHelper.showVoicePanel();
            }
        });
        binding.ivEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHelper.showEffectPanel();
            }
        });
        binding.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete, redo and revoke post action codes 0, 1 and 2 with postValue, so
                // observers receive them later on the main thread. Whether each button is enabled
                // is driven by the effect observers set up in onCreate.
                effectViewModel.getActionLiveData().postValue(0);
            }
        });
        binding.ivRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectViewModel.getActionLiveData().postValue(1);
            }
        });
        binding.ivRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectViewModel.getActionLiveData().postValue(2);
            }
        });
    }

    /**
     * Builds the EditDragHandler over the drag view and border line view. The callback manages the
     * delete zone shown during a drag, and the frame listener updates the zone's pressed state as
     * the selected pip moves.
     */
    private void initDragHandler() {
        dragView = (EditDragView) findViewCast(R.id.drag_sticker);
        dragHandler = new EditDragHandler(this, this, findViewCast(R.id.ll_input), false);
        dragHandler.initView(dragView, (DragBorderLineView) findViewCast(R.id.dbl_view), this);
        dragHandler.setCallback(new EditDragHandler.Callback() {

            // Recorded at the start of each drag so that onDragEnd can tell a short tap from a
            // long press.
            private long dragStartTime;

            @Override
            public void onDragStart() {
                dragStartTime = System.currentTimeMillis();
            }

            @Override
            public void onDragChange() {
                // Interaction is switched off by showFragment while a panel is open, so drags are
                // ignored until restoreMainMenu turns it back on.
                if (!getViewModel(EditLiteActivity.this).isInteractive()) {
                    return;
                }
                if (getDragDeleteText(EditLiteActivity.this).getVisibility() != View.VISIBLE) {
                    getDragDeleteText(EditLiteActivity.this).setVisibility(View.VISIBLE);
                }
                if (getBottomMenu(EditLiteActivity.this).getVisibility() == View.VISIBLE) {
                    getBottomMenu(EditLiteActivity.this).setVisibility(View.INVISIBLE);
                }

                // The delete zone is the text view's width centred horizontally, starting at the
                // container's bottom edge, then normalised by the container size. With a 1080x1920
                // container and a 200x80 text view, the rect is 440..640 by 1920..2000, which
                // normalises to about 0.407, 1.0, 0.593, 1.042; so it can extend past 1.
                int width = getContainer().getWidth();
                int height = getContainer().getHeight();
                RectF rectF = new RectF((float) (width / 2 - getDragDeleteText(EditLiteActivity.this).getWidth() / 2),
                        height, (float) (width / 2 - getDragDeleteText(EditLiteActivity.this).getWidth() / 2 + getDragDeleteText(EditLiteActivity.this).getWidth()),
                        height + getDragDeleteText(EditLiteActivity.this).getHeight());
                rectF.left /= width;
                rectF.top /= height;
                rectF.right /= width;
                rectF.bottom /= height;
                getViewModel(EditLiteActivity.this).setTouchRect(rectF);
            }

            @Override
            public void onDragEnd() {
                if (!getViewModel(EditLiteActivity.this).isInteractive()) {
                    return;
                }
                // The pressed state is read before being reset. It is set through
                // applyDragDeleteState when the selected pip hits the zone, and if it was pressed
                // the drop deletes: resetAfterEdit commits the pip and reloads. Otherwise playback
                // resumes.
                boolean p = getDragDeleteText(EditLiteActivity.this).isPressed();
                getDragDeleteText(EditLiteActivity.this).setPressed(false);
                getDragDeleteText(EditLiteActivity.this).setText(R.string.vemultitrack_lite_drag_delete);
                if (getDragDeleteText(EditLiteActivity.this).getVisibility() != View.GONE) {
                    getDragDeleteText(EditLiteActivity.this).setVisibility(View.GONE);
                }
                if (getBottomMenu(EditLiteActivity.this).getVisibility() != View.VISIBLE) {
                    getBottomMenu(EditLiteActivity.this).setVisibility(View.VISIBLE);
                }

                if (p) {
                    resetAfterEdit(EditLiteActivity.this);
                } else {
                    onVideoStart();
                }

                // Clearing the touch rect stops hit-testing against the delete zone once the drag
                // is over.
                getViewModel(EditLiteActivity.this).setTouchRect(null);
                long dragEndTime = System.currentTimeMillis();
                long difference = dragEndTime - dragStartTime;
                // A drag shorter than the system long-press timeout counts as a tap. It opens the
                // sticker popup if the drag handler holds a sticker, otherwise the text popup if
                // it holds a word.
                if (difference < ViewConfiguration.getLongPressTimeout()) {
                    if (getDragHandler(EditLiteActivity.this).sticker != null) {
                        showStickerPopupFor(EditLiteActivity.this);
                    } else if (getDragHandler(EditLiteActivity.this).wordExt != null) {
                        showTextPopupFor(EditLiteActivity.this);
                    }
                }
            }

        });
        dragHandler.setFrameListener(new EditDragHandler.OnEditFrameListener() {
            @Override
            public void onFrameChanged() {
                if (!getViewModel(EditLiteActivity.this).isInteractive()) {
                    return;
                }
                // Stickers and words are treated the same way: the view model's hit test against
                // the touch rect sets the delete zone's pressed look.
                Object pip = getViewModel(EditLiteActivity.this).getSelectedPipLiveData().getValue();
                if (pip instanceof StickerInfo) {
                    setDragDeleteState(EditLiteActivity.this, getViewModel(EditLiteActivity.this).isSelectedPipHit());
                } else if (pip instanceof WordInfoExt) {
                    setDragDeleteState(EditLiteActivity.this, getViewModel(EditLiteActivity.this).isSelectedPipHit());
                }
            }

            @Override
            public void setViewVisible(boolean v) {
            }

            @Override
            public void onPositionMove(float x, float y) {
                if (!getViewModel(EditLiteActivity.this).isInteractive()) {
                    return;
                }
                // When no pip lies under the moved point, selection is cleared. selectDataById
                // ignores the id it is given.
                if (!onClickOutside(x, y)) {
                    selectDataById(-1);
                }
            }

            @Override
            public void onDelete() {

            }

            @Override
            public void onEditRequested(boolean request) {
                if (!getViewModel(EditLiteActivity.this).isInteractive()) {
                    return;
                }
                // Playback is toggled before anything else. A false request opens the sticker
                // popup. A true request opens the text panel, but only when the selected pip is a
                // WordInfoExt.
                if (EditLiteActivity.this.isPlaying()) {
                    EditLiteActivity.this.onVideoPause();
                } else {
                    EditLiteActivity.this.onVideoStart();
                }
                if (!request) {
                    showStickerPopupFor(EditLiteActivity.this);
                    return;
                }
                Object pip = getViewModel(EditLiteActivity.this).getSelectedPipLiveData().getValue();
                if (pip instanceof WordInfoExt) {
                    getDragHandler(EditLiteActivity.this).clearSelection();
                    getFilterHelper(EditLiteActivity.this).showTextPanel(((WordInfoExt) pip));
                }
            }
        });
    }

    private void showDefaultFilter() {
        filterHelper.showFilterPanelDefault();
    }

    @Override
    public void refreshPreview() {
        // Pauses through onVideoPause so that the play button is shown, resets the player, applies
        // the preview aspect ratio from the current proportion, and has the view model rebuild the
        // timeline. Music changes, reload, the clip result and the first layout pass all come
        // through here.
        if (binding.vvpVideo.isPlaying()) {
            onVideoPause();
        }
        binding.vvpVideo.reset();
        binding.vvpVideo.setPreviewAspectRatio(1920, dataHandler.getProportion());
        viewModel.buildPreview(binding.vvpVideo);
    }

    /**
     * Only delegates to seekTo, so playRange's calls to both seek to the same target twice.
     */
    private void seekAndSync(int ms) {
        seekTo(ms);
    }

    /**
     * Holds the last clamped target in ms. Every seek through seekTo sets seekPending to false.
     */
    public int seekTarget = -1;
    public boolean seekPending = false;

    private void seekTo(int position) {
        // Clamps the seek into [0, duration − 10] ms. With a 5000 ms timeline, 6000 becomes 4990
        // and −50 becomes 0. The seek therefore never lands exactly on the end, which is where
        // onVideoStart() rewinds to 0.
        seekTarget = Math.max(0, Math.min(position, getDuration() - 10));
        // When the duration is under 10 ms, for instance 0, the upper bound goes negative and max
        // forces the target to 0. The player takes seconds, hence the conversion.
        binding.vvpVideo.seekTo(Utils.intMillisToSeconds(seekTarget));
        seekPending = false;
    }

    private void initEditor() {
        // Most callbacks here are empty and isEditable returns false. The listener only supplies
        // the preview size, the current position, the player and the view model's video and
        // scenes.
        dataHandler.setListener(new EditDataHandler.OnChangeDataListener() {

            @Override
            public boolean isEditable() {
                return false;
            }

            @Override
            public void setPlaybackEnabled(boolean play) {
            }

            @Override
            public void notifyChanged(boolean replace) {
            }

            @Override
            public void updateTimeData(TimeDataInfo dataInfo, int replace) {
            }

            @Override
            public void setProportion(float scale) {
            }

            @Override
            public void setSceneList(ArrayList changeList) {
            }

            @Override
            public void setEditState(int index, boolean scrollCurrentTime) {
            }

            @Override
            public void selectById(int index) {
            }

            @Override
            public void onCollageThumbsReady() {
            }

            @Override
            public void refreshCover() {
            }

            @Override
            public void onSeekTo(int position, boolean forceUpdate) {
            }

            @Override
            public int[] getPreviewSize() {
                // Reads the container's laid-out size, which is 0x0 if called before layout.
                int width = binding.linearContainer.getWidth();
                int height = binding.linearContainer.getHeight();
                return new int[]{width, height};
            }

            @Override
            public int getCurrentPosition() {
                return EditLiteActivity.this.getCurrentPosition();
            }

            @Override
            public VirtualVideoView getEditor() {
                return binding.vvpVideo;
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return EditLiteActivity.getViewModel(EditLiteActivity.this).getVirtualVideo();
            }

            @Override
            public List getSceneList() {
                return EditLiteActivity.getViewModel(EditLiteActivity.this).getScenes();
            }
        });
        filterHelper = new EditLiteFilterHelper(this, dataHandler);
        viewModel.setHandlers(dataHandler, this);
        binding.vvpVideo.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            // True only until the first onPlayerPrepared. That call starts playback and applies
            // the aspect ratio, while later prepares, for example after refreshPreview resets the
            // player, only notify the player view model.
            boolean init_pre = true;

            @Override
            public void onPlayerPrepared() {
                playerViewModel.notifyPrepared();

                if (init_pre) {
                    onVideoStart();
                    init_pre = false;
                    EditLiteActivity.updateAspectRatioFor(EditLiteActivity.this);
                }
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // The message shows the two player codes as "code:what,extra" followed by the
                // preview error string.
                showMessage("code:" + what + "," + extra + EditLiteActivity.this.getString(R.string.preview_error));
                return true;
            }

            @Override
            public void onPlayerCompletion() {
                // Pause and the completion notice always happen. The loop-to-start step then runs
                // only outside range playback.
                onVideoPause();
                playerViewModel.notifyCompletion();
                // 如果不是片断播放，则播放完重新开始
                if (!isRangePlaying(EditLiteActivity.this)) {
                    binding.vvpVideo.seekTo(0.0F);
                    onVideoStart();
                    playerViewModel.notifyPosition(0);
                }
            }

            @Override
            public void onGetCurrentPosition(float position) {
                // The player reports seconds, which are converted to ms. For a range of
                // 2000..5000, a report of 5000 or more pauses, seeks back to 2000, publishes 2000
                // and ends range mode; the return skips publishing the overshoot position.
                int now = com.dalrivio.camera.utils.Utils.secondsToMs(position);

                if (isRangePlaying(EditLiteActivity.this) && now >= getRangeEnd(EditLiteActivity.this)) {
                    EditLiteActivity.this.onVideoPause();
                    seekAndSyncFor(EditLiteActivity.this, getRangeStart(EditLiteActivity.this));
                    getPlayerViewModel(EditLiteActivity.this).notifyPosition(getRangeStart(EditLiteActivity.this));
                    setRangePlaying(EditLiteActivity.this, false);
                    return;
                }
                playerViewModel.notifyPosition(now);
            }
        });

        // 注册草稿监听
        DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {

            @Override
            public EditDataHandler getHandler() {
                return EditLiteActivity.getDataHandler(EditLiteActivity.this);
            }

            @Override
            public VirtualVideoView getEditor() {
                return binding.vvpVideo;
            }

            @Override
            public void onEnd() {
                // Runs on the UI thread. It marks the saved draft with type 2, stores it, and
                // closes the loading dialog before the flags choose between export and returning
                // to the clip screen.
                runOnUiThread(() -> {
                    ShortVideoInfoImp shortVideoInfoImp = DraftManager.getInstance().getShortVideoInfoImp();
                    shortVideoInfoImp.setExtDraftType(2);
                    DraftManager.getInstance().update(shortVideoInfoImp);
                    dismiss2();
                    if (isExportOnSave(EditLiteActivity.this)) {
                        runExport(EditLiteActivity.this);
                        return;
                    }
                    if (isReturnToClip(EditLiteActivity.this)) {
                        ShortVideoInfoImp in = DraftManager.getInstance().getShortVideoInfoImp();
                        // The draft id is read before DraftManager.onExit, then passed to the clip
                        // contract.
                        int draftId = in.getId();
                        DraftManager.getInstance().onExit();
                        getClipLauncher(EditLiteActivity.this).launch(draftId);
                    }
                });
            }

            @Override
            public int getWidth() {
                return binding.linearContainer.getWidth();
            }

            @Override
            public int getHeight() {
                return binding.linearContainer.getHeight();
            }

            @Override
            public List getScene() {
                return EditLiteActivity.getViewModel(EditLiteActivity.this).getScenes();
            }
        });

        // 按钮点击
        setupClickListeners();

        // 音乐
        initMusicHelper();

        // 导出按钮
        bindExportClicks();

        // Only single-pointer touches count, and only while the function panel is hidden. A touch
        // on empty space toggles playback. Returning false leaves the event unconsumed.
        binding.pflVideo.setOnTouchListener((v, event) -> {
            if (event.getPointerCount() == 1 && binding.functionFragment.getVisibility() != View.VISIBLE) {
                if (!onClickOutside(event.getX(), event.getY())) {
                    // 未选择，进行播放|暂停
                    togglePlayback();
                }
            }
            return false;
        });
        // 贴纸容器
        initDragHandler();

        // Posted so that it runs after layout, when the measured size is known. The four getter
        // calls discard their results. The proportion is then overwritten with the frame's own
        // width to height, for example 1080x1350 gives 0.8, before the first refreshPreview.
        binding.pflVideo.post(() -> {
            binding.pflVideo.getMeasuredWidth();
            binding.pflVideo.getMeasuredHeight();
            binding.pflVideo.getWidth();
            binding.pflVideo.getHeight();
            dataHandler.setProportion(binding.pflVideo.getMeasuredWidth() * 1.0F / binding.pflVideo.getMeasuredHeight());

            refreshPreview();
        });
    }

    /**
     * Stores the ShortVideoInfo under the same key that onCreate reads back with
     * getParcelableExtra.
     */
    public static Intent newIntent(Context context, ShortVideoInfo shortVideoInfo) {

        Intent intent = new Intent(context, EditLiteActivity.class);
        intent.putExtra("intent_extra_media_path", shortVideoInfo);
        return intent;
    }

    /**
     * These static accessors only read a field or forward a call. The anonymous listeners in this
     * class call them.
     */
    public static EditLiteActivityViewModel getViewModel(EditLiteActivity activity) {
        return activity.viewModel;
    }

    public static VemultitrackEditLiteLayoutBinding getBinding(EditLiteActivity activity) {
        return activity.binding;
    }

    public static void runExport(EditLiteActivity activity) {
        activity.exportVideo();
    }

    public static boolean isReturnToClip(EditLiteActivity activity) {
        return activity.clipReturnPending;
    }

    public static ActivityResultLauncher getClipLauncher(EditLiteActivity activity) {
        return activity.clipLauncher;
    }

    public static TextView getDragDeleteText(EditLiteActivity activity) {
        return activity.dragDeleteText;
    }

    public static View getBottomMenu(EditLiteActivity activity) {
        return activity.bottomMenu;
    }

    public static void resetAfterEdit(EditLiteActivity activity) {
        activity.refreshAfterEdit();
    }

    public static EditDragHandler getDragHandler(EditLiteActivity activity) {
        return activity.dragHandler;
    }

    public static void showStickerPopupFor(EditLiteActivity activity) {
        activity.showStickerPopup();
    }

    public static void showTextPopupFor(EditLiteActivity activity) {
        activity.showTextPopup();
    }

    public static EditLiteFilterHelper getFilterHelper(EditLiteActivity activity) {

        return activity.filterHelper;
    }

    public static PlayerViewModel getPlayerViewModel(EditLiteActivity activity) {

        return activity.playerViewModel;
    }

    public static void setDragDeleteState(EditLiteActivity activity, boolean pressed) {
        activity.applyDragDeleteState(pressed);
    }

    public static void restoreMainMenuFor(EditLiteActivity activity) {
        activity.restoreMainMenu();
    }

    public static MusicFragment getMusicFragment(EditLiteActivity activity) {
        return activity.musicFragment;
    }

    /**
     * Assigns the field and returns the value it assigned. closeMusicFragment uses it to clear the
     * reference.
     */
    public static MusicFragment setMusicFragment(EditLiteActivity activity, MusicFragment musicFragment) {
        return activity.musicFragment = musicFragment;
    }

    public static MusicHelper getMusicHelper(EditLiteActivity activity) {
        return activity.musicHelper;
    }

    public static void showTtsPanelFor(EditLiteActivity activity) {
        activity.showTtsPanel();
    }

    public static void showTrimPanelFor(EditLiteActivity activity) {
        activity.showTrimPanel();
    }

    public static void showTrackPanelFor(EditLiteActivity activity) {
        activity.showTrackPanel();
    }

    public static void updateAspectRatioFor(EditLiteActivity activity) {
        activity.updateAspectRatio();
    }

    public static boolean isRangePlaying(EditLiteActivity activity) {
        return activity.rangePlaying;
    }

    public static boolean setRangePlaying(EditLiteActivity activity, boolean boo) {
        return activity.rangePlaying = boo;
    }

    public static int getRangeEnd(EditLiteActivity activity) {
        return activity.rangeEnd;
    }

    public static int getRangeStart(EditLiteActivity activity) {
        return activity.rangeStart;
    }

    public static void seekAndSyncFor(EditLiteActivity activity, int ms) {
        activity.seekAndSync(ms);
    }

    public static EditDataHandler getDataHandler(EditLiteActivity activity) {
        return activity.dataHandler;
    }

    public static boolean isExportOnSave(EditLiteActivity activity) {
        return activity.exportOnSave;
    }

    /**
     * Normalises the drag view's visible rect by the preview frame size. A rect of
     * 270,480..810,960 in a 1080x1920 frame becomes 0.25,0.25..0.75,0.5.
     */
    @Override
    public RectF getEditDragViewRectF() {
        RectF dragRectF = dragView.getShowRect();
        int parentWidth = binding.pflVideo.getWidth();
        int parentHeight = binding.pflVideo.getHeight();

        return new RectF(dragRectF.left / parentWidth, dragRectF.top / parentHeight, dragRectF.right / parentWidth, dragRectF.bottom / parentHeight);
    }

    @Override
    public VirtualVideoView getEditor() {
        return binding.vvpVideo;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return EditLiteActivity.getViewModel(EditLiteActivity.this).getVirtualVideo();
    }

    @Override
    public EditDataHandler getParamHandler() {
        return dataHandler;
    }

    @Override
    public List getSceneList() {
        return EditLiteActivity.getViewModel(EditLiteActivity.this).getScenes();
    }

    @Override
    public Scene getCurrentScene() {
        return viewModel.getFirstScene();
    }

    @Override
    public FrameLayout getContainer() {
        return binding.linearContainer;
    }

    @Override
    public int getTransitionIndex() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // The player reports seconds. This and getDuration return ms, the unit every range and
        // seek in this class uses.
        return com.dalrivio.camera.utils.Utils.secondsToMs(binding.vvpVideo.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return com.dalrivio.camera.utils.Utils.secondsToMs(binding.vvpVideo.getDuration());
    }

    @Override
    public int getSceneNum() {
        return getSceneList().size();
    }

    @Override
    public boolean isPlaying() {
        return binding.vvpVideo.isPlaying();
    }

    @Override
    public void onVideoStart() {
        // Playback that sits exactly at the end is rewound to 0 before starting, so onVideoStart() never
        // starts from the finished position.
        if (binding.vvpVideo.getCurrentPosition() == binding.vvpVideo.getDuration()) {
            onSeekTo(0, true);
        }
        binding.vvpVideo.start();
        binding.btnPlay.setVisibility(View.GONE);
    }

    @Override
    public void selectDataById(int pipId) {
        // The id is ignored; any call simply clears the drag selection.
        dragHandler.clearSelection();
    }

    @Override
    public void onSeekTo(int position, boolean pause) {
        // The pause flag is ignored. This seeks without the clamping that seekTo applies and
        // leaves the play state unchanged.
        binding.vvpVideo.seekTo(Utils.intMillisToSeconds(position));
    }

    @Override
    public void onVideoPause() {
        binding.vvpVideo.pause();
        binding.btnPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTracking(boolean show) {
    }

    @Override
    public void setPreviewAspectRatio(float speed) {

    }

    /**
     * Negative starts are treated as 0. The limit is the duration minus the default position, less
     * a margin of one twentieth of it capped at 500 ms. With 10000 ms and a default of 0, starts
     * above 9500 fail; with 4000 ms, starts above 3800 fail, and a toast is shown.
     */
    @Override
    public boolean canAddAt(int start) {
        int max = Math.max(start, 0);
        int defaultPosition = dataHandler.getDefaultPosition();
        int duration = getDuration() - defaultPosition;
        if (max > duration - Math.min(duration / 20, 500)) {
            showToast(R.string.add_failed);
            return false;
        }
        return true;
    }

    @Override
    public void refreshPlayer(boolean confirm, int[] ranges) {
    }

    @Override
    public void setLoopPlay(boolean fullscreen) {

    }

    @Override
    public void refreshScene() {
    }

    @Override
    public void saveEffect() {
    }

    @Override
    public boolean isBindScene() {
        return false;
    }

    @Override
    public void onImageSelected(String text) {
    }

    @Override
    public void setColorPicking(boolean hasFocus) {
    }

    @Override
    public List getCollageList() {
        return viewModel.getItemList();
    }

    @Override
    public void reload(boolean force) {
        // The force flag is ignored; every reload rebuilds the preview.
        refreshPreview();
    }

    @Override
    public ImageView getTipView() {
        return null;
    }

    @Override
    public boolean onClickOutside(float x, float y) {
        // Returns true when a pip lies at the point and has been selected. Callers treat false as
        // a tap on empty space.
        IPip pip = viewModel.findPipAt(EditLiteActivity.this, x, y, null);
        return selectPipAndShow(pip, true);
    }


    @Override
    public void selectScene(int position) {
    }

    @Override
    public void playRange(int index, int start, int end) {
        // The flag and bounds are set before the pause, seek and start, so the first position
        // callback already checks against rangeEnd. The scene index is not used.
        rangePlaying = true;
        // 对范围播放
        this.rangeStart = start;
        this.rangeEnd = end;
        onVideoPause();
        seekTo(start);
        seekAndSync(start);
        onVideoStart();
    }

    public final void showTrimPanel() {
        if (null == trimFragment) {
            trimFragment = TrimDurationFragment.newInstance();
        }
        showFunctionFragment(trimFragment);
    }

    public final void showTrackPanel() {
        onVideoPause();
        if (null == trackFragment) {
            trackFragment = TrackFragment.newInstance();
        }
        // The selected pip is cast to ITracker, so a pip must be selected before this runs. The
        // rect provider reads the drag view's rect at the time it is called, not the rect from
        // now.
        trackFragment.setTracker((ITracker) viewModel.getSelectedPipLiveData().getValue());
        trackFragment.setRectProvider(() -> dragView.getShowRect());
        showFunctionFragment(trackFragment);
    }

    @Override
    public void refreshTrack() {
        // Only forwarded while the track panel is visible.
        if (null != trackFragment && trackFragment.isVisible()) {
            trackFragment.onTrackReady();
        }
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public boolean isTrackEditing() {
        return null != trackFragment && trackFragment.isVisible();
    }

    @Override
    public TrackView getTrackView() {
        return null;
    }

    @Override
    public LoadingDialog showDialog(String text) {
        // The listener is applied only when a new dialog is built. A dialog that is already open
        // keeps its old listener, but its progress text is updated on every call.
        return showDialogWithListener(text, null);
    }

    @Override
    public LoadingDialog showDialogWithListener(String text, LoadingDialog.OnLoadingListener listener) {
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog.Builder(this).setCancelable(false).setListener(listener).setCanceledOnTouchOutside(false).create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(text);
        return loadingDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The binding is inflated and set before any view lookups, and the view models are
        // obtained before the loading routes, which use viewModel and dataHandler.
        super.onCreate(savedInstanceState);
        binding = VemultitrackEditLiteLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ShortVideoInfo src = (ShortVideoInfo) getIntent().getParcelableExtra("intent_extra_media_path");
        viewModel = new ViewModelProvider(this).get(EditLiteActivityViewModel.class);
        effectViewModel = new ViewModelProvider(this).get(ExtEffectFragmentViewModel.class);
        effectViewModel.getEffectCountLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String integer) {
                // Revoke is enabled while any applied effects exist and redo while any removed
                // ones exist. Only a non-null count change triggers a refresh.
                if (null != integer) {
                    binding.ivRevoke.setEnabled(effectViewModel.getEffectInfos().size() > 0);
                    binding.ivRedo.setEnabled(effectViewModel.getRemovedInfos().size() > 0);
                }
            }
        });
        effectViewModel.getSelectedEffectLiveData().observe(this, new Observer<ExtEffectInfo>() {
            @Override
            public void onChanged(ExtEffectInfo info) {
                binding.ivDelete.setEnabled(null != info);
            }
        });
        playerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        viewModel.getStateLiveData().observe(this, new Observer<IPip>() {
            @Override
            public void onChanged(IPip pip) {
                // The state LiveData is used as a one-shot signal. It is reset to null right away,
                // so the null this delivers is ignored. The pip is selected without a popup, and
                // the TTS panel opens for it.
                if (null != pip) {
                    viewModel.getStateLiveData().setValue(null);
                    selectPipAndShow(pip, false);
                    showTtsPanel();
                }
            }
        });
        // With no path, a duration of -1 and no tags there is nothing to load, so the activity
        // closes before any handler is built.
        if (TextUtils.isEmpty(src.getVideoPath()) && src.getDuration() == -1 && src.getTags().size() <= 0) {
            finish();
            return;
        }
        // Created before any route runs, because every route and initEditor use it.
        dataHandler = new EditDataHandler(this, null, null);

        // finish only schedules closing, so initEditor still runs after the aspect ratio fails to
        // load here or on the tags route.
        if (null != src.getVideoPath()) {
            try {
                dataHandler.setProportion(viewModel.loadMediaAspectRatio(src.getVideoPath()));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                finish();
            }
            initEditor();
        } else if (src.getTags().size() > 0) {
            try {
                dataHandler.setProportion(viewModel.loadMediaListAspectRatio(src.getTags()));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                finish();
            }
            initEditor();
        } else {
            // With neither a path nor tags, the duration field is passed to loadDraft as a draft
            // id. Loading runs on DraftManager's executor with priority 1, and initEditor is
            // posted back to the UI thread.
            DraftManager.getInstance().execute(new RunnablePriority(1, () -> {
                ShortVideoInfoImp in = loadDraft(src.getDuration());
                if (null != in) {
                    in.setExtDraftType(2);
                    DraftManager.getInstance().setShortInfo(in);
                    runOnUiThread(() -> initEditor());

                } else {
                    showToast(R.string.no_media);
                    finish();
                }
            }));
        }
        musicLauncher = registerForActivityResult(new MusicContract(), result -> {
            // The music helper is updated only when both the result and its MusicData are
            // non-null.
            if (result != null) {
                MusicData data = result.getMusicData();
                if (data != null) {
                    musicHelper.updateMusic(result.getMusicData());
                }
            }
        });
        // 返回切割完毕
        clipLauncher = registerForActivityResult(new LiteClipContract(), new ActivityResultCallback<Integer>() {
            @Override
            public void onActivityResult(Integer result) {
                // The flag is cleared first, so a later save does not relaunch the clip screen. A
                // result of -1 or less reloads nothing but still installs a new draft listener.
                // That listener behaves the same as the one initEditor installs.
                clipReturnPending = false;
                if (result > -1) {
                    ShortVideoInfoImp shortVideoInfoImp = loadDraft(result);
                    if (null != shortVideoInfoImp) {
                        shortVideoInfoImp.setExtDraftType(2);
                        DraftManager.getInstance().setShortInfo(shortVideoInfoImp);
                        runOnUiThread(() -> refreshPreview());
                    }
                }
                DraftManager.getInstance().setListener(new DraftManager.OnDraftListener() {
                    @Override
                    public EditDataHandler getHandler() {
                        return EditLiteActivity.getDataHandler(EditLiteActivity.this);
                    }

                    @Override
                    public VirtualVideoView getEditor() {
                        return binding.vvpVideo;
                    }

                    @Override
                    public void onEnd() {
                        runOnUiThread(() -> {
                            ShortVideoInfoImp savedDraft = DraftManager.getInstance().getShortVideoInfoImp();
                            savedDraft.setExtDraftType(2);
                            DraftManager.getInstance().update(savedDraft);
                            dismiss2();
                            if (isExportOnSave(EditLiteActivity.this)) {
                                runExport(EditLiteActivity.this);
                                return;
                            }
                            if (isReturnToClip(EditLiteActivity.this)) {
                                ShortVideoInfoImp in = DraftManager.getInstance().getShortVideoInfoImp();
                                int draftId = in.getId();
                                DraftManager.getInstance().onExit();
                                getClipLauncher(EditLiteActivity.this).launch(draftId);
                            }
                        });
                    }

                    @Override
                    public int getWidth() {
                        return binding.linearContainer.getWidth();
                    }

                    @Override
                    public int getHeight() {
                        return binding.linearContainer.getHeight();
                    }

                    @Override
                    public List getScene() {
                        return EditLiteActivity.getViewModel(EditLiteActivity.this).getScenes();
                    }
                });
            }
        });
    }

    @Override
    public int[] getCurrentSceneRange() {
        // Always reports the range of the first scene.
        return getSceneRange(0);
    }

    @Override
    public RectF getTrackRect() {
        if (null != trackFragment && trackFragment.isVisible()) {
            return trackFragment.getDragRectF();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is cleaned up through the binding before the binding is set to null, then the
        // view model releases the video.
        binding.vvpVideo.cleanUp();
        binding = null;
        viewModel.releaseVideo();
    }

    @Override
    public void onEffectApplied(int pipId, String text) {

    }

    @Override
    public void onSure(boolean isCancel) {
        // A sticker panel is removed and its helper cleared. Doodle and text panels are only
        // hidden, and doodle also shows the play button again. Other fragments are left as they
        // are, and the main menu is always restored.
        if (currentFragment instanceof StickerFragment) {
            removeFragment(currentFragment);
            filterHelper.clearStickerFragment();
            currentFragment = null;
        } else if (currentFragment instanceof DoodleNewFragment) {
            binding.btnPlay.setVisibility(View.VISIBLE);
            hideFragment(currentFragment);
        } else if (currentFragment instanceof TextFragment) {
            hideFragment(currentFragment);
        }
        restoreMainMenu();
    }

    public final void showTtsPanel() {
        if (null == ttsFragment) {
            ttsFragment = TextToSpeechFragment.newInstance();
        }
        ttsFragment.setContainer(binding.flTextToSpeech);
        ArrayList<SoundInfo> ttsInfos = dataHandler.getTtsList();
        // The selected pip is cast to WordInfoExt. With no selection, both the word and its sound
        // are null; otherwise the TTS list is searched for the sound whose id matches the word.
        WordInfoExt wordExt = (WordInfoExt) viewModel.getSelectedPipLiveData().getValue();
        SoundInfo soundInfo = null != wordExt ? SoundHelper.findSoundById(ttsInfos, wordExt.getId()) : null;
        ttsFragment.bindData(wordExt, soundInfo, true);
        showTtsFragment(ttsFragment);
    }

    public void showFullScreenFragment(Fragment fragment) {
        // Playback is rewound and paused. Voice and effect panels show the two-button cancel/save
        // bar, and effect panels also show the manager bar. The bottom menu is removed from
        // layout.
        seekAndSync(0);
        onVideoPause();
        if (fragment instanceof ExtVoiceFragment) {
            binding.rlTwoCancel.setVisibility(View.VISIBLE);
        } else if (fragment instanceof ExtEffectFragment) {
            binding.rlTwoCancel.setVisibility(View.VISIBLE);
            binding.manager.setVisibility(View.VISIBLE);
        }
        bottomMenu.setVisibility(View.GONE);
        showFragment(R.id.fullFragment, fragment);
    }

    @Override
    public void onPanelToggled(boolean hide) {
        binding.rlTwoCancel.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void showFunctionFragment(Fragment fragment) {
        // Pauses and rewinds to 0 before showing the panel. INVISIBLE keeps the bottom menu's
        // layout space, unlike the GONE used for full-screen panels.
        onVideoPause();
        onSeekTo(0, true);
        showFragment(R.id.functionFragment, fragment);
        bottomMenu.setVisibility(View.INVISIBLE);
    }

    public void showTtsFragment(Fragment fragment) {
        // Same as a function panel, but the bottom menu is not changed.
        onVideoPause();
        onSeekTo(0, true);
        showFragment(R.id.flTextToSpeech, fragment);
    }

    @Override
    public void onBackPressed() {

        // Order of handling: an open function panel or TTS container closes through onSure; a
        // full-screen BaseFragment gets the back press itself; only then does the activity save
        // and close. Clearing clipReturnPending first stops the save's onEnd from launching the
        // clip screen.
        if (findViewById(R.id.functionFragment).getVisibility() == View.VISIBLE) {
            onSure(false);
            return;
        } else if (findViewById(R.id.flTextToSpeech).getVisibility() == View.VISIBLE) {
            onSure(false);
            return;
        } else {
            if (findViewById(R.id.fullFragment).getVisibility() == View.VISIBLE) {
                if (currentFragment instanceof BaseFragment) {
                    ((BaseFragment) currentFragment).onBackPressed();
                    return;
                }
            }
        }
        // 保存草稿
        clipReturnPending = false;
        DraftManager.getInstance().onLiteSaveDraftAllCompulsory();
        super.onBackPressed();
    }

    public final void showFragment(int layoutId, Fragment fragment) {
        // A null fragment changes nothing. Otherwise the selection is cleared, interaction is
        // disabled until restoreMainMenu, and the target container is made visible.
        if (null == fragment) {
            return;
        }
        // 用做隐藏拖动文字
        dragHandler.clearSelection();
        viewModel.setInteractive(false);
        findViewById(layoutId).setVisibility(View.VISIBLE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (null != currentFragment) {
            ft.hide(currentFragment);
        }
        // A fragment that is not yet added is added to the container; one already added is just
        // shown. commitAllowingStateLoss lets the commit proceed even after the state has been
        // saved.
        if (!fragment.isAdded()) {
            ft.remove(fragment);
            ft.add(layoutId, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            ft.show(fragment).commitAllowingStateLoss();
        }
        // currentFragment is updated after the commit so that the next call hides this fragment.
        currentFragment = fragment;
        binding.mainContent.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        showDialog(getString(com.dalrivio.common.R.string.isloading));
    }

    @Override
    public void dismiss2() {
        // Setting the reference to null makes the next showDialog build a new dialog, with
        // whatever listener is passed then.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        SysAlertDialog.cancelLoadingDialog();
    }

    public final boolean selectPipAndShow(IPip currentPip, boolean check) {
        // A null pip changes nothing and returns false. Otherwise playback pauses, the pip is
        // published and selected in the drag handler, and the delete, rotation and edit controls
        // are turned off.
        if (null != currentPip) {
            onVideoPause();
            // 选中状态通知
            viewModel.getSelectedPipLiveData().setValue(currentPip);
            // 设置拖动组件
            dragHandler.clearSelection();
            dragHandler.selectById(currentPip.getId());
            dragView.setCtrDelete(false);
            dragView.setCtrRotation(false);
            dragView.setCtrEdit(false);
            if (currentPip instanceof StickerInfo) {
                int pos = getCurrentPosition();
                // 贴纸直接显示弹出选项
                if (check && currentPip.getStart() <= pos && pos <= currentPip.getEnd()) {
                    showStickerPopup();
                }
            } else if (currentPip instanceof WordInfoExt) {
                int pos = getCurrentPosition();
                // 文字直接显示弹出选项
                if (check && currentPip.getStart() <= pos && pos <= currentPip.getEnd()) {
                    showTextPopup();
                }
            }
        }
        return null != currentPip;
    }

    public final void showTextPopup() {
        // Delayed 100 ms on the drag view and reusing one helper. Here the track option opens the
        // TTS panel, duration opens trim, edit opens the text panel for the selected word, and
        // delete commits through resetAfterEdit.
        dragView.postDelayed(() -> {
            if (null == popTextHelper) {
                popTextHelper = new PopLiteTextHelper(this);

            }
            popTextHelper.show(dragView, dragView.getShowRect(), viewModel.isImageMedia(), new PopLiteTextHelper.Callback() {
                @Override
                public void onTrackClick() {
                    showTtsPanelFor(EditLiteActivity.this);
                }

                @Override
                public void onDurationClick() {
                    showTrimPanelFor(EditLiteActivity.this);
                }

                @Override
                public void onEdit() {
                    Object pip = getViewModel(EditLiteActivity.this).getSelectedPipLiveData().getValue();
                    if (pip instanceof WordInfoExt) {
                        getDragHandler(EditLiteActivity.this).clearSelection();
                        getFilterHelper(EditLiteActivity.this).showTextPanel(((WordInfoExt) pip));
                    }
                }

                @Override
                public void onDelete() {
                    resetAfterEdit(EditLiteActivity.this);
                }
            });
        }, 100);
    }

    public final void showStickerPopup() {

        // Also delayed 100 ms, but a new helper is built for every popup. Here the track option
        // opens the track panel.
        dragView.postDelayed(() -> {
            PopLiteStickerHelper popStickerHelper = new PopLiteStickerHelper(EditLiteActivity.this);
            popStickerHelper.show(dragView, dragView.getShowRect(), viewModel.isImageMedia(), new PopLiteStickerHelper.Callback() {
                @Override
                public void onTrackClick() {

                    showTrackPanelFor(EditLiteActivity.this);
                }

                @Override
                public void onDurationClick() {
                    showTrimPanelFor(EditLiteActivity.this);
                }

                @Override
                public void onDelete() {
                    resetAfterEdit(EditLiteActivity.this);
                }
            });
        }, 100);
    }

    /**
     * Pressed shows the alternate delete-zone text, and not pressed restores the default text.
     */
    public final void applyDragDeleteState(boolean pressed) {
        dragDeleteText.setPressed(pressed);
        dragDeleteText.setText(pressed ? R.string.vemultitrack_lite_drag_delete_p
                : R.string.vemultitrack_lite_drag_delete);
    }

    public final void initMusicHelper() {
        // Every music change publishes the data and clears the existing music list. Non-null data
        // adds one SoundInfo spanning 0 to the current duration, with undo; null leaves no music.
        // The preview is then rebuilt.
        musicHelper = new MusicHelper(data -> {
            viewModel.getMediaLiveData().setValue(data);
            dataHandler.setMusicList(null);
            if (null != data) {
                SoundInfo soundInfo = new SoundInfo();
                soundInfo.setLineTime(0, getDuration());
                soundInfo.setPath(data.getMusicPath());
                soundInfo.setMusic(data);
                dataHandler.addMusicWithUndo(soundInfo, true);
            }
            refreshPreview();
        });
        // The click target is the parent view of musicLayout.
        musicHelper.bind((View) findViewCast(com.dalrivio.camera.R.id.musicLayout).getParent(), this::openMusicPicker);
    }

    public final void bindExportClicks() {
        // The album button exports as a video result, while the share button exports cover-only.
        binding.tvAlbum.setOnClickListener(v -> exportAndFinish(false));
        binding.tvShare.setOnClickListener(v -> exportAndFinish(true));
    }

    public final void openMusicPicker() {

        // The check answers asynchronously. When music is enabled the external picker launches
        // with null input; otherwise the in-app music fragment is shown instead.
        ServiceHelper.isMusicEnabled(result -> {
            if (result) {
                musicLauncher.launch(null);
            } else {
                openMusicFragment();
            }
        });
    }

    public final void openMusicFragment() {
        // A new fragment is built on each call from the network config's URLs. Selecting music or
        // confirming restores the menu, removes the fragment and clears currentFragment.
        NetWorkConfiguration config = SdkEntry.getService().getNetworkConfig();
        musicFragment = MusicFragment.newInstance(config.mTypeUrl, config.mSoundUrl);
        musicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
            @Override
            public void onMusicSelected(MusicData data) {
                getMusicHelper(EditLiteActivity.this).updateMusic(data);
                restoreMainMenuFor(EditLiteActivity.this);
                closeMusicFragment();
            }

            @Override
            public void onSure() {
                restoreMainMenuFor(EditLiteActivity.this);
                closeMusicFragment();
            }

            public final void closeMusicFragment() {
                if (null != getMusicFragment(EditLiteActivity.this)) {
                    removeFragment(getMusicFragment(EditLiteActivity.this));
                    setMusicFragment(EditLiteActivity.this, null);
                }
                currentFragment = null;

            }
        });
        showFunctionFragment(musicFragment);
    }

    public final void restoreMainMenu() {
        // Reverses showFragment: the containers and two-button bar are hidden, the menu and main
        // content come back, and interaction is turned on again.
        if (binding.functionFragment.getVisibility() == View.VISIBLE) {
            binding.functionFragment.setVisibility(View.GONE);
        }

        if (binding.fullFragment.getVisibility() == View.VISIBLE) {
            binding.fullFragment.setVisibility(View.GONE);
        }
        if (binding.flTextToSpeech.getVisibility() == View.VISIBLE) {
            binding.flTextToSpeech.setVisibility(View.GONE);
        }
        bottomMenu.setVisibility(View.VISIBLE);
        binding.mainContent.setVisibility(View.VISIBLE);
        binding.rlTwoCancel.setVisibility(View.GONE);
        binding.manager.setVisibility(View.GONE);

        viewModel.setInteractive(true);
    }

    public final void togglePlayback() {
        // Goes through onVideoPause and onVideoStart so that the play button and the rewind-at-end
        // handling stay in step.
        if (binding.vvpVideo.isPlaying()) {
            onVideoPause();
        } else {
            onVideoStart();
        }
    }

    public final ShortVideoInfoImp loadDraft(int id) {
        // An id of -1 returns null and touches nothing. A missing draft shows a toast, closes the
        // activity and returns null. A found draft is restored, then loaded into the data handler
        // and the view model's scenes. onCreate calls this from the background route.
        ShortVideoInfoImp in = null;
        if (id != -1) {
            in = DraftManager.getInstance().queryOne(id);
            if (null == in) {
                showToast(R.string.no_media);
                finish();
            } else {
                in.restoreData(this);
            }
        }
        if (null != in) {
            dataHandler.loadFromShortVideoInfo(in);
            viewModel.setScenes(in.getSceneList());
        }
        return in;
    }

    public final void exportVideo() {
        // The flag is cleared first so that later saves do not export again. The file proportion
        // is the player's video width over its height.
        exportOnSave = false;
        DraftManager.getInstance().onExit();
        EditLiteExportHandler handler = new EditLiteExportHandler(this);
        float fileProportion = binding.vvpVideo.getVideoWidth() * 1.0F / binding.vvpVideo.getVideoHeight();
        handler.export(fileProportion, viewModel, imgPath -> {
            // An empty image path counts as failure and only shows a toast.
            if (!TextUtils.isEmpty(imgPath)) {
                Intent intent = new Intent();
                // A cover-only export puts the path in the second constructor slot and finishes at
                // once. Otherwise the path goes in the fourth slot, a toast is shown, and
                // finishing waits 1000 ms through finishHandler.
                if (exportCoverOnly) {
                    intent.putExtra("imgPath", new ShortVideoInfo(null, imgPath, -1, null));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    return;
                }
                showToast(R.string.vemultitrack_lite_albumd);
                intent.putExtra("imgPath", new ShortVideoInfo(null, null, -1, imgPath));
                setResult(Activity.RESULT_OK, intent);
                finishHandler.removeMessages(0);
                finishHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                showToast(R.string.export_failed);
            }
        });

    }

    public final void exportAndFinish(boolean coverOnly) {
        // Shows the dialog, sets the flags and then starts the forced save, so that onEnd finds
        // exportOnSave set, dismisses the dialog and runs exportVideo.
        showDialog(getString(R.string.vemultitrack_tts_immediate_export_audio));
        clipReturnPending = false;
        exportOnSave = true;
        exportCoverOnly = coverOnly;
        DraftManager.getInstance().onLiteSaveDraftAllCompulsory();
    }

    public final void refreshAfterEdit() {
        // Commits the selected pip, reloads the preview and clears the selection, in that order.
        // Both drag-to-delete and the popups' delete option use it.
        viewModel.commitSelectedPip();
        reload(true);
        dragHandler.clearSelection();
    }

    @Override
    public void registerPositionListener(PreviewPositionListener listener) {
        // Position listeners are kept in the player view model, which receives every
        // notifyPosition made above.
        playerViewModel.addListener(listener);
    }

    @Override
    public void unregisterPositionListener(PreviewPositionListener listener) {
        playerViewModel.removeListener(listener);
    }

    @Override
    public void setTransitionList(ArrayList pipList) {
    }

    @Override
    public int[] getTimeRange() {
        // The editable range always covers the whole timeline, from 0 to the current duration in
        // ms.
        return new int[]{0, getDuration()};
    }

    @Override
    public void onTrackChanged() {
    }

    @Override
    public void onDataChanged() {
    }

    @Override
    public void updateIcon(int position, String text) {
    }

    @Override
    public void refreshSound() {
    }

    @Override
    public void refreshSound(boolean seek) {
    }

    @Override
    public void refreshTimeline(boolean isInit) {
    }

    @Override
    public void onFilterRenamed(int id, String name) {
    }

    @Override
    public void applyAdjust(boolean cancel) {
    }

    @Override
    public void setEditEnabled(boolean enabled) {
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
    }
}
