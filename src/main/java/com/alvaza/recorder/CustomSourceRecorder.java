/*
 * Bridges a renderer's draw and audio callbacks into one Recorder. The VirtualVideoView
 * constructor registers this object as the internal view's renderer-state and audio-data listener.
 * Each onDrawFrameBegin calls initialize, using the renderer's view and clipped size, until
 * transmit setup succeeds. applyPathFunction configures the source and either starts recording or,
 * before initialization, sets pending so that initialize starts it. While recording, every
 * onDrawFrameEnd pushes a frame. onDestroyed or recycle stops microphone capture and releases the
 * recorder once, guarded by the released flag.
 */
package com.alvaza.recorder;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.opengl.EGL14;
import android.os.Build;
import android.os.SystemClock;

import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.recorder.api.IRecorderSourceCustom;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 第三方采集
 */
class CustomSourceRecorder implements IRecorderSourceCustom, AudioRecordThread.AudioRecordListener, SurfaceRenderer.RendererStateListener, EnhanceVideoEditor.AudioDataCallbackListener {

    /**
     * Every encode, mix and frame push goes to this recorder; it is torn down only through
     * releaseRecorder.
     */
    private final Recorder recorder;
    /**
     * Set only by startAudioRecorder, and only while null; the error callback, onRecordFailed and
     * stopAudioRecording clear it, so a later start builds a fresh thread.
     */
    private AudioRecordThread audioRecorder;
    private GL2ViewBase view;
    /**
     * Set when applyPathFunction runs before transmit is initialized; initialize consumes it once
     * initializeTransmit succeeds.
     */
    private boolean pending;
    private final AtomicBoolean released;
    private final boolean enableMicro;
    /**
     * Copied from the renderer at each frame end and handed to setPreviewMode in
     * videoEncodeAndTransmitEnd.
     */
    private int clearColor = Color.BLACK;
    private VirtualVideoView virtualView;
    /**
     * Holds the initializeTransmit result; while it is false, every onDrawFrameBegin retries
     * initialize.
     */
    private boolean initialized;

    public CustomSourceRecorder() {
        recorder = new Recorder(2);
        recorder.setErrorCallback(new Recorder.RecorderErrorCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                // Dropping the reference lets the next startAudioRecorder create a new thread,
                // because it only creates one when this field is null.
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                    audioRecorder = null;
                }
            }
        });
        released = new AtomicBoolean(false);
        // Read once here, so later changes to the setting do not affect this instance.
        enableMicro = RecorderManager.getInstance().getSettings().isEnableAudioRecorder();
    }

    /**
     * Marks the start pending, then either creates and starts a mic thread followed by
     * beginRecord, or, when a thread already exists and is running, only calls beginRecord. With
     * no audio config and no thread, nothing is begun and the pending flag stays set.
     */
    private void startAudioRecorder() {
        recorder.setSkipStart(false);
        recorder.setStartPending(true);
        if (RecorderManager.getInstance().getSettings().getAudioConfig() != null && audioRecorder == null) {
            try {
                audioRecorder = new AudioRecordThread(RecorderManager.getInstance().getSettings().getAudioConfig(), this);
                audioRecorder.startRecording();
                recorder.beginRecord();
            } catch (RecorderException | RuntimeException e) {
                recorder.setStartPending(false);
                recorder.requestStop(false);
                if (audioRecorder != null) {
                    audioRecorder.stopRecording();
                }
                audioRecorder = null;
                RecorderManager.getInstance().postRecordFailed(-3, "Audio recorder start failed," + e.getMessage());
                ErrorReporter.report(e);
            }
        } else {
            if (audioRecorder != null && audioRecorder.isRunning()) {
                try {
                    recorder.beginRecord();
                } catch (RecorderException e) {
                    RecorderManager.getInstance().postRecordFailed(-4, "Audio recorder start failed," + e.getMessage());
                }
            }
        }
    }

    private void releaseRecorder() {
        // Reset, uninitializeTransmit and release run in that order under the object lock; once
        // the flag is set, later calls do nothing.
        if (!released.get()) {
            synchronized (this) {
                recorder.reset();
                recorder.uninitializeTransmit();
                recorder.release();
            }
            released.set(true);
        }
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] audio) {
        // Returns false without encoding when not recording; a result of zero or more counts as
        // success.
        return recorder.isRecording() && recorder.audioMixEncodeAndTransmit(audio) >= 0;
    }

    @Override
    public boolean audioMixEncodeAndTransmit(int id, byte[] audio, float volume, int sampleRate, int channel) {
        // Ids must be positive; onAudioDataCallback uses id 1 for renderer audio.
        return recorder.isRecording() && id > 0 && recorder.audioMixEncodeAndTransmit(id, audio, volume, sampleRate, channel) >= 0;
    }

    public void applyEncodeConfig() {
        if (recorder != null) {
            recorder.setMusicFilter(RecorderManager.getInstance().getMusicFilterType().ordinal());
            recorder.setVolume(RecorderManager.getInstance().getFilterIndex());
        }
    }

    public void applyMuxConfig() {
        if (recorder != null) {
            recorder.setBitrate(RecorderManager.getInstance().getBeautyLevel());
        }
    }

    /**
     * True only when the mic setting was on at construction and the recorder reports mix audio
     * enabled.
     */
    public boolean isRecordingAudio() {
        boolean recordAudio = recorder != null && enableMicro;
        return recordAudio && recorder.isMixAudioEnabled();
    }

    /**
     * The mic thread is stopped and dropped before the stop request, and the result is
     * requestStop(true), or false with no recorder.
     */
    public boolean stopAudioRecording() {
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        return recorder != null && recorder.requestStop(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public boolean initialize(GL2ViewBase view, int width, int height) {
        this.view = view;
        RecorderManager.getInstance().getSettings().setVideoSize2(width, height);
        recorder.prepareFeatures((SurfaceRenderer) null);
        if (view != null) {
            initialized = recorder.initializeTransmit(EGL14.eglGetCurrentContext());
            recorder.setFeatureArray(width, height);
            RecorderManager.getInstance().prepareCamera(initialized ? 1 : -1, null);
            if (initialized && pending) {
                if (enableMicro) {
                    startAudioRecorder();
                } else {
                    try {
                        recorder.beginRecord();
                    } catch (RecorderException e) {
                        RecorderManager.getInstance().postRecordFailed(e.getErrorCode(), e.getMessage());
                    }
                }
                // Cleared even when beginRecord threw, so a failed deferred start is not retried.
                pending = false;
            }
        }
        return initialized;
    }

    @Override
    public void onAudioDataCallback(int channel, int sampleRate, ByteBuffer data) {
        // Renderer audio is mixed as track id 1 at unit volume, and the result code is ignored.
        recorder.audioMixEncodeAndTransmit(1, data, 1f, sampleRate, channel);
    }

    @Override
    public void onDestroyed(SurfaceRenderer mRenderer) {
        // Audio is stopped only while recording, but the recorder is released either way and both
        // listeners are detached.
        if (recorder.isRecording()) {
            stopAudioRecording();
        }
        releaseRecorder();
        if (virtualView != null) {
            virtualView.getInternalView().setRendererStateListener(null);
            virtualView.getInternalView().setAudioDataCallbackListener(null);
            virtualView = null;
        }
        view = null;
    }

    @Override
    public void onInitialized(SurfaceRenderer SurfaceRenderer) {

    }

    @Override
    public int onDrawFrameBegin(SurfaceRenderer mRenderer) {
        // Initialization is attempted on each draw until it succeeds; the return is always 0.
        if (!initialized) {
            initialize(mRenderer.getGLSurfaceView(), mRenderer.getClippedWidth(), mRenderer.getClippedHeight());
        }
        videoEncodeAndTransmitBegin();
        return 0;
    }

    @Override
    public void onDrawFrameEnd(SurfaceRenderer SurfaceRenderer, long timestampNanos) {
        // The renderer's timestampNanos is not used; pushed frames are stamped with
        // elapsedRealtimeNanos instead.
        clearColor = SurfaceRenderer.getBackgroundColor();
        videoEncodeAndTransmitEnd();
    }

    @Override
    public void onInitializing(SurfaceRenderer mRenderer, int width, int height) {

    }

    @Override
    public void recycle() {
        // Release is queued through the view's queueEvent; if no view was set, the recorder is
        // left for onDestroyed to release.
        stopAudioRecording();
        if (view != null) {
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    releaseFromTask(CustomSourceRecorder.this);
                }
            });
            view = null;
        }
        if (virtualView != null) {
            virtualView.getInternalView().setRendererStateListener(null);
            virtualView.getInternalView().setAudioDataCallbackListener(null);
            virtualView = null;
        }
    }

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        return recorder.queryRecordState();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        // Preview mode is applied on every frame, but a frame is pushed only while recording.
        recorder.setPreviewMode(clearColor);
        if (recorder.isRecording()) {
            recorder.pushFrames(null, SystemClock.elapsedRealtimeNanos());
        }
        return true;
    }

    @Override
    public void onRecordFailed() {
        // Called by the audio thread listener: it blocks further starts, clears pending, stops,
        // posts -3 and drops the thread reference without stopping it.
        recorder.setSkipStart(true);
        recorder.setStartPending(false);
        recorder.requestStop(false);
        RecorderManager.getInstance().postRecordFailed(-3, "Audio recorder start failed,");
        audioRecorder = null;
    }

    /**
     * The "PATH_FUN_MIXAUDIO" path installs the manager's encode callback; any other path is set
     * as mix audio with names and duration. Before initialization it only sets pending. In the
     * no-mic branch a RecorderException from beginRecord reaches the caller.
     */
    public void applyPathFunction(String path, String names, double duration) throws RecorderException {
        if ("PATH_FUN_MIXAUDIO".equals(path)) {
            recorder.prepareFeatures((SurfaceRenderer) null);
            recorder.setEncodeDataCallback(RecorderManager.getInstance().getEncodeCallBack());
        } else {
            recorder.setMixAudio(path, names, duration);
        }
        if (!initialized) {
            // start once the transmit context is initialized
            pending = true;
            return ;
        }
        if (enableMicro) {
            startAudioRecorder();
        } else {
            recorder.beginRecord();
        }
    }

    /**
     * Registers this as both listeners; onDestroyed and recycle remove them again.
     */
    public CustomSourceRecorder(VirtualVideoView virtualVideoView) {
        this();
        if (virtualVideoView != null) {
            virtualVideoView.getInternalView().setRendererStateListener(this);
        }
        virtualView = virtualVideoView;
        if (virtualView != null) {
            virtualView.getInternalView().setAudioDataCallbackListener(this);
        }
    }

    public void setAudioEnabled(boolean micOpen) {
        // Has no effect when the mic setting was off at construction.
        if (recorder != null && enableMicro) {
            recorder.setMixAudioEnabled(micOpen);
        }
    }

    @Override
    public boolean isActive() {
        return recorder != null && recorder.isRecording();
    }

    @Override
    public void onStateChanged(boolean mIsVerticalFlip) {
        recorder.setMirrorEnabled(mIsVerticalFlip);
    }

    @Override
    public void onAudioData(short[] shortArray, int numOfShorts) {
        int code = recorder.audioEncodeAndTransmit(shortArray, numOfShorts);
        // Here a zero result also counts as failure, unlike audioEncodeAndTransmit;
        // NativeErrorInfo turns the code into a log message.
        if (code <= 0) {
            NativeErrorInfo info = NativeErrorInfo.fromErrorCode(code);
            Log.w("SourceCustomRecorder", "Audio encode failed," + info.errorInfo);
        }
    }

    /**
     * Invoked from the runnable that recycle queues on the view.
     */
    private static void releaseFromTask(CustomSourceRecorder custom) {
        custom.releaseRecorder();
    }
}
