/*
 * Plays video only inside a trim window. start() kicks off a main-looper handler poll, first after
 * 10 ms and then every 30 ms, and the poll seeks back to trimStart whenever the position reaches
 * trimEnd. pause() and stopPlayback() cancel the poll. setTrim() stores the window and seeks to
 * its start. Volume is set on VideoView's own MediaPlayer, read through reflection.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.alvaza.base.lib.utils.LogUtil;

import java.lang.reflect.Field;

public class ExtVideoView extends VideoView {
    /**
     * Trim bounds in the millisecond units of getCurrentPosition and seekTo. Both are 0 until
     * setTrim runs, and then every poll finds cur >= trimEnd and seeks to 0.
     */
    public int trimStart, trimEnd;
    /**
     * A compile-time constant, so it can serve as the switch case label below.
     */
    public final int seekMessageWhat = 2;

    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case seekMessageWhat:
                    int cur = getCurrentPosition();
                    // Example: trimStart 1000, trimEnd 5000, cur 5012 seeks to 1000. The position
                    // can pass trimEnd by up to one poll interval before the jump.
                    if (cur >= trimEnd) {
                        seekTo(trimStart);
                    }
                    LogUtil.i("ExtVideoView", "handleMessage: " + cur + " " + trimStart + "<>" + trimEnd);
                    // The message reposts itself, so the loop runs until removeMessages in start,
                    // pause or stopPlayback ends it.
                    handler.sendEmptyMessageDelayed(seekMessageWhat, 30);
                    break;
            }
        }
    };

    /**
     * Sets the volume on the VideoView's internal MediaPlayer via reflection.
     */
    public final void setMediaPlayerVolume(float volume, Object self) {
        try {
            // Looked up on VideoView.class because getDeclaredField sees only fields declared by
            // that exact class. Any failure is caught and leaves the volume unchanged.
            Field vf = VideoView.class.getDeclaredField("mMediaPlayer");
            vf.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) vf.get(self);
            if (null != mediaPlayer) {
                mediaPlayer.setVolume(volume, volume);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ExtVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setZOrderOnTop(true);
        setZOrderMediaOverlay(true);
    }

    public void setVolume(float level) {
        setMediaPlayerVolume(level, this);
    }

    public void setTrim(int trimStart, int trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        seekTo(trimStart);
    }

    public void restart() {
        seekTo(trimStart);
        start();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        handler.removeMessages(seekMessageWhat);
    }

    @Override
    public void pause() {
        super.pause();
        LogUtil.i("ExtVideoView", "pause: " + this);
        handler.removeMessages(seekMessageWhat);
    }

    @Override
    public void start() {
        super.start();
        LogUtil.i("ExtVideoView", "start: " + this);
        // Clearing pending polls first keeps a single poll chain even when start is called
        // repeatedly.
        handler.removeMessages(seekMessageWhat);
        handler.sendEmptyMessageDelayed(seekMessageWhat, 10);
    }
}
