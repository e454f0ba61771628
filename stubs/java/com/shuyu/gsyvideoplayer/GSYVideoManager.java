/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), which Maven Central does not serve: a plain
 * player on android.media.MediaPlayer with the members the app calls, written from its callers.
 */
package com.shuyu.gsyvideoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.shuyu.gsyvideoplayer.listener.GSYMediaPlayerListener;
import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The one shared player: which view shows it (listener), its list tag and position, and the MediaPlayer. */
public class GSYVideoManager {
    private static GSYVideoManager videoManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private WeakReference<GSYMediaPlayerListener> listener;
    private WeakReference<GSYMediaPlayerListener> lastListener;
    private List<VideoOptionModel> optionModelList = new ArrayList<>();
    private String playTag = "";
    private int playPosition = -22;
    private boolean prepared;

    public static synchronized GSYVideoManager instance() {
        if (videoManager == null) {
            videoManager = new GSYVideoManager();
        }
        return videoManager;
    }

    public GSYMediaPlayerListener listener() {
        return listener == null ? null : listener.get();
    }

    public GSYMediaPlayerListener lastListener() {
        return lastListener == null ? null : lastListener.get();
    }

    public void setListener(GSYMediaPlayerListener listener) {
        this.listener = listener == null ? null : new WeakReference<>(listener);
    }

    public void setLastListener(GSYMediaPlayerListener lastListener) {
        this.lastListener = lastListener == null ? null : new WeakReference<>(lastListener);
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * The list is only kept for getOptionModelList; nothing in this stub hands these options to
     * the MediaPlayer, while GSYVideoPlayer passes them to its player before it prepares.
     */
    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    /** Starts preparing the URL; the listener hears onPrepared, onAutoCompletion or onError. */
    public void prepare(String url, boolean looping, float speed) {
        // The speed argument is never used here, while GSYVideoPlayer applies the requested
        // playback speed to its player.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        prepared = false;
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnPreparedListener(mp -> {
                prepared = true;
                GSYMediaPlayerListener l = listener();
                if (l != null) l.onPrepared();
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                GSYMediaPlayerListener l = listener();
                if (l != null) l.onAutoCompletion();
            });
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                GSYMediaPlayerListener l = listener();
                if (l != null) l.onError(what, extra);
                return true;
            });
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
                GSYMediaPlayerListener l = listener();
                if (l != null) l.onBufferingUpdate(percent);
            });
            mediaPlayer.setOnSeekCompleteListener(mp -> {
                GSYMediaPlayerListener l = listener();
                if (l != null) l.onSeekComplete();
            });
            mediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
                GSYMediaPlayerListener l = listener();
                if (l != null) l.onVideoSizeChanged();
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            mainHandler.post(() -> {
                GSYMediaPlayerListener l = listener();
                if (l != null) l.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            });
        }
    }

    public void setDisplay(Surface surface) {
        if (mediaPlayer != null && surface != null && surface.isValid()) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void releaseSurface(Surface surface) {
        if (surface != null) surface.release();
    }

    public void start() {
        if (mediaPlayer != null && prepared) mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) mediaPlayer.pause();
    }

    public void seekTo(long time) {
        if (mediaPlayer != null && prepared) mediaPlayer.seekTo((int) time);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getVideoWidth() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mediaPlayer != null && prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    /** Stops the shared player and returns every view that showed it to its normal state. */
    public static void releaseAllVideos() {
        GSYVideoManager manager = instance();
        GSYMediaPlayerListener l = manager.listener();
        if (l != null) l.onCompletion();
        manager.releaseMediaPlayer();
        manager.setListener(null);
        manager.setPlayTag("");
        manager.setPlayPosition(-22);
    }

    public static void onPause() {
        GSYMediaPlayerListener l = instance().listener();
        if (l != null) l.onVideoPause();
    }

    public static void onResume() {
        GSYMediaPlayerListener l = instance().listener();
        if (l != null) l.onVideoResume();
    }

    public static void onResume(boolean seek) {
        GSYMediaPlayerListener l = instance().listener();
        if (l != null) l.onVideoResume(seek);
    }

    /** Whether the activity shows a full-screen player now. */
    public static boolean isFullState(Activity activity) {
        if (activity == null) return false;
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content != null && content.findViewById(GSYVideoView.FULLSCREEN_ID) != null;
    }

    /** Leaves a full-screen player if one shows; true when it did. */
    public static boolean backFromWindowFull(Context context) {
        Activity activity = CommonUtil.scanForActivity(context);
        if (activity == null) return false;
        ViewGroup content = activity.findViewById(android.R.id.content);
        View full = content == null ? null : content.findViewById(GSYVideoView.FULLSCREEN_ID);
        if (full == null) return false;
        GSYMediaPlayerListener l = instance().lastListener();
        if (l != null) {
            l.onBackFullscreen();
        } else if (full instanceof GSYMediaPlayerListener) {
            ((GSYMediaPlayerListener) full).onBackFullscreen();
        }
        return true;
    }
}
