/*
 * Per-frame draw hook that replaces each preview frame with a version cut out by a segmentation
 * mask. onDrawFrame sets up a canvas, an output texture and a wrapper around the incoming texture.
 * applyMask then copies the frame into a new texture, reads it into a small bitmap and sends that
 * to the SegmentationEngine, either waiting for the result or letting callbacks store it later.
 * Once a mask frame and its matching copied texture exist, the frame is drawn with the mask into
 * outputTexture, and that texture's id is returned in place of the source id. The drawMask,
 * noDraw, skipSegmentation and requestMaskUpdate flags decide when a new segmentation starts and
 * whether the draw thread blocks for it.
 */
package com.dalrivio.lite.demo.matting.analyzer.listener;

import android.graphics.Bitmap;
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
import com.dalrivio.lite.demo.matting.analyzer.engine.SegmentationEngine;
import com.dalrivio.lite.demo.matting.analyzer.engine.segmentation.MLKitSegmentationEngine;

import java.nio.ByteBuffer;

public class ExtraPreviewFrameListener implements ExtraDrawFrameListener {
    public ExtTexture sourceTexture;
    public RawTexture outputTexture;
    public GLES20Canvas canvas;

    /**
     * Texture and mask frame used by the previous masked draw, kept so they can be recycled once a
     * newer pair replaces them.
     */
    public RawTexture lastMaskTexture;
    public ExtraDrawMaskFrame lastMaskFrame;
    /**
     * Current copied frame texture and the mask computed from it; both must be set before a masked
     * draw can happen.
     */
    public RawTexture maskTexture;
    public ExtraDrawMaskFrame maskFrame;
    /**
     * Reused scaled-down copy of the frame that is sent to segmentation; it is allocated once at
     * scaledWidth by scaledHeight.
     */
    public Bitmap bitmap;

    public final ExtraDrawMaskFilterConfig drawFrameFilter;

    /**
     * width and height are the frame size after rotation; scaledWidth and scaledHeight are the
     * segmentation input size, computed once on the first frame.
     */
    public int width, height, scaledWidth, scaledHeight;

    /**
     * Presentation time of the previous frame, used to tell a repeated frame from a new one.
     */
    public long lastTimestamp = -1;
    /**
     * True for image media; an image with no mask yet is segmented synchronously.
     */
    public boolean image = false;

    public boolean enable = false;
    /**
     * 为 true 时同步等待抠图结果后再绘制
     */
    public boolean skipSegmentation = false;
    /**
     * The next segmentation that starts clears this flag.
     */
    public boolean requestMaskUpdate = false;
    /**
     * True while an asynchronous segmentation is in flight, which blocks another one from
     * starting; the callbacks clear it.
     */
    public boolean drawMask = false;

    /**
     * Only stored here and returned by getType; every segmentation request in this class passes 1.
     */
    public final int type;
    public SegmentationEngine engine = new MLKitSegmentationEngine();

    /**
     * 设置是否同步等待抠图结果后再绘制
     *
     * @param skipSegmentation
     */
    public void setSkipSegmentation(boolean skipSegmentation) {
        this.skipSegmentation = skipSegmentation;
    }

    /**
     * 请求在下一帧同步更新蒙层
     *
     * @param requestMaskUpdate
     */
    public void setRequestMaskUpdate(boolean requestMaskUpdate) {
        this.requestMaskUpdate = requestMaskUpdate;
    }

    public int getType() {
        return type;
    }

    /**
     * Sets the engine's mode at once, so the segmenter or executor exists before the first frame
     * arrives.
     */
    public ExtraPreviewFrameListener(MediaObject object, int type, boolean greenMatting) {
        this.drawFrameFilter = new ExtraDrawMaskFilterConfig();
        this.type = type;
        image = object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
        enable = true;
        engine.setGreenMatting(greenMatting);
    }

    private void setSize3(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Allocates the bitmap only on first use, so prepareTextures must already have set scaledWidth
     * and scaledHeight.
     */
    private void readFrameToBitmap(ExtraDrawFrame frame) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        frame.asBitmap(bitmap);
    }

    /**
     * Runs on every frame but sizes things only once. The first frame fixes width, height and the
     * scaled size, and the canvas and output texture are created once at that size.
     */
    private void prepareTextures(ExtraDrawFrame frame) {
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            // A rotation of 90 or 270 degrees swaps width and height.
            if (frame.degress % 180 == 90) {
                setSize3(frame.height, frame.width);
            } else {
                setSize3(frame.width, frame.height);
            }
            // The longer side becomes 256 and the other side keeps the aspect ratio, truncated.
            // For example, 1920 by 1080 gives 256 by 144, and 720 by 1280 gives 144 by 256.
            if (width > height) {
                scaledWidth = 256;
                scaledHeight = (int) (scaledWidth * height * 1.f / width);
            } else {
                scaledHeight = 256;
                scaledWidth = (int) (scaledHeight * width * 1.f / height);
            }
            // When the width is below the computed scaled width, the full frame size is used
            // rather than scaling up.
            if (width < scaledWidth) {
                scaledWidth = width;
                scaledHeight = height;
            }
        }

        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(width, height);
            outputTexture = new RawTexture(width, height, false);
        }
        // The source wrapper is rebuilt whenever the incoming texture id changes. flags 1 selects
        // an external OES texture target; any other value selects a plain 2D texture.
        if (sourceTexture == null || sourceTexture.getId() != frame.textureId) {
            sourceTexture = new ExtTexture(canvas, frame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, frame.textureId);
            sourceTexture.setOpaque(false);
            sourceTexture.setFlipperVertically(false);
        }
    }

    /**
     * Assigns the field on the given listener and returns the value; the segmentation callbacks
     * store their results through these setters.
     */
    public static ExtraDrawMaskFrame setMaskFrame(ExtraPreviewFrameListener listener, ExtraDrawMaskFrame maskFrame) {
        listener.maskFrame = maskFrame;
        return maskFrame;
    }

    public static RawTexture setMaskTexture(ExtraPreviewFrameListener listener, RawTexture maskTexture) {
        listener.maskTexture = maskTexture;
        return maskTexture;
    }

    public static boolean setDrawMask(ExtraPreviewFrameListener listener, boolean drawMask) {
        listener.drawMask = drawMask;
        return drawMask;
    }

    /**
     * Returns true when the frame was drawn with a mask into outputTexture. same is true when the
     * frame has the same presentation time as the previous one.
     */
    private boolean applyMask(ExtraDrawFrame frame, boolean same) {
        // A new segmentation starts only if the frame is new, the last frame went unmasked or no
        // mask exists yet. In addition, synchronous mode must be on, an update must be requested,
        // or no request may be in flight. For example, a repeated frame that already has a mask
        // starts none. A new frame that arrives during an in-flight asynchronous request also
        // starts none, unless synchronous mode or an update request is set.
        if ((!same || noDraw || maskFrame == null || maskTexture == null) && (skipSegmentation || requestMaskUpdate || !drawMask)) {
            drawMask = true;
            // The frame is copied into its own texture, so the mask is later drawn over the exact
            // frame it was computed from.
            RawTexture frameTexture = new RawTexture(width, height, false);
            canvas.beginRenderTarget(frameTexture);
            // The frame's transform matrix is reset to identity before the copy is drawn, so any
            // later use of frame.transforms in this call also sees identity.
            Matrix.setIdentityM(frame.transforms, 0);
            canvas.drawTexture(sourceTexture, frame.transforms, 0, 0, width, height);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            readFrameToBitmap(frame);

            // 图片尚无蒙层时同步抠图
            boolean isImage = image && maskFrame == null && maskTexture == null;
            // Synchronous path, taken in synchronous mode, on an update request, for an image
            // without a mask, or after a frame went unmasked.
            if (skipSegmentation || requestMaskUpdate || isImage || noDraw) {
                if (requestMaskUpdate) {
                    requestMaskUpdate = false;
                }
                MLKitSegmentRunnable runnable = new MLKitSegmentRunnable(engine, bitmap, new MLKitSegmentSuccessListener() {
                    @Override
                    public void onSuccess(ByteBuffer buffer, int width, int height) {
                        setMaskFrame(ExtraPreviewFrameListener.this, new ExtraDrawMaskFrame(buffer, width, height));
                    }

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        setMaskFrame(ExtraPreviewFrameListener.this, new ExtraDrawMaskFrame(bitmap));
                    }
                });
                // The engine runs on a pool thread while this thread waits on the runnable's lock.
                // The while loop handles a result that is signalled before wait is called, as well
                // as spurious wakeups. An interrupt ends the wait early.
                ThreadPoolUtils.executeEx(runnable);
                synchronized (runnable.lock) {
                    try {
                        while (!runnable.done) {
                            runnable.lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The copy becomes the current texture after completion is signalled, and clearing
                // drawMask lets a later frame start another request.
                this.maskTexture = frameTexture;
                noDraw = false;
                drawMask = false;
            } else {
                // Asynchronous path. The callbacks store the mask and its copied texture together
                // and clear drawMask, and on failure the copy is recycled. In ML Kit mode this
                // happens later, so frames meanwhile keep drawing with the previous pair; in
                // green-screen mode it happens before segment returns.
                engine.segment(bitmap, new OnEngineSegmentationListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        setMaskFrame(ExtraPreviewFrameListener.this, new ExtraDrawMaskFrame(bitmap));
                        setMaskTexture(ExtraPreviewFrameListener.this, frameTexture);
                        setDrawMask(ExtraPreviewFrameListener.this, false);
                    }

                    @Override
                    public void onSuccess(ByteBuffer buffer, int width, int height) {
                        setMaskFrame(ExtraPreviewFrameListener.this, new ExtraDrawMaskFrame(buffer, width, height));
                        setMaskTexture(ExtraPreviewFrameListener.this, frameTexture);
                        setDrawMask(ExtraPreviewFrameListener.this, false);
                    }

                    @Override
                    public void onFail(String des) {
                        frameTexture.recycle();
                        setDrawMask(ExtraPreviewFrameListener.this, false);
                    }
                }, 1);
            }
        }
        // The frame's texture is swapped for the copied one, with flags 0 for a 2D texture, so
        // that the frame and the mask match.
        if (maskFrame != null && maskTexture != null) {
            canvas.beginRenderTarget(outputTexture);
            frame.textureId = maskTexture.getId();
            frame.flags = 0;
            frame.drawFrameWithMask(maskFrame, drawFrameFilter);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            // The previous texture and mask frame are recycled only when they have been replaced,
            // since repeated frames reuse the same pair.
            if (lastMaskTexture != null) {
                if (lastMaskTexture != maskTexture) {
                    lastMaskTexture.recycle();
                }
            }
            lastMaskTexture = maskTexture;
            if (lastMaskFrame != null) {
                if (lastMaskFrame != maskFrame) {
                    lastMaskFrame.recycle();
                }
            }
            lastMaskFrame = maskFrame;
            return true;
        } else {
            // Lets the next frame start a segmentation even if that frame is repeated, and makes
            // that segmentation synchronous.
            noDraw = true;
        }
        return false;
    }

    /**
     * Set when a frame had no mask to draw; a synchronous segmentation clears it.
     */
    public boolean noDraw = false;

    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long presentationTimeUs, Object finalState) {
        if (frame == null) {
            return 0;
        }

        int drawID = frame.textureId;
        if (!enable) {
            return drawID;
        }

        prepareTextures(frame);
        if (enable) {
            // A frame whose presentation time equals the previous one counts as repeated.
            boolean draw = applyMask(frame, lastTimestamp == presentationTimeUs);
            lastTimestamp = presentationTimeUs;
            if (draw) {
                drawID = outputTexture.getId();
            }
        } else {
            lastTimestamp = presentationTimeUs;
        }
        return drawID;
    }

    public void release() {
        if (sourceTexture != null) {
            sourceTexture.recycle();
            sourceTexture = null;
        }
        if (outputTexture != null) {
            outputTexture.recycle();
            outputTexture = null;
        }
        canvas = null;
        // Setting drawMask reads as a request in flight, so the asynchronous path starts no new
        // segmentation after this.
        drawMask = true;
        engine.release();
    }

    /**
     * Runs one segmentation and signals completion through lock and done, which the draw thread
     * waits on. Results reach listener before done is set, so the waiter finds the stored mask
     * when it resumes. With the ML Kit engine, run returns before the result arrives, and done is
     * set from the Task callback.
     */
    public static class MLKitSegmentRunnable implements Runnable {
        public final SegmentationEngine engine;
        public final Bitmap bitmap;
        public final MLKitSegmentSuccessListener listener;
        public final Object lock = new Object();
        /**
         * Read and written only while holding lock.
         */
        public boolean done;

        public MLKitSegmentRunnable(SegmentationEngine engine, Bitmap bitmap, MLKitSegmentSuccessListener listener) {
            this.engine = engine;
            this.bitmap = bitmap;
            this.listener = listener;
        }

        public static MLKitSegmentSuccessListener getListener(MLKitSegmentRunnable runnable) {
            return runnable.listener;
        }

        @Override
        public void run() {
            engine.segment(bitmap, new OnEngineSegmentationListener() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (listener != null) {
                        listener.onSuccess(bitmap);
                    }
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onSuccess(ByteBuffer buffer, int width, int height) {
                    if (listener != null) {
                        listener.onSuccess(buffer, width, height);
                    }
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFail(String des) {
                    synchronized (lock) {
                        done = true;
                        lock.notifyAll();
                    }
                }
            }, 1);
        }
    }

    /**
     * Same as OnEngineSegmentationListener without the failure case, which the runnable handles
     * itself.
     */
    public interface MLKitSegmentSuccessListener {
        void onSuccess(Bitmap bitmap);

        void onSuccess(ByteBuffer buffer, int width, int height);
    }

}
