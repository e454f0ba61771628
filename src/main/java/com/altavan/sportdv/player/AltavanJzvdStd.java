/*
 * A JzvdStd video view that uses the library's standard layout, letterboxes the poster image and
 * relays preparing, playing, error and completion states to an optional OnPlaybackListener. When
 * the media engine class is JZMediaIjk, it shows and hides the loading spinner on ijk buffering
 * start and end info codes. It also skips the mobile-network prompt by starting the video straight
 * away, and reports a duration of 0 instead of failing when the engine cannot give one.
 */
package com.altavan.sportdv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import cn.jzvd.JzvdStd;
import cn.jzvd.R;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AltavanJzvdStd extends JzvdStd {

    public AltavanJzvdStd(Context context) {
        super(context);
    }

    public AltavanJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // FIT_CENTER keeps the whole poster visible, scaled to fit without cropping.
        posterImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }


    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
    }

    @Override
    public void setScreenFullscreen() {
        super.setScreenFullscreen();
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // Only for the ijk engine class; other engines leave the spinner to the base class.
        if (mediaInterfaceClass == JZMediaIjk.class) {
            switch (what) {
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    break;

                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    loadingProgressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();

    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);

    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();

    }

    /**
     * The listener is told before super updates state and UI, unlike the playing, error and
     * complete hooks, which notify after super.
     */
    @Override
    public void onStatePreparing() {
        if (playOnClickListener != null) {
            playOnClickListener.onPreparing();
        }
        super.onStatePreparing();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (playOnClickListener != null) {
            playOnClickListener.startPlaying();
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStateError() {
        super.onStateError();
        if (playOnClickListener != null) {
            playOnClickListener.onError();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        if (playOnClickListener != null) {
            playOnClickListener.onComplete();
        }
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();

    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();

    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();

    }

    @Override
    public void changeUiToPauseClear() {
        super.changeUiToPauseClear();

    }

    @Override
    public void changeUiToComplete() {
        super.changeUiToComplete();

    }

    @Override
    public void changeUiToError() {
        super.changeUiToError();

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    /**
     * Returns 0 when no media interface exists yet or the engine throws IllegalStateException
     * because it is not in a state to report duration.
     */
    @Override
    public long getDuration() {
        if (mediaInterface == null) return 0;
        try {
            return mediaInterface.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
    }

    /**
     * Sets the preparing state without starting the engine; in JzvdStd's argument order, the two
     * VISIBLE values show the loading spinner and the poster while the other controls are hidden.
     */
    public void showLoading() {
        state = STATE_PREPARING;
        setAllControlsVisiblity(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
    }

    /**
     * Returns false whatever super returned, so this view never reports the touch as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        super.onTouch(v, event);
        int id = v.getId();
        if (id == R.id.surface_container) {
            event.getAction();
        }
        return false;
    }

    /**
     * Holds a single listener; a later call replaces it, and null turns the relays off.
     */
    public void setOnPlaybackListener(OnPlaybackListener listener) {
        this.playOnClickListener = listener;
    }

    public interface OnPlaybackListener {
        void startPlaying();

        void onError();

        void onComplete();

        void onPreparing();
    }

    /**
     * Starts playback at once instead of showing the base class's mobile-network dialog.
     */
    @Override
    public void showWifiDialog() {
        startVideo();
    }

    @Override
    public void startVideo() {
        super.startVideo();
    }

    @Override
    public void onClickUiToggle() {
        super.onClickUiToggle();
    }

    /**
     * Optional; each relay checks it for null before calling it.
     */
    private OnPlaybackListener playOnClickListener;
}
