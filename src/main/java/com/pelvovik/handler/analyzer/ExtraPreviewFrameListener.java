/*
 * Processes each drawn media frame on the GL thread: optional face detection, then segment
 * rendering chosen by the media's VideoOb tag, then optional beauty filtering through AIEffect.
 * processFrame sizes and creates the canvas and textures once, then renderSegment either draws a
 * decoded image file or copies the frame and requests an asynchronous matting mask from
 * CameraMattingHelper. The matting callbacks write maskFrame, sourceTexture and the maskBusy and
 * processing flags, which later draws read to decide whether to start another request. Previous
 * textures and masks are kept in lastTexture and lastMaskFrame and recycled only when replaced or
 * on release.
 */
package com.pelvovik.handler.analyzer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.face.FaceHandler;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.gles.BitmapTexture;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.infer.AIEffect;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.dalrivio.camera.ui.AppConfiguration;
import com.dalrivio.camera.utils.PhoneUtils;
import com.dalrivio.matting.CameraMattingHelper;
import com.dalrivio.matting.MattingCallback;
import com.dalrivio.matting.ModelHelper;

public class ExtraPreviewFrameListener implements ExtraDrawFrameListener {

    /**
     * Length of the longer side of the downscaled bitmap handed to matting; the shorter side keeps
     * the frame's aspect ratio.
     */
    private final static int PREVIEW_SIZE = 256;

    public int width, height, scaledWidth, scaledHeight;
    public ExtTexture cameraTexture;
    public RawTexture renderTexture;
    public GLES20Canvas canvas;
    public Bitmap frameBitmap;
    public Context context;
    public AIEffect aiEffect;
    public BeautyValue beautyValue;

    /**
     * Objects drawn by the previous frame, kept alive so a texture or mask still in use is not
     * recycled while being replaced.
     */
    public RawTexture lastTexture;
    public ExtraDrawMaskFrame lastMaskFrame;

    /**
     * processing is set true when a copy and matting request start and false when a callback
     * finishes; maskBusy is cleared by the first-mask callbacks.
     */
    public boolean maskBusy = false;
    public boolean processing = false;

    /**
     * Starts at -1 so the first frame is not treated as a repeat of an earlier timestamp.
     */
    public long lastTimestamp = -1;

    public final MediaObject mediaObject;
    public final boolean faceDetect;
    public VideoOb videoOb;
    public final int mode = 0;
    public boolean skipMatting = false;
    public boolean useTracking = false;
    public ExtraDrawMaskFrame maskFrame;
    public RawTexture sourceTexture;
    public CameraMattingHelper mattingHelper = new CameraMattingHelper();
    public final ExtraDrawMaskFilterConfig maskFilterConfig = new ExtraDrawMaskFilterConfig();
    public final boolean imageSource;
    public final int mediaId;

    public int getMediaId() {
        return mediaId;
    }

    /**
     * Face detection is on for this constructor, and the id comes from the media. A still image
     * that is not a motion image counts as an image source, whose mask is computed once and then
     * reused.
     */
    public ExtraPreviewFrameListener(Context context, MediaObject mediaObject) {

        this.context = context;
        if (PhoneUtils.isSupportedCached(context)) {
            aiEffect = new AIEffect(this.context, 5);
        }
        this.mediaObject = mediaObject;
        if (mediaObject.getBeautyValue() != null) {
            beautyValue = mediaObject.getBeautyValue();
            setBeautyValue(beautyValue);
            mediaObject.refresh();
        }
        this.mediaId = mediaObject.getId();
        faceDetect = true;
        imageSource = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage();
        initMatting(context);
    }

    /**
     * Same setup as the other constructor, but face detection is off and the id is supplied by the
     * caller.
     */
    public ExtraPreviewFrameListener(Context context, MediaObject mediaObject, int mediaId) {

        this.context = context;
        if (PhoneUtils.isSupportedCached(context)) {
            aiEffect = new AIEffect(this.context, 5);
        }
        this.mediaObject = mediaObject;
        if (mediaObject.getBeautyValue() != null) {
            beautyValue = mediaObject.getBeautyValue();
            setBeautyValue(beautyValue);
            mediaObject.refresh();
        }
        this.mediaId = mediaId;
        faceDetect = false;
        imageSource = mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage();
        initMatting(context);
    }

    /**
     * Whether the media needs beauty or segment processing while drawing
     */
    public static boolean isProcessingRequired(Context context, MediaObject mediaObject) {
        // Segment 2 draws a stored image file and segment 1 runs matting; any other value, or a
        // missing tag, needs no segment work.
        BeautyValue value = mediaObject.getBeautyValue();
        if (value != null && value.isModify() && PhoneUtils.isSupportedCached(context)) {
            return true;
        }
        VideoOb tag = (VideoOb) mediaObject.getTag();
        return tag != null && (tag.getSegment() == 1 || tag.getSegment() == 2);
    }

    /**
     * canvas becomes null, so the next prepareTextures builds a new canvas and render texture, but
     * scaledWidth and scaledHeight are kept, so sizes are not recomputed.
     */
    public void release() {

        if (cameraTexture != null) {
            cameraTexture.recycle();
            cameraTexture = null;
        }
        if (renderTexture != null) {
            renderTexture.recycle();
            renderTexture = null;
        }
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        canvas = null;
        processing = true;
        if (lastTexture != null) {
            lastTexture.recycle();
            lastTexture = null;
        }
        if (lastMaskFrame != null) {
            lastMaskFrame.recycle();
            lastMaskFrame = null;
        }
        maskFrame = null;
        sourceTexture = null;
    }

    public void setBeautyValue(BeautyValue beautyValue) {
        this.beautyValue = beautyValue;
        if (aiEffect != null)
            setBeauty();
    }

    /**
     * Mask-object frames keep their own texture; other frames go through face detection and
     * segment processing. Beauty is applied last, on whichever texture resulted, and its output
     * replaces the returned id.
     */
    @Override
    public long onDrawFrame(ExtraDrawFrame frame, long timestamp, Object uri) {
        if (frame == null) {
            return 0;
        }
        int textureId;
        if (frame.fromMaskObject()) {
            textureId = frame.textureId;
        } else {
            if (faceDetect) {
                FaceHandler.getInstance().onDraw(timestamp, mediaObject, frame);
            }
            // A frame with the same timestamp as the previous one counts as repeated, which lets
            // renderSegment reuse a mask while a request is in flight.
            textureId = processFrame(frame, lastTimestamp == timestamp);
        }
        lastTimestamp = timestamp;
        // override creates aiEffect if it is missing and loads the beauty values, so the call
        // below always has an instance.
        if (beautyValue != null && beautyValue.isModify() && PhoneUtils.isSupportedCached(context)) {
            frame.textureId = textureId;
            override();
            // Sets one more flag bit on the frame, keeping the bits already set, before handing it
            // to aiEffect.
            frame.flags |= 0x20000;
            return aiEffect.processTexture(frame, false, timestamp);
        }
        return textureId;
    }

    /**
     * Copies each BeautyValue field into aiEffect's face adjustment; without aiEffect this does
     * nothing.
     */
    public final void setBeauty() {

        if (aiEffect == null)
            return;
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

    /**
     * Textures are prepared even for untagged media, so the canvas exists on later calls. A
     * missing tag or any runtime failure in rendering falls back to the unprocessed frame texture.
     */
    public final int processFrame(ExtraDrawFrame frame, boolean repeated) {

        prepareTextures(frame);

        videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null)
            return frame.textureId;
        try {
            return renderSegment(frame, repeated);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return frame.textureId;
        }
    }

    /**
     * Returns the render texture's id once it has been drawn into, otherwise the incoming frame
     * texture.
     */
    public final int renderSegment(ExtraDrawFrame frame, boolean repeated) {

        // Returns the frame untouched when the file is absent. The file is decoded and drawn into
        // renderTexture on each call, rotated by the frame's degrees.
        if (videoOb.getSegment() == 2) {

            String reverse = videoOb.getSegmentReversePath();
            if (!FileUtils.isExist(reverse)) {
                return frame.textureId;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(reverse);

            canvas.beginRenderTarget(renderTexture);
            GLES20Canvas.rotateTextureMatrix(frame.transforms, frame.degress);
            BitmapTexture texture = new BitmapTexture(bitmap);
            texture.setFlipperVertically(false);
            canvas.drawTexture(texture, frame.transforms, 0, 0, width, height);
            canvas.endRenderTarget();
            canvas.deleteRecycledResources();
            texture.recycle();

            return renderTexture.getId();

        } else if (videoOb.getSegment() == 1) {

            // Work is skipped only for a repeated timestamp while a request is marked in progress,
            // no mask is busy, and both mask and source already exist; in every other case a new
            // copy is taken.
            if (!repeated || maskBusy || maskFrame == null || sourceTexture == null || !processing) {
                processing = true;

                // Copy of the current camera texture with identity transforms. It becomes the
                // source that the mask is applied to, or is recycled if matting fails.
                RawTexture tempTexture = new RawTexture(width, height, false);
                canvas.beginRenderTarget(tempTexture);
                Matrix.setIdentityM(frame.transforms, 0);
                canvas.drawTexture(cameraTexture, frame.transforms, 0, 0, width, height);
                canvas.endRenderTarget();
                canvas.deleteRecycledResources();

                // A still image gets one mask; once mask and source exist, only the source copy is
                // refreshed and no matting request starts.
                if (imageSource) {
                    if (maskFrame == null || sourceTexture == null) {

                        captureFrame(frame);
                        // The first request for media passes true in the slot that later requests
                        // fill with useTracking.
                        mattingHelper.mattingFrame(true, frameBitmap, 0, new MattingCallback() {
                            @Override
                            public void onResult(ExtraDrawMaskFrame t) {

                                maskFrame = t;
                                setSource(tempTexture);
                                maskBusy = false;
                                processing = false;
                            }

                            @Override
                            public void onFailed() {

                                tempTexture.recycle();
                                processing = false;
                                maskBusy = false;
                            }
                        }, 1);
                    } else {
                        sourceTexture = tempTexture;
                        processing = false;
                    }
                } else {
                    captureFrame(frame);
                    if (maskFrame == null || sourceTexture == null) {

                        mattingHelper.mattingFrame(true, frameBitmap, 0, new MattingCallback() {
                            @Override
                            public void onResult(ExtraDrawMaskFrame t) {

                                maskFrame = t;
                                setSource(tempTexture);
                                maskBusy = false;
                                processing = false;
                            }

                            @Override
                            public void onFailed() {

                                tempTexture.recycle();
                                processing = false;
                                maskBusy = false;
                            }
                        }, 1);
                    } else {
                        // Later requests honour useTracking, and their callbacks leave maskBusy as
                        // it is.
                        mattingHelper.mattingFrame(useTracking, frameBitmap, 0, new MattingCallback() {
                            @Override
                            public void onResult(ExtraDrawMaskFrame t) {

                                maskFrame = t;
                                setSource(tempTexture);
                                processing = false;
                            }

                            @Override
                            public void onFailed() {

                                tempTexture.recycle();
                                processing = false;
                            }
                        }, 1);
                    }
                }
            }

            // Matting is asynchronous, so until the first callback delivers both mask and source,
            // the plain frame is shown.
            if (maskFrame == null || sourceTexture == null) {
                return frame.textureId;
            }
            canvas.beginRenderTarget(renderTexture);

            // The frame is pointed at the plain RawTexture source, and its flags, where 1 selects
            // the external texture type in prepareTextures, are cleared before drawing with the
            // mask.
            frame.textureId = sourceTexture.getId();
            frame.flags = 0;
            frame.drawFrameWithMask(maskFrame, maskFilterConfig);

            canvas.endRenderTarget();
            canvas.deleteRecycledResources();

            // The last two native textures delay the recycling of two frames
            if (lastTexture != null && lastTexture != sourceTexture) {
                lastTexture.recycle();
            }
            lastTexture = sourceTexture;

            if (lastMaskFrame != null && lastMaskFrame != maskFrame) {
                lastMaskFrame.recycle();
            }
            lastMaskFrame = maskFrame;

            return renderTexture.getId();
        } else {
            return frame.textureId;
        }
    }

    /**
     * Sizes are computed once, from the first frame. Example: a 1920x1080 frame at 90 degrees
     * gives width 1080 and height 1920, so scaledHeight 256 and scaledWidth (int)(256*1080/1920) =
     * 144.
     */
    public final void prepareTextures(ExtraDrawFrame frame) {

        if (scaledWidth <= 0 || scaledHeight <= 0) {

            int degrees = frame.degress;
            // A rotation of 90 or 270 swaps the frame's sides so width and height describe the
            // upright image.
            if (degrees % 180 == 90) {
                setSize2(frame.height, frame.width);
            } else {
                setSize2(frame.width, frame.height);
            }

            int tempWidth = this.width;
            int tempHeight = this.height;
            if (tempWidth > tempHeight) {
                scaledWidth = PREVIEW_SIZE;
                scaledHeight = (int) (PREVIEW_SIZE * tempHeight * 1.0f / tempWidth);
            } else {
                scaledHeight = PREVIEW_SIZE;
                scaledWidth = (int) (PREVIEW_SIZE * tempWidth * 1.0f / tempHeight);
            }
            // A frame narrower than the preview size is captured at full size rather than scaled
            // up.
            if (width < scaledWidth) {
                scaledWidth = width;
                scaledHeight = height;
            }
        }

        // Canvas and render texture are created together at the full size, once per lifetime or
        // after release.
        if (canvas == null) {
            canvas = new GLES20Canvas();
            canvas.setSize(width, height);
            renderTexture = new RawTexture(width, height, false);
        }

        // The camera texture wrapper is rebuilt only when the frame's texture id changes; flags
        // equal to 1 mark an external OES texture, anything else a 2D one.
        if (this.cameraTexture != null && this.cameraTexture.getId() == frame.textureId) {
            return;
        }
        this.cameraTexture = new ExtTexture(canvas, frame.flags == 1
                ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, frame.textureId);
        this.cameraTexture.setOpaque(false);
        this.cameraTexture.setFlipperVertically(false);
    }

    public final void setSize2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The old source is recycled unless the previous draw still holds it as lastTexture or it is
     * the texture being installed.
     */
    private void setSource(RawTexture texture) {
        if (sourceTexture != null && sourceTexture != lastTexture && sourceTexture != texture) {
            sourceTexture.recycle();
        }
        sourceTexture = texture;
    }

    public void setSkipMatting(boolean skipMatting) {
        this.skipMatting = skipMatting;
    }

    public void setUseTracking(boolean useTracking) {
        this.useTracking = useTracking;
    }

    /**
     * The bitmap is allocated once at the scaled size and then refilled from each frame.
     */
    public final void captureFrame(ExtraDrawFrame frame) {

        if (frameBitmap == null) {
            frameBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        frame.asBitmap(frameBitmap);
    }

    public final void override() {
        if (aiEffect == null) {
            aiEffect = new AIEffect(context, 5);
            setBeauty();
        }
    }

    /**
     * Mode 0 starts matting with no model files. Any other mode loads a model asynchronously, so
     * frames drawn before the callback use a helper not yet initialised with it.
     */
    public final void initMatting(Context context) {
        final int mode = AppConfiguration.getModeValue();
        if (mode == 0) {
            mattingHelper.init(mode, null, null);
            return;
        }
        new ModelHelper().prepareModel(context, mode, new ModelHelper.Callback() {
            @Override
            public void onSuccess(String modelPath, String confPath) {

                mattingHelper.init(mode, modelPath, confPath);
            }

            @Override
            public void onFailed() {

                // Failure stores 0 as the app-wide mode, so listeners created afterwards skip
                // model loading; this helper is initialised with null paths.
                AppConfiguration.setModeValue(0);
                mattingHelper.init(mode, null, null);
            }
        }, false);
    }
}
