/*
 * Hosts the camera preview on a GL surface and ties the renderer, the recorder, the audio thread
 * and the still capture together. Renderer callbacks set up preview features and post a result to
 * a worker handler thread, whose handleMessage marks the renderer ready and then either reopens
 * the camera or pushes preview frames. Recording goes through startRecord, which prepares the
 * Recorder and starts an AudioRecordThread whose samples come back through onAudioData. A picture
 * request is stored in pendingPicture under lock; the next drawn frame either triggers a camera
 * still capture or becomes a snapshot, and the result is saved on a thread pool. The rendererReady
 * and cameraReady flags gate most effect, layer and draw calls.
 */
package com.alvaza.recorder;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.view.GL2ViewBase;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtraDrawInvoker;
import com.alvaza.recorder.api.AutoFocusCallback;
import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ICameraZoomHandler;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderBelveZaCtrl;
import com.alvaza.recorder.api.RecorderBlendEffectCtrl;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.api.RecorderMediaObjectCtrl;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.BeautyState;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.GroupFrame;
import com.alvaza.recorder.modal.RecorderFrame.BeautyFrame;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import dorsavan.CameraUtils;
import com.alvaza.recorder.ErrorReporter;
import dorsavan.PreviewSizeUtils;
import dorsavan.ShotHandler;
import com.alvaza.recorder.SizeChooser;
import recorder.request.ShotPictureParam;
import recorder.request.VideoParams;
import timeline.BroadcastHub;
import timeline.NativeLibLoader;

/**
 * 录制内核
 */
@SuppressLint("ViewConstructor")
class CameraPreviewHost extends GL2ViewBase implements Handler.Callback, AudioRecordThread.AudioRecordListener, ContextProvider {
    /**
     * Maps each Surface rotation constant to a degree value equal to (90 - rotation) mod 360:
     * ROTATION_0 gives 90, ROTATION_90 gives 0, ROTATION_180 gives 270 and ROTATION_270 gives 180.
     */
    private final static SparseIntArray orientationMap = new SparseIntArray();

    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    /**
     * Monitor held while pendingPicture and its flags are read or changed from the GL thread
     * callbacks, the UI post in doCaptureStill and the caller's shotPicture or
     * takePictureWithCallback.
     */
    private final Object lock = new Object();
    /**
     * Width and height pair given at construction; applyAspectRatio reads it only when the
     * configured video scale is NaN.
     */
    private final int[] videoSize;

    /**
     * Receives custom filter broadcasts registered through BroadcastHub in the constructor and
     * unregistered in release.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                VisualCustomFilter cf = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (cf != null) {
                    // Handed to queueEvent so that setCustomFilter runs in the renderer's event
                    // queue and not on the thread that delivered the broadcast.
                    queueEvent(() -> applyCustomFilter(cf));
                }
            }
        }

        private void applyCustomFilter(VisualCustomFilter cf) {
            previewUtil.setCustomFilter(cf);
        }
    };

    /**
     * Owns the Looper behind handler, so every handleMessage case and every handler.post runs on
     * this thread; stopWorkerThread ends it as the last step of release.
     */
    private HandlerThread workerThread;

    private SurfaceRenderer renderer;
    private CameraPreview cameraHelper;
    /**
     * Set in onInitialized from the preview util; null there makes the init result -6, and the
     * extra draw listener reads its transform matrix on every frame.
     */
    SurfaceTexture surfaceTexture;

    private Recorder recorder;
    private RecorderPreviewUtil previewUtil;
    private AudioRecordThread audioRecorder;
    private Handler handler;
    /**
     * Changed only by setCameraRotation while not recording; getDisplayRotation turns it into the
     * orientation given to the recorder.
     */
    private int rotation;

    // Feature state
    private int previewDelay;
    /**
     * When true, onPreviewFrame2 schedules no message 4, so no preview frames are pushed until an
     * add method sets it back to false.
     */
    private boolean keepPreview;
    private CameraMedia cameraMedia;
    /**
     * Current picture request; null means none, and its isSaved, isFinished and cameraTaked flags
     * decide what onDrawFrameBegin does on each frame.
     */
    private ShotPictureParam pendingPicture;
    /**
     * Set when message 1 arrives with a success code and cleared in onInitializing; effect and
     * layer methods return null or false while it is false.
     */
    boolean rendererReady;
    /**
     * Cleared by releaseCamera; the extra draw listener only calls the external draw listener
     * while it is true.
     */
    boolean cameraReady;
    boolean frameReady;
    /**
     * True only for the frame on which onDrawFrameBegin returned 1, telling onDrawFrame to grab
     * that frame's bitmap for a pending dual-image picture.
     */
    private boolean frameSynced;
    /**
     * Time at which a snapshot was requested from onDrawFrameBegin; onSnapshot logs the time
     * elapsed since then.
     */
    private long startTime;
    private boolean takingPicture;
    ICameraZoomHandler zoomHandler;
    /**
     * Set before message 3 is queued so that a second switchCamera call returns false while a
     * switch is still in progress; volatile because the worker thread also sees it.
     */
    volatile boolean switchingCamera;
    /**
     * Start of the latest shotPicture call, used only to log the total time taken by picture
     * capture and saving.
     */
    private long shotStartTime;

    /**
     * The renderer has to exist before RecorderPreviewUtil is built, because the util takes it as
     * an argument; the handler has to exist too. In edit mode no renderer is created, so renderer
     * stays null.
     */
    public CameraPreviewHost(Context context, int[] videoSize, boolean overlay) {
        super(context);
        this.videoSize = videoSize;
        if (!isInEditMode()) {
            if (overlay) {
                // Overlay mode asks for a translucent config with a 16-bit depth buffer, stacks
                // the surface on top and clears to fully transparent so the views below show
                // through.
                initRenderer(true, 16, 8);
                setZOrderMediaOverlay(true);
                setZOrderOnTop(true);
                renderer.setBackgrondColor(0x00000000);
                renderer.setViewportColor(0x00000000);
            } else {
                initRenderer(false, 0, 8);
            }
        }
        // The hash code in the thread name makes the worker thread of each instance distinct.
        workerThread = new HandlerThread("RecorderPThread-" + hashCode());
        workerThread.start();
        handler = new Handler(workerThread.getLooper(), this);

        // In simulate mode no Recorder is created, and recorder stays null; the methods that use
        // it check for null.
        if (!getRecordConfig().isEnableSimulateRecord()) {
            recorder = new Recorder(RecorderManager.getInstance().getState());
            // When the recorder reports an error, the audio thread is stopped and dropped so that
            // no more samples reach onAudioData.
            recorder.setErrorCallback(this::releaseAudio);
        }

        previewUtil = new RecorderPreviewUtil(renderer, recorder, handler);
        if (overlay && recorder != null) {
            // Only in overlay mode with a real recorder is the record mode set, here with the
            // green colour constant.
            recorder.setRecordMode(Color.GREEN);
        }
        cameraHelper = new CameraPreview(this);
        IntentFilter filter = new IntentFilter("action_register_custom_filter");
        BroadcastHub.getInstance().register(filterReceiver, filter);
    }

    /**
     * Throws IllegalStateException when the native library has not been initialized, before any
     * EGL setup is done.
     */
    @Override
    public void initRenderer(boolean translucent, int depth, int stencil) {
        if (!NativeLibLoader.isInitialized()) {
            throw new IllegalStateException("RecorderCore not initialized!");
        }
        setEGLContextClientVersion(3);
        setEGLConfigChooser(translucent, depth, stencil);
        renderer = new SurfaceRenderer(this);

        // IGNORE_ASPECTRATIO maps to layout mode 0, KEEP_ASPECTRATIO to 1 and
        // KEEP_ASPECTRATIO_EXPANDING to 2; any other value leaves the renderer's default.
        final AspectRatioFitMode mode = getRecordConfig().getAspectRatioFitMode();
        if (mode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            renderer.setLayoutMode(0);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            renderer.setLayoutMode(1);
        } else if (mode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            renderer.setLayoutMode(2);
        }

        // Needs the renderer built above, because it passes the aspect ratio to it; updateMaxSide
        // likewise needs it for the maximum side.
        applyAspectRatio();

        updateMaxSide();
        renderer.setStateListener(new SurfaceRenderer.RendererStateListener() {
            @Override
            public void onInitializing(SurfaceRenderer sfr, int displayWidth, int displayHeight) {
                // Resetting both flags lets a later message 1 run its setup again after the
                // surface is re-created, since handleMessage ignores message 1 while rendererReady
                // is true.
                rendererReady = false;
                frameReady = false;
                previewUtil.setupFeatures(displayWidth, displayHeight);
                LogUtil.i("RecorderCore(Preview)",
                        String.format("onInitializing size:(%d,%d)", displayWidth, displayHeight));
            }

            @Override
            public void onInitialized(SurfaceRenderer renderer) {
                surfaceTexture = previewUtil.getPreviewTexture();
                // 1 means the preview texture exists and -6 that it does not; the value travels as
                // arg1 of message 1 to handleMessage.
                int result = surfaceTexture == null ? -6 : 1;
                if (result == 1 && !getRecordConfig().isEnableSimulateRecord()) {
                    if (recorder != null) {
                        recorder.prepareFeatures(renderer);
                        // This runs on the GL thread, so eglGetCurrentContext returns the
                        // renderer's own context, which is handed to the recorder for its transmit
                        // setup.
                        recorder.initializeTransmit(EGL14.eglGetCurrentContext());
                    }
                }
                handler.obtainMessage(1, result, 0).sendToTarget();
            }

            // Returns 1 to ask for a snapshot of this frame and 0 otherwise. A request is acted on
            // when it is a plain preview grab (isSaved false) or when focusing has finished
            // (isFinished true).
            @Override
            public int onDrawFrameBegin(SurfaceRenderer sfr) {
                synchronized (lock) {
                    if (pendingPicture != null && (!pendingPicture.isSaved || pendingPicture.isFinished)) {
                        if (pendingPicture.useCameraTakePicture) {
                            // cameraTaked makes the still capture start only once per request,
                            // even though this branch is seen again on every following frame.
                            if (!pendingPicture.cameraTaked) {
                                pendingPicture.cameraTaked = true;
                                // View.post moves the capture to the UI thread, off the GL thread;
                                // this branch then falls through and returns 0, so no snapshot is
                                // requested for this request.
                                post(() -> doCaptureStill());
                            }

                        } else {
                            // Marks this frame for onDrawFrame, which grabs the dual-image bitmap,
                            // and records the time that onSnapshot later logs.
                            frameSynced = true;
                            startTime = System.currentTimeMillis();
                            return 1;
                        }
                    }
                }
                frameSynced = false;
                if (RecorderManager.getInstance().getDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawListener()).onDrawFrameBegin();
                }
                return 0;
            }

            // A RecorderExtraDrawFrameListener takes precedence; the extended texture callback is
            // told only when no such draw listener is set.
            @Override
            public void onDrawFrameEnd(SurfaceRenderer sfr, long outputTextureHandle) {
                if (RecorderManager.getInstance().getDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawListener()).onDrawFrameEnd();
                } else {
                    if (RecorderManager.getInstance().getTextureCallBack() instanceof IRecorderTextureCallBackEx) {
                        ((IRecorderTextureCallBackEx) RecorderManager.getInstance().getTextureCallBack()).onDrawFrameEnd();
                    }
                }
            }


            @Override
            public void onDestroyed(SurfaceRenderer sfr) {
                if (surfaceTexture != null) {
                    // Detaching the frame listener stops frame-available events from reaching a
                    // renderer that has been torn down.
                    surfaceTexture.setOnFrameAvailableListener(null);
                }
                if (RecorderManager.getInstance().getDrawListener() instanceof RecorderExtraDrawFrameListener) {
                    ((RecorderExtraDrawFrameListener) RecorderManager.getInstance().getDrawListener()).onDestroyed();
                }
                if (!getRecordConfig().isEnableSimulateRecord() && recorder != null) {
                    recorder.uninitializeTransmit();
                }
            }

            // Runs captureStill under the same lock as the draw callbacks, because captureStill
            // reads the sizes and flags of pendingPicture.
            private void doCaptureStill() {
                synchronized (CameraPreviewHost.this.lock) {
                    CameraPreviewHost.this.captureStill();
                }
            }
        });
        renderer.setOnInfoListener(new SurfaceRenderer.OnInfoListener() {
            @Override
            public void onInfo(SurfaceRenderer renderer, int what, int extra, Object obj) {
                RecorderManager.getInstance().notifyInfo(what, extra, obj);
            }
        });
        renderer.setExtraDrawListener(new SurfaceRenderer.ExtraDrawListener() {
            // Matrix and frame are allocated once and reused on every frame, so no per-frame
            // objects are created for the draw listener.
            private final float[] transformMatrix = new float[16];
            private ExtraDrawFrame cachedFrame;

            // Width takes the configured height and height the configured width. The rotation is
            // the camera orientation plus 180: an orientation of 90 gives 270, and 270 gives 90.
            private void fillFrame(ExtraDrawFrame frame, float[] transformMatrix, int inputTexture, int flags) {
                surfaceTexture.getTransformMatrix(transformMatrix);
                frame.textureId = inputTexture;
                frame.width = getRecordConfig().getConfiguredHeight();
                frame.height = getRecordConfig().getConfiguredWidth();
                int degree = (cameraHelper.orientation + 180) % 360;
                frame.degress = degree;
                frame.flags = flags;
            }

            // Returns the texture the renderer goes on to use: the listener's result, the
            // callback's result, the input texture while the camera is not ready, or 0 when
            // neither a listener nor a callback is set.
            @Override
            public long onDrawFrame(SurfaceRenderer renderer, int text, int flags, Object eglCtx) {
                // The grab happens before any listener runs, so the bitmap comes from the camera
                // input texture of the frame that onDrawFrameBegin marked.
                if (frameSynced) {
                    synchronized (lock) {
                        // Only a dual-image request (non-empty originalPath) without a bitmap yet
                        // is served, so each request is grabbed at most once.
                        if (pendingPicture != null
                                && !TextUtils.isEmpty(pendingPicture.originalPath) &&
                                pendingPicture.bitmap == null) {
                            pendingPicture.timestamp = previewUtil.getCurrentTime();
                            pendingPicture.bitmap = captureFrameBitmap(renderer, text, flags);
                        }
                    }
                }
                if (RecorderManager.getInstance().getDrawListener() != null) {
                    if (cachedFrame == null) {
                        cachedFrame = new ExtraDrawFrame();
                        cachedFrame.internalObj = new ExtraDrawInvoker(renderer, null);
                    }

                    fillFrame(cachedFrame, transformMatrix, text, flags);

                    if (cameraReady) {
                        long result = RecorderManager.getInstance().getDrawListener().onDrawFrame(cachedFrame, previewUtil.getCurrentTime(), null);
                        // cameraReady is checked again because the camera can be released while
                        // the listener runs; in that case the input texture is returned and the
                        // listener's result is dropped.
                        if (cameraReady) {
                            if (result > 0 && result != text) {
                                // glFinish waits for the listener's GL work on its own texture to
                                // complete before the renderer samples that texture.
                                GLES20.glFinish();
                            }
                            return result;
                        }
                        return text;
                    }
                    return text;

                } else {
                    if (RecorderManager.getInstance().getTextureCallBack() != null) {
                        surfaceTexture.getTransformMatrix(transformMatrix);
                        int result = RecorderManager.getInstance().getTextureCallBack().onDrawFrame(text,
                                transformMatrix, flags);
                        if (result > 0 && result != text) {
                            GLES20.glFinish();
                        }
                        return result;
                    }
                }
                return 0;
            }

            // For a 720x1280 config with camera orientation 90, the frame is 1280x720 with
            // rotation 270, so the display is 720x1280; width and height start at 1280 and height
            // becomes 720, so the swap keeps 720x1280.
            private Bitmap captureFrameBitmap(SurfaceRenderer renderer, int sourceTextureId, int flags) {
                int displayWidth;
                int displayHeight;
                float[] matrix = new float[16];
                ExtraDrawFrame frame = new ExtraDrawFrame();
                frame.internalObj = new ExtraDrawInvoker(renderer, null);
                fillFrame(frame, matrix, sourceTextureId, flags);
                if (frame.degress % 180 == 90) {
                    displayWidth = frame.height;
                    displayHeight = frame.width;
                } else {
                    displayWidth = frame.width;
                    displayHeight = frame.height;
                }
                int width = Math.max(displayWidth, displayHeight);
                int height = width;
                if (displayWidth > displayHeight) {
                    width = (int) (width * displayHeight * 1.0f / displayWidth);
                } else {
                    height = (int) (height * displayWidth * 1.0f / displayHeight);
                }
                // 不超过按比例缩放后的尺寸
                if (displayWidth >= height) {
                    displayWidth = height;
                    displayHeight = width;
                }
                return createSnapshotBitmap(frame, displayWidth, displayHeight);
            }
        });
        renderer.setSnapshotListener((sfr, bitmap) -> onSnapshot(sfr, bitmap));
        setRenderer(renderer);
    }

    /**
     * Returns 0 unless the camera is open and its characteristics are available; otherwise the
     * sensor's mounting angle.
     */
    public int getSensorOrientation() {
        int orientation = 0;
        if (cameraReady) {
            CameraCharacteristics cameraCharacteristics = cameraHelper.cameraHelper.getCharacteristics();
            if (cameraCharacteristics != null) {
                orientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            }
        }
        return orientation;
    }

    public int getCameraRotation() {
        return cameraHelper.awbMode;
    }

    /**
     * Stops preview and resets the renderer size before the base class tears the surface down; it
     * holds the same monitor as stopPreview and releaseCamera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        synchronized (CameraPreviewHost.this) {
            stopPreview();
            if (renderer != null) {
                renderer.resetSize();
            }
            super.surfaceDestroyed(holder);
        }
    }

    /**
     * False when there is no camera helper, no characteristics or no FLASH_INFO_AVAILABLE entry.
     */
    public boolean isFlashSupported() {
        CameraCharacteristics characteristics = cameraHelper != null ? cameraHelper.cameraHelper.getCharacteristics() : null;
        Boolean available = characteristics != null ? characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) : null;
        return available != null && available;
    }

    public boolean isFrontCamera() {
        return cameraHelper.cameraHelper.isAeLockAvailable();
    }

    public boolean isFaceFront() {
        return cameraHelper.isFrontFacing();
    }

    public VideoRecorderConfig getRecordConfig() {
        return RecorderManager.getInstance().getSettings();
    }

    public Range<Integer> getFpsRange() {
        return cameraHelper.cameraHelper.getAeCompensationRange();
    }

    /**
     * Odd quarter turns are flipped by 180 degrees and the others kept: 90 gives 270, 270 gives
     * 90, 180 stays 180, and 450 reduces to 90 and then gives 270.
     */
    public int getDisplayRotation() {
        int degrees = rotation % 360;
        if (degrees % 180 != 0) {
            degrees = (degrees + 180) % 360;
        }
        return degrees;
    }

    public boolean isRecording() {
        if (recorder != null) {
            return recorder.isMixAudioEnabled();
        }
        return false;
    }

    public Recorder getRecorderInstance() {
        return recorder;
    }

    public RecorderPreviewUtil getPreviewUtil() {
        return previewUtil;
    }

    public boolean isCameraOpened() {
        return cameraReady;
    }

    public int[] getOutputSizes2() {
        if (cameraHelper.cameraHelper != null) {
            return cameraHelper.cameraHelper.getAeAvailableModes();
        }
        return null;
    }

    public int[] getPictureSizes() {
        return cameraHelper.cameraHelper.getAwbAvailableModes();
    }

    /**
     * Only acts when the handler exists and the manager state is 0; message 3 closes the camera
     * and then switches it on the worker thread, and the 100 ms delay holds back the next preview
     * frame push.
     */
    public boolean switchCamera() {
        final boolean valid = handler != null && RecorderManager.getInstance().getState() == 0;
        if (valid) {
            if (switchingCamera) {
                Log.w("RecorderCore(Preview)", "Camera switching...");
                return false;
            }
            switchingCamera = true;
            handler.obtainMessage(3).sendToTarget();
            previewDelay = 100;
        }
        return valid;
    }

    public boolean isPaused() {
        if (recorder != null) {
            return recorder.isPaused();
        }
        return false;
    }

    public void refreshPreview() {
        previewUtil.updateWatermark(getContext());
    }

    public void sendResume() {
        handler.sendEmptyMessage(6);
    }

    public int getRecordState() {
        if (recorder != null) {
            return recorder.pauseRecord();
        }
        return -1;
    }

    public void sendStopPreview() {
        handler.sendEmptyMessage(7);
    }

    /**
     * The time scale goes back to 1.0 and message 5 with arg1 0 disables the preview layers.
     * Simulate and high-speed modes end early; otherwise the audio thread is stopped before the
     * recorder is asked to stop.
     */
    public boolean stopRecord() {
        previewUtil.setTimeScale(1.0);
        handler.sendEmptyMessage(5);
        if (getRecordConfig().isEnableSimulateRecord()) {
            previewUtil.setSimulateRecord(false);
            RecorderManager.getInstance().postRecordEnd(1, null);
            return true;
        }
        if (cameraHelper.mSupportHighSpeed) {
            cameraHelper.stopRecording();
            return true;
        }

        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
        return recorder.requestStop(true);
    }

    /**
     * arg1 1 makes message 5 enable the preview layers again.
     */
    public void sendPreviewStart() {
        handler.obtainMessage(5, 1, 0).sendToTarget();
    }

    /**
     * Throws RecorderException -4 while already active. Normal mode prepares the recorder, sets
     * its orientation from getDisplayRotation and then begins recording through startAudio;
     * nothing starts while isStartBlocked is true.
     */
    public void startRecord(String path, String extraPath, double speed) throws RecorderException {
        if (isActive()) {
            throw new RecorderException(-4, "Recording...");
        }
        Log.d("RecorderCore(Preview)", "startRecord(" + speed + "): " + path);
        previewUtil.setTimeScale(speed);
        if (getRecordConfig().isEnableSimulateRecord()) {
            RecorderManager.getInstance().postRecordBegin(1, null);
            previewUtil.setSimulateRecord(true);
            return;
        }
        if (!isStartBlocked()) {
            if (cameraHelper.mSupportHighSpeed) {
                try {
                    cameraHelper.startRecording(path);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return;
            }
            recorder.prepare(path, extraPath, speed);
            recorder.setOrientation(getDisplayRotation());
            startAudio();
        }
    }

    /**
     * 渲染或编码尚未就绪时返回true，此时不开始录制
     */
    public boolean isStartBlocked() {
        if (RecorderManager.getInstance().getState() == 3) {
            if (rendererReady) {
                if (recorder == null || !recorder.isRecording()) {
                    return false;
                }
            }
            return true;
        }
        if (rendererReady && cameraReady) {
            if (recorder == null || !recorder.isRecording()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The start is marked pending before the audio thread starts. When an audio config exists and
     * no thread is running, recording begins right after the new thread starts; on failure
     * everything is undone and -3 is posted.
     */
    private void startAudio() {
        if (recorder != null) {
            recorder.setSkipStart(false);
            recorder.setStartPending(true);
            if (RecorderManager.getInstance().getSettings().getAudioConfig() != null && audioRecorder == null) {
                try {
                    (audioRecorder = new AudioRecordThread(
                            RecorderManager.getInstance().getSettings().getAudioConfig(), this)).startRecording();
                    recorder.beginRecord();
                } catch (Exception e) {
                    recorder.setStartPending(false);
                    recorder.requestStop(false);
                    if (audioRecorder != null) {
                        audioRecorder.stopRecording();
                    }
                    audioRecorder = null;
                    final String msg = "Audio recorder start failed," + e.getMessage();
                    RecorderManager.getInstance().postRecordFailed(-3, msg);
                    ErrorReporter.report(e);
                }
                return;
            }
            // An audio thread that is already running is reused, or recording begins without audio
            // when none is configured; a begin failure there posts -4.
            if (audioRecorder == null || audioRecorder.isRunning()) {
                try {
                    recorder.beginRecord();
                } catch (RecorderException e) {
                    final String msg = "Audio recorder start failed," + e.getMessage();
                    RecorderManager.getInstance().postRecordFailed(-4, msg);
                }
            }
        }
    }

    /**
     * Error callback registered in the constructor; the code and message are not used, it only
     * stops and drops the audio thread.
     */
    private void releaseAudio(int code, String msg) {
        if (audioRecorder != null) {
            audioRecorder.stopRecording();
            audioRecorder = null;
        }
    }

    public synchronized boolean isPictureBusy() {
        return takingPicture;
    }

    /**
     * quitSafely lets messages that are already due finish, and join waits for the thread to end;
     * an interrupt ends the wait quietly, and nulling the field makes a second call do nothing.
     */
    private void stopWorkerThread() {
        if(workerThread !=null) {
            workerThread.quitSafely();
            try {
                workerThread.join();
            } catch (InterruptedException e) {
            }
            workerThread=null;
        }
    }

    /**
     * For a camera-capture request (isSaved true) this sets isFinished, which lets
     * onDrawFrameBegin start the still capture. It runs after focusing ends, or at once for a
     * front-facing camera.
     */
    private void markPictureDone() {
        synchronized (lock) {
            if (pendingPicture != null) {
                if (pendingPicture.isSaved) {
                    pendingPicture.isFinished = true;
                }
            }
        }
    }

    /**
     * Each block of PCM samples from the audio thread is encoded and sent by the recorder; a
     * result of zero or below is only logged, with its native error text.
     */
    @Override
    public void onAudioData(short[] data, int num) {
        int result = recorder.audioEncodeAndTransmit(data, num);
        if (result <= 0) {
            Log.w("RecorderCore(Preview)", "Audio encode failed," +
                    NativeErrorInfo.fromErrorCode(result).errorInfo);
        }
    }

    /**
     * Passes the display orientation computed for the current camera id, together with the facing
     * and cameraMedia, to the preview util so the camera layer is set up again.
     */
    private void captureFrame() {
        int cameraId = CameraUtils.getCameraDisplayOrientation(getContext(), cameraHelper.mCameraID);
        previewUtil.configureCamera(isFaceFront(), cameraId, cameraMedia);
    }

    /**
     * Codes: 1 renderer init result, 2 reopen camera, 3 close and switch camera, 4 push a preview
     * frame, 5 set layers enabled from arg1, 6 disable layers, 7 reset layers, 8 release camera.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Any code other than 1, such as -6 from a missing texture, is passed to the
                // manager together with the message text, if any, and the surface texture.
                if (msg.arg1 != 1) {
                    String extra = msg.obj == null ? null : msg.obj.toString();
                    RecorderManager.getInstance().startRecord(msg.arg1, extra, surfaceTexture);
                } else {
                    // A second success message is ignored until onInitializing clears the flag, so
                    // camera setup runs once per renderer initialization.
                    if (rendererReady) {
                        return true;
                    }
                    rendererReady = true;
                    frameReady = true;
                    cameraHelper.updateCameraId();
                    sendRecordFrame();
                }
                refreshPreview();
                break;
            case 2:
                cameraHelper.reopenCamera();
                break;
            case 3:
                releaseCamera();
                cameraHelper.switchCamera();
                break;
            case 4:
                // Synchronized on the view, the monitor onPreviewFrame2 holds when it schedules
                // this message; the delay is reset so later frames are pushed at once.
                synchronized (CameraPreviewHost.this) {
                    previewDelay = 0;
                    if (previewUtil != null)
                        previewUtil.pushPreviewFrame();
                }
                break;
            case 5:
                if (previewUtil != null) {
                    previewUtil.setLayersEnabled(msg.arg1 == 1);
                }
                break;
            case 6:
                if (previewUtil != null) {
                    previewUtil.disableLayers();
                }
                break;

            case 7:
                if (previewUtil != null) {
                    previewUtil.resetLayers();
                }
                break;
            case 8:
                releaseCamera();
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * In manager state 3 a preview frame is pushed without opening the camera; otherwise any
     * queued reopen is removed first, so at most one is pending.
     */
    private void sendRecordFrame() {
        if (rendererReady) {
            if (RecorderManager.getInstance().getState() == 3) {
                handler.sendEmptyMessage(4);
            } else {
                handler.removeMessages(2);
                handler.obtainMessage(2).sendToTarget();
            }
        }
    }

    /**
     * Drops pending frame pushes and any queued camera release, then queues exactly one release.
     */
    private void sendStopCapture() {
        handler.removeMessages(4);
        handler.removeMessages(8);
        handler.obtainMessage(8).sendToTarget();
    }


    @Override
    public void onStateChanged(boolean started) {
        recorder.setMirrorEnabled(started);
    }

    /**
     * Called when the audio thread fails: the recorder start is skipped and stopped, the thread
     * reference is dropped and -3 is posted to the manager.
     */
    @Override
    public void onRecordFailed() {
        recorder.setSkipStart(true);
        recorder.setStartPending(false);
        recorder.requestStop(false);
        audioRecorder = null;
        final String msg = "Audio recorder start failed,";
        RecorderManager.getInstance().postRecordFailed(-3, msg);
    }

    public void setBeautyEnabled(boolean on) {
        BeautyFrame beauty = previewUtil.getCameraLayer();
        if (beauty != null) {
            beauty.setSkinBeautyEnabled(on);
        }
    }

    public boolean setTorch(boolean on) {
        return cameraHelper.setAeLock(on);
    }

    public boolean isCameraPaused() {
        return cameraHelper.awbLock;
    }

    public void setAudioMuted(boolean muted) {
        if (recorder != null) {
            recorder.setMixAudioEnabled(muted);
        }
    }

    public boolean isFaceDetected() {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getFilterEffects().clearAllBlendEffects();
        }
        return false;
    }

    public boolean isBeautyEnabled() {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getTimeLayer().clearAllFilterEffects();
        }
        return false;
    }

    public boolean isFilterActive() {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getWatermarkLayer().clearAllObjects();
        }
        return false;
    }

    public boolean isPreviewPaused() {
        return cameraHelper.aeLock;
    }

    /**
     * Stops preview (ending recording and queueing a camera release), then clears the queue, which
     * drops that release, so the camera is released directly below. The worker thread is stopped
     * last so the handler stays usable until then.
     */
    public void release() {
        BroadcastHub.getInstance().unregister(filterReceiver);
        stopPreview();
        if (recorder != null) {
            recorder.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        releaseCamera();
        if (previewUtil != null) {
            previewUtil.getFilterEffects().clearAllBlendEffects();
            previewUtil.release();
        }
        if (cameraHelper != null) {
            cameraHelper.release();
            cameraHelper = null;
        }
        cameraMedia = null;
        BroadcastHub.getInstance().unregister(filterReceiver);
        zoomHandler = null;
        previewUtil = null;
        filterReceiver = null;
        stopWorkerThread();
    }

    /**
     * Recording is stopped first if active; the queue is then emptied before sendStopCapture
     * queues a camera release.
     */
    private synchronized void stopPreview() {
        if (isActive()) {
            stopRecord();
        }
        handler.removeCallbacksAndMessages(null);
        sendStopCapture();
    }

    public int getEncodeStatus() {
        if (recorder != null) {
            return recorder.continueRecord();
        }
        return -1;
    }

    /**
     * High-speed mode asks the camera helper; otherwise the preview util's simulate state decides,
     * and the result is false once release has nulled previewUtil.
     */
    @Override
    public boolean isActive() {
        if (cameraHelper.mSupportHighSpeed) {
            return cameraHelper.isRecording();
        }
        return previewUtil != null && previewUtil.isSimulating();
    }

    /**
     * cameraReady is cleared before the camera closes, so the draw listener stops calling the
     * external listener first; synchronized on the same monitor as stopPreview.
     */
    private synchronized void releaseCamera() {
        if (cameraReady) {
            cameraReady = false;
        }
        cameraHelper.closeCamera();
    }

    public CameraPreview getCameraManager() {
        return cameraHelper;
    }

    public void setZoomHandler(ICameraZoomHandler handler) {
        zoomHandler = handler;
    }

    public void setSkinBeauty(VisualFilterConfig.SkinBeauty config) {
        BeautyFrame beauty = previewUtil.getCameraLayer();
        if (beauty != null && config != null) {
            beauty.setSkinBeauty(config);
        }
    }

    public void setFaceAdjustment(VisualFilterConfig.FaceAdjustment config) {
        BeautyFrame beauty = previewUtil.getCameraLayer();
        if (beauty != null) {
            beauty.setFaceAdjustment(config);
        }
    }

    public void setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra config) {
        BeautyFrame beauty = previewUtil.getCameraLayer();
        if (beauty != null) {
            beauty.setFaceAdjustmentExtra(config);
        }
    }

    public void setFilterStrength(float param) {
        if (previewUtil != null) {
            previewUtil.getCameraLayer().setBeautyLevel(param);
        }
    }

    @Deprecated
    public void setFilterFromAsset(String assetPath) {
        if (previewUtil != null) {
            previewUtil.getCameraLayer().setFilterFile(getContext(), assetPath);
        }
    }

    public void setFilterConfig(VisualFilterConfig filterConfig) {
        if (previewUtil != null) {
            previewUtil.getCameraLayer().setFilterConfig(filterConfig);
        }
    }

    public void setFilterConfigs(List<VisualFilterConfig> configs) {
        if (previewUtil != null) {
            previewUtil.getCameraLayer().setToneList(configs);
        }
    }

    public boolean isParticleActive() {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getTextLayer().clearAllEffects();
        }
        return false;
    }

    /**
     * Created lazily from the camera layer and reused; clearAEFragments resets it and release
     * drops it.
     */
    public CameraMedia getCameraMedia() {
        if (cameraMedia == null) {
            cameraMedia = new CameraMedia(previewUtil.getCameraLayer());
        }
        return cameraMedia;
    }

    /**
     * Cancels pending frame pushes and stores keepPreview; true stops future pushes from
     * onPreviewFrame2. When the camera layer has a parent group, the group is disabled and the
     * camera layer is set up again on the worker thread.
     */
    public synchronized boolean clearAEFragments(boolean keepPreview) {
        if (previewUtil != null && rendererReady) {
            handler.removeMessages(4);
            this.keepPreview = keepPreview;
            GroupFrame group = previewUtil.getCameraLayer().getParent();
            if (group != null) {
                group.setEnabled(false);
                if (cameraMedia != null) {
                    cameraMedia.reset();
                }
                handler.post(() -> captureFrame());
            }
            return previewUtil.getMainLayer().removeAll();
        }
        return false;
    }

    /**
     * Re-enables frame pushes, cancels any queued push and delays the next one by 100 ms; the
     * duration is converted from seconds to ms, so 2.5 renders over 2500.
     */
    public synchronized RecorderBelveZaCtrl addBelveZa(BelveZaInfo info, RecorderBelveZaCtrl.Parameters attachTarget) {
        if (previewUtil != null && rendererReady) {
            keepPreview = false;
            handler.removeMessages(4);
            previewDelay = 100;
            RecorderBelveZaCtrl ctrl = previewUtil.getMainLayer().add(getContext(), info, attachTarget);
            previewUtil.renderFrame((int) (info.getDuration() * 1000));
            return ctrl;
        }
        return null;
    }

    public synchronized boolean removeBelveZa(BelveZaInfo info) {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getMainLayer().remove(info);
        }
        return false;
    }

    /**
     * Same preview handling as addBelveZa: pushes are re-enabled, any queued push is cancelled and
     * the next one waits 100 ms.
     */
    public RecorderBlendEffectCtrl addBlendEffect(BlendEffectObject effect) {
        if (previewUtil != null && rendererReady) {
            keepPreview = false;
            handler.removeMessages(4);
            previewDelay = 100;
            return previewUtil.getFilterEffects().getOrCreate(effect);
        }
        return null;
    }

    public boolean applyBlendEffect(BlendEffectObject effect) {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getFilterEffects().removeObject(effect);
        }
        return false;
    }

    /**
     * Same preview handling as addBelveZa; returns null while the renderer is not ready.
     */
    public RecorderParticleEffectCtrl addParticle(Particle particle) {
        if (previewUtil != null && rendererReady) {
            keepPreview = false;
            handler.removeMessages(4);
            previewDelay = 100;
            return previewUtil.getTextLayer().createEffect(particle);
        }
        return null;
    }

    public boolean applyParticle(Particle particle) {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getTextLayer().removeParticle(particle);
        }
        return false;
    }

    /**
     * Same preview handling as addBelveZa; enableKeyframe is passed on unchanged to the watermark
     * layer.
     */
    public RecorderMediaObjectCtrl addMediaObject(MediaObject object, boolean enableKeyframe) {
        if (previewUtil != null && rendererReady) {
            keepPreview = false;
            handler.removeMessages(4);
            previewDelay = 100;
            return previewUtil.getWatermarkLayer().getOrCreateWithFlag(object, enableKeyframe);
        }
        return null;
    }

    public boolean applyMediaObject(MediaObject object) {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getWatermarkLayer().removeMediaObject(object);
        }
        return false;
    }

    /**
     * Unlike the other add methods, this leaves keepPreview, previewDelay and queued pushes
     * untouched.
     */
    public RecorderFilterEffectCtrl addFilterEffect(EffectInfo info, int lutStrength) {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getTimeLayer().getOrCreate(info, lutStrength);
        }
        return null;
    }

    public boolean applyFilterEffect(EffectInfo info) {
        if (previewUtil != null && rendererReady) {
            return previewUtil.getTimeLayer().removeEffect(info);
        }
        return false;
    }

    /**
     * Passes on as true, so focusAt takes the AF mode path and the centre coordinates are not
     * used.
     */
    public void focusCenter() {
        focusAt(true, getWidth() / 2, getHeight() / 2, null, false);
    }

    /**
     * Changed only while a recorder exists and is not recording; in simulate mode recorder is
     * null, so the rotation keeps its old value.
     */
    public void setCameraRotation(int rotation) {
        if (recorder != null && !recorder.isRecording()) {
            if (this.rotation != rotation) {
                this.rotation = rotation;
            }
        }
    }

    /**
     * A front-facing camera skips focusing and only marks a pending picture done, without calling
     * the callback. With on set, the AF mode is updated and success reported after a fixed 800 ms.
     * Otherwise view coordinates are normalized: x 540 in a 1080-wide view gives 0.5.
     */
    public void focusAt(boolean on, int x, int y, final AutoFocusCallback callback, boolean autoLock) {
        if (isFaceFront()) {
            markPictureDone();
            return;
        }
        if (on) {
            cameraHelper.updateAfMode();
            handler.postDelayed(() -> onFocusDone(callback), 800);
            return;
        }
        try {
            cameraHelper.focusAt(x * 1.0f / getWidth(), y * 1.0f / getHeight(),
                    done -> notifyFocusResult(callback, done));
        } catch (CameraAccessException e) {
            e.printStackTrace();
            // An access failure is reported as an unfocused result through the same worker-thread
            // path as a normal result.
            notifyFocusResult(callback, false);
        }
    }

    private void onFocusDone(AutoFocusCallback callback) {
        if (callback != null) {
            callback.onFocus(true);
        }
        markPictureDone();
    }

    private void notifyFocus(AutoFocusCallback callback, boolean done) {
        if (callback != null) {
            callback.onFocus(done);
        }
        markPictureDone();
    }

    /**
     * Posts to the worker handler so the callback and markPictureDone run on that thread, whatever
     * thread the camera reports on.
     */
    private void notifyFocusResult(AutoFocusCallback callback, boolean done) {
        handler.post(() -> notifyFocus(callback, done));
    }

    public boolean setZoom(int zoom) {
        return cameraHelper.setExposureCompensation(zoom);
    }

    public boolean setAutoFocusLock(boolean on) {
        return cameraHelper.setAwbLock(on);
    }

    /**
     * Frames go to the preview callback with the configured output size, or as null with 0 by 0. A
     * frame push is then scheduled unless keepPreview is set, after previewDelay ms when it is
     * positive.
     */
    public void onPreviewFrame2(byte[] bytes) {
        if (RecorderManager.getInstance().getPreviewCallBack() != null) {
            VideoParams configuration = getRecordConfig().getVideoConfiguration();
            if (bytes != null) {
                RecorderManager.getInstance().getPreviewCallBack().onPreviewFrame(bytes,
                        configuration.getOutputWidth(), configuration.getOutputHeight());
            } else {
                RecorderManager.getInstance().getPreviewCallBack().onPreviewFrame(null, 0, 0);
            }
        }
        synchronized (CameraPreviewHost.this) {
            if (!keepPreview) {
                if (previewDelay > 0) {
                    handler.sendEmptyMessageDelayed(4, previewDelay);
                } else {
                    handler.sendEmptyMessage(4);
                }
            }
        }
    }

    /**
     * 拍照
     *
     * @param useCameraTaked 是否使用相机拍照
     * @param path           图片保存地址
     * @param originalPath   另一张图片的保存地址
     * @param screenX        输出宽
     * @param screenY        输出高
     * @param screenScale    输出scale
     * @param callback       回调
     * @return 已开始拍照返回true，否则false
     */
    public boolean shotPicture(boolean useCameraTaked, String path, String originalPath, int screenX,
                               int screenY, int screenScale, final Callback callback) {
        // Returns false when the camera characteristics are missing or a picture is already in
        // progress; otherwise it stores a request for the draw callbacks and returns true.
        shotStartTime = System.currentTimeMillis();
        float scaleSrc = -1f;
        // 根据相机自适应实际图片大小
        Size suit = null;
        // A zero output width or height picks a camera output size for the view. A near-square
        // view (ratio within 0.05 of 1) whose chosen width is under 1440 tries a 3:4 size instead
        // and sets scaleSrc to 1.
        if (screenX == 0 || screenY == 0) {
            float scaleRatio;
            final int viewWidth = getWidth();
            final int viewHeight = getHeight();
            scaleRatio = viewWidth * 1.0f / viewHeight;
            CameraCharacteristics cameraCharacteristics = cameraHelper.cameraHelper.getCharacteristics();
            if (cameraCharacteristics == null) {
                return false;
            }
            Size[] choices = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    .getOutputSizes(ImageReader.class);
            LogUtil.i("RecorderCore(Preview)", "shotPicture: size:" + Arrays.toString(choices));
            Size dst = SizeChooser.chooseOptimalSize(choices, viewWidth,
                    viewHeight);
            if (dst.getWidth() < 1440 && Math.abs(scaleRatio - 1.0f) < 0.05f) {
                Size ratioSize = PreviewSizeUtils.chooseByRatio(choices, 3 / 4f);
                if (ratioSize != null) {
                    LogUtil.i("RecorderCore(Preview)", "shotPicture: fix ratio 3:4 dst:" + ratioSize.getWidth() + "*" + ratioSize.getHeight() + ", src:" + dst);
                    dst = ratioSize;
                }
                scaleSrc = 1.0f;
            }
            LogUtil.i("RecorderCore(Preview)", "shotPicture: dst:" + dst + " view:" + viewWidth + "*" + viewHeight);
            suit = dst;

            // The long side of the chosen size goes along the view's long axis: a 1080x2160 view
            // with 1920x1080 gives 1080 by 1920, and a landscape view gives 1920 by 1080.
            screenY = Math.max(dst.getWidth(), dst.getHeight());

            int min = Math.min(dst.getWidth(), dst.getHeight());
            if (scaleRatio >= 1) {
                screenX = screenY;
                screenY = min;
            } else {
                screenX = min;
            }
        }
        LogUtil.i("RecorderCore(Preview)", "shotPicture: " + screenX + "*" + screenY);
        // Copied now so that the beauty settings of the moment of the request go with it, even if
        // they change while it is pending.
        BeautyState beauty = previewUtil.getCameraLayer().getBeautyState().copy();

        if (!TextUtils.isEmpty(originalPath)) { // 双图
            synchronized (lock) {
                if (takingPicture) {
                    return false;
                }
                // The dual request also keeps the auto-chosen camera size, which captureStill
                // prefers over its own choice.
                pendingPicture = new ShotPictureParam(true, callback, beauty);
                pendingPicture.autoCameraPictureSize = suit;
                setupPicture(useCameraTaked, pendingPicture);
                PreviewSizeUtils.applyShotParams(pendingPicture, screenX, screenY, scaleSrc,
                        screenScale, path, originalPath);
                takingPicture = true;
            }
        } else { // 单图
            synchronized (lock) {
                if (takingPicture) {
                    return false;
                }
                pendingPicture = new ShotPictureParam();
                pendingPicture.useCameraTakePicture = false;
                setupPicture(useCameraTaked, pendingPicture);
                PreviewSizeUtils.applyShotParams(pendingPicture, screenX, screenY, scaleSrc,
                        screenScale, path, originalPath);
                takingPicture = true;
            }
        }
        return true;
    }

    public void setFlip(boolean horizontal, boolean vertical) {
        previewUtil.getCameraLayer().setExtraDraw(horizontal, vertical);
    }

    public void applyCameraConfig() {
        if (recorder != null) {
            recorder.setMusicFilter(RecorderManager.getInstance().getMusicFilterType().ordinal());
            recorder.setVolume(RecorderManager.getInstance().getFilterIndex());
        }
    }

    public void applyOrientation() {
        if (recorder != null) {
            recorder.setBitrate(RecorderManager.getInstance().getBeautyLevel());
        }
    }

    /**
     * isSaved true makes onDrawFrameBegin wait until markPictureDone sets isFinished after
     * focusing; focusCenter starts that focusing.
     */
    private void setupPicture(boolean useCameraTaked, ShotPictureParam param) {
        if (useCameraTaked) {
            param.isSaved = true;
            focusCenter();
        } else {
            param.isSaved = false;
        }
    }

    /**
     * The busy flag and the request are cleared before saving, so a new shot can begin while this
     * one is written on the thread pool; null data posts nothing.
     */
    private void onPictureData(long start2, long takeTime, ShotHandler handler, byte[] data) {
        takingPicture = false;
        pendingPicture = null;
        if (data != null) {
            LogUtil.i("RecorderCore(Preview)", "takePicture: takePicture: " + data.length + "  data:"
                    + (System.currentTimeMillis() - start2) + " ms , data:" + (System.currentTimeMillis() - takeTime)
                    + ",  all:" + (System.currentTimeMillis() - shotStartTime) + " ms");
            long start3 = System.currentTimeMillis();
            ThreadPoolUtils.executeEx(() -> savePictureData(handler, data, start2, start3));
        }
    }

    /**
     * Runs on the thread pool; the path returned by the shot handler is posted to the manager with
     * code 1.
     */
    private void savePictureData(ShotHandler handler, byte[] data, long start2, long start3) {
        String shot = handler.takePicture(data);
        LogUtil.i("RecorderCore(Preview)", "takePicture: end: "
                + (System.currentTimeMillis() - start2) + " ms  ,all:" + (System.currentTimeMillis() - shotStartTime)
                + " ms ,saveData:" + (System.currentTimeMillis() - start3) + " ms");
        RecorderManager.getInstance().postScreenShot(1, shot);
    }

    /**
     * Resets the manager's start time, then does nothing while a picture is already in progress.
     * The callback later receives the bitmap instead of having it saved.
     */
    public void takePictureWithCallback(boolean useCameraTaked,
                                        final ShotPictureCallBack callBack) {
        RecorderManager.getInstance().startTime = 0;
        synchronized (lock) {
            if (takingPicture) {
                return;
            }
            pendingPicture = new ShotPictureParam();
            if (useCameraTaked) {
                pendingPicture.isSaved = true;
                focusCenter();
            } else {
                pendingPicture.isSaved = false;
            }
            pendingPicture.callBack = callBack;
            takingPicture = true;
        }
    }

    /**
     * Ignores snapshots with no request, and camera-capture requests still waiting for focus, so
     * only the frame that onDrawFrameBegin asked for is processed.
     */
    private void onSnapshot(SurfaceRenderer renderer, Bitmap bmp) {
        synchronized (lock) {
            long start = System.currentTimeMillis();
            LogUtil.i("RecorderCore(Preview)", "onSnapshot: bmp:" + (start - startTime) + " ms");
            if (pendingPicture == null || (pendingPicture.isSaved && !pendingPicture.isFinished)) {
                return;
            }
            processSnapshot(bmp);
        }
    }

    /**
     * ARGB_8888 uses 4 bytes per pixel, so a 720x1280 snapshot takes 3,686,400 bytes.
     */
    private Bitmap createSnapshotBitmap(ExtraDrawFrame frame, int displayWidth, int displayHeight) {
        Bitmap bitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        frame.asBitmap(bitmap);
        return bitmap;
    }

    /**
     * A missing output size is filled from the snapshot. The request is cleared right away, so the
     * next frame does not request another snapshot, while takingPicture stays set until
     * handlePictureResult ends.
     */
    private void processSnapshot(Bitmap bmp) {
        final ShotPictureParam param = pendingPicture;
        if (param.height == 0 || param.width == 0) {
            param.width = bmp.getWidth();
            param.height = bmp.getHeight();
        }
        ThreadPoolUtils.executeEx(() -> finishPicture(param, bmp));
        pendingPicture = null;
    }

    private void finishPicture(ShotPictureParam param, Bitmap origin) {
        // The frame grabbed in onDrawFrame for a dual-image request; null for a single-image
        // request.
        Bitmap rotate = param.bitmap;
        handlePictureResult(param, origin, rotate);
    }

    /**
     * Flips vertically when RecorderCore reports a front-facing camera, otherwise rotates by 180
     * degrees about the centre; the source is recycled on the thread pool after the copy is made.
     */
    private Bitmap rotateBitmap(Bitmap bmp) {
        Matrix matrix = new Matrix();
        if (RecorderCore.isFaceFront()) {
            matrix.postScale(1, -1);
        } else {
            matrix.postRotate(180, bmp.getWidth() / 2f, bmp.getHeight() / 2f);
        }
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        ThreadPoolUtils.executeEx(() -> recycleBitmapSafe(bmp));
        return rotated;
    }

    /**
     * A callback receives the bitmap and owns it, so it is neither saved nor recycled here.
     * Otherwise the rotated grab goes to originalPath, the snapshot to path, and code 1 is posted;
     * any exception or OutOfMemoryError is reported as -7.
     */
    @SuppressLint("WrongThread")
    private void handlePictureResult(ShotPictureParam param, Bitmap bmp, Bitmap rotate) {
        try {
            ShotPictureCallBack callBack = param.callBack;
            if (callBack != null) {
                callBack.onShotPicture(bmp);
                return;
            }
            if (rotate != null) {
                if (!TextUtils.isEmpty(param.originalPath)) {
                    RecorderManager.getInstance().startTime = param.timestamp;
                    rotate = rotateBitmap(rotate);
                    ShotHandler.saveBitmap(param, rotate, param.originalPath);
                }
                if (!rotate.isRecycled()) {
                    rotate.recycle();
                }
            }

            if (!TextUtils.isEmpty(param.path)) {
                ShotHandler.saveBitmap(param, bmp, param.path);
            }
            RecorderManager.getInstance().postScreenShot(1, param.path);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            if (param.callBack != null) {
                param.callBack.onShotFailed(-7, e.getMessage());
            } else {
                RecorderManager.getInstance().postScreenShot(-7, e.getMessage());
            }
        } finally {
            if (param.callBack == null && bmp != null && !bmp.isRecycled()) {
                ThreadPoolUtils.executeEx(() -> recycleBitmap(bmp));
            }
            // Cleared in every case, so a failed save does not keep later pictures from starting.
            pendingPicture = null;
            takingPicture = false;
        }
    }

    /**
     * Size preference: the auto-chosen size when both sides are positive, then a size chosen from
     * the request's height and width, then the size that best fits the view. The chosen size
     * starts a session that hands JPEG bytes to onPictureData.
     */
    private void captureStill() {

        long start1 = System.currentTimeMillis();
        final CameraCharacteristics info = cameraHelper.cameraHelper.getCharacteristics();
        if (info == null) {
            return;
        }
        Size[] choices = info.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                .getOutputSizes(ImageReader.class);
        Size dst;
        if (pendingPicture.autoCameraPictureSize != null
                && pendingPicture.autoCameraPictureSize.getWidth() > 0
                && pendingPicture.autoCameraPictureSize.getHeight() > 0) {
            dst = pendingPicture.autoCameraPictureSize;
        } else {
            dst = PreviewSizeUtils.chooseSize(choices, pendingPicture.height, pendingPicture.width);
        }
        if (dst == null) {
            Log.e("RecorderCore(Preview)", "takePicture:  is null");
            dst = SizeChooser.chooseOptimalSize(choices, getWidth(),
                    getHeight());
        }

        LogUtil.i("RecorderCore(Preview)", "takePicture: " + dst);
        ShotHandler handler = new ShotHandler(getContext(), pendingPicture, isFaceFront());
        long takeTime = System.currentTimeMillis();
        cameraHelper.startPreviewSession(dst, data -> onPictureData(start1, takeTime, handler, data));
    }

    /**
     * Recycling runs on the thread pool, and a RuntimeException from recycle is only printed.
     */
    private static void recycleBitmap(Bitmap bmp) {
        try {
            bmp.recycle();
        } catch (final RuntimeException e) {
            e.printStackTrace();
        }
    }

    private static void recycleBitmapSafe(Bitmap bmp) {
        bmp.recycle();
    }

    /**
     * A NaN configured scale is derived from videoSize with a 720 base: {1080, 1920} gives a ratio
     * of 0.5625 and sets 720x1280. When both sides are 0 the ratio is NaN, the size is left as it
     * is and NaN is passed on.
     */
    private void applyAspectRatio() {
        float aspectRatio = getRecordConfig().getVideoScale();
        if (Float.isNaN(aspectRatio)) {
            float ratio = videoSize[0] * 1f / videoSize[1];
            if (!Float.isNaN(ratio)) {
                final int baseSize = 720;
                if (ratio >= 1) {
                    getRecordConfig().setVideoSize((int) (baseSize * ratio), baseSize);
                } else {
                    getRecordConfig().setVideoSize(baseSize, (int) (baseSize / ratio));
                }
                aspectRatio = getRecordConfig().getVideoScale();
            }
            LogUtil.i("RecorderCore(Preview)",
                    "fixRendererAsp: fixed "
                            + aspectRatio + " " + ratio + " mWh:" + Arrays.toString(videoSize));
        }
        renderer.setAspectRatio(aspectRatio);
    }

    /**
     * Takes the display's long side with a floor of 1280, caps it at the max configured size, then
     * raises it to the max video side: a 2400 display, cap 1920 and side 1280 give 1920.
     */
    private void updateMaxSide() {
        int displaySize = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        int maxSize = Math.min(getRecordConfig().getMaxConfiguredSize(), Math.max(displaySize, 1280));
        renderer.setMaxSide(Math.max(getRecordConfig().getMaxVideoSide(), maxSize));
    }
}
