/*
 * Wraps a native media player for the recorder and keeps, on the Java side, the start, pause and
 * seek requests made before the source is prepared. Native code reports events through the static
 * postEventFromNative. It answers a surface request at once and forwards every other event as a
 * Message to PlayerEventHandler on a Looper thread. When MEDIA_PREPARED arrives, that handler
 * carries out the deferred requests, records the video size and calls the listeners. Pause, stop,
 * playback start and seek check m_nNativeContext, the native handle filled in by native code,
 * before touching the engine. The usual order is setDataSource, then optionally setOutputFrame,
 * then start, pause or seekTo, which request an asynchronous prepare when needed.
 */
package com.alvaza.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ExSurfaceTextureWarper;
import com.alvaza.recorder.modal.RecorderFrame;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

class RecordMediaPlayer {
    private static final String TAG = "RecorderCore(player)";

    public interface PlayerSourceHolder {
    }

    public interface PlayerTimingHolder {

    }

    public interface PlayerStateHolder {
    }

    /**
     * Null until setOutputFrame. MEDIA_SET_VIDEO_SIZE pushes the intrinsic size into this frame,
     * and openSurface adds or removes a preview layer for it.
     */
    private RecorderFrame outputFrame;

    /**
     * Holds a seek requested before preparation, in the units passed to seekTo; -1 means none is
     * pending. MEDIA_PREPARED applies it and sets it back to -1.
     */
    private int seekPosition = -1;

    private RecorderPreviewUtil previewUtil;

    /**
     * The rate last passed to setSpeed. getCurrentPosition and getDuration multiply the native
     * values by it.
     */
    private double speed = 1.0;

    /**
     * Zero means there is no native player, and the guarded calls then do nothing.
     */
    private long m_nNativeContext; // accessed by native methods
    /**
     * Bound to the creating thread's Looper, or else to the main Looper. It is null only if
     * neither exists, and then native events are dropped and no progress ticks are posted.
     */
    private PlayerEventHandler handler;

    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;

    /**
     * -1 means the size is unknown. MEDIA_PREPARED and MEDIA_SET_VIDEO_SIZE fill these in, and
     * release and reset clear them.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;

    private boolean looping;
    /**
     * Stops prepareAsync from issuing a second native prepare while one is in flight.
     * MEDIA_PREPARED and reset clear it.
     */
    private boolean prepareRequested = false;
    private boolean prepared = false;
    /**
     * started and pauseRequested record a start() or pause() made before preparation, so that
     * MEDIA_PREPARED can carry it out. If both are set, start wins.
     */
    private boolean started = false;
    private boolean pauseRequested = false;

    long lastTimestamp;

    protected String logTag = TAG;

    @Override
    public void finalize() {
        // Native cleanup runs only when a native handle was ever set.
        if (m_nNativeContext != 0) {
            native_finalize();
        }
    }

    public RecordMediaPlayer() {
        this(null);
    }

    /**
     * inst may be null, as with the no-argument constructor, and then openSurface returns null for
     * every surface request.
     */
    public RecordMediaPlayer(final RecorderPreviewUtil inst) {
        initPlayer();
        previewUtil = inst;
    }

    /**
     * Throws IllegalStateException before any native setup if the editor has not been initialized,
     * so no half-built native player exists.
     */
    private void initPlayer() {
        // Init Editor and AlvaZa First.
        if (!EnhanceVideoEditor.isInitialized()) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }

        // Events are delivered on the constructing thread when it has a Looper, otherwise on the
        // main thread.
        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            handler = new PlayerEventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new PlayerEventHandler(this, looper);
        } else {
            handler = null;
        }

        // Native code receives only a weak reference and hands it back as handler_ref in
        // postEventFromNative, so pending events cannot keep the player from being garbage
        // collected.
        native_setup(new WeakReference<RecordMediaPlayer>(this),
                RecorderManager.getInstance().isDebugEnabled());
    }

    private void resetVideoSize() {
        videoWidth = -1;
        videoHeight = -1;
    }

    /**
     * Modify the media speed, 2.0 means 2x quick, 0.5 means 2x slow, default
     * equal to 1.0
     */
    public RecordMediaPlayer setSpeed(final double speed) {

        // Playback state is read before the rate changes, and a playing player is paused before
        // the new rate reaches the native engine.
        final boolean isPlaying = isPlaying();

        if (isPlaying)
            pause();

        this.speed = speed;
        logAction("Play speed:" + speed);

        native_setSpeed(speed);

        return this;
    }

    public double getSpeed() {

        return speed;
    }

    native public void native_setMixFactor(float factor);

    public boolean isLooping() {

        return looping;
    }

    /**
     * Set the data source as a file path.
     *
     * @param path
     *            the path of an existing file to be set as data source.
     */
    public final void setDataSource(final String path) throws IOException {
        // Rejects a null path or a file that does not exist with an IOException, before any native
        // call.
        if (path == null || !new File(path).exists()) {
            throw new IOException("Invalid path: " + path);
        }
        final String source = path.trim();
        native_setDataSource(source);
    }

    /**
     * Set the looping flag.
     *
     * @param looping
     *            whether to enable loop mode.
     */
    public RecordMediaPlayer setLooping(final boolean looping) {
        // Stored only on the Java side. Native repetition is set separately through setAutoRepeat.
        this.looping = looping;
        return this;
    }

    /**
     * Check whether the player is currently playing.
     *
     * @return whether the player is currently playing.
     */
    public final boolean isPlaying() {
        // Returns false without calling into native code once the handle is zero.
        return m_nNativeContext != 0 && native_isPlaying();
    }

    /**
     * Check whether the player has been prepared.
     *
     * @return whether the player is prepared.
     */
    public boolean isPrepared() {

        return prepared;
    }

    /**
     * Pause the player, use {@link #start()} to ask the player to start
     * again.
     */
    public final void pause() {
        logAction("pause");
        if (m_nNativeContext != 0) {

            // When called before preparation, this requests a prepare and records the pause, so
            // MEDIA_PREPARED pauses playback instead of leaving it idle.
            if (!prepared) {
                prepareAsync();
                pauseRequested = true;
                return;
            }
            pausePlayback();
        }
    }

    /**
     * Enable/disable the HW decoder
     */
    public final void enableHWDecoder(final boolean enabled) {
        native_enableHWDecoder(enabled);
    }

    /**
     * Prepare player asynchronously.
     */
    public final void prepareAsync() {
        // Issues at most one native prepare until MEDIA_PREPARED or reset clears prepareRequested.
        // It does nothing without a native handle.
        if (!prepareRequested && m_nNativeContext != 0) {
            native_prepareAsync();
            prepareRequested = true;
        }
    }

    /**
     * Get the current player position.
     *
     * @return the current player position (in milliseconds)
     */
    public final int getCurrentPosition() {
        // Scaled by speed and truncated, so a native 333 at speed 1.5 gives 499 (499.5 truncated)
        // and a native 10000 at speed 2.0 gives 20000.
        return (int) (native_getCurrentPosition() * speed);
    }

    /**
     * Get the source duration.
     *
     * @return the source duration in milliseconds
     */
    public final int getDuration() {
        return (int) (native_getDuration() * speed);
    }

    /**
     * Set the start and end points, in seconds.
     */
    public final void setTimeRange(float start, float end) {
        // Seconds become whole milliseconds by truncation. For example, 1.5 and 3.25 give 1500 and
        // 3250, and 0.0005 gives 0.
        native_setTimeRange((int) (start*1000), (int) (end*1000));
    }

    /**
     * Release the player.
     */
    public void release() {
        // Listeners are cleared first so that no later event reaches them. The mix recorder is
        // detached before the native player is released.
        resetVideoSize();
        completionListener = null;
        errorListener = null;
        infoListener = null;
        preparedListener = null;
        if (m_nNativeContext != 0) {
            setMixHandle((Recorder)null);
            native_release();
        }
        // Stops the periodic progress ticks so that none run after release.
        if (null != handler)
            handler.removeCallbacks(progressRunnable);
    }

    /**
     * Stop playback and go back player to initial status, player can't start
     * directly until it is prepared again.
     */
    public final void reset() {
        logAction("resetAndPlay");
        if (null != handler)
            handler.removeCallbacks(progressRunnable);

        // All pending request flags are cleared below, so the next prepare starts with no deferred
        // start, pause or seek.
        if (m_nNativeContext != 0)
            native_reset();
        resetVideoSize();

        prepared = false;
        prepareRequested = false;
        pauseRequested = false;
        started = false;
        seekPosition = -1;
    }

    /**
     * Set player output frame for video.
     */
    public final void setOutputFrame(final RecorderFrame frame) {

        // The frame is kept for size updates and surface requests. A null frame throws
        // NullPointerException at getNativeFrame.
        outputFrame = frame;
        native_setOutputFrame(frame.getNativeFrame());
    }

    /**
     * Set mixed recorder handle.
     */
    public void setMixHandle(Recorder recorder) {
        native_setMixHandle(recorder);
    }

    /**
     * Set whether this player should loop forever
     */
    public final void setAutoRepeat(final boolean looping) {
        native_setAutoRepeat(looping);
    }

    /**
     * Ask the player to start playing. Playback will not begin if the player is
     * not in the right status, which is usually because it is not prepared yet.
     */
    public final void start() {
        logAction("start");
        // Before preparation, start only requests a prepare and sets started. The actual start
        // happens in MEDIA_PREPARED.
        if (!prepared) {
            prepareAsync();
            started = true;
            return;
        }

        // Calling start while already playing does nothing.
        if (!isPlaying()) {
            startPlayback();
        }
    }
    /**
     * Reposts itself every 300 ms while a handler exists. Removing callbacks first keeps at most
     * one copy queued. Pause, stop, completion, error, reset and release cancel it.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if (null != handler) {
                handler.removeCallbacks(progressRunnable);
                handler.postDelayed(progressRunnable, 300);

            }
        }
    };

    private void startPlayback() {

        if (m_nNativeContext != 0) {
            native_start();
            // The first progress tick runs 100 ms after native playback starts.
            if (null != handler)
                handler.postDelayed(progressRunnable, 100);
        }

    }

    private void pausePlayback() {
        native_pause();

        if (null != handler)
            handler.removeCallbacks(progressRunnable);

    }

    /**
     * Stop the player.
     */
    public final void stop() {
        logAction("stop");
        if (m_nNativeContext != 0) {
            native_stop();
            if (null != handler)
                handler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Ask the player to seek to the given position. Player will not act unless
     * it is prepared.
     */
    public final void seekTo(final int position) {
        // Before preparation, only the latest requested position is kept, since each call
        // overwrites seekPosition.
        if (prepared) {
            logAction("seekTo " + position);
            seekToPosition(position);
        } else {
            seekPosition = position;
            prepareAsync();
        }
    }

    private void seekToPosition(final int position) {
        if (m_nNativeContext != 0) {
            native_seekTo(position);
        }
    }

    /**
     * Set a listener to get notified when current configured data source has
     * been prepared.
     */
    public final void setOnPreparedListener(final OnPreparedListener listener) {
        preparedListener = listener;
    }

    public final void setOnCompletionListener(final OnCompletionListener listener) {
        completionListener = listener;
    }

    public final void setOnErrorListener(final OnErrorListener listener) {
        errorListener = listener;
    }

    public final void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Native functions
     */
    public static native void native_init();

    private native void native_setup(Object weakThis, boolean debugEnabled);

    private native void native_finalize();

    private native void native_setRateRange(long nStartPos, long nEndPos,
                                            float fRate);

    private native void native_setVideoSurface(final Surface videoSurface);

    private native void native_setOutputFrame(final Object videoFrame);

    /**
     * Set mixed recorder
     */
    private native void native_setMixHandle(Object recorder);


    /**
     * Set the start and end points, in millisecond.
     */
    private native void native_setTimeRange(final int nStartPos,
                                            final int nEndPos);

    private native void native_setDataSource(final String szDataPath);

    private native void native_setAutoRepeat(boolean nRepeat);

    private native void native_setSpeed(double fSpeed);

    private native void native_mute(boolean volume);

    private native void native_enableHWDecoder(boolean bEnable);

    private native void native_enableDropFrame(boolean bEnable);

    private native boolean native_isPlaying();

    private native void native_prepareAsync();

    private native void native_pause();

    private native void native_stop();

    private native void native_release();

    private native void native_reset();

    private native void native_start();

    private synchronized native boolean native_getSnapshot(long nPos,
                                                           Bitmap nBmp, boolean sync);

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native void native_seekTo(int nPos);

    public interface OnPreparedListener {
        void onPrepared(RecordMediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(RecordMediaPlayer mp);
    }

    public interface OnErrorListener {
        /**
         * PlayerEventHandler ignores the boolean returned by onError and onInfo.
         */
        boolean onError(RecordMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(RecordMediaPlayer mp, int what, int extra);
    }

    @SuppressLint("HandlerLeak")
    public class PlayerEventHandler extends Handler {

        private RecordMediaPlayer owner;

        public PlayerEventHandler(final RecordMediaPlayer owner,
                                  final Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(final Message msg) {
            // Events that arrive after the native handle has gone to zero are dropped.
            if (owner.m_nNativeContext == 0) {

                return;
            }
            switch (msg.what) {

                case MEDIA_PLAYBACK_COMPLETE:
                    if (completionListener != null) {
                        completionListener.onCompletion(owner);
                    }
                    if (null != handler)
                        handler.removeCallbacks(progressRunnable);
                    break;
                case MEDIA_PREPARED:
                    videoWidth = msg.arg1;
                    videoHeight = msg.arg2;
                    prepared = true;
                    prepareRequested = false;

                    // A deferred start takes priority over a deferred pause, and both flags are
                    // cleared so neither runs again on a later prepare.
                    if (started) { // Ask for start.
                        started = false;
                        pauseRequested = false;
                        startPlayback();
                    } else if (pauseRequested) {
                        pauseRequested = false;
                        started = false;
                        pausePlayback();
                    }

                    // A pending seek is applied after start or pause, and before the prepared
                    // listener runs.
                    if (seekPosition >= 0) {
                        seekToPosition(seekPosition);
                        seekPosition = -1;
                    }

                    // Called last, so the listener sees prepared as true and the video size as
                    // set.
                    if (preparedListener != null) {
                        preparedListener.onPrepared(owner);
                    }
                    break;

                case MEDIA_ERROR:
                    if (errorListener != null) {
                        errorListener.onError(owner, msg.arg1, msg.arg2);
                    }
                    if (null != handler)
                        handler.removeCallbacks(progressRunnable);
                    break;

                case MEDIA_INFO:
                    if (infoListener != null) {
                        infoListener.onInfo(owner, msg.arg1, msg.arg2);
                    }
                    break;

                // Forwards the new size to the output frame as its intrinsic size, when a frame is
                // set.
                case MEDIA_SET_VIDEO_SIZE:
                    videoWidth = msg.arg1;
                    videoHeight = msg.arg2;
                    if (null != outputFrame) {
                        outputFrame.setIntrinsicSize(videoWidth, videoHeight);
                    }
                    break;
                default:
            }
        }
    }



    // Message codes sent from native code.
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;

    /**
     * handleMessage matches these codes against msg.what. MEDIA_ERROR and MEDIA_INFO pass arg1 and
     * arg2 on to the listeners unchanged.
     */
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;

    /**
     * Handled synchronously in postEventFromNative rather than queued, because native code needs
     * the Surface or result as a return value.
     */
    private static final int MEDIA_OPEN_OUTPUT_SURFACE = 300;

    /**
     * Callback from native code.
     */
    @SuppressWarnings("rawtypes")
    private static Object postEventFromNative(final Object handler_ref,
                                              final int what, final int arg1, final int arg2,
                                              final Object obj) {
        // handler_ref is the weak reference given to native_setup, so get() returns null once the
        // player has been collected.
        final WeakReference ref = (WeakReference) handler_ref;
        final RecordMediaPlayer thiz = (RecordMediaPlayer) ref.get();

        if (thiz == null) {
            // Player has been garbage collected. Nothing to do.
            return null;
        }
        // Surface requests run on the native calling thread, and their result goes straight back
        // to native code.
        if (MEDIA_OPEN_OUTPUT_SURFACE == what) {

            return thiz.openSurface(arg1);
        } else {

            // All other codes are queued to the handler's Looper thread, with the return value
            // null. Without a handler they are dropped.
            if (thiz.handler != null) {
                final Message m = thiz.handler.obtainMessage(what, arg1, arg2,
                        obj);
                thiz.handler.sendMessage(m);
            }
            return null;
        }

    }

    /**
     * Index 0 opens a surface for the output frame, any other index removes it.
     */
    @SuppressWarnings("deprecation")
    private Object openSurface(final int index) {

        // Both paths need the frame given to setOutputFrame and a preview helper.
        if (null == outputFrame || null == previewUtil) {

            return null;
        }

        // applyLayer can return either a wrapper or a raw SurfaceTexture. Each is wrapped in a new
        // Surface, and any other type yields null.
        if (0 == index) {
            final Object sfcObject = previewUtil.applyLayer(outputFrame);
            if (sfcObject instanceof ExSurfaceTextureWarper) {
                return new Surface(((ExSurfaceTextureWarper) sfcObject)
                        .getSurfaceTexture());
            } else if (sfcObject instanceof SurfaceTexture) {
                return new Surface(((SurfaceTexture) sfcObject));
            } else {
                return null;
            }

        } else {
            // Removal reports success as Boolean.TRUE and failure as null.
            final boolean ret = previewUtil.removeLayerFrame(outputFrame);
            return ret ? Boolean.TRUE : null;
        }

    }

    /**
     * Checks the same debug flag that initPlayer passes to native_setup.
     */
    private void logAction(final String string) {
        if (RecorderManager.getInstance().isDebugEnabled()) {

        }
    }

}
