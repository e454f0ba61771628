/*
 * Shows a full-screen preview of one media item: video and images play through a VirtualVideo
 * scene in a VirtualVideoView, and audio plays through a VirtualAudio player. onCreate reads the
 * launch Intent, calls initViews to bind widgets, chooses image, audio or video mode, builds the
 * matching player and sets the share path. Any failure to load or build the media finishes the
 * activity. For video, most user actions and lifecycle callbacks go through startPlayback and
 * pausePlayback, which keep the player and the state button in step. Player and seek listeners
 * reach the activity's fields through the public static accessors at the end of the class, and
 * onPause and onResume use savedPosition to carry the play position across a pause.
 */
package com.pelvovik.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.ShareHelper;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.helper.UriUtils;

import java.io.File;

@SuppressLint("HandlerLeak")
public class VideoPreviewActivity extends BaseActivity {

    /**
     * Puts the path in the "action_path" extra; passing isVedioPreview as true makes onCreate hide
     * the more, share and confirm controls and show the preview title.
     */
    public static void startActivityForPreview(Context context, String actionPath, boolean isVedioPreview) {
        Intent mIntent = new Intent(context, VideoPreviewActivity.class);
        mIntent.putExtra("action_path", actionPath);
        mIntent.putExtra("video_preview", isVedioPreview);
        context.startActivity(mIntent);
    }

    /**
     * 暂停时保存的播放位置，-1 表示没有保存
     */
    public int savedPosition = -1;
    /**
     * 预览控件
     */
    public PreviewFrameLayout previewLayout;
    /**
     * 当前播放位置
     */
    public TextView currentPosView;
    /**
     * 总播放时间
     */
    public TextView durationView;
    /**
     * 进度条
     */
    public ExtSeekBar2 seekBar;
    /**
     * 确定按钮
     */
    public TextView sureView;
    /**
     * 播放暂停按钮
     */
    public ImageView playerStateView;

    /**
     * virtualVideo is created on every onCreate but is built into videoView only for non-audio
     * media; virtualAudio is created only for audio, so it stays null for video and images.
     */
    public VirtualVideo virtualVideo;
    public VirtualVideoView videoView;
    public VirtualAudio virtualAudio;
    /**
     * 是否为音频文件
     */
    public boolean isAudio = false;
    /**
     * 是否为图片
     */
    public boolean isImage = false;
    /**
     * 获取保存的当前播放的位置
     */
    public static int getSavedPosition(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.savedPosition;
    }
    /**
     * 界面传入的文件路径
     */
    public String actionPath;

    /**
     * Gets its path in onCreate: actionPath for audio, otherwise the media path of the scene's
     * first item.
     */
    public ShareHelper shareHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewCast or initViews lookup below.
        setContentView(R.layout.activity_video_prieview);
        shareHelper = new ShareHelper(this);
        Uri uri = null;
        Intent intent = getIntent();
        // A VIEW intent carries the media as its data Uri and leaves actionPath null; any other
        // launch passes a path in "action_path".
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            uri = intent.getData();
        } else {
            actionPath = intent.getStringExtra("action_path");
        }
        isImage = intent.getBooleanExtra("image", false);
        boolean isVedioPreview = intent.getBooleanExtra("video_preview", false);
        // Preview mode hides the more, share and confirm controls so only playback remains.
        if (isVedioPreview)
        {
            findViewCast(R.id.rlMore).setVisibility(View.GONE);
            findViewCast(R.id.shareLayout).setVisibility(View.GONE);
            findViewCast(R.id.tvSure).setVisibility(View.GONE);
            TextView tvTitle = (TextView) findViewCast(R.id.tvTitle);
            tvTitle.setText(getString(R.string.priview_title));
        }

        // "no_draft" defaults to true, so the album titles apply only when a caller explicitly
        // passes false.
        if (!intent.getBooleanExtra("no_draft", true)) {
            TextView tvTitle = (TextView) findViewCast(R.id.tvTitle);
            tvTitle.setText(getString(R.string.vemultitrack_preview_titles_album));
            TextView tvShare = (TextView) findViewCast(R.id.tvMoreTitle);
            tvShare.setText(getString(R.string.vemultitrack_preview_share_new));
        }
        // Must run before anything below touches playerStateView, videoView or the other widgets.
        initViews();
        String path = UriUtils.getPath(this, actionPath);
        // The suffix test is case-sensitive: "a.png" and "a.jpg" switch to image mode and hide the
        // play button, but "a.PNG" does not; the "image" extra can force image mode either way.
        if (isImage || getPathSuffix(path).equals("png") || getPathSuffix(path).equals("jpg")) {
            isImage = true;
            playerStateView.setVisibility(View.GONE);
        }

        virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        // A Uri is added by its string form, and a failure here closes the activity.
        if (uri != null) {
            try {
                MediaObject mediaObject = new MediaObject(this, uri.toString());
                mediaObject.setClearImageDefaultAnimation(true);
                scene.addMedia(mediaObject);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                finish();
                return;
            }
        } else if (!TextUtils.isEmpty(actionPath)) {
            String type = getMimeType(actionPath);
            if (type.contains("audio")) {
                isAudio = true;
                try {
                    virtualAudio = new VirtualAudio(this);
                    virtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {

                        @Override
                        public void onPlayerCompletion() {
                            // Completion only pauses and resets the button; the audio position is
                            // not rewound here.
                            pausePlayback();
                        }

                        @Override
                        public void onGetCurrentPosition(float v) {
                        }

                        @Override
                        public void onPlayerPrepared() {
                        }
                    });
                    virtualAudio.addMusic(new Music(actionPath));
                    // Prepares the audio without starting it; playback begins only when the user
                    // taps.
                    virtualAudio.build();
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    finish();
                    return;
                }

            } else {
                try {
                    MediaObject mediaObject = new MediaObject(this, actionPath);
                    mediaObject.setClearImageDefaultAnimation(true);
                    scene.addMedia(mediaObject);
                } catch (InvalidArgumentException e) {
                    // A bad path only logs here; the empty-scene check below then finishes the
                    // activity.
                    e.printStackTrace();
                }
            }

        }

        if (isAudio) {
            shareHelper.setSharePath(actionPath);
        } else {
            if (scene.getAllMedia().size() == 0) {
                finish();
                return;
            }
            virtualVideo.addScene(scene);

            videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onGetCurrentPosition(float v) {
                    // The reported position is converted with Utils.floatToMillis into the same
                    // unit as the seek bar max set in onPlayerPrepared.
                    int duration = Utils.floatToMillis(v);
                    getSeekBar(VideoPreviewActivity.this).setProgress(duration);
                    getCurrentPosView(VideoPreviewActivity.this).setText(formatTime(duration));
                }

                @Override
                public void onPlayerPrepared() {
                    // Sides and bottom get 24dp; the top gets 150dp only for landscape media (e.g.
                    // 1920x1080) and 24dp otherwise, square media included.
                    int base = CoreUtils.dip2px(VideoPreviewActivity.this, 24);
                    int base2 = CoreUtils.dip2px(VideoPreviewActivity.this, 24);
                    int full = 0;
                    if (getVideoView(VideoPreviewActivity.this).getVideoWidth() > getVideoView(VideoPreviewActivity.this).getVideoHeight()) {
                        full = CoreUtils.dip2px(VideoPreviewActivity.this, 150);
                    } else {
                        full = base;
                    }
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getSureView(VideoPreviewActivity.this).getLayoutParams();
                    params.setMargins(base2, full, base2, base2);
                    getSureView(VideoPreviewActivity.this).setLayoutParams(params);
                    // Shows the play button once the media is prepared, unless in image mode or
                    // the path ends in png.
                    if (!isImage(VideoPreviewActivity.this) && getPlayerStateView(VideoPreviewActivity.this).getVisibility() != View.VISIBLE && !getPathSuffix(getActionPath(VideoPreviewActivity.this)).equals("png")) {
                        getPlayerStateView(VideoPreviewActivity.this).setVisibility(View.VISIBLE);
                    }
                    // -1 means onPause has stored no position, so this counts as the first
                    // preparation; only then are the labels, seek bar max and aspect ratio set.
                    if (getSavedPosition(VideoPreviewActivity.this) == -1) {
                        getCurrentPosView(VideoPreviewActivity.this).setText(formatTime(0));
                        int duration = MiscUtils.s2ms(getVideoView(VideoPreviewActivity.this).getDuration());
                        getDurationView(VideoPreviewActivity.this).setText(formatTime(duration));
                        getSeekBar(VideoPreviewActivity.this).setMax(duration);
                        applyVideoAspectRatio(VideoPreviewActivity.this, getVideoView(VideoPreviewActivity.this).getVideoWidth(), getVideoView(VideoPreviewActivity.this).getVideoHeight());
                    }
                    if (!isImage(VideoPreviewActivity.this)) {
                        // Autoplays non-image media 100 ms after preparation; images are never
                        // started.
                        getVideoView(VideoPreviewActivity.this).postDelayed(() -> resumePlayback(VideoPreviewActivity.this), 100);
                    }
                }

                @Override
                public boolean onPlayerError(int what, int extra) {
                    // Shows an alert, leaves through onBackPressed, and returns false to the
                    // player.
                    Utils.showAlertResId(VideoPreviewActivity.this, R.string.preview_error);
                    onBackPressed();
                    return false;
                }

                @Override
                public void onPlayerCompletion() {
                    onPlaybackCompleted(VideoPreviewActivity.this);
                }
            });

            // The size check above guarantees at least one media item in the scene.
            String url = scene.getAllMedia().get(0).getMediaPath();
            shareHelper.setSharePath(url);

            try {
                // Attaches the scene to videoView, which later fires onPlayerPrepared; a failure
                // closes the activity.
                virtualVideo.build(videoView);
            } catch (InvalidStateException e) {
                e.printStackTrace();
                finish();
                return;
            }
        }

        // Audio mode sets the audio title on both the title and the more/share label, overriding
        // any title set earlier.
        if (isAudio) {
            TextView tvTitle = (TextView) findViewCast(R.id.tvTitle);
            tvTitle.setText(getString(R.string.vemultitrack_preview_audio_titles));
            TextView tvShare = (TextView) findViewCast(R.id.tvMoreTitle);
            tvShare.setText(getString(R.string.vemultitrack_preview_audio_titles));
        }


    }

    /**
     * 开始播放
     */
    private void startPlayback() {
        // While playing, the button shows the pause icon, then fades out and becomes invisible so
        // it doesn't cover the media.
        playerStateView.setImageResource(R.drawable.btn_pause);
        if (isAudio) {
            virtualAudio.start();
        } else {
            videoView.start();
        }
        Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
        playerStateView.setAnimation(fadeOut);
        playerStateView.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置预览控件的宽高比
     */
    private void setVideoAspectRatio(int width, int height) {
        // For 1920x1080 the ratio is 1920/1080 ≈ 1.78; a zero or negative size falls back to 4:3.
        if (previewLayout != null) {
            if (width > 0 && height > 0)
                previewLayout.setAspectRatio((float) width * 1.0f / (float) height);
            else
                previewLayout.setAspectRatio(4.0 / 3);
        }
    }

    @Override
    public void clickView(View v) {
        // In audio mode only the icon changes and the button's visibility is left as it is, unlike
        // the video branch through startPlayback and pausePlayback.
        if (isAudio) {
            if (virtualAudio.isPlaying()) {
                virtualAudio.pause();
                playerStateView.setImageResource(R.drawable.btn_play);
            } else {
                virtualAudio.start();
                playerStateView.setImageResource(R.drawable.btn_pause);
            }
        } else {
            if (videoView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Pauses only a player that is playing, then always shows the play icon; a null actionPath
     * from a Uri launch gives an empty suffix, so the button is shown.
     */
    private void pausePlayback() {
        if (isAudio) {
            if (virtualAudio.isPlaying()) {
                virtualAudio.pause();
            }
        } else {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
        playerStateView.setImageResource(R.drawable.btn_play);
        if (!isImage && !getPathSuffix(actionPath).equals("png")) {
            playerStateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 播放完成后回到起始位置
     */
    private void resetPlayback() {
        // Runs when the video completes: rewinds the player, seek bar and position label to 0 and
        // shows the play state without restarting.
        seekToPosition(0);
        seekBar.setProgress(0);
        playerStateView.setImageResource(R.drawable.btn_play);
        if (!isImage && !getPathSuffix(actionPath).equals("png")) {
            playerStateView.setVisibility(View.VISIBLE);
        }
        currentPosView.setText(formatTime(0));
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Both the back button and the confirm text leave through onBackPressed, which pauses
        // video first.
        findViewById(R.id.btnLeft).setOnClickListener(view -> onBackPressed());
        sureView = (TextView) findViewCast(R.id.tvSure);
        sureView.setOnClickListener(view -> onBackPressed());
        previewLayout = (PreviewFrameLayout) findViewById(R.id.rlPreview);
        currentPosView = (TextView) findViewById(R.id.tvEditorCurrentPos);
        durationView = (TextView) findViewById(R.id.tvEditorDuration);
        seekBar = (ExtSeekBar2) findViewById(R.id.sbEditor);
        playerStateView = (ImageView) findViewById(R.id.ivPlayerState);
        videoView = (VirtualVideoView) findViewById(R.id.vvPriview);
        previewLayout.setClickable(true);
        // Tapping the preview area toggles playback; in image mode nothing starts.
        previewLayout.setOnClickListener(view -> {

            if (isAudio) {
                if (virtualAudio.isPlaying()) {
                    virtualAudio.pause();
                    playerStateView.setImageResource(R.drawable.btn_play);
                } else {
                    virtualAudio.start();
                    playerStateView.setImageResource(R.drawable.btn_pause);
                }
            } else {
                if (videoView.isPlaying()) {
                    pausePlayback();
                } else {
                    if (!isImage) {
                        startPlayback();
                    }
                }
            }
        });
        seekBar.setHidePrompt();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remembers whether video was playing when the drag began, so playback resumes on
            // release only in that case.
            boolean wasPlayingBeforeSeek;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updates from onGetCurrentPosition arrive with fromUser
                // false and must not seek the player onto its own position.
                if (fromUser) {
                    getCurrentPosView(VideoPreviewActivity.this).setText(formatTime(progress));
                    seekVideoTo(VideoPreviewActivity.this, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                VirtualVideoView videoView = getVideoView(VideoPreviewActivity.this);
                if (videoView.isPlaying()) {
                    pausePlaybackFromListener(VideoPreviewActivity.this);
                    wasPlayingBeforeSeek = true;
                } else {
                    wasPlayingBeforeSeek = false;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (wasPlayingBeforeSeek) {
                    resumePlayback(VideoPreviewActivity.this);
                }
            }
        });
        // A placeholder max of 100 until onPlayerPrepared sets the real duration.
        seekBar.setMax(100);
    }

    /**
     * 跳转视频播放进度
     *
     * @param msec 进度
     */
    private void seekToPosition(int msec) {
        // Seek bar values are converted with Utils.intMillisToSeconds before reaching the player,
        // the reverse of the floatToMillis conversion used for reported positions.
        videoView.seekTo(Utils.intMillisToSeconds(msec));
    }

    @Override
    public void onBackPressed() {
        // videoView is null after onDestroy, hence the check before pausing.
        if (videoView != null && videoView.isPlaying()) {
            pausePlayback();
        }
        super.onBackPressed();
    }

    /**
     * These static helpers let the anonymous listeners reach private methods and fields through an
     * explicit activity instance.
     */
    public static void pausePlaybackFromListener(VideoPreviewActivity videoPreviewActivity) {
        videoPreviewActivity.pausePlayback();
    }

    public static VirtualVideoView getVideoView(VideoPreviewActivity context) {
        return context.videoView;
    }

    public static void applyVideoAspectRatio(VideoPreviewActivity context, int width, int height) {
        context.setVideoAspectRatio(width, height);
    }

    public static void resumePlayback(VideoPreviewActivity context) {
        context.startPlayback();
    }

    public static void seekVideoTo(VideoPreviewActivity context, int msec) {
        context.seekToPosition(msec);
    }

    /**
     * 播放完成
     */
    public static void onPlaybackCompleted(VideoPreviewActivity videoPreviewActivity) {
        videoPreviewActivity.resetPlayback();
    }

    public static TextView getSureView(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.sureView;
    }

    public static TextView getCurrentPosView(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.currentPosView;
    }

    public static TextView getDurationView(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.durationView;
    }

    public static ExtSeekBar2 getSeekBar(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.seekBar;
    }

    public static boolean isImage(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.isImage;
    }

    public static ImageView getPlayerStateView(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.playerStateView;
    }

    public static String getActionPath(VideoPreviewActivity videoPreviewActivity) {
        return videoPreviewActivity.actionPath;
    }

    /**
     * 获取文件名后缀
     */
    public static String getFileSuffix(File file) {
        // "clip.mp4" gives "mp4" and "a.tar.gz" gives "gz"; ".hidden" (dot at 0) and "name." (dot
        // last) both give "".
        String fullName = file.getName();
        String prefixName = "";
        int dot = fullName.lastIndexOf(".");
        if ((dot > 0) && (dot < (fullName.length() - 1))) {
            prefixName = fullName.substring(dot + 1);
        }
        return prefixName;
    }

    /**
     * 获取文件名后缀
     */
    public static String getPathSuffix(String path) {
        // A null path, such as when the media came as a Uri, has no suffix.
        if (path == null) {
            return "";
        }
        File file = new File(path);
        return getFileSuffix(file);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each released player is set to null so the null checks in onBackPressed, onPause and
        // onResume skip it afterwards.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        if (this.virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        if (this.virtualAudio != null) {
            this.virtualAudio.cleanUp();
            this.virtualAudio = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            // initViews always binds videoView, so the position is stored even in audio mode; a
            // stored 0 is never resumed, and any value other than -1 makes a later
            // onPlayerPrepared skip the duration setup.
            savedPosition = Utils.floatToMillis(videoView.getCurrentPosition());
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a positive saved position restarts playback; resetting to -1 marks that no position
        // is pending.
        if (savedPosition > 0 && videoView != null) {
            seekToPosition(savedPosition);
            savedPosition = -1;
            startPlayback();
        }
    }

    public final String getMimeType(String path) {
        String mimeType = null;
        if (UriUtils.isUri(path)) {
            mimeType = this.getContentResolver().getType(Uri.parse(path));
            path = UriUtils.getPath(this, path);
            if (path == null)
                return "*/*";
        }
        // When a suffix is found, its extension lookup replaces any resolver type, even if that
        // lookup returns null.
        String suffix = FileUtils.getSuffix(path);

        if (suffix != null)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        if (mimeType == null) {
            // Second attempt: take the extension from the path read as a URL.
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mimeType == null) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();

            try {
                retr.setDataSource(path);
                mimeType = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
                return "*/*";
            } finally {
                try {
                    retr.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (mimeType != null) {
            return mimeType;
        }
        return "*/*";
    }

}
