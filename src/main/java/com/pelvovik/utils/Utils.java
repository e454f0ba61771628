/*
 * Static helpers for a video-editing app: file sizes and raw file I/O, time and size formatting,
 * list lookups by id, layout spacing, flip toggling, and the geometry that refits overlay
 * rectangles when the preview aspect changes. The main flow is applyPreviewAspectToItems. It pulls
 * each overlay list from an EditDataHandler, refits every normalized show rect through
 * fitRectToAspect, then reapplies downloaded styles and rescales stickers through exportStickers.
 * Some state is shared: initialize must run first, because it stores the application context that
 * getAppContext and saveDoodleSnapshot read. formatDuration reuses one StringBuilder and Formatter
 * pair for every call.
 */
package com.pelvovik.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pelvovik.R;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.IFixPreviewListener;
import com.pelvovik.model.AreaInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordBaseExt;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.net.StickerUtils;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Utils {

    /**
     * Source of the random bits for randomToken.
     */
    public final static SecureRandom secureRandom = new SecureRandom();

    /**
     * Set by initialize to the application context; it stays null until then, and getAppContext
     * returns it as is.
     */
    public static Context appContext;
    /**
     * Buffer behind formatter. formatDuration empties it before each format so the result holds
     * only that call's text; because it is shared, formatting calls should not overlap across
     * threads.
     */
    public static final StringBuilder formatBuilder;
    /**
     * Writes into formatBuilder using the default locale captured when the class loads.
     */
    public static final Formatter formatter;

    static {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Takes FileInputStream.available() on a freshly opened stream as the size; a path that does
     * not exist gives 0 instead of throwing.
     */
    public static long getFileSize(File path) throws IOException {
        long fileSize = 0;
        FileInputStream fis;
        if (path.exists()) {
            fis = new FileInputStream(path);
            try {
                fileSize = fis.available();
            } finally {
                fis.close();
            }
        }
        return fileSize;
    }

    /**
     * Sums file sizes recursively through subdirectories. If listFiles returns null (not a
     * directory, or unreadable), the result is 0.
     */
    public static long getDirectorySize(File path) throws IOException {
        long size = 0;
        File flist[] = path.listFiles();
        if (null != flist) {
            for (File f : flist) {
                if (f.isDirectory()) {
                    size = size + getDirectorySize(f);
                } else {
                    size = size + getFileSize(f);
                }
            }
        }
        return size;
    }

    /**
     * Picks directory or file sizing by path type. Any exception is printed and reported as size
     * 0, so 0 can mean either empty or failed.
     */
    public static long getPathSize(String path) {
        try {
            File f = new File(path);
            if (f.isDirectory()) {
                return getDirectorySize(f);
            } else {
                return getFileSize(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Keeps the last six decimal digits of System.nanoTime as an int in 0..999999, for example
     * 123456789012 gives 789012.
     */
    public static int getNanoSuffix() {
        String nanoStr = String.valueOf(System.nanoTime());
        int len = nanoStr.length();
        return Integer.parseInt(nanoStr.substring(len - 6, len));
    }

    /**
     * Same as getNanoSuffix but with wall-clock milliseconds, so the value repeats every 1,000,000
     * ms.
     */
    public static int getMillisSuffix() {
        String milliStr = String.valueOf(System.currentTimeMillis());
        int len = milliStr.length();
        return Integer.parseInt(milliStr.substring(len - 6, len));
    }

    /**
     * Formats milliseconds as mm:ss or hh:mm:ss, with an optional tenths digit. Example: 3723456
     * ms gives 3723 s and tenths 4, i.e. 01:02:03.4. Example: 65400 ms without force gives
     * 01:05.4, or 01:05 without decimals.
     */
    public static String formatDuration(long duration, boolean isForceFormat, boolean isFormatDecimal) {
        int totalSeconds = (int) (duration / 1000);
        // Tenths are truncated, not rounded: 1999 ms gives tenths 9 and seconds 1.
        int tenths = (int) ((duration % 1000) / 100);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        // The Formatter appends to formatBuilder, so the builder must be cleared here or earlier
        // results would prefix this one.
        formatBuilder.setLength(0);
        // The hours field is shown when the duration reaches an hour or when isForceFormat asks
        // for it; minutes wrap at 60 only in that case.
        if (hours > 0 || isForceFormat) {
            if (isFormatDecimal) {
                return formatter.format("%02d:%02d:%02d.%1d", hours, minutes, seconds, tenths).toString();
            } else {
                return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
            }
        } else {
            if (isFormatDecimal) {
                return formatter.format("%02d:%02d.%1d", minutes, seconds, tenths).toString();
            } else {
                return formatter.format("%02d:%02d", minutes, seconds).toString();
            }
        }
    }

    /**
     * Linear search for the first element whose getId equals id, compared with TextUtils.equals.
     * Returns -1 for an empty id, a null or empty list, or no match.
     */
    public static int findIndexById(List<? extends ISortApi> list, String id) {
        int index = -1;
        if (!TextUtils.isEmpty(id) && list != null && list.size() != 0) {
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (TextUtils.equals(list.get(i).getId(), id)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Returns {line height, descent}. Both are rounded up to whole pixels; line height is bottom
     * minus top of the font metrics.
     */
    public static float[] getFontLineMetrics(Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return new float[]{(float) Math.ceil(fontMetrics.bottom - fontMetrics.top), (float) Math.ceil(fontMetrics.descent)};
    }

    /**
     * Sums per-character advance widths, each rounded up before adding, so the total can exceed
     * Paint.measureText. An empty or null text gives 0.
     */
    public static float measureTextWidth(Paint paint, String text) {
        if (!TextUtils.isEmpty(text)) {
            float totalWidth = 0;
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            for (float f : widths) {
                totalWidth += ((float) Math.ceil(f));
            }
            return totalWidth;
        }
        return 0;
    }

    /**
     * Same search as findIndexById but compares with id.equals, so an element with a null id never
     * matches.
     */
    public static int findIndexByIdInList(ArrayList<? extends ISortApi> list, String id) {
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(id)) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (id.equals(list.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;

    }

    /**
     * Fits an aspect into a 640-pixel preview box. 16:9 (about 1.78 ≥ 4/3) gives 640x360, and 9:16
     * (0.5625 ≤ 0.75) gives 360x640. Anything between 0.75 and 4/3 exclusive, such as 1.2, gives a
     * 640x640 square.
     */
    public static void setPreviewRectForAspect(float aspect, RectF previewRect) {
        if (aspect >= 4f / 3) {
            previewRect.set(0, 0, 640, 640 / aspect);
        } else if (aspect <= 0.75f) {
            previewRect.set(0, 0, 640 * aspect, 640);
        } else {
            previewRect.set(0, 0, 640, 640);
        }
    }

    /**
     * 计算旋转后铺满预览区域所需的显示区域（归一化）
     */
    public static RectF computeRotatedFitRect(int width, int height, Rect clipRect, float videoWidth, float videoHeight, int angle) {
        // The target aspect comes from the media size, or from clipRect when one is set and
        // non-empty.
        float asp = width * 1.0f / height;
        if (clipRect != null && !clipRect.isEmpty()) {
            asp = clipRect.width() * 1.0f / clipRect.height();
        }
        Matrix matrix = new Matrix();
        float[] dst1 = new float[2];
        float[] dst2 = new float[2];
        float halfHeight = videoHeight / 2;
        // Two corners of the video frame, centered on the origin, are rotated by -angle; their
        // rotated x and y extents bound the area the media must cover.
        float[] src1 = {videoWidth / 2, halfHeight};
        float[] src2 = {-videoWidth / 2, halfHeight};
        matrix.postRotate(-angle, 0, 0);
        matrix.mapPoints(dst1, src1);
        matrix.mapPoints(dst2, src2);
        // Each extent yields a candidate size of aspect asp: w1/h1 from corner 1's x, w2/h2 from
        // its y, w3/h3 from corner 2's x, and w4/h4 from its y.
        float w1 = Math.abs(dst1[0] * 2);
        float h1 = w1 / asp;
        float h2 = Math.abs(dst1[1] * 2);
        float w2 = h2 * asp;
        float w3 = Math.abs(dst2[0] * 2);
        float h3 = w3 / asp;
        float h4 = Math.abs(dst2[1] * 2);
        float w4 = asp * h4;
        // The comparisons carry the larger candidate forward, so w4/h4 ends as the covering size.
        // Example with angle 0, video 1000x1000 and asp 2: candidates (1000,500) and (2000,1000)
        // reduce to 2000x1000.
        if (w1 < w2 || h1 < h2) {
            h1 = h2;
            w1 = w2;
        }
        if (!(w1 < w3) && !(h1 < h3)) {
            w3 = w1;
            h3 = h1;
        }
        if (!(w3 < w4) && !(h3 < h4)) {
            w4 = w3;
            h4 = h3;
        }
        // The size is turned into a normalized rect centered on (0.5,0.5). In the example above,
        // scaleX 2 and scaleY 1 give (-0.5, 0, 1.5, 1), so the media overflows the frame on both
        // sides horizontally.
        float scaleX = w4 / videoWidth;
        float scaleY = h4 / videoHeight;
        return new RectF((1 - scaleX) / 2, (1 - scaleY) / 2, (scaleX + 1) / 2, (scaleY + 1) / 2);
    }

    /**
     * Builds the system intent that lets the user pick a directory tree; a tree Uri from its
     * result is the kind copyFileToTreeUri takes.
     */
    public static Intent createOpenDocumentTreeIntent() {
        return new Intent(
                "android.intent.action.OPEN_DOCUMENT_TREE");
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Produces a space-separated line: a fixed "1.0", AlvaZa's version, brand, model, Android
     * release, SDK level, and " 64Bit" when is64BitDevice is true.
     */
    public static String buildDeviceInfo() {
        StringBuilder info = new StringBuilder();
        info.append("1.0");
        info.append(" ");
        info.append(AlvaZa.getVersion());
        info.append(" ");
        info.append(Build.BRAND);
        info.append(" ");
        info.append(Build.MODEL);
        info.append(" ");
        info.append(Build.VERSION.RELEASE);
        info.append(" ");
        info.append(Build.VERSION.SDK_INT);
        if (is64BitDevice()) {
            info.append(" 64Bit");
        }
        return info.toString();
    }

    /**
     * 计算间距，使屏幕边缘的最后一项露出40%~60%
     */
    public static int calculateItemWidth(int itemCount) {
        // itemCount is multiplied by the loop step as a width here. The loop finds the smallest
        // multiplier i from 2 to 99 that overflows the screen, and returns 0 if none does.
        int screenWidth = CoreUtils.getMetrics().widthPixels;
        float widthMInW;
        for (int i = 2; i < 100; i++) {
            int w = itemCount * i - screenWidth;
            if (w > 0) {
                // The overflow per unit is clamped to 0.4..0.6. Example: screen 1080 and itemCount
                // 200 first overflow at i=6 by 120, so p=0.6. The result is (1080 - 200*4 -
                // 200*0.4) / 5 = 40.
                float p = w * 1f / itemCount;
                if (p <= 0.4f) {
                    p = 0.4f;
                } else if (p >= 0.6f) {
                    p = 0.6f;
                }
                widthMInW = screenWidth - itemCount * (i - 2) - itemCount * (1f - p);
                return (int) (widthMInW / (i - 1));
            }
        }
        return 0;
    }

    /**
     * hGap is the pitch of one column (gap plus item). When the whole row already fits, the
     * default gap is kept.
     */
    public static int calculateGridGap(int columnCount, int itemWidth, int paddingOffset, int defaultGap) {
        int hGap = defaultGap + itemWidth;
        int screenWidth = CoreUtils.getMetrics().widthPixels;
        if ((columnCount - 1) * hGap + itemWidth + paddingOffset < screenWidth) {
            return defaultGap;
        }
        // Finds the first column whose right edge passes the screen edge. If the last edge lands
        // exactly on screenWidth, nothing is found, filCount stays 0, and defaultGap is returned.
        int filCount = 0;
        for (int i = 1; i <= columnCount; i++) {
            int x = (i - 1) * hGap + itemWidth + paddingOffset;
            if (x > screenWidth) {
                filCount = i;
                break;
            }
        }
        // With screen 1080, item 200, padding 40, gap 20 and 10 columns: column 5 ends at 1120, so
        // filCount is 5. Then a=180 and b=0.818, clamped to 0.6. c = 1080-200-40-600-80 = 160, and
        // the gap returned is 160/4 = 40.
        if (filCount > 2) {
            int filW = (filCount - 2) * hGap;
            float a = screenWidth - filW - itemWidth - paddingOffset;
            float b = a * 1f / hGap;
            if (b <= 0.4f) {
                b = 0.4f;
            } else if (b >= 0.6f) {
                b = 0.6f;
            }
            float c = screenWidth - itemWidth - paddingOffset - (filCount - 2) * itemWidth - itemWidth * (1 - b);
            return (int) (c / (filCount - 1));
        } else {
            return defaultGap;
        }
    }

    /**
     * Must run before getAppContext is used. An empty internalStoragePath is passed on as null
     * rather than as a File for "".
     */
    public static void initialize(Context context, String internalStoragePath) {
        appContext = context.getApplicationContext();
        PathUtils.initPaths(context, TextUtils.isEmpty(internalStoragePath) ? null : new File(internalStoragePath));
        CoreUtils.init(context);
        EditValueUtils.getInstance(context);
    }

    /**
     * From Android O the process itself reports its bitness; on M through N the os.arch property
     * containing "64" is used; older versions always report false.
     */
    public static boolean is64BitDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return android.os.Process.is64Bit();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String platFormInfo = System.getProperty("os.arch");
            return platFormInfo != null && platFormInfo.contains("64");
        } else {
            return false;
        }
    }

    /**
     * True only for a non-empty path of image type that is not a motion image.
     */
    public static boolean isStaticImage(MediaObject meidaObject) {
        if (!TextUtils.isEmpty(meidaObject.getMediaPath()) && meidaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            return !meidaObject.isMotionImage();
        }
        return false;
    }

    /**
     * The new file's name joins two parts derived from path with a dot; its MIME type also comes
     * from path. The contents are then copied into the Uri the tree created.
     */
    public static void copyFileToTreeUri(Context context, Uri treeUri, String path) {
        DocumentFile pickedDir = DocumentFile.fromTreeUri(context, treeUri);
        String fileName = com.pelvovik.demo.recorder.Utils.getClassNameFromPath(path) + "." + com.pelvovik.demo.recorder.Utils.getSimpleName(path);
        DocumentFile newFile = pickedDir.createFile(com.alvaza.base.lib.utils.FileUtils.getMimeType(path), fileName);
        FileUtils.copyFileToUri(context, path, newFile.getUri());
    }

    /**
     * 秒级
     */
    public static float intMillisToSeconds(int intMillis) {
        // Example: 1500 ms gives 1.5 s.
        return intMillis / 1000f;
    }

    public static float longMillisToSeconds(long longMillis) {
        return longMillis / 1000f;
    }

    //是否存在虚拟导航键
    public static boolean hasSoftNavigationBar(Activity activity) {
        // Compares the full physical display size with the size available to the app; any
        // shortfall in width or height is taken as space used by a navigation bar.
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        return (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
    }

    /**
     * 修正当前的比例
     */
    public static void applyPreviewAspectToItems(int[] asp, int[] vasp, BaseVirtual.Size targetSize,
                                                 EditDataHandler editDataHandler, VirtualVideoView mediaCoreView, IFixPreviewListener done) {
        // vasp holds the video size in pixels, asp holds the preview aspect as a width/height
        // pair, and targetSize is the parent size given to doodles, templates and words.
        int videoWidth = vasp[0];
        int videoHeight = vasp[1];
        float vRatio = videoWidth / (videoHeight + 0f);
        float pRatio = (asp[0] * 1.0f / asp[1]);
        ArrayList<CollageInfo> collageInfos = editDataHandler.getCollages();
        // Collages and the watermark are refit only when the two ratios differ exactly. Each uses
        // its crop aspect when a crop is set, otherwise the media's own width/height.
        if (pRatio != vRatio && collageInfos != null) {
            int n = collageInfos.size();
            for (int i = 0; i < n; i++) {
                CollageInfo ci = collageInfos.get(i);
                MediaObject mediaObject = ci.getMediaObject();
                RectF crop = mediaObject.getClipRectF();
                float asp1 = crop == null || crop.isEmpty() ? mediaObject.getWidth() * 1.0f / mediaObject.getHeight() : crop.width() / crop.height();
                RectF real = fitRectToAspect(ci.getMediaObject().getShowRectF(), asp1, pRatio, vRatio);
                ci.getMediaObject().setShowRectF(real);
            }

            CollageInfo collageInfo = editDataHandler.getWatermark();
            if (collageInfo != null) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                RectF crop = mediaObject.getClipRectF();
                float aspect = crop != null && !crop.isEmpty() ? (crop.width() / crop.height()) : (mediaObject.getWidth() * 1.0f / mediaObject.getHeight());
                RectF real = fitRectToAspect(collageInfo.getMediaObject().getShowRectF(), aspect, pRatio, vRatio);
                collageInfo.getMediaObject().setShowRectF(real);
            }
        }
        // Graffiti rects take their aspect from the lite object's size.
        ArrayList<GraffitiInfo> infos = editDataHandler.getVisibleGraffiti();
        if (pRatio != vRatio && infos != null) {
            for (GraffitiInfo graffitiInfo : infos) {
                CaptionLiteObject ge = graffitiInfo.getLiteObject();
                float asp1 = ge.getWidth() * 1.0f / ge.getHeight();
                ge.setShowRectF(fitRectToAspect(ge.getShowRectF(), asp1, pRatio, vRatio));
            }
        }

        ArrayList<DoodleInfo> doodleList = editDataHandler.getDoodleList();
        if (pRatio != vRatio && doodleList != null) {
            for (DoodleInfo doodleInfo : doodleList) {
                RectF showRectF = doodleInfo.getShowRectF();
                Doodle doodle = doodleInfo.getDoodle();
                // A doodle's aspect is rebuilt from its normalized rect scaled by asp and
                // truncated to whole units. Its preview size is also reset to targetSize.
                RectF real = fitRectToAspect(showRectF, ((int) (showRectF.width() * asp[0])) * 1.0f / ((int) (showRectF.height() * asp[1])), pRatio, vRatio);
                doodle.setPreviewSize(targetSize.width, targetSize.height);
                doodleInfo.setShowRectF(real);
            }
        }

        ArrayList<MOInfo> moInfos = editDataHandler.getMosaics();
        // Mosaics compare ratios with a 0.001 tolerance instead of exact inequality. Their aspect
        // is the show rect's normalized ratio multiplied by pRatio.
        if (Math.abs(pRatio - vRatio) > 0.001f && moInfos != null && !moInfos.isEmpty()) {
            for (MOInfo info : moInfos) {
                DewatermarkObject object = info.getObject();
                RectF showRectF = info.getShowRectF();
                float asp1 = (showRectF.width() / showRectF.height()) * pRatio;
                info.setShowRectF(fitRectToAspect(showRectF, asp1, pRatio, vRatio));
                // Only mosaic and blur objects get the new parent size and are re-applied; a
                // failed apply is printed and the loop goes on.
                if (object.getType() == DewatermarkObject.Type.mosaic || object.getType() == DewatermarkObject.Type.blur) {
                    object.setParentSize(videoWidth, videoHeight);
                    try {
                        object.apply(false);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Templates and words are updated even when the ratios match, because fixAsp receives both
        // ratios directly.
        ArrayList<WordTemplateInfo> templateList = editDataHandler.getTemplates();
        if (templateList != null && !templateList.isEmpty()) {
            for (WordTemplateInfo wordTemplateInfo : templateList) {
                wordTemplateInfo.setParentSize(targetSize.width, targetSize.height);
                wordTemplateInfo.setPreviewAsp(vRatio);
                wordTemplateInfo.fixAsp(pRatio, vRatio);
            }
        }
        ArrayList<WordInfoExt> wordInfoExtList = editDataHandler.getWords();
        if (wordInfoExtList != null && !wordInfoExtList.isEmpty()) {
            for (WordInfoExt wordInfoExt : wordInfoExtList) {
                wordInfoExt.setParentSize(targetSize.width, targetSize.height);
                wordInfoExt.setPreviewAsp(vRatio);
                wordInfoExt.fixAsp(pRatio, vRatio);
            }
        }
//更新已下载的样式
        int bw = (int) CommonStyleUtils.previewWidth, bh = (int) CommonStyleUtils.previewHeight;
        // bw and bh were read from CommonStyleUtils just before this call, so exportStickers can
        // still convert sticker rects from the old preview size. Reading them after setPreviewSize
        // would lose that size.
        CommonStyleUtils.setPreviewSize(videoWidth, videoHeight);
        // Reapplies every downloaded style, current and cached, for both subtitle and sticker
        // lists, so they pick up the new preview size.
        applyDownloadedStyles(SubUtils.getInstance().getStyleList());
        applyDownloadedStyles(SubUtils.getInstance().getCachedStyleList());
        applyDownloadedStyles(StickerUtils.getInstance().getStyleList());
        applyDownloadedStyles(StickerUtils.getInstance().getCachedStyleList());
        ArrayList<StickerInfo> stickerInfos = editDataHandler.getStickers();
        exportStickers(mediaCoreView.getContext(), stickerInfos, bw, bh, videoWidth, videoHeight, pRatio, vRatio);
        // The callback runs last, after stickers have been handed to StickerExportHandler.
        if (done != null) done.onComplete();
    }

    /**
     * Toggles the horizontal flip bit. On a media object rotated to landscape (checkIsLandRotate),
     * the vertical bit is toggled instead, because the axes are swapped. Unrotated:
     * NONE→HORIZONTAL, HORIZONTAL→NONE, VERTICAL→VERTICAL_HORIZONTAL,
     * VERTICAL_HORIZONTAL→VERTICAL. Any value other than those three checked cases is treated as
     * NONE.
     */
    public static FlipType toggleFlipHorizontal(MediaObject mediaObject) {
        FlipType val = FlipType.FLIP_TYPE_NONE;
        FlipType target = mediaObject.getFlipType();
        if (mediaObject.checkIsLandRotate()) {
            if (target == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                val = FlipType.FLIP_TYPE_HORIZONTAL;
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == target) {
                val = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            } else {
                if (FlipType.FLIP_TYPE_VERTICAL == target) {
                    val = FlipType.FLIP_TYPE_NONE;
                } else {
                    val = FlipType.FLIP_TYPE_VERTICAL;
                }
            }
        } else {
            if (target == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                val = FlipType.FLIP_TYPE_VERTICAL;
            } else if (FlipType.FLIP_TYPE_VERTICAL == target) {
                val = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            } else {
                if (FlipType.FLIP_TYPE_HORIZONTAL == target) {
                    val = FlipType.FLIP_TYPE_NONE;
                } else {
                    val = FlipType.FLIP_TYPE_HORIZONTAL;
                }
            }
        }
        return val;
    }

    /**
     * Mirror of toggleFlipHorizontal. Unrotated it toggles the vertical bit, e.g.
     * HORIZONTAL→VERTICAL_HORIZONTAL; on landscape rotation it toggles the horizontal bit, e.g.
     * NONE→HORIZONTAL.
     */
    public static FlipType toggleFlipVertical(MediaObject mediaObject) {
        FlipType val = FlipType.FLIP_TYPE_NONE;
        FlipType target = mediaObject.getFlipType();
        if (mediaObject.checkIsLandRotate()) {
            if (target == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                val = FlipType.FLIP_TYPE_VERTICAL;
            } else if (target == FlipType.FLIP_TYPE_VERTICAL) {
                val = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            } else {
                if (FlipType.FLIP_TYPE_HORIZONTAL == target) {
                    val = FlipType.FLIP_TYPE_NONE;
                } else {
                    val = FlipType.FLIP_TYPE_HORIZONTAL;
                }
            }
        } else {
            if (target == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
                val = FlipType.FLIP_TYPE_HORIZONTAL;
            } else if (target == FlipType.FLIP_TYPE_HORIZONTAL) {
                val = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
            } else {
                if (target == FlipType.FLIP_TYPE_VERTICAL) {
                    val = FlipType.FLIP_TYPE_NONE;
                } else {
                    val = FlipType.FLIP_TYPE_VERTICAL;
                }
            }
        }
        return val;
    }

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    /**
     * 秒转毫秒
     */
    public static int floatToMillis(float v) {
        // Truncates toward zero: 1.5 s gives 1500, and 0.0019 s gives 1.
        return (int) (1000 * v);
    }

    /**
     * 设置其他区域
     */
    public static void setOtherAreas(ArrayList<CaptionItem> items, EditDragView editDragView) {
        // A null list hides the other areas; an empty list still shows them, with nothing to draw.
        // Each caption's show rect and angle become one AreaInfo.
        if (items != null) {
            ArrayList<AreaInfo> infos = new ArrayList<>();
            for (CaptionItem item : items) {
                infos.add(new AreaInfo(item.getShowRect(), item.getAngle()));
            }
            editDragView.setOtherAreaList(infos);
            editDragView.setOtherShow(true);
        } else {
            editDragView.setOtherShow(false);
        }
    }

    /**
     * Synchronized so concurrent calls do not interleave the decode, save and recycle of bitmaps.
     * The value 1920 is passed to the library decode.
     */
    public synchronized static MediaObject rasterizeMedia(MediaObject mediaObject) {
        Bitmap bitmap = MiscUtils.getBitmapByMedia(mediaObject, 1920);
        // If no usable bitmap can be made, the original media object is returned unchanged.
        if (bitmap == null || bitmap.isRecycled()) {
            return mediaObject;
        }
        // Keeps PNG output only for paths ending in "png", in any case; other images are saved
        // without PNG. The cache path is keyed by the bitmap's hashCode.
        boolean isPng = mediaObject.getMediaPath().toLowerCase().endsWith("png");
        String tempPngPath = PathUtils.createCacheMediaPath(bitmap.hashCode(), isPng);
        try {
            com.alvaza.base.lib.utils.BitmapUtils.saveBitmapToFile(bitmap, isPng,
                    100, tempPngPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bitmap is recycled once it has been written, so it must not be used after this
        // point.
        bitmap.recycle();
        try {
            // A media object is built on the new file even when the save printed an error. If
            // construction throws, the original object is returned instead.
            return new MediaObject(tempPngPath);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return mediaObject;
    }

    /**
     * Dashed outlines of other captions are hidden when the edit asks for it and there is at most
     * one caption item; otherwise every item's area is shown.
     */
    public static void applyCaptionAreas(WordBaseExt currentEdit, EditDragView editDragView) {
        ArrayList<CaptionItem> items = currentEdit.getCaption().getCaptionAll();
        if (currentEdit.isHideDashed() && (items.size() <= 1)) {
            editDragView.setOtherShow(false);
        } else
            setOtherAreas(items, editDragView);
    }

    /**
     * Divides by 1024 at most twice, each time the value exceeds 900; the unit is not returned.
     * Examples: 500 stays 500, 1000 becomes about 0.98, and 2,000,000 becomes about 1.91.
     */
    public static float toReadableSize(long size) {
        float byteSize = size;
        if (byteSize > 900) {
            byteSize /= 1024;
        }
        if (byteSize > 900) {
            byteSize /= 1024;
        }
        return byteSize;
    }

    public static void addLifecycleObserver(Context context, LifecycleObserver obs) {
        // Contexts that are neither an AppCompatActivity nor a LifecycleOwner, such as the
        // application context, are silently ignored.
        if (context != null) {
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).getLifecycle().addObserver(obs);
            } else if (context instanceof LifecycleOwner) {
                ((LifecycleOwner) context).getLifecycle().addObserver(obs);
            }
        }
    }

    /**
     * Scrolls so the view's center meets the scroll view's center. Example: left 500, width 100
     * and viewport 400 give a scroll x of 350.
     */
    public static void scrollToCenter(View view, HorizontalScrollView scrollView) {
        int factor = scrollView.getWidth();
        int width = view.getWidth();
        scrollView.smoothScrollTo(view.getLeft() + width / 2 - factor / 2, 0);
    }

    /**
     * A 40 ms pulse. From API 26 it goes through VibrationEffect, where -1 is the default
     * amplitude.
     */
    public static void vibrate(Context context) {
        if (context == null) return;
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(40, -1));
            } else {
                vibrator.vibrate(40);
            }
        }
    }

    /**
     * message is a string resource id, resolved through the context before showing.
     */
    public static void showAlertResId(Context context, int message) {
        showAlert(context, context.getString(message));
    }

    /**
     * Delegates to SysAlertDialog with no title.
     */
    public static void showAlert(Context context, String message) {
        SysAlertDialog.showAutoHideDialog(context, null, message, 0);
    }

    /**
     * Overwrites any existing file. Returns true only when the whole array was written and the
     * stream closed; a null or empty path, or an IOException, gives false.
     */
    public static boolean writeBytesToFile(byte[] bytes, String path) {
        if (path != null && path.length() > 0) {
            try {
                FileOutputStream outputStream = new FileOutputStream(path);
                try {
                    outputStream.write(bytes);
                } finally {
                    outputStream.close();
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. A null or empty path, or
     * any exception, gives null.
     */
    public static byte[] readFileBytes(String path) {
        if (path != null && path.length() > 0) {
            try {
                FileInputStream inputStream = new FileInputStream(path);
                try {
                    byte[] bytes = new byte[inputStream.available()];
                    inputStream.read(bytes);
                    return bytes;
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /********************************
     * 拷贝一份素材
     ***********************************/
    public static void copyMediaProperties(MediaObject oMediaObject, MediaObject nMediaObject, float filterProgress, float videoWidth, float videoHeight) {
        // Same as copyMediaPropertiesWithRefresh with render on, so the target is refreshed at
        // once.
        copyMediaPropertiesWithRefresh(oMediaObject, nMediaObject, filterProgress, videoWidth, videoHeight, true);
    }

    public static void copyMediaPropertiesWithRefresh(MediaObject oMediaObject, MediaObject nMediaObject, float filterProgress, float videoWidth, float videoHeight, boolean render) {
        // Nothing is copied when either object is null or filterProgress lies outside 0..1.
        if (oMediaObject == null || nMediaObject == null || filterProgress < 0 || filterProgress > 1)
            return;
        //蒙板
        MaskObject maskObject = oMediaObject.getMaskObject();
        // The mask is copied, not shared, so later edits to one object's mask do not affect the
        // other; a missing mask clears the target's.
        if (maskObject != null) {
            nMediaObject.setMaskObject(maskObject.copy());
        } else {
            nMediaObject.setMaskObject(null);
        }
        nMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
        nMediaObject.setTimeRange(oMediaObject.getTrimStart(), oMediaObject.getTrimEnd());
        nMediaObject.setClipRectF(oMediaObject.getClipRectF());
        // The target's filters are the source's list followed by one extra config with id 65548 at
        // filterProgress strength; a rejected list is printed and leaves the filters unset.
        try {
            ArrayList<VisualFilterConfig> objects = new ArrayList<>();
            List<VisualFilterConfig> ofs = oMediaObject.getFilterList();
            if (ofs != null) {
                objects.addAll(ofs);
            }
            objects.add(new VisualFilterConfig(65548, filterProgress));
            nMediaObject.changeFilterList(objects);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        //翻转
        nMediaObject.setFlipType(oMediaObject.getFlipType());
        //旋转角度
        nMediaObject.setAngle(oMediaObject.getAngle());
        nMediaObject.setShowAngle(oMediaObject.getShowAngle());
        //速度
        nMediaObject.setSpeed(oMediaObject.getSpeed(), oMediaObject.getSpeedHoldPitch());
        nMediaObject.setSpeed(oMediaObject.getSpeedCurvePoints());
        //图片是否使用默认动画
        nMediaObject.setClearImageDefaultAnimation(oMediaObject.isClearImageDefaultAnimation());
        // The show rect is recomputed for the target's own size and clip, using the source's show
        // angle folded into 0..359; for example -90 becomes 270.
        nMediaObject.setShowRectF(computeRotatedFitRect(nMediaObject.getWidth(), nMediaObject.getHeight(),
                nMediaObject.getClipRect(), videoWidth, videoHeight, (oMediaObject.getShowAngle() + 360) % 360));
        nMediaObject.setAudioMute(true);
        // With render false the caller must refresh the object later for the copied settings to
        // take effect.
        if (render)
            nMediaObject.refresh();
    }


    /**
     * Acts only when the scene's background uses the same media path as the scene's first media
     * and the scene tag is an ExtSceneParam.
     */
    public static void applyBackgroundBlur(Scene scene) {
        if (scene == null) {
            return;
        }
        MediaObject bgMediaObject = scene.getAllMedia().get(0);
        if (scene.getBackground() == null || !scene.getBackground().getMediaPath().equals(bgMediaObject.getMediaPath())) {
            return;
        }
        Object object = scene.getTag();
        if (object instanceof ExtSceneParam) {
            ExtSceneParam sceneParam = (ExtSceneParam) object;
            // The background's filters become the first media's filters plus one 65548 config
            // carrying the tag's bgBlur value.
            ArrayList<VisualFilterConfig> objects = new ArrayList<>();
            List<VisualFilterConfig> ofs = bgMediaObject.getFilterList();
            if (ofs != null) {
                objects.addAll(ofs);
            }
            objects.add(new VisualFilterConfig(65548, sceneParam.getBgBlur()));
            try {
                scene.getBackground().changeFilterList(objects);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * True for a static image whose width or height exceeds 8192.
     */
    public static boolean isOversizedImage(MediaObject mediaObject) {
        return mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !mediaObject.isMotionImage() && (mediaObject.getWidth() > 8192 || mediaObject.getHeight() > 8192);
    }

    /**
     * Places a box of aspect asp inside a rect given in normalized coordinates. A null or empty
     * rect is returned as the same instance; otherwise a new rect is returned and the input is not
     * changed.
     */
    public static RectF fitRectToAspect(RectF rectF, float asp, float pRatio, float vRatio) {
        if (rectF == null || rectF.isEmpty()) {
            return rectF;
        }
        float scale;
        // The scale follows the rect's height when pRatio is wider than asp, and its width
        // otherwise.
        if (pRatio > asp) {
            scale = rectF.height();
        } else {
            scale = rectF.width();
        }
        RectF bound = new RectF();
        // bound is the largest box of aspect asp in a unit frame of ratio vRatio, normalized per
        // axis.
        if (vRatio > asp) {
            bound.set(0, 0, asp / vRatio, 1f);
        } else {
            bound.set(0, 0, 1f, vRatio / asp);
        }
        Matrix matrix = new Matrix();
        // bound is scaled about its own center and then moved so its center matches rectF's.
        // Example: rect (0.25,0.25,0.75,0.75) with asp 1, pRatio 1 and vRatio 16/9 gives scale
        // 0.5, a bound of 0.5625x1, and a result of about (0.359, 0.25, 0.641, 0.75).
        matrix.postScale(scale, scale, bound.centerX(), bound.centerY());
        matrix.postTranslate(rectF.centerX() - bound.centerX(), rectF.centerY() - bound.centerY());
        matrix.mapRect(bound, bound);
        return bound;
    }

    /**
     * Writes one block per word: its list index starting at 0, a start " --> " end line, the text,
     * and a blank line. The file goes to a fresh temp path with an srt extension, which is
     * returned.
     */
    public static String exportSrtFile(Context context, ArrayList<WordInfoExt> words) {
        if (null != words && !words.isEmpty()) {
            StringBuilder stringBuffer = new StringBuilder();

            int len = words.size();
            for (int i = 0; i < len; i++) {
                WordInfoExt wordInfoExt = words.get(i);
                int startTime = wordInfoExt.getStart();
                int endTime = wordInfoExt.getEnd();
                stringBuffer.append(i).append("\n");
                stringBuffer.append(DateTimeUtils.formatSrtTime(startTime) + " --> " + DateTimeUtils.formatSrtTime(endTime)).append("\n");
                stringBuffer.append(wordInfoExt.getText()).append("\n");
                stringBuffer.append("\n");
            }

            String path = PathUtils.createTempPath("srt", "srt");
            com.alvaza.base.lib.utils.FileUtils.writeText2File(stringBuffer.toString(), path);
            return path;
        } else {
            // With no words an alert is shown and null is returned, so callers must check for
            // null.
            showAlertResId(context, R.string.vemultitrack_export_srt_no_data);
        }
        return null;
    }

    public static void clearShowRect(MediaObject mediaObject, float vRatio) {
        RectF crop = mediaObject.getClipRectF();
        float aspect = crop == null || crop.isEmpty() ? (mediaObject.getWidth() / (mediaObject.getHeight() + 0f)) : crop.width() / crop.height();
        RectF showRect = new RectF();
        int w = 1000;
        MiscUtils.fixShowRectF(aspect, w, (int) (w / vRatio), showRect);
        mediaObject.setShowRectF(null);
    }


    /**
     * Fits the media's crop aspect, or its own aspect, into a 1000-wide frame of ratio vRatio;
     * 16/9 gives 1000x562. The fixed show rect is stored on the media.
     */
    public static void fitShowRect(MediaObject mediaObject, float vRatio) {
        RectF crop = mediaObject.getClipRectF();
        float aspect = crop == null || crop.isEmpty() ? (mediaObject.getWidth() / (mediaObject.getHeight() + 0f)) : crop.width() / crop.height();
        RectF showRect = new RectF();
        int w = 1000;
        MiscUtils.fixShowRectF(aspect, w, (int) (w / vRatio), showRect);
        mediaObject.setShowRectF(showRect);
    }

    /**
     * Always keeps the result inside the new container.
     */
    public static RectF normalizeRect(float oldP, float nP, RectF showRectF) {
        return normalizeRectInBounds(oldP, nP, showRectF, true);
    }


    /**
     * Moves a normalized rect between two preview shapes from setPreviewRectForAspect. It keeps
     * its pixel size and its normalized center. The caller's showRectF is changed in place and
     * left in old-container pixels.
     */
    public static RectF normalizeRectInBounds(float oldP, float nP, RectF showRectF, boolean isInBounds) {
        RectF oldContainer = new RectF();
        Utils.setPreviewRectForAspect(oldP, oldContainer);
        float oW = oldContainer.width();
        float oH = oldContainer.height();
        // The center is read before the rect is scaled, so it stays in normalized units.
        float centerX = showRectF.centerX();
        float centerY = showRectF.centerY();
        showRectF.left *= oW;
        showRectF.top *= oH;
        showRectF.right *= oW;
        showRectF.bottom *= oH;//转为实际像素矩形

        RectF newContainer = new RectF();
        setPreviewRectForAspect(nP, newContainer);
        float nW = newContainer.width();
        float nH = newContainer.height();
        // Example: old 16:9 (640x360) and rect (0.4,0.4,0.6,0.6) give 128x72 pixels. In the new
        // 9:16 box (360x640) they are centered at (180,320), giving about (0.322, 0.444, 0.678,
        // 0.556).
        float cX = centerX * nW;
        float cY = centerY * nH;
        RectF nR = new RectF(cX, cY, cX, cY);
        nR.inset(-showRectF.width() / 2, -showRectF.height() / 2);
        // Each edge is pushed back inside in turn, keeping the size. A rect larger than the
        // container ends aligned to its right or bottom edge, since those checks run last.
        if (isInBounds) {
            if (nR.left < 0) {
                nR.offset(-nR.left, 0);
            }
            if (nR.top < 0) {
                nR.offset(0, -nR.top);
            }
            if (nR.right > nW) {
                nR.offset(nW - nR.right, 0);
            }
            if (nR.bottom > nH) {
                nR.offset(0, nH - nR.bottom);
            }
        }
        nR.left /= nW;
        nR.top /= nH;
        nR.right /= nW;
        nR.bottom /= nH;
        return nR;
    }


    /**
     * bw and bh are the previous preview size the sticker rects are stored in. Each rect is
     * normalized by it, refit, then scaled to the video size vWidth x vHeight.
     */
    public static void exportStickers(Context context, ArrayList<StickerInfo> stickerInfos, int bw, int bh, int vWidth, int vHeight, float pRatio, float vRatio) {
        if (stickerInfos != null && !stickerInfos.isEmpty()) {
            for (StickerInfo stickerInfo : stickerInfos) {
                RectF model = stickerInfo.getRectOriginal();
                // The aspect is taken in pixels, before normalization changes the units.
                float asp = model.width() / model.height();
                model.set(model.left / bw, model.top / bh, model.right / bw, model.bottom / bh);
                model = fitRectToAspect(model, asp, pRatio, vRatio);
                model.set(model.left * vWidth, model.top * vHeight, model.right * vWidth, model.bottom * vHeight);
                stickerInfo.setRectOriginal(model);
                stickerInfo.setParent(vWidth, vHeight);
                stickerInfo.setPreviewAsp(vRatio);
                List<CaptionLiteObject> objects = stickerInfo.getList();
                if (objects != null) {
                    for (CaptionLiteObject object : objects) {
                        List<AnimationObject> animationObjectList = object.getAnimationList();
                        if (animationObjectList != null) {
                            // Only caption objects with an animation list are refit; the object's
                            // show rect and each animation rect are refit from copies with the
                            // sticker's aspect.
                            object.setShowRectF(fitRectToAspect(new RectF(object.getShowRectF()), asp, pRatio, vRatio));
                            for (AnimationObject animationObject : animationObjectList) {
                                RectF ar = animationObject.getRectPosition();
                                ar = fitRectToAspect(new RectF(ar), asp, pRatio, vRatio);
                                animationObject.setRectPosition(ar);
                            }
                        }
                    }
                }
            }
            // All stickers are applied to the video together after the loop, and only when the
            // list is non-empty.
            new StickerExportHandler(context, stickerInfos, vWidth, vHeight).applyToVideo(null);
        }
    }

    /**
     * Treats differences under 0.001 as equal, matching the mosaic ratio check in
     * applyPreviewAspectToItems.
     */
    public static boolean isFloatEqual(float a, float b) {
        return Math.abs(a - b) < 0.001f;
    }


    /**
     * Applies only styles marked downloaded whose non-empty local path exists; the others are
     * skipped without notice.
     */
    public static void applyDownloadedStyles(ArrayList<StyleInfo> styleInfos) {
        if (styleInfos != null && !styleInfos.isEmpty()) {
            for (StyleInfo styleInfo : styleInfos) {
                String path = styleInfo.mlocalpath;
                if (!TextUtils.isEmpty(path) && com.alvaza.base.lib.utils.FileUtils.isExist(path) && styleInfo.isdownloaded) {
                    File zip = new File(styleInfo.mlocalpath);
                    CommonStyleUtils.applyLocalConfig(zip, styleInfo);
                }
            }
        }
    }


    public static Context getAppContext() {
        return appContext;
    }



    /**
     * Returns the distance between the first two pointers, using whole-pixel coordinates. Example:
     * (100,100) and (400,500) give 500. Fewer than two pointers, or any exception while reading
     * them, returns olDoubleDistance unchanged.
     */
    public static double pinchDistance(MotionEvent event, double olDoubleDistance) {
        try {
            int count = event.getPointerCount();
            int id1 = event.getPointerId(0);
            int id2 = event.getPointerId(1);
            if (count < 2)
                return olDoubleDistance;
            int offsetx = Math.abs((int) event.getX(0) - (int) event.getX(1));
            int offsety = Math.abs((int) event.getY(0) - (int) event.getY(1));
            return Math.sqrt(offsetx * offsetx + offsety * offsety);
        } catch (Exception e) {
            e.toString();
            return olDoubleDistance;
        }
    }

    /**
     * 130 random bits written in base 32, giving at most 26 characters.
     */
    public static String randomToken() {
        return new BigInteger(130, secureRandom).toString(32);
    }

    /**
     * Renders the doodle over an asset background in a throwaway VirtualVideo. The doodle is
     * copied and limited to timeline 0..1, so the caller's doodle is untouched; a null doodleInfo
     * renders the background alone.
     */
    public static boolean saveDoodleSnapshot(DoodleInfo doodleInfo, String doodleBgImage, float aspectRatio) throws InvalidArgumentException {
        boolean isOK = false;
        VirtualVideo virtualVideo = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        MediaObject bg = new MediaObject("asset:///camera.png");
        scene.addMedia(bg);
        bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        scene.setBackground(0);
        virtualVideo.addScene(scene);
        virtualVideo.setPreviewAspectRatio(aspectRatio);
        if (doodleInfo != null) {
            Doodle doodle = doodleInfo.getDoodle().copy();
            doodle.setTimeline(0, 1);
            virtualVideo.addDoodle(doodle);
        }

        Bitmap bitmap;

        // The snapshot bitmap is 360 on its long side; aspect 16/9 gives 360x202.
        if (aspectRatio > 1) {
            bitmap = Bitmap.createBitmap(360, (int) (360 / aspectRatio), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap((int) (360 * aspectRatio), 360, Bitmap.Config.ARGB_8888);
        }
        // The file is written only when the snapshot succeeds; the video is released and the
        // bitmap recycled either way.
        isOK = virtualVideo.getSnapshot(getAppContext(), 0.2f, bitmap, true);
        if (isOK)
            BitmapUtils.saveBitmap(bitmap, doodleBgImage, true);
        virtualVideo.release();
        bitmap.recycle();
        return isOK;
    }

    /**
     * Makes bg a blurred, muted copy of src that fills the frame, for use as a scene background.
     * Blur is added after src's own filters, as applyBackgroundBlur does. width and height are the
     * preview size the background is shown in.
     */
    public static void applyBlurBackground(MediaObject src, MediaObject bg, float blur, int width, int height) {
        // The expanding fit and the mute make the copy cover the whole frame silently. Its trim
        // range follows src, so it stays in step with src.
        bg.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        bg.setAudioMute(true);
        bg.setTimeRange(src.getTrimStart(), src.getTrimEnd());
        ArrayList<VisualFilterConfig> filters = new ArrayList<>();
        List<VisualFilterConfig> ofs = src.getFilterList();
        if (ofs != null) {
            filters.addAll(ofs);
        }
        // The extra config with id 65548 at blur strength is appended after src's filters; a
        // rejected list is printed and leaves bg's filters unset.
        filters.add(new VisualFilterConfig(65548, blur));
        try {
            bg.changeFilterList(filters);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }
}
