/*
 * Wraps RecordMediaPlayer for one Music item. prepareMusic loads the file, applies the mix factor
 * and trim range, and leaves the player paused after an asynchronous prepare. The timeline getters
 * turn the item's timeline bounds into the window within which MusicPlayerManager plays it.
 */
package com.alvaza.recorder;

import com.alvaza.Music;

import java.io.IOException;

/**
 * Player for one Music item. MusicPlayerManager drives timelineStarted and lastTimestamp.
 */
final class MusicPlayer2 extends RecordMediaPlayer {
    private Music music;

    boolean timelineStarted;

    /**
     * Each static hook returns null and is called with this player by one listener below, and its
     * return value is not used.
     */
    public static InfoHandler onPlayerError(MusicPlayer2 player) {
        return null;
    }

    public static PreparedHandler onPlayerPrepared(MusicPlayer2 player) {
        return null;
    }

    public static CompletionHandler onPlayerCompleted(MusicPlayer2 player) {
        return null;
    }

    public static ErrorHandler onPlayerInfo(MusicPlayer2 player) {
        return null;
    }

    public MusicPlayer2() {
        logTag = "RecorderCore(Music)";
        registerCallbacks();
    }

    private void registerCallbacks() {

        // Both boolean-returning listeners return false after calling their hook.
        super.setOnInfoListener(new OnInfoListener() {
            @Override
            public boolean onInfo(RecordMediaPlayer mp, int what, int extra) {
                onPlayerError(MusicPlayer2.this);
                return false;
            }
        });

        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(RecordMediaPlayer mp) {
                onPlayerPrepared(MusicPlayer2.this);
            }
        });

        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(RecordMediaPlayer mp) {
                onPlayerCompleted(MusicPlayer2.this);
            }
        });

        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(RecordMediaPlayer mp, int what, int extra) {
                onPlayerInfo(MusicPlayer2.this);
                return false;
            }
        });
    }

    @Override
    public final void release() {
        super.release();
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Scales the timeline end by 1000, so 12.5 gives 12500. A non-positive end becomes
     * Integer.MAX_VALUE, which leaves the window with no upper bound.
     */
    public int getTimelineEndMs() {
        int timelineEnd = (int) (music.getTimelineEnd() * 1000);
        if(timelineEnd <= 0){
            timelineEnd = Integer.MAX_VALUE;
        }
        return timelineEnd;
    }

    public int getTimelineStartMs() {
        return (int) (music.getTimelineStart() * 1000);
    }

    /**
     * The mix factor is divided by 100, so 80 becomes 0.8. An IOException from these steps
     * propagates, and MusicPlayerManager then resets and releases the player.
     */
    public MusicPlayer2 prepareMusic(Music music) throws IOException {
        this.music = music;
        setDataSource(music.getMusicPath());
        native_setMixFactor(music.getMixFactor() / 100f);
        setAutoRepeat(false);
        setTimeRange(music.getTrimStart(), music.getTrimEnd());
        prepareAsync();
        pause();
        return this;
    }

    public interface InfoHandler {
    }

    public interface PreparedHandler {
    }

    public interface CompletionHandler {
    }

    public interface ErrorHandler {
    }

}
