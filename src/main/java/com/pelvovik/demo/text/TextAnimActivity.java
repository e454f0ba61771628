/*
 * Runs a full-screen editor that turns a list of timed text lines into an animated caption video,
 * with music, volume, background and aspect-ratio panels, and then exports it. Input arrives
 * through the intent extras that createIntent writes. Each preview rebuild resets the preview
 * VirtualVideo and builds its scene on a pool thread, and the player's prepared callback then
 * continues the work. On the first prepare it loads the text list, once afterwards it backs up the
 * nodes, and whenever a reload is pending it reruns caption layout. Layout is an asynchronous
 * chain: processNextWord measures one TextNode, CaptionBroadcastReceiver records its rectangle and
 * calls processNextWord again, and buildAnimations turns the collected AnimNode list into
 * keyframed captions before one more rebuild. The flags firstLoad, reloadPending and backedUp
 * coordinate these repeated prepared callbacks, and the loading dialog stays up until a prepare
 * arrives with neither a first load nor a pending reload.
 */
package com.pelvovik.demo.text;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.demo.recorder.activity.ExtractAudioActivity;
import com.pelvovik.demo.text.bean.AnimNode;
import com.pelvovik.demo.text.bean.CanvasInfo;
import com.pelvovik.demo.text.bean.MusicInfo;
import com.pelvovik.demo.text.fragment.CanvasFragment;
import com.pelvovik.demo.text.fragment.MusicFragment;
import com.pelvovik.demo.text.fragment.ProportionFragment;
import com.pelvovik.demo.text.fragment.SubtitleListFragment;
import com.pelvovik.demo.text.fragment.VolumeFragment;
import com.pelvovik.demo.text.vm.CanvasFragmentViewModel;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;
import com.pelvovik.demo.text.vm.TextAnimActivityViewModel;
import com.pelvovik.demo.textToSpeech.vm.TTSViewModel;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.handler.ExportHandler;
import com.pelvovik.handler.edit.EditExportHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 所有文字动画
 */
public class TextAnimActivity extends BaseActivity implements VideoExportListener, ILoading, SubtitleListFragment.OnSubtitleListListener {
    /**
     * Caption preview area; its measured width and height give the caption preview size, the size
     * of the color-picker snapshot and the target of the delayed caption fix-up after a ratio
     * change.
     */
    private FrameLayout wordsLayout;
    private VirtualVideoView videoView;
    /**
     * Preview timeline that every full rebuild resets and fills; snapshots and exports use their
     * own VirtualVideo instances.
     */
    private VirtualVideo virtualVideo;

    private MusicFragment musicFragment;
    /**
     * Network or local music picker from the shared edit package; it is non-null only while open,
     * and activity results 100 and 101 are forwarded to it.
     */
    private com.pelvovik.fragment.edit.MusicFragment editMusicFragment;
    private RadioGroup menuGroup;

    /**
     * Panel currently in flContainer, set by showFragment; the show methods compare against its
     * type to avoid reopening the panel already on screen, and onBackPressed2 reads it to restore
     * the menu selection.
     */
    private BaseFragment currentFragment;
    /**
     * Created once and then reused, so the color picker callbacks can report colors back to it
     * even while another panel is showing.
     */
    private CanvasFragment canvasFragment;
    private PreviewFrameLayout previewLayout;

    /**
     * Builds the custom export configuration and takes a turn in back-press handling; it is
     * created at the end of onCreate.
     */
    private EditExportHandler exportHandler;
    private TextAnimActivityViewModel viewModel;
    private TTSViewModel ttsViewModel;
    private CanvasFragmentViewModel canvasViewModel;
    private ProportionFragmentViewModel proportionViewModel;
    private TextColorpickerView colorPicker;

    private LoadingDialog loadingDialog;
    private ImageView playImage;
    private ExtSeekBar2 progressBar;
    private TextView curTimeView;
    private TextView totalTimeView;
    private View maskView;
    private CheckBox zoomCheck;

    /**
     * Scene of the preview timeline as recorded by createScene; color and canvas changes edit it
     * in place before it is pushed with updateScene.
     */
    private Scene scene;
    /**
     * Watermark flag passed to the export; only the export broadcast changes it, so direct exports
     * keep it true.
     */
    private boolean watermarkEnabled = true;
    /**
     * Filled by CaptionBroadcastReceiver in measurement order, one entry per measured TextNode,
     * and consumed by buildAnimations; it is cleared before every reload so old rectangles cannot
     * mix with new ones.
     */
    private final ArrayList<AnimNode> animNodes = new ArrayList<>();
    /**
     * Index of the next TextNode to measure; processNextWord increments it and hands off to
     * buildAnimations once it reaches the list size.
     */
    private int nodeIndex = 0;

    /**
     * 每8行一循环
     */
    private final int[] animPattern = {1, 1, 1, 2, 1, 1, 1, 3};

    /**
     * 广播接收器
     */
    private BroadcastReceiver exportReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the export action is handled, and the receiver unregisters itself at once, so
            // each export click registers it again and a repeated broadcast cannot start a second
            // export.
            if (TextUtils.equals(intent.getAction(), "msg_export")) {
                watermarkEnabled = intent.getBooleanExtra("msg_export_watermark", true);
                boolean customConfig = intent.getBooleanExtra("msg_export_config", false);
                LocalBroadcastManager.getInstance(TextAnimActivity.this).unregisterReceiver(exportReceiver);
                VideoConfig videoConfig;

                // With a custom config the export handler builds it from its own settings;
                // otherwise the SDK export configuration supplies the short side, bit rate and
                // frame rate, combined with the current preview aspect ratio and a black
                // background.
                if (customConfig) {
                    videoConfig = exportHandler.createVideoConfig();
                } else {
                    videoConfig = new VideoConfig();
                    ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
                    videoConfig.setAspectRatio(config.getVideoMinSide(), viewModel.aspectRatio);
                    videoConfig.setVideoEncodingBitRate(config.getVideoBitRateBps());
                    videoConfig.setVideoFrameRate(config.getVideoFrameRate());
                    videoConfig.setBackgroundColor(Color.BLACK);
                }

                startExport(videoConfig);
            }
        }
    };
    /**
     * Created on first use and kept; it is shown and hidden only through the ll_fragment
     * container.
     */
    private SubtitleColorFragment subtitleColorFragment;
    private SubtitleListFragment subtitleListFragment;
    /**
     * True until the first prepared callback loads the text list from the intent.
     */
    private boolean firstLoad = true;
    /**
     * Set whenever the captions must be laid out again; the next prepared callback keeps the
     * loading dialog up and reruns measurement.
     */
    private boolean reloadPending = false;
    /**
     * Lets backupTextNodes run only once, on the first prepared callback after the initial load.
     */
    private boolean backedUp = false;
    /**
     * Set when the user cancels during export; the cover task checks it before it starts the
     * export.
     */
    private boolean exportCancelled = false;

    /**
     * 字幕颜色
     */
    private void showSubtitleColorPicker(int color) {
        // The ll_fragment container is shown here and hidden by onBackPressed, which is how
        // confirming a color closes the picker.
        findViewCast(R.id.ll_fragment).setVisibility(View.VISIBLE);
        if (subtitleColorFragment == null) {
            subtitleColorFragment = SubtitleColorFragment.newInstance(color);
            getSupportFragmentManager().beginTransaction().add(R.id.ll_fragment, subtitleColorFragment).show(subtitleColorFragment).commitAllowingStateLoss();
        }
        // Applying the color on reuse keeps an existing fragment in step with the color the canvas
        // panel passes in.
        subtitleColorFragment.applyColor(color);
        subtitleColorFragment.setOnSubtitleColorListener(new SubtitleColorFragment.OnSubtitleColorListener() {
            /**
             * 字幕颜色
             */
            @Override
            public void onColorConfirmed(boolean isPreset, int color) {
                canvasFragment.updateCustomColor(isPreset, color);
                onBackPressed();
            }

            @Override
            public void onColorChanged(int color) {
                // Each live change restyles the text, reapplies the scene background and pushes
                // the scene into the running timeline, then redraws without a full rebuild.
                applyTextStyle(color, null);
                setSceneModel(scene);
                virtualVideo.updateScene(scene);
                videoView.refresh();
            }
        });
    }

    /**
     * Creates the preview timeline and wires the player callbacks that drive the loading and
     * caption-layout sequence.
     */
    private void initVideoView() {
        videoView = (VirtualVideoView) findViewCast(R.id.epvPreview);
        virtualVideo = new VirtualVideo();
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float time) {
                // Keeps the time label and the seek bar in step while playing.
                updateProgress(Utils.floatToMillis(time));
            }

            @Override
            public void onPlayerCompletion() {
                pausePlayback();
            }

            @Override
            public void onPlayerPrepared() {
                // The duration is read from the player after every build, so it reflects the
                // current scene rather than the value from the intent.
                viewModel.duration = videoView.getDuration();
                toString();
                float duration = viewModel.duration;

                // During the first load or a pending reload the dialog must stay up, because
                // laying out the captions triggers another build; only the prepare after that
                // build closes it.
                if (!firstLoad && !reloadPending) {
                    dismiss2();
                    maskView.setVisibility(View.GONE);
                }

                // Posting waits for layout, so wordsLayout has its real size before it becomes the
                // caption preview size.
                previewLayout.post(() -> {
                    CommonStyleUtils.setPreviewSize(wordsLayout.getWidth(), wordsLayout.getHeight());

                    // On the first prepare the captions from the intent are measured;
                    // buildAnimations then rebuilds, and the next prepare lands in the backup
                    // branch, so the backup holds the nodes after their first layout.
                    if (firstLoad) {
                        firstLoad = false;
                        loadTextListFromIntent();
                    } else if (!backedUp) {
                        backedUp = true;
                        backupTextNodes();
                    }

                    // The flag is cleared before resetAndProcess so that the prepare caused by the
                    // resulting rebuild counts as final and closes the dialog.
                    if (reloadPending) {
                        reloadPending = false;
                        resetAndProcess();
                    }
                });
                totalTimeView.setText(formatTime(Utils.floatToMillis(viewModel.duration)));
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                return true;
            }
        });
    }


    /**
     * 初始化界面
     */
    private void initViews() {
        menuGroup = (RadioGroup) findViewCast(R.id.rgMenu);
        previewLayout = (PreviewFrameLayout) findViewCast(R.id.rlPreview);
        wordsLayout = (FrameLayout) findViewCast(R.id.linearWords);
        findViewCast(R.id.btnClose).setOnClickListener(v -> {
            onBackPressed();
        });
        // With a custom export guide the export starts later in exportReceiver, once the guide
        // broadcasts its choice; otherwise it starts at once with the handler's config.
        findViewCast(R.id.btnExport).setOnClickListener(v -> {
            if (SdkEntry.getSdkService().getExportConfig().isUseCustomExportGuide()) {
                LocalBroadcastManager.getInstance(TextAnimActivity.this).registerReceiver(exportReceiver, new IntentFilter("msg_export"));
                SdkEntryHandler.getInstance().onExportClick(TextAnimActivity.this);
                return;
            }

            //不需要自定义导出配置，直接导出
            startExport(exportHandler.createVideoConfig());
        });

        maskView = findViewCast(R.id.mask);
        zoomCheck = (CheckBox) findViewCast(R.id.zoom);
        playImage = (ImageView) findViewCast(R.id.ivPlayer);
        curTimeView = (TextView) findViewCast(R.id.tvCurTime);
        totalTimeView = (TextView) findViewCast(R.id.tvTotalTime);
        progressBar = (ExtSeekBar2) findViewCast(R.id.sbProgress);
        // The bar always runs from 0 to 1000; positions are mapped as fractions of the video
        // duration.
        progressBar.setMax(1000);
        progressBar.setHidePrompt();
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the bar pauses playback so the seek does not compete with the running
                // player.
                pausePlayback();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Example: progress 250 of 1000 maps to a quarter of the video duration, which
                    // floatToMillis turns into the millisecond position that seekTo takes.
                    float fProgress = (progress * 1.0f / seekBar.getMax())
                            * videoView.getDuration();

                    seekTo(Utils.floatToMillis(fProgress));
                }
            }
        });
        playImage.setOnClickListener(v -> {

            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        });

        findViewCast(R.id.btnMusic).setOnClickListener(v -> {
            showMusicFragment();
        });
        findViewCast(R.id.btnVolume).setOnClickListener(v -> {
            showVolumeFragment();
        });
        findViewCast(R.id.btnEdit).setOnClickListener(v -> {
            showSubtitleList();
        });
        findViewCast(R.id.btnBackground).setOnClickListener(v -> {
            showCanvasFragment();
        });
        findViewCast(R.id.btnProportion).setOnClickListener(v -> {
            showProportionFragment();
        });
        // The music panel opens by default.
        showMusicFragment();
    }

    /**
     * 字幕列表
     */
    private void showSubtitleList() {
        // The list fragment is created only when none is open, and playback is paused only then;
        // onBackPressed and onBackPressed2 drop the reference when it closes.
        if (subtitleListFragment == null) {
            subtitleListFragment = SubtitleListFragment.newInstance();
            pausePlayback();
        }
        getSupportFragmentManager().beginTransaction().replace(com.pelvovik.R.id.editFragment, subtitleListFragment).commitAllowingStateLoss();
    }

    /**
     * 音乐
     */
    private void showMusicFragment() {
        // An open music panel is kept; from any other panel a fresh MusicFragment replaces it.
        if (currentFragment != null && currentFragment instanceof MusicFragment) {
            return;
        }
        musicFragment = MusicFragment.newInstance();
        musicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
            @Override
            public MusicInfo getMusic() {
                return viewModel.musicInfo;
            }

            @Override
            public boolean isPlaying() {
                return videoView.isPlaying();
            }

            @Override
            public void onTypeSelected(MusicInfo.MusicType type) {
                // Network and local choices open the shared music picker in the editFragment
                // container, with the boolean selecting local mode; the video choice starts the
                // album picker with request 201, handled in onActivityResult.
                if (type == MusicInfo.MusicType.NETWORK || type == MusicInfo.MusicType.LOCAL) {
                    UIConfiguration uiSdk = SdkEntry.getSdkService().getUIConfig();
                    String typeUrl = uiSdk.soundTypeUrl;
                    String musicUrl = uiSdk.soundUrl;
                    editMusicFragment = com.pelvovik.fragment.edit.MusicFragment.newLocalVideoInstance(typeUrl, musicUrl, (type == MusicInfo.MusicType.LOCAL), false);
                    editMusicFragment.setMusicListener(new com.pelvovik.fragment.edit.MusicFragment.OnMusicListener() {
                        @Override
                        public void onSelected(SoundInfo soundInfo) {
                            musicFragment.setMusicFromSound(soundInfo, type);
                        }

                        @Override
                        public void onNoMusic() {

                        }

                        @Override
                        public void onCancel() {
                            // Removing and nulling the picker stops later activity results and
                            // back presses from reaching it.
                            if (editMusicFragment != null) {
                                getSupportFragmentManager().beginTransaction().remove(editMusicFragment).commitAllowingStateLoss();
                                editMusicFragment = null;
                            }
                        }
                    });
                    getSupportFragmentManager().beginTransaction().replace(com.pelvovik.R.id.editFragment, editMusicFragment).commitAllowingStateLoss();
                } else if (type == MusicInfo.MusicType.VIDEO) {
                    SdkEntry.extractMusic(TextAnimActivity.this, 201);
                }
            }

            @Override
            public void onMusicChanged(MusicInfo musicInfo) {
                // resumePlayback(false) only swaps the music in the running timeline and keeps the
                // scene and captions.
                viewModel.musicInfo = musicInfo;
                resumePlayback(false);
            }

            @Override
            public void onCancel() {
                removeCurrentFragment();
            }
        });
        showFragment(musicFragment);
    }

    /**
     * currentFragment is cleared even when nothing was shown, so the next show call is never
     * skipped.
     */
    private void removeCurrentFragment() {
        if (currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        }
        currentFragment = null;
    }

    private void showProportionFragment() {
        if (currentFragment != null && currentFragment instanceof ProportionFragment) {
            return;
        }
        // No listener is set; the chosen ratio comes back through proportionViewModel and
        // onRatioChanged.
        ProportionFragment proportionFragment = ProportionFragment.newInstance();
        showFragment(proportionFragment);
    }

    /**
     * Samples colors from a picture of the current frame: a separate VirtualVideo is built with
     * the same scene and aspect ratio in the background, rendered into a bitmap the size of
     * wordsLayout, and handed to the picker when done.
     */
    private void setupColorPicker() {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap bitmap;

            @Override
            public void onBackground() {
                VirtualVideo video = new VirtualVideo();
                createScene(video);
                video.setPreviewAspectRatio(viewModel.aspectRatio);
                bitmap = Bitmap.createBitmap(wordsLayout.getWidth(), wordsLayout.getHeight(), Bitmap.Config.ARGB_8888);
                // The snapshot time is clamped so it is never negative.
                float time = Utils.intMillisToSeconds(getCurrentPosition());
                time = Math.max(0, time);

                video.getSnapshot(TextAnimActivity.this, time, bitmap, true);
                // The snapshot timeline is released at once; only the bitmap is kept.
                video.release();
            }

            @Override
            public void onEnd() {
                super.onEnd();
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setOriginalDrawable(bitmap, 0, new RectF(0, 0, 1, 1), wordsLayout.getWidth(), wordsLayout.getHeight());
                // Reports the picker's starting color to the canvas panel as a preset custom
                // color.
                canvasFragment.updateCustomColor(true, colorPicker.getColor());
            }
        });
        colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int color) {
                // Dragging updates the scene live; lifting the finger in onUp hides the picker and
                // sends the final color.
                applyTextStyle(color, null);
                setSceneModel(scene);
                virtualVideo.updateScene(scene);
                canvasFragment.updateCustomColor(true, color);
            }

            @Override
            public void onUp() {
                colorPicker.setVisibility(View.GONE);
                int color = colorPicker.getColor();
                canvasFragment.updateCustomColor(true, color);
            }

            @Override
            public void onDown() {
            }
        });
    }

    private void showVolumeFragment() {
        if (currentFragment != null && currentFragment instanceof VolumeFragment) {
            return;
        }
        VolumeFragment volumeFragment = VolumeFragment.newInstance();
        volumeFragment.setVolumeListener(new VolumeFragment.OnVolumeListener() {
            // Volume levels live in the view model; the panel reads them when it opens and writes
            // each change straight back, and a change of the original volume sets every mix factor
            // at once.
            @Override
            public int[] getVolumes() {
                return viewModel.getMixFactors();
            }

            @Override
            public void onOriginalVolumeChanged(int volume) {
                viewModel.setAllMixFactors(volume);
            }


            @Override
            public void onMusicVolumeChanged(int bgm) {
                viewModel.setBgmMixFactor(bgm);
            }

            @Override
            public void onBackPressed() {
                removeCurrentFragment();
            }
        });
        showFragment(volumeFragment);
    }


    /**
     * 画布设置
     */
    private void showCanvasFragment() {
        if (currentFragment != null && currentFragment instanceof CanvasFragment) {
            return;
        }
        // Kept across openings; the listener is attached again each time before showFragment.
        if (canvasFragment == null) {
            canvasFragment = CanvasFragment.newInstance();
        }
        canvasFragment.setListener(new CanvasFragment.OnCanvasListener() {
            @Override
            public void onCustomColor(int color) {
                showSubtitleColorPicker(color);
            }

            @Override
            public void onPickColor() {
                setupColorPicker();
            }

            @Override
            public void onClose() {
                removeCurrentFragment();
            }

            // A canvas change rebuilds the whole preview with the new background, unlike color
            // picking, which updates the scene in place.
            @Override
            public void onCanvasChanged(String name, int color) {
                pausePlayback();
                applyTextStyle(color, name);
                setSceneModel(scene);
                refreshPreview(false);
            }

            @Override
            public CanvasInfo getCanvasInfo() {
                return viewModel.canvasInfo;
            }

        });
        showFragment(canvasFragment);
    }

    /**
     * The position is in milliseconds; the bar value is its fraction of the duration scaled to the
     * 0 to 1000 range, so a position at three quarters of the duration gives 750. The duration
     * check skips the division before the player has a duration.
     */
    private void updateProgress(int progress) {
        curTimeView.setText(formatTime(progress));
        if (videoView.getDuration() > 0) {
            int sProgress = (int) (Utils.intMillisToSeconds(progress) / videoView.getDuration() * progressBar.getMax());
            progressBar.setProgress(sProgress);
        }
    }

    /**
     * The flag is passed on inverted: resumePlayback(true) calls refreshPreview(false), a full
     * rebuild, while resumePlayback(false) only replaces the music.
     */
    private void resumePlayback(boolean update) {
        pausePlayback();
        // The position is read before the refresh so it can be restored afterwards, clamped at
        // zero.
        int progress = Utils.floatToMillis(videoView.getCurrentPosition());
        progress = Math.max(0, progress);
        refreshPreview(!update);
        seekTo(progress);
        updateProgress(progress);
    }

    /**
     * Also refreshes the music panel's play icon, which reads isPlaying from the player.
     */
    private void pausePlayback() {
        videoView.pause();
        playImage.setImageResource(R.drawable.btn_edit_play);
        if (musicFragment != null) {
            musicFragment.updatePlayingIcon();
        }
    }

    private void startPlayback() {
        videoView.start();
        playImage.setImageResource(R.drawable.btn_edit_pause);
        if (musicFragment != null) {
            musicFragment.updatePlayingIcon();
        }
    }

    /**
     * Called from onPermissionGranted; it starts the first preview build, and the dialog shown
     * here stays until the prepare that follows caption layout.
     */
    private void init() {
        showLoading();
        refreshPreview(false);
    }

    /**
     * Uses the same bar mapping as updateProgress; the player receives the time converted from
     * milliseconds.
     */
    private void seekTo(int time) {
        curTimeView.setText(formatTime(time));

        if (videoView.getDuration() > 0) {
            int progress = (int) (Utils.intMillisToSeconds(time) / videoView.getDuration() * progressBar.getMax());
            progressBar.setProgress(progress);
        }
        videoView.seekTo(Utils.intMillisToSeconds(time));
    }

    private void showFragment(BaseFragment fragment) {
        // currentFragment is set first so that the type checks in the show methods see the new
        // panel; commitAllowingStateLoss lets the swap proceed even after state has been saved.
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commitAllowingStateLoss();
    }


    /**
     * The extra keys here must match the ones read in onCreate and loadTextListFromIntent;
     * renaming one side alone drops that input.
     */
    public static Intent createIntent(Context context, float duration, ItemVoice voice, ArrayList<Music> musicList, ArrayList<TextNode> wordList, String videoPath, MusicInfo musicInfo) {
        Intent intent = new Intent(context, TextAnimActivity.class);
        intent.putExtra("_anchor", voice);
        intent.putExtra("_duration", duration);
        intent.putExtra("_audio_list", musicList);
        intent.putExtra("_text_list", wordList);
        intent.putExtra("_video_path", videoPath);
        intent.putExtra("_music", musicInfo);
        return intent;
    }

    public String formatTime(int time) {
        return DateTimeUtils.stringForMillisecondTime(time, true, true);
    }

    @Override
    public void onVideoPause() {
        pausePlayback();
    }

    @Override
    public void onPermissionGranted() {
        init();
    }

    @Override
    public LoadingDialog showDialog(String info) {
        return showDialogWithListener(info, null);
    }

    @Override
    public LoadingDialog showDialogWithListener(String info, LoadingDialog.OnLoadingListener onLoadingListener) {
        // The dialog is built once and reused until dismiss2 drops it, so a listener passed while
        // a dialog already exists is not used.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setListener(onLoadingListener)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(info);
        // The mask covers the screen while loading.
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
        }
        return loadingDialog;
    }

    @Override
    public void clearSubtitles() {
        // Only the text nodes are cleared; captions remain until buildAnimations clears them on
        // the next layout pass.
        viewModel.textNodes.clear();
    }

    @Override
    public void onBackPressed2() {
        // Both lists are sorted by start time before the layout pass, because processNextWord
        // pairs text nodes and captions by index.
        Collections.sort(viewModel.textNodes, (textInfo, t1) -> Integer.compare(textInfo.getWordExt().getStart(), t1.getWordExt().getStart()));
        Collections.sort(viewModel.captions, (textInfo, t1) -> Integer.compare(textInfo.getStart(), t1.getStart()));
        // Marks a reload so that the next prepared callback reruns caption measurement instead of
        // closing the loading dialog.
        reloadPending = true;
        animNodes.clear();
        showLoading();
        refreshPreview(false);
        seekTo(0);
        updateProgress(0);

        // 恢复菜单选中状态
        if (currentFragment instanceof MusicFragment) {
            menuGroup.check(R.id.btnMusic);
        } else if (currentFragment instanceof VolumeFragment) {
            menuGroup.check(R.id.btnVolume);
        } else if (currentFragment instanceof CanvasFragment) {
            menuGroup.check(R.id.btnBackground);
        } else if (currentFragment instanceof ProportionFragment) {
            menuGroup.check(R.id.btnProportion);
        }

        // 关闭字幕列表界面
        if (subtitleListFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(subtitleListFragment).commitAllowingStateLoss();
            subtitleListFragment = null;
        }

    }

    /**
     * Player position in milliseconds, the unit used by updateProgress and seekTo.
     */
    public int getCurrentPosition() {
        return Utils.floatToMillis(videoView.getCurrentPosition());
    }

    // 总时长
    @Override
    public int getDuration() {
        return Utils.floatToMillis(videoView.getDuration());
    }

    /**
     * 删除字幕
     */
    @Override
    public void updateSubtitle(TextNode textInfo) {
        // The caption is detached from the timeline first, then removed from both lists so the two
        // stay paired for the next layout pass.
        textInfo.getWordExt().getCaption().removeListLiteObject(false);
        viewModel.captions.remove(textInfo.getWordExt());
        viewModel.textNodes.remove(textInfo);
        videoView.refresh();
    }


    // 总时长
    @Override
    public float getTotalDuration() {
        return videoView.getDuration();
    }

    @Override
    public List getSceneList() {
        return null;
    }

    //--------------------------------------生命周期------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Requests 100 and 101 are music or recording picks started by the shared music picker, so
        // they go to it.
        if (requestCode == 100 || requestCode == 101) {
            if (editMusicFragment != null) { //选择音乐/录音，传递给edit包下的音乐fragment处理
                editMusicFragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        //提取音乐
        if (requestCode == 201) {
            // Request 201 returns the picked video, and its first path goes to
            // ExtractAudioActivity as request 202, whose result path becomes the background music
            // with type VIDEO.
            if (resultCode == RESULT_OK) {
                ArrayList<String> list = data.getStringArrayListExtra("album_result");
                if (list.size() > 0) {
                    //开始提取
                    Intent intent = new Intent(TextAnimActivity.this, ExtractAudioActivity.class);
                    intent.putExtra("album_result", list.get(0));
                    startActivityForResult(intent, 202);
                    return;
                }
            }
        } else if (requestCode == 202) { //提取完成
            if (resultCode == RESULT_OK) {
                String audioPath = data.getStringExtra("album_result");
                SoundInfo soundInfo = new SoundInfo();
                soundInfo.setPath(audioPath);
                musicFragment.setMusicFromSound(soundInfo, MusicInfo.MusicType.VIDEO);
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Each open layer takes the back press in this order: color picker container, music
        // picker, subtitle list, export handler; a non-zero result means that layer handled it.
        // Only when none does is the confirmation dialog shown, and confirming finishes the
        // activity.
        if (findViewCast(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            findViewCast(R.id.ll_fragment).setVisibility(View.GONE);
            return;
        }
        if (editMusicFragment != null && editMusicFragment.onBackPressed() != 0) {
            editMusicFragment = null;
            return;
        }

        if (subtitleListFragment != null && subtitleListFragment.onBackPressed() != 0) {
            subtitleListFragment = null;
            return;
        }

        if (this.exportHandler != null && this.exportHandler.onBackPressed() != 0) return;
        TextAnimActivity activity = TextAnimActivity.this;
        Dialog dialog = SysAlertDialog.showAlertMessage(activity, getString(R.string.cancel_all_changed), getString(com.dalrivio.common.R.string.cancel), (dialog1, which) -> {
        }, getString(R.string.sure), (dialog12, which) -> finish());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_text_anim_layout);
        colorPicker = (TextColorpickerView) findViewCast(R.id.text_color_picker);
        // The flags are reset so the prepared callbacks start again from the first-load step.
        firstLoad = true;
        reloadPending = false;
        backedUp = false;


        canvasViewModel = new ViewModelProvider(this).get(CanvasFragmentViewModel.class);
        viewModel = new ViewModelProvider(this).get(TextAnimActivityViewModel.class);
        ttsViewModel = new ViewModelProvider(this).get(TTSViewModel.class);
        // A voice passed by the caller is used directly; otherwise the voice list is loaded.
        ItemVoice voiceType = getIntent().getParcelableExtra("_anchor");
        //如果传递了音色则直接使用
        if (voiceType != null) {
            ttsViewModel.getVoices().setValue(voiceType);
        } else {
            ttsViewModel.loadVoiceList(this);
        }
        canvasViewModel.videoPath = getIntent().getStringExtra("_video_path");
        // A new canvas image rebuilds the whole preview behind the loading dialog.
        canvasViewModel.getImageLiveData().observe(this, s -> {
            showLoading();
            resumePlayback(true);
        });
        proportionViewModel = new ViewModelProvider(this).get(ProportionFragmentViewModel.class);
        proportionViewModel.getRatioLiveData().observe(this, this::onRatioChanged);
        initViews();
        initVideoView();
        // The intent duration is only a starting value; onPlayerPrepared replaces it with the
        // length of the built timeline.
        viewModel.duration = getIntent().getFloatExtra("_duration", 0);
        viewModel.musicInfo = getIntent().getParcelableExtra("_music");
        ArrayList<Music> musicList = getIntent().getParcelableArrayListExtra("_audio_list");
        if (musicList != null) {
            viewModel.musicList.addAll(musicList);
        }

        ArrayList<String> permissions = new ArrayList<>();
        // From API 23 storage access is requested at runtime: READ_EXTERNAL_STORAGE on API 29 and
        // above unless both the device and the app target are API 33 or newer, and
        // WRITE_EXTERNAL_STORAGE on API 23 to 28. Below API 23 the list stays empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU) {

                } else {
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }
            } else {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }
        requestPermissions2(permissions);

        exportHandler = new EditExportHandler(this, getSupportFragmentManager(), findViewCast(R.id.ll_root), false);
    }

    /**
     * Only a real change rebuilds. With a preview maximum of 1080, ratio 16/9 gives a parent size
     * of 1080 by 607, and ratio 9/16 gives 607 by 1080.
     */
    private void onRatioChanged(Integer ratio) {
        float aspectRatio = this.proportionViewModel.getAspectRatio();
        if (viewModel.aspectRatio != aspectRatio) {
            pausePlayback();
            showLoading();
            int minSide = videoView.getPreviewMaxWH();
            BaseVirtual.Size size;
            if (aspectRatio > 1) {
                size = new BaseVirtual.Size(minSide, (int) (minSide / aspectRatio));
            } else {
                size = new BaseVirtual.Size((int) (minSide * aspectRatio), minSide);
            }
            // reloadPending makes the prepared callback of this rebuild remeasure every caption.
            reloadPending = true;
            animNodes.clear();
            previewLayout.setAspectRatio(aspectRatio);
            // The caption fix-up runs 200 ms later, after the preview layout has taken the new
            // ratio; fixAsp needs the old ratio, so viewModel.aspectRatio is updated only after
            // the loop.
            wordsLayout.postDelayed(() -> {
                if (viewModel.captions != null && viewModel.captions.size() > 0) {
                    for (WordInfoExt wordInfoExt : viewModel.captions) {
                        wordInfoExt.setParentSize(size.width, size.height);
                        wordInfoExt.setPreviewAsp(aspectRatio);
                        wordInfoExt.fixAsp(viewModel.aspectRatio, aspectRatio);
                    }
                }
                viewModel.aspectRatio = aspectRatio;
                refreshPreview(false);
                seekTo(0);
                updateProgress(0);
            }, 200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the export receiver, frees the preview player and timeline, and deletes the
        // view model's music files.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
        if (videoView != null) {
            videoView.cleanUp();
        }
        if (virtualVideo != null) {
            virtualVideo.release();
        }
        if (viewModel != null) {
            viewModel.deleteMusicFiles();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void dismiss2() {
        // Closes both the SDK loading dialog and this activity's own; nulling the field makes the
        // next show build a fresh dialog with its listener.
        SysAlertDialog.cancelLoadingDialog();
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        loadingDialog = null;
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * 重置状态并重新处理所有单词
     */
    private void resetAndProcess() {
        // Starts a fresh layout pass from the first text node; the prepared callback calls it
        // whenever a reload is pending.
        animNodes.clear();
        nodeIndex = 0;
        seekTo(0);
        processNextWord();
    }

    /**
     * 备份原始文本节点到 pendingFiles 和 maxDuration
     */
    private void backupTextNodes() {
        // Each node is copied, so later edits in the subtitle list do not change the backup that
        // restore copies back.
        ArrayList<TextNode> textNodes = new ArrayList<>();
        if (viewModel.textNodes.size() > 0) {
            for (TextNode node : viewModel.textNodes) {
                textNodes.add(node.copy());
            }
        }
        viewModel.pendingFiles.clear();
        viewModel.pendingFiles.addAll(textNodes);
        viewModel.maxDuration = videoView.getDuration();
    }

    /**
     * 处理下一个文本单词，生成动画节点
     */
    private void processNextWord() {
        // One node is measured per call; the next call comes from CaptionBroadcastReceiver once
        // that caption reports its status, and past the last node buildAnimations takes over. An
        // empty list goes straight to buildAnimations.
        if (nodeIndex >= viewModel.textNodes.size()) {
            buildAnimations();
            return;
        }
        TextNode textNode = viewModel.textNodes.get(nodeIndex);
        WordInfoExt bible = createWordInfo(textNode);
        // The caption from the previous layout at the same index is handed to the new one, so both
        // lists must stay in the same order.
        if (viewModel.captions != null && nodeIndex < viewModel.captions.size()) {
            WordInfoExt wordInfoExt = viewModel.captions.get(nodeIndex);
            bible.setWordInfoExt(wordInfoExt);
        }
        bible.refreshMeasuring();
        nodeIndex++;
    }

    /**
     * 创建单词字幕并注册测量完成的回调
     */
    private WordInfoExt createWordInfo(TextNode node) {
        // The caption is measured in a fixed band, 0.1 to 0.6 across and 0.45 to 0.55 down, on a 0
        // to 1000 timeline. The receiver is registered and bound before measureImmediately so it
        // is ready if the status update arrives during that call, and node.setWord links the node
        // to its caption.
        WordInfoExt bible = new WordInfoExt();
        bible.setVirtualVideo(virtualVideo, videoView);
        bible.getCaption().setEnableCenterPosition(true);
        bible.initDefault(node.getText());
        bible.setText(node.getText());
        bible.refreshShow(new RectF(0.1f, 0.45f, 0.6f, 0.55f));
        bible.setTimeline(0, 1000);
        bible.refreshMeasuring();
        CaptionBroadcastReceiver receiver = new CaptionBroadcastReceiver();
        bible.getCaption().registered(receiver);
        receiver.bind(bible, node);
        bible.measureImmediately();
        node.setWord(bible);
        return bible;
    }

    /**
     * 广播接收器（LabelStatusUpdatedIntent）
     */
    public class CaptionBroadcastReceiver extends BroadcastReceiver {
        /**
         * Set by bind; a receiver that was never bound ignores broadcasts.
         */
        private WordInfoExt wordInfo;
        private TextNode textNode;

        public CaptionBroadcastReceiver() {
        }

        public void bind(WordInfoExt wordInfo, TextNode textNode) {
            this.wordInfo = wordInfo;
            this.textNode = textNode;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each receiver handles one update: it unregisters itself first so a later status
            // update cannot add the node twice, records the rectangle as an AnimNode, removes the
            // measuring caption from the list and continues the chain.
            if (intent instanceof LabelStatusUpdatedIntent) {
                if (wordInfo != null) {
                    CaptionExtObject object = wordInfo.getCaption();
                    object.unRegistered(CaptionBroadcastReceiver.this);
                    object.refreshSize(false);
                    RectF rectF = wordInfo.getShowRectF();

                    // With zoom checked, scaleRect widens the caption to 0.8 of the preview width,
                    // keeping its left edge.
                    if (zoomCheck.isChecked()) {
                        RectF rectF1 = scaleRect(rectF);
                        wordInfo.refreshShow(rectF1);
                    }

                    animNodes.add(new AnimNode(textNode, wordInfo, rectF));
                    wordInfo.getCaption().removeListLiteObject();
                    processNextWord();
                }
            }
        }

        /**
         * 将rectF缩放到宽度0.8，保持左边界不变
         */
        public final RectF scaleRect(RectF rectF) {
            // Scaling is uniform around the center, so the height grows too. Left 0.1, right 0.5,
            // top 0.45, bottom 0.55 gives factor 2 and maps to -0.1 to 0.7 across and 0.4 to 0.6
            // down, then the shift of 0.2 gives 0.1 to 0.9.
            float scalef = 0.8f / rectF.width();
            Matrix matrix = new Matrix();
            RectF dest = new RectF();
            matrix.postScale(scalef, scalef, rectF.centerX(), rectF.centerY());
            matrix.mapRect(dest, rectF);
            dest.offset(rectF.left - dest.left, 0);
            return dest;

        }
    }

    /**
     * 所有的文字构建完成
     */
    private void buildAnimations() {
        // Sorted by AnimNode's own ordering; the captions are cleared because each node produces
        // exactly one new caption below.
        Collections.sort(animNodes);
        viewModel.captions.clear();

        // maxY is the lowest caption bottom, at least 0.5 and at most 0.85: bottoms 0.4 and 0.6
        // give 0.6, a single bottom of 0.3 gives 0.5, and 0.95 is capped at 0.85. Every node is
        // then normalized against it.
        float maxY = 0.5f;

        for (AnimNode node : animNodes) {
            RectF rectF = node.getRect();
            maxY = Math.max(rectF.bottom, maxY);
        }
        maxY = Math.min(0.85f, maxY);
        for (AnimNode node : animNodes) {
            node.normalizeRect(maxY);
        }

        for (int i = 0; i < animNodes.size(); i++) {
            List<AnimationObject> animList = new ArrayList<>();
            AnimNode node = animNodes.get(i);
            float animEndTime = node.getEnd();
            // Empty lines get no keyframes and keep their own end time.
            if (!node.isTextEmpty()) {
                AnimationObject copy = node.toAnimationObject();
                animList.add(copy);

                int curType = -1;
                int step = -1;
                // Each line looks ahead at most four following lines, since j stays below i + 5;
                // step counts each of them, empty or not, so it always equals j - i - 1.
                for (int j = i + 1; j < animNodes.size() && i + 5 > j; j++) {
                    AnimNode animNode = animNodes.get(j);
                    step++;
                    if (!animNode.isTextEmpty()) {
                        AnimationObject lastAnim = copy.copy();
                        // Example: i = 0, step 0 gives type 1, and the scan from slot 1 finds 2 at
                        // slot 3, so curType becomes 2. Steps 1 and 2 keep it because their type 1
                        // differs. At step 3 the type is 2, equal to curType, so the scan from
                        // slot 4 finds 3 at slot 7. Slot 7 holds 3, so every scan finds a type.
                        int firstAnimType = getAnimType(i, step);
                        if (curType == firstAnimType || curType == -1) {
                            int size = animPattern.length;
                            for (int k = ((i + step + 1) % size); k < size; k++) {
                                int type = animPattern[k];
                                if (type != 1) {
                                    curType = type;
                                    break;
                                }
                            }
                        }
                        //复制最后动画,设置第二个动画
                        copy = animNode.animateFrame(lastAnim, firstAnimType, curType == 2, node.getBegin(), viewModel.aspectRatio);

                        // Example: a new keyframe at 3.0 and a previous one at 2.5 put the hold
                        // copy at 2.8, and the new frame moves to 3.4 for a follower lasting 1.0,
                        // or to 3.18 for one lasting 0.2. If the hold time would fall before the
                        // previous keyframe, it takes the new frame's own time instead.
                        float startTime = copy.getAtTime() - 0.2f;
                        //与前一个关键帧的时间至少相差0.2f
                        if (startTime < lastAnim.getAtTime()) {
                            startTime = copy.getAtTime();
                        }
                        lastAnim.setAtTime(startTime);
                        copy.setAtTime(copy.getAtTime() + Math.min(animNode.getDuration() * 0.9f, 0.4f));
                        animList.add(lastAnim);
                        animList.add(copy);
                        // The line stays visible at least until the last animated follower begins.
                        animEndTime = Math.max(animEndTime, animNode.getBegin());
                    }
                }
                // Lines among the last five stay until the final line ends.
                if (i + 5 >= animNodes.size()) {
                    animEndTime = Math.max(animEndTime, animNodes.get(animNodes.size() - 1).getEnd());
                }
            }

            // Each node yields one caption, empty or not, so the caption count equals the node
            // count.
            viewModel.captions.add(node.applyKeyframes(animEndTime, animList));
        }

        // The rebuilt preview carries the new keyframed captions, and its prepared callback closes
        // the loading dialog.
        resumePlayback(true);
    }

    /**
     * 按行循环取动画类型
     */
    private int getAnimType(int line, int step) {
        // The pattern repeats every 8 lines. For example, line = 6, step = 3 gives slot 1, which is
        // type 1.
        return this.animPattern[(line + step) % animPattern.length];
    }

    private void refreshPreview(boolean update) {
        // With update true only the music in the existing timeline is replaced. Otherwise the
        // timeline and view are reset and the scene is built on a pool thread, where the player's
        // prepared callback picks up; build errors are shown as a message.
        if (update) {
            virtualVideo.clearMusic();
            viewModel.addMusicToVideo(virtualVideo);
            virtualVideo.updateMusic(videoView);
            return;
        }
        virtualVideo.reset();
        videoView.reset();
        videoView.setViewBackgroundColor(ContextCompat.getColor(TextAnimActivity.this, R.color.vemultitrack_main_bg_color));
        videoView.setPreviewAspectRatio(viewModel.aspectRatio);
        previewLayout.setAspectRatio(viewModel.aspectRatio);
        ThreadPoolUtils.executeEx(() -> {
            createScene(virtualVideo);
            try {
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                showMessage(e.toString());
            }
        });
    }

    /**
     * 为视频构建场景，预览视频时记录当前场景
     */
    private void createScene(VirtualVideo video) {
        // Only the preview timeline's scene is kept; snapshots and exports build their own scenes
        // and leave this.scene alone.
        Scene scene = viewModel.createScene(video, canvasViewModel, true);
        if (video == virtualVideo) {
            this.scene = scene;
        }
    }

    private void setSceneModel(Scene scene) {
        viewModel.setSceneBackground(scene);
    }

    private void applyTextStyle(int color, String model) {
        viewModel.setCanvas(color, model);
    }


    @Override
    public void showLoading() {
        showDialog(getString(R.string.loading));
    }

    private void loadTextListFromIntent() {
        // Replaces the nodes with the intent list and starts the measuring chain at index 0.
        ArrayList<TextNode> textList = getIntent().getParcelableArrayListExtra("_text_list");
        if (textList != null) {
            nodeIndex = 0;
            viewModel.textNodes.clear();
            viewModel.textNodes.addAll(textList);
            processNextWord();
        }
    }


    /**
     * 添加字幕
     *
     */
    @Override
    public TextNode addSubtitleAt(int max) {
        // The new caption shows the hint text, starts at max and lasts 3000; the TextNode gets the
        // caption's start and end divided by 1000f, so a caption from 5000 to 8000 gives 5.0 and
        // 8.0. It is appended to both lists, keeping them paired until onBackPressed2 sorts them.
        WordInfoExt bible = new WordInfoExt();
        bible.getCaption().setEnableCenterPosition(true);
        bible.setVirtualVideo(virtualVideo, videoView);
        bible.initDefault(getString(R.string.sub_hint));

        bible.setTimeline(max, max + 3000);
        viewModel.captions.add(bible);

        TextNode textInfo = new TextNode(bible.getStart() / 1000f, bible.getEnd() / 1000f, bible.getText());

        textInfo.setWord(bible);
        viewModel.textNodes.add(textInfo);
        return textInfo;
    }

    @Override
    public void restore() {
        // Copies again so the backup in pendingFiles survives further edits.
        viewModel.textNodes.clear();
        //循环恢复字幕列表
        for (TextNode info : viewModel.pendingFiles) {
            viewModel.textNodes.add(info.copy());
        }
    }

    /**
     * 导出视频
     */
    private void exportVideo(VideoConfig videoConfig) {
        // Reset so a cancel from an earlier export does not block this one.
        exportCancelled = false;
        pausePlayback();
        // The handler creates its own VirtualVideo and asks onVideoCreated to fill it, so the
        // export scene is built from the same view model state as the preview.
        ExportHandler exportHandler = new ExportHandler(this, new ExportHandler.ExportStatueCallBack() {
            float progress = 0;

            @Override
            public void onVideoCreated(VirtualVideo virtualVideo) {
                createScene(virtualVideo);
            }

            @Override
            public void onCancelRequested() {
                exportCancelled = true;
                showMessage(getString(R.string.export_canceled));
            }

            @Override
            public void onCancel() {
                if (progress > 0) {
                    progress = 0f;
                }
                // After cancellation the preview is rebuilt in full.
                resumePlayback(true);
            }

            @Override
            public void onSuccess(String path) {
                ExportHandler.finishEdit(TextAnimActivity.this, path);
            }
        });
        final int width = videoView.getVideoWidth();
        final int height = videoView.getVideoHeight();
        // The cover is rendered in the background at the preview video size; the export starts
        // only in onEnd, and only if no cancel came in meanwhile.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            private Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                coverBitmap = CoverUtils.createCover(TextAnimActivity.this, width, height, TextAnimActivity.this::createScene);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (!exportCancelled) {
                    exportHandler.updateCoverBitmap(coverBitmap);
                    exportHandler.startExport(watermarkEnabled, videoConfig, false, 0);
                }
            }
        });
        // The progress dialog opens at once with a blank bitmap of that size while the cover
        // renders.
        exportHandler.showProgressDialog(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
    }

    /**
     * 开始导出
     */
    private void startExport(VideoConfig videoConfig) {
        // Both entry points, the direct export button and the export broadcast, go through here.
        pausePlayback();
        exportVideo(videoConfig);
    }

    @Override
    public float getEditDuration() {
        return viewModel.aspectRatio;
    }

}
