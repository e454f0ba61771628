/*
 * Turns media files into output-ready bitmaps. The decode methods first compute a target size with
 * fitSize or fitSizeToScreen and derive a sample size from it. decodeMediaBitmap then decodes the
 * file, rescales the object's clip rectangle to the decoded pixels and passes the result to
 * transformBitmap for rotation, flip and crop. Results still larger than the target are shrunk by
 * scaleBitmap, and the BitmapEx variants wrap the final bitmap. Methods that take a bitmap recycle
 * it when they return a different one, so callers must stop using what they passed in.
 */
package timeline;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;

import composition.ResourceRequest;

import java.util.Objects;

public class BitmapUtils2 {
    /**
     * 裁剪采样
     * @param ratio 输出比例
     * @param src 原始图片
     * @param rotateAngle 旋转角度
     * @param clipRect 裁剪外框
     * @param flipType 翻转
     * @return 采样后图片
     */
    public static Bitmap transformBitmap(float ratio, Bitmap src, int rotateAngle, Rect clipRect, FlipType flipType) {
        // Holds the newest bitmap produced so far, and the OutOfMemoryError handler returns it, so
        // a failure part-way yields the last finished stage uncropped.
        Bitmap dst = null;
        try {
            // Rotation and flip share one matrix: the rotation is applied first, then the mirror
            // scale, with the translate shifting mirrored content back by the source width or
            // height.
            if (rotateAngle != 0 || (flipType != null && flipType != FlipType.FLIP_TYPE_NONE)) {
                // Set before the matrix work so that an OutOfMemoryError in createBitmap still
                // leaves the untouched source to return.
                dst = src;
                Matrix matrix = new Matrix();
                if (rotateAngle != 0) {
                    matrix.postRotate(rotateAngle);
                }

                if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                    matrix.postScale(-1.0F, -1.0F);
                    matrix.postTranslate((float) src.getWidth(), (float) src.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
                    matrix.postScale(1.0F, -1.0F);
                    matrix.postTranslate(0.0F, (float) src.getHeight());
                } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
                    matrix.postScale(-1.0F, 1.0F);
                    matrix.postTranslate((float) src.getWidth(), 0.0F);
                }

                // Filtering is on for smooth resampling, and the source is recycled only when a
                // new bitmap came back; this is why callers check isRecycled before recycling it
                // themselves.
                dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                if (dst != src && !src.isRecycled()) {
                    src.recycle();
                }
            } else {
                dst = src;
            }

            // clipRect is in the pixel coordinates of dst after rotation and flip. The crop takes
            // the output ratio, uses the longest side of fixClipRect's result and is centred on
            // clipRect. For ratio 2 and a longest side of 400 it is 400 by 200, and a clip of
            // (100,100,500,300), centred at (300,200), starts at left 100, top 100.
            if (clipRect != null && !clipRect.isEmpty()) {
                Rect fixRect = new Rect();
                MiscUtils.fixClipRect(ratio, clipRect.width(), clipRect.height(), fixRect);
                int fix = Math.max(fixRect.width(), fixRect.height());
                int dstW;
                int dstH;
                // A ratio above 1 is landscape, so the longest side becomes the width and the
                // height is derived and truncated; otherwise the longest side becomes the height.
                if (ratio > 1.0F) {
                    dstW = fix;
                    dstH = (int)((float)fix / ratio);
                } else {
                    dstW = (int)((float)fix * ratio);
                    dstH = fix;
                }

                // Offsets are clamped at 0, and the size is limited by clipRect and by what
                // remains of the bitmap, so the crop can end up smaller than dstW by dstH or off
                // its ratio.
                int left = (int) Math.max(0.0F, clipRect.centerX() - (float) dstW * 0.5F);
                int top = (int) Math.max(0.0F, clipRect.centerY() - (float) dstH * 0.5F);
                int width = Math.min(dstW, clipRect.width());
                width = Math.min(width, dst.getWidth() - left);
                int height = Math.min(dstH, clipRect.height());
                height = Math.min(height, dst.getHeight() - top);
                // An empty crop area, such as a clip lying wholly outside the bitmap, returns the
                // transformed bitmap uncropped.
                if (width <= 0 || height <= 0) {
                    return dst;
                }

                Bitmap ret = Bitmap.createBitmap(dst, left, top, width, height);
                // dst is recycled only when a distinct bitmap came back, since recycling the
                // returned bitmap itself would break the result.
                if (ret != dst) {
                    dst.recycle();
                }

                return ret;
            }

            // Without a clip rect, the whole bitmap is cropped to the output ratio. The test is
            // exact float equality, so only an exact aspect match returns it untouched.
            int dstW = dst.getWidth();
            int dstH = dst.getHeight();
            if (ratio == (float)dstW * 1.0F / (float)dstH) {
                return dst;
            }

            Rect rect = new Rect();
            // fixClipRect supplies the ratio-fitted rectangle within dstW by dstH; its offsets are
            // clamped to 0 and its size to what remains of the bitmap before cropping.
            MiscUtils.fixClipRect(ratio, dstW, dstH, rect);
            int left = Math.max(0, rect.left);
            int top = Math.max(0, rect.top);
            int width = Math.min(dstW - left, rect.width());
            int height = Math.min(rect.height(), dstH - top);
            if (width <= 0 || height <= 0) {
                return dst;
            }

            Bitmap ret = Bitmap.createBitmap(dst, left, top, width, height);
            if (ret != dst) {
                dst.recycle();
            }

            return ret;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return dst;
        }
    }

    /**
     * 缩放图片
     * @param src 源图片
     * @param dstW 目标宽
     * @param dstH 目标高
     * @return 缩放后图片
     */
    public static Bitmap scaleBitmap(Bitmap src, int dstW, int dstH) {
        int w = src.getWidth();
        int h = src.getHeight();
        // An exact size match returns the source as it is, and nothing is recycled.
        if (w == dstW && h == dstH) {
            return src;
        }

        float scaleW = (float) ((dstW + 0.0) / w * 1.0);
        float scaleH = (float) ((dstH + 0.0) / h * 1.0);
        // The larger factor is applied to both axes, so the result covers the target and may
        // exceed it on one side: 1000 by 500 scaled toward 400 by 400 uses 0.8 and gives 800 by
        // 400.
        if (scaleW > scaleH) {
            scaleH = scaleW;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleH, scaleH);
        Bitmap ret = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
        // The source is recycled once a distinct bitmap exists, so the caller must not use it
        // afterwards.
        if (ret != src) {
            src.recycle();
        }

        return ret;
    }

    /**
     * 解码媒体文件
     * @param mediaObject 媒体文件对象
     * @param screenMax 最大屏幕尺寸
     * @return 采样后bitmap
     */
    public static Bitmap decodeScaledBitmap(MediaObject mediaObject, int screenMax) {
        int height = mediaObject.getHeight();
        int width = mediaObject.getWidth();
        // Starts as the media's own size, which stays the target when screenMax is 0 or less or
        // when neither side exceeds it.
        BaseVirtual.Size fitSize = new BaseVirtual.Size(width, height);
        int sampleSize = 1;
        // Only oversized media get a smaller target, with the longest side equal to screenMax,
        // plus a sample size from MiscUtils.
        if (screenMax > 0 && (height > screenMax || width > screenMax)) {
            fitSize(screenMax, width, height, fitSize);
            sampleSize = MiscUtils.getInSampleSize(width, height, fitSize.width, fitSize.height);
        }

        // The output ratio is the media's own width over height; a height of 0 makes it infinite
        // or NaN under float division.
        float clipRatio = mediaObject.getWidth() * 1.0F / mediaObject.getHeight();
        // Passing the original width lets decodeMediaBitmap rescale the clip rect to the sampled
        // decode.
        Bitmap src = decodeMediaBitmap(mediaObject, sampleSize, width, clipRatio);
        if (src == null) {
            return null;
        }
        // Sampling can leave the bitmap above the target, so it is then scaled down, keeping its
        // aspect and covering the target.
        return src.getWidth() > fitSize.width || src.getHeight() > fitSize.height ? scaleBitmap(src, fitSize.width, fitSize.height) : src;
    }

    /**
     * 解码多媒体文件(图片、视频）
     * @param obj 媒体对象
     * @param sampleSize 采样率
     * @param originalWidth 原始图像宽
     * @param clipRatio 裁剪比例
     * @return 采样、裁剪后的图像bitmap
     */
    public static Bitmap decodeMediaBitmap(MediaObject obj, int sampleSize, int originalWidth, float clipRatio) {
        Bitmap src;
        // Images decode with the given sample size, while every other media type goes through the
        // video decoder, which takes no sample size.
        if (obj.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            src = MiscUtils.sysDecodeImageFile(obj.getMediaPath(), sampleSize);
        } else {
            src = MiscUtils.sysDecodeVideoFile(obj.getMediaPath());
        }

        if (src == null) {
            LogUtil.i("LottieHandlerUtils", "getBmpByMedia: bmp is null , " + obj.getMediaPath());
            return null;
        } else {
            RectF clipRectF = obj.getClipRectF();
            Rect rect = null;
            if (clipRectF != null && !clipRectF.isEmpty()) {
                // The clip rect is in original pixels and is scaled by decoded width over original
                // width, one factor for both axes. With widths of 4000 and 1000, (400,0,2400,1000)
                // becomes (100,0,600,250).
                rect = scaleClipRect(clipRectF, 1.0F / ((float)originalWidth / (src.getWidth() + 0.0F)));
            }

            Bitmap dst = transformBitmap(clipRatio, src, obj.getAngleInternal(), rect, obj.getFlipType());
            // transformBitmap may already have recycled src, hence the isRecycled check.
            if (src != dst && !src.isRecycled()) {
                src.recycle();
            }
            return dst;
        }
    }

    /**
     * 按比例缩放矩形范围
     * @param rect 矩形范围
     * @param ratio 比例
     * @return 缩放后的矩形范围 Rect
     */
    public static Rect scaleClipRect(RectF rect, float ratio) {
        // A ratio of 0 or less leaves the rect unscaled.
        if (ratio > 0.0F) {
            Matrix matrix = new Matrix();
            // Scaling about the origin multiplies every edge, so (10,20,110,220) at 0.5 gives
            // (5,10,55,110).
            matrix.postScale(ratio, ratio, 0.0F, 0.0F);
            RectF targetRect = new RectF();
            matrix.mapRect(targetRect, rect);
            rect = targetRect;
        }

        // Each edge is truncated toward zero, so 10.7 becomes 10.
        return new Rect((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
    }

    /**
     * 采样/缩放媒体类
     * @param obj 媒体类对象
     * @param request 资源属性
     * @param screenMax 屏幕最大尺寸
     * @return 采样后图片
     */
    public static BitmapEx decodeMediaBitmapEx(MediaObject obj, ResourceRequest request,int screenMax ) {
        int height = obj.getHeight();
        int width = obj.getWidth();
        // Defaults to the media size; unlike decodeScaledBitmap, there is no check for a screenMax
        // of 0 or less.
        BaseVirtual.Size fitSize = new BaseVirtual.Size(width, height);
        int sampleSize = 1;
        if (width > screenMax || height > screenMax) {
            // The target comes from the request's size with its longest side capped, while the
            // sample size compares that target with the media's own size.
            fitSizeToScreen(request, fitSize, screenMax);
            sampleSize = MiscUtils.getInSampleSize(width, height, fitSize.width, fitSize.height);
        }

        // The output ratio follows the request, so transformBitmap crops the decoded media to the
        // request's shape.
        float clipRatio = (float)request.getWidth() / ((float)request.getHeight() * 1.0F);

        Bitmap src = decodeMediaBitmap(obj, sampleSize, width, clipRatio);
        if (src != null && !src.isRecycled()) {
            // A bitmap larger than the request on either side is scaled to cover the request size.
            if (src.getWidth() > request.getWidth()|| src.getHeight() > request.getHeight()) {
                src = scaleBitmap(src, request.getWidth(), request.getHeight());
            }

            BitmapEx dst = null;

            try {
                // A wrapping failure is printed and leaves dst null.
                dst = BitmapEx.createBitmap(src);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // src is recycled whether or not wrapping succeeded.
            src.recycle();
            return dst;
        } else {
            Objects.toString(src);
            return null;
        }
    }

    /**
     * 图片解码采样
     * @param filePath 文件路径
     * @param sampleSize 采样率
     * @return bitmap
     */
    public static BitmapEx decodeImageFile(String filePath, int sampleSize) {
        // A failed system decode gives null.
        Bitmap source = MiscUtils.sysDecodeImageFile(filePath, sampleSize);
        if (source != null) {
            BitmapEx dst = BitmapEx.createBitmap(source);
            source.recycle();
            // The source is recycled right after wrapping, and a wrapper that is null or already
            // recycled is reported as null.
            return (dst != null && !dst.isRecycled()) ? dst : null;
        } else {
            return null;
        }
    }

    /**
     * 解码文件（带尺寸信息)
     * @param filePath 文件路径
     * @param request 资源请求属性
     * @param screenMax 屏幕最大尺寸
     * @return 解码后图片
     */
    public static BitmapEx decodeFileEx(String filePath, ResourceRequest request, int screenMax) {
        BitmapExFactory.Options option = new BitmapExFactory.Options();
        // The first pass is used only for outWidth and outHeight; the flag is cleared below before
        // the pixel decode.
        option.inJustDecodeBounds = true;
        BitmapExFactory.decodeFile(filePath, option);
        int h = option.outHeight;
        int w = option.outWidth;
        int sampleSize = 1;
        // fitSize starts at 0 by 0, but fitSizeToScreen overwrites it from the request size.
        if (w > screenMax || h > screenMax) {
            BaseVirtual.Size fitSize = new BaseVirtual.Size(0,0);
            fitSizeToScreen(request, fitSize, screenMax);
            sampleSize = MiscUtils.getInSampleSize(w, h, fitSize.width, fitSize.height);
        }

        option.inSampleSize = sampleSize;
        option.inJustDecodeBounds = false;
        BitmapEx dst = null;

        try {
            dst = BitmapExFactory.decodeFile(filePath, option);
            // When the factory decoder yields nothing, the system decoder is tried with the same
            // sample size.
            if (dst == null) {
                dst = decodeImageFile(filePath, sampleSize);
                return dst == null ? null : dst;
            } else {
                return dst;
            }
        } catch (Exception e) {
            // dst is still null on every path that reaches here, because a non-null first decode
            // returns before any later call, so an exception yields null.
            e.printStackTrace();
            return dst;
        }
    }

    /**
     * 计算屏幕适配尺寸
     * @param request 资源请求属性
     * @param outSize 输出尺寸
     * @param screenMax 最大尺寸
     */
    public static void fitSizeToScreen(ResourceRequest request, BaseVirtual.Size outSize, int screenMax) {
        int w = request.getWidth();
        int h = request.getHeight();
        // The longest side is capped at 2340. fitSize scales up as well as down, so a 1080 by 1920
        // request with screenMax 3000 becomes 1316 by 2340.
        screenMax = Math.min(screenMax, 2340);
        fitSize(screenMax, w, h, outSize);
    }

    /**
     * 获取固定边长尺寸
     * @param maxSide 边长
     * @param width 宽
     * @param height 高
     * @param outSize 输出尺寸
     */
    public static void fitSize(int maxSide, int width, int height, BaseVirtual.Size outSize) {
        // With maxSide 0 or less, the input size is copied unchanged.
        if (maxSide > 0) {
            float ratio = (float)width / height;
            // Landscape or square input puts maxSide on the width and portrait input puts it on
            // the height; 4000 by 2000 at 1920 gives 1920 by 960, with the other side truncated.
            if (ratio >= 1.0F) {
                width = maxSide;
                height = (int)(maxSide / ratio);
            } else {
                width = (int)(maxSide * ratio);
                height = maxSide;
            }
        }

        outSize.width = width;
        outSize.height = height;
    }
}
