/*
 * Previews the first media item of a scene passed in the intent and lets a speed panel change its
 * playback speed. onCreate copies the scene's background settings, puts that media into a fresh
 * editScene, and hands it to SpeedGroupFragment with two listener objects. It then builds the
 * player through reload and shows the fragment. Speed edits come back through SpeedListener, which
 * changes the shared mediaObject, optionally rebuilds, refreshes the total time and seeks back.
 * Player callbacks drive the time text, the seek bar and any registered position listeners. The
 * title bar's right button copies editScene into editedScene before startExport, and onExportReady
 * exports that copy.
 */
package com.dalrivio.lite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.fragment.speed.SpeedGroupFragment;
import com.dalrivio.publik.fragment.speed.callback.ISpeedCallback;
import com.dalrivio.publik.fragment.speed.callback.ISpeedCurve;
import com.dalrivio.publik.fragment.speed.callback.ISpeedNormal;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.listener.CoverCallback;
import com.pelvovik.utils.CoverUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.dalrivio.publik.utils.Utils;

/**
 * 预览并调整变速
 */
public class SpeedPreviewActivity extends LiteBaseActivity implements ISpeedCallback,
        IVideoEditorHandler {
    /**
     * Aspect ratio read from the "extra_media_proportion" extra, 0 when absent, and handed to
     * setPreviewAspectRatio on every reload.
     */
    public float proportion = 0;
    /**
     * When this equals -1, reload uses the background media object instead of a colour.
     */
    public int backgroundColor;
    public MediaObject background;
    public SpeedGroupFragment speedFragment;

    /**
     * Holds only the first media of the incoming scene and is what reload rebuilds into
     * editorVideo.
     */
    public Scene editScene = VirtualVideo.createScene();
    public Scene editedScene;
    /**
     * Shared with the speed fragment and both listeners, so speed changes made on it show up in
     * the next rebuild and duration read.
     */
    public MediaObject mediaObject;
    public VirtualVideo editorVideo = new VirtualVideo();
    public VirtualVideoView previewView;

    public PreviewFrameLayout previewFrame;
    public ImageView playButton;
    public TextView playTimeText;
    public TextView totalTimeText;
    public SeekBar seekBar;

    /**
     * Length in seconds taken from mediaObject by showTotalDuration; seek bar positions are
     * fractions of it.
     */
    public float duration;

    private void initViews() {
        previewFrame = (PreviewFrameLayout) getViewById(R.id.rlPreview);
        previewView = (VirtualVideoView) getViewById(R.id.epvPreview);
        playButton = (ImageView) getViewById(R.id.btnPlay);
        playTimeText = (TextView) getViewById(R.id.tvPlayTime);
        totalTimeText = (TextView) getViewById(R.id.tvTotalTime);
        seekBar = (SeekBar) getViewById(R.id.seekBarTime);
        playButton.setOnClickListener(playClickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public float progressValue;
            public boolean tracking = false;

            @Override
            public void onProgressChanged(SeekBar ss, int progress, boolean isFraUser) {
                if (isFraUser) {
                    // Converts bar progress to seconds, e.g. progress 25 of max 100 with duration
                    // 8 gives 2 s, then to milliseconds for seekTo.
                    progressValue = progress * 1.0f / seekBar.getMax() * duration;
                    seekTo(MiscUtils.s2ms(progressValue));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar ss) {
                // 拖动时暂停，松手后恢复播放
                tracking = previewView.isPlaying();
                if (tracking) {
                    pause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar ss) {
                // Re-reads the final thumb position so the last seek matches where the drag ended.
                progressValue = ss.getProgress() * 1.0f / ss.getMax() * duration;
                seekTo(Utils.s2ms(progressValue));
                if (tracking) {
                    start();
                }
            }
        });

        setViewVisible(R.id.rlBottomMenu, false);
        setupTitleBar(R.string.veliteuisdk_preview_speed);
        previewFrame.setClickable(true);
        // -1 marks "nothing saved", so onResume neither rewinds nor restarts until onPause stores
        // a real position.
        savedPosition = -1;
        previewView = (VirtualVideoView) getViewById(R.id.epvPreview);
        previewView.setOnClickListener(playClickListener);
        previewView.setOnPlaybackListener(playerListener);
    }

    /**
     * Called on completion: shows the play icon and rewinds the player to 0 seconds.
     */
    private void resetPlayIcon() {
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
        previewView.seekTo(0);
    }

    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (previewView.isPlaying())
                pause();
            else
                start();
        }
    };

    /**
     * The context is cast to Activity, so it must be one. The scene goes under
     * "intent_extra_scene" for onCreate. No proportion or progress extra is set, so both default
     * to 0.
     */
    public static void launchForResult(Context context, Scene scene, int requestCode) {
        Intent intent = new Intent(context, SpeedPreviewActivity.class);
        intent.putExtra("intent_extra_scene", scene);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
        @Override
        public void onGetCurrentPosition(float currentPosition) {
            // The player reports seconds, e.g. 3 s of a 12 s clip with a bar max of 1000 sets
            // progress 250. Listeners receive the millisecond value.
            int msCurrentPosition = MiscUtils.s2ms(currentPosition);
            playTimeText.setText(formatTime(msCurrentPosition));
            float progressValue = (currentPosition / duration);
            seekBar.setProgress((int) Math.floor(progressValue * seekBar.getMax()));
            notifyPositionListeners(msCurrentPosition);
        }

        @Override
        public void onPlayerPrepared() {
            // Runs once the build is ready: publishes the duration, closes the loading dialog,
            // shows the total time and fits the frame to the video's size.
            BaseSdkEntry.setEditDuration(previewView.getDuration());
            SysAlertDialog.cancelLoadingDialog();
            showTotalDuration();
            updatePreviewAspect(previewView.getVideoWidth(), previewView.getVideoHeight());
            resetWatermark();
        }

        @Override
        public void onPlayerCompletion() {
            pause();
            resetPlayIcon();
        }

        @Override
        public boolean onPlayerError(int i, int what) {
            showMessage(R.string.veliteuisdk_preview_error);
            return false;
        }
    };


    /**
     * Reads the length from mediaObject rather than the player, so after a speed change the
     * displayed total follows the media's current setting.
     */
    private void showTotalDuration() {
        duration = mediaObject.getDuration();
        totalTimeText.setText(formatTime(Utils.s2ms(duration)));
    }

    public boolean rangeMode;

    private void setRangeMode(boolean rangeMode) {
        this.rangeMode = rangeMode;
    }

    public boolean playBackward = false;
    public int rangeEnd = 0;

    /**
     * Offers one range covering the whole scene, from 0 to its duration in milliseconds.
     */
    @Override
    public int[] getCurvePoints() {
        return new int[]{0, Utils.s2ms(editScene.getDuration())};
    }

    @Override
    public void onSure() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public boolean isCurveEnabled() {
        return false;
    }

    @Override
    public void clickView(View view) {
        super.clickView(view);
        int viewId = view.getId();
        if (viewId == R.id.rlPreview) {
            if (previewView.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }


    public void onSpeedValueChanged(float speedValue) {

    }

    @Override
    public void setCurveData(boolean changed, int[] range) {
        // Pauses first. Only a range whose start is before its end is played, so a null or empty
        // range just resyncs the display.
        pause();
        if (range != null) {
            int start = range[0];
            int end = range[1];
            if (start < end) {
                onSpeedChanged(-1, start, end);
            }
        }
        resyncPosition();
    }

    public void onFilterChanged(VisualFilterConfig filterConfig, int ParamType, String param) {

    }

    public final void resyncPosition() {
        // Duration is refreshed before seeking so that text and bar are scaled to the new length
        // at the same millisecond position.
        showTotalDuration();
        seekTo(getCurrentPosition());
    }

    public VirtualVideo getSnapshotVideo() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back is passed only to the fragment. With no fragment it does
        // nothing.
        if (speedFragment != null)
            speedFragment.onCancel4();
    }

    @Override
    public FrameLayout getContainer() {
        return null;
    }

    @Override
    public ExportConfiguration getExportConfig6() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public int getCurrentPosition() {
        // Player positions are in seconds. The editor interface works in milliseconds.
        return Utils.s2ms(previewView.getCurrentPosition());
    }

    @Override
    public int getDuration() {
        return Utils.s2ms(previewView.getDuration());
    }

    public boolean isEditing() {
        return false;
    }

    /**
     * The curve panel's play of its range: forward (-1) from start to end, as onSpeedChanged.
     */
    @Override
    public void playRange(int index, int start, int end) {
        onSpeedChanged(index, start, end);
    }

    @Override
    public void onSpeedChanged(int type, int trimIn, int trimOut) {
        // A negative type means forward play and any other value sets playBackward. Only trimOut
        // is kept, in rangeEnd, and playback restarts from wherever the player stands.
        pause();
        setRangeMode(true);
        if (type < 0) {
            playBackward = false;
        } else {
            playBackward = true;
        }
        rangeEnd = trimOut;
        start();
    }


    // 加载影片列表到编辑器
    @Override
    public void reload(boolean updateWatermark) {
        // editorVideo is reset, then editScene is added again and built into previewView, so each
        // call rebuilds the preview from the media's current state. A failed build only prints its
        // stack trace.
        editorVideo.reset();
        // 设置背景
        if (backgroundColor != -1)
            editScene.setBackground(backgroundColor);
        else
            editScene.setBackground(background);
        previewView.setPreviewAspectRatio(proportion);
        try {
            editorVideo.addScene(editScene);
            editorVideo.build(previewView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    public void stop() {

    }

    @Override
    public void onExportReady() {
        exportScene(editedScene);
    }

    /**
     * ExportHandler receives the scene through initVideo. A cover is rendered on a pool thread
     * from a copy of the scene. onEnd then passes the cover, the width-to-height ratio (e.g.
     * 1920/1080 ≈ 1.78) and the inherited exportWithWatermark flag to the export.
     */
    public final void exportScene(final Scene newScene) {
        final ExportHandler exportHelper = new ExportHandler(this,
                new ExportHandler.IExport() {
                    @Override
                    public void initVideo(VirtualVideo video) {
                        video.addScene(newScene);
                    }
                });
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            public Bitmap coverBitmap = null;

            @Override
            public void onBackground() {
                coverBitmap = CoverUtils.createCover(SpeedPreviewActivity.this,
                        previewView.getVideoWidth(), previewView.getVideoHeight(),
                        new CoverCallback() {
                            @Override
                            public void onCoverReady(VirtualVideo video) {
                                video.addScene(newScene.copy());
                            }
                        });
            }

            @Override
            public void onEnd() {
                super.onEnd();
                exportHelper.setCoverBitmap(coverBitmap);
                exportHelper.exportVideoDefault(previewView.getVideoWidth() * 1.0f / previewView.getVideoHeight(), exportWithWatermark);
            }
        });
    }

    public final void prepareExport() {
        // Playback is paused and editScene copied, so the export started later works from the
        // snapshot held in editedScene.
        pause();
        editedScene = editScene.copy();
        startExport();
    }

    public void onAddStateChanged(boolean add) {

    }

    // 预览视图，包含播放器
    @Override
    public VirtualVideoView getEditor() {
        // 视频预览视图
        return previewView;
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return editorVideo;
    }

    @Override
    public void seekTo(int msec) {
        // Converts milliseconds to player seconds. Text and bar are updated even when previewView
        // is null, e.g. 2000 ms of an 8 s duration puts the bar at a quarter of its max.
        float Seconds = Utils.ms2s(msec);
        if (previewView != null)
            previewView.seekTo(Seconds);
        playTimeText.setText(formatTime(msec));
        float progressValue = (Seconds / duration);
        seekBar.setProgress((int) Math.floor(progressValue * seekBar.getMax()));
    }

    @Override
    public void start() {
        previewView.start();
        //update button icon
        playButton.setImageResource(com.dalrivio.publik.R.drawable.vepub_btn_edit_pause);
    }

    @Override
    public void pause() {
        // pause is only issued while playing, but the play icon is always restored.
        if (previewView.isPlaying())
            previewView.pause();
        playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void onRightButtonClick() {
        prepareExport();
    }

    /**
     * Keyed by each listener's hashCode: registering the same listener twice keeps one entry, and
     * two listeners with equal hash codes replace each other.
     */
    public SparseArray positionListeners = new SparseArray();

    @Override
    public void registerPositionListener(EditorPreviewPositionListener listener) {
        positionListeners.append(listener.hashCode(), listener);
    }

    /**
     * Each listener gets the current position and the player's total duration, both in
     * milliseconds.
     */
    public final void notifyPositionListeners(int msCurrentPosition) {
        for (int index = 0; index < positionListeners.size(); index++) {
            EditorPreviewPositionListener positionListener = (EditorPreviewPositionListener) positionListeners.valueAt(index);
            positionListener.onEditorGetPosition(msCurrentPosition, Utils.s2ms(previewView.getDuration()));
        }
    }

    @Override
    public void unregisterPositionListener(EditorPreviewPositionListener listener) {
        positionListeners.remove(listener.hashCode());
    }

    public void refreshPreview() {

    }

    public int savedPosition;

    /**
     * Stores the millisecond position so that onResume can seek back and continue.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (previewView != null) {
            pause();
            savedPosition = Utils.s2ms(previewView.getCurrentPosition());
        }
    }

    /**
     * Frame ratio is width over height, e.g. 1280×720 gives about 1.78.
     */
    public void updatePreviewAspect(int width, int height) {
        previewFrame.setAspectRatio((float) width / (float) height);
    }

    /**
     * initViews must run before reload, which needs previewView. The scene must contain at least
     * one media item. The fragment reads the media's speed before its effect infos are cleared.
     * The "extra_ext_progress" value is passed to the player as seconds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.veliteuisdk_activity_speed_prieview);

        Scene scene = getIntent().getParcelableExtra("intent_extra_scene");
        backgroundColor = scene.getBackgroundColor();
        background = scene.getBackground();
        proportion = getIntent().getFloatExtra("extra_media_proportion", 0);

        mediaObject = (MediaObject) scene.getAllMedia().get(0);
        editScene.addMedia(mediaObject);
        speedFragment = SpeedGroupFragment.newInstance();

        speedFragment.setListeners(new SpeedListener(), new CurveListener());
        speedFragment.loadSpeedFrom(mediaObject);
        mediaObject.setEffectInfos(null);
        initViews();
        reload(false);
        attachWatermark((RelativeLayout) getViewById(R.id.rlPreviewLayout));
        previewView.seekTo(getIntent().getFloatExtra("extra_ext_progress", 0));
        speedFragment.setBottomMenuHidden(true);
        replaceFragment(R.id.fragmentParent, speedFragment);
    }

    /**
     * A saved 0 only rewinds, a positive value seeks there, clears the saved mark and starts
     * playing, and -1 leaves the player alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (savedPosition == 0) {
            previewView.seekTo(0);
        }
        if (savedPosition > 0) {
            if (previewView != null) {
                previewView.seekTo(Utils.ms2s(savedPosition));
                savedPosition = -1;
                start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fields are nulled after cleanup, and onPause checks previewView for null before using
        // it.
        if (previewView != null) {
            previewView.cleanUp();
            previewView = null;
        }
        if (editorVideo != null) {
            editorVideo.release();
            editorVideo = null;
        }
        speedFragment = null;
    }

    /**
     * Confirming the curve panel closes the activity. The panel edits editScene directly through
     * getScene.
     */
    private class CurveListener implements ISpeedCurve {
        @Override
        public void onSure() {
            finish();
        }

        @Override
        public CollageInfo getCollageInfo() {
            return null;
        }

        @Override
        public Scene getScene() {
            return editScene;
        }
    }

    /**
     * onSpeedSure applies the speed and refreshes the media without rebuilding the player, whereas
     * onSpeedChange previews it.
     */
    private class SpeedListener implements ISpeedNormal {
        @Override
        public void onSpeedSure(float speedFactor, boolean afterMedia) {
            mediaObject.setSpeed(speedFactor, afterMedia);
            mediaObject.refresh();
        }

        @Override
        public void onSpeedChange(float speedFactor, boolean afterMedia, boolean fullMode) {
            pause();
            // The millisecond position is read before the speed change and restored afterwards.
            // Only fullMode triggers a full reload.
            int oldPosition = getCurrentPosition();
            mediaObject.setSpeed(speedFactor, afterMedia);
            if (fullMode) {
                reload(false);
            }
            showTotalDuration();
            seekTo(oldPosition);
        }

        @Override
        public void onSpeedCancel(float speedFactor, boolean afterMedia) {
            finish();
        }

        @Override
        public int getDuration() {
            // Media length without any speed applied, in milliseconds.
            return Utils.s2ms(mediaObject.getDurationNoneSpeed());
        }
    }

}
