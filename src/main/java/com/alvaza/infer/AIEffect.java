/*
 * Applies face inference and GPU face effects to camera or editor frames and to bitmaps. The frame
 * and bitmap entry points first draw their input on a GLES20Canvas into a 2D texture, rotated and
 * possibly downscaled. They then pass it to the private processTexture(InferImage), which lazily
 * sets up the Face landmarker and an output texture, runs inference and renders effects. For
 * frames that were copied, the result is rotated back into mOutputTexture. Beauty values go to a
 * FaceAdjust bound to the same Face, and stickers become Sticker2D effects keyed by the sticker's
 * hash; all GL work needs a current GL context on the calling thread.
 */
package com.alvaza.infer;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.SparseArray;

import com.alvaza.AlvaZaEffectHelper;
import com.alvaza.gles.BasicTexture;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.infer.bean.Effect;
import com.alvaza.infer.bean.LayerInfo;
import com.alvaza.infer.bean.Sticker;
import com.alvaza.infer.entry.FaceAdjustment;
import com.alvaza.infer.entry.FaceInferenceResult;
import com.alvaza.infer.image.InferImage;
import com.alvaza.infer.image.TextureImageBuilder;
import com.alvaza.infer.internal.base.RunningMode;
import com.alvaza.infer.internal.face.Face;
import com.alvaza.infer.internal.face.FaceAdjust;
import com.alvaza.infer.internal.face.FaceInferResult;
import com.alvaza.infer.internal.face.FaceOptions;
import com.alvaza.infer.internal.face.Sticker2D;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.ExtraDrawFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import dorsavan.PreviewSizeUtils;

/**
 * Each instance owns its own Face, textures and sticker map; only the native library setup is
 * shared across instances, through the static initialized flag.
 */
public class AIEffect {
    private static final String TAG = "AlvaZa(AIEffect)";
    /**
     * Set by initialize() only when the native call succeeds; while it is false, every constructor
     * throws.
     */
    private static boolean initialized;
    /**
     * Frame flag bits sit at 16 to 19 of ExtraDrawFrame.flags, above bit 0, which processTexture
     * reads as the external-OES marker.
     */
    public static final int FRAME_FLAG_USE_ORIGINAL = 1 << 16;
    public static final int FRAME_FLAG_USE_BY_EDITOR = 1 << 17;
    public static final int FRAME_FLAG_USE_BY_EDITOR_EXPORT = 1 << 18;
    /**
     * When set, processTexture skips the downscale to PreviewSizeUtils.getMaxSize().
     */
    public static final int FRAME_FLAG_IGNORE_SCALED = 1 << 19;
    private final int mMaxFaceNum;
    private final Face mFaceInfer;
    private final FaceAdjust mFaceAdjust;
    private GLES20Canvas mGLES20Canvas;
    private RawTexture mInputScaledTexture, mOutputTexture, mRawTexture;
    private InferImage mOutputInferFrame;
    private FaceInferResult mLastFaceInferResult;
    private ExtTexture mInputTexture;
    /**
     * Sticker2D effects per added Sticker, keyed by Sticker.hashCode(), so two stickers with equal
     * hashes share one entry.
     */
    private final SparseArray<List<Sticker2D>> mSticker2DList = new SparseArray<>();
    /**
     * Per-instance flag for a successful landmarker setup; unlike the static initialized, it is
     * retried on each frame until it succeeds.
     */
    private final AtomicBoolean inited = new AtomicBoolean(false);
    /**
     * Scratch 4x4 matrix reused by both rotation passes of processTexture.
     */
    private final float[] transforms = new float[16];
    /**
     * mLastFrameFlag holds the latest frame's flags for useByEditor(); maxSlide caches the
     * downscale limit, with 0 meaning not yet read.
     */
    private int mLastFrameFlag = 0, maxSlide = 0;

    public AIEffect(Context context) {
        // Defaults to tracking two faces.
        this(context, 2);
    }

    public AIEffect(Context context, int maxFace) {
        // Native setup runs only while it has not yet succeeded in this process; later instances
        // reuse the result.
        initialize(context, true);
        if (initialized) {
            mFaceInfer = new Face();
            mFaceAdjust = FaceAdjust.create(mFaceInfer, null);
            // Clamped to 1..10, so 0 becomes 1 and 15 becomes 10.
            mMaxFaceNum = Math.max(1, Math.min(10, maxFace));
        } else
            throw new UnsupportedOperationException("AIEffect can`t be initialized,maybe not supported.");

    }

    /**
     * Lazily prepares inference using the first image that reaches it; needs a current GL context
     * because it generates a texture.
     */
    private void confirmFaceInfer(InferImage inferImage) {
        if (!inited.get()) {
            FaceOptions options = FaceOptions.Builder.create()
                    .setRunningMode(RunningMode.VIDEO)
                    .setNumFaces(mMaxFaceNum)
                    .setModelAssetPath("face_landmarker.task")
                    .build();

            // On failure inited stays false, and the next frame repeats the whole setup.
            if (mFaceInfer.initialize(options)) {
                inited.set(true);
            }
        }
        // The output texture is created once, sized by the first image after setup; later images
        // keep that size.
        if (inited.get() && mOutputInferFrame == null) {
            int[] textureName = new int[1];
            GLES20.glGenTextures(1, textureName, 0);
            mOutputInferFrame = TextureImageBuilder.create(textureName[0])
                    .setWidth(inferImage.getWidth())
                    .setHeight(inferImage.getHeight())
                    .build();
            mFaceInfer.setOutputSize(mOutputInferFrame.getWidth(), mOutputInferFrame.getHeight());
        }
    }

    /**
     * Synchronized so concurrent constructors cannot both run the native setup; the application
     * context and its cache directory path are handed to native code.
     */
    private static synchronized void initialize(Context context, boolean isVideo) {
        if (!initialized && AlvaZaEffectHelper.sLibraryLoaded) {
            Context applicationContext = context.getApplicationContext();
            try {
                initialized = nativeInitialize(applicationContext, applicationContext.getCacheDir().getAbsolutePath(), isVideo);

            } catch (Error ignored) {
                AlvaZaEffectHelper.sLibraryLoaded = false;
            }

        }
    }

    private static native boolean nativeInitialize(Context context, String dirs, boolean isVideo);

    /**
     * Reflects only whether the native library loaded, not whether initialize() succeeded.
     */
    public static boolean isSupported() {
        return AlvaZaEffectHelper.sLibraryLoaded;
    }

    /**
     * True when either editor flag was set on the last frame passed to
     * processTexture(ExtraDrawFrame).
     */
    private boolean useByEditor() {
        return (mLastFrameFlag & FRAME_FLAG_USE_BY_EDITOR) == FRAME_FLAG_USE_BY_EDITOR ||
                (mLastFrameFlag & FRAME_FLAG_USE_BY_EDITOR_EXPORT) == FRAME_FLAG_USE_BY_EDITOR_EXPORT;
    }

    public void addSticker(Sticker sticker) {
        if (sticker == null)
            return;
        int hashCode = sticker.hashCode();
        Object o = mSticker2DList.get(hashCode);
        // A sticker whose hash is already registered keeps its existing effects; nothing is
        // rebuilt.
        if (o != null) {
            sticker.toString();
        } else {
            List<Effect> effectList = sticker.getEffectList();
            if (effectList != null) {
                int size = effectList.size();
                List<Sticker2D> sticker2DList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    Effect effect = effectList.get(i);
                    List<LayerInfo> layerInfos = effect.getLayerInfos();
                    if (layerInfos != null) {
                        for (LayerInfo layer : layerInfos) {
                            // Each layer becomes its own Sticker2D bound to mFaceInfer;
                            // "stickerSequence2D" layers get flag 1, all others 0.
                            Sticker2D sticker2d = Sticker2D.create(mFaceInfer, null);
                            sticker2d.addOrSet(
                                    layer.getResource(),
                                    Sticker2D.Options.create()
                                            .setType(layer.getStickerOptionType())
                                            .setFlags("stickerSequence2D".equals(layer.getType()) ? 1 : 0)
                                            .setOffset(layer.getPoint3DF())
                                            .setScale(layer.getScale())
                                            .build());

                            sticker2DList.add(sticker2d);
                        }
                    }
                }
                // Stored only when the effect list is non-null; a sticker with no layers still
                // gets an empty list entry.
                mSticker2DList.put(hashCode, sticker2DList);
            }

        }
    }

    public void applyBeauty(BeautyValue beautyValue) {
        // Every field of the value is pushed to mFaceAdjust; a null value or adjuster is ignored.
        if (mFaceAdjust != null && beautyValue != null) {
            mFaceAdjust.adjustBeauty(beautyValue.beauty);
            mFaceAdjust.adjustThinFace(beautyValue.thin_face);
            mFaceAdjust.adjustSmallFace(beautyValue.small_face);
            mFaceAdjust.adjustNarrowFace(beautyValue.narrow_face);
            mFaceAdjust.adjustEyeTail(beautyValue.eyetail_elevation);

            mFaceAdjust.adjustEyeSize(beautyValue.eye_size);
            mFaceAdjust.adjustBrowThin(beautyValue.eyebrow_thickness);
            mFaceAdjust.adjustBrowTail(beautyValue.eyebrow_tail_elevation);
            mFaceAdjust.adjustWhitening(beautyValue.whitening);
            mFaceAdjust.adjustSkinRuddy(beautyValue.ruddy);

            mFaceAdjust.adjustSmallMouth(beautyValue.small_mouth);
            mFaceAdjust.adjustNoseWidth(beautyValue.nose_width);
            mFaceAdjust.adjustNoseHeight(beautyValue.nose_height);
            mFaceAdjust.adjustBrowDistance(beautyValue.eyebrow_spacing);
            mFaceAdjust.adjustBrowHeight(beautyValue.eyebrow_height);

            mFaceAdjust.adjustEyeDistance(beautyValue.binocular_spacing);
            mFaceAdjust.adjustEyeHeight(beautyValue.eye_height);
            mFaceAdjust.adjustEyeTail(beautyValue.eyetail_elevation);

        }

    }

    /**
     * Falls back to release() when the object is collected, swallowing runtime errors so
     * super.finalize() still runs.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } catch (RuntimeException ignored) {
        } finally {
            super.finalize();
        }

    }

    /**
     * The same FaceAdjust that applyBeauty writes to, exposed through the FaceAdjustment type.
     */
    public FaceAdjustment getFaceAdjustment() {
        return mFaceAdjust;
    }

    /**
     * Result of the latest inference call; null before the first one, and unchanged when a frame
     * returns before inference.
     */
    public FaceInferenceResult getFaceInferenceResult() {
        return mLastFaceInferResult;
    }

    /**
     * Returns the texture id holding the effect result, or 0 when nothing was drawn; without a
     * copy pass, the id may be the frame's own texture when no effect was applied.
     */
    public int processTexture(ExtraDrawFrame drawFrame, boolean flipHorizontal, long timestamp) {
        int width = drawFrame.width;
        int height = drawFrame.height;

        int degress = drawFrame.degress;
        int inputTexture = drawFrame.textureId;
        // Bit 0 of the frame flags marks a GL_TEXTURE_EXTERNAL_OES input.
        boolean isExternalOES = (drawFrame.flags & 0x00000001) == 0x00000001;
        boolean needScale = false;

        mLastFrameFlag = drawFrame.flags;

        // A rotated frame must be redrawn, and for quarter turns the axes swap, so a 1280x720
        // frame at 90 degrees becomes 720x1280.
        if (degress % 360 != 0) {
            needScale = true;
            if (degress % 180 != 0) {
                int temp = width;
                width = height;
                height = temp;
            }
        }

        // The downscale keeps the aspect ratio: with a limit of 960, 720x1280 gives scale 0.75 and
        // 540x960; the compound assignment truncates to int.
        if ((drawFrame.flags & FRAME_FLAG_IGNORE_SCALED) != FRAME_FLAG_IGNORE_SCALED) {
            if (maxSlide == 0)
                maxSlide = PreviewSizeUtils.getMaxSize();
            int max = Math.max(width, height);
            if (max >= maxSlide) {
                float scale = 1f * maxSlide / Math.max(width, height);
                width *= scale;
                height *= scale;
            }
        }

        // OES textures and rotated frames are copied into a 2D texture, but
        // FRAME_FLAG_USE_ORIGINAL forces the raw texture through unchanged.
        boolean needCopyOES = isExternalOES || needScale;
        if ((drawFrame.flags & FRAME_FLAG_USE_ORIGINAL) == FRAME_FLAG_USE_ORIGINAL)
            needCopyOES = false;

        if (needCopyOES) {
            // The canvas and both RawTextures are sized by the first frame that needs a copy and
            // are reused afterwards.
            if (mGLES20Canvas == null) {
                mGLES20Canvas = new GLES20Canvas();
                mGLES20Canvas.setSize(width, height);
            }
            if (mInputScaledTexture == null) {
                mInputScaledTexture = new RawTexture(width, height, false);
                mOutputTexture = new RawTexture(width, height, false);
            }
            // The wrapper is rebuilt only when the incoming texture id changes.
            if (mInputTexture == null || mInputTexture.getId() != drawFrame.textureId) {
                mInputTexture = new ExtTexture(mGLES20Canvas, isExternalOES ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, drawFrame.textureId);
                mInputTexture.setFlipperVertically(false);
            }
            mInputTexture.setFlipperHorizontally(flipHorizontal);
            mGLES20Canvas.beginRenderTarget(mInputScaledTexture);
            degress = drawFrame.degress;

            // In editor mode, quarter-turn frames get an extra 180 degrees, so 90 becomes 270.
            if (useByEditor()) {
                if (drawFrame.degress % 180 != 0)
                    degress += 180;
            }

            GLES20Canvas.rotateTextureMatrix(transforms, degress);
            mGLES20Canvas.drawTexture(mInputTexture, transforms, 0, 0, width, height);
            mGLES20Canvas.endRenderTarget();
            mGLES20Canvas.deleteRecycledResources();
            inputTexture = mInputScaledTexture.getId();
        }

        // glFinish blocks until the GL commands are done, so inference reads a fully drawn
        // texture.
        GLES20.glFinish();

        InferImage inferImage = TextureImageBuilder
                .create(inputTexture)
                .setWidth(width)
                .setHeight(height)
                .setTimestamp(timestamp)
                .build();

        int texture = processTexture(inferImage);

        if (needCopyOES) {
            // If inference handed back the copied input or 0, no effect was drawn and 0 is returned.
            // Otherwise the result is rotated back into mOutputTexture.
            if (texture != 0 && inputTexture != texture) {
                // The return pass builds on the angle from the first pass, so a non-editor
                // 90-degree frame without a horizontal flip is drawn at 270 here, and an editor
                // 90-degree frame at 450.
                mGLES20Canvas.beginRenderTarget(mOutputTexture);

                ExtTexture extTexture = new ExtTexture(mGLES20Canvas, GLES20.GL_TEXTURE_2D, texture);
                extTexture.setFlipperVertically(false);
                extTexture.setFlipperHorizontally(flipHorizontal);
                if (useByEditor()) {
                    if (degress % 180 != 0)
                        degress += 180;
                } else {
                    degress += flipHorizontal ? 0 : 180;
                }

                GLES20Canvas.rotateTextureMatrix(transforms, degress);

                mGLES20Canvas.drawTexture(extTexture, transforms, 0, 0, width, height);
                mGLES20Canvas.endRenderTarget();
                mGLES20Canvas.deleteRecycledResources();
                // The caller gets mOutputTexture, which the next copied frame overwrites.
                texture = mOutputTexture.getId();
            } else {
                texture = 0;
            }
        }

        return texture;

    }

    /**
     * Returns the effect texture id, mRawTexture's id when no effect was drawn, or 0 on failure.
     */
    public int processTexture(Bitmap bitmap, long timestamp) {
        final int width = bitmap.getWidth(), height = bitmap.getHeight();

        // Shares mGLES20Canvas with the frame path, so whichever path runs first fixes its size.
        if (mGLES20Canvas == null) {
            mGLES20Canvas = new GLES20Canvas();
            mGLES20Canvas.setSize(width, height);
        }
        if (mRawTexture == null) {
            mRawTexture = new RawTexture(width, height, false);
        }
        BasicTexture basicTexture = new BitmapTexture(bitmap);
        mGLES20Canvas.beginRenderTarget(mRawTexture);
        // The frame object serves only as a holder for its transforms matrix.
        ExtraDrawFrame frame = new ExtraDrawFrame();
        // Clears the target before the bitmap is drawn into it.
        mGLES20Canvas.clearBuffer(new float[]{0.5f, 1f, 0, 0});
        // The bitmap is turned 180 degrees and mirrored horizontally as it is drawn.
        GLES20Canvas.rotateTextureMatrix(frame.transforms, 180);
        basicTexture.setFlipperHorizontally(true);
        mGLES20Canvas.drawTexture(basicTexture, frame.transforms, 0, 0, width, height);
        mGLES20Canvas.endRenderTarget();
        mGLES20Canvas.deleteRecycledResources();
        GLES20.glFinish();

        InferImage inferImage = TextureImageBuilder
                .create(mRawTexture.getId())
                .setWidth(width)
                .setHeight(height)
                .setTimestamp(timestamp)
                .build();
        return processTexture(inferImage);
    }

    /**
     * Core step for both public paths: returns 0 when the landmarker or output texture is not
     * ready or a RuntimeException occurs, the output texture id when effects rendered, otherwise
     * the input texture id.
     */
    private int processTexture(InferImage inferImage) {
        try {
            confirmFaceInfer(inferImage);
            if (!inited.get() || mOutputInferFrame == null) {
                return 0;
            }
            // Inference is stamped with wall-clock time, while effect rendering uses the image's
            // own timestamp.
            FaceInferResult inferResult = mFaceInfer.inference(inferImage, System.currentTimeMillis());
            mLastFaceInferResult = inferResult;
            if (inferResult != null) {
                inferResult.getNumFace();
            }

            boolean result = mFaceInfer.processTexture(inferImage.getTextureName(), mOutputInferFrame.getTextureName(), inferImage.getTimestamp());
            InferImage frame = !result ? inferImage : mOutputInferFrame;
            return frame.getTextureName();
        } catch (RuntimeException ignored) {
        } finally {
            // The image is closed on every exit, including early returns and exceptions.
            inferImage.close();
        }
        return 0;
    }

    /**
     * Clears references and releases the inference. All RawTextures and the output texture are
     * released here.
     */
    public void release() {
        // The canvas and input wrapper are only dropped; the next copied frame rebuilds them.
        mGLES20Canvas = null;
        mInputTexture = null;
        if (mInputScaledTexture != null) {
            mInputScaledTexture.recycle();
            mInputScaledTexture = null;
        }
        if (mOutputTexture != null) {
            mOutputTexture.recycle();
            mOutputTexture = null;
        }
        // The GL deletions in this method need the GL context current on the calling thread.
        if (mOutputInferFrame != null) {
            GLES20.glDeleteTextures(1, new int[]{mOutputInferFrame.getTextureName()}, 0);
            mOutputInferFrame = null;
        }
        mFaceInfer.release();
        if (mRawTexture != null) {
            mRawTexture.recycle();
            mRawTexture = null;
        }
    }

    /**
     * Lookup is by hash, so any sticker with an equal hashCode removes the stored entry; each of
     * its Sticker2D effects is then detached from mFaceInfer.
     */
    public void removeSticker(Sticker sticker) {
        if (sticker == null)
            return;
        int hashCode = sticker.hashCode();
        Object o = mSticker2DList.get(hashCode);
        mSticker2DList.remove(hashCode);
        if (o != null) {
            List<Sticker2D> sticker2DList = (List<Sticker2D>) o;
            for (Sticker2D sticker2d : sticker2DList) {
                mFaceInfer.removeEffect(sticker2d);
            }
        }
    }

    public void reset() {
        // Delegates to Face.reset with argument 1; the sticker map and textures held here are
        // untouched.
        mFaceInfer.reset(1);
    }

}
