/*
 * Live-preview player view built on the Jzvd standard player. It cuts the standard controls down
 * to the loading spinner, clears its background and makes the texture view non-opaque so content
 * behind it shows through. Several overrides return 0 or false, or do nothing, while no media
 * interface is set. Once prepared with one of four ijk-based live media types, it polls player
 * info every two seconds until reset. stopPlay either releases at once when playing or sets
 * bWaitStop so onStatePlaying releases later. Reset then notifies the stop listener once and
 * clears it. OnPlayerListener receives playing, completion and error events.
 */
package com.altavan.sportdv.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;
import cn.jzvd.R;

import com.altavan.commlib.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class AltavanLiveJzvdStd extends JzvdStd {

    private Handler mHandler;
    /**
     * Handle of the two-second info poller from showPlayInfo. It is disposed before a new poll
     * starts and in reset, so this view runs at most one poller.
     */
    private Disposable subscribe;
    private TextView tvMsg;
    private OnPlayerListener mOnPlayerListener;
    /**
     * One-shot stop callback stored by stopPlay and cleared by reset after it fires.
     */
    private OnStopListener onStopListener;

    public AltavanLiveJzvdStd(Context context) {
        super(context);
    }

    /**
     * Set by stopPlay when nothing is playing yet. onStatePlaying then releases instead of
     * reporting playing. Reset clears it only when a stop listener was present.
     */
    boolean bWaitStop;

    public AltavanLiveJzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        // Must run before the lines below, which read the first child and bottomProgressBar.
        // getChildAt(0) yields null, and the call throws, if there are no children.
        super.init(context);
        mHandler = new Handler();
        LogUtil.logVerboseWithTag("JZVD", "getChild Count " + getChildCount());
        getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
        bottomProgressBar.setVisibility(GONE);

        tvMsg = new TextView(getContext());
        tvMsg.setPadding(10, 50, 0, 0);
        tvMsg.setTextColor(Color.WHITE);
        this.addView(tvMsg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    public void setRotationPreview(int rotate) {
        if (mediaInterface != null && mediaInterface instanceof JZMediaICatchPreview) {
            JZMediaICatchPreview mp = (JZMediaICatchPreview) mediaInterface;
            mp.setRotatePreview(rotate);
        }
    }

    @Override
    public void onClickUiToggle() {
        // Taps that toggle the controls are ignored until a data source is set.
        if (jzDataSource != null) {
            super.onClickUiToggle();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no media interface exists, so the base click handling never
        // runs without one.
        if (mediaInterface == null) {
            return;
        }
        super.onClick(v);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only these two preview media types get the configuration change passed on; any other
        // type gets just the base handling.
        if (mediaInterface instanceof JZMediaXdvPreview) {
            ((JZMediaXdvPreview) mediaInterface).onConfigurationChanged(newConfig);
        } else if (mediaInterface instanceof JZMediaXdvV3Preview) {
            ((JZMediaXdvV3Preview) mediaInterface).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public long getCurrentPositionWhenPlaying() {
        // Returns 0 instead of reaching the base call while nothing is attached; getDuration below
        // uses the same guard.
        if (mediaInterface != null) {
            return super.getCurrentPositionWhenPlaying();
        }
        return 0L;
    }

    @Override
    public long getDuration() {
        if (mediaInterface != null) {
            return super.getDuration();
        }
        return 0L;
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
    public void startVideo() {
        super.startVideo();
    }

    @Override
    public void showWifiDialog() {
        // Calls startVideo directly, so this override shows no dialog.
        startVideo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false without calling super, so none of the base touch handling runs and the
        // listener does not consume the event.
        return false;
    }

    @Override
    public void changeUiToNormal() {
        super.changeUiToNormal();
    }

    @Override
    public void changeUiToPreparing() {
        super.changeUiToPreparing();
    }

    @Override
    public void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
    }

    @Override
    public void changeUiToPauseShow() {
        super.changeUiToPauseShow();
    }

    @Override
    public void changeUiToPlayingClear() {
        super.changeUiToPlayingClear();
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
    public void onStateNormal() {
        super.onStateNormal();
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        // A pending stop fires as soon as playback begins, and the playing callback is skipped. If
        // bWaitStop is set but no stop listener is present, the normal callback runs instead.
        if (bWaitStop && onStopListener != null) {
            LogUtil.logVerbose("加载完成,停止播放");
            Jzvd.releaseAllVideos();
        } else {
            if (mOnPlayerListener != null) {
                mOnPlayerListener.onPlaying();
            }
        }
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
    }

    @Override
    public void onStateError() {
        super.onStateError();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onAutoCompletion();
        }
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
    }

    @Override
    public void dissmissControlView() {
        // Hides controls only in active states; in normal, error or auto-complete they are left as
        // they are.
        if (state != STATE_NORMAL
                && state != STATE_ERROR
                && state != STATE_AUTO_COMPLETE) {
            // Posted so the visibility changes run on the view's UI thread queue, whatever thread
            // called this.
            post(new Runnable() {
                @Override
                public void run() {
                    bottomContainer.setVisibility(View.INVISIBLE);
                    topContainer.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.INVISIBLE);
                    if (clarityPopWindow != null) {
                        clarityPopWindow.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Starts the info poller once media is prepared; showPlayInfo returns at once for types it
        // does not poll.
        showPlayInfo();
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        // Every argument except loadingPro is ignored and these controls are forced GONE. For
        // example, showLoading asks for a VISIBLE thumbnail, yet the poster stays hidden.
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);

        // Changes the spinner only when its visibility actually differs.
        if (loadingPro != loadingProgressBar.getVisibility()) {
            loadingProgressBar.setVisibility(loadingPro);
        }

        posterImageView.setVisibility(View.GONE);
        bottomProgressBar.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        if (mOnPlayerListener != null) {
            mOnPlayerListener.onError(what, extra);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        super.onVideoSizeChanged(width, height);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public void updateStartImage() {
        replayTextView.setVisibility(View.GONE);
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void addTextureView() {

        super.addTextureView();

        // Non-opaque, so with the transparent first child set in init, what lies behind the view
        // shows through.
        textureView.setOpaque(false);
    }

    @Override
    public void autoFullscreen(float x) {
        super.autoFullscreen(x);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnPlayerListener(OnPlayerListener onPlayerListener) {
        mOnPlayerListener = onPlayerListener;
    }

    public interface OnPlayerListener {
        void onPlaying();

        void onAutoCompletion();

        void onError(int what, int extra);
    }

    public void showLoading() {
        setAllControlsVisiblity(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View
                .GONE, View.GONE);
    }

    public void showPlayInfo() {
        // ijkplayer

        if (mediaInterface instanceof JZMediaV77IjkLive
                || mediaInterface instanceof JZMediaV77IjkLive2
                || mediaInterface instanceof JZMediaHisiIjkLive
                || mediaInterface instanceof JZMediaIjkMstart8816Live) {

        } else {
            return;
        }

        // Disposes a running poller so repeated onPrepared calls do not stack subscriptions.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }

        // poll the player info every 2 seconds on the main thread
        subscribe = Observable.interval(0, 2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    // Ticks arrive at 0 s, 2 s, 4 s and so on, on the main thread. mediaInterface
                    // is re-read each tick, so a tick does nothing once it holds another type.
                    @Override
                    public void accept(Long aLong) throws Exception {

                        if (mediaInterface instanceof JZMediaV77IjkLive2) {
                            ((JZMediaV77IjkLive2) mediaInterface).getPlayerInfo();
                        }
                        if (mediaInterface instanceof JZMediaHisiIjkLive) {
                            ((JZMediaHisiIjkLive) mediaInterface).getPlayerInfo();
                        }
                        if (mediaInterface instanceof JZMediaV77IjkLive) {
                            ((JZMediaV77IjkLive) mediaInterface).getPlayerInfo();
                        }
                        if (mediaInterface instanceof JZMediaIjkMstart8816Live) {
                            ((JZMediaIjkMstart8816Live) mediaInterface).getPlayerInfo();
                        }
                    }
                });
    }

    @Override
    public void reset() {
        // The poller is stopped before the base reset runs.
        if (subscribe != null && !subscribe.isDisposed()) {
            subscribe.dispose();
        }
        super.reset();

        // A pending stop is reported once, then the flag and listener are cleared so later resets
        // do not repeat it.
        if (onStopListener != null) {
            onStopListener.onStop();
            bWaitStop = false;
            onStopListener=null;
        }
    }

    public boolean isPlaying() {
        if (mediaInterface == null) {
            return false;
        }
        return mediaInterface.isPlaying();
    }

    public void stopPlay(OnStopListener onStopListener) {
        LogUtil.logVerbose("当前status " + state);
        this.onStopListener = onStopListener;
        // isPlaying is false while loading, paused or without media. Any of these defers the
        // release to onStatePlaying, and the listener stays stored.
        if (!isPlaying()) {
            LogUtil.logVerbose("加载中, 等待加载完再停止");
            bWaitStop = true;
            return;
        }

        // The release runs after this call returns. If init never created the handler, nothing is
        // released here.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.logVerbose("停止播放");
                    Jzvd.releaseAllVideos();
                }
            });
        }
    }

    public interface OnStopListener {
        void onStop();
    }
}
