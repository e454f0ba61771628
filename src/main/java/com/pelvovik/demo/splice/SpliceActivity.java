/*
 * Hosts a screen that lays 2 to 9 picked media into grid cells and previews them together as
 * picture-in-picture tracks of one VirtualVideo. Media are bound to SpliceGridMediaInfo cells on a
 * background thread; then the chosen mode's GridInfo layout is applied, the DragLayout is wired
 * and the player is rebuilt through buildPips. Mode, ratio, radius and blend changes from
 * fragments come back through the handler interfaces and either refresh effect rectangles with
 * refreshPreview or rebuild the whole player. Export splits the cells into one Scene (the longest
 * cell) and collage items, and hands them to the typesetting editor, whose result ends this
 * screen.
 */
package com.pelvovik.demo.splice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.splice.bean.GridInfo;
import com.pelvovik.demo.splice.bean.SpliceGridMediaInfo;
import com.pelvovik.demo.splice.bean.SpliceModeInfo;
import com.pelvovik.demo.splice.fragment.EditFragment;
import com.pelvovik.demo.splice.fragment.FrameFragment;
import com.pelvovik.demo.splice.fragment.SpliceModeFragment;
import com.pelvovik.demo.splice.helper.EffectHelper;
import com.pelvovik.demo.splice.helper.SpliceActivityVM;
import com.pelvovik.demo.splice.helper.ViewHelper;
import com.pelvovik.demo.splice.widget.DragLayout;
import com.pelvovik.model.BasePictureText;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.MediaType;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are shared by the callbacks of the drag layout, the player listeners and the fragments,
 * and all of these run on the main thread except the background halves of loadGridMedia and
 * replaceMedia.
 */
public class SpliceActivity extends BaseActivity implements ISpliceHandler, FrameFragment.Callback, EditFragment.EditCallback {
    /**
     * Floor for timelineDuration in seconds; updateDuration starts from this value before taking
     * longer videos or motion images into account.
     */
    public final float defaultDuration = 4f;
    /**
     * Set to null in onDestroy, which is why resetPlayer and the delayed runnable in setOffset
     * check it before use.
     */
    public VirtualVideo virtualVideo = null;
    public VirtualVideoView playerView;
    public EffectHelper effectHelper;
    public ImageView playerStateButton;
    public TextView curTimeText;
    public TextView totalTimeText;
    public ExtSeekBar2 seekBar;
    public ImageView closeButton;
    public TextView exportButton;

    public TextView layoutTab;// tab layout
    public TextView proportionTab;// tab ratio
    public TextView blendTab;// tab blend
    public TextView borderTab;// tab border
    public PreviewFrameLayout previewFrame;
    public DragLayout dragLayout;

    public SpliceModeFragment modeFragment;

    public int backgroundColor;
    public final String tag = "SpliceActivity";

    /**
     * Within this class it is only written, being reset to false in onDestroy.
     */
    public static boolean IS_HOME_ENTER = false;

    /**
     * Written in onPause with whether playback was running at that moment.
     */
    public boolean resumeAfterPause = false;
    /**
     * Posts to the main looper, so the delayed rebuilds in setMode, rotate and onItemsSwapped run
     * on the UI thread after the current layout pass.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public EditFragment editFragment;// edit image
    /**
     * Width over height of the preview; starts square, is changed by setOffset, and feeds
     * clip-rect math, the preview frame and export.
     */
    public float aspectRatio = 1f;// wh

    public SpliceActivityVM viewModel;

    public SpliceModel spliceModel;

    public EffectFilterInfo effectFilterInfo;

    /**
     * Holds SpliceGridMediaInfo items in cell order; the list is created empty in loadGridMedia,
     * filled in its onEnd, and cleared and nulled in onDestroy.
     */
    public List gridMediaList;

    /**
     * frame
     */
    public FrameFragment frameFragment;

    /**
     * Length in seconds given to every track's timeline range; computed by updateDuration.
     */
    public float timelineDuration;

    /**
     * Written by setScale and returned by getOffset; a value of 0 makes setScale rebuild the
     * player instead of refreshing effects, and onFinished then writes clip rects back to the
     * cells.
     */
    public float speedValue;

    /**
     * Cell whose media has the greatest intrinsic duration, picked in buildPips; exportSplice
     * turns this cell into the Scene and the others into collage items.
     */
    public SpliceGridMediaInfo longestGridInfo = null;

    /**
     * Result of the media picker opened by replaceMedia(); only the first returned media is used,
     * and it replaces the media of the cell selected in the view model.
     */
    public ActivityResultLauncher<Intent> selectMediaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    List<MediaObject> list = result.getData().getParcelableArrayListExtra("album_result");
                    MediaObject media = list.get(0);
                    if (null != media && viewModel.getGridMediaInfo() != null) {
                        replaceMedia(media);
                    }
                }

            });
    /**
     * Receives the typesetting editor's result from exportSplice; the result is forwarded when OK,
     * and this screen finishes whatever the outcome.
     */
    public ActivityResultLauncher<Intent> editLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (result.getData() != null)
                        setResult(RESULT_OK, result.getData());
                }
                finish();
            });

    /**
     * Result of the trim screen opened by onAdjustMotion; the first media of the returned scene
     * replaces the selected cell's media.
     */
    public ActivityResultLauncher<Intent> trimLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Scene scene = result.getData().getParcelableExtra("intent_extra_scene");
                    MediaObject media = scene.getAllMedia().get(0);
                    if (null != media && null != viewModel.getGridMediaInfo()) {
                        replaceMedia(media);
                    }
                }

            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is fetched before the initialization check, so it exists even on the
        // early-finish path.
        viewModel = new ViewModelProvider(this).get(SpliceActivityVM.class);
        // Without an initialized SDK the activity finishes before any layout is set or any player
        // object is created.
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_splice_layout);
        effectHelper = new EffectHelper();
        // dataHandler must exist before createFeatherEffect is called on it; the result may be
        // null, which rebuildPips checks.
        dataHandler = new DataHandler();
        effectFilterInfo = dataHandler.createFeatherEffect(this);

        initViews();
    }

    /**
     * Validates the incoming media list, binds the views, loads the mode list for the media count,
     * shows a loading dialog and starts the background binding; the dialog is dismissed later by
     * the player info listener, an error or refreshRunnable.
     */
    private void initViews() {
        ArrayList<?> mediaList = getIntent().getParcelableArrayListExtra("extra_media_list");

        if (null == mediaList || mediaList.isEmpty()) {
            showToast(R.string.select_media_hint);
            finish();
            return;
        }

        int size = mediaList.size();
        int max = 9;
        // Accepts only 2 to 9 items: a single item or more than 9 gets the same message and the
        // screen closes.
        if (size == 1 || size > max) {
            showMessage(getString(R.string.media_un_exceed_num, max));
            finish();
            return;
        }
        TextView titleText = findViewCast(R.id.tvTitle);
        if (getIntent().getBooleanExtra("typesetting", false)) {
            titleText.setText(getResources().getString(R.string.vemultitrack_spliceSample));
        } else {
            titleText.setText(getResources().getString(R.string.vemultitrack_typesetting));
        }

        backgroundColor = getResources().getColor(R.color.vemultitrack_splice_player_bg_color);

        virtualVideo = new VirtualVideo();

        playerView = findViewCast(R.id.splicePlayer);
        playerStateButton = findViewCast(R.id.btnPlayerState);
        curTimeText = findViewCast(R.id.tvCurTime);
        totalTimeText = findViewCast(R.id.tvTotalTime);
        closeButton = findViewCast(R.id.btnClose);
        exportButton = findViewCast(R.id.btnExport);
        seekBar = findViewCast(R.id.sb_time);

        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether playback was running when the drag began, so onStopTrackingTouch
            // resumes only in that case.
            boolean isPlaying = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, because updateProgress also sets the progress while
                // playing and must not feed back into the player.
                if (fromUser) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isPlaying = playerView.isPlaying();
                if (isPlaying) {
                    isPlaying = true;
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    start();
                }
            }
        });

        layoutTab = findViewCast(R.id.btn_splice_layout);
        layoutTab.setSelected(true);
        proportionTab = findViewCast(R.id.btn_splice_proportion);
        blendTab = findViewCast(R.id.btn_blend);
        borderTab = findViewCast(R.id.btn_border);

        previewFrame = findViewCast(R.id.previewFrame);
        dragLayout = findViewCast(R.id.spliceParent);
        dragLayout.setBackgroundColor(backgroundColor);
        playerStateButton.setOnClickListener(v -> togglePlay());
        playerView.setOnClickListener(v -> togglePlay());

        spliceModel = new SpliceModel();
        // 加载模式列表
        List<SpliceModeInfo> modeInfos = spliceModel.loadModes(this, size);

        // The first mode of the list is the starting layout and is pushed to the view model before
        // the fragment shows it.
        SpliceModeInfo modeInfo = modeInfos.get(0);
        viewModel.setSelection(0, modeInfo);

        modeFragment = SpliceModeFragment.newInstance();
        modeFragment.setItems(modeInfos);
        modeFragment.setMode(0);
        replaceFragment(R.id.fl_fragment_container, modeFragment);

        SysAlertDialog.showLoadingDialog(this, getString(R.string.loading), false, null);
        previewFrame.setAspectRatio(aspectRatio);
        setupPlayerListeners();

        loadGridMedia(mediaList);

        closeButton.setOnClickListener(v -> onBackPressed());
        exportButton.setOnClickListener(v -> exportSplice());
    }

    private void setupPlayerListeners() {
        // Info code 4 from the player closes the loading dialog; every other code is left
        // unhandled by returning false.
        playerView.setOnInfoListener((what, extra, object) -> {
            if (what == 4) {
                hideLoading();
                return true;
            }
            return false;
        });
        playerView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public boolean onPlayerError(int what, int extra) {
                showMessage(getString(R.string.preview_error));
                hideLoading();
                return false;
            }

            @Override
            public void onGetCurrentPosition(float time) {
                // Player time arrives in seconds as a float and is converted to the seek bar's
                // integer unit by Utils.floatToMillis.
                int progress = Utils.floatToMillis(time);
                updateProgress(progress);
            }

            @Override
            public void onPlayerPrepared() {
                LogUtil.d(tag, "onPlayerPrepared: " + playerView.getDuration());
                updateSeekBarMax(playerView.getDuration());
            }

            @Override
            public void onPlayerCompletion() {
                // At the end the player is rewound to the start and paused, so the play button
                // shows play again.
                seekTo(0);
                pause();
            }
        });
    }

    /**
     * Resets progress to 0 before changing the max, then shows the total in the same integer unit
     * as the seek bar.
     */
    public final void updateSeekBarMax(float duration) {
        int max = Utils.floatToMillis(duration);
        seekBar.setProgress(0);
        seekBar.setMax(max);
        totalTimeText.setText(formatTime(max));
    }

    /**
     * Full rebuild: the VirtualVideo and player are reset, every track is re-added by buildPips,
     * and build attaches the result to playerView; an InvalidStateException is only printed,
     * leaving the preview as it was.
     */
    private void rebuildPlayer() {
        if (playerView.isPlaying()) {
            pause();
        }
        virtualVideo.reset();
        try {
            playerView.reset();
            playerView.setPreviewAspectRatio(1920, aspectRatio);
            playerView.setBackgroundColor(backgroundColor);
            buildPips(virtualVideo);
            LogUtil.d(tag, "initPlayerData: build " + this);

            virtualVideo.build(playerView);


        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits the cells into one Scene and collage items. For example, with 3 cells where
     * longestGridInfo is cell 1, cell 1 becomes the Scene with range 0 to 0, cells 0 and 2 become
     * CollageInfo items spanning 0 to timelineDuration, and index ends as 1.
     */
    private void exportSplice() {
        if (isPlaying()) {
            pause();
        }
        int index = 0;
        ArrayList<Scene> spliceRes = new ArrayList<>();
        ArrayList collageInfos = new ArrayList<>();
        int size = gridMediaList.size();
        for (int i = 0; i < size; i++) {
            SpliceGridMediaInfo gridInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
            MediaObject media = gridInfo.getMediaObject();
            // When longestGridInfo is null, cell 0 takes the Scene role instead.
            if (gridInfo != longestGridInfo && !(longestGridInfo == null && i == 0)) {
                // PIP splice
                media.setTimelineRange(0, timelineDuration);
                BasePictureText item = new CollageInfo(media, null);
                item.setAddTextOriginalImageUrl(media.getMediaPath());
                ExportHelper.normalizeRotation(media, aspectRatio, viewModel.getEffectInfos(), i);
                item.setAddTextCrop(media.getClipRectF());
                collageInfos.add(item);
            } else {
                // vf splice
                Scene item = VirtualVideo.createScene();
                index = i;
                media.setTimelineRange(0, 0);
                item.addMedia(media);
                ExportHelper.normalizeRotation(media, aspectRatio, viewModel.getEffectInfos(), i);
                item.setBackground(backgroundColor);
                ExtSceneParam sceneParam = new ExtSceneParam();
                sceneParam.setColor(backgroundColor);
                item.setTag(sceneParam);
                spliceRes.add(item);
            }
        }
        if (!viewModel.getEffectInfos().isEmpty()) {
            // The effect entry at the Scene cell's position is reconfigured with apply range 1 and
            // no PIP media before being passed along.
            ExtEffectInfo effectInfo = (ExtEffectInfo) viewModel.getEffectInfos().get(index);
            effectInfo.setApplyRange(1);
            effectInfo.setPIPMediaobject(null);
        }
        // The editor's answer arrives in editLauncher, which ends this screen.
        editLauncher.launch(SdkEntry.editTypesetting(this, spliceRes, collageInfos,
                viewModel.getEffectInfos(), aspectRatio));
    }

    private boolean isPlaying() {
        return playerView.isPlaying();
    }

    public final String formatTime(int progress) {
        return DateTimeUtils.stringForMillisecondTime(progress, true, true);
    }

    private void updateProgress(int curTime) {
        curTimeText.setText(formatTime(curTime));
        seekBar.setProgress(curTime);
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity; the result comes back
     * through its onActivityResult with the given request code.
     */
    public static void launch(Context context, ArrayList<?> list, boolean shouldEditTypesetting, int requestCode) {
        Intent splice = new Intent(context, SpliceActivity.class);
        splice.putExtra("typesetting", shouldEditTypesetting);
        splice.putParcelableArrayListExtra("extra_media_list", (ArrayList) list);
        ((Activity) context).startActivityForResult(splice, requestCode);
    }

    private void pause() {
        playerView.pause();
        playerStateButton.setBackgroundResource(R.drawable.btn_edit_play);
    }

    /**
     * Takes the seek bar's integer unit and converts it to seconds for the player, then updates
     * the label and bar to the same value.
     */
    private void seekTo(int time) {
        playerView.seekTo(Utils.intMillisToSeconds(time));
        updateProgress(time);
    }

    private void start() {
        playerView.start();
        playerStateButton.setBackgroundResource(R.drawable.btn_edit_pause);
    }

    /**
     * Mode change from the mode fragment: grid layout and drag layout are updated at once, while
     * the player rebuild runs 200 ms later on the handler.
     */
    @Override
    public void setMode(int mode, SpliceModeInfo modeInfo) {
        viewModel.setSelection(mode, modeInfo);

        if (playerView.isPlaying()) {
            pause();
        }
        SysAlertDialog.showLoading(this, com.dalrivio.common.R.string.isloading);
        applyModeInfo();

        setupDragLayout();
        handler.postDelayed(this::resetPlayer, 200);

    }

    @Override
    public float getScale() {
        return aspectRatio;
    }

    /**
     * Called after a media replacement finishes; the duration is recomputed only when a cell is
     * selected, then the player is rebuilt and the loading dialog closed.
     */
    public final void resetSplice() {
        if (viewModel.getGridMediaInfo() != null) {
            updateDuration();
        }
        resetPlayer();

        SysAlertDialog.cancelLoadingDialog();
        // The edit fragment is refreshed only while attached, so its UI reflects the new media.
        if (null != editFragment && editFragment.isAdded()) {
            editFragment.updateUi();
        }
    }

    /**
     * With effects already present only their rectangles are recomputed; otherwise the effects are
     * created first through rebuildPips.
     */
    public final void refreshOrRebuild() {
        if (!viewModel.getEffectInfos().isEmpty()) {
            refreshPreview(true, null);
        } else {
            rebuildPips();
        }
    }

    public final void rebuildPips() {
        // createFeatherEffect returns null when the feather effect could not be unzipped.
        if (null != effectFilterInfo) {
            // One set of effects is created for the tracks in pipList over the current
            // timelineDuration.
            viewModel.addEffects(effectFilterInfo, pipList, timelineDuration);
        }
        refreshPreview(true, null);
    }

    public final void clearCheck() {
        // An index of -1 means no cell is checked in the drag layout.
        dragLayout.setCheck(-1);
    }

    public float cornerRadius = 0;

    /**
     * Applies the radius to every cell: an existing mask is changed in place, a cell without one
     * gets a new mask built from its GridInfo, and each media is refreshed before the player
     * redraws.
     */
    @Override
    public void setRadius(float radius) {
        cornerRadius = radius;
        int size = gridMediaList.size();
        for (int i = 0; i < size; i++) {
            SpliceGridMediaInfo gridMediaInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
            MediaObject mediaObject = gridMediaInfo.getMediaObject();
            if (null != mediaObject) {
                MaskObject maskObject = mediaObject.getMaskObject();
                if (null != maskObject) {
                    maskObject.setCornerRadius(radius);
                } else {
                    mediaObject.setMaskObject(viewModel.createMask(this, gridMediaInfo.getGridInfo(), cornerRadius), false);
                }
                mediaObject.refresh();
            }
        }
        playerView.refresh();
    }

    @Override
    public float getOffset() {
        return speedValue;
    }

    /**
     * Stores the value in speedValue, which getOffset returns (getScale returns aspectRatio); 0
     * forces a full player rebuild, any other value refreshes effects and the pips.
     */
    @Override
    public void setScale(float scale) {
        pause();
        speedValue = scale;
        if (scale == 0) {
            rebuildPlayer();
        } else {
            refreshOrRebuild();
            updatePlayer();
        }
    }

    /**
     * Written by setVerticalOffset and passed to EffectHelper.applyRectF on every preview refresh.
     */
    public float frameAlpha = 0;

    @Override
    public void setVerticalOffset(float offset) {
        frameAlpha = offset;
        refreshPreview(true, null);
        playerView.refresh();
    }

    @Override
    public float getVerticalOffset() {
        return frameAlpha;
    }

    /**
     * Starts at -1 and is replaced by setHorizontalOffset; it is passed to EffectHelper.applyRectF
     * alongside frameAlpha.
     */
    public float mixRatio = -1;

    @Override
    public float getHorizontalOffset() {
        return mixRatio;
    }

    @Override
    public void onAdjustMotion() {
        MediaObject media = getCurrent();
        if (null != media) {
            try {
                // The trim screen gets a new MediaObject built from the current media's path, not
                // the cell's own object; its result is handled by trimLauncher.
                trimLauncher.launch(TrimMediaActivity.getStartIntent(this, new MediaObject(media.getMediaPath()), true));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setHorizontalOffset(float offset) {
        mixRatio = offset;
        refreshPreview(true, null);
        playerView.refresh();
    }

    /**
     * Changes the preview ratio: the frame is resized at once, and 200 ms later the grid, player
     * and drag layout are rebuilt for the new ratio, unless onDestroy has nulled virtualVideo
     * meanwhile.
     */
    @Override
    public void setOffset(float offset) {
        if (playerView.isPlaying()) {
            pause();
        }
        aspectRatio = offset;
        SysAlertDialog.showLoading(this, com.dalrivio.common.R.string.isloading);
        previewFrame.setAspectRatio(offset);
        previewFrame.postDelayed(() -> {
            if (null == virtualVideo) {
                return;
            }
            applyModeInfo();
            rebuildPlayer();
            setupDragLayout();
        }, 200);

    }

    public final void showBorderEditor() {
        // Playback is paused only for more than 4 cells or on SDK levels below 34; otherwise the
        // preview keeps playing under the editor.
        if (gridMediaList.size() > 4 || Build.VERSION.SDK_INT < 34) {
            pause();
        }
        // The same EditFragment instance is reused across openings and is removed again in
        // onConfirm.
        if (null == editFragment) {
            editFragment = EditFragment.newInstance();
        }
        View fragmentContainer = findViewCast(R.id.fl_border_fragment_container);
        fragmentContainer.setVisibility(View.VISIBLE);
        replaceFragment(R.id.fl_border_fragment_container, editFragment);
        editFragment.updateUi();
        View mainLayout = findViewCast(R.id.mainLayout);
        mainLayout.setVisibility(View.GONE);
    }

    @Override
    public void onMediaChanged() {
        // Pushes edits made to the selected cell's media into the VirtualVideo without a rebuild.
        MediaObject current = getCurrent();
        if (null != current) {
            virtualVideo.updatePip(current, true);
        }
    }

    @Override
    public void rotate() {
        if (playerView.isPlaying()) {
            pause();
        }
        // Turns the selected cell by 90 degrees, wrapping with modulo 360: 270 becomes 0.
        int angle = viewModel.getGridMediaInfo().getAngle();
        viewModel.getGridMediaInfo().resetWithAngle((angle + 90) % 360);
        // After 300 ms the clip rect is recomputed for the new angle, flips are cleared and the
        // single PIP media object is updated in place.
        handler.postDelayed(() -> {
            MediaObject mediaObject = viewModel.getGridMediaInfo().getMediaObject();
            viewModel.getGridMediaInfo().updateClipRect(aspectRatio);
            viewModel.getGridMediaInfo().applyToMedia();
            mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
            virtualVideo.updatePIPMediaObject(mediaObject, false);
            updatePlayer();
        }, 300);
    }

    @Override
    public void replaceMedia() {
        if (playerView.isPlaying()) {
            pause();
        }
        // Opens the picker for one replacement; its result is handled by selectMediaLauncher.
        selectMediaLauncher.launch(SelectMediaActivity.createIntent(this, 0, false, true, 0, false));
    }

    @Override
    public void clickView(View view) {
        int id = view.getId();
        layoutTab.setSelected(id == R.id.btn_splice_layout);
        proportionTab.setSelected(id == R.id.btn_splice_proportion);
        blendTab.setSelected(id == R.id.btn_blend);
        borderTab.setSelected(id == R.id.btn_border);
        if (id == R.id.btn_splice_layout) {
            modeFragment.setMode(0);
            return;
        }
        if (id == R.id.btn_splice_proportion) {
            modeFragment.setMode(1);
            return;
        }
        if (id == R.id.btn_blend) {
            modeFragment.setMode(2);
            pause();
            return;
        }
        if (id == R.id.btn_border) {
            pause();
            if (null == frameFragment) {
                frameFragment = FrameFragment.newInstance();
            }
            View fragmentContainer = findViewCast(R.id.fl_border_fragment_container);
            fragmentContainer.setVisibility(View.VISIBLE);
            replaceFragment(R.id.fl_border_fragment_container, frameFragment);
            View mainLayout = findViewCast(R.id.mainLayout);
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the current mode's GridInfo for each cell by position, so the mode's grid list must
     * hold at least as many entries as there are cells; every cell's clip rect is then recomputed
     * for aspectRatio.
     */
    public final void applyModeInfo() {
        SpliceModeInfo modeInfo = viewModel.getModeInfo();
        if (null != modeInfo) {
            // The mode's outer border is kept in modeAspect and passed to EffectHelper.applyRectF
            // on later refreshes.
            modeAspect = modeInfo.getOuterBorder();
        }
        int size = gridMediaList.size();
        for (int i = 0; i < size; i++) {
            SpliceGridMediaInfo gridMediaInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
            if (null != modeInfo) {
                gridMediaInfo.setGridInfo(((GridInfo) modeInfo.getGridInfoList().get(i)).copy());
            }
            gridMediaInfo.updateClipRect(aspectRatio);
            MediaObject mediaObject = gridMediaInfo.getMediaObject();
            if (null != mediaObject) {
                mediaObject.setClipRectF(gridMediaInfo.getClipRect());
            }
        }
    }

    /**
     * The list is created empty on the calling thread and filled in onEnd from the cells bound in
     * the background. Layout and the first build wait for onEnd.
     */
    public final void loadGridMedia(List mediaList) {
        int count = mediaList.size();
        gridMediaList = new ArrayList<>(count);
        // Bound cells collect in a separate list that only the background task writes; it is
        // merged into gridMediaList in onEnd.
        List<SpliceGridMediaInfo> loaded = new ArrayList<>(count);
        SpliceModel model = spliceModel;
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                for (int i = 0; i < count; i++) {
                    SpliceGridMediaInfo gridMediaInfo = new SpliceGridMediaInfo();
                    model.bindMedia((MediaObject) mediaList.get(i), gridMediaInfo);
                    loaded.add(gridMediaInfo);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // onDestroy nulls gridMediaList, so a load that ends after the activity is gone
                // does nothing.
                if (null == gridMediaList) {
                    return;
                }
                gridMediaList.addAll(loaded);
                updateDuration();
                applyModeInfo();
                setupDragLayout();
                // Any pending refresh is dropped first so only one rebuild runs, 1000 ms after
                // layout; refreshRunnable also closes the loading dialog.
                handler.removeCallbacks(refreshRunnable);
                handler.postDelayed(refreshRunnable, 1000);
            }
        });
    }

    /**
     * Closes the edit fragment: the check is cleared, the tabs are restored from the mode
     * fragment's current page, and the main layout is shown again.
     */
    @Override
    public void onConfirm() {
        clearCheck();
        int mode = modeFragment.getMode();
        layoutTab.setSelected(mode == 0);
        proportionTab.setSelected(mode == 1);
        blendTab.setSelected(mode == 2);
        borderTab.setSelected(false);
        if (null != editFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(editFragment).commitAllowingStateLoss();
        }
        View mainLayout = findViewCast(R.id.mainLayout);
        mainLayout.setVisibility(View.VISIBLE);
        View fragmentContainer = findViewCast(R.id.fl_border_fragment_container);
        fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public MediaObject getCurrent() {
        return viewModel.getGridMediaInfo().getMediaObject();
    }

    @Override
    public float getRadius() {
        return cornerRadius;
    }

    public final void hideLoading() {
        SysAlertDialog.cancelLoadingDialog();
    }

    public final void togglePlay() {
        if (playerView.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Re-syncs the view model's pips with the VirtualVideo and player without a full rebuild.
     */
    public final void updatePlayer() {
        viewModel.refreshPips(virtualVideo, playerView);
    }

    /**
     * Each call inverts the cell's dirty flag and runs dataHandler's flip with true. flipVertical() is the
     * counterpart using the selected flag and false.
     */
    @Override
    public void flipHorizontal() {
        if (playerView.isPlaying()) {
            pause();
        }
        viewModel.getGridMediaInfo().setDirty(!viewModel.getGridMediaInfo().isDirty());
        MediaObject current = viewModel.getGridMediaInfo().getMediaObject();
        dataHandler.flipForOrientation(true, current);
        current.refresh();
    }

    @Override
    public void flipVertical() {
        if (playerView.isPlaying()) {
            pause();
        }
        // The selected flag serves here as the vertical-flip toggle, just as the dirty flag does
        // for the horizontal one.
        viewModel.getGridMediaInfo().setSelected(!viewModel.getGridMediaInfo().isSelected());
        MediaObject current = viewModel.getGridMediaInfo().getMediaObject();
        dataHandler.flipForOrientation(false, current);
        current.refresh();
    }

    /**
     * Outer border of the current mode, set by applyModeInfo.
     */
    public float modeAspect;

    @Override
    public int getCount() {
        // Returns the index held by the view model, which setSelection sets.
        return viewModel.getIndex();
    }

    /**
     * Media objects added as tracks by buildPips, in cell order; rebuildPips creates effects for
     * this list.
     */
    public List pipList = new ArrayList<>();
    public DataHandler dataHandler;

    /**
     * Adds one PIP track per cell and then the effect tracks; the lists and longestGridInfo are
     * cleared first, so each call reflects only the current cells.
     */
    public final void buildPips(VirtualVideo video) {
        // 开启多轨
        video.enablePIPMode(true);
        int size = gridMediaList.size();
        pipList.clear();
        viewModel.getEffectInfos().clear();
        viewModel.getPips().clear();
        longestGridInfo = null;

        for (int i = 0; i < size; i++) {
            SpliceGridMediaInfo gridMediaInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
            MediaObject mediaObject = gridMediaInfo.getMediaObject();
            mediaObject.enableRepeat(false);
            mediaObject.setClearImageDefaultAnimation(true);
            mediaObject.setMixFactor(gridMediaInfo.getScale());
            GridInfo gridInfo = gridMediaInfo.getGridInfo();
            // set crop region
            if (null != gridMediaInfo.getClipRect() && !gridMediaInfo.getClipRect().isEmpty()) {
                mediaObject.setClipRectF(gridMediaInfo.getClipRect());
            } else {
                mediaObject.setClipRectF(null);
            }
            MaskObject maskObject = viewModel.createMask(this, gridInfo, cornerRadius);
            mediaObject.setMaskObject(maskObject);
            // Still images get the full timeline as their intrinsic duration; videos and motion
            // images keep their own length.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage()) {
                mediaObject.setIntrinsicDuration(timelineDuration);
            }
            mediaObject.setTimelineRange(0, timelineDuration);
            // The strict comparison keeps the earlier cell on ties; with cells lasting 4, 6 and 6
            // seconds, cell 1 is chosen.
            if (null == longestGridInfo || longestGridInfo.getMediaObject().getIntrinsicDuration() < gridMediaInfo.getMediaObject().getIntrinsicDuration()) {
                longestGridInfo = gridMediaInfo;
            }
            video.addPip(mediaObject);
            pipList.add(mediaObject);
        }
        // Effects are created only after all media are in pipList, then appended as tracks after
        // the media tracks.
        rebuildPips();
        for (ExtEffectInfo effectInfo : (ArrayList<ExtEffectInfo>) viewModel.getEffectInfos()) {
            viewModel.getPips().add(effectInfo);
            virtualVideo.addPip(effectInfo);
        }
    }

    /**
     * The timeline is the largest of 4 seconds, every video's duration and every motion image's
     * intrinsic duration; still images don't count. For example, a 6.5 s video and a 3 s motion
     * image give 6.5.
     */
    public final void updateDuration() {
        int size = gridMediaList.size();
        timelineDuration = defaultDuration;
        for (int i = 0; i < size; i++) {
            SpliceGridMediaInfo gridInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
            MediaObject media = gridInfo.getMediaObject();
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                timelineDuration = Math.max(media.getDuration(), timelineDuration);
            } else if (media.isMotionImage()) {
                timelineDuration = Math.max(media.getIntrinsicDuration(), timelineDuration);
            }

        }
        updateSeekBarMax(timelineDuration);
    }

    public final void setupDragLayout() {
        // The background drawable is mutated before its alpha is set to 0, so the change stays on
        // this view's copy of the drawable.
        dragLayout.getBackground().mutate().setAlpha(0);
        dragLayout.setData(gridMediaList);
        dragLayout.setCheck(-1);
        dragLayout.setCallback(new Callback() {
            // Reused by onItemChanged on each drag event.
            public Matrix matrix = new Matrix();

            @Override
            public void onItemChanged(SpliceGridMediaInfo gridInfo, RectF innerRect, RectF clipRect, boolean isDragging) {
                MediaObject mediaObject = gridInfo.getMediaObject();
                float curPosition = playerView.getCurrentPosition();
                if (isDragging) {
                    // shrink the dragged item to half size around its center
                    RectF rectF = new RectF(innerRect);
                    matrix.reset();
                    matrix.postScale(0.5f, 0.5f, rectF.centerX(), rectF.centerY());
                    matrix.mapRect(rectF);
                    mediaObject.setShowRectF(rectF);
                    mediaObject.setClipRect(ViewHelper.computeClipRect(aspectRatio, gridInfo.getAngle(),
                            mediaObject.getWidth(), mediaObject.getHeight(), rectF));
                    mediaObject.setAlpha(0.8f);
                } else {
                    int angle = gridInfo.getAngle();
                    mediaObject.setClipRectF(dragLayout.getCropRect(mediaObject.getWidth(), mediaObject.getHeight(), angle));
                    mediaObject.setShowRectF(dragLayout.toClipRect(gridInfo.getGridInfo().getRect()));
                    mediaObject.setAlpha(1f);
                }
                // Only position is refreshed, then the player seeks to where it was so the current
                // frame redraws.
                mediaObject.refresh(MediaRefreshType.POSITION, false);
                playerView.seekTo(curPosition);
            }

            @Override
            public void onItemsSwapped(SpliceGridMediaInfo gridInfo1, SpliceGridMediaInfo gridInfo2) {
                // Swaps media objects and angles between the two cells, recomputing each cell's
                // clip rect for its new media, then rebuilds the player 10 ms later with no cell
                // checked.
                MediaObject clipInfo1 = gridInfo1.getMediaObject();
                clipInfo1.setAlpha(1f);
                int angle = gridInfo1.getAngle();
                gridInfo1.setMediaObject(gridInfo2.getMediaObject());
                gridInfo1.resetWithAngle(gridInfo2.getAngle());
                gridInfo1.updateClipRect(aspectRatio);
                gridInfo1.applyToMedia();
                gridInfo2.setMediaObject(clipInfo1);
                gridInfo2.resetWithAngle(angle);
                gridInfo2.updateClipRect(aspectRatio);
                gridInfo2.applyToMedia();
                handler.postDelayed(() -> {
                    dragLayout.setCheck(-1);
                    resetPlayer();
                }, 10);
            }

            @Override
            public void onGroupChanged(SpliceGridMediaInfo gridInfo, List<Integer> updatedList) {
                // Applies the cell's angle and new rects to its media and stores the resulting
                // clip back in the cell, then refreshes effects only for the indexes in
                // updatedList.
                float curPosition = playerView.getCurrentPosition();
                int angle = gridInfo.getAngle();
                MediaObject mediaObject = gridInfo.getMediaObject();
                mediaObject.setAngle(angle);
                mediaObject.setClipRectF(dragLayout.getCropRect(mediaObject.getWidth(), mediaObject.getHeight(), angle));
                mediaObject.setShowRectF(dragLayout.toClipRect(gridInfo.getGridInfo().getRect()));
                mediaObject.setAlpha(1f);
                gridInfo.setClipRect(mediaObject.getClipRectF());
                refreshPreview(true, updatedList);
                playerView.seekTo(curPosition);
            }

            @Override
            public void checkItem(int checkedIndex) {
                LogUtil.i(tag, "checkItem: " + checkedIndex);
                // Tapping another cell selects it and opens the edit fragment; tapping the checked
                // cell again, or tapping to -1, clears the check and calls onBackPressed, which
                // closes an attached fragment or else finishes the activity.
                int index = dragLayout.getCheckIndex();
                if (index != checkedIndex) {
                    dragLayout.setCheck(checkedIndex);
                    if (checkedIndex >= 0) {
                        viewModel.setGridMediaInfo((SpliceGridMediaInfo) gridMediaList.get(checkedIndex));
                        showBorderEditor();
                    } else {
                        clearCheck();
                        onBackPressed();
                    }
                } else {
                    dragLayout.setCheck(-1);
                    if (index != -1) {
                        clearCheck();
                        onBackPressed();
                    }
                }
            }

            @Override
            public void onListChanged(List<Integer> updateList) {
                int size = gridMediaList.size();
                for (int i = 0; i < size; i++) {
                    // Only listed cells whose GridInfo has a non-empty crop rect get their inner
                    // rect as the new clip.
                    if (updateList.contains(i)) {
                        SpliceGridMediaInfo gridInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
                        MediaObject mediaObject = gridInfo.getMediaObject();
                        RectF rectF = gridInfo.getInnerRect();
                        RectF cropRect = gridInfo.getGridInfo().getCropRect();
                        if (null != cropRect && !cropRect.isEmpty()) {
                            mediaObject.setClipRectF(rectF);
                        }
                    }
                }
                refreshPreview(true, updateList);
                playerView.refresh();
            }

            @Override
            public void onFinished() {
                // Restores every cell's stored clip rect after a gesture and refreshes all
                // effects; with speedValue at 0 the media's clip is then copied back into each
                // cell.
                float curPosition = playerView.getCurrentPosition();
                int size = gridMediaList.size();
                for (int i = 0; i < size; i++) {
                    SpliceGridMediaInfo gridInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
                    MediaObject mediaObject = gridInfo.getMediaObject();
                    mediaObject.setClipRectF(gridInfo.getClipRect());
                }
                refreshPreview(true, null);
                playerView.seekTo(curPosition);
                if (speedValue == 0) {
                    int size2 = gridMediaList.size();
                    for (int i = 0; i < size2; i++) {
                        SpliceGridMediaInfo gridInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
                        MediaObject mediaObject = gridInfo.getMediaObject();
                        gridInfo.setClipRect(mediaObject.getClipRectF());
                    }
                }
            }

            @Override
            public void onItemRemoved(SpliceGridMediaInfo gridInfo) {
                // Re-inserts the removed cell's media at the position of its matching pip in the
                // view model.
                Pip pip = viewModel.findPip(gridInfo.getMediaObject());
                virtualVideo.updatePIPInsertAt(gridInfo.getMediaObject(), pip, false);
                playerView.refresh();
            }

        });
    }

    /**
     * Rebuilds the player and resets the progress display and button to the start, paused state.
     */
    public final void resetPlayer() {
        if (null != virtualVideo) {
            rebuildPlayer();
            updateProgress(0);
            playerStateButton.setBackgroundResource(R.drawable.btn_edit_play);
        }
    }

    /**
     * With isRefreshAll true and a null list all cells are refreshed; otherwise updateList names
     * the cell indexes to recompute.
     */
    public final void refreshPreview(boolean isRefreshAll, List<Integer> updateList) {
        effectHelper.applyRectF(modeAspect, mixRatio, gridMediaList, viewModel.getEffectInfos(),
                frameAlpha, speedValue, isRefreshAll, updateList, aspectRatio);
    }

    /**
     * Posted by loadGridMedia and removed in onDestroy so it can't rebuild a released player.
     */
    public Runnable refreshRunnable = () -> {
        SysAlertDialog.cancelLoadingDialog();
        resetPlayer();
    };

    /**
     * Rebinds the selected cell on a background thread with its angle reset to 0, then resetSplice
     * rebuilds on the main thread and closes the dialog.
     */
    public final void replaceMedia(MediaObject media) {
        SysAlertDialog.showLoadingDialog(this, getString(com.dalrivio.common.R.string.isloading), false, null);
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                SpliceGridMediaInfo gridMediaInfo = viewModel.getGridMediaInfo();
                gridMediaInfo.resetWithAngle(0);
                spliceModel.bindMedia(media, gridMediaInfo);
                gridMediaInfo.updateClipRect(aspectRatio);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                resetSplice();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 102 forwards only the "edit_result" string and finishes; a non-OK
            // result for the same code goes through onBackPressed.
            if (requestCode == 102) {
                Intent singleIntent = new Intent();
                singleIntent.putExtra("edit_result", data.getStringExtra("edit_result"));
                setResult(RESULT_OK, singleIntent);
                finish();
            }
        } else if (requestCode == 102) {
            onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Pending refreshes are dropped first so none run after the player and video are released.
        handler.removeCallbacks(refreshRunnable);
        IS_HOME_ENTER = false;
        if (null != playerView) {
            // The playback listener is detached before stop so its callbacks no longer touch the
            // views during teardown.
            playerView.setOnPlaybackListener(null);
            playerView.stop();
            playerView.cleanUp();
        }
        if (null != virtualVideo) {
            virtualVideo.release();
            virtualVideo = null;
        }
        // Each cell is cleared before the list is nulled; the null then stops a late loadGridMedia
        // onEnd.
        if (null != gridMediaList) {
            int size = gridMediaList.size();
            for (int i = 0; i < size; i++) {
                SpliceGridMediaInfo gridMediaInfo = (SpliceGridMediaInfo) gridMediaList.get(i);
                gridMediaInfo.clear();
            }
            gridMediaList.clear();
            gridMediaList = null;
        }
        if (null != modeFragment) {
            modeFragment.clearItems();
            modeFragment = null;
        }
        spliceModel = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumeAfterPause = playerView.isPlaying();
        if (resumeAfterPause) {
            pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Closes the frame fragment, restores tab selection from the mode fragment's page and shows
     * the main layout again.
     */
    @Override
    public void onSure() {
        int mode = modeFragment.getMode();
        layoutTab.setSelected(mode == 0);
        proportionTab.setSelected(mode == 1);
        blendTab.setSelected(mode == 2);
        borderTab.setSelected(false);
        if (null != frameFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(frameFragment).commitAllowingStateLoss();
        }
        View mainLayout = findViewCast(R.id.mainLayout);
        mainLayout.setVisibility(View.VISIBLE);
        View fragmentContainer = findViewCast(R.id.fl_border_fragment_container);
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Back closes an attached frame fragment first, then an attached edit fragment; only with
     * neither does the activity finish with result code 2.
     */
    @Override
    public void onBackPressed() {
        if (null != frameFragment && frameFragment.isAdded()) {
            onSure();
            return;
        }
        if (null != editFragment && editFragment.isAdded()) {
            onConfirm();
            return;
        }
        setResult(2);
        finish();
    }
}
