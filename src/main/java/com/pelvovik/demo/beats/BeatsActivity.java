/*
 * Builds a beat-synchronized slideshow editor: a music track with beat times is split into
 * intervals, the user picks one media per interval, and each pick becomes a scene that lasts
 * exactly one interval in the preview. sceneList is the shared state that the preview, the
 * horizontal scene list, the side panels and export all read, and every edit ends in
 * refreshPreviewAt, which rebuilds the virtual video from sceneList and seeks back. The player
 * listener feeds the playhead into updateUi, which moves the scene selection unless a scene
 * preview is running. sharedSoundInfo must be set through launch before the activity starts, or
 * init finishes it. Export either starts at once or waits for a local broadcast, then renders a
 * cover off the main thread and hands scenes and music to an export handler.
 */
package com.pelvovik.demo.beats;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.adapter.SceneListAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.demo.beats.listener.AnimListener;
import com.pelvovik.demo.beats.listener.BackgroundListener;
import com.pelvovik.demo.beats.listener.MusicListener;
import com.pelvovik.demo.beats.listener.OnAnimListener;
import com.pelvovik.demo.beats.listener.OnTransitionListener;
import com.pelvovik.demo.beats.listener.TransitionListener;
import com.pelvovik.demo.beats.listener.VolumeListener;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.listener.RecycItemTouchHelperCallback;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.VideoObjectPack;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;

public class BeatsActivity extends BaseActivity implements TransitionListener, BackgroundListener, VolumeListener, VideoExportListener, AnimListener, MusicListener, OnTransitionListener, OnAnimListener {
    /**
     * Fallback maximum transition length, in seconds, used when no scene is selected.
     */
    private static final float PREVIEW_DURATION_WINDOW_SEC = 1.0f;
    /**
     * Milliseconds added when seeking to a scene start. sceneIndexAt maps a position equal to a
     * scene's end to that earlier scene, so without the offset a tap on scene 1 would land on
     * scene 0's last instant and select scene 0.
     */
    private static final int PLAYBACK_SEEK_OFFSET_MS = 5;
    /**
     * Request codes for the replace and trim results, routed in onActivityResult apart from the
     * registered launchers.
     */
    private static final int REQUEST_REPLACE = 607;
    private static final int REQUEST_TRIM = 619;
    /**
     * Animation slot values passed to MediaObject.setAnimation: ANIM_TYPE_IN for the entry
     * animation and ANIM_TYPE_OUT for the exit animation.
     */
    private static final int ANIM_TYPE_IN = 1;
    private static final int ANIM_TYPE_OUT = 2;

    /**
     * Width/height ratio of the edit, or -1 while unknown. buildScenes sets it only once, from the
     * first placed media, so later picks and replacements are framed to that ratio in the preview,
     * crop and clip math.
     */
    public float aspectRatio = -1.0f;

    public VirtualVideoView videoView;
    public TextView positionText;
    /**
     * Kept in step with the adapter selection by updateUi, item clicks and getScene; many edit
     * paths act on this scene without re-reading the index.
     */
    public Scene currentScene;
    public int currentSceneIndex;
    public RecyclerView mediaRecycler;
    /**
     * Timeline order of the edit; the duration of the scene at position i is the length of beat
     * interval i.
     */
    public final ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Copy of the shared music, trimmed to the total scene length; rebuilt each time
     * addScenesToVideo runs, so it is null until the first preview build.
     */
    public SoundInfo editSoundInfo;
    /**
     * Static hand-off from launch to the new instance, since the intent carries no extras. Its
     * beat list is edited in place by requestInitialMedia and buildScenes.
     */
    public static SoundInfo sharedSoundInfo;

    public ExtSeekBar2 positionBar;
    public ImageView playButton;
    public RelativeLayout fragmentLayout;

    public FrameLayout linearContainer;
    public BaseFragment currentFragment;
    public CanvasFragment canvasFragment;
    public VolumeFragment volumeFragment;
    public AnimFragment animFragment;
    public TransitionFragment transitionFragment;
    public MusicEditFragment musicEditFragment;

    public PreviewFrameLayout previewFrame;
    public EditExportHandler exportHandler;
    public SceneListAdapter sceneAdapter;
    public PopupWindow menuPopup;

    public ActivityResultLauncher<SelectMediaContract.IParam> selectMediaLauncher;
    public ActivityResultLauncher<CropMediaContract.Param> cropMediaLauncher;

    public TransitionHelper transitionHelper;
    public AnimHelper animHelper;

    public VirtualVideo virtualVideo = new VirtualVideo();
    /**
     * Millisecond position at which a single-scene preview pauses; any value at or below 0 turns
     * the check off.
     */
    public int stopPosition = -1;
    /**
     * While true, updateUi leaves the scene selection alone so a preview started from a panel
     * keeps its scene selected. It is cleared when a scene preview reaches stopPosition or when
     * onSure runs.
     */
    public boolean randomMode = false;
    /**
     * Set when the user cancels export, so the background cover task does not start the export
     * when it finishes.
     */
    public boolean exportCanceled = false;

    /**
     * The caller receives the result under requestCode. soundInfo must be stored before the
     * activity starts because init reads it and finishes if it is null.
     */
    public static void launch(Activity activity, SoundInfo soundInfo, int requestCode) {
        Intent intent = new Intent(activity, BeatsActivity.class);
        sharedSoundInfo = soundInfo;
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Finishes at once when the SDK is not initialized, before any view exists. Launchers are
     * registered here because registerForActivityResult must run before the activity is started.
     * The crop callback ignores a null result, which is what it gets when the crop screen returns
     * nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AlvaZa.isInitialized()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_beats);
        selectMediaLauncher =
                registerForActivityResult(new SelectMediaContract(), this::onMediaSelected);
        cropMediaLauncher =
                registerForActivityResult(new CropMediaContract(), result -> {
                    if (result != null) {
                        onCropResult(result);
                    }
                });
        onActivityReady();
    }

    /**
     * Starts the editor once the content view and launchers exist.
     */
    public void onActivityReady() {
        init();
    }

    /**
     * Views come first because the player, scene list and export handler look them up.
     * requestInitialMedia comes last because its result callback builds scenes through the adapter
     * and player set up before it.
     */
    private void init() {
        if (sharedSoundInfo == null) {
            finish();
            return;
        }

        initViews();
        setupPlayer();
        setupMediaList();
        exportHandler = new EditExportHandler(this, getSupportFragmentManager(), findViewCast(R.id.ll_root), false);
        transitionHelper = new TransitionHelper(this);
        animHelper = new AnimHelper(this);

        requestInitialMedia();
    }

    private void initViews() {
        findViewCast(R.id.btnClose).setOnClickListener(view -> onBackPressed());
        findViewCast(R.id.btnExport).setOnClickListener(view -> onExportClicked());

        fragmentLayout = (RelativeLayout) findViewCast(R.id.rlFragment);
        previewFrame = (PreviewFrameLayout) findViewCast(R.id.preview);
        linearContainer = (FrameLayout) findViewCast(R.id.linear_container);
        videoView = (VirtualVideoView) findViewCast(R.id.vvp_video);

        playButton = (ImageView) findViewCast(R.id.btn_player);
        // Toggles on the view's own playing state, so the button icon follows whatever started or
        // paused playback.
        playButton.setOnClickListener(view -> {
            if (videoView.isPlaying()) {
                onVideoPause();
            } else {
                startPlayback();
            }
        });

        positionText = (TextView) findViewCast(R.id.tvPosition);
        positionBar = (ExtSeekBar2) findViewCast(R.id.positionBar);
        positionBar.setHidePrompt();
        positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Example: bar max 1000, progress 250 and an 8000 ms video
                // give target 2000 ms. The bar is not set again because the user is moving it.
                if (fromUser) {
                    int duration = Utils.floatToMillis(virtualVideo.getDuration());
                    int target = (int) (progress * 1f / positionBar.getMax() * duration);
                    seekPosition(target, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses when a drag starts so playback does not move the position under the
                // finger.
                onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ((RadioGroup) findViewCast(R.id.rgMenu)).setOnCheckedChangeListener((radioGroup, id) -> {
            // The scene tab closes any open panel; the background and music tabs open their
            // panels.
            if (id == R.id.rbScene) {
                hideFragment();
            } else if (id == R.id.rbBackground) {
                showCanvasFragment();
            } else if (id == R.id.rbMusic) {
                showMusicFragment();
            }
        });

        // The loading dialog opened here is dismissed in onTransitionSelected, and the one for
        // random animations in onAnimSelected.
        findViewCast(R.id.btnRandomTransition).setOnClickListener(view -> {
            SysAlertDialog.showLoadingDialog(this, getString(R.string.loading));
            transitionHelper.prepareTransitions(sceneList.size());
        });
        findViewCast(R.id.btnRandomAnim).setOnClickListener(view -> {
            SysAlertDialog.showLoadingDialog(this, getString(R.string.loading));
            animHelper.pickRandomAnims(sceneList.size(), 1);
        });
    }

    private void setupPlayer() {
        // Replaces the instance created at field initialization, so the listener below and the
        // rest of the activity share one virtual video.
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float currentTime) {
                // Converts the player's seconds to milliseconds, updates text and selection, then
                // sets the bar to the played fraction times its max.
                int positionInt = Utils.floatToMillis(currentTime);
                updateUi(positionInt);
                positionBar.setProgress((int) (currentTime / virtualVideo.getDuration() * positionBar.getMax()));
                // Ends a single-scene preview from setPlaying once the playhead reaches the scene
                // end, and gives the selection back to updateUi.
                if (stopPosition > 0 && positionInt >= stopPosition) {
                    onVideoPause();
                    stopPosition = -1;
                    randomMode = false;
                }
            }

            @Override
            public void onPlayerPrepared() {

            }

            @Override
            public void onPlayerCompletion() {
                // Only pauses and resets the icon; the position stays at the end.
                onVideoPause();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                // Returning true marks the error as handled after the user sees the code.
                showMessage("code:" + what + "  " + getString(R.string.preview_error));
                return true;
            }
        });
    }

    public final void setupMediaList() {
        // Horizontal strip of scene thumbnails; Glide is given to the adapter for loading them.
        mediaRecycler = (RecyclerView) findViewCast(R.id.rvMedia);
        mediaRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sceneAdapter = new SceneListAdapter(Glide.with(this));
        sceneAdapter.setListener(new SceneListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position, Scene scene) {
                onVideoPause();
                // A first tap selects the scene and seeks to its start. A tap on the already
                // selected scene opens the action menu, with volume enabled only for video.
                if (currentSceneIndex != position) {
                    int[] ranges = sceneRange(position);
                    seekPosition(ranges[0] + PLAYBACK_SEEK_OFFSET_MS, true);
                    currentSceneIndex = position;
                    currentScene = scene;
                    sceneAdapter.setSelectedPosition(position);
                } else {
                    currentScene = scene;
                    // Each scene holds one media, and the first media is always the one edited.
                    MediaObject mediaObject = currentScene.getAllMedia().get(0);
                    showMenuFor(parent, mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE);
                }
            }

            @Override
            public void onTransitionRequested(int position, Scene item) {
                sceneAdapter.setSelectedPosition(position);
                currentSceneIndex = position;
                currentScene = item;
                showTransitionFragment();
            }

            @Override
            public void onDataChanged(ArrayList data) {
                buildScenes(data);
            }
        });
        mediaRecycler.setAdapter(sceneAdapter);

        // Attaches drag-to-reorder to the strip through the shared item touch callback.
        ItemTouchHelper.Callback callback = new RecycItemTouchHelperCallback(sceneAdapter, false);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mediaRecycler);
    }

    private void requestInitialMedia() {
        // Runs only while no scenes exist, so it never replaces a built edit.
        if (sceneList.size() > 0) {
            return;
        }
        List<Float> beats = sharedSoundInfo.getBeatList();
        // 0f boxes to a Float, so this calls remove(Object) and drops the first beat equal to
        // zero, not the element at index 0.
        beats.remove(0f);
        float duration = Utils.intMillisToSeconds(sharedSoundInfo.getTrimEnd());
        // Ensures the trim end is the last boundary. Example: beats [0, 1.2, 2.5] and trim end
        // 3000 ms give [1.2, 2.5, 3.0], so three media are requested. Running this again on that
        // list changes nothing, because the end is appended only when the last beat is below it.
        if (beats.size() > 0) {
            if (beats.get(beats.size() - 1) < duration) {
                beats.add(duration);
            }
        } else {
            beats.add(duration);
        }

        // Asks the picker for as many media as there are beat boundaries, one per interval.
        selectMediaLauncher.launch(new SelectMediaContract.IParam(0, beats.size()));
    }

    public final void onMediaSelected(List<String> files) {
        // Without any pick the editor cannot work, so it reports an error and closes.
        if (files == null || files.size() <= 0) {
            showMessage(getString(R.string.unknown_mistake));
            finish();
            return;
        }
        ArrayList<Scene> scenes = new ArrayList<>();
        for (String file : files) {
            Scene scene = VirtualVideo.createScene();
            // A file that cannot be opened as media is logged and skipped, so the scene list may
            // be shorter than the pick list.
            try {
                MediaObject mediaObject = new MediaObject(file);
                mediaObject.setClearImageDefaultAnimation(true);
                scene.addMedia(mediaObject);
                scenes.add(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // buildScenes returns false only when no beats or no scenes remain; then the activity
        // closes.
        if (!buildScenes(scenes)) {
            showMessage(getString(R.string.unknown_mistake));
            finish();
            return;
        }

        // Starts at time 0 with the first scene selected; the size button shows only once a
        // timeline exists.
        seekPosition(0, true);
        currentScene = sceneList.get(0);
        currentSceneIndex = 0;
        sceneAdapter.setSelectedPosition(0);
        findViewCast(R.id.btn_size).setVisibility(View.VISIBLE);
    }

    /**
     * Assigns each scene the length of one beat interval, measured from the music's trim start.
     * Beats at or before the trim start are skipped, and trimCount keeps the scene index from
     * advancing for them. Example: trim start 1000 ms, beats [0.5, 1.8, 3.0]: 0.5 gives -0.5 and
     * is skipped, scene 0 gets 0.8 s, scene 1 gets 3.0 - 1.8 = 1.2 s. Extra scenes past the last
     * beat are dropped, and extra beats are left unused.
     */
    public final boolean buildScenes(ArrayList<Scene> scenes) {
        // Same normalization as requestInitialMedia, repeated because this also runs after
        // reorders and adapter changes.
        List<Float> beats = sharedSoundInfo.getBeatList();
        beats.remove(0f);
        float duration = Utils.intMillisToSeconds(sharedSoundInfo.getTrimEnd());
        if (beats.size() > 0) {
            if (beats.get(beats.size() - 1) < duration) {
                beats.add(duration);
            }
        } else {
            beats.add(duration);
        }

        int availableCount = Math.min(beats.size(), scenes.size());
        // Fails only when either list is empty; the previous sceneList is left untouched in that
        // case.
        if (availableCount <= 0) {
            return false;
        }

        sceneList.clear();

        float lastPosition = 0f;
        int trimCount = 0;
        for (int i = 0; i < beats.size(); i++) {
            int index = i - trimCount;
            if (index >= scenes.size()) {
                break;
            }
            float beat = beats.get(i);
            beat -= Utils.intMillisToSeconds(sharedSoundInfo.getTrimStart());
            if (beat <= 0) {
                trimCount++;
                continue;
            }
            Scene scene = scenes.get(index);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            // Images get an intrinsic duration, while video is trimmed to its first
            // interval-length seconds from 0. abs keeps the length positive even if beats are out
            // of order.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setIntrinsicDuration(Math.abs(beat - lastPosition));
            } else {
                mediaObject.setTimeRange(0, Math.abs(beat - lastPosition));
            }

            sceneList.add(scene);

            // Only the first placed media fixes the ratio, while aspectRatio is still below 0.
            if (aspectRatio < 0) {
                aspectRatio = 1f * mediaObject.getWidth() / mediaObject.getHeight();
            }

            lastPosition = beat;
        }

        // Rebuilds the preview at the old playhead, closes any panel and gives the adapter the new
        // list.
        refreshPreviewAt(getCurrentPosition());

        hideFragment();

        sceneAdapter.setData(sceneList);

        return true;
    }

    /**
     * Every edit path ends here: pause, rebuild from sceneList, then seek to the given millisecond
     * position with the bar updated.
     */
    public final void refreshPreviewAt(int position) {
        onVideoPause();
        reloadVideo();
        seekPosition(position, true);
    }

    public void reloadVideo() {
        // onDestroy nulls virtualVideo, so a new one is created if a rebuild runs after that.
        if (virtualVideo == null) {
            virtualVideo = new VirtualVideo();
        }

        // Nothing is built without a view. Both the view and the video are reset before scenes and
        // music are added again, so no scene from an older build remains.
        if (videoView != null) {
            videoView.reset();
            virtualVideo.reset();

            videoView.setBackgroundColor(Color.BLACK);
            previewFrame.setAspectRatio(aspectRatio);
            virtualVideo.setPreviewAspectRatio(aspectRatio);
            videoView.setPreviewAspectRatio(aspectRatio);

            addScenesToVideo(virtualVideo);

            try {
                // A build failure is only logged, and the preview stays empty.
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by the preview build and the export callback, so the exported video gets the same
     * scenes and music as the preview.
     */
    private void addScenesToVideo(VirtualVideo build) {
        float duration = 0;
        for (Scene scene : sceneList) {
            build.addScene(scene);
            duration += scene.getDuration();
        }

        try {
            editSoundInfo = sharedSoundInfo.copy();
            // Cuts the music to the scenes' total length from its trim start. Example: trim start
            // 1000 ms and scenes totalling 2.0 s give trim end 3000 ms.
            editSoundInfo.setTrimEnd(sharedSoundInfo.getTrimStart() + Utils.floatToMillis(duration));
            editSoundInfo.setLineTime(0, 0);
            build.addMusic(editSoundInfo.getMusic());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until a build has produced a positive duration. updateBar is false when the
     * user is dragging the bar. position is in milliseconds and is converted to seconds for the
     * view.
     */
    public final void seekPosition(int position, boolean updateBar) {
        int duration = Utils.floatToMillis(virtualVideo.getDuration());
        if (duration <= 0) {
            return;
        }
        if (updateBar) {
            positionBar.setProgress((int) (position * 1.0f / duration * positionBar.getMax()));
        }
        if (videoView != null) {
            videoView.seekTo(Utils.intMillisToSeconds(position));
        }
        updateUi(position);
    }

    /**
     * Shows current/total time. Outside random mode it selects and scrolls to the scene under the
     * position, and refreshes the canvas or volume panel because both show the current scene's
     * settings.
     */
    public final void updateUi(int position) {
        String time = formatTime(position) + "/" + formatTime(Utils.floatToMillis(videoView.getDuration()));
        positionText.setText(time);
        if (!randomMode) {
            sceneAdapter.setSelectedPosition(sceneIndexAt(position));
            currentSceneIndex = sceneAdapter.getSelectedPosition();
            currentScene = sceneAdapter.getScene(currentSceneIndex);
            mediaRecycler.scrollToPosition(currentSceneIndex);

            if (currentFragment != null) {
                if (currentFragment == canvasFragment) {
                    canvasFragment.refreshState();
                } else if (currentFragment == volumeFragment) {
                    volumeFragment.updateUi();
                }
            }
        }
    }

    /**
     * Walks the cumulative scene ends in milliseconds. With durations 1.0 s and 1.5 s, position
     * 1000 gives 0, 1001 gives 1, and anything past 2500 gives the last index. It returns -1 when
     * sceneList is empty.
     */
    private int sceneIndexAt(int position) {
        if (position <= 0) {
            return 0;
        }

        int pos = 0;
        int index = 0;
        for (int i = 0, len = sceneList.size(); i < len; i++) {
            pos += Utils.floatToMillis(sceneList.get(i).getDuration());
            index = i;
            if (position <= pos) {
                break;
            }
        }
        return Math.min(index, sceneList.size() - 1);
    }

    /**
     * Returns [start, end] in milliseconds for the clamped index. With durations 1.0 s and 1.5 s,
     * index 1 gives [1000, 2500]. sceneList must not be empty, because the clamped scene is always
     * read.
     */
    private int[] sceneRange(int sceneIndex) {
        sceneIndex = Math.max(0, Math.min(sceneIndex, sceneList.size() - 1));
        int pos = 0;
        for (int i = 0, len = sceneIndex; i < len; i++) {
            pos += Utils.floatToMillis(sceneList.get(i).getDuration());
        }
        int pos2 = pos + Utils.floatToMillis(sceneList.get(sceneIndex).getDuration());
        return new int[]{pos, pos2};
    }

    private void startPlayback() {
        videoView.start();
        playButton.setImageResource(R.drawable.btn_edit_pause);
    }

    @Override
    public void onVideoPause() {
        // videoView is null after onDestroy, and pause can still be requested after that.
        if (videoView == null) {
            return;
        }
        videoView.pause();
        playButton.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * With a custom export guide, the receiver is registered before the SDK handler is told, and
     * export continues when exportReceiver gets the reply. Otherwise it exports at once, with the
     * watermark setting passed as isPause.
     */
    public final void onExportClicked() {
        if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
            // 注册接收广播数据
            LocalBroadcastManager.getInstance(this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
            SdkEntryHandler.getInstance().onExportClick(this);
        } else {
            boolean pause = SdkEntry.getSdkService().getExportConfig().isWatermark();
            VideoConfig config = exportHandler.createVideoConfig();
            exportVideo(config, pause);
        }
    }

    /**
     * Handles a single reply. It unregisters itself at once, so each click starts at most one
     * export.
     */
    public final BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                // Defaults used when the sender leaves out the extras: watermark on, no custom
                // config.
                boolean isPause = intent.getBooleanExtra("msg_export_watermark", true);
                boolean hasConfig = intent.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(BeatsActivity.this).unregisterReceiver(exportReceiver);

                VideoConfig config;
                // Without a config from the export handler, one is built from the SDK export
                // settings at the edit's aspect ratio, with a blue background.
                if (hasConfig) {
                    config = exportHandler.createVideoConfig();
                } else {
                    config = new VideoConfig();
                    ExportConfiguration configuration = SdkEntry.getSdkService().getExportConfig();
                    config.setAspectRatio(configuration.getVideoMinSide(), aspectRatio);
                    config.setVideoEncodingBitRate(configuration.getVideoBitRateBps());
                    config.setVideoFrameRate(configuration.getVideoFrameRate());
                    config.setBackgroundColor(Color.BLUE);
                }
                exportVideo(config, isPause);
            }
        }
    };

    /**
     * Does nothing for null or the panel already shown. Playback pauses, the previous panel is
     * hidden but kept, and a panel not yet added is removed first and then added.
     * commitAllowingStateLoss lets this run even after the activity state is saved.
     */
    private void showFragment(BaseFragment fragment) {
        if (currentFragment == fragment || fragment == null) {
            return;
        }
        onVideoPause();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (currentFragment != null) {
            ft.hide(currentFragment);
        }
        if (!fragment.isAdded()) {
            ft.remove(fragment).add(R.id.fragment, fragment);
        }
        ft.show(fragment).commitAllowingStateLoss();
        currentFragment = fragment;
        fragmentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the panel without removing it, so showFragment can show it again with its state
     * intact.
     */
    private void hideFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
        fragmentLayout.setVisibility(View.GONE);
    }

    /**
     * Panels are created lazily and reused. The volume, animation and music panels need a current
     * scene. The transition and music panels refresh their views before they are shown.
     */
    public final void showCanvasFragment() {
        if (canvasFragment == null) {
            canvasFragment = CanvasFragment.newInstance();
        }
        showFragment(canvasFragment);
    }

    private void showVolumeFragment() {
        if (currentScene == null) {
            return;
        }
        if (volumeFragment == null) {
            volumeFragment = VolumeFragment.newInstance();
        }
        showFragment(volumeFragment);
    }

    public final void showAnimFragment() {
        if (currentScene == null) {
            return;
        }
        if (animFragment == null) {
            animFragment = AnimFragment.newInstance();
        }
        showFragment(animFragment);
    }

    public final void showTransitionFragment() {
        if (transitionFragment == null) {
            transitionFragment = TransitionFragment.newInstance();
        }
        transitionFragment.refreshFromScene();
        showFragment(transitionFragment);
    }

    public final void showMusicFragment() {
        if (currentScene == null) {
            return;
        }
        if (musicEditFragment == null) {
            musicEditFragment = MusicEditFragment.newInstance();
        }
        musicEditFragment.updateViews();
        showFragment(musicEditFragment);
    }

    /**
     * Dismisses any open menu first, so only one popup exists. Each action also dismisses it, and
     * volume is disabled for images, which have no audio.
     */
    public final void showMenuFor(View parent, boolean isVideoType) {
        if (menuPopup != null) {
            menuPopup.dismiss();
            menuPopup = null;
        }
        if (parent == null) {
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.popup_beats_menu, null);
        // -2 is WRAP_CONTENT, so the popup takes the size of its inflated content.
        menuPopup = new PopupWindow(view, -2, -2);
        view.findViewById(R.id.btn_anim).setOnClickListener(v -> {
            showAnimFragment();
            menuPopup.dismiss();
            menuPopup = null;
        });
        view.findViewById(R.id.btn_replace).setOnClickListener(v -> {
            replaceMedia();
            menuPopup.dismiss();
            menuPopup = null;
        });
        view.findViewById(R.id.btn_crop).setOnClickListener(v -> {
            startCrop();
            menuPopup.dismiss();
            menuPopup = null;
        });
        if (isVideoType) {
            view.findViewById(R.id.btn_volume).setOnClickListener(v -> {
                showVolumeFragment();
                menuPopup.dismiss();
                menuPopup = null;
            });
        } else {
            view.findViewById(R.id.btn_volume).setEnabled(false);
        }
        menuPopup.setAnimationStyle(R.style.vemultitrack_popup);
        // A transparent background with outside touch and focus lets a tap outside or back dismiss
        // the popup.
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.setOutsideTouchable(true);
        menuPopup.setFocusable(true);
        int[] xy = computePopupOffset(parent, view);
        menuPopup.showAtLocation(parent, Gravity.START | Gravity.TOP, xy[0], xy[1]);
    }

    /**
     * Centers the popup above parent and keeps it 20 px from the screen edges. measure(0, 0) uses
     * unspecified specs to get the content size. Example: screen 1080, parent at x 1000 with width
     * 80, popup 300 wide: the right room is 40 < 150, so x = 1080 - 300 - 20 = 760. y sits the
     * popup's height plus half the parent's height above the parent's top.
     */
    public final int[] computePopupOffset(View parent, View view) {
        int[] xy = new int[2];
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        final int tw = parent.getWidth();
        final int th = parent.getHeight();
        int width = CoreUtils.getMetrics(this).widthPixels;
        view.measure(0, 0);
        int mHeight = view.getMeasuredHeight();
        int mWidth = view.getMeasuredWidth();
        if ((location[0] + tw / 2) < (mWidth / 2)) {
            //左边
            xy[0] = 20;
        } else if ((width - location[0] - tw / 2) < (mWidth / 2)) {
            //右边
            xy[0] = width - mWidth - 20;
        } else {
            xy[0] = location[0] + tw / 2 - mWidth / 2;
        }

        xy[1] = location[1] - (mHeight + th / 2);
        return xy;
    }

    /**
     * Commits panel edits: rebuilds the preview, ends any scene preview so the selection follows
     * the playhead again, refreshes thumbnails and closes the panel.
     */
    @Override
    public void onSure() {
        refreshPreviewAt(getCurrentPosition());
        stopPosition = -1;
        randomMode = false;
        sceneAdapter.setData(sceneList);
        hideFragment();
    }

    /**
     * Clears scenes before finishing, so nothing is left to rebuild while the activity is closing.
     */
    public final void discardAndExit() {
        onVideoPause();
        sceneList.clear();
        finish();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered for the case where an export reply never arrived. Player
        // resources are released, and the fields are nulled so the null guards in later callbacks
        // skip them.
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    /**
     * Applies the value to the current scene's media and records it in its VideoOb tag, creating
     * the tag on first use. The media is refreshed so the preview hears the change.
     */
    @Override
    public void setVolume(int value) {
        Scene scene = getScene();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject != null) {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            videoOb.setMixFactor(value);
            mediaObject.setMixFactor(value);
            mediaObject.refresh();
        }
    }

    @Override
    public SoundInfo getSoundInfo() {
        return editSoundInfo;
    }

    @Override
    public ArrayList<Scene> getSceneList() {
        return sceneList;
    }

    @Override
    public float getEditDuration() {
        return aspectRatio;
    }

    @Override
    public FrameLayout getContainer() {
        return linearContainer;
    }

    @Override
    public VirtualVideo getVirtualVideo() {
        return virtualVideo;
    }

    /**
     * Falls back to the first scene and selects it when nothing is selected. sceneList must not be
     * empty.
     */
    @Override
    public Scene getScene() {
        if (currentScene == null) {
            currentScene = sceneList.get(0);
            currentSceneIndex = 0;
            sceneAdapter.setSelectedPosition(0);
        }
        return currentScene;
    }

    @Override
    public int getDuration() {
        return Utils.floatToMillis(videoView.getDuration());
    }

    @Override
    public int getVolume() {
        Scene scene = getScene();
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            return -1;
        }
        return mediaObject.getMixFactor();
    }

    /**
     * Half of the current scene, capped at half of the next scene. Example: current 2.0 s and next
     * 1.2 s give min(0.6, 1.0) = 0.6 s. The last scene uses only its own half, and no selection
     * gives 1.0 s.
     */
    @Override
    public float getMaxTransitionDuration() {
        float duration = currentScene != null ? currentScene.getDuration() / 2 : PREVIEW_DURATION_WINDOW_SEC;
        if (currentSceneIndex >= 0 && currentSceneIndex < sceneList.size() - 1) {
            float duration2 = sceneList.get(currentSceneIndex + 1).getDuration();
            duration = Math.min(duration2 / 2, duration);
        }
        return duration;
    }

    private void onExportCanceled() {
        // Stops the pending cover task from starting export; the preview is rebuilt in onCancel.
        exportCanceled = true;
        showMessage(getString(R.string.export_canceled));
    }

    private void onExportSuccess(String path) {
        ExportHandler.finishEdit(BeatsActivity.this, path);
    }

    /**
     * Pairs animations with scenes by index, up to the shorter list. An entry with id -1 is
     * skipped unless TemplateUtils reports it registered. Each applied entry sets only the
     * in-animation. Afterwards the dialog closes and playback restarts from 0.
     */
    @Override
    public void onAnimSelected(ArrayList<AnimInfo> animInfoList) {
        int count = Math.min(sceneList.size(), animInfoList.size());
        for (int i = 0; i < count; i++) {
            MediaObject mediaObject = sceneList.get(i).getAllMedia().get(0);
            AnimInfo animInfo = animInfoList.get(i);
            if (animInfo.getAnimId() == -1 && !TemplateUtils.registeredAnim(animInfo)) {
                continue;
            }
            mediaObject.setAnimation(ANIM_TYPE_IN, animInfo.getAnimId(), animInfo.getAnimDuration());
            mediaObject.refresh();
        }
        SysAlertDialog.cancelLoadingDialog();
        sceneAdapter.setData(sceneList);
        seekPosition(0, true);
        startPlayback();
    }

    /**
     * Both modes set randomMode, so the selection stays put. true plays the whole edit from 0 with
     * no stop; false plays the current scene's range and pauses at its end through stopPosition.
     */
    @Override
    public void setPlaying(boolean random) {
        randomMode = true;
        if (random) {
            stopPosition = -1;
            seekPosition(0, true);
        } else {
            int[] ranges = sceneRange(currentSceneIndex);
            stopPosition = ranges[1];
            seekPosition(ranges[0], true);
        }
        startPlayback();
    }

    /**
     * Each transition lasts a third of its scene, capped at a third of the next scene for all but
     * the last pair. Example: 1.5 s then 0.9 s give min(0.3, 0.5) = 0.3 s. After updating scenes,
     * the preview is rebuilt, thumbnails refresh and playback restarts from 0.
     */
    @Override
    public void onTransitionSelected(ArrayList<Transition> transitions) {
        int count = Math.min(transitions.size(), sceneList.size());
        for (int i = 0; i < count; i++) {
            Transition transition = transitions.get(i);
            Scene scene = sceneList.get(i);
            float dur = scene.getDuration() / 3;
            if (i < count - 1) {
                float dur2 = sceneList.get(i + 1).getDuration() / 3;
                dur = Math.min(dur2, dur);
            }
            transition.setDuration(dur);
            scene.setTransition(transition);
            getVirtualVideo().updateScene(scene);
        }
        refreshPreviewAt(getCurrentPosition());
        SysAlertDialog.cancelLoadingDialog();
        sceneAdapter.setData(sceneList);
        seekPosition(0, true);
        startPlayback();
    }

    /**
     * Needs a selected scene, and reports an error when its first media is null.
     */
    private void startCrop() {
        Scene scene = currentScene;
        if (scene == null) {
            return;
        }
        MediaObject mediaObject = scene.getAllMedia().get(0);
        if (mediaObject == null) {
            showMessage(getString(R.string.unknown_mistake));
            return;
        }
        try {
            MediaObject mediaObject2 = new MediaObject(mediaObject.getMediaPath());
            float mediaRatio = mediaObject2.getWidth() * 1f / mediaObject2.getHeight();
            if (mediaRatio > aspectRatio) {
                float w2 = aspectRatio / mediaRatio / 2;
                mediaObject2.setShowRectF(new RectF(0, 0.5f - w2, 1, 0.5f + w2));
            } else {
                float h2 = mediaRatio / aspectRatio / 2;
                mediaObject2.setShowRectF(new RectF(0.5f - h2, 0, 0.5f + h2, 1));
            }
        } catch (InvalidArgumentException e) {
            showMessage(e.getMessage());
            return;
        }

        // Sends a copy with animations, effects, mask and animation list cleared, so the crop
        // screen shows plain media and the scene's own media is unchanged until a result is
        // applied. The length passed ignores speed.
        MediaObject copy = mediaObject.copy();
        copy.setAnimation(ANIM_TYPE_OUT, 0, 0);
        copy.setAnimation(ANIM_TYPE_IN, 0, 0);
        copy.setEffectInfos(null);
        copy.setMaskObject(null);
        copy.setAnimationList(null);
        cropMediaLauncher.launch(new CropMediaContract.Param(copy,
                Utils.floatToMillis(copy.getDurationNoneSpeed()),
                aspectRatio, false));
    }

    /**
     * Ignores the result when no scene is selected. On success it refreshes that scene's
     * thumbnail, rebuilds the preview and redraws the view.
     */
    public final void onCropResult(CropMediaContract.Result result) {
        if (currentScene == null) {
            return;
        }
        float trimStart = result.trimStart;
        RectF showRect = result.showRect;
        if (applyCrop(result.cropRect, showRect, result.angle, trimStart)) {
            sceneAdapter.replaceScene(currentSceneIndex, currentScene);
            refreshPreviewAt(getCurrentPosition());
            videoView.refresh();
        }
    }

    /**
     * The crop rect is in 0..1 fractions and is scaled to pixels. Example: left 0.25 on a
     * 1920-wide media gives 480. A null crop clears the clip. The show rect applies only to media
     * positioned by rect. Video keeps its length but starts at trimStart. The result is always
     * true.
     */
    public final boolean applyCrop(RectF crop, RectF rectF, int angle, float trimStart) {
        MediaObject mediaObject = currentScene.getAllMedia().get(0);
        if (crop != null) {
            mediaObject.setClipRectF(new RectF(crop.left * mediaObject.getWidth(), crop.top * mediaObject.getHeight(),
                    crop.right * mediaObject.getWidth(), crop.bottom * mediaObject.getHeight()));
        } else {
            mediaObject.setClipRectF(null);
        }
        if (mediaObject.isShowByRectF()) {
            mediaObject.setShowRectF(rectF);
        }

        mediaObject.setShowAngle(angle);
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mediaObject.setTimeRange(trimStart, trimStart + mediaObject.getDurationNoneSpeed());
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The export handler may consume back first; a nonzero return stops here.
        onVideoPause();
        if (exportHandler != null && exportHandler.onBackPressed() != 0) {
            return;
        }
        // With scenes: an open canvas panel or a hidden panel area discards and exits, and a
        // visible area with no panel commits through onSure. Without scenes but with music, the
        // user must confirm leaving.
        if (sceneList.size() > 0) {
            if (fragmentLayout.getVisibility() == View.VISIBLE) {
                if (currentFragment != null) {
                    if (currentFragment == canvasFragment) {
                        discardAndExit();
                        return;
                    }
                    currentFragment.getDefaultLayoutId();
                } else {
                    onSure();
                }
            } else {
                discardAndExit();
            }
        } else if (sharedSoundInfo != null) {
            confirmExit();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Cancel only closes the dialog; confirm closes it and finishes.
     */
    public final void confirmExit() {
        SysAlertDialog.createAlertDialog(this, getString(com.dalrivio.camera.R.string.vecamera_tips),
                getString(R.string.cancel_all_changed),
                getString(com.dalrivio.common.R.string.cancel), R.color.sub_menu_bgcolor,
                (dialog, which) -> dialog.dismiss(),
                getString(R.string.sure), R.color.sub_menu_bgcolor,
                (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                },
                false, null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLACE) {
            onReplaceResult(resultCode, data);
        } else if (requestCode == REQUEST_TRIM) {
            onTrimResult(resultCode, data);
        }
    }

    /**
     * Opens the picker with the current scene's length in milliseconds; the pick returns through
     * onReplaceResult.
     */
    public final void replaceMedia() {
        Scene scene = currentScene;
        if (scene == null) {
            return;
        }
        SelectMediaActivity.launchForVideo(this, 0, false,
                Utils.floatToMillis(scene.getDuration()),
                REQUEST_REPLACE, false);
    }

    public final void onReplaceResult(int resultCode, Intent data) {
        // Cancelled or empty results change nothing. Only the first returned path is used.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        ArrayList<String> fileList = data.getStringArrayListExtra("album_result");
        if (fileList != null && fileList.size() > 0) {
            MediaObject mediaObject = null;
            try {
                mediaObject = new MediaObject(fileList.get(0));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // an unreadable file leaves the current media in place
            if (mediaObject == null || currentScene == null) {
                return;
            }

            replaceCurrentMedia(mediaObject);
            refreshPreviewAt(getCurrentPosition());

            videoView.refresh();
        }
    }

    /**
     * Builds a fresh scene around the new media in place of the current one. Edits are copied from
     * the old media, background settings are carried over (blur -1, no path and color 0 when the
     * old scene had none) and the transition is kept. The caller rebuilds the preview.
     */
    public final void replaceCurrentMedia(MediaObject mediaObject) {
        List<MediaObject> oldMedias = currentScene.getAllMedia();
        if (oldMedias == null || oldMedias.size() <= 0) {
            return;
        }
        MediaObject old = oldMedias.get(0);
        copyMediaSettings(mediaObject, old);

        Scene oldScene = sceneList.get(currentSceneIndex);
        ExtSceneParam extSceneParam = (ExtSceneParam) oldScene.getTag();

        Scene scene = VirtualVideo.createScene();
        ExtSceneParam extSceneParam2 = new ExtSceneParam();
        if (extSceneParam != null) {
            extSceneParam2.setBgBlur(extSceneParam.getBgBlur());
            extSceneParam2.setBgPath(extSceneParam.getBgPath());
            extSceneParam2.setColor(extSceneParam.getColor());
        } else {
            extSceneParam2.setBgBlur(-1);
            extSceneParam2.setBgPath(null);
            extSceneParam2.setColor(0);
        }
        scene.setTag(extSceneParam2);

        // A background made from the old media itself is rebuilt from the new media with the same
        // blur. A background from a separate path is kept, and otherwise the background color is
        // kept.
        if (oldScene.getBackground() != null && oldScene.getBackground().getMediaPath().equals(old.getMediaPath())) {
            try {
                MediaObject background = new MediaObject(mediaObject.getMediaPath());
                Utils.copyMediaProperties(mediaObject, background, extSceneParam2.getBgBlur(), videoView.getPreviewWidth(), videoView.getPreviewHeight());
                scene.setBackground(background);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(extSceneParam2.getBgPath())) {
            scene.setBackground(oldScene.getBackground());
        } else {
            scene.setBackground(oldScene.getBackgroundColor());
        }
        scene.setTransition(oldScene.getTransition());
        scene.addMedia(mediaObject.copy());

        // Updates the list, the current scene and the adapter together so they point at the same
        // scene object.
        sceneList.set(currentSceneIndex, scene);
        currentScene = scene;
        sceneAdapter.replaceScene(currentSceneIndex, scene);
    }

    /**
     * Copies only the trim range from the returned scene onto the current media, then rebuilds and
     * refreshes its thumbnail.
     */
    public final void onTrimResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Scene scene = data.getParcelableExtra("intent_extra_scene");
        if (scene == null || currentScene == null) {
            return;
        }

        MediaObject srcMedia2 = scene.getAllMedia().get(0);
        MediaObject dstMedia2 = currentScene.getAllMedia().get(0);
        dstMedia2.setTimeRange(srcMedia2.getTrimStart(), srcMedia2.getTrimEnd());

        refreshPreviewAt(getCurrentPosition());
        videoView.refresh();

        sceneAdapter.replaceScene(currentSceneIndex, currentScene);
    }

    /**
     * Playhead in milliseconds, or 0 once the view is gone.
     */
    private int getCurrentPosition() {
        if (videoView != null) {
            return Utils.floatToMillis(videoView.getCurrentPosition());
        }
        return 0;
    }

    /**
     * Closes the edit export handler's UI first and clears the cancel flag. A separate
     * ExportHandler runs the job, and its onVideoCreated fills the export video through
     * addScenesToVideo. The progress dialog opens at once with a blank bitmap of the video size.
     */
    public final void exportVideo(VideoConfig config, boolean isPause) {
        exportHandler.onBackPressed();
        exportCanceled = false;

        ExportHandler exportHandler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onVideoCreated(VirtualVideo virtualVideo) {
                addScenesToVideo(virtualVideo);
            }

            @Override
            public void onCancelRequested() {
                onExportCanceled();
            }

            @Override
            public void onCancel() {
                refreshPreviewAt(getCurrentPosition());
            }

            @Override
            public void onSuccess(String path) {
                onExportSuccess(path);
            }
        });

        final int w = videoView.getVideoWidth();
        final int h = videoView.getVideoHeight();
        // 多线程
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                coverBitmap = CoverUtils.createCover(BeatsActivity.this, w, h, virtualVideo -> {
                    for (Scene scene : sceneList) {
                        virtualVideo.addScene(scene.copy());
                    }
                });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (!exportCanceled) {
                    exportHandler.updateCoverBitmap(coverBitmap);
                    // BeatsActivity.this.exportHandler names the field, since the local
                    // ExportHandler shadows it; the video type comes from the field's export info.
                    exportHandler.startExport(isPause, config, false, BeatsActivity.this.exportHandler.getExportInfo().getVideoType());
                }
            }
        });
        exportHandler.showProgressDialog(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }

    /**
     * Carries the old media's edits onto the new one so a replacement keeps its look, audio,
     * speed, masks, animations, filters, length, framing and reverse state. Does nothing if either
     * argument is null.
     */
    private void copyMediaSettings(MediaObject newMedia, MediaObject oldMedia) {
        if (oldMedia == null || newMedia == null) {
            return;
        }
        boolean isImage = newMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        newMedia.setClearImageDefaultAnimation(oldMedia.isClearImageDefaultAnimation());
        newMedia.setEffectInfos(oldMedia.getEffectInfos());
        ArrayList<EffectInfo> effectInfos = newMedia.getEffectInfos();
        // Effects whose type equals the literal below are registered again from their local path.
        // When registration returns 0 the effect is removed, and i-- keeps the loop on the element
        // that moved into slot i.
        if (effectInfos != null && effectInfos.size() > 0) {
            for (int i = 0; i < effectInfos.size(); i++) {
                EffectInfo effectInfo = effectInfos.get(i);
                EffectsTag effectsTag = (EffectsTag) effectInfo.getTag();
                if (effectsTag != null) {
                    if ("定格".equals(effectsTag.getEffectType())) {
                        int filterId = TemplateUtils.registeredEffect(effectsTag.getLocalPath());
                        if (filterId != 0) {
                            effectInfo.setFilterId(filterId);
                        } else {
                            effectInfos.remove(i);
                            i--;
                            continue;
                        }
                    }
                }
            }
            newMedia.setEffectInfos(effectInfos);
        }
        newMedia.setBeautyValue(oldMedia.getBeautyValue());
        newMedia.setAlpha(oldMedia.getAlpha());

        newMedia.setShowAngle(oldMedia.getShowAngle());
        newMedia.setFlipType(oldMedia.getFlipType());
        newMedia.setMusicNsLevel(oldMedia.getMusicNsLevel());//降噪
        //音量
        newMedia.setMixFactor(oldMedia.getMixFactor());
        newMedia.setMusicFilterType(oldMedia.getMusicFilterType(), oldMedia.getPitch());
        newMedia.setAudioFadeIn(oldMedia.getAudioFadeIn());
        newMedia.setAudioFadeOut(oldMedia.getAudioFadeOut());
        newMedia.setSpeed(oldMedia.getSpeed(), oldMedia.getSpeedHoldPitch());
        newMedia.setSpeed(oldMedia.getSpeedCurvePoints());

        newMedia.setMaskObject(oldMedia.getMaskObject());
        newMedia.setBlendParameters(oldMedia.getBlendParameters());
        newMedia.setChromaKey(oldMedia.getChromaKey());
        newMedia.setBlendEnabled(oldMedia.isBlendEnabled());
        //动画
        List<AnimationGroup> animationGroups = oldMedia.getAnimGroupList();
        if (animationGroups != null && animationGroups.size() > 0) {
            newMedia.setAnimationList(animationGroups.get(0).getAnimationObjectList());
        }
        try {
            newMedia.changeFilterList(oldMedia.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        // The new media takes the old one's length, measured without speed, from its start; images
        // also get it as their intrinsic duration.
        newMedia.setTimeRange(0, oldMedia.getDurationNoneSpeed());
        if (isImage) {
            newMedia.setIntrinsicDuration(oldMedia.getDurationNoneSpeed());
        }
        int outputWidth = newMedia.getWidth();
        int outputHeight = newMedia.getHeight();
        // The clip is recomputed for the new media's pixel size. Position follows the old media's
        // mode: a show rect copy, or its four corner points.
        RectF newRect = computeClipRect(outputWidth, outputHeight, oldMedia.getClipRectF(), oldMedia.getShowRectF());
        newMedia.setClipRectF(newRect);
        if (oldMedia.isShowByRectF()) {
            newMedia.setShowRectF(new RectF(oldMedia.getShowRectF()));
        } else {
            newMedia.setShowPointFs(oldMedia.getLt(), oldMedia.getRt(), oldMedia.getLb(), oldMedia.getRb());
        }

        // Only when the old media had a VideoOb tag is a new one built, over the new trim range,
        // with the old animation, segment and face settings. A group animation takes precedence
        // over separate in and out animations.
        VideoOb videoOb = (VideoOb) oldMedia.getTag();
        if (videoOb != null) {
            VideoOb newOb = new VideoOb(newMedia.getTrimStart(), newMedia.getTrimEnd(),
                    newMedia.getTrimStart(), newMedia.getTrimEnd(),
                    newMedia.getTrimStart(), newMedia.getTrimEnd(), 0, null, 1);
            newMedia.setTag(newOb);
            newOb.setMediaParamImp(videoOb.getMediaParamImp());
            newOb.setInAnimInfo(videoOb.getInAnimInfo());
            newOb.setOutAnimInfo(videoOb.getOutAnimInfo());
            newOb.setGroupAnimInfo(videoOb.getGroupAnimInfo());
            newOb.setSegment(videoOb.getSegment());
            //大眼瘦脸
            newOb.setFaceAdjust(videoOb.getBigEyes(), videoOb.getFaceLift());
            newOb.setBeautyFaceInfo(videoOb.getBeautyFaceInfo());

            AnimInfo animInfo = newOb.getGroupAnimInfo();
            if (animInfo != null) {
                newMedia.setAnimation(ANIM_TYPE_IN, animInfo.getAnimId(), animInfo.getAnimDuration());
            } else {
                AnimInfo inAnimInfo = newOb.getInAnimInfo();
                if (inAnimInfo != null) {
                    newMedia.setAnimation(ANIM_TYPE_IN, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                }
                AnimInfo outAnimInfo = newOb.getOutAnimInfo();
                if (outAnimInfo != null) {
                    newMedia.setAnimation(ANIM_TYPE_OUT, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
                }
            }

            VideoObjectPack videoObjectPack = videoOb.getVideoObjectPack();
            // A reversed clip is recorded again with no path, over the new trim range and with the
            // old pack type.
            if (videoObjectPack != null && videoObjectPack.isReverse) {
                VideoObjectPack newObjectPack = new VideoObjectPack(null, true, newMedia.getTrimStart(), newMedia.getTrimEnd());
                newObjectPack.setType(videoObjectPack.type);
                newOb.setVideoObjectPack(newObjectPack);
            }
        }
    }

    /**
     * Returns a clip in new-media pixels. With an old clip, the old clip's ratio is fitted
     * centered into the new frame. Example: 1920x1080 new, 1000x1000 old clip: the ratio 1.0 is
     * below 1.78, so x = (1920 - 1080) / 2 = 420 and the clip is [420, 0, 1500, 1080].
     */
    public final RectF computeClipRect(int newW, int newH, RectF oldPoint, RectF showRect) {
        float outRatio = (float) newW / newH;
        if (oldPoint != null && !oldPoint.isEmpty()) {
            float inRatio = oldPoint.width() / oldPoint.height();
            float left, right, top, bottom;
            if (inRatio > outRatio) {
                float width = newW;
                float height = width / inRatio;
                //上下黑边
                float y = (newH - height) / 2f;
                top = y;
                bottom = y + height;
                left = 0;
                right = width;
            } else {
                float height = newH;
                float width = height * inRatio;
                //左右黑边
                float x = (newW - width) / 2f;
                left = x;
                right = x + width;
                top = 0;
                bottom = height;
            }

            return new RectF(left, top, right, bottom);
        } else {
            // Without an old clip, the target ratio is the edit ratio times the show rect ratio.
            // Top and bottom are trimmed when the target is wider, sides otherwise. Example:
            // 1000x1000 with f 2 gives hdd = 250 and [0, 250, 1000, 750]; 2000x1000 with f 1 gives
            // wdd = 500. A target at or below 0 returns an empty rect.
            float f = aspectRatio;
            if (showRect != null && !showRect.isEmpty()) {
                f *= showRect.width() / showRect.height();
            }
            RectF rect = new RectF();
            if (f > 0) {
                if (f > outRatio) {
                    float hdd = (f - outRatio) * newW / (f * outRatio * 2);
                    rect.set(0, hdd, newW, newH - hdd);
                } else {
                    float wdd = (outRatio - f) * newH / 2;
                    rect.set(wdd, 0, newW - wdd, newH);
                }
            }
            return rect;
        }
    }
}
