/*
 * Process-wide holder of one MusicPlayer that remembers the current path and the tag of the caller
 * that started it, and broadcasts play-state and progress to listeners stored by tag. play pauses
 * the same track while it is playing, resumes it when paused, or switches the player to a new
 * source. stopPlayer drops the player; release also clears every listener.
 */
package com.pelvovik.demo.music;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alvaza.MusicPlayer;

import java.util.HashMap;
import java.util.Map;

public class MusicManager {
    public volatile static MusicManager instance;
    public MusicPlayer player;
    public final HashMap<String, OnMusicPlayListener> listeners = new HashMap<>();
    public String currentPath;
    public String currentTag;

    /**
     * Double-checked locking; the volatile field means a thread that sees a non-null instance also
     * sees it fully built.
     */
    public static MusicManager getInstance() {
        if (null == instance) {
            synchronized (MusicManager.class) {
                if (null == instance) {
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

    public boolean isPlaying() {
        if (null != player) {
            return player.isPlaying();
        }
        return false;
    }

    /**
     * True only when both path and tag are non-empty, both match, and a player exists. After
     * stopPlayer the player is null, so this is false.
     */
    public boolean isCurrent(String tag, String path) {
        return (!TextUtils.isEmpty(currentPath) && !TextUtils.isEmpty(currentTag))
                && currentPath.equals(path)
                && currentTag.equals(tag)
                && null != player;
    }

    public void pause() {
        if (null != player) {
            player.pause();
            dispatchPlayState(false);
        }
    }

    /**
     * Cases: the current track playing is paused; a missing player is created and prepared, and
     * playback starts in the prepared callback; the current track paused is resumed; any other
     * track stops and resets the player, then prepares the new source. In every case except the
     * pause, the path and tag are recorded afterwards.
     */
    public void play(Context context, String tag, String path) {
        if (isCurrent(tag, path)) {
            if (isPlaying()) {
                pause();
                return;
            }
        }
        if (null == player) {
            player = new MusicPlayer(context);
            player.setOnPreparedListener(mp -> {
                mp.start();
                dispatchPlayState(true);
            });
            // On completion, pause dispatches a stopped state, so rows drop their playing
            // highlight.
            player.setOnCompletionListener(mp -> pause());
            player.setProgressListener((mp, progress) -> {
                dispatchProgress(progress);
            });
            player.setDataSource(path);
            player.build();
        } else if (isCurrent(tag, path)) {
            player.start();
            dispatchPlayState(true);
        } else {
            player.stop();
            player.reset();
            player.setDataSource(path);
            player.build();
        }
        this.currentPath = path;
        this.currentTag = tag;
    }

    public final void dispatchPlayState(boolean play) {
        if (null == player) return;
        // Map.forEach needs API 24, so older devices iterate the entry set instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            listeners.forEach((key, listener) -> listener.onPlayStateChanged(play));
        } else {
            for (Map.Entry<String, OnMusicPlayListener> entry : listeners.entrySet()) {
                entry.getValue().onPlayStateChanged(play);
            }
        }
    }

    public final void dispatchProgress(float progress) {
        if (null == player) return;
        // Progress is divided by the player's duration, so 30000 over 120000 gives 0.25. Every
        // listener gets the current tag and filters by it.
        float percent = progress / player.getDuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            listeners.forEach((key, listener) -> listener.onPlayProgress(currentTag, currentPath, percent));
        } else {
            for (Map.Entry<String, OnMusicPlayListener> entry : listeners.entrySet()) {
                entry.getValue().onPlayProgress(currentTag, currentPath, percent);
            }
        }
    }

    public void addListener(String tag, OnMusicPlayListener listener) {
        listeners.put(tag, listener);
    }

    public void release() {
        stopPlayer();
        listeners.clear();
    }


    /**
     * currentTag is kept, but with the player null and currentPath null, isCurrent stays false
     * until the next play.
     */
    public void stopPlayer() {
        if (null != player) {
            player.stop();
            player.release();
            player = null;
        }
        currentPath = null;
    }
}
