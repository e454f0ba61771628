/*
 * Static helpers for a media editor, mostly geometry on aspect ratios plus some media access. The
 * rect helpers either fit a ratio inside a source size or expand it to cover the size, and they
 * write their result into a Rect or RectF passed in by the caller. Content and file URIs are
 * opened as read-only descriptors, which are used to decode still images or a video frame and then
 * closed. Other helpers compute sample sizes and scaled sizes, angles and distances, and trace a
 * bitmap outline into normalized points. The synchronized methods lock on the class, so they never
 * run at the same time as each other.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.gallery.Util;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.Region;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.models.MediaObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import timeline.BitmapUtils2;
import timeline.CoreConfigStore;
import timeline.VideoCoreUtils;

public class MiscUtils {

    /**
     * 毫秒转换为秒（小数）
     *
     * @param ms 毫秒
     * @return 秒
     */
    public static float ms2s(int ms) {
        // Float division keeps the fraction, so 1500 ms gives 1.5.
        return ms / 1000f;
    }

    /**
     * 秒转换为毫秒。
     */
    public static int s2ms(float second) {
        // The cast truncates toward zero, so 1.2345 s becomes 1234.5 and then 1234 ms.
        return (int) (second * 1000);
    }

    /**
     * The clip rect is computed from the object's own width and height, then stored on the object
     * as a float copy.
     */
    public static synchronized void fixClipRect(MediaObject object, float rate) {
        Rect rect = new Rect();
        RectF rectF = new RectF();
        M.getClipSrcRect(object.getWidth(), object.getHeight(), rate, rect);
        rectF.set(rect.left, rect.top, rect.right, rect.bottom);
        object.setClipRectF(rectF);
    }

    /**
     * 调整裁剪区域（不做16对齐）
     *
     * @param rate   裁剪比率
     * @param width  源宽
     * @param height 源高
     * @param rect   返回裁剪区域
     */
    public static void fixClipRect(float rate, int width, int height, Rect rect) {
        fixClipRect(rate, width, height, rect, false);
    }

    /**
     * 调整裁剪区域 为16整数版
     *
     * @param rate   裁剪比率
     * @param width  源宽
     * @param height 源高
     * @param rect   返回裁剪区域
     * @param align  是否将宽度调整为16的整数倍
     */
    public static synchronized void fixClipRect(float rate, int width, int height, Rect rect, boolean align) {
        M.getClipSrcRect(width, height, rate, rect);
        // When the width is not a multiple of 16, there are two cases. If less than 16 pixels are
        // left over, the clip takes the full source width. Otherwise it is widened to the next
        // multiple and re-centred. Example: width 1000 gives 1000/16+1 = 63, and 63*16 = 1008, so
        // the offset is 8. left moves out by 8 and the whole rect then shifts right by 4.
        if (align) {
            int w = rect.width();
            if (w % 16 != 0) {
                if (width - rect.width() < 16) {
                    rect.left = 0;
                    rect.right = width;
                } else {
                    w = w / 16 + 1;
                    w *= 16;
                    int offset = w - rect.width();
                    rect.left -= offset;
                    rect.offset(offset / 2, 0);
                }
            }
        }

    }

    /**
     * 按比例调整 居中
     *
     * @param srcRF 提供比例的区域
     * @param w     源宽
     * @param h     源高
     * @param rect  返回裁剪区域
     */
    public static void fixClipRect(RectF srcRF, int w, int h, Rect rect) {
        // A null or empty ratio source leaves rect unchanged. Otherwise the rate is width over
        // height, so a 160x90 rect gives about 1.78.
        if (srcRF != null && !srcRF.isEmpty()) {
            float rate = srcRF.width() / (srcRF.height() + 0f);
            fixClipRect(rate, w, h, rect);
        }
    }

    /**
     * 调整不越界的clip区域
     *
     * @param rect 裁剪区域
     * @param rate 裁剪比率
     * @param w    源宽
     * @param h    源高
     */
    public static synchronized void fixClipAlignValue(Rect rect,
                                                      float rate, int w, int h) {
        // An empty rect is skipped entirely, including the even-size step.
        if (!rect.isEmpty()) {
            if (rect.right > w || rect.bottom > h || rect.left < 0 || rect.top < 0
                    || rect.width() > w || rect.height() > h) {
                // A rect that still fits the source is only moved back inside, keeping its size.
                // Example: w=100 and left=-10, right=50 becomes 0..60. A rect that is larger than
                // the source is rebuilt from the rate without 16 alignment.
                if (rect.width() <= w && rect.height() <= h) {
                    if (rect.left < 0 && rect.width() < w) {
                        rect.offset(0 - rect.left, 0
                        );
                    }
                    if (rect.top < 0 && rect.height() < h) {
                        rect.offset(0, 0 - rect.top
                        );
                    }
                    if (rect.right > w && rect.width() < w) {
                        rect.offset(w - rect.right, 0

                        );
                    }
                    if (rect.bottom > h && rect.height() < h) {
                        rect.offset(0, h - rect.bottom
                        );
                    }

                } else {
                    fixClipRect(rate, w, h, rect);
                }
            }
            // Odd widths and heights are trimmed by one pixel on the right or bottom edge, so a
            // width of 101 becomes 100.
            if (!(rect.width() % 2 == 0)) {
                rect.right--;
            }
            if (!(rect.height() % 2 == 0)) {
                rect.bottom--;
            }
        }
    }

    /**
     * 创建最大的不填充空白居中的区域
     *
     * @param rate      比率
     * @param width
     * @param height
     * @param bestMatch
     */
    public static synchronized void fixShowRectByExpanding(float rate,
                                                           int width, int height, RectF bestMatch) {
        float vw = width * 1.0F;
        float vh = height * 1.0F;
        // The result covers the whole view and overflows on one axis, centred. In the first branch
        // the local h holds a width. Example: a 100x100 view with rate 2 gives a width of 200,
        // offset -50, so the rect is (-50,0,150,100).
        if (rate > vw / vh) {
            float h = rate * vh;
            float offset = (vw - h) / 2.0F;
            bestMatch.set(offset, 0f, offset + h, vh
            );
        } else {
            float w = vw / rate;
            float offset = (vh - w) / 2.0F;
            bestMatch.set(0f, offset, vw, offset + w
            );
        }
    }

    /**
     * 创建最大的不填充空白居中的区域，返回0-1的浮点型区域
     *
     * @param rate      比率
     * @param width
     * @param height
     * @param bestMatch
     */
    public static synchronized void fixShowRectFByExpanding(float rate,
                                                            int width, int height, RectF bestMatch) {
        float vw = width * 1.0F;
        float vh = height * 1.0F;
        // The pixel result is divided by the view size, so the 100x100, rate 2 example becomes
        // (-0.5,0,1.5,1). On the overflowing axis the values fall outside 0-1.
        fixShowRectByExpanding(rate, width, height, bestMatch);
        bestMatch.left /= vw;
        bestMatch.top /= vh;
        bestMatch.right /= vw;
        bestMatch.bottom /= vh;
    }

    /**
     * 按比例创建完整显示在范围内的最大居中区域，返回0-1的比率
     *
     * @param rate      比率
     * @param width
     * @param height
     * @param bestMatch
     */

    public static synchronized void fixShowRectF(float rate,
                                                 int width, int height, RectF bestMatch) {
        float vw = width * 1.0F;
        float vh = height * 1.0F;
        Rect rect = new Rect();
        // The result goes through an integer Rect, so the edges are truncated to whole pixels
        // before they are normalized.
        fixShowRect(rate, width, height, rect);
        bestMatch.set(rect.left / vw, rect.top / vh, rect.right / vw, rect.bottom / vh
        );
    }

    /**
     * 按比例创建完整显示在范围内的最大居中区域（像素）
     *
     * @param rate      比率
     * @param width
     * @param height
     * @param bestMatch
     */
    public static synchronized void fixShowRect(float rate,
                                                int width, int height, Rect bestMatch) {
        float vw = width * 1.0F;
        float vh = height * 1.0F;
        // This fits the ratio inside the view, filling one axis and centring on the other.
        // Example: 1920x1080 with rate 1 takes the else branch because 1 < 1.78. That gives w=1080
        // and offset 420, so the rect is (420,0,1500,1080).
        if (rate > vw / vh) {
            float h = vw / rate;
            float offset = (vh - h) / 2.0f;
            bestMatch.set(0, (int) offset, width
                    , (int) (offset + h));
        } else {
            float w = vh * rate;
            float offset = (vw - w) / 2.0f;
            bestMatch.set((int) offset, 0, (int) (offset + w), height
            );
        }
    }

    /**
     * 在给定区域内按比例创建居中区域
     *
     * @param rate 比率
     * @param rect 范围
     * @return 居中区域
     */
    public static Rect buildSize(float rate, Rect rect) {
        int width = rect.width();
        int height = rect.height();
        // Each half-extent is truncated separately and the result is clamped to rect. Example:
        // rect (0,0,200,100) with rate 4 gives halfHeight = (int)(200/4)/2 = 25 and centerY 50, so
        // the result is (0,25,200,75).
        if (rate >= rect.width() / (rect.height() * 1.0F)) {
            int halfHeight = (int) (width / rate) / 2;
            int centerY = rect.centerY();
            return new Rect(rect.left, Math.max(rect.top, centerY - halfHeight), rect.right, Math.min(rect.bottom, centerY + halfHeight));
        }
        int halfWidth = (int) (height * rate / 2.0F);
        int centerX = rect.centerX();
        return new Rect(Math.max(rect.left, centerX - halfWidth), rect.top, Math.min(rect.right, centerX + halfWidth), rect.bottom);
    }

    /**
     * 同 buildSize，返回相对于 rect 宽高的比例区域
     */
    public static RectF buildSizeInPreview(float rate, Rect rect) {
        // The result is divided by rect's width and height without subtracting its left and top.
        // It is therefore a 0-1 fraction of rect only when rect starts at the origin; the rect
        // (0,0,200,100) with rate 4 gives (0,0.25,1,0.75).
        RectF result = new RectF(buildSize(rate, rect));
        float width = rect.width();
        float height = rect.height();
        result.set(result.left / width, result.top / height, result.right / width, result.bottom / height);
        return result;
    }


    public static boolean isUri(String path) {
        // True only for a non-empty string starting with "content" or "file".
        return UriUtils.isUri(path);
    }

    /**
     * 是否存在文件
     */
    public static boolean existsFile(Context ctx, String path) {
        // A null or empty path is never reported as existing.
        if (TextUtils.isEmpty(path))
            return false;
        if (path.startsWith("asset://") && ctx != null) {
            InputStream is = null;
            try {
                String m = path.startsWith("asset:///") ? path
                        .replace("asset:///", "") : path
                        .replace("asset://", "");
                is = ctx.getAssets().open(m);
            } catch (IOException e) {
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }

            }
            return true;
        } else {
            return new File(path).exists();
        }
    }

    public static void fixZoomTarget(int w, int h, Rect pf, int targetW, int targetH) {
        VideoCoreUtils.computeCropRect(w, h, pf, targetW, targetH);
    }


    public static void fixZoomTarget(int w, int h, Rect zt, int last_p) {
        VideoCoreUtils.computeFitRect(w, h, zt, last_p);
    }

    public static Bitmap getBitmapByMedia(MediaObject mediaObject, int size) {
        return BitmapUtils2.decodeScaledBitmap(mediaObject, size);
    }

    // 余弦定理求以 (x1, y1) 为顶点的夹角（度）
    private static int calculateAngle(int x1, int y1, int x2, int y2, int x3,
                                      int y3) {
        // a and c are the sides that meet at (x1,y1), and b is the side opposite it, so the law of
        // cosines gives that angle. Example: (0,0), (1,0), (0,1) gives d=(1+1-2)/2=0, which is 90
        // degrees. d is capped at 1 so that rounding cannot make acos return NaN. A zero-length
        // side always ends as 0 through the cap or the NaN-to-int cast.
        double a = spacing(x2, y2, x1, y1);
        double b = spacing(x2, y2, x3, y3);
        double c = spacing(x3, y3, x1, y1);
        double d = (a * a + c * c - b * b) / (a * 2 * c);
        if (d > 1)
            d = 1;
        return (int) (Math.acos(d) / Math.PI * 180);

    }

    public static int checkSelfPermission(Context context, String permission) {
        // The check uses this process's own pid and uid. Context.checkPermission returns
        // PERMISSION_GRANTED or PERMISSION_DENIED.
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }

        return context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid());
    }

    public static Bitmap decodeFile(Context context, String path, BitmapFactory.Options opts) {
        // Content and file URIs are decoded through a descriptor, closed once decoded; any other
        // string is treated as a file path.
        ParcelFileDescriptor fd = getFileDescriptor(context, path);
        if (fd != null) {
            try {
                return BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);
            } finally {
                Util.closeSilently(fd);
            }
        }
        // A content or file URI that could not be opened also ends up here as a plain path string.
        return BitmapFactory.decodeFile(path, opts);
    }

    public static ParcelFileDescriptor getFileDescriptor(String path) {
        // The context comes from CoreConfigStore.getContext().
        return getFileDescriptor(CoreConfigStore.getContext(), path);
    }

    public static ParcelFileDescriptor getFileDescriptor(Context context, String path) {
        ParcelFileDescriptor fd = null;
        try {
            // A null path throws inside the try and yields null. Any string starting with
            // "content" or "file" takes this branch, even a plain name like "file1.jpg". If
            // opening fails, the exception is printed and null is returned. The caller closes the
            // descriptor once it is done with it.
            if ((path.startsWith("content") || path.startsWith("file"))
                    && context != null) {
                Uri selectedImage = Uri.parse(path);
                fd = context.getContentResolver().openFileDescriptor(selectedImage, "r");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fd;
    }

    public static Bitmap sysDecodeVideoFile(String path) {
        Bitmap mBitmap = null;
        MediaMetadataRetriever media = null;
        try {
            media = new MediaMetadataRetriever();
            ParcelFileDescriptor fd = getFileDescriptor(path);
            // The descriptor is closed in finally right after setDataSource, even if that call
            // throws.
            if (fd != null) {
                try {
                    media.setDataSource(fd.getFileDescriptor());
                } finally {
                    Util.closeSilently(fd);
                }
            } else
                media.setDataSource(path);
            mBitmap = media.getFrameAtTime();
            // If no frame comes back, API 28 and later try frame index 0. Errors from that second
            // attempt are ignored, so the result stays null.
            if (mBitmap == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    mBitmap = media.getFrameAtIndex(0);
                } catch (Exception e) {
                }
            }
        } catch (RuntimeException ex) {
            // 无法读取的视频，返回已取得的结果
        } finally {
            try {
                if (media != null)
                    media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mBitmap;

    }

    public static Bitmap sysDecodeImageFile(String path, int scale) {
        Bitmap newBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;

        int m = scale;
        // A scale below 1 is raised to 1, so 0 or a negative value decodes at full size.
        if (m < 1)
            m = 1;
        opts.inSampleSize = m;
        newBitmap = decodeFile(CoreConfigStore.getContext(), path, opts);
        return newBitmap;
    }

    /**
     * 计算采样倍数
     *
     * @param w   源宽
     * @param h   源高
     * @param reqWidth 需要的宽
     * @param reqHeight 需要的高
     * @return 采样倍数
     */
    public static int getInSampleSize(int w, int h, int reqWidth, int reqHeight) {

        // An Options object holding only the sizes lets calculateInSampleSize be used without
        // decoding anything.
        BitmapFactory.Options cropOps = new BitmapFactory.Options();
        cropOps.outWidth = w;
        cropOps.outHeight = h;
        return calculateInSampleSize(cropOps, reqWidth, reqHeight);
    }

    /**
     * 计算采样倍数
     *
     * @return 采样倍数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Both dimensions are divided by the larger requested side, and the larger rounded ratio
        // wins. Example: a 4000x3000 source with a 1000x500 request uses k=1000, giving 3 and 4,
        // so the result is 4. A source that already fits returns 1.
        if (height > reqHeight || width > reqWidth) {

            // 计算出实际宽高和目标宽高中较大者的比率
            final int k = reqHeight > reqWidth ? reqHeight : reqWidth;
            final int heightRatio = Math.round((float) height
                    / (float) k);
            final int widthRatio = Math.round((float) width / (float) k);
            // 取宽和高中较大的比率作为inSampleSize的值
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static void scaleSize(int maxWidth, int srcWidth, int srcHeight,
                                 BaseVirtual.Size size) {
        int w = srcWidth;
        int h = srcHeight;
        // Despite its name, maxWidth limits the longer side, and smaller sources are scaled up to
        // it. Example: 1920x1080 with 960 gives r about 1.78, so the size is 960x540. 1080x1920
        // gives 540x960. A maxWidth of 0 or less copies the source size unchanged.
        if (maxWidth > 0) {
            float r = srcWidth / (srcHeight + 0.0f);
            if (r >= 1) {
                w = maxWidth;
                h = (int) (maxWidth / r);
            } else {
                h = maxWidth;
                w = (int) (maxWidth * r);
            }
        }
        size.width = w;
        size.height = h;
    }

    /**
     * 以 (centerX, centerY) 为顶点，到 (x0, y0) 与 (x1, y1) 的夹角（度）
     *
     * @return 角度
     */
    public static int getDegree(int centerX, int centerY, int x0, int y0,
                                int x1, int y1) {
        // The result is whole degrees from 0 to 180, truncated.
        return calculateAngle(centerX, centerY, x0, y0, x1, y1);
    }

    public static double spacing(Point left, Point right) {
        return spacing(left.x, left.y, right.x, right.y);
    }

    public static double spacing(float x0, float y0, float x1, float y1) {
        float x = x0 - x1;
        float y = y0 - y1;
        // The difference is squared in float and the root taken in double.
        return Math.sqrt(x * x + y * y);
    }


    /**
     * 将位图转成矢量路径，轮廓数据。
     *
     * @param bm        位图。
     * @param threshold 阈值。
     * @return 路径列表。
     */
    public static ArrayList<PointF> bitmapToPath(Bitmap bm, int threshold) {
        // A null or recycled bitmap returns null, and so does a false result from the editor's
        // bitmapToPath. The editor is released on both exits.
        if (bm != null && !bm.isRecycled()) {
            EnhanceVideoEditor m = new EnhanceVideoEditor();
            Path path = new Path();
            boolean result = m.bitmapToPath(bm, path, threshold);
            path.close();
            if (result) {
                int w = bm.getWidth();
                int h = bm.getHeight();
                ArrayList<PointF> list = new ArrayList<>();
                RectF bound = new RectF();
                path.computeBounds(bound, false);
                Region region = new Region();
                Region clip = new Region((int) bound.left
                        , (int) bound.top, (int) bound.right, (int) bound.bottom);
                region.setPath(path, clip);
                // The bounds are sampled on a grid whose step is 1% of the smaller bitmap side,
                // and only the left half of the bounds is scanned. In each row, inside points are
                // kept only while their normalized x is within 0.05 of the first inside x.
                // Example: a 500x400 bitmap uses a 4 px step. A row first inside at x=100 keeps
                // samples up to x below 125.
                float step = 0.01f * Math.min(w, h);
                for (float y = bound.top
                     ; y <= bound.bottom; y += step) {
                    float leftX = -1f;
                    for (float i = bound.left
                         ; i <= bound.centerX(); i += step) {
                        if (region.contains((int) i
                                , (int) y)) {
                            float x = i / w;
                            if (leftX == -1f) {
                                leftX = x;
                            }
                            if (x - leftX < 0.05f) {
                                list.add(new PointF(x, y / h));
                            }

                        }
                    }
                }
                m.release();
                return list;
            }
            m.release();
        }
        return null;
    }

    /**
     * 地址是否可用
     */
    public static boolean enableMVDir(String path, long time) {
        return VideoCoreUtils.isWithinCachedTime(path, time);
    }

    /**
     * Sets mv modifi.
     *
     * @param path the path
     */
    public static void setMVDirModifi(String path) {
        VideoCoreUtils.recordCurrentTime(path);
    }

    /**
     * 根据给定变量对齐
     *
     * @param value     输入值
     * @param alignment 对齐单位，单位为0时不需要对齐
     * @return 对齐后的值
     */
    public static int alignValue(int value, int alignment) {
        // This rounds to the nearest multiple, and ties round up. Example: with 16, 23 has mod 7
        // and becomes 16, while 24 has mod 8 and becomes 32. An alignment of 0 returns value
        // unchanged.
        if (alignment != 0) {
            int mod = value % alignment;
            if (mod != 0)
                value += (mod >= alignment / 2) ? (alignment - mod) : (-mod);
        }
        return value;
    }

    public static String getAEPath() {
        return VideoCoreUtils.getDataPath();
    }

    public static synchronized RectF zoomRectF(RectF src, float ox, float oy) {
        // The rect is scaled about its own centre. Example: (0,0,100,100) with ox=0.5 and oy=2
        // gives (25,-50,75,150). If either factor is negative, an unchanged copy is returned.
        if (ox >= 0 && oy >= 0) {
            Matrix funcMatrix = new Matrix();
            funcMatrix.postScale(ox, oy,
                    src.centerX(), src.centerY());
            RectF temp = new RectF();
            funcMatrix.mapRect(temp, src);
            return temp;
        }
        return new RectF(src);
    }
}
