/*
 * Turns a captured photo into saved image files. takePicture decodes the bytes, rotates or mirrors
 * the result, and hands it to processImage. When config.path is set, processImage first writes
 * face landmark points into the shared filterSettings and then runs the filter list through a
 * one-scene VirtualVideo snapshot. The unfiltered image goes to config.originalPath and the
 * filtered one to config.path, each resized to config.width by config.height. Every bitmap created
 * along the way is recycled on ThreadPoolUtils after its last use.
 */
package dorsavan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import recorder.request.ShotPictureParam;

import java.util.List;

public class ShotHandler {
    public Context context;
    public ShotPictureParam config;
    /**
     * Taken from config.param in the constructor, so it is the same object the request carries and
     * applyFaceAdjust writes face points into it.
     */
    public com.alvaza.recorder.modal.BeautyState filterSettings;
    public boolean mirror;

    public ShotHandler(Context context, ShotPictureParam config, boolean mirror) {
        this.context = context;
        this.config = config;
        this.filterSettings = config.param;
        this.mirror = mirror;
    }

    /**
     * 修正bitmap大小，以适应dstSize的要求
     */
    public static Bitmap fitBitmap(int dstWidth, int dstHeight, Bitmap srcBitmap) {
        // The copy keeps the source pixel config; only its size changes to the requested width and
        // height.
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, srcBitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        final Paint paint = new Paint();
        // 抗锯齿
        paint.setAntiAlias(true);
        // 过滤，优化效果
        paint.setFilterBitmap(true);
        Rect drawRect = new Rect();
        // drawRect is filled by MiscUtils.fixClipRect from the destination aspect ratio and the
        // source size, and drawBitmap then scales that source region onto the whole destination.
        MiscUtils.fixClipRect(dstBitmap.getWidth() * 1f / dstBitmap.getHeight(), srcBitmap
                        .getWidth(),
                srcBitmap.getHeight(), drawRect);
        Rect dstRect = new Rect(0, 0, dstBitmap.getWidth(), dstBitmap.getHeight());
        canvas.drawBitmap(srcBitmap, drawRect, dstRect, paint);
        // 返回新的bitmap
        return dstBitmap;
    }

    public static void recycleSafely(Bitmap bitmap) {
        try {
            // A failure here is only logged, because this runs as a background task after saving
            // and nothing waits on it.
            bitmap.recycle();
        } catch (RuntimeException ex) {
            LogUtil.w("ShotHandler", "saveFile: " + ex);
        }
    }

    /**
     * 保存
     */
    public static void saveBitmap(ShotPictureParam config, Bitmap bitmap, String path) {
        long tick = System.currentTimeMillis();
        Bitmap newBitmap = bitmap;
        // The bitmap is resized only when a dimension differs. For example, a 1080x1440 bitmap
        // with a 1080x1920 config gets a new 1080x1920 copy, while a matching size is saved as is.
        if (config.width != bitmap.getWidth() || config.height != bitmap.getHeight()) {
            newBitmap = fitBitmap(config.width, config.height, bitmap);
        }
        BitmapUtils.saveBitmapToFile(newBitmap, config.quality, path);
        LogUtil.d("ShotHandler",
                "saveFile:" + bitmap.getWidth() + "*" + bitmap.getHeight() + " dst:" + config.width + "*" + config
                        .height + " saveFile:" + (System.currentTimeMillis() - tick) + " ms," +
                        "" + path);
        // Only the resized copy made here is recycled; the caller's bitmap is left alone because
        // processImage recycles it later.
        if (newBitmap != null && newBitmap != bitmap) {
            final Bitmap fit = newBitmap;
            ThreadPoolUtils.executeEx(() -> recycleSafely(fit));
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        bitmap.recycle();
    }

    /**
     * filtered may be null when there is no filtered result. The identity check stops the same
     * bitmap being recycled twice. source must be non-null.
     */
    public static void recycleBoth(Bitmap filtered, Bitmap source) {
        if (filtered != source && filtered != null) {
            filtered.recycle();
        }
        source.recycle();
    }

    /**
     * 处理滤镜
     */
    public final Bitmap applyFilters(Context context, Bitmap data, List filterInfos) {
        // A null or empty list returns the input bitmap itself, so callers may get back the same
        // object they passed in; recycleBoth relies on an identity check for that case.
        if (filterInfos == null || filterInfos.size() == 0) return data;
        long tick = System.currentTimeMillis();
        VirtualVideo virtualVideo = new VirtualVideo();
        Bitmap dstBitmap = null;
        try {
            MediaObject imgMedia = new MediaObject(data);
            imgMedia.enableHighQuality(true);
            // The limit is the image's own larger side, for example 4000 for a 4000x3000 image.
            imgMedia.setMaxSideLimited(Math.max(imgMedia.getWidth(), imgMedia.getHeight()));
            final int size = filterInfos.size();
            for (int i = 0; i < size; i++) {
                LogUtil.i("ShotHandler", "processFilter: " + i + "/" + size + " " + filterInfos.get
                        (i));
            }
            imgMedia.changeFilterList(filterInfos);
            Scene drawScene = VirtualVideo.createScene();
            drawScene.addMedia(imgMedia);
            virtualVideo.addScene(drawScene);
            // The output is a new ARGB_8888 bitmap the size of the media object, which the
            // snapshot draws into with a black background.
            dstBitmap = Bitmap.createBitmap(imgMedia.getWidth(), imgMedia.getHeight(), Bitmap.Config
                    .ARGB_8888);
            final boolean ret = virtualVideo.getSnapshot(context, 1.0f, dstBitmap, false,
                    true, Color.BLACK);
            if (ret) {
                LogUtil.i("ShotHandler", "processFilter:  " + (System.currentTimeMillis() - tick)
                                + " size:" + dstBitmap.getWidth() + "*" + dstBitmap.getHeight());
            } else {
                // A failed snapshot frees the output and returns null, and processImage then skips
                // saving the filtered file.
                dstBitmap.recycle();
                dstBitmap = null;
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            dstBitmap = null;
        } finally {
            // The VirtualVideo is released on every path, including when MediaObject throws
            // InvalidArgumentException.
            virtualVideo.release();
        }
        return dstBitmap;
    }

    public final Bitmap rotateMirror(Bitmap bitmap, int angle, boolean mirror) {
        Bitmap result = bitmap;
        long tick = System.currentTimeMillis();
        Matrix matrix = new Matrix();
        if (angle != 0) {
            matrix.postRotate(angle);
        }
        if (mirror) {
            // Because the scale is posted after the rotation, the horizontal flip is applied in
            // the already rotated frame.
            matrix.postScale(-1f, 1);
        }
        // With no rotation and no mirror, the input object itself is returned, and takePicture
        // compares references to decide whether the raw bitmap may be recycled.
        if (mirror || angle != 0) {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            LogUtil.i("ShotHandler", "mirrorAngle: angle:" + angle + " " + (System
                    .currentTimeMillis() - (tick)) + " dst:" + result.getWidth() + "*" + result
                    .getHeight() + " src:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        }
        return result;
    }

    /**
     * 保存照片
     */
    public String takePicture(byte[] data) {
        long tick = System.currentTimeMillis();
        int angle = EngineContext.readRotation(data);
        Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The angle from EngineContext.readRotation is reduced modulo 360 before rotating, so 450
        // is used as 90.
        Bitmap bitmap = rotateMirror(rawBitmap, angle % 360, mirror);
        // The raw decode is recycled only when rotateMirror produced a new bitmap; otherwise the
        // same bitmap is still needed for processing.
        if (rawBitmap != bitmap)
            ThreadPoolUtils.executeEx(() -> recycleBitmap(rawBitmap));
        LogUtil.i("ShotHandler", "takePicture: " + angle + ", " +
                "decodeByteArray:" + (System.currentTimeMillis() - tick)
                + " ms src:" + bitmap.getWidth()
                + "*" + bitmap.getHeight());
        // The saves run in this thread, and the method returns config.path whether or not a
        // filtered file was written.
        processImage(bitmap, filterSettings);
        return config.path;
    }

    public final void processImage(Bitmap srcImg, com.alvaza.recorder.modal.BeautyState filterSettings) {
        Bitmap filterBitmap = null;
        // An empty config.path skips both face adjustment and filtering, so only the original file
        // can be written.
        if (!TextUtils.isEmpty(config.path)) {
            //增加美颜数据
            applyFaceAdjust(filterSettings, srcImg);
            filterBitmap = applyFilters(context, srcImg, filterSettings.getFilterList());
        }

        if (!TextUtils.isEmpty(config.originalPath)) {
            saveBitmap(config, srcImg, config.originalPath);
        }

        // filterBitmap can equal srcImg when the filter list was empty; the image is then saved to
        // both paths.
        if (null != filterBitmap && !TextUtils.isEmpty(config.path)) {
            saveBitmap(config, filterBitmap, config.path);
        }
        final Bitmap fb = filterBitmap;
        // This runs after both saves, so neither bitmap is freed while it is still being written.
        ThreadPoolUtils.executeEx(() -> recycleBoth(fb, srcImg));
    }

    //美颜数据预处理 人脸
    public final void applyFaceAdjust(com.alvaza.recorder.modal.BeautyState filterSettings,
                                 Bitmap currentFrameData) {
        VisualFilterConfig.FaceAdjustment faceAdjustment = filterSettings.getFaceAdjustment();
        VisualFilterConfig.FaceAdjustmentExtra mFacePlus = filterSettings.getFaceAdjustmentExtra();
        float ratio = currentFrameData.getWidth() * 1f / currentFrameData.getHeight();
        // The callback is asked for landmarks only when the settings hold at least one face
        // adjustment object.
        if (null != faceAdjustment || null != mFacePlus) {
            PointF[] facePoints = null;
            if (config.callback != null) {
                facePoints = config.callback.getFaceAdjust(currentFrameData);
            }

            // The highest index read below is 105, so fewer than 106 points counts as no face, and
            // any earlier points are cleared instead.
            if (facePoints != null && facePoints.length >= 106) {
                PointF[] newPointfs = new PointF[facePoints.length];
                // The picks below read from a separate array of the same PointF references.
                System.arraycopy(facePoints, 0, newPointfs, 0, facePoints.length);
                if (null != faceAdjustment) {
                    faceAdjustment.setFacePoints(new PointF[] {
                            newPointfs[4], //左脸中(大眼)
                            newPointfs[16], //右脸中(大眼)
                            newPointfs[28], //下巴(下巴)
                            newPointfs[46], //鼻子中间(鼻子)
                            newPointfs[104],//左眼中(眼睛)
                            newPointfs[105],//右眼中(眼睛)
                            newPointfs[0], //脸左边界(脸宽)
                            newPointfs[32], //脸右边界(脸宽)
                            newPointfs[7], //左下颌角(V下巴)
                            newPointfs[26], //右下颌角(V下巴)
                            newPointfs[12], //左颧骨(短脸)
                            newPointfs[21] //右颧骨(短脸)
                    });
                }
                if (null != mFacePlus) {
                    PointF[] faceLiftLeft = {newPointfs[0], newPointfs[4], newPointfs[8], newPointfs[13]};
                    PointF[] faceLiftRight = {newPointfs[33], newPointfs[28], newPointfs[25], newPointfs[20]};
                    PointF faceSmallDown = newPointfs[16];
                    PointF[] facethinNose = {newPointfs[47], newPointfs[51]};
                    PointF[] facemouthBig = {
                            newPointfs[55], //0 upper outer
                            newPointfs[54], //1 upper outer
                            newPointfs[53], //2 upper outer
                            newPointfs[52], //3 upper outer
                            newPointfs[57], //4 lower outer
                            newPointfs[56], //5 lower outer
                    };
                    PointF[] facemouthSmall = {
                            newPointfs[58], // 6 upper inner
                            newPointfs[59], // 7 upper inner
                            newPointfs[60], // 8 upper inner
                            newPointfs[61],//9 upper inner
                            newPointfs[62], //10 lower inner
                            newPointfs[63], //11 lower inner
                    };
                    PointF[] facemouthThin = {
                            newPointfs[84], //0
                            newPointfs[86],//1
                            newPointfs[88],//2
                            newPointfs[90],//3
                            newPointfs[92],//4
                            newPointfs[94],//5
                    };

                    PointF facethinChin = newPointfs[98];
                    PointF faceLongNose = newPointfs[102];
                    // ratio is width over height of the frame, for example 0.75 for 1080x1440, and
                    // is passed along with the point groups.
                    mFacePlus.setFacePoints(ratio, faceLiftLeft, faceLiftRight, faceSmallDown,
                            facethinNose, facemouthBig, facemouthSmall, facemouthThin,
                            facethinChin, faceLongNose);
                }
            } else {
                filterSettings.clearFacePoints();
            }
        }
    }
}
