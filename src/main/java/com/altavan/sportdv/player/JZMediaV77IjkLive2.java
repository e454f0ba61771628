/*
 * Plays a live stream through IjkMediaPlayer behind the JZMediaInterface contract used by a Jzvd
 * view. Playback starts from onSurfaceTextureAvailable: the first available texture is saved in
 * SAVED_SURFACE, and prepare() creates, configures and opens the player on a dedicated
 * HandlerThread. Player callbacks other than timed text are reposted through handler to the thread
 * that ran prepare before they reach jzvd. release() hands teardown to that same player thread and
 * clears SAVED_SURFACE, so the next available texture prepares a fresh player. getPlayerInfo()
 * also reports a large video cache to the rest of the app through RxBus.
 */
package com.altavan.sportdv.player;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

import com.altavan.commlib.LogUtil;
import com.altavan.commlib.utils.RxBus;
import com.altavan.sportdv.event.IJKCacheEvent;
import com.altavan.sportdv.ui.device.DevicePreviewActivity;
import com.altavan.sportdv.utils.ClickUtil;

import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * 直播ijk播放器
 * */
public class JZMediaV77IjkLive2 extends JZMediaInterface implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnVideoSizeChangedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener {
    /**
     * Created on the player thread inside prepare() and set to null by release(); methods here
     * that skip the null check expect it to exist.
     */
    IjkMediaPlayer ijkMediaPlayer;

    public JZMediaV77IjkLive2(Jzvd jzvd) {
        super(jzvd);
    }


    /**
     * Builds a multi-line text report of resolution, decode/output fps, video and audio cache,
     * speed and bit rate read from the live player. It also runs the cache check that posts
     * IJKCacheEvent, so that check happens only when a caller polls this method. Expects
     * ijkMediaPlayer to exist.
     */
    public String getPlayerInfo() {
        int vWidth = this.ijkMediaPlayer.getVideoWidth();
        int vHeight = this.ijkMediaPlayer.getVideoHeight();
        float outFps = this.ijkMediaPlayer.getVideoOutputFramesPerSecond();
        float decodeFps = this.ijkMediaPlayer.getVideoDecodeFramesPerSecond();

        long vCache = this.ijkMediaPlayer.getVideoCachedBytes();
        long aCache = this.ijkMediaPlayer.getAudioCachedBytes();
        long bitRate = this.ijkMediaPlayer.getBitRate();
        float speed = this.ijkMediaPlayer.getSpeed(0);
        // 视频缓存过大时通知，最多每分钟一次
        if (vCache/1000.00f > 60){
            // vCache/1000 > 60 means more than 60,000 bytes; for example 75,000 bytes gives 75.0.
            // The throttle time lives in the static ClickUtil.lastIjkCacheTime and is shared by
            // all instances; zero means no event has been sent yet, so the event posts at once.
            if (ClickUtil.lastIjkCacheTime == 0){
                ClickUtil.lastIjkCacheTime = System.currentTimeMillis();
                RxBus.getInstance().post(new IJKCacheEvent());
            }else {
                // Later events need at least 60,000 ms since the last one: a check 30 s after the
                // first posts nothing, while one at 61 s posts and resets the clock.
                if ((System.currentTimeMillis() - ClickUtil.lastIjkCacheTime) >= 1000 * 60) {
                    ClickUtil.lastIjkCacheTime = System.currentTimeMillis();
                    RxBus.getInstance().post(new IJKCacheEvent());
                }
            }
        }
        // Values are formatted with Locale.US so the decimal separator is a dot; fps is shown as
        // decode / output with two decimals.
        return new StringBuffer()
                .append("resolution : W: ")
                .append(vWidth)
                .append(" H:")
                .append(vHeight)
                .append("\n")
                .append("fps : ")
                .append(String.format(Locale.US, "%.2f / %.2f", decodeFps, outFps))
                .append("\n")
                .append("vCache : ")
                .append(String.format(Locale.US, "%s", formatedSize(vCache)))
                .append("\n")
                .append("aCache : ")
                .append(String.format(Locale.US, "%s", formatedSize(aCache)))
                .append("\n")
                .append("speed : ")
                .append(speed)
                .append("\n")
                .append("bitRate : ")
                .append(bitRate)
                .append("\n")
                .toString();
    }

    /**
     * Uses decimal units (1000, not 1024). For example, 250,000 gives "0.25 MB"; 99,999 gives
     * "100.0 KB" because rounding to one decimal carries; 42 gives "42 B".
     */
    private static String formatedSize(long bytes) {
        if (bytes >= 100000) {
            return String.format(Locale.US, "%.2f MB", ((float) bytes) / 1000 / 1000);
        } else if (bytes >= 100) {
            return String.format(Locale.US, "%.1f KB", ((float) bytes) / 1000);
        } else {
            return String.format(Locale.US, "%d B", bytes);
        }
    }
    /**
     * Category numbers passed as the first argument of setOption. They select IjkMediaPlayer's
     * format, codec or player option scope.
     */
    private static final int OPT_CATEGORY_FORMAT   =  1;
    private static final int OPT_CATEGORY_CODEC    =  2;
    private static final int OPT_CATEGORY_PLAYER   =  4;
    /**
     * Applies another set of low-latency options to an already created ijkMediaPlayer. The options
     * take effect only if this runs before prepareAsync.
     */
    private void setIjkMediaPlayerTest(){
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "reconnect", 1);

        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "rtsp_flags", "prefer_tcp");
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzemaxduration", 50 * 1000);//探测时长
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 1);//数据分析时长
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "probesize", 16 * 1024);//探测视频大小
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "flush_packets", 1);//刷新缓冲区

        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "framedrop", 5);//跳帧
        ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_frame", 0);//跳过解码

        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "infbuf", 1);//无限制缓冲区
        ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "fflags", "nobuffer");//最小化延迟
        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", 64);//最大缓冲大小
        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "buffer_size", 0);

        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "min-frames", 2);//最小缓存帧
        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "fast", 1);//不按照标准速度播放，追帧

        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "loglevel", 1);
        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max_cached_duration", 300);//直播最大缓存时常

        ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 0);//解码视频质量控制

        ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "force-gc", 1);//自动gc，减少内存暴涨
    }

    @Override
    public void prepare() {
        // Each prepare starts a new thread named JZVD, and release() posts the quit to it. handler
        // is bound to the calling thread's Looper, so that thread must have one, and it is where
        // callbacks reach jzvd.
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        handler = new Handler();

        mMediaHandler.post(() -> {
            try {
                // Creation, options and opening all run on the player thread, which keeps the
                // caller free while the stream is probed.
                ijkMediaPlayer = new IjkMediaPlayer();
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

                // Options must be set before setDataSource and prepareAsync, because the player
                // reads them when it opens the stream.
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec", 0);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "reconnect", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", 256 * 1024);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "buffer_size", 8 * 1024);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "fast", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "protocol_whitelist", "file,udp,tcp,http,rtp");
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "framedrop", 5);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max-fps", 30);
                // start-on-prepared=1 lets playback begin as soon as preparation finishes without
                // a start() call; onPrepared still notifies jzvd.
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "find_stream_info", 0);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "infbuf", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "video-pictq-size", 6);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "video-pictq-size-min", 3);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "video-pictq-size-max", 6);
                // an=1 disables the audio stream, so only video is decoded.
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "an", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "low_delay", 1);
                // max_delay is an FFmpeg option in microseconds, so 5000000 is 5 seconds.
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "max_delay", 5000000);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "formatprobesize", 160 * 1024);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "rtsp_flags", "prefer_tcp");
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzemaxduration", 5000000);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "timeout", 5000000);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "probesize", 160 * 1024);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "max_cached_duration", 3);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "analyzeduration", 5000000);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "flush_packets", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "sync", "ext");
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_frame", 5);
                ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                ijkMediaPlayer.setOption(OPT_CATEGORY_CODEC, "tune", "zerolatency");
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 0);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 0);
                ijkMediaPlayer.setOption(OPT_CATEGORY_FORMAT, "fec", "1");
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "avsync", 0);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "async-init-decoder", 1);
                ijkMediaPlayer.setOption(OPT_CATEGORY_PLAYER, "force-gc", 1);

                // Every listener points at this object, so player events flow through the
                // overrides below.
                ijkMediaPlayer.setOnPreparedListener(JZMediaV77IjkLive2.this);
                ijkMediaPlayer.setOnVideoSizeChangedListener(JZMediaV77IjkLive2.this);
                ijkMediaPlayer.setOnCompletionListener(JZMediaV77IjkLive2.this);
                ijkMediaPlayer.setOnErrorListener(JZMediaV77IjkLive2.this);
                ijkMediaPlayer.setOnInfoListener(JZMediaV77IjkLive2.this);
                ijkMediaPlayer.setOnBufferingUpdateListener(JZMediaV77IjkLive2.this);
                ijkMediaPlayer.setOnSeekCompleteListener(JZMediaV77IjkLive2.this);
                ijkMediaPlayer.setOnTimedTextListener(JZMediaV77IjkLive2.this);
                // The URL is read from jzvd's data source at this moment. If this call or the
                // texture lookup throws, the exception is only printed and jzvd is not told.
                ijkMediaPlayer.setDataSource(jzvd.jzDataSource.getCurrentUrl().toString());
                ijkMediaPlayer.setScreenOnWhilePlaying(true);
                ijkMediaPlayer.prepareAsync();

                // The Surface wraps jzvd's current SurfaceTexture and is attached after
                // prepareAsync has been requested. When prepare is reached from
                // onSurfaceTextureAvailable, that texture already exists.
                ijkMediaPlayer.setSurface(new Surface(jzvd.textureView.getSurfaceTexture()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        // Reads the size from mp rather than from the width/height arguments, and posts it so jzvd
        // resizes on its own thread.
        handler.post(() -> jzvd.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight()));
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        handler.post(() -> jzvd.onPrepared());
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Completion is forwarded only after 500 ms, and only if the preview page is leaving and a
        // saved texture still exists. Otherwise, for example when the stream ends while the page
        // stays open, the event is dropped.
        handler.postDelayed(() -> {//断线或主动退出
            if (DevicePreviewActivity.leavingPage && SAVED_SURFACE != null) {
                if (jzvd != null) {
                    jzvd.onCompletion();
                }
            }
        }, 500);
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        handler.post(() -> {
            jzvd.onError(what, extra);
        });
        // Returning true marks the error as handled, so the player does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        handler.post(() -> {
            jzvd.onInfo(what, extra);
        });
        // Returning false reports the info event as not consumed; jzvd has already been scheduled
        // to see it.
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        handler.post(() -> jzvd.onSeekComplete());
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // percent passes through unchanged as jzvd's buffer progress.
        handler.post(() -> jzvd.setBufferProgress(percent));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture is kept and triggers prepare. A later texture, such as one from a
        // re-attached view, is replaced by the saved one, so playback continues on the same
        // texture without reopening the stream.
        if (SAVED_SURFACE == null) {
            SAVED_SURFACE = surface;
            prepare();
        } else {
            jzvd.textureView.setSurfaceTexture(SAVED_SURFACE);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false stops TextureView from releasing the texture; the reuse of SAVED_SURFACE
        // above depends on this.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {

    }

    @Override
    public void start() {
        // start, isPlaying and getDuration tolerate a null player. pause, seekTo,
        // getCurrentPosition, setSurface, setVolume and setSpeed expect prepare's background task
        // to have created it.
        if (ijkMediaPlayer != null){
            ijkMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        ijkMediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        if (ijkMediaPlayer != null){
            return ijkMediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void seekTo(long time) {
        ijkMediaPlayer.seekTo(time);
    }

    @Override
    public void release() {
        try {
            // There is nothing to free when prepare never ran or the player was already released.
            if (mMediaHandler == null || mMediaHandlerThread == null || ijkMediaPlayer == null)
                return;//not prepare
            // Local copies let the posted task free this player and its thread even after the
            // fields are cleared or replaced by a later prepare.
            final IjkMediaPlayer ijkMediaPlayerFinal = ijkMediaPlayer;
            final HandlerThread mMediaHandlerThreadFinal = mMediaHandlerThread;
            //在播放器线程中释放
            SAVED_SURFACE = null;
            // Posting to mMediaHandler orders teardown after any task still queued on the player
            // thread, such as a pending prepare. The surface is detached before release, and the
            // thread quits last.
            mMediaHandler.post(()->{
                ijkMediaPlayerFinal.setSurface(null);
                ijkMediaPlayerFinal.release();
                mMediaHandlerThreadFinal.quit();
                LogUtil.logDebug("释放ijkplayer");
            });
            // Cleared at once on the calling thread, so the null checks in start, isPlaying and
            // getDuration see no player before teardown finishes.
            ijkMediaPlayer = null;
            SAVED_SURFACE = null;
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    @Override
    public long getCurrentPosition() {
        return ijkMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (ijkMediaPlayer == null)
            return 0;
        return ijkMediaPlayer.getDuration();
    }

    @Override
    public void setSurface(Surface surface) {
        ijkMediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        ijkMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setSpeed(float speed) {
        ijkMediaPlayer.setSpeed(speed);
    }
}
