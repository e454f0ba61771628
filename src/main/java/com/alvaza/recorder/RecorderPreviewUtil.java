/*
 * Builds the preview composition used while recording. It keeps an ordered layer list, whose
 * internal frames are rebuilt into the volatile frames array on every add or remove. Each
 * pushPreviewFrame works out a time in milliseconds, draws the main layer, seeks every effect
 * manager and sends the frames to the native preview. Unless simulated recording is configured,
 * the frames also go to the Recorder. Callers run setupFeatures and getPreviewTexture, which
 * restarts the clock, before pushing frames, and release last.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.SystemClock;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.ExSurfaceTextureWarper;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.modal.BelveZaLayer;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.recorder.modal.GroupFrame;
import com.alvaza.recorder.modal.RecorderFrame;
import recorder.request.VideoParams;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RecorderPreviewUtil {
    private final Recorder recorder;

    private  final BlendEffectManager filterEffects;
    private  final RecorderFilterEffectManager timeLayer;
    private  final MediaObjectController mediaController;
    private  final ParticleEffectManager particleEffects;
    private  final GroupFrame groupFrame;
    private  final BelveZaLayer mainLayer;
    private  final RecorderFrame.BeautyFrame cameraLayer;

    private final Handler handler;
    private long m_lNativeContext;
    /**
     * Order matters: frames is built in this order before it reaches the native side.
     */
    private final List<RecorderFrame> layers;// 图层列表

    /**
     * Only consulted when the configuration enables simulated recording.
     */
    private boolean simulateRecordActive; // 模拟录制

    /**
     * frameLimit is only stored and returned here. lastFrameIndex is the last frame slot pushed
     * and is used to drop surplus frames.
     */
    private int frameLimit = Integer.MAX_VALUE, lastFrameIndex;
    private final RenderNode rootNode;
    /**
     * Replaced whole under the lock and read without it in pushPreviewFrame, so a reader always
     * sees one complete array.
     */
    private volatile M[] frames;
    /**
     * A start time of -1 means simulation timing has not started.
     */
    private long simulateStartTime = -1, lastSampleTime = 0;
    /**
     * Counts frames within the current one-second window; sampleCount holds the previous window's
     * total.
     */
    private int simulateSampleCount = 0;
    private int sampleCount;
    private double timeScale = 1;
    /**
     * A startTimeNanos of 0 means the preview clock starts on the next pushed frame.
     */
    private long currentTime, startTimeNanos;

    private RecorderFrame watermarkLayer;

    /**
     * Layer order after construction: the main layer is appended to [main]. The camera layer goes
     * before it, giving [camera, main]. The group frame goes before main, giving [camera, group,
     * main].
     */
    public RecorderPreviewUtil(SurfaceRenderer renderer, Recorder engine, Handler handler) {
        this.handler = handler;

        layers = new ArrayList<>();

        filterEffects = new BlendEffectManager(this);
        timeLayer = new RecorderFilterEffectManager(this);
        mediaController = new MediaObjectController(this);
        particleEffects = new ParticleEffectManager(this);
        mainLayer = RecorderFrame.createBelveZa(0, 0, this);
        addLayer(mainLayer);
        mainLayer.setVisibility(false);

        cameraLayer = RecorderFrame.BeautyFrame.createBeautyFrame(getConfig().getVideoConfiguration().getOutputWidth(),
                getConfig().getVideoConfiguration().getOutputHeight(), this);
        groupFrame = GroupFrame.groupFrames(this, cameraLayer);

        addLayer(cameraLayer);
        addLayer(groupFrame);

        rootNode = RenderNode.createRootNode();
        native_setup(new WeakReference<RecorderPreviewUtil>(this), renderer);

        this.recorder = engine;
    }

    /**
     * Every native event is ignored and null is returned.
     */
    private static Object postEventFromNative(Object wp, int what, int p1, int p2, Object data) {
        RecorderPreviewUtil p = ((WeakReference<RecorderPreviewUtil>) wp).get();
        return null;
    }

    public void setFrameLimit(int frameLimit) {
        this.frameLimit = frameLimit;
    }

    public BlendEffectManager getFilterEffects() {
        return filterEffects;
    }

    public Object applyLayer(RecorderFrame recorderFrame) {

        // The native object is returned; for the camera layer, getPreviewTexture expects an
        // ExSurfaceTextureWarper.
        return native_applyFeature(1, 0, 0, recorderFrame.getInternalFrame());
    }

    public boolean removeLayerFrame(RecorderFrame frame) {

        // Success means native returned null.
        return null == native_applyFeature(1, 1, 0, frame.getInternalFrame());
    }

    /**
     * The array is rebuilt even if the layer was absent.
     */
    public synchronized void removeLayer(RecorderFrame layer) {
        layers.remove(layer);
        final M[] built = new M[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            built[i] = layers.get(i).getInternalFrame();
        }
        frames = built;
    }

    public BelveZaLayer getMainLayer() {
        return mainLayer;
    }

    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    public RecorderFilterEffectManager getTimeLayer() {
        return timeLayer;
    }

    public Handler getHandler() {
        return handler;
    }

    public MediaObjectController getWatermarkLayer() {
        return mediaController;
    }

    public ParticleEffectManager getTextLayer() {
        return particleEffects;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public int getFrameLimit() {
        return frameLimit;
    }

    /**
     * With simulated recording configured, the local flag decides; otherwise the recorder's
     * recording state does.
     */
    public boolean isSimulating() {
        if (getConfig().isEnableSimulateRecord()) {
            return simulateRecordActive;
        }
        return recorder != null && recorder.isRecording();
    }

    /**
     * The native context is zeroed after release, so a second call or finalize does not release it
     * again.
     */
    public void release() {
        if (rootNode != null) {
            rootNode.destroy();
        }
        if (m_lNativeContext != 0) {
            native_release();
            m_lNativeContext = 0;
        }
        for (RecorderFrame l : layers) {
            l.release();
        }
        layers.clear();
    }

    public void resetLayers() {
        particleEffects.resetAll();
        filterEffects.pauseAll();
        timeLayer.resetAll();
        mainLayer.reset();
        mediaController.pauseAll();
        RecorderManager.getInstance().getPreviewCtrl().reset();
    }

    public void updateCameraLayer() {
        groupFrame.resetDrawStatus();
    }

    /**
     * Timing example at 30 fps: a frame at 50 ms lands in slot round(1.5) = 2, and a frame at 60
     * ms gives round(1.8) = 2 again, so it is dropped.
     */
    public void pushPreviewFrame() {
        if (0 == startTimeNanos) {
            startTimeNanos = SystemClock.elapsedRealtimeNanos();
        }

        final long current = SystemClock.elapsedRealtimeNanos() - startTimeNanos;

        final long msec_frame = current / 1000000;
        final double frameindex = Math.round((msec_frame / 1000d) * RecorderManager.getInstance().getSettings().getVideoFrameRate());

        long pos = -1;

        // The msec_frame > 0 check lets the very first frame through even though slot 0 is not
        // above the initial index 0.
        if (frameindex <= lastFrameIndex && msec_frame > 0) { // skip detail frames
            return;
        }
        lastFrameIndex = (int) frameindex;

        if (isSimulating()) {
            pos = computeSimulateTime(msec_frame);
        }
        try {
            // Feature 5 here and feature 6 in the finally block bracket the frame work, so 6 is
            // sent even if drawing throws.
            native_applyFeature(5, 0, 0, null);
            currentTime = isSimulating() ? pos : msec_frame;// 若录制，则使用内部帧率，否则使用外部进度
            // The main layer is shown only when renderFrame actually drew something.
            mainLayer.setVisibility(renderFrame(currentTime));

            timeLayer.seekAll(currentTime);
            filterEffects.seekAll(currentTime);
            mediaController.seekAll(currentTime);
            particleEffects.seekAll(currentTime);
            RecorderManager.getInstance().getPreviewCtrl().seekAll(currentTime);
            // The position is sent multiplied by 1000.
            native_setPreviewFrames(frames, currentTime * 1000L);

            // Recorder.pushFrames drops these itself when not recording or when paused.
            if (!getConfig().isEnableSimulateRecord() && recorder != null) {
                recorder.pushFrames(frames, current);
            }
        } finally {
            native_applyFeature(6, 0, 0, null);
        }

    }

    /**
     * In simulate mode the clock starts at the first call, and the position is the elapsed time
     * divided by the time scale; for example, 4000 ms at scale 2 gives 2000. The per-second frame
     * count is capped at the frame rate before being sent as status. Otherwise the position is
     * pending time plus the recorder's frame count, or 0 without a recorder.
     */
    private long computeSimulateTime(long initValue) {
        long pos;
        if (getConfig().isEnableSimulateRecord()) {
            if (isSimulating() && simulateStartTime == -1) {
                simulateStartTime = initValue;
                simulateSampleCount = 0;
                lastSampleTime = 0;
            }
            // initValue is in milliseconds, so this divides to whole seconds; a window closes once
            // at least 1000 ms have passed.
            final int deltaMSec = (int) ((initValue - lastSampleTime) / 1000);
            if (deltaMSec >= 1) { //1000毫秒处理帧率
                lastSampleTime = initValue;
                sampleCount = simulateSampleCount;
                simulateSampleCount = 0;
            } else {
                simulateSampleCount++;
            }
            pos = (long) ((initValue - simulateStartTime) / timeScale);
            if (sampleCount > 0) {
                sampleCount = Math.min(sampleCount, RecorderManager.getInstance().getSettings().getVideoFrameRate());
                RecorderManager.getInstance().sendStatus((int) pos, sampleCount);
            }
        } else {
            pos = recorder != null ? RecorderManager.getInstance().getPendingTime() + recorder.getFrameCount() : 0;
        }
        return pos;
    }

    /**
     * Registered custom filters are marshalled and sent to both the preview and the recorder; with
     * none registered nothing is sent.
     */
    public void setupFeatures(int width, int height) {
        final VideoParams videoCfg = RecorderManager.getInstance().getSettings().getVideoConfiguration();
        native_applyFeature(2, videoCfg.getVideoWidth(), videoCfg.getVideoHeight(), rootNode);
        mainLayer.setIntrinsicSize(width, height);
        List<CustomFilter> customFilterList = EnhanceVideoEditor.getAllRegistedCustomFilters();
        if (customFilterList.size() > 0) {
            byte[][] strs = new byte[customFilterList.size()][];
            int i = 0;
            for (CustomFilter c : customFilterList) {
                strs[i] = c.marshall();
                i++;
            }
            native_applyFeature(4, 0, 0, strs);

            recorder.setCustomFilters(strs);
        }
    }

    public RecorderFrame.BeautyFrame getCameraLayer() {
        return cameraLayer;
    }

    public SurfaceTexture getPreviewTexture() {

        // Resetting the clock means the next pushPreviewFrame restarts the preview time at zero.
        startTimeNanos = 0;
        Object object = applyLayer(cameraLayer);
        if (object instanceof ExSurfaceTextureWarper) {
            ExSurfaceTextureWarper surface = (ExSurfaceTextureWarper) object;
            surface.setDefaultTransformMatrix(true);
            return surface.getSurfaceTexture();
        } else {
            return null;
        }
    }

    public VideoRecorderConfig getConfig() {
        return RecorderManager.getInstance().getSettings();
    }

    public void setCustomFilter(VisualCustomFilter filter) {
        byte[][] strs = new byte[][]{filter.getFilterInternl().marshall()};
        native_applyFeature(4, 0, 0, strs);
        recorder.setCustomFilters(strs);
    }

    /**
     * The scale is stored for computeSimulateTime and broadcast to the managers.
     */
    public void setTimeScale(double newScale) {
        timeScale = newScale;
        applyTimeScale(newScale);
    }

    /**
     * The intrinsic size is set with the configured height first. With auto clip on, the
     * height/width ratio is inverted at 90 or 270 degrees before the show rect is computed, and
     * the clip rect is cleared.
     */
    public void configureCamera(boolean mirror, int angle, CameraMedia msc) {
        final int height = getConfig().getConfiguredHeight();
        final int width = getConfig().getConfiguredWidth();
        cameraLayer.setIntrinsicSize(height, width);
        cameraLayer.setAngle(angle);
        cameraLayer.setFlipped(mirror);
        if (getConfig().isEnableCameraAutoClip()) {

            final Rect rect = new Rect();
            final float ar = height / (float) width;
            M.getClipDstRect(angle % 180 != 0 ? 1 / ar : ar, getConfig().getVideoWidth(), getConfig().getVideoHeight(), rect);
            cameraLayer.setShowRect(rect);
            cameraLayer.setClipRect(null);

        }
        if (null != msc) {
            msc.setMediaParams(height, width, angle);
        }
    }

    /**
     * Turning simulation off resets the start time, so the next simulation counts from zero.
     */
    public void setSimulateRecord(boolean simulate) {
        if (simulate) {
            simulateRecordActive = true;
        } else {
            simulateRecordActive = false;
            simulateStartTime = -1;
        }
    }

    public void setLayerFeature(RecorderFrame frame) {
        // Progress is scaled by 10000, so 0.25 becomes 2500.
        native_applyFeature(3, (int) (frame.getProgress() * 10000f), 0, frame.getInternalFrame());
    }

    private void applyTimeScale(double newScale) {
        particleEffects.onValueChanged(newScale);
        filterEffects.onValueChanged(newScale);
        mediaController.onValueChanged(newScale);
        RecorderManager.getInstance().getPreviewCtrl().onValueChanged(newScale);
    }

    private native Object native_applyFeature(int arg0, int arg1, int arg2, Object arg3);

    /**
     * Type 1 places the layer just before the main layer when it is present.
     */
    public synchronized void addLayer(RecorderFrame layer) {
        addLayerAt(layer, 1);
    }

    public static native void native_init();

    /**
     * Duplicates are ignored. Type 2 inserts before the camera layer. Type 1 with the main layer
     * present inserts before it. Anything else inserts before the watermark, or appends when there
     * is none or the layer is the watermark. The frames array is rebuilt afterwards.
     */
    public synchronized void addLayerAt(RecorderFrame layer, int indexType) {
        if (layers.contains(layer)) {
            return;
        }
        final int ma = layers.indexOf(mainLayer);
        if (indexType == 2) {
            int idx = layers.indexOf(cameraLayer);
            layers.add(idx, layer);
        } else if (indexType == 1 && ma >= 0) {
            layers.add(ma, layer);
        } else {
            final RecorderFrame w = watermarkLayer;
            if (layer != w && w != null) {
                int i = layers.indexOf(w);
                layers.add(i, layer);
            } else {
                layers.add(layer);
            }
        }
        final M[] built = new M[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            built[i] = layers.get(i).getInternalFrame();
        }
        frames = built;
    }

    /**
     * The old watermark is removed and released first. Adding the new one with type 0 appends it,
     * since it is the watermark itself, so it ends up last.
     */
    public void updateWatermark(Context context) {
        final Watermark wm = RecorderManager.getInstance().getWatermark();
        if (watermarkLayer != null) {
            removeLayer(watermarkLayer);
            watermarkLayer.release();
        }
        if (wm == null) {
            watermarkLayer = null;
            return;
        }
        watermarkLayer = RecorderFrame.createWatermarkFrame(context, wm, this);
        if (watermarkLayer != null) {
            addLayerAt(watermarkLayer, 0);
        }
    }

    /**
     * Every manager gets (true, enable); disableLayers sends (false, true) instead.
     */
    public void setLayersEnabled(boolean enable) {
        timeLayer.onStateChanged(true, enable);
        filterEffects.onStateChanged(true, enable);
        particleEffects.onStateChanged(true, enable);
        mediaController.onStateChanged(true, enable);
        mainLayer.setStates(true, enable);
        RecorderManager.getInstance().getPreviewCtrl().onStateChanged(true, enable);
    }

    public void disableLayers() {
        timeLayer.onStateChanged(false, true);
        filterEffects.onStateChanged(false, true);
        particleEffects.onStateChanged(false, true);
        mediaController.onStateChanged(false, true);
        mainLayer.setStates(false, true);
        RecorderManager.getInstance().getPreviewCtrl().onStateChanged(false, true);
    }

    /**
     * Holds the main layer's lock while drawing. It draws only when the main layer has fragments,
     * reports false if drawing throws, and always ends the canvas.
     */
    boolean renderFrame(final long pos) {
        boolean ok = false;
        synchronized (mainLayer) {

            if (mainLayer.hasFragments()) {

                final Canvas canvas = rootNode.start(mainLayer.getWidth(), mainLayer.getHeight());
                ok = true;
                try {
                    mainLayer.drawAt(canvas, pos);
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                } finally {
                    rootNode.end(canvas);
                }

            }
        }
        return ok;
    }

    private native void native_setup(Object recorderwp, Object render);

    private native void native_release();

    private native int native_setPreviewFrames(Object[] frames, long postime);
}
