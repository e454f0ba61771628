/*
 * Plays a preview of one video, several videos, or one audio file in a VirtualVideoView, with a
 * seek bar, position and duration labels, and share controls. onCreate takes its input from an
 * ACTION_VIEW URI, the action_path extra, or the param_list_path list. It then requests storage
 * read access if needed, after which buildPreview puts each video into its own scene and any audio
 * file into the music track before building onto the view. When the player reports it is prepared,
 * initDuration sets the seek bar's range and starts playback. The static fromEditor flag hides the
 * share controls and makes Back delete the previewed file.
 */
package com.dalrivio.publik;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.BaseVirtual;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.Scene;
import com.alvaza.utils.Log;
import com.dalrivio.helper.UriUtils;
import com.dalrivio.helper.Utils;
import com.sr.core.DateTimeUtils;
import com.dalrivio.publik.utils.share.ShareHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览
 */
@SuppressLint("HandlerLeak")
public class VideoPreviewActivity extends BaseActivity {
    /**
     * Static, so the flag outlives this activity. onBackPressed() resets it after deleting the
     * previewed file, and a denied permission resets it as it closes the screen.
     */
    public static boolean fromEditor = false;

    public static void setFromEditor(boolean fEditor) {
        fromEditor = fEditor;
    }

    /**
     * Passes a single path that onCreate later checks by MIME type, so the same entry point
     * handles both audio and video.
     */
    public static void playVideo(Context context, String path,
                                    int requestCode) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("action_path", path);
        intent.putExtra("request_code", requestCode);
        context.startActivity(intent);
    }


    public static void playVideos(Context context, ArrayList list) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putStringArrayListExtra("param_list_path", list);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public String actionPath;
    /**
     * Set to -1 when the extra is missing. When it equals 102, onCreate picks a different
     * non-editor title.
     */
    public int requestCode = -1;
    public TextView durationText;
    public TextView currentPosText;
    public SeekBar seekBar;
    public ImageView playStateView;
    public VirtualVideoView videoView;
    public ImageView audioThumb;
    public boolean isAudio = false;
    public String audioPath;
    /**
     * Position saved by onPause for onResume to restore. A value of -1 means there is nothing to
     * restore.
     */
    public float resumePosition;
    public ShareHelper shareHelper;
    public TextView sureButton;
    public VirtualVideo virtualVideo;

    /**
     * Holds one entry per scene in buildPreview. An audio file given through action_path goes to
     * audioPath instead and is played as music.
     */
    public List pathList;

    @Override
    public void clickView(View view) {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }

    private void pausePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        // The play icon is shown even when nothing was playing, so this method also resets the
        // overlay.
        playStateView.setImageResource(R.drawable.vepub_btn_play);
        playStateView.setVisibility(View.VISIBLE);
    }

    @Override
    public String formatTime(int time) {
        return DateTimeUtils.formatDuration(time, true, true);
    }

    @Override
    public void onBackPressed() {
        if (null != videoView && videoView.isPlaying()) {
            pausePlayback();
        }
        if (fromEditor) {
            // Deletes only when the preview came from the editor. The flag is then cleared so a
            // later preview from elsewhere keeps its file.
            FileUtils.deleteAll(actionPath);
            fromEditor = false;
        }
        super.onBackPressed();
    }

    public final boolean isAudioPath(String path) {
        String mime = FileUtils.getMimeType(path);
        // Lower-cases the MIME type, so any type beginning with audio counts, whatever its case.
        return mime.toLowerCase().startsWith("audio");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vepub_activity_video_prieview);
        shareHelper = new ShareHelper(this);
        Intent intent = getIntent();
        audioThumb = (ImageView) getViewById(R.id.ivAudioThumb);
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri path = intent.getData();
            pathList = new ArrayList();
            if (path != null) {
                // A file URI becomes a plain filesystem path, and any other scheme is kept as the
                // full URI string.
                if ("file".equalsIgnoreCase(path.getScheme())) {
                    pathList.add(path.getPath());
                } else {
                    pathList.add(path.toString());
                }
            }
        } else {
            actionPath = intent.getStringExtra("action_path");
            requestCode = intent.getIntExtra("request_code", -1);
            if (!TextUtils.isEmpty(actionPath)) {
                pathList = new ArrayList();
                boolean isAudioPath = isAudioPath(actionPath);
                // The MIME check on a URI string can miss, so the path it resolves to is checked
                // as well.
                if (!isAudioPath && UriUtils.isUri(actionPath)) {
                    isAudioPath = isAudioPath(UriUtils.getPath(this,
                            actionPath));
                }
                if (isAudioPath) {
                    audioPath = actionPath;
                    audioThumb.setVisibility(View.VISIBLE);
                    isAudio = true;
                } else {
                    pathList.add(actionPath);
                }
            } else {
                // This list may be null, and the check below then closes the screen.
                pathList = intent.getStringArrayListExtra("param_list_path");
            }
        }
        currentPosText = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationText = (TextView) findViewById(R.id.tvEditorDuration);
        seekBar = (SeekBar) findViewById(R.id.sbEditor);
        playStateView = (ImageView) findViewById(R.id.ivPlayerState);
        videoView = (VirtualVideoView) findViewById(R.id.vvPriview);
        findViewById(R.id.btnLeft).setOnClickListener(
                view -> onBackPressed());

        seekBar.setOnSeekBarChangeListener(seekListener);
        // Placeholder range used until initDuration sets the maximum to the duration in
        // milliseconds.
        seekBar.setMax(100);
        resumePosition = -1;
        // Closes the screen only when there is neither a video path nor an audio path.
        if (pathList == null || pathList.isEmpty()) {
            if (TextUtils.isEmpty(audioPath)) {
                finish();
                return;
            }
        }
        String filePath;
        // For sharing, the audio path takes precedence over the first video path.
        if (!TextUtils.isEmpty(audioPath)) {
            filePath = audioPath;
        } else {
            filePath = (String) pathList.get(0);
        }
        shareHelper.setFilePath(filePath);
        findViewById(R.id.shareLayout).setVisibility(
                fromEditor ? View.GONE : View.VISIBLE);
        sureButton = (TextView) findViewById(R.id.tvSure);
        sureButton.setVisibility(fromEditor ? View.GONE : View.VISIBLE);
        sureButton.setOnClickListener(view -> onBackPressed());
        findViewById(R.id.rlMore).setVisibility(
                fromEditor ? View.GONE : View.VISIBLE);
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        TextView shareTips = (TextView) findViewById(R.id.tv_share_tips);
        if (isAudio) {
            logTag = getString(fromEditor ? R.string.priview_title : R.string.priview_titles_audio);
            shareTips.setText(getString(R.string.priview_share_audio));
        } else {
            // The title depends on the media kind, on fromEditor, and, for video, on whether
            // requestCode is 102.
            if (requestCode == 102) {
                logTag = getString(fromEditor ? R.string.priview_title : R.string.priview_titles);
            } else {
                logTag = getString(fromEditor ? R.string.priview_title : R.string.priview_titles_xiao);
            }
        }
        titleView.setText(logTag);
        // The player and the VirtualVideo have to exist before buildPreview, which runs either
        // right away or after the permission result.
        virtualVideo = new VirtualVideo();
        setupPlayer();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List permissions = new ArrayList();
            // SDK_INT 与 targetSdkVersion 均 >= TIRAMISU 时无需申请
            if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    && CoreUtils.getAppTargetApi() >= Build.VERSION_CODES.TIRAMISU)
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // Request code 1 is the one onRequestPermissionsResult looks for before building
                // the preview.
                requestPermissions(
                        (String[]) permissions
                                .toArray(new String[permissions.size()]), 1);
            } else {
                buildPreview();
            }
        } else {
            buildPreview();
        }
    }

    private void setupPlayer() {
        //设置播放比例
        videoView.setPreviewAspectRatio(0);
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onGetCurrentPosition(float timeMs) {
                // The reported position is converted with s2ms into the same unit as the seek bar
                // maximum that initDuration sets.
                int M = Utils.s2ms(timeMs);
                seekBar.setProgress(M);
                currentPosText.setText(formatTime(M));
            }

            @Override
            public void onPlayerCompletion() {
                resetProgress();
            }

            @Override
            public boolean onPlayerError(int what, int extra) {
                Log.e(pageTag, "onPlayerError: " + what + " extra:" + extra);
                showToast(R.string.preview_error);
                // Shows a toast and returns false to the engine.
                return false;
            }

            @Override
            public void onPlayerPrepared() {
                int totalTime = Utils.s2ms(videoView.getDuration());
                initDuration(totalTime);
                // Top margin of the confirm button is 24 dp normally and 150 dp for landscape
                // video, with 24 dp on the other sides.
                int padding = CoreUtils.dip2px(VideoPreviewActivity.this, 24);
                int top = CoreUtils.dip2px(VideoPreviewActivity.this, 24);
                if (videoView.getVideoWidth() > videoView.getVideoHeight()) {
                    //横向视频的顶部边距
                    top = CoreUtils.dip2px(VideoPreviewActivity.this, 150);
                }
                // The cast requires the confirm button to sit inside a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) sureButton.getLayoutParams();
                layoutParams.setMargins(padding, top, padding, padding);
                sureButton.setLayoutParams(layoutParams);
            }
        });
        videoView.setOnClickListener(clickListener);
    }

    public final void initDuration(int time) {
        if (playStateView.getVisibility() != View.VISIBLE) {
            playStateView.setVisibility(View.VISIBLE);
        }
        // Called on every prepare. It rewinds, sets the seek bar's maximum to the duration, and
        // starts playback on its own.
        seekToPosition(0);
        durationText.setText(formatTime(time));
        seekBar.setMax(time);
        // The position label is reset to zero only when no saved position is waiting for onResume.
        if (resumePosition == -1) {
            currentPosText.setText(formatTime(0));
        }

        startPlayback();
    }

    /**
     * Resets the starting play position
     */
    private void resetProgress() {
        // On completion the preview rewinds to the start and shows the play icon, without
        // restarting playback.
        seekToPosition(0);
        seekBar.setProgress(0);
        playStateView.setImageResource(R.drawable.vepub_btn_play);
        playStateView.setVisibility(View.VISIBLE);
        currentPosText.setText(DateTimeUtils.formatDuration(0, false, true));
    }

    private void seekToPosition(int position) {
        // Positions are kept in milliseconds in this class and converted with ms2s before reaching
        // the player.
        videoView.seekTo(Utils.ms2s(position));
    }

    private void startPlayback() {
        videoView.start();
        playStateView.setImageResource(R.drawable.vepub_btn_pause);
        // The icon fades out, then becomes invisible, while playback runs.
        Animation animation = AnimationUtils.loadAnimation(this,
                android.R.anim.fade_out);
        playStateView.setAnimation(animation);
        playStateView.setVisibility(View.INVISIBLE);
    }

    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * 记录是否正在播放
         */
        public boolean wasPlaying;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue,
                                      boolean fromUser) {
            // Seeks on every move the user makes while dragging. Programmatic updates from the
            // position callback are ignored, which keeps them from seeking in a loop.
            if (fromUser) {
                seekPreview(progressValue);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            wasPlaying = videoView.isPlaying();
            if (wasPlaying) {
                pausePlayback();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progValue = seekBar.getProgress();
            // Seeks once more to the final thumb position before playback resumes.
            seekPreview(progValue);
            if (wasPlaying) {
                startPlayback();
            }
        }

        public final void seekPreview(int value) {
            currentPosText.setText(DateTimeUtils.formatDuration(value, false, true));
            videoView.seekTo(Utils.ms2s(value));
        }

    };
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            clickView(view);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is stopped and cleaned up before the VirtualVideo is released, and both are
        // nulled so the null checks in the other callbacks skip them.
        if (videoView != null) {
            videoView.stop();
            videoView.cleanUp();
            videoView = null;
        }
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // Saves the position for onResume before pausing.
            resumePosition = videoView.getCurrentPosition();
            pausePlayback();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // A denial of any permission closes the screen and clears fromEditor. An empty result
            // array has nothing to deny, so the preview is built.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    showToast(R.string.permission_external_storage_error);
                    fromEditor = false;
                    finish();
                    return;
                }
            }
            buildPreview();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only when the saved position is greater than zero. A pause at the very start, or
        // no pause at all, leaves playback where it is.
        if (resumePosition > 0) {
            if (null != videoView) {
                seekToPosition(Utils.s2ms(resumePosition));
                resumePosition = -1;
                startPlayback();
            }
        }
    }

    private void buildPreview() {
        // Pauses and resets the VirtualVideo, so a rebuild starts from an empty project.
        pausePlayback();
        virtualVideo.reset();
        int size = pathList.size();
        for (int i = 0; i < size; i++) {
            Scene scene = VirtualVideo.createScene();
            try {
                scene.addMedia((String) pathList.get(i));
                virtualVideo.addScene(scene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        // An audio file is added as music only if it exists, so an audio-only preview has a music
        // track and no scenes.
        if (FileUtils.isExist(audioPath)) {
            try {
                virtualVideo.addMusic(BaseVirtual.createMusic(audioPath));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        try {
            // Building onto the view leads to the prepared callback, which sets the duration and
            // starts playback.
            virtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }
}
