/*
 * Drives a set of MusicPlayer2 instances, one per Music object compared by identity, from recorder
 * time and pause/resume events. seekAll is called with the current time. A prepared player's first
 * call only takes a timeline origin, and later calls start, pause or resynchronize it depending on
 * whether the elapsed offset lies inside its timeline window. onStateChanged pauses everything, or
 * on resume either restarts players or re-arms their origins. Every public method is synchronized
 * on the manager, so list changes and seeks do not interleave.
 */
package com.alvaza.recorder;

import recorder.request.EventListener;

import com.alvaza.Music;
import com.alvaza.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MusicPlayerManager implements EventListener {
    private final List<MusicPlayer2> players;
    private RecorderPreviewUtil previewUtil;

    public MusicPlayerManager() {
        players = new ArrayList<>();
    }

    public void setPreviewUtil(RecorderPreviewUtil previewUtil) {
        this.previewUtil = previewUtil;
    }

    private boolean paused;

    /**
     * Matches by reference rather than equals, and the player is reset and released before it is
     * removed.
     */
    public synchronized boolean removePlayer(Music music) {
        for (int index = 0; index < players.size() ; index++) {
            MusicPlayer2 player = players.get(index);
            if (player.getMusic() == music) {
                player.reset();
                player.release();
                players.remove(index);
                return true;
            }
        }
        return false;
    }

    /**
     * Only the origin flags are cleared. lastTimestamp is overwritten on the next seekAll only
     * when the source is not yet ready.
     */
    public synchronized void reset() {
        startTime = 0;
        paused = false;
        for (MusicPlayer2 player : players) {
            player.timelineStarted = false;
        }
    }

    /**
     * An already-added Music returns true without creating a second player. A failed prepare
     * releases the new player and returns false.
     */
    public synchronized boolean addPlayer(Music music) {
        for (MusicPlayer2 player : players) {
            if (player.getMusic() == music)
                return true;
        }
        MusicPlayer2 player = new MusicPlayer2();
        try {
            player.prepareMusic(music);
            players.add(player);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            player.reset();
            player.release();
        }
        return false;
    }

    public synchronized boolean clearPlayers() {
        if (players.size() > 0) {
            for (MusicPlayer2 player : players) {
                player.reset();
                player.release();
            }
            players.clear();
            return true;
        }
        return false;
    }

    public synchronized boolean isPlaying() {
        for (MusicPlayer2 player : players) {
            if (player.isPlaying())
                return true;
        }
        return false;
    }

    /**
     * The mix handle is the recorder only while audio is enabled, and null otherwise.
     */
    public synchronized void setRecorder(Recorder recorder) {
        for (MusicPlayer2 player : players) {
            player.setMixHandle(RecorderManager.getInstance().isAudioEnabled() ? recorder : null);
        }
    }

    private long startTime;

    /**
     * Example: with lastTimestamp 0, current time 7500, timeline start 2000, end unset and
     * duration 3000, the offset 7500 lies inside the window. The target position is (7500 - 2000)
     * % 3000 = 2500, and a looping player more than 1000 away from 2500 is seeked there.
     */
    public synchronized void seekAll(long currentUs) {
        if (paused) {
            return;
        }
        startTime = currentUs;
        int startOffset;
        for (MusicPlayer2 player : players) {
            if (!player.isPrepared()) {
                continue;
            }

            // The call that arms a player takes no playback step, so the player starts only on a
            // later call.
            if (!player.timelineStarted) {
                player.timelineStarted = true;
                player.setLooping(true);

                if (!RecorderManager.getInstance().isSourceReady()) {
                    player.lastTimestamp = currentUs;
                }
                continue;
            }

            startOffset = (int) (startTime - player.lastTimestamp);

            if (startOffset >= player.getTimelineStartMs() && startOffset <= player.getTimelineEndMs()) {
                int updateTime = (startOffset - player.getTimelineStartMs()) % player.getDuration();

                // Drift over 1000 triggers one seek, and looping is then switched off. No further
                // correction happens until timelineStarted is reset.
                if (player.isLooping()) {
                    int deviation = 1000;
                    if (Math.abs(player.getCurrentPosition() - updateTime) > deviation) {
                        Log.d("RecorderCore(Music)", "Player seek, current:" + player.getCurrentPosition() + ", update pts:" + updateTime);
                        player.seekTo(updateTime);
                        player.setLooping(false);
                    }
                }

                if (!player.isPlaying()) {
                    player.start();
                }
            } else {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        }
    }

    /**
     * Resume with time zeroes every origin and calls seekAll with the pending time, which only
     * re-arms the players. They start on the following seekAll.
     */
    @Override
    public synchronized void onStateChanged(boolean isPaused, boolean withTime) {
        this.paused = isPaused;

        if (isPaused) {
            for (RecordMediaPlayer player : players) {
                if (player.isPlaying()) {
                    player.pause();
                }
            }
        } else {
            if (withTime) {
                for (MusicPlayer2 player : players) {
                    player.timelineStarted = false;
                    player.lastTimestamp = 0;
                    startTime = 0;
                }
                seekAll(RecorderManager.getInstance().getPendingTime());
            } else {
                for (RecordMediaPlayer player : players) {
                    if (!player.isPlaying()) {
                        player.start();
                    }
                }
            }
        }
    }

    /**
     * Speeds are inverted, so a value of 2.0 plays music at 0.5.
     */
    @Override
    public synchronized void onValueChanged(double newValue) {
        for (MusicPlayer2 player : players) {
            player.setSpeed(1d / newValue);
        }
    }
}
