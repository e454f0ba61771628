/*
 * A FrameLayout that holds a SurfaceView and plays a stream URL through an IjkMediaPlayer.
 * startPlay builds a fresh player with low-latency options, prepares it asynchronously and
 * attaches the surface holder, while the SurfaceHolder callbacks reattach or detach the display as
 * the surface comes and goes. The player reports back through this view as its listener:
 * onPrepared starts playback and computes a target size, and onInfo, onError and onCompletion pass
 * events on to an optional IjkPlayListener. releasePlayer tears the player down and nulls it, so
 * the play controls do nothing until startPlay runs again.
 */
package com.altavan.sportdv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.altavan.commlib.LogUtil;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class AltavanIjkView extends FrameLayout implements SurfaceHolder.Callback, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener {
    private static final String TAG = "IjkPlayerView";
    private SurfaceView surfaceView;
    /**
     * Holder of surfaceView at first, then replaced by whichever holder the surface callbacks pass
     * in.
     */
    SurfaceHolder surfaceHolder;
    IjkMediaPlayer ijkMediaPlayer;
    /**
     * Size handed to setFixedSize; both stay 0 until onPrepared fills them, so an attach before
     * preparation passes 0 x 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Optional listener that may be null; each callback checks for null before using it.
     */
    IjkPlayListener ijkPlayListener;

    public AltavanIjkView(Context context) {
        super(context);
        initView();
    }

    public AltavanIjkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Stops and releases any player left from an earlier startPlay before creating a new one, so
     * one view drives one player at a time.
     */
    private void initIjkPlayer() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.stop();
            ijkMediaPlayer.setDisplay(null);
            ijkMediaPlayer.release();
        }
        ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setLogEnabled(false);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        ijkMediaPlayer.setOnPreparedListener(this);
        ijkMediaPlayer.setOnCompletionListener(this);
        ijkMediaPlayer.setOnErrorListener(this);
        ijkMediaPlayer.setOnInfoListener(this);

        // Category 1 options go to the format (demuxer) layer, 4 to the player and 2 to the codec;
        // the short analyze and probe limits here trade stream detection time for a faster first
        // frame.
        ijkMediaPlayer.setOption(1, "analyzeduration", 1);
        ijkMediaPlayer.setOption(1, "rtsp_transport", "tcp");
        // 设置数据分析的最大时长，减少启动时间
        ijkMediaPlayer.setOption(1, "analyzemaxduration", 100);


        ijkMediaPlayer.setOption(1, "flush_packets", 1);
        // 准备好就立即播放
        ijkMediaPlayer.setOption(4, "start-on-prepared", 1);

        ijkMediaPlayer.setOption(4, "fast", 1);

        ijkMediaPlayer.setOption(4, "packet-buffering", 0);


        ijkMediaPlayer.setOption(4, "mediacodec-auto-rotate", 0);  // 硬解自动旋屏，0关闭，1开启
        ijkMediaPlayer.setOption(4, "mediacodec-handle-resolution-change", 0);


        // 最大缓冲区大小，0 表示不做此项检查
        ijkMediaPlayer.setOption(1, "max-buffer-size", 0);

        ijkMediaPlayer.setOption(4, "min-frames", 2);

        //缓存时长
        ijkMediaPlayer.setOption(4, "max_cached_duration", 3);
        //无限读
        ijkMediaPlayer.setOption(4, "infbuf", 1);

        //ijkplayer网络播放底层使用了ffmpeg，所以通过ffmpeg参数可设置播放网络流实现延时优化。
        ijkMediaPlayer.setOption(1, "fflags", "nobuffer");

        //设置播放前的探测大小，加快首屏显示
        ijkMediaPlayer.setOption(1, "probesize", 200);
        //重连
        ijkMediaPlayer.setOption(4, "reconnect", 5);


        // 跳过循环过滤 48 不进行环路滤波
        ijkMediaPlayer.setOption(2, "skip_loop_filter", 48);
        ijkMediaPlayer.setOption(2, "skip_frame", 0);
        // 设置 framedrop（开启丢帧机制），减少延迟
        ijkMediaPlayer.setOption(4, "framedrop", 5);


        ijkMediaPlayer.setOption(1, "dns_cache_clear", 1);
    }

    private void initView() {
        surfaceView = new SurfaceView(getContext());
        addView(surfaceView);
    }

    /**
     * Order matters: the player must exist before setDataSource, and prepareAsync returns at once,
     * so the display is attached while preparation runs and onPrepared then starts playback. An
     * IOException from setDataSource is only printed, which leaves the new player unprepared.
     */
    public void startPlay(String url) {
        try {
            initIjkPlayer();
            ijkMediaPlayer.setDataSource(url);
            ijkMediaPlayer.prepareAsync();
            setSurfaceHolder(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while no player exists, so surface callbacks that arrive before startPlay or
     * after releasePlayer are ignored; the fixed size used is whatever onPrepared last computed.
     */
    private void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (ijkMediaPlayer != null) {
            surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
            ijkMediaPlayer.setDisplay(surfaceHolder);
        }
    }

    public boolean isPlaying() {
        if (ijkMediaPlayer == null) {
            return false;
        }
        return ijkMediaPlayer.isPlaying();
    }

    public void start() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.start();
        }
    }

    public void stop() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.stop();
        }
    }

    public void pause() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.pause();
        }
    }

    /**
     * Same call as start; resume and start are interchangeable here.
     */
    public void resume() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.start();
        }
    }

    /**
     * Detaches the display and resets the player before releasing it; nulling the field is what
     * turns the guarded controls and callbacks into no-ops afterwards.
     */
    public void releasePlayer() {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setDisplay(null);
            ijkMediaPlayer.reset();
            ijkMediaPlayer.release();
            ijkMediaPlayer = null;
        }
    }

    public void setPlayListener(IjkPlayListener playListener) {
        this.ijkPlayListener = playListener;
    }

    /**
     * The surface may be created after startPlay has run, so the display is attached again here
     * with the new holder.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        setSurfaceHolder(this.surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.surfaceHolder = surfaceHolder;
        setSurfaceHolder(this.surfaceHolder);
    }

    /**
     * Only detaches the display and keeps the player, so a later surfaceCreated can reattach it.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Only the first rendered frame reaches the listener, as onPlaying; track lag is only logged
     * and other codes are ignored. Returns true for every code.
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_INFO_VIDEO_RENDERING_START:");
                if (ijkPlayListener != null) {
                    ijkPlayListener.onPlaying();
                }
                break;
        }
        return true;
    }

    /**
     * Every code, including ones not in the switch, is passed on to the listener after any known
     * code is logged. As with Android's MediaPlayer, a false return lets the completion callback
     * run too, so a listener may see onError followed by onCompletion.
     */
    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_ERROR_UNKNOWN: ");
                break;
            case IMediaPlayer.MEDIA_ERROR_SERVER_DIED:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_ERROR_SERVER_DIED: ");
                break;
            case IMediaPlayer.MEDIA_ERROR_IO:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_ERROR_IO: ");
                break;
            case IMediaPlayer.MEDIA_ERROR_MALFORMED:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_ERROR_MALFORMED: ");
                break;
            case IMediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_ERROR_UNSUPPORTED: ");
                break;
            case IMediaPlayer.MEDIA_ERROR_TIMED_OUT:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_ERROR_TIMED_OUT: ");
                break;
            case IMediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                LogUtil.logVerboseWithTag(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK: ");
                break;
        }
        if (ijkPlayListener != null) {
            ijkPlayListener.onError(what);
        }
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (ijkPlayListener != null) {
            ijkPlayListener.onCompletion();
        }
    }

    /**
     * start-on-prepared is also set, so this start may repeat one the player already made. The
     * height keeps the video's aspect ratio at the view's width: a 1920x1080 video in a
     * 1080-pixel-wide view gives 1080 / (1920/1080) = 607.5, truncated to 607. A zero video height
     * makes the ratio infinite and the height 0. The new size reaches the surface only on the next
     * setSurfaceHolder call, such as from surfaceChanged.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if (ijkMediaPlayer != null) {
            ijkMediaPlayer.start();
        }
        //根据视频尺寸设置video的宽高
        int videoWidth = iMediaPlayer.getVideoWidth();
        int videoHeight = iMediaPlayer.getVideoHeight();

        // 使用 SurfaceHolder 设置固定的大小
        mVideoWidth = getWidth();
        mVideoHeight = (int) ((float) mVideoWidth / ((float) videoWidth / (float) videoHeight));
        requestLayout();
    }

    /**
     * Events the view forwards from the player; onError receives the player's "what" code
     * unchanged.
     */
    public interface IjkPlayListener {
        void onError(int code);

        void onPlaying();

        void onCompletion();
    }
}
