/*
 * Sits in the recorder's per-frame draw path and turns each camera texture into the texture to
 * show. It can hand the input straight back, defer to a camera-switch helper, composite the frame
 * through a matting mask, and then run face beautification and stickers. onDrawFrame drives
 * everything: prepareTextures fixes the preview and downscaled sizes from the first frame,
 * processMatting sends a small bitmap to the matting helper and draws the latest accepted mask
 * over a full-size copy, and the AI effect is created lazily once the device check passes. The
 * draw call and the matting callbacks share the mask, the busy and failed flags, and the texture
 * and mask last drawn.
 */
package com.dalrivio.camera.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.infer.AIEffect;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderExtraDrawFrameListener;
import com.dalrivio.camera.analyzer.engine.SegmentationEngine;
import com.dalrivio.camera.analyzer.engine.segmentation.MLKitSegmentationEngine;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.utils.PhoneUtils;
import com.dalrivio.matting.CameraMattingHelper;
import com.dalrivio.matting.MattingCallback;
import com.dalrivio.matting.ModelHelper;
import com.dalrivio.matting.SwitchCameraHelper;

public class ExtraPreviewFrameListener extends RecorderExtraDrawFrameListener {
    public final SegmentationEngine segmentationEngine;
    /**
     * Default filter settings handed to every drawFrameWithMask call.
     */
    public final ExtraDrawMaskFilterConfig maskFilterConfig = new ExtraDrawMaskFilterConfig();
    /**
     * Full-size copy of the camera frame taken at the latest matting request; the mask is drawn
     * over it.
     */
    public RawTexture inputTexture;
    /**
     * Downscaled snapshot sent to the matting helper; it is recycled and cleared at the start of
     * every processed frame, so each request gets a fresh capture.
     */
    public Bitmap mattingBitmap;
    public boolean mattingEnabled;
    public BeautyValue beautyValue;
    public Sticker sticker;

    /**
     * When set, and neither a mask nor an input texture exists yet, the next request goes through
     * the branch that passes true to mattingFrame.
     */
    public boolean mattingPending = false;

    /**
     * When set, a request is sent even while another is still busy, and always through the branch
     * that passes true.
     */
    public boolean keepMask = false;
    /**
     * 上一帧未能绘制抠图结果时为true，此时会重新请求抠图
     */
    public boolean mattingFailed = false;
    /**
     * 请求抠图帧是否还在处理中
     */
    public boolean mattingBusy = false;
    /**
     * Cleared by markFirstFrameDone so the first-frame callback fires only once.
     */
    public boolean waitingFirstFrame = true;
    /**
     * Newest mask accepted from the matting callbacks; written there and read by the draw in
     * processMatting.
     */
    public ExtraDrawMaskFrame maskFrame;
    public int previewWidth;
    public int previewHeight;
    /**
     * Size of the bitmap sent for matting, with the long side scaled to 256; zero until the first
     * frame sets it.
     */
    public int scaledWidth;
    public int scaledHeight;
    public GLES20Canvas canvas;
    /**
     * Input texture used by the most recent successful masked draw; held so it is not recycled
     * while still referenced.
     */
    public RawTexture lastTexture;
    public ExtTexture cameraTexture;
    public final int mode;
    /**
     * Timestamp of the previous frame; a repeat marks the next frame as invalid, so no new request
     * is made unless something else is missing.
     */
    public long lastTimestamp = -1;
    /**
     * Preview-sized target that receives the masked composite; its id replaces the frame texture
     * when matting succeeds.
     */
    public RawTexture renderTexture;
    /**
     * Mask used by the most recent draw; it is recycled once a different mask is drawn.
     */
    public ExtraDrawMaskFrame lastMask;
    public Context context;
    public AIEffectCallback effectCallback;
    public AIEffect aiEffect;
    public CameraMattingHelper mattingHelper;
    public SwitchCameraHelper switchCameraHelper;
    /**
     * When set, onDrawFrame returns the incoming texture untouched.
     */
    public boolean passThrough;

    public ExtraPreviewFrameListener(Context context, int mode, boolean mattingEnabled, boolean passThrough) {
        this.passThrough = passThrough;
        this.context = context;
        this.mode = mode;
        this.mattingEnabled = mattingEnabled;
        segmentationEngine = new MLKitSegmentationEngine();
        segmentationEngine.init();
        mattingHelper = new CameraMattingHelper();
        final int modelType = AppConfiguration.getModeValue();
        // Type 0 initialises the helper at once with no file names.
        if (modelType == 0) {
            mattingHelper.init(modelType, null, null);
        } else {
            ModelHelper modelHelper = new ModelHelper();
            // Other types first prepare their model. On failure the stored type is reset to 0 and
            // the helper falls back to it; on success the helper is initialised with the two
            // returned file names.
            modelHelper.prepareModel(context, modelType, new ModelHelper.Callback() {
                @Override
                public void onFailed() {
                    AppConfiguration.setModeValue(0);
                    mattingHelper.init(0, null, null);
                }

                @Override
                public void onSuccess(String filename, String filename2) {
                    mattingHelper.init(modelType, filename, filename2);
                }
            }, false);
        }
    }


    /**
     * Runs every frame but computes sizes only while the scaled size is unset. It creates the
     * canvas and render target once, and rewraps the camera texture whenever the incoming texture
     * id changes.
     */
    private void prepareTextures(ExtraDrawFrame frame) {
        if (scaledWidth <= 0 || scaledHeight <= 0) {
            // A 90 or 270 degree rotation swaps width and height, e.g. a 1920x1080 frame with
            // degress 90 gives a 1080x1920 preview.
            if (frame.degress % 180 == 90)
                setPreviewSize(frame.height, frame.width);
            else
                setPreviewSize(frame.width, frame.height);
            // Scales the long side to 256 and keeps the aspect ratio: a 1080x1920 preview gives
            // 144x256, and a 1920x1080 one gives 256x144.
            if (previewWidth > previewHeight) {
                scaledWidth = 256;
                scaledHeight = (int) (scaledWidth * previewHeight * 1.0f / previewWidth);
            } else {
                scaledHeight = 256;
                scaledWidth = (int) (scaledHeight * previewWidth * 1.0f / previewHeight);
            }
            // If the preview is narrower than the scaled width, the preview size is used as is, so
            // the matting bitmap is never wider than the preview.
            if (previewWidth < scaledWidth) {
                scaledWidth = previewWidth;
                scaledHeight = previewHeight;
            }
        }
        // The canvas and render target are sized from the first frame's preview size and are not
        // resized later.
        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(previewWidth, previewHeight);
            renderTexture = new RawTexture(previewWidth, previewHeight, false);
        }
        // flags equal to 1 selects an external OES texture; any other value selects a plain 2D
        // texture.
        if (cameraTexture == null || cameraTexture.getId() != frame.textureId) {
            cameraTexture = new ExtTexture(canvas, frame.flags == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, frame.textureId);
            cameraTexture.setOpaque(false);
            cameraTexture.setFlipperVertically(false);
        }
    }

    /**
     * Creates the AI effect once and replays the beauty values and any sticker that were set
     * before it existed.
     */
    private void initEffect() {
        if (aiEffect == null) {
            aiEffect = new AIEffect(context);
            applyBeautyParams();
            if (sticker != null && aiEffect != null)
                aiEffect.addSticker(sticker);
        }
    }

    /**
     * Copies every field of beautyValue into the effect's face adjustment; does nothing until both
     * the effect and the values exist.
     */
    private void applyBeautyParams() {
        if (aiEffect != null && beautyValue != null) {
            aiEffect.getFaceAdjustment().adjustBeauty(beautyValue.beauty);
            aiEffect.getFaceAdjustment().adjustThinFace(beautyValue.thin_face);
            aiEffect.getFaceAdjustment().adjustSmallFace(beautyValue.small_face);
            aiEffect.getFaceAdjustment().adjustNarrowFace(beautyValue.narrow_face);
            aiEffect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);
            aiEffect.getFaceAdjustment().adjustEyeSize(beautyValue.eye_size);
            aiEffect.getFaceAdjustment().adjustBrowThin(beautyValue.eyebrow_thickness);
            aiEffect.getFaceAdjustment().adjustBrowTail(beautyValue.eyebrow_tail_elevation);

            aiEffect.getFaceAdjustment().adjustWhitening(beautyValue.whitening);
            aiEffect.getFaceAdjustment().adjustSkinRuddy(beautyValue.ruddy);
            aiEffect.getFaceAdjustment().adjustSmallMouth(beautyValue.small_mouth);
            aiEffect.getFaceAdjustment().adjustNoseWidth(beautyValue.nose_width);
            aiEffect.getFaceAdjustment().adjustNoseHeight(beautyValue.nose_height);
            aiEffect.getFaceAdjustment().adjustBrowDistance(beautyValue.eyebrow_spacing);
            aiEffect.getFaceAdjustment().adjustBrowHeight(beautyValue.eyebrow_height);
            aiEffect.getFaceAdjustment().adjustEyeDistance(beautyValue.binocular_spacing);
            aiEffect.getFaceAdjustment().adjustEyeHeight(beautyValue.eye_height);
            aiEffect.getFaceAdjustment().adjustEyeTail(beautyValue.eyetail_elevation);
        }
    }

    private void setPreviewSize(int with, int height) {
        previewWidth = with;
        previewHeight = height;
    }

    /**
     * Applies the sticker at once if the effect exists, and stores it so initEffect adds it when
     * the effect is created later; a non-null sticker also makes onDrawFrame run the effect.
     */
    public void setSticker(Sticker sticker) {
        if (aiEffect != null) {
            aiEffect.addSticker(sticker);
        }
        this.sticker = sticker;
    }


    public AIEffect getAiEffect() {
        return aiEffect;
    }

    /**
     * Releases the effect and clears the field, so a later frame on a supported device creates a
     * new one through initEffect.
     */
    @Override
    public void onDestroyed() {
        if (aiEffect != null) {
            aiEffect.release();
            aiEffect = null;
        }
    }

    @Override
    public synchronized long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object userData) {
        // Both early exits still report the first frame, so the callback fires even with
        // pass-through or a missing frame; a null frame yields texture id 0.
        if (passThrough && frame != null) {
            markFirstFrameDone();
            return frame.textureId;
        }
        if (frame == null) {
            markFirstFrameDone();
            return 0;
        }

        prepareTextures(frame);

        boolean isFront = RecorderCore.isFaceFront();
        // The helper is created lazily with the preview size, so this must come after
        // prepareTextures; it is told the current facing on every frame.
        if (switchCameraHelper == null) {
            switchCameraHelper = new SwitchCameraHelper(previewWidth, previewHeight, canvas);
        }
        switchCameraHelper.onFacingChanged(isFront);

        if (mattingEnabled) {
            // A non-zero id from the helper is returned as the frame's output, which skips
            // matting, effects and the first-frame notification.
            int id = switchCameraHelper.renderBlankFrame();
            if (id != 0) return id;
        } else {
            int id = switchCameraHelper.renderFlippedFrame(frame.transforms);
            if (id != 0) return id;

            // Without matting, the helper is given the current camera texture with its transforms.
            switchCameraHelper.captureTexture(frame.transforms, cameraTexture);
        }

        switchCameraHelper.releaseOutputTexture();

        // The previous frame's matting bitmap is freed here, so processMatting captures a fresh
        // one.
        if (mattingBitmap != null && !mattingBitmap.isRecycled()) {
            mattingBitmap.recycle();
        }
        mattingBitmap = null;

        // A frame with the same timestamp as the last counts as invalid, so matting is
        // re-requested only if a mask or input is missing or the last draw failed.
        boolean invalid = lastTimestamp == timestamp;
        if (mattingEnabled) {
            boolean handled = processMatting(frame, invalid);
            lastTimestamp = timestamp;
            // On success the masked composite becomes the frame's texture, so the AI effect below
            // works on it.
            if (handled) {
                frame.textureId = renderTexture.getId();
            }
        }
        lastTimestamp = timestamp;
        // The effect is created only on devices that pass the support check; on other devices
        // frames skip it.
        if (PhoneUtils.isSupportedCached(context)) initEffect();
        int textureId;
        // The effect runs only when there is a sticker or the beauty values report a change;
        // otherwise the frame's texture, masked or not, is returned.
        if (aiEffect != null) {
            if (sticker != null) {
                textureId = aiEffect.processTexture(frame, isFront, timestamp);
            } else if (beautyValue != null && beautyValue.isModify()) {
                textureId = aiEffect.processTexture(frame, isFront, timestamp);
            } else {
                textureId = frame.textureId;
            }
        } else {
            textureId = frame.textureId;
        }

        markFirstFrameDone();
        return textureId;
    }

    /**
     * Allocates a new ARGB_8888 bitmap of the given size on each call and fills it from the frame;
     * the caller owns it, and onDrawFrame recycles it on the next frame.
     */
    public final Bitmap captureFrameBitmap(ExtraDrawFrame frame, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        frame.asBitmap(bitmap);
        return bitmap;
    }

    /**
     * Notifies the callback at most once. The flag is cleared even when no callback is set, so a
     * callback set afterwards is never told.
     */
    public final void markFirstFrameDone() {
        if (waitingFirstFrame) {
            waitingFirstFrame = false;
            if (effectCallback != null) {
                effectCallback.onFirstFrame();
            }
        }
    }


    public void setMattingEnabled(boolean enabled) {
        mattingEnabled = enabled;
    }

    /**
     * Calls the helper's startSwitch; does nothing before the first frame has created the helper.
     */
    public void stopSwitchCamera() {
        if (switchCameraHelper != null) {
            switchCameraHelper.startSwitch();
        }
    }

    /**
     * Sends a matting request when one is needed and allowed, then draws the current mask over the
     * stored input texture into renderTexture. Returns true only when that draw happened;
     * otherwise it sets mattingFailed so the next frame requests again whatever its timestamp.
     */
    public final boolean processMatting(ExtraDrawFrame frame, boolean invalid) {
        // A request is needed for a new timestamp, after a failed draw, or while the mask or input
        // texture is missing. It is sent only if no request is busy, unless keepMask is set.
        boolean needMatting = !invalid || mattingFailed || maskFrame == null || inputTexture == null;
        if (needMatting && (keepMask || !mattingBusy)) {
            mattingBusy = true;

            if (mattingBitmap == null) {
                mattingBitmap = captureFrameBitmap(frame, scaledWidth, scaledHeight);
            }

            // Each request takes a new texture. A previous one that was never drawn is recycled
            // here; a drawn one is recycled only once a draw has replaced it.
            RawTexture cameraTex = copyFrameToTexture(frame);
            // Computed before inputTexture is replaced, because afterwards inputTexture would
            // never be null and the first-request case could not be detected.
            boolean needFirstMatting = mattingPending && maskFrame == null && inputTexture == null;
            if (inputTexture != null && inputTexture != lastTexture)
                inputTexture.recycle();
            inputTexture = cameraTex;

            if (keepMask || needFirstMatting || mattingFailed) {
                // In both branches a result is kept only once frameCountdown drops to zero, and
                // the countdown is then clamped there. With a countdown of 2, the first result
                // leaves 1 and is dropped; the second leaves 0 and becomes maskFrame. This branch
                // also clears mattingFailed on success.
                mattingHelper.mattingFrame(true, mattingBitmap, 180, new MattingCallback() {
                    @Override
                    public void onResult(ExtraDrawMaskFrame result) {
                        if (--switchCameraHelper.frameCountdown <= 0) {
                            maskFrame = result;
                            switchCameraHelper.frameCountdown = 0;
                        }
                        mattingBusy = false;
                        mattingFailed = false;
                    }

                    @Override
                    public void onFailed() {
                        mattingBusy = false;
                    }
                }, 0);
            } else {
                // Same result handling, but without the true flag and without clearing
                // mattingFailed; either callback frees the busy flag.
                mattingHelper.mattingFrame(false, mattingBitmap, 180, new MattingCallback() {
                    @Override
                    public void onResult(ExtraDrawMaskFrame result) {
                        if (--switchCameraHelper.frameCountdown <= 0) {
                            maskFrame = result;
                            switchCameraHelper.frameCountdown = 0;
                        }
                        mattingBusy = false;
                    }

                    @Override
                    public void onFailed() {
                        mattingBusy = false;
                    }
                }, 0);
            }
        }

        // The stored copy is a plain 2D texture, so flags is set to 0 before it is drawn with the
        // mask into renderTexture.
        if (maskFrame != null && inputTexture != null) {
            GLES20Canvas.rotateTextureMatrix(frame.transforms, 0);
            canvas.beginRenderTarget(renderTexture);
            frame.textureId = inputTexture.getId();
            frame.flags = 0;
            frame.drawFrameWithMask(maskFrame, maskFilterConfig);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();

            // The previous texture and mask are recycled only when they differ from the ones just
            // drawn, leaving exactly one of each held for the next draw.
            if (lastTexture != null && lastTexture != inputTexture)
                lastTexture.recycle();
            lastTexture = inputTexture;

            if (lastMask != null && lastMask != maskFrame)
                lastMask.recycle();
            lastMask = maskFrame;
            return true;
        } else
            mattingFailed = true;
        return false;
    }

    /**
     * Copies the camera texture into a new preview-sized RawTexture that the caller owns. It first
     * resets frame.transforms to identity, so the copy is unrotated and later steps in this frame
     * see the identity matrix.
     */
    public final RawTexture copyFrameToTexture(ExtraDrawFrame frame) {
        RawTexture texture = new RawTexture(previewWidth, previewHeight, false);
        canvas.beginRenderTarget(texture);
        Matrix.setIdentityM(frame.transforms, 0);
        canvas.drawTexture(cameraTexture, frame.transforms, 0,
                0, previewWidth, previewHeight);
        canvas.endRenderTarget();
        canvas.deleteRecycledResources();
        return texture;
    }

    public void setEffectCallback(AIEffectCallback callback) {
        effectCallback = callback;
    }

    /**
     * Stores the values and pushes them to the effect at once if it already exists; otherwise
     * initEffect applies them when the effect is created.
     */
    public void setBeautyValue(BeautyValue beautyValue) {
        this.beautyValue = beautyValue;
        if (aiEffect != null) applyBeautyParams();
    }
}
