/*
 * Audio-only player that wraps a VirtualAudio timeline holding at most one Music clip. The
 * constructor makes sure the core is initialized and installs a single
 * PlayerControl.PlayerListener that forwards to listener fields read at callback time, so the
 * completion, prepared, progress and error listeners can be set in any order. setDataSource resets
 * the timeline and adds a new Music. Volume, speed, range and filter calls act on that Music and
 * so need a data source first. release clears the timeline, and after it every method except
 * seekTo, release and the listener field setters dereference null.
 */
package com.alvaza;

import android.content.Context;

import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MusicFilterType;

import timeline.CoreConfigStore;

@SuppressWarnings("All")
public class MusicPlayer {

    /**
     * 通过 onCompletion() 得到播放完成的事件
     */
    public interface OnCompletionListener {
        void onCompletion(MusicPlayer mp);
    }

    /**
     * 出错时的回调
     */
    public interface OnErrorListener {
        /**
         * @param what  error type
         * @return 未设置时执行 PlaybackListener.onPlayerError()
         */
        boolean onError(MusicPlayer mp, int what, int extra, Object info);
    }

    public interface OnProgressListener {
        /**
         * 播放进度
         */
        void onProgress(MusicPlayer mp, float currentPos);
    }

    /**
     * 通过 onPrepared() 得到播放器初始化完成事件
     */
    public interface OnPreparedListener {
        void onPrepared(MusicPlayer mp);
    }

    /**
     * 事件类型定义和VirtualAudio的定义一致
     */
    public interface OnInfoListener {
        boolean onInfo(MusicPlayer mp, int what, int extra, Object info);
    }

    public MusicPlayer(Context context) {
        // Initialization failure is only printed; construction goes on and builds the VirtualAudio
        // anyway.
        if (!CoreHelper.isInitialized()) {
            try {
                CoreConfigStore.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        mMusicTimeline = new VirtualAudio(context);


        // The fields are read each time a callback fires, not captured here, so a listener set or
        // replaced later takes effect at once.
        mMusicTimeline.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            @Override
            public void onPlayerCompletion() {
                if (completionListener != null)
                    completionListener.onCompletion(MusicPlayer.this);
            }

            @Override
            public void onPlayerPrepared() {
                if (preparedListener != null)
                    preparedListener.onPrepared(MusicPlayer.this);
            }

            @Override
            public void onGetCurrentPosition(float position) {
                if (progressListener != null)
                    progressListener.onProgress(MusicPlayer.this, position);
            }

            // With no error listener this falls back to PlayerListener's default, which chains to
            // the two-argument onPlayerError and returns false.
            @Override
            public boolean onPlayerError(int what, int extra, String message) {
                if (errorListener != null)
                    return errorListener.onError(MusicPlayer.this, what, extra, message);
                else
                    return super.onPlayerError(what, extra, message);
            }

        });
    }

    public void build() {
        mMusicTimeline.build();
    }

    public float getCurrentPosition() {
        return mMusicTimeline.getCurrentPosition();
    }


    public float getDuration() {
        return mMusicTimeline.getDuration();
    }

    public boolean isPlaying() {
        return mMusicTimeline.isPlaying();
    }

    public void pause() {
        mMusicTimeline.pause();
    }

    public void release() {
        // After this mMusicTimeline is null, so a released player must not be started, built or
        // reset again.
        if (mMusicTimeline != null) {
            mMusicTimeline.cleanUp();
            mMusicTimeline = null;
        }

        if (mMusic != null) {
            mMusic = null;
        }

    }

    public void reset() {
        mMusicTimeline.reset();
        if (mMusic != null)
            mMusic = null;
    }

    public void seekTo(float position) {
        if (mMusicTimeline != null)
            mMusicTimeline.seekTo(position);
    }

    public void setAutoRepeat(boolean autoRepeat) {
        mMusicTimeline.setAutoRepeat(autoRepeat);
    }

    /**
     * 同一时刻只有一首背景音乐{@link Music}
     */
    public void setDataSource(String path, float bgVolume) {
        // A non-positive bgVolume uses the path-only Music constructor; the one-argument
        // setDataSource passes 0 and takes this branch.
        if (bgVolume <= 0) {
            mMusic = new Music(path);
        } else
            mMusic = new Music(path, bgVolume);
        // Resetting before addMusic keeps the timeline holding only the new clip.
        mMusicTimeline.reset();
        try {
            mMusicTimeline.addMusic(mMusic);
        } catch (InvalidArgumentException e) {
            // An addMusic failure is reported as what = -9, extra = 0, and mMusic is cleared so
            // later setters report that no data source is set.
            mMusic = null;
            if (errorListener != null)
                errorListener.onError(this, -9, 0, e.getMessage());
        }
    }

    public void setDataSource(String path) {
        setDataSource(path, 0.0f);
    }

    /**
     * @see Music#setMixFactor(int)
     */
    public void setFactor(int value) {
        // The raw value goes to setMixFactor unclamped, unlike setVolume, which limits it to
        // 0..100.
        if (mMusic != null)
            mMusic.setMixFactor(value);
    }

    public void setMusicFilter(MusicFilterType type) {
        // The default filter strength is 0.5.
        setMusicFilter(type, 0.5f);
    }

    public void setMusicFilter(MusicFilterType type, float filter) {
        // No reverb or bit-crusher options are passed.
        setMusicFilter(type, filter, null, null);
    }

    public void setMusicFilter(MusicFilterType type, float filter,
                               MusicFilterType.MusicReverbOption[] reverbOptions,
                               MusicFilterType.MusicReverbOption[] bitCrusherOpt) {
        // Silently does nothing when no data source is set or the type is null.
        if (mMusic != null && type != null) {
            mMusic.setMusicFilter(type, filter, reverbOptions, bitCrusherOpt);
        }
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    public void setOnInfoListener(final OnInfoListener infoListener) {
        // Unlike the other listener setters this registers with the timeline at once; a null
        // listener installs a wrapper that returns false.
        mMusicTimeline.setOnInfoListener(new PlayerControl.OnInfoListener() {

            @Override
            public boolean onInfo(int what, int extra, Object info) {
                if (infoListener != null)
                    return infoListener.onInfo(MusicPlayer.this, what, extra, info);
                else
                    return false;
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 设置播放速度，调用此方法需要在{@link #setDataSource(String)}之后
     */
    public void setSpeed(float value) {
        // There is no null check here, so calling this with no data source, or after a failed
        // addMusic, throws NullPointerException.
        mMusic.setSpeed(value);
    }

    public boolean setTimeRange(float startTimeInSecond, float endTimeInSecond) {
        if (mMusic != null) {
            // Returns true whenever a Music exists, whatever range values are passed.
            mMusic.setTimeRange(startTimeInSecond, endTimeInSecond);
            return true;
        }
        return false;
    }

    /**
     * 设置音量，调用此方法需要在{@link #setDataSource(String)}之后
     *
     * @return 成功与否
     */
    public boolean setVolume(float factor) {
        if (mMusic != null) {
            // The factor is clamped to 0..1 and scaled to an int mix factor by truncation. For
            // example, 1.3 gives 100, 0.456 gives 45 and -0.2 gives 0.
            float value = Math.max(0.0f, Math.min(1.0f, factor));
            mMusic.setMixFactor((int) (value * 100));
            return true;
        }
        return false;
    }

    public void start() {
        mMusicTimeline.start();
    }

    public void stop() {
        mMusicTimeline.stop();
    }

    private OnProgressListener progressListener;
    private VirtualAudio mMusicTimeline;

    private Music mMusic;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
}
