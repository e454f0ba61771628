/*
 * Hooks into per-frame rendering of one media object and replaces each frame with a version drawn
 * through a person-segmentation mask. `onDrawFrame` calls `prepareFrame` to fix sizes and GL
 * objects, then `captureFrame` to grab a small bitmap, then `processMask`. `processMask` starts
 * segmentation and draws the latest snapshot-and-mask pair into `resultTexture`. `maskFrame`,
 * `maskTexture` and `busy` are written by segmentation callbacks on other threads and are read
 * under this object's monitor. Images and forced or requested segmentation block the render thread
 * until the result arrives. Other cases segment asynchronously and keep drawing the previous mask
 * meanwhile.
 */
package com.dalrivio.publik.analyzer.listener;

import android.graphics.Bitmap;
import com.pelvovik.listener.OnEngineSegmentationListener;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.publik.analyzer.engine.SegmentationEngine;
import com.dalrivio.publik.analyzer.engine.segmentation.MLKitSegmentationEngine;

import java.nio.ByteBuffer;

public class ExtraPreviewFrameListener implements ExtraDrawFrameListener {

    public final int objectId;
    public boolean enabled;

    /**
     * Frame size after rotation: width and height are swapped when `degress` is 90 or 270.
     */
    public int frameWidth;
    public int frameHeight;

    /**
     * Size of the bitmap sent to segmentation, computed once when still zero. A later frame of a
     * different size keeps these values.
     */
    public int scaledWidth;
    public int scaledHeight;

    public GLES20Canvas canvas;

    public ExtTexture inputTexture;
    public Bitmap inputBitmap; //输入源

    /**
     * Off-screen target that receives the masked frame; its id is what `onDrawFrame` returns.
     */
    public RawTexture resultTexture;
    /**
     * Copy of the input frame taken when its segmentation started. The mask is applied to this
     * copy, not to the current frame, so picture and mask always come from the same moment.
     */
    public RawTexture maskTexture;
    public ExtraDrawMaskFrame maskFrame;
    /**
     * Snapshot drawn most recently; it is recycled when a different snapshot replaces it.
     */
    public RawTexture lastTexture;

    /**
     * Starts at -1 so the first frame never counts as a repeat of the previous one.
     */
    public long lastFrameTime = -1;

    public final ExtraDrawMaskFilterConfig maskConfig = new ExtraDrawMaskFilterConfig();

    public SegmentationEngine engine;

    /**
     * `busy` means a segmentation is in flight. `needsSegment` and `maskInvalid` push the next
     * frame to segment even when it repeats a timestamp.
     */
    public boolean bypass, isImage, forceSegment, needsSegment, maskInvalid, busy;

    /**
     * Creates and initializes its own engine, separate from the one `AnalyzerManager` creates.
     */
    public ExtraPreviewFrameListener(MediaObject object, int id) {
        engine = new MLKitSegmentationEngine();
        bypass = false;
        isImage = false;
        forceSegment = false;
        needsSegment = false;
        maskInvalid = false;
        busy = false;
        objectId = id;
        isImage = object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        enabled = true;
        engine.init();
    }

    /**
     * Sets `busy` so no new segmentation starts unless forced or requested. `maskTexture` is
     * cleared when it is the same object as `lastTexture`, so the recycled texture is not drawn
     * again. The engine is not closed here.
     */
    public void release() {
        if (null != inputTexture) {
            inputTexture.recycle();
            inputTexture = null;
        }
        if (null != resultTexture) {
            resultTexture.recycle();
            resultTexture = null;
        }
        canvas = null;

        busy = true;

        if (lastTexture != null) {
            if (maskTexture == lastTexture) {
                maskTexture = null;
            }
            lastTexture.recycle();
            lastTexture = null;
        }
    }

    public void setForceSegment(boolean force) {
        forceSegment = force;
    }

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object tag) {
        if (frame == null) {
            return 0;
        }
        if (bypass || enabled) {
            prepareFrame(frame);
            // The previous capture is recycled before a new bitmap is allocated, so only one is
            // held at a time.
            if (inputBitmap != null && !inputBitmap.isRecycled()) {
                inputBitmap.recycle();
                inputBitmap = null;
            }
            boolean f = lastFrameTime == timestamp;
            inputBitmap = captureFrame(frame, scaledWidth, scaledHeight);
            if (enabled) {
                boolean hasEffect = processMask(frame, f);
                lastFrameTime = timestamp;
                if (hasEffect) {
                    return resultTexture.getId();
                } else {
                    lastFrameTime = timestamp;
                    return frame.textureId;
                }
            } else {
                lastFrameTime = timestamp;
                return frame.textureId;
            }
        } else {
            return frame.textureId;
        }
    }

    /**
     * 捕获每一帧数据并转成Bitmap
     *
     * @param frame 每一帧
     * @param w     宽
     * @param h     高
     * @return Bitmap
     */
    private Bitmap captureFrame(ExtraDrawFrame frame, int w, int h) {
        Bitmap photo = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.asBitmap(photo);
        return photo;
    }

    /**
     * 缓存帧画面
     *
     * @param frame info
     */
    private void prepareFrame(ExtraDrawFrame frame) {
        // Longer side is scaled to 256 with the aspect kept. For example, 1080x1920 at 90 degrees
        // gives frame 1920x1080, so scaledHeight = 1080*256/1920 = 144 and scaledWidth = 256. A
        // 200x100 frame would give 256x128, which is wider than the frame, so the full 200x100 is
        // used.
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            if (frame.degress % 180 == 90) {
                setFrameSize(frame.height, frame.width);
            } else {
                setFrameSize(frame.width, frame.height);
            }
            if (frameWidth <= frameHeight) {
                scaledWidth = (int) (1.0f * frameWidth * 256 / frameHeight);
                scaledHeight = 256;
            } else {
                scaledHeight = (int) (1.0f * frameHeight * 256 / frameWidth);
                scaledWidth = 256;
            }
            if (frameWidth < scaledWidth) {
                scaledWidth = frameWidth;
                scaledHeight = frameHeight;
            }
        }
        // Canvas and result texture are created once, at the first frame size. `release` clears
        // `canvas`, so the next frame recreates them.
        if (null == canvas) {
            canvas = new GLES20Canvas();
            canvas.setSize(frameWidth, frameHeight);
            resultTexture = new RawTexture(frameWidth, frameHeight, false);
        }
        // The wrapper is rebuilt whenever the frame's texture id changes. Flags 1 marks an
        // external OES texture, and any other value a 2D one. `glFinish` blocks until earlier GL
        // commands complete.
        if (null == inputTexture
                || inputTexture.getId() != frame.textureId) {
            inputTexture = new ExtTexture(
                    canvas, frame.flags == 1
                    ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES
                    : GLES20.GL_TEXTURE_2D,
                    frame.textureId);
            GLES20.glFinish();
            inputTexture.setOpaque(false);
            inputTexture.setFlipperVertically(false);
        }
    }

    /**
     * 处理mask数据
     *
     * @param frame         Frame info
     * @param isDrawnBefore 是否是上一帧已绘制过的画面
     * @return bool
     */
    private boolean processMask(ExtraDrawFrame frame, boolean isDrawnBefore) {
        // Segmentation is considered for a new frame, after a failed draw, or while no mask exists
        // yet. It starts only if forced, requested, or nothing is in flight.
        if (!isDrawnBefore
                || (maskInvalid)
                || (maskFrame == null || maskTexture == null)) {
            if (forceSegment || needsSegment || !isBusy()) {
                busy = true;
                // The current frame is copied with an identity transform into a fresh texture.
                // Note that `setIdentityM` overwrites `frame.transforms` in place.
                final RawTexture maskTexture = new RawTexture(frameWidth,
                        frameHeight, false);
                canvas.beginRenderTarget(maskTexture);
                Matrix.setIdentityM(frame.transforms, 0);
                canvas.drawTexture(inputTexture, frame.transforms, 0, 0,
                        frameWidth, frameHeight);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();
                // True for an image object that has never received a mask.
                boolean isFirstDraw = isImage && maskFrame == null
                        && this.maskTexture == null;
                // Synchronous path: the runnable goes to the thread pool and this thread waits on
                // its lock until `done`. The previously displayed mask is therefore never shown
                // for the first frame of an image.
                if (forceSegment || needsSegment || isFirstDraw || maskInvalid) {
                    needsSegment = false;
                    MLKitSegmentRunnable segmentRunnable = new MLKitSegmentRunnable(engine, maskTexture, inputBitmap,
                            (maskTexture1, buffer, w, h) -> {
                                synchronized (this) {
                                    maskFrame = new ExtraDrawMaskFrame(buffer, w, h);
                                    this.maskTexture = maskTexture1;
                                    maskInvalid = false;
                                    busy = false;
                                }
                            });
                    ThreadPoolUtils.executeEx(segmentRunnable);
                    synchronized (segmentRunnable.lock) {
                        try {
                            //在此等待分割结果返回
                            while (!segmentRunnable.done) {
                                segmentRunnable.lock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // If the callback did not install this snapshot (because of failure, a
                        // bitmap result or an interrupt), the snapshot is recycled when `done` and
                        // `busy` is cleared so a later frame can retry. After an interrupt, `done`
                        // may still be false and the texture is kept.
                        if (this.maskTexture != maskTexture) {
                            if (segmentRunnable.done) {
                                maskTexture.recycle();
                            }
                            busy = false;
                        }
                    }
                } else {
                    // Asynchronous path: this call returns at once and drawing continues with the
                    // previous pair until the callback swaps in the new one.
                    engine.segment(inputBitmap, new OnEngineSegmentationListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {

                        }

                        @Override
                        public void onSuccess(ByteBuffer mask, int w, int h) {
                            synchronized (ExtraPreviewFrameListener.this) {
                                maskFrame = new ExtraDrawMaskFrame(mask, w, h);
                                ExtraPreviewFrameListener.this.maskTexture = maskTexture;
                                busy = false;
                            }
                        }

                        @Override
                        public void onFail(String errorCode) {
                            maskTexture.recycle();
                            synchronized (ExtraPreviewFrameListener.this) {
                                busy = false;
                            }
                        }
                    }, 1);
                }
            }
        }
        // Reading both under the monitor keeps a callback from being seen half applied, with the
        // mask from one segmentation and the texture from another.
        final ExtraDrawMaskFrame drawMask;
        final RawTexture drawTexture;
        synchronized (this) {
            drawMask = maskFrame;
            drawTexture = maskTexture;
        }
        // Without a mask, the flag forces a new segmentation on the next call even for a repeated
        // timestamp, and the unmasked frame is shown.
        if (drawMask == null || drawTexture == null) {
            maskInvalid = true;
            return false;
        }
        canvas.beginRenderTarget(resultTexture);
        // The caller's frame is changed to point at the snapshot as a plain 2D texture, so
        // `drawFrameWithMask` draws the picture that the mask was computed from.
        frame.textureId = drawTexture.getId();
        frame.flags = 0;
        frame.drawFrameWithMask(drawMask, maskConfig);
        canvas.endRenderTarget();
        canvas.deleteRecycledResources();

        // The old snapshot is freed only when a different one is drawn. The same snapshot is kept
        // across frames that reuse its mask.
        if (lastTexture != null && lastTexture != drawTexture) {
            lastTexture.recycle();
        }
        lastTexture = drawTexture;
        return true;
    }

    private void setFrameSize(int w, int h) {
        frameWidth = w;
        frameHeight = h;
    }

    private synchronized boolean isBusy() {
        return busy;
    }


    /**
     * Calls the engine and marks `done` under `lock` on every outcome, so a thread waiting on
     * `lock` always wakes. The engine reports asynchronously, so `run` can return before `done` is
     * set. `successListener` is called only for the buffer result.
     */
    public static class MLKitSegmentRunnable implements Runnable {

        public final SegmentationEngine engine;
        public final RawTexture texture;
        public final Bitmap bitmap;

        /**
         * `done` is read and written only while holding this lock, and the waiter loops on it to
         * handle spurious wakeups.
         */
        public final Object lock = new Object();

        public boolean done;

        public final MLKitSegmentSuccessListener successListener;

        public MLKitSegmentRunnable(SegmentationEngine engine, RawTexture texture, Bitmap srcBitmap,
                                    MLKitSegmentSuccessListener successListener) {
            this.engine = engine;
            this.texture = texture;
            this.bitmap = srcBitmap;
            this.successListener = successListener;
        }

        @Override
        public void run() {
            engine.segment(bitmap, new OnEngineSegmentationListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    //未使用
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(ByteBuffer mask, int w, int h) {
                    if (null != successListener) {
                        successListener.onSegmentSuccess(texture, mask, w, h);
                    }
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFail(String errorCode) {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }
            }, 1);  //返回 ByteBuffer格式（1），速度会更快；Bitmap数据运算会更大
        }
    }

    /**
     * Receives the snapshot texture that the segmentation started with, together with the mask
     * buffer and its size.
     */
    public interface MLKitSegmentSuccessListener {
        void onSegmentSuccess(RawTexture texture, ByteBuffer buffer, int w, int h);
    }
}
