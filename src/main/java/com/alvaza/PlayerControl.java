/*
 * Playback contract implemented by VirtualAudio and used by MusicPlayer, with its listener types.
 * PlayerListener requires the prepared, completion and position callbacks and offers default error
 * and frame hooks. Its three-argument onPlayerError chains to the two-argument one, which returns
 * false, so a subclass may override either form.
 */
package com.alvaza;

import android.graphics.Bitmap;

public interface PlayerControl {

    abstract class PlayerListener {
        public abstract void onPlayerPrepared();

        public abstract void onPlayerCompletion();

        public abstract void onGetCurrentPosition(float currentPos);

        public boolean onPlayerError(int what, int extra) {
            return false;
        }

        public boolean onPlayerError(int what, int extra, String info) {
            return onPlayerError(what, extra);
        }

        public void onFrame(Bitmap fImg) {

        }
    }

    interface OnInfoListener {
        int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;

        boolean onInfo(int what, int extra, Object info);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(float pos);
    }

    void build();

    float getCurrentPosition();

    float getDuration();

    boolean isPlaying();

    void pause();

    void reset();


    void seekTo(float pos);

    void setOnInfoListener(OnInfoListener onInfoListener);

    void setOnPlaybackListener(PlayerListener playbackListener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void start();

    void start(float startTime);

    void stop();


}
