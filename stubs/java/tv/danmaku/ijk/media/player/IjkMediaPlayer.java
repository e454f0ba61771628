/*
 * Listener calls are posted to the handler, so they arrive after the calling method returns, and
 * release drops any still pending. Options share one map keyed "category:name", which prepareAsync
 * reads for start-on-prepared.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (the native player library is not served; it is a
 * renderer). It decodes nothing: it keeps the options and the data source, and walks the player's
 * states (prepared, started, paused, stopped, released) with its listeners called on the thread
 * that created it, so the screens that hold a player run. A stream that is not http, https, rtsp,
 * rtmp or file is refused with MEDIA_ERROR_UNSUPPORTED.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_DEBUG = 3;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static int logLevel;

    private final Handler handler;
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean released;
    private long position;
    private float speed = 1f;
    private OnPreparedListener onPrepared;
    /**
     * Completion, buffering and timed-text listeners are stored but never called, while the native
     * player reports them during playback.
     */
    private OnCompletionListener onCompletion;
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnSeekCompleteListener onSeekComplete;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnTimedTextListener onTimedText;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setLogEnabled(boolean enabled) {
        options.put("log-enabled", enabled);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public Object getOption(int category, String name) {
        return options.get(category + ":" + name);
    }

    /**
     * The holder and surface are ignored here, while the real player renders onto them.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) throws java.io.IOException {
        dataSource = path;
    }

    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        if (released) {
            throw new IllegalStateException("released");
        }
        String source = dataSource == null ? "" : dataSource;
        boolean known = source.matches("(?i)^(https?|rtsp|rtmp|file)://.*") || source.startsWith("/");
        handler.post(() -> {
            if (released) {
                return;
            }
            if (!known) {
                if (onError != null) {
                    onError.onError(this, MEDIA_ERROR_UNSUPPORTED, 0);
                }
                return;
            }
            prepared = true;
            if (onVideoSizeChanged != null) {
                onVideoSizeChanged.onVideoSizeChanged(this, getVideoWidth(), getVideoHeight(), 1, 1);
            }
            if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
            Object startOnPrepared = options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared");
            if (startOnPrepared instanceof Long && (Long) startOnPrepared != 0) {
                start();
            }
        });
    }

    @Override
    public void start() {
        if (!prepared) {
            throw new IllegalStateException("not prepared");
        }
        boolean first = !playing;
        playing = true;
        if (first && onInfo != null) {
            handler.post(() -> onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
    }

    @Override
    public void stop() {
        playing = false;
        prepared = false;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void reset() {
        stop();
        dataSource = null;
        position = 0;
    }

    @Override
    public void release() {
        reset();
        released = true;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long msec) {
        // Position moves only on seek and never advances during play, unlike the real player.
        position = Math.max(0, msec);
        if (onSeekComplete != null) {
            handler.post(() -> onSeekComplete.onSeekComplete(this));
        }
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    /** Live streams and undecoded files have no known length. */
    @Override
    public long getDuration() {
        // Always 0 here, files included, unlike the real player.
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getVideoWidth() {
        // Fixed at 1280 by 720 once prepared, whatever the stream; the real player reports the
        // decoded size.
        return prepared ? 1280 : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? 720 : 0;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0f;
    }

    public long getVideoCachedBytes() {
        return 0;
    }

    public long getAudioCachedBytes() {
        return 0;
    }

    public long getBitRate() {
        return 0;
    }

    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void setVolume(float left, float right) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdate = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
        onTimedText = listener;
    }
}
