/*
 * Keeps process-wide state that attaches stickers to recognized faces in video preview frames.
 * init stores the view and video sizes, sets up the two detectors and registers each background
 * sticker's reference face image, and it must run before onDraw. On each draw, onDraw turns the
 * frame into a bitmap, crops it to the media clip and hands it to applyFaceDetection. That method
 * detects faces, asks the registry which sticker face each one is, and builds a box for each face
 * in 0..1 preview coordinates. It then either places the sticker's captions on that box through
 * applySticker or hides them. release and destroy drop the detectors, the sticker list and the
 * references.
 */
package com.pelvovik.utils.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class FaceHandler {

    /**
     * Shared instance; volatile so the double-checked creation in getInstance publishes a fully
     * built object to other threads.
     */
    public static volatile FaceHandler instance;

    /**
     * Finds face boxes in a bitmap; applyFaceDetection reads its result as a count followed by
     * four coordinates per face.
     */
    public MLFaceDetector mlFaceDetector = new MLFaceDetector();

    /**
     * Registry of reference faces: loadFaceKeys fills it, and applyFaceDetection asks it which
     * registered face a crop matches.
     */
    public VEFaceDetector faceDetector;

    public VirtualVideo virtualVideo;

    public EditDataHandler editDataHandler;

    /**
     * Preview size in pixels; 0..1 rects are multiplied by these to rotate and size stickers, and
     * divided by them to return to 0..1.
     */
    public int viewWidth;

    public int viewHeight;

    public int videoWidth;

    public int videoHeight;

    /**
     * Stickers from the edit handler, each with its reference face path and the key it was
     * registered under; replaced on every loadFaceKeys.
     */
    public ArrayList stickers = new ArrayList<StickerInfo>();

    /**
     * Set once any loaded sticker list is non-empty and never cleared here, so onDraw also checks
     * the list itself.
     */
    public boolean hasFaces = false;

    /**
     * Video width over height, e.g. 1920 / 1080 ≈ 1.78; gives face boxes a fixed height-to-width
     * ratio in applyFaceDetection.
     */
    public float scale = 1;

    /**
     * When true, onDraw still refreshes face keys but skips detection and leaves stickers as they
     * are.
     */
    public boolean disabled = false;

    public static FaceHandler getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (FaceHandler.class) {
                if (instance == null) {
                    instance = new FaceHandler();
                }

            }
        }
        return instance;
    }

    /**
     * Must run before onDraw, because onDraw and loadFaceKeys use the edit handler and detectors
     * set here.
     */
    public void init(Context context, int viewWidth, int viewHeight, EditDataHandler handler, VirtualVideo virtualVideo, int videoWidth, int videoHeight) {
        // Only the application context is passed on to the detectors.
        context = context.getApplicationContext();
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        this.editDataHandler = handler;

        mlFaceDetector.init(context);

        this.virtualVideo = virtualVideo;

        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        scale = videoWidth * 1.0f / videoHeight;

        // An existing detector is reused across init calls; loadFaceKeys clears its registrations
        // anyway.
        if (this.faceDetector == null) {
            this.faceDetector = new VEFaceDetector(context);
        }

        loadFaceKeys();
    }

    public void destroy() {

        release();

        // mlFaceDetector is created only with the object and release nulls it, so dropping the
        // instance makes the next getInstance build a working handler.
        instance = null;
    }

    /**
     * Called when the preview or video size changes; scale follows the new video ratio and face
     * keys are registered again.
     */
    public void updateSize(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        scale = videoWidth * 1.0f / videoHeight;

        loadFaceKeys();
    }


    public void loadFaceKeys() {

        // The registry is cleared and rebuilt from scratch. Each sticker whose face image decodes
        // gets a new key, named with a time suffix plus its index so names differ between reloads.
        // Stickers whose file fails to decode are not given a new key.
        stickers = editDataHandler.getBackgroundStickers();

        faceDetector.clear();
        for (int i = 0; i < stickers.size(); i++) {
            String path = ((StickerInfo) stickers.get(i)).getFaceBitmapPath();

            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {

                String faceKey = faceDetector.register(Utils.getNanoSuffix() + "_" + i, bitmap);

                ((StickerInfo) stickers.get(i)).setFaceKey(faceKey);

                bitmap.recycle();
            }
        }

        if (!stickers.isEmpty()) {
            hasFaces = true;
        }

    }

    /**
     * Each resource is released and nulled only if present, so a second call finds nothing left to
     * release.
     */
    public final void release() {
        if (mlFaceDetector != null) {
            mlFaceDetector.release();
            mlFaceDetector = null;
        }

        if (faceDetector != null) {
            faceDetector.close();
            faceDetector = null;
        }

        if (stickers != null) {
            stickers.clear();
            stickers = null;
        }
        editDataHandler = null;
        virtualVideo = null;

    }

    public void setVirtualVideo(VirtualVideo virtualVideo) {
        this.virtualVideo = virtualVideo;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }


    public void onDraw(long currentTimeUs, MediaObject object, ExtraDrawFrame frame) {
        // A changed sticker count in the edit handler triggers a full reload first, so added or
        // removed stickers are picked up on the next frame.
        if (editDataHandler != null && stickers.size() != editDataHandler.getBackgroundStickers().size()) {
            loadFaceKeys();
        }

        if (hasFaces && !stickers.isEmpty()) {
            if (disabled) return;

            // The frame is copied into a new ARGB bitmap; this bitmap or its crop is recycled at
            // the end of the block, so neither may be kept.
            final Bitmap frameBmp = FaceHelper.frameToBitmap(frame, frame.width, frame.height);
            int angle = object.getShowAngle();
            FlipType type = object.getFlipType();
            RectF coreShowRectF = object.getCoreShowRectF();


            RectF clipRectF = object.getClipRectF();

            // Converts the clip rect in place from media size to frame pixels, e.g. left 100 of a
            // 1000-wide media in a 500-wide frame becomes 50.
            FaceHelper.mapRectToFrame(clipRectF, object, frame);

            Bitmap bitmap = frameBmp;
            // Without a usable clip rect, or if cropping throws, detection runs on the whole
            // frame.
            if (clipRectF != null && clipRectF.width() > 0 && clipRectF.height() > 0) {
                try {
                    bitmap = Bitmap.createBitmap(frameBmp, (int) clipRectF.left, (int) clipRectF.top, (int) clipRectF.width(), (int) clipRectF.height());
                    // createBitmap can return the source itself when the crop covers it entirely,
                    // so the frame is recycled only when a new bitmap was made.
                    if (frameBmp != bitmap) {
                        frameBmp.recycle();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // coreShowRectF is treated as the media's place in the preview, in 0..1 coordinates,
            // when face boxes are mapped out of the crop.
            applyFaceDetection(currentTimeUs, bitmap, coreShowRectF, angle, scale, type);
            bitmap.recycle();
        }

    }

    /**
     * Builds one FaceInfo for this frame, then shows or hides every sticker's captions depending
     * on whether its registered face was recognized. The two branches share the box math but match
     * differently: the single-face branch compares each sticker only against that one face and
     * also records the sticker's center.
     */
    public final void applyFaceDetection(long currentTimeUs, Bitmap frameBmp, RectF frameRect, int angle, float scale, FlipType type) {
        FaceInfo faceInfo = new FaceInfo(Utils.longMillisToSeconds(currentTimeUs));
        int[] result = mlFaceDetector.detectFaces(frameBmp);

        // The detector result is [count, left, top, right, bottom, ...]; a result with no
        // coordinates means no face, and stickers keep their last state.
        if (result == null || result.length <= 1) {
            return;
        }

        int faceCount = result[0];

        if (faceCount > 1) {
            for (int i = 0; i < faceCount; i++) {

                // Face i occupies result[1 + 4i] to result[4 + 4i]; e.g. the second face starts at
                // index 5.
                int startIndex = i * 4;
                int left = result[1 + startIndex];
                int top = result[2 + startIndex];
                int right = result[3 + startIndex];
                int bottom = result[4 + startIndex];

                final RectF rectF = new RectF(left, top, right, bottom);

                if (!rectF.isEmpty()) {
                    Bitmap rectBitmap = Bitmap.createBitmap(frameBmp, left, top, (int) rectF.width(), (int) rectF.height());

                    String faceKey = faceDetector.recognize(rectBitmap);

                    // "false" from the registry means no registered face matched; an empty FaceKey
                    // still counts toward the face total but never matches a sticker.
                    if (faceKey.equals("false")) {
                        faceInfo.addFaceKey(new FaceInfo.FaceKey());
                    } else {
                        // Dividing the pixel box by the crop size gives 0..1 coordinates, e.g.
                        // left 120 of a 480-wide crop is 0.25.
                        RectF nrectF = new RectF(left * 1.0f / frameBmp.getWidth(), top * 1.0f / frameBmp.getHeight(), right * 1.0f / frameBmp.getWidth(), bottom * 1.0f / frameBmp.getHeight());

                        //转换成预览下的
                        if (!frameRect.isEmpty()) {
                            // Scales and offsets into frameRect: 0.25 across a frameRect spanning
                            // 0.1 to 0.5 becomes 0.1 + 0.25 × 0.4 = 0.2.
                            nrectF.left = nrectF.left * frameRect.width() + frameRect.left;
                            nrectF.right = nrectF.right * frameRect.width() + frameRect.left;
                            nrectF.top = nrectF.top * frameRect.height() + frameRect.top;
                            nrectF.bottom = nrectF.bottom * frameRect.height() + frameRect.top;
                        }

                        // For a rotated media only the box center is turned back by the angle
                        // around frameRect's center, in view pixels so the aspect ratio does not
                        // skew the turn; width and height stay as they were.
                        if (angle != 0) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(-angle, (frameRect.centerX()) * viewWidth
                                    , (frameRect.centerY()) * viewHeight);
                            float[] alignPoints = new float[2];
                            //获取中心点变换后的点
                            matrix.mapPoints(alignPoints, new float[]{(nrectF.centerX()) * viewWidth, (nrectF.centerY()) * viewHeight});

                            float widthHalf = nrectF.width() / 2;
                            float heightHalf = nrectF.height() / 2;

                            nrectF.left = alignPoints[0] / viewWidth - widthHalf;
                            nrectF.right = alignPoints[0] / viewWidth + widthHalf;
                            nrectF.top = alignPoints[1] / viewHeight - heightHalf;
                            nrectF.bottom = alignPoints[1] / viewHeight + heightHalf;
                        }
                        // The box is rebuilt around its center: height = width × scale when the
                        // face is wider than tall, otherwise width = height / scale. E.g. width
                        // 0.2 with scale 1.78 gives a height of about 0.356.
                        final float cx = nrectF.centerX();
                        final float cy = nrectF.centerY();

                        float widthHalf;
                        float heightHalf;

                        //人脸框宽大于高
                        if (rectF.width() > rectF.height()) {
                            widthHalf = nrectF.width() / 2;
                            heightHalf = (nrectF.width()) * scale / 2;
                        } else {

                            //填满高 然后按比例计算出宽
                            widthHalf = nrectF.height() / scale / 2;
                            heightHalf = nrectF.height() / 2;
                        }

                        // Before it is stored, the box is mirrored according to the media's flip
                        // around frameRect's center.
                        final RectF crect = new RectF(cx - widthHalf, cy - heightHalf, cx + widthHalf, cy + heightHalf);

                        //识别到了脸
                        faceInfo.addFaceKey(new FaceInfo.FaceKey(faceKey, FaceHelper.flipRect(type, frameRect,crect), null));

                    }
                    // True only once every face of the frame has a key, so stickers are updated a
                    // single time, after the last face. A face with an empty box keeps the count
                    // short, and stickers are then left untouched.
                    if (faceCount == faceInfo.getFaceKeys().size()) {

                        for (int j = 0; j < stickers.size(); j++) {
                            StickerInfo sticker = (StickerInfo) stickers.get(j);

                            ArrayList<FaceInfo.FaceKey> keys = faceInfo.getFaceKeys();
                            //做循环判断 当前是否识别到了该脸
                            boolean finded = false;
                            for (int k = 0; k < keys.size(); k++) {

                                final FaceInfo.FaceKey key = keys.get(k);

                                // A null key is an unrecognized face; the first key equal to the
                                // sticker's registered key wins.
                                if (key.getFaceKey() != null && sticker.getFaceKey().equals(key.getFaceKey())) {
                                    finded = true;
                                    //当前贴纸 识别到了该脸

                                    final List<CaptionLiteObject> list = sticker.getList();

                                    for (CaptionLiteObject caption : list) {

                                        //操作预览容器 方便作用在编辑上
                                        final RectF crect = new RectF(key.getRect());

                                        // mapRect writes back into crect, a copy of the RectF
                                        // stored in the FaceKey.
                                        if (sticker.getDisf() != 1.0f) {
                                            // getDisf scales the box about its center, e.g. 1.5
                                            // turns a 0.2 by 0.3 box into 0.3 by 0.45.
                                            float tscale = sticker.getDisf();
                                            Matrix matrix = new Matrix();
                                            matrix.postScale(tscale, tscale, crect.centerX(), crect.centerY());
                                            matrix.mapRect(crect);
                                        }

                                        applySticker(sticker, caption, crect, angle);

                                        sticker.setAlpha(1.0f);

                                    }

                                    break;
                                }
                            }

                            // For a sticker whose face is not in this frame, each caption is reset
                            // to its own show rect with alpha 0 and the sticker is marked hidden.
                            if (!finded) {

                                final List<CaptionLiteObject> list = sticker.getList();

                                for (CaptionLiteObject caption : list) {
                                    virtualVideo.syncRendererData(caption, caption.getShowRectF(), angle, 0.0f);
                                }

                                sticker.setAlpha(0.0f);
                            }

                        }
                    }
                    rectBitmap.recycle();
                }
            }
        } else if (faceCount == 1) {
            // With one face its box is read straight from result[1..4]. There is no separate check
            // for an unmatched result; only the key comparison below decides.
            int left = result[1];
            int top = result[2];
            int right = result[3];
            int bottom = result[4];

            final RectF rectF = new RectF(left, top, right, bottom);

            if (!rectF.isEmpty()) {
                Bitmap rectBitmap = Bitmap.createBitmap(frameBmp, left, top, (int) rectF.width(), (int) rectF.height());

                String faceKey = faceDetector.recognize(rectBitmap);

                RectF nrectF = new RectF(left * 1.0f / frameBmp.getWidth(), top * 1.0f / frameBmp.getHeight(), right * 1.0f / frameBmp.getWidth(), bottom * 1.0f / frameBmp.getHeight());
                //转换成预览下的
                if (frameRect != null && frameRect.width() > 0 && frameRect.height() > 0) {
                    nrectF.left = nrectF.left * frameRect.width() + frameRect.left;
                    nrectF.right = nrectF.right * frameRect.width() + frameRect.left;
                    nrectF.top = nrectF.top * frameRect.height() + frameRect.top;
                    nrectF.bottom = nrectF.bottom * frameRect.height() + frameRect.top;
                }

                if (angle != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(-angle, (frameRect.centerX()) * viewWidth
                            , (frameRect.centerY()) * viewHeight);
                    float[] alignPoints = new float[2];
                    //获取中心点变换后的点
                    matrix.mapPoints(alignPoints, new float[]{(nrectF.centerX()) * viewWidth, (nrectF.centerY()) * viewHeight});

                    float widthHalf = nrectF.width() / 2;
                    float heightHalf = nrectF.height() / 2;

                    nrectF.left = alignPoints[0] / viewWidth - widthHalf;
                    nrectF.right = alignPoints[0] / viewWidth + widthHalf;
                    nrectF.top = alignPoints[1] / viewHeight - heightHalf;
                    nrectF.bottom = alignPoints[1] / viewHeight + heightHalf;
                }

                final float cx = nrectF.centerX();
                final float cy = nrectF.centerY();

                float widthHalf;
                float heightHalf;

                //人脸框宽大于高
                if (rectF.width() > rectF.height()) {
                    widthHalf = nrectF.width() / 2;
                    heightHalf = (nrectF.width()) * scale / 2;
                } else {

                    //填满高 然后按比例计算出宽
                    widthHalf = nrectF.height() / scale / 2;
                    heightHalf = nrectF.height() / 2;
                }

                final RectF crect = new RectF(cx - widthHalf, cy - heightHalf, cx + widthHalf, cy + heightHalf);

                //识别到了脸
                faceInfo.addFaceKey(new FaceInfo.FaceKey(faceKey, FaceHelper.flipRect(type, frameRect,crect), null));


                for (int j = 0; j < stickers.size(); j++) {
                    StickerInfo sticker = (StickerInfo) stickers.get(j);

                    ArrayList<FaceInfo.FaceKey> keys = faceInfo.getFaceKeys();
                    //做循环判断 当前是否识别到了该脸
                    if (keys.size() > 0) {

                        final FaceInfo.FaceKey key = keys.get(0);
                        //当前贴纸 识别到了该脸

                        final RectF crect1 = key.getRect();
                        // The flipped box must be non-empty and its key equal to the sticker's;
                        // otherwise the sticker's captions are hidden as in the multi-face branch.
                        if (crect1 != null && crect1.width() > 0 && crect1.height() > 0 && key.getFaceKey().equals(sticker.getFaceKey())) {
                            sticker.setCenterxy(new float[]{crect1.centerX(), crect1.centerY()});

                            final List<CaptionLiteObject> list = sticker.getList();

                            for (CaptionLiteObject caption : list) {

                                //操作预览容器 方便作用在编辑上
                                final RectF srect = new RectF(crect1);
                                if (sticker.getDisf() != 1.0f) {
                                    float tscale = sticker.getDisf();
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(tscale, tscale, srect.centerX(), srect.centerY());
                                    matrix.mapRect(srect);
                                }

                                applySticker(sticker, caption, srect, angle);

                                sticker.setRotateAngle(angle);
                                sticker.setAlpha(1.0f);

                            }
                        } else {

                            final List<CaptionLiteObject> list = sticker.getList();

                            for (CaptionLiteObject caption : list) {
                                virtualVideo.syncRendererData(caption, caption.getShowRectF(), angle, 0.0f);
                            }

                            sticker.setAlpha(0.0f);
                        }

                    }
                }
                rectBitmap.recycle();
            }
        }
    }

    /**
     * Converts a 0..1 face box to view pixels and widens or heightens it to the caption's aspect
     * ratio. It records that pixel rect on the sticker, then sends the same rect back in 0..1 form
     * to the renderer with full alpha and the media's angle.
     */
    public final void applySticker(StickerInfo sticker, CaptionLiteObject caption, RectF crect, int angle) {
        //操作预览容器 方便作用在编辑上
        RectF drect = new RectF(crect.left * viewWidth,
                crect.top * viewHeight
                , crect.right * viewWidth
                , crect.bottom * viewHeight);

        adjustRectAspect(sticker, caption.getWidth(), caption.getHeight(), drect);

        sticker.setRectOriginal(drect);

        //同步到渲染层
        RectF rectF = new RectF(drect.left / viewWidth
                , drect.top / viewHeight
                , drect.right / viewWidth
                , drect.bottom / viewHeight);

        virtualVideo.syncRendererData(caption, rectF, angle, 1.0f);

        sticker.setRotateAngle(angle);
    }

    /**
     * Grows one side of the rect about its center, or shrinks it when the inset comes out
     * positive, so width over height matches widthheight over widthheight1. E.g. a 200 by 100
     * caption on a 100 by 100 rect gives ratio 2, a target width of 200 and an inset of -50 per
     * side, so 200 by 100.
     */
    public static void adjustRectAspect(StickerInfo selectprovider, double widthheight, double widthheight1, RectF edrect) {

        //贴纸的宽高比
        float twh = (float) (widthheight * 1.0 / widthheight1);
        // Wider captions keep the rect's height; otherwise the width is kept, and equal sides take
        // this path with ratio 1.
        if (widthheight > widthheight1)//宽屏
        {
            float twidth = twh * edrect.height();

            edrect.inset(-(twidth - edrect.width()) / 2, 0);
        } else//高屏
        {
            float theight = edrect.width() / twh;

            edrect.inset(0, -(theight - edrect.height()) / 2);
        }
        selectprovider.setRectOriginal(edrect);
    }

    public void removeSticker(StickerInfo sticker) {
        // An empty list or a null sticker is ignored. The sticker leaves only this list, so if the
        // edit handler still lists it, the count check in onDraw reloads it on the next frame.
        if (stickers.isEmpty() || sticker == null) return;

        stickers.remove(sticker);
    }

}
