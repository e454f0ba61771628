/*
 * Static helpers for a video editing engine, used in roughly three groups. initCore must run
 * first: it sets the shared preferences field that isWithinCachedTime and recordCurrentTime depend
 * on, prepares the storage directories, and optionally extracts a zip into the plugin directory
 * before native initialisation. The sizing helpers (fixOutputSize, fitSceneSize, applyAspectSize,
 * computeFitRect) work out output dimensions and align them through alignTo. getMediaDuration
 * calls the native media probe and then, if asked, readVideoProfile, which reads the track profile
 * with MediaExtractor. For filters, applyFiltersToImages calls collectFilterParameters once per
 * ImageObject, and that method ends with addEffectFilters; the blend helpers turn alpha into a
 * fade value through toQualityFromRatio.
 */
package timeline;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Range;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.gallery.Util;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.VisualM.FilterParameters;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MattingStrokeObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.UriUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * AlvaZa 内部工具类。
 */
public class VideoCoreUtils {

    /**
     * SharedPreferences 实例，初始化后可用
     */
    public static SharedPreferences preferences;

    /**
     * 初始化：获取 SharedPreferences、初始化存储目录，并按需解压 zip 后调用 NativeLibLoader.init()。
     *
     * @param context      应用上下文
     * @param targetDir    数据目录路径（可为 null）
     * @param extralibZip  要解压的 zip 文件（可为 null）
     * @param skipLoad     为 true 时不调用 NativeLibLoader.init()，仅标记为已初始化
     */
    public static void initCore(Context context, String targetDir, File extralibZip, boolean skipLoad) {
        // A null targetDir is passed on to StoragePaths.initDirs as a null File rather than being
        // replaced here.
        File defaultDataPath = targetDir != null ? new File(targetDir) : null;
        // Until this assignment runs, isWithinCachedTime returns false and recordCurrentTime does
        // nothing, because both check this field for null.
        preferences = context.getSharedPreferences("coreData", Context.MODE_PRIVATE);
        // Directories are initialised before getPluginDir is read below, so the unzip target and
        // the loader path come from this setup.
        StoragePaths.initDirs(context, defaultDataPath);
        if (!skipLoad) {
            if (extralibZip != null && extralibZip.exists()) {
                try {
                    // If extraction throws IOException, the catch still initialises the loader,
                    // with a null directory, so a bad zip does not stop native init. Files already
                    // written before the failure stay on disk.
                    unzip(extralibZip, StoragePaths.getPluginDir());
                    NativeLibLoader.init(context, StoragePaths.getPluginDir());
                } catch (IOException e) {
                    NativeLibLoader.init(context, null);
                }
            } else {
                NativeLibLoader.init(context, null);
            }
        } else {
            // With skipLoad the loader is only flagged as initialised, and nothing is extracted or
            // loaded.
            NativeLibLoader.initialized = true;
        }
    }

    /**
     * 解压文件
     *
     * @param srcZip       被解压的 ZIP 文件
     * @param dstDirectory 目标目录，传 null 时使用 zip 同名目录
     * @throws IOException 解压异常
     */
    public static void unzip(File srcZip, File dstDirectory) throws IOException {
        ZipFile zip = null;
        BufferedOutputStream bufferedOutputStream = null;
        InputStream inputStream = null;
        try {
            // With no destination, the zip path is cut at its last dot, so /data/x/lib.zip
            // extracts into /data/x/lib.
            if (dstDirectory == null) {
                final String absolutePath = srcZip.getAbsolutePath();
                final String newPath = absolutePath.substring(0, absolutePath.lastIndexOf("."));
                dstDirectory = new File(newPath);
            }
            zip = new ZipFile(srcZip);
            Enumeration<? extends ZipEntry> zipList = zip.entries();
            if (zipList == null) {
                return;
            }
            // Each read copies at most this many bytes into the output stream.
            final int bufferSize = 8196;
            // The destination's canonical path is resolved once and reused for the prefix check on
            // every entry.
            String dstDirectoryCanonicalPath = dstDirectory.getCanonicalPath();
            while (zipList.hasMoreElements()) {
                ZipEntry entry = zipList.nextElement();
                final String zipName = entry.getName();
                File f = new File(dstDirectory, zipName);
                // Any entry whose name contains "../" is logged and skipped before a canonical
                // path is computed for it.
                if (zipName.contains("../")) {
                    Log.e("AlvaZaUtils", "unzip:  SecurityException  zipName: " + zipName);
                    continue;
                }
                final String canonicalPath = f.getCanonicalPath();
                // An entry is also skipped when its resolved canonical path does not begin with
                // the destination's canonical path, for example a name that resolves through a
                // link to somewhere else.
                if (!canonicalPath.startsWith(dstDirectoryCanonicalPath)) {
                    Log.e("AlvaZaUtils", "unzip:  SecurityException : " + f.getAbsolutePath()
                            + " canonicalPath:" + canonicalPath + " dstDirCanonicalPath:" + dstDirectoryCanonicalPath);
                    continue;
                }
                final boolean isDirectory = entry.isDirectory();
                if (isDirectory) {
                    // Directory entries go to FileUtils.buildFile with true. File entries go with
                    // false, and the File it returns is the write target.
                    FileUtils.buildFile(f, true);
                } else {
                    final File outputFile = FileUtils.buildFile(f, false);
                    inputStream = zip.getInputStream(entry);
                    // 大小不一致时覆盖
                    if (inputStream.available() != outputFile.length()) {
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
                        int b;
                        byte[] buffer = new byte[bufferSize];
                        // read returns -1 at end of stream, which ends the loop; a count of 0
                        // writes nothing and reads again.
                        while ((b = inputStream.read(buffer, 0, bufferSize)) >= 0) {
                            bufferedOutputStream.write(buffer, 0, b);
                        }
                        // Streams are closed and set to null for each entry, so the finally block
                        // closes only a stream left open by an exception.
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        bufferedOutputStream = null;
                        inputStream.close();
                        inputStream = null;
                    } else {
                        inputStream.close();
                        inputStream = null;
                    }
                }
            }
        } finally {
            // After a failure, the finally block closes whichever input and output streams were
            // open, and then the zip.
            if (inputStream != null) {
                inputStream.close();
            }
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
            if (zip != null) {
                zip.close();
            }
        }
    }

    /**
     * 读取视频文件的编码配置文件（Profile），填充到 VideoConfig 中。
     *
     * @param path 视频文件路径
     * @param conf 要填充 Profile 的 VideoConfig 实例
     */
    public static void readVideoProfile(String path, com.alvaza.models.VideoConfig conf) {
        // The descriptor is opened with the editor's context. If it is null, conf is left
        // unchanged.
        ParcelFileDescriptor fdVideo = UriUtils.getFileDescriptor(
                com.alvaza.internal.editor.EnhanceVideoEditor.getContext(), path);
        if (fdVideo == null) {
            return;
        }

        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(fdVideo.getFileDescriptor());

            int numTracks = extractor.getTrackCount();
            // Every track is examined, so when there is more than one video track, the last one
            // that has a profile sets conf.
            for (int i = 0; i < numTracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    // A video track without KEY_PROFILE leaves conf's profile as it was.
                    if (format.containsKey(MediaFormat.KEY_PROFILE)) {
                        int profile = format.getInteger(MediaFormat.KEY_PROFILE);
                        // Raw profile 8 maps to 3, 2 maps to 2, and 1 or any other value maps to
                        // 1.
                        if (profile == 8) {
                            conf.setProfile(3);
                        } else if (profile == 2) {
                            conf.setProfile(2);
                        } else if (profile == 1) {
                            conf.setProfile(1);
                        } else {
                            conf.setProfile(1);
                        }
                    }
                } else if (mime.startsWith("audio/")) {
                }
            }
        } catch (RuntimeException | IOException e) {
            // Runtime and I/O failures are only printed, so conf keeps any profile set before the
            // failure; the finally block always releases the extractor and the descriptor.
            e.printStackTrace();
        } finally {
            if (extractor != null) {
                extractor.release();
            }
            Util.closeSilently(fdVideo);
        }
    }

    // ==================== 滤镜工具 ====================

    /**
     * 将视觉滤镜效果信息添加到滤镜参数列表。
     *
     * @param mEffectInfos EffectInfo 列表
     * @param op           滤镜参数列表（输出参数）
     */
    public static void addEffectFilters(List<EffectInfo> mEffectInfos,
                                         List<VisualM.FilterParameters> op) {
        // mEffectInfos must be non-null; each entry adds one or more parameters to op, in list
        // order.
        int size = mEffectInfos.size();
        for (int i = 0; i < size; i++) {
            EffectInfo effectInfo = mEffectInfos.get(i);
            // Entries with filter id -1 add nothing at all, not even a placeholder.
            if (effectInfo.getFilterId() == -1) {
                continue;
            }
            // A usable range needs start < end and end > 0; for example start 2000 and end 1000
            // fails this test.
            if (effectInfo.getStartTime() < effectInfo.getEndTime()
                    && effectInfo.getEndTime() > 0) {
                List<EffectKeyFrame> keyFrame = effectInfo.getKeyFrames();
                if (keyFrame == null || keyFrame.isEmpty()) {
                    // Without keyframes, the effect builds one parameter set on its own.
                    op.add(effectInfo.build());
                } else {
                    // Keyframes are expanded over the effect's length; for example start 1000 and
                    // end 4000 passes 3000.
                    List<FilterParameters> list = EffectKeyFrameUtils.buildFilterParameters(
                            effectInfo.getFilterId(), keyFrame,
                            effectInfo.getEndTime() - effectInfo.getStartTime());
                    op.addAll(list);
                }
            } else {
                // An invalid range still adds an entry that carries only the filter type, with
                // timeline range 0 to 0.
                VisualM.FilterParameters fp = new VisualM.FilterParameters();
                fp.filterType = effectInfo.getFilterId();
                fp.setTimelineRange(0, 0);
                op.add(fp);
            }
        }
    }

    /**
     * 判断原生层返回码：不小于 RESULT_SUCCESS，或为 -2/-401/-4/-9/-7/-10/-11 及导出取消时返回 true。
     */
    public static boolean isFailureCode(int ret) {
        // Returns true for any value at or above RESULT_SUCCESS, for each listed negative code and
        // for the export-cancel value; every other value gives false.
        return ret >= BaseVirtual.RESULT_SUCCESS || ret == -2 || ret == -401
                || ret == -4 || ret == -9 || ret == -7
                || ret == -10 || ret == -11 || ret == BaseVirtual.WHAT_EXPORT_CANCEL;
    }

    /**
     * 修正输出尺寸：根据编码器支持的宽高范围与像素上限判断走硬编还是软编，并按对应规则对齐。
     *
     * @param size        要修正的尺寸（原地修改）
     * @param h264Support 为 true 时硬编宽度按 specAlign 对齐，否则按 2 对齐
     * @param mimeType    MIME 类型
     * @param specAlign   宽度对齐值
     * @return 是否使用软件编码（true=SW, false=HW）
     */
    public static boolean fixOutputSize(BaseVirtual.Size size, boolean h264Support,
                                         String mimeType, int specAlign) {
        MediaCodecInfo.VideoCapabilities capabilities = VideoConfig.getEncoderVideoCapabilities(mimeType);
        // These defaults apply when no capabilities are found: 176 by 176 minimum, and at most
        // 1280*720 = 921600 pixels.
        int minWidth = 176, minHeight = 176, maxPixel = 1280 * 720;
        if (capabilities != null) {
            Range<Integer> widths = capabilities.getSupportedWidths();
            Range<Integer> heights = capabilities.getSupportedHeights();
            LogUtil.d("AlvaZaUtils", "fixOutputSize," + h264Support + " Support range: "
                    + widths + "*" + heights + " src:" + size + " ,mimeType: " + mimeType);
            try {
                minWidth = widths.getLower();
                minHeight = heights.getLower();
                // The larger supported edge is capped at 7680, and the pixel limit approximates a
                // 16:9 frame with integer division first; an upper edge of 4096 gives 4096/16*9 =
                // 2304, so the limit is 2304*4096 = 9437184.
                final int maxWHS = Math.min(7680,
                        Math.max(widths.getUpper(), heights.getUpper()));
                maxPixel = (maxWHS / 16 * 9) * maxWHS;
            } catch (RuntimeException ignored) {
                // 取不到范围时沿用已得到的值
            }
        }

        boolean useSW;
        // Software encoding is chosen when either side is below its minimum or the area is over
        // the limit; with the defaults, 1920x1080 = 2073600 pixels exceeds 921600, so it goes to
        // software.
        if (size.width < minWidth || size.height < minHeight
                || size.height * size.width > maxPixel) {
            useSW = true;
        } else {
            useSW = false;
        }
        // The width uses specAlign only for hardware encoding with h264Support; otherwise it
        // aligns to 2. The height always aligns to 2. Alignment runs after the decision, so the
        // aligned size is not checked against the limits again.
        size.width = alignTo(size.width, useSW ? 2 : (h264Support ? specAlign : 2));
        size.height = alignTo(size.height, 2);
        if (useSW) {
            LogUtil.w("AlvaZaUtils", "fixOutputSize, SW , " + size);
        } else {
            LogUtil.i("AlvaZaUtils", "fixOutputSize, HW , " + size);
        }
        return useSW;
    }

    /**
     * 判断某个时间戳（毫秒）是否早于或等于 SharedPreferences 中保存的记录时间。
     *
     * @param key  SharedPreferences key
     * @param time 要检测的时间戳（毫秒）
     */
    public static boolean isWithinCachedTime(String key, long time) {
        // A missing key reads as 0, so with no record any time of 0 or less returns true and any
        // positive time returns false.
        return preferences != null && time <= preferences.getLong(key, 0);
    }

    /**
     * 获取设备和 SDK 基础信息。
     */
    public static String getDeviceInfo() {
        return " model:" + Build.MODEL
                + "  manufacturer:" + Build.MANUFACTURER
                + " sdk: " + Build.VERSION.SDK_INT
                + " release:" + Build.VERSION.RELEASE
                + " , " + CoreHelper.getVersion();
    }

    /**
     * 将当前系统时间记录到 SharedPreferences。
     *
     * @param tag SharedPreferences key
     */
    public static void recordCurrentTime(String tag) {
        // Does nothing before initCore; commit writes the value synchronously before returning.
        if (preferences == null) return;
        SharedPreferences.Editor edit = preferences.edit();
        if (edit != null) {
            edit.putLong(tag, System.currentTimeMillis());
            edit.commit();
        }
    }

    /**
     * 内部转发到 StoragePaths.getAeDir()。
     */
    public static String getDataPath() {
        return StoragePaths.getAeDir();
    }

    /**
     * 内部转发到 StoragePaths.getMvDir()。
     */
    public static String getSdcardPath() {
        return StoragePaths.getMvDir();
    }

    /**
     * 获取引擎版本号。
     */
    public static int getVersionCode() {
        return EnhanceVideoEditor.getVersionCode();
    }

    /**
     * 获取引擎版本名称。
     */
    public static String getVersionName() {
        return EnhanceVideoEditor.getVersionName();
    }

    /**
     * 获取路径工具实例。
     */
    public static EditorUtils.IPathUtils getPathUtils() {
        // Returns the static instance declared below, which is created when the class loads.
        return pathUtils;
    }

    /**
     * 路径工具实现，各路径转发到 StoragePaths。
     */
    public static EditorUtils.IPathUtils pathUtils = new EditorUtils.IPathUtils() {
        @Override
        public String getAssetsPath() {
            return StoragePaths.getAssetDir();
        }

        @Override
        public String getFileLogPath() {
            return StoragePaths.getLogDir();
        }

        @Override
        public String getTempFileNameForSdcard(String folder, String prefix) {
            return StoragePaths.getTempTimestampedPath(folder, prefix);
        }

        @Override
        public String getTempPath() {
            return StoragePaths.getTempDir();
        }
    };

    /**
     * 内部转发到 StoragePaths.getStorageDir()。
     */
    public static String getStoragePath() {
        // Reads the static StoragePaths.rootDir field directly rather than calling a getter.
        return StoragePaths.rootDir;
    }

    /**
     * 检测当前设备是否为 HarmonyOS（鸿蒙）系统。
     */
    public static boolean isHarmonyOs() {
        try {
            // Reflection is used so the class can be absent; any exception, including a missing
            // class or method, gives false.
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = clz.getMethod("getOsBrand");
            ClassLoader current = clz.getClassLoader();
            // The brand is read only when the class came from a loader with no parent, and it must
            // equal "harmony" exactly, case included.
            if (current != null && current.getParent() == null) {
                String result = (String) getOsBrand.invoke(clz);
                return "harmony".equals(result);
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将 float 值向下舍入到指定小数位数。
     *
     * @param v     输入值
     * @param scale 保留位数
     * @return 舍入后的值；v 为 NaN 时原样返回，出现异常时返回 0.01f
     */
    public static float roundToScale(float v, int scale) {
        float result;
        // NaN is returned before BigDecimal, because new BigDecimal(NaN) throws
        // NumberFormatException; an infinite value throws the same way and ends up as 0.01f in the
        // catch.
        if (Float.isNaN(v)) {
            result = v;
        } else {
            try {
                // The float is widened to its exact binary value, so 0.29f (stored as about
                // 0.2899999916) floors to 0.28 at scale 2. ROUND_FLOOR rounds toward negative
                // infinity, so -1.231 becomes -1.24.
                BigDecimal bd = new BigDecimal(v);
                bd = bd.setScale(scale, BigDecimal.ROUND_FLOOR);
                result = bd.floatValue();
            } catch (Exception e) {
                result = 0.01f;
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取媒体文件时长及视频编码配置，填充到 VideoConfig 中。
     *
     * @param path           文件路径
     * @param conf           视频编码配置（可为 null）
     * @param withAudioInfo  是否同时读取音频信息
     * @param withProfile    是否同时读取编码 Profile
     * @return 时长（秒）；原生返回值不大于 0 时原样返回
     */
    public static float getMediaDuration(String path, VideoConfig conf,
                                          boolean withAudioInfo, boolean withProfile) {
        // A one-element array serves as an out-parameter through which the native call returns its
        // description text.
        String[] descriptions = new String[1];
        VideoConfiguration vd = null;
        AudioConfiguration audioConfig = null;
        // With conf null, vd and audioConfig both stay null and the native call runs without
        // configuration objects.
        if (conf != null) {
            vd = conf.getVideoConfiguration();
            if (withAudioInfo) {
                audioConfig = conf.getAudioConfiguration();
                // A fresh AudioConfiguration is created when conf has none, so the native call
                // always has an object to fill when audio info is requested.
                if (audioConfig == null) {
                    audioConfig = new AudioConfiguration();
                }
            }
        }
        int duration = EnhanceVideoEditor.getMediaInfo(path, vd, audioConfig,
                descriptions, withAudioInfo);

        if (conf != null) {
            conf.setVideoDescription(descriptions[0]);
        }
        // The audio values filled in by the native call are copied back into conf here, which is
        // only reached when conf was non-null.
        if (withAudioInfo && audioConfig != null) {
            conf.setAudioEncodingParameters(audioConfig.getNumChannels(),
                    audioConfig.getInSamplerate(), audioConfig.getBitrate());
        }
        if (withProfile) {
            readVideoProfile(path, conf);
        }
        // Positive values are divided by 1000, so 2500 gives 2.5f; zero and negative results are
        // returned unchanged as floats.
        return duration > 0 ? duration / 1000f : duration;
    }

    /**
     * 根据场景列表计算视频输出尺寸（以 size 的短边为基准，默认 540，长边不超过 16:9），并进行对齐。
     *
     * @param scenes       场景列表，用于探测主素材比例
     * @param aspectRatio  指定宽高比；不大于 0 时自动探测
     * @param size         输出 Size 实例（原地填充）
     * @param h264Support  为 true 时宽度按 alignSpec 对齐，否则按 2 对齐
     * @param alignSpec    宽度对齐值
     * @return 指定的宽高比或探测到的素材宽高比
     */
    public static float fitSceneSize(List<Scene> scenes, float aspectRatio, BaseVirtual.Size size,
                                      boolean h264Support, int alignSpec) {
        boolean portrait = false;
        float videoAspectRatio = 1.f;
        // The short edge comes from size.min() when positive, otherwise it is 540.
        int minEdge = size.min() > 0 ? size.min() : 540;
        float aspectRatioDelta = aspectRatio;
        float resultRatio = aspectRatio;
        // Written as !(x > 0) so that a NaN ratio also triggers detection, along with zero and
        // negative values.
        if (!(aspectRatioDelta > 0)) {
            // The first scene with any media decides the ratio from its first item. If no scene
            // has media, the working ratio stays 1.0 and the returned ratio stays the aspectRatio
            // passed in.
            for (Scene scene : scenes) {
                if (!scene.getAllMedia().isEmpty()) {
                    MediaObject mainMediaObject = scene.getAllMedia().get(0);
                    // A non-zero show angle uses raw width over height, inverted when
                    // checkIsLandRotate is true; otherwise an angle of 90 or 270 swaps the two
                    // sides.
                    if (mainMediaObject.getShowAngle() != 0) {
                        videoAspectRatio = (float) mainMediaObject.getWidth()
                                / mainMediaObject.getHeight();
                        if (mainMediaObject.checkIsLandRotate()) {
                            videoAspectRatio = 1.0f / videoAspectRatio;
                        }
                    } else if (mainMediaObject.getAngle() == 90 || mainMediaObject.getAngle() == 270) {
                        videoAspectRatio = mainMediaObject.getHeight() / (float) mainMediaObject.getWidth();
                    } else {
                        videoAspectRatio = mainMediaObject.getWidth() / (float) mainMediaObject.getHeight();
                    }
                    resultRatio = videoAspectRatio;
                    break;
                }
            }
            aspectRatioDelta = videoAspectRatio;
        }

        int baseHeight = 0, baseWidth = 0;
        // The base height is the aligned short edge and the base width is floor(height*16/9); a
        // base height of 540 gives a base width of 960.
        baseHeight = alignTo(minEdge, !h264Support ? 2 : alignSpec);
        baseWidth = (int) Math.floor(baseHeight * 16f / 9);
        if (aspectRatioDelta < 1) {
            portrait = true;
        }
        // Portrait ratios are inverted to be at least 1, so one set of branches handles both
        // orientations and the two values are swapped when set.
        if (portrait) {
            aspectRatioDelta = 1.f / aspectRatioDelta;
        }
        // Below 16:9, the long side is round(base*ratio), capped at the base width: 4:3 with base
        // 540 gives set(720, 540), and the portrait 3:4 gives set(540, 720).
        if (aspectRatioDelta < 16f / 9) {
            int w = Math.round(baseHeight * aspectRatioDelta);
            w = Math.min(w, baseWidth);
            if (portrait) {
                size.set(baseHeight, w);
            } else {
                size.set(w, baseHeight);
            }
        } else {
            // At 16:9 or wider, the long side stays at the base width and the short side shrinks:
            // a ratio of 2.0 gives round(960/2) = 480, so set(960, 480).
            int h = Math.round(baseWidth / aspectRatioDelta);
            if (portrait) {
                size.set(h, baseWidth);
            } else {
                size.set(baseWidth, h);
            }
        }
        // The width uses alignSpec only with h264Support; the height always aligns to 2, matching
        // fixOutputSize.
        size.width = alignTo(size.width, !h264Support ? 2 : alignSpec);
        size.height = alignTo(size.height, 2);
        return resultRatio;
    }

    /**
     * 将比例转换为整数（100 - f * 100，最小为 0）。
     *
     * @param f 比例，如 0.5 → 50
     */
    public static int toQualityFromRatio(float f) {
        // The cast truncates toward zero and only the lower bound is clamped: 0.25 gives 75, 1.2
        // gives 0, 0 gives 100, and -0.5 gives 150.
        return Math.max(0, (int) (100 - f * 100));
    }

    /**
     * 按指定对齐值对齐。
     * 内部转发到 MiscUtils.alignValue()。
     */
    public static int alignTo(int num, int quality) {
        return MiscUtils.alignValue(num, quality);
    }

    /**
     * 根据编码格式、宽高判断可否使用高帧率（120fps）编码。
     *
     * @param codecType 编码类型：2=HEVC，其余为 AVC
     * @param width     输出宽度
     * @param height    输出高度
     * @return 可用时返回 120，否则返回 0
     */
    public static int getMaxFrameRate(int codecType, int width, int height) {
        // Codec type 2 queries HEVC, and any other value queries AVC.
        int maxWH = getMaxEncoderSize(codecType == 2 ? MediaFormat.MIMETYPE_VIDEO_HEVC
                : MediaFormat.MIMETYPE_VIDEO_AVC);
        // A maximum edge above 4096 allows 120 up to 3840*2160 pixels, and 1920 to 4096 allows it
        // up to 1920*1088. A maximum of exactly 4096 is in the lower tier, so 3840x2160 then gets
        // 0.
        if (maxWH > 4096) {
            if (width * height <= 3840 * 2160) {
                return 120;
            }
        } else if (maxWH >= 1920) {
            if (width * height <= 1920 * 1088) {
                return 120;
            }
        }
        return 0;
    }

    /**
     * 获取硬件编码器支持的最大单边分辨率（不超过 7680）。无支持信息时返回 0。
     *
     * @param mimeType MediaCodec MIME 类型
     */
    public static int getMaxEncoderSize(String mimeType) {
        MediaCodecInfo.VideoCapabilities capabilities =
                VideoConfig.getEncoderVideoCapabilities(mimeType);
        if (capabilities != null) {
            Range<Integer> widths = capabilities.getSupportedWidths();
            Range<Integer> heights = capabilities.getSupportedHeights();
            try {
                // The larger supported edge is capped at 7680; a failed range lookup returns 0,
                // the same as having no capabilities.
                return Math.min(7680, Math.max(widths.getUpper(), heights.getUpper()));
            } catch (RuntimeException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * 将 View 绘制为 Bitmap。
     *
     * @param mView 要捕获的 View
     * @return 位图（ARGB_8888），需调用方负责回收
     */
    public static Bitmap captureViewBitmap(View mView) {
        int w = mView.getWidth();
        int h = mView.getHeight();
        // Uses the view's current size; a width or height of 0 makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // The view is laid out again at its own size at the origin before it is drawn onto the
        // canvas.
        mView.layout(0, 0, w, h);
        mView.draw(c);
        return b;
    }

    /**
     * 将归一化坐标（[0,1]，左上为原点）换算到绝对 Rect 坐标系。
     *
     * @param point  [0,1] 范围的归一化坐标
     * @param region 目标区域 Rect（left/top 为偏移，width/height 为范围）
     * @return 换算后的绝对坐标
     */
    public static PointF mapPointToRect(PointF point, Rect region) {
        PointF re = null;
        // A null point or region returns null. Point (0.5, 0.25) in Rect(100, 200, 500, 600) maps
        // to (300, 300).
        if (point != null && region != null) {
            re = new PointF(region.left + point.x * region.width(),
                    region.top + point.y * region.height());
        }
        return re;
    }

    /**
     * 根据比例和参考 Rect 构建 Rect。
     * 内部转发到 MiscUtils.buildSize()。
     *
     * @param percent 比例
     * @param from    参考 Rect
     * @return 计算得到的 Rect
     */
    public static Rect buildRect(float percent, Rect from) {
        return com.alvaza.utils.MiscUtils.buildSize(percent, from);
    }

    /**
     * 将 RectF 从归一化坐标系映射到 Rect 绝对坐标系。
     *
     * @param normalizedRectF 归一化 RectF（[0,1] 范围）
     * @param targetRect      目标绝对坐标 Rect
     */
    public static void mapRectToRect(RectF normalizedRectF, Rect targetRect) {
        // The RectF is overwritten in place, and a null argument leaves it unchanged; left 0.5 in
        // a Rect with left 100 and width 400 becomes 300.
        if (normalizedRectF != null && targetRect != null) {
            final float tw = targetRect.width();
            final float th = targetRect.height();
            final float l = targetRect.left + tw * normalizedRectF.left;
            final float t = targetRect.top + th * normalizedRectF.top;
            final float r = targetRect.left + tw * normalizedRectF.right;
            final float b = targetRect.top + th * normalizedRectF.bottom;
            normalizedRectF.set(l, t, r, b);
        }
    }

    /**
     * 将 View 测量布局后转为图片并保存到指定路径。
     *
     * @param mView 要截图的 View
     * @param file  保存路径
     */
    public static void saveViewAsImage(View mView, String file) {
        // UNSPECIFIED specs let the view report its own preferred size, which then becomes its
        // layout bounds and the bitmap size.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mView.measure(w, h);
        mView.layout(0, 0, mView.getMeasuredWidth(), mView.getMeasuredHeight());
        Bitmap b = captureViewBitmap(mView);
        try {
            // Save failures are only printed, so the caller gets no failure signal. The bitmap is
            // recycled either way, after the save attempt.
            BitmapUtils.saveBitmapToFile(b, true, 100, file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mView.destroyDrawingCache();
        b.recycle();
    }

    /**
     * 根据 URI 查询并返回文件路径。
     *
     * @param context         上下文
     * @param externalContent 外部内容 URI
     * @param selection       查询条件
     * @param selectionArgs   查询参数
     * @return 文件路径，找不到返回 null
     */
    public static String getFilePathFromUri(Context context, Uri externalContent,
                                             String selection, String[] selectionArgs) {
        String path = null;
        String[] projection = {MediaStore.Files.FileColumns.DATA};
        Cursor cursor = null;
        try {
            // Exceptions from the query propagate to the caller; the finally block still closes
            // the cursor.
            cursor = context.getContentResolver().query(externalContent, projection,
                    selection, selectionArgs, null);
            // Only the first matching row is read, and an empty result returns null.
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the DATA column is missing from the cursor.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                path = cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 删除以 watermark_ 和 sub_ 为前缀的文件。
     */
    public static void clearOverlayCaches() {
        // Deletion is done by StoragePaths.deleteFilesWithPrefix, once for each prefix.
        StoragePaths.deleteFilesWithPrefix("watermark_");
        StoragePaths.deleteFilesWithPrefix("sub_");
    }

    /**
     * 宽或高为 0 时按宽高比和短边计算尺寸，aspectMode 为 true 时再进行对齐。
     *
     * @param mediaAspectRatio 素材宽高比
     * @param aspectMode       是否对齐
     * @param size             要填充的 Size
     * @param encodeAlign      宽度对齐值
     */
    public static void applyAspectSize(float mediaAspectRatio, boolean aspectMode,
                                        BaseVirtual.Size size, int encodeAlign) {
        // Only a size with a zero side is filled in; a size with both sides set is left unchanged.
        if (size.width == 0 || size.height == 0) {
            // A ratio of 1 or more keeps the short edge as the height and truncates the width: 720
            // and 1.5 give 1080x720, while 0.75 gives 720x960.
            if (mediaAspectRatio >= 1.f) {
                int shortEdge = size.min();
                size.height = shortEdge;
                size.width = (int) (shortEdge * mediaAspectRatio);
            } else {
                int shortEdge = size.min();
                size.height = (int) (shortEdge / mediaAspectRatio);
                size.width = shortEdge;
            }
            if (aspectMode) {
                // This line runs only when aspectMode is true, so the width always uses
                // encodeAlign here and the height aligns to 2.
                size.width = alignTo(size.width, !aspectMode ? 2 : encodeAlign);
                size.height = alignTo(size.height, 2);
            }
        }
    }

    /**
     * 根据透明度设置融合模式与淡入淡出。
     *
     * @param alpha     透明度
     * @param isBlend   原始融合开关
     * @param imgObject 目标 ImageObject
     */
    public static void applyBlendSettings(float alpha, boolean isBlend, ImageObject imgObject) {
        // Alpha below 1 forces blending on; otherwise the caller's flag is kept. One-mode is set
        // to true in every case.
        if (alpha < 1.f) {
            imgObject.setBlendEnabled(true);
        } else {
            imgObject.setBlendEnabled(isBlend);
        }
        setFadeFromAlpha(imgObject, alpha);
        imgObject.setBlendOneMode(true);
    }

    /**
     * 根据最大尺寸限制（限定在 176~3840）等比缩放，计算显示尺寸。
     *
     * @param width    原始宽度
     * @param height   原始高度
     * @param dst      输出 Rect
     * @param maxSize  最大尺寸
     */
    public static void computeFitRect(int width, int height, Rect dst, int maxSize) {
        if (dst == null) return;

        // maxSize is clamped to the range 176 to 3840, so a request of 100 becomes 176.
        final int dstMaxSize = Math.min(3840, maxSize);
        final int mMinLength = 176;

        maxSize = Math.max(mMinLength, dstMaxSize);
        // A source that already fits is returned at its own size, with no alignment.
        if (width <= maxSize && height <= maxSize) {
            dst.set(0, 0, width, height);
            return;
        }
        // The longer side becomes maxSize and the other side is scaled and truncated; 1920x1080
        // with maxSize 1280 gives 1280x720 before alignment to 2.
        float scale = maxSize / (Math.max(width, height) + .0f);
        int w, h;
        if (width >= height) {
            w = maxSize;
            h = (int) (scale * height);
        } else {
            h = maxSize;
            w = (int) (scale * width);
        }
        w = alignTo(w, 2);
        h = alignTo(h, 2);
        dst.set(0, 0, w, h);
    }

    /**
     * 按目标宽高比计算显示尺寸。
     *
     * @param width    原始宽度
     * @param height   原始高度
     * @param dst      输出 Rect
     * @param maxSide  目标宽度
     * @param minSide  目标高度
     */
    public static void computeCropRect(int width, int height, Rect dst, int maxSide, int minSide) {
        if (dst == null) return;

        // Both branches give about maxSide by minSide; the comparison only decides which edge is
        // recomputed from the float ratio and truncated.
        float aspectRatio = maxSide / (minSide + .0f);
        float ar = width / (height + 0.f);
        if (ar > aspectRatio) {
            dst.set(0, 0, (int) (minSide * aspectRatio), minSide);
        } else {
            dst.set(0, 0, maxSide, (int) (maxSide / aspectRatio));
        }
    }

    /**
     * 根据透明度设置淡入淡出。
     *
     * @param visual 目标 VisualM
     * @param mAlpha 透明度
     */
    public static void setFadeFromAlpha(com.alvaza.internal.editor.modal.VisualM visual,
                                         float mAlpha) {
        // The fade value is 100 minus alpha percent: alpha 0.25 gives setFadeInOutMax(-1, -1, 75).
        int alpha = toQualityFromRatio(mAlpha);
        visual.setFadeInOutMax(-1, -1, alpha);
    }

    // ==================== 滤镜/融合辅助 ====================

    /**
     * 将媒体对象上所有滤镜参数收集到列表中。
     *
     * @param mediaObject       媒体对象
     * @param disAspectRatio    用于判断是否添加羽化的比例值
     * @param imgObject         目标 ImageObject
     * @param filterParameters  要填充的滤镜参数列表
     */
    public static void collectFilterParameters(MediaObject mediaObject, float disAspectRatio,
                                                ImageObject imgObject, List<FilterParameters> filterParameters) {
        // Parameters are added in a fixed order: correction, anti-shake, chroma key, filter list
        // or its default, media-level keyframes, panorama, matting stroke, blur, and effects. That
        // order is the order of the list given to setFilterType.
        VisualFilterConfig.Correction correction = mediaObject.getCorrection();
        if (correction != null) {
            filterParameters.add(correction.build());
        }

        VisualFilterConfig.AntiShake as = mediaObject.getShakeConfig();
        if (as != null) {
            FilterParameters params = as.build();
            // Feathering needs a visible background, KEEP_ASPECTRATIO, a display ratio of at least
            // 0.7, the media ratio (floored to 2 places) plus 0.05 below the display ratio, and a
            // global feather that is not NaN. For example, 1.78 against 0.5625 gives 0.61 < 1.78,
            // so feathering is added.
            if (mediaObject.getBackgroundVisible()
                    && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                    && disAspectRatio >= 0.7) {
                float temp = mediaObject.getDisAspectRatio(0);
                float aspect = roundToScale(temp, 2);
                if (aspect + 0.05f < disAspectRatio) {
                    if (!Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                        params.put("feather", CoreHelper.getGlobalFilterFeatherX());
                        // Enabling blend here changes the MediaObject itself, so the setting stays
                        // on it for later images and later calls.
                        mediaObject.setBlendEnabled(true);
                        imgObject.setBlendEnabled(true);
                    }
                }
            }
            filterParameters.add(params);
        }

        VisualFilterConfig.ChromaKey chromaKey = mediaObject.getChromaKey();
        List<VisualFilterConfig> filterList = mediaObject.getFilterList();
        if (chromaKey != null) {
            FilterParameters params = chromaKey.build();
            if (mediaObject.getBackgroundVisible()
                    && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                    && disAspectRatio >= 0.7) {
                float temp = mediaObject.getDisAspectRatio(0);
                float aspect = roundToScale(temp, 2);
                // Unlike anti-shake and panorama, chroma key, plain filters and blur add the
                // global feather only when their own featherX is NaN.
                if (aspect + 0.05f < disAspectRatio && Float.isNaN(chromaKey.getFeatherX())) {
                    if (!Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                        params.put("feather", CoreHelper.getGlobalFilterFeatherX());
                        mediaObject.setBlendEnabled(true);
                        imgObject.setBlendEnabled(true);
                    }
                }
            }
            filterParameters.add(params);
        } else if (filterList == null || filterList.isEmpty()) {
            filterList = new ArrayList<VisualFilterConfig>();
            filterList.add(new VisualFilterConfig(0));
        }
        if (filterList != null) {
            int size = filterList.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfig filterConfig = filterList.get(i);
                List<VisualFilterConfigKeyFrame> keyFrame = filterConfig.getKeyFrames();
                // Keyframed filters are expanded over the media duration and never receive the
                // global feather.
                if (filterConfig.getKeyFrames() == null || filterConfig.getKeyFrames().isEmpty()) {
                    FilterParameters params = filterConfig.build();
                    if (mediaObject.getBackgroundVisible()
                            && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                            && disAspectRatio >= 0.7) {
                        float temp = mediaObject.getDisAspectRatio(0);
                        float aspect = roundToScale(temp, 2);
                        if (aspect + 0.05f < disAspectRatio && Float.isNaN(filterConfig.getFeatherX())) {
                            if (!Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                                params.put("feather", CoreHelper.getGlobalFilterFeatherX());
                                mediaObject.setBlendEnabled(true);
                                imgObject.setBlendEnabled(true);
                            }
                        }
                    }
                    filterParameters.add(params);
                } else {
                    List<FilterParameters> list = FilterKeyFrames.buildFilterParams(keyFrame,
                            mediaObject.getDuration(), filterConfig);
                    filterParameters.addAll(list);
                }

            }
        }

        // Media-level keyframes are built against a fresh VisualFilterConfig(0) rather than any
        // entry in the filter list.
        List<VisualFilterConfigKeyFrame> filterConfigKeyFrame = mediaObject.getFilterConfigKeyFrames();
        if (filterConfigKeyFrame != null && !filterConfigKeyFrame.isEmpty()) {
            List<FilterParameters> list = FilterKeyFrames.buildFilterParams(
                    filterConfigKeyFrame, mediaObject.getDuration(),
                    new VisualFilterConfig(0));
            filterParameters.addAll(list);
        }

        VisualFilterConfig.Panorama panorama = mediaObject.getPanoramaConfig();
        if (panorama != null) {
            FilterParameters params = panorama.build();
            if (mediaObject.getBackgroundVisible()
                    && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                    && disAspectRatio >= 0.7) {
                float temp = mediaObject.getDisAspectRatio(0);
                float aspect = roundToScale(temp, 2);
                if (aspect + 0.05f < disAspectRatio) {
                    if (!Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                        params.put("feather", CoreHelper.getGlobalFilterFeatherX());
                        mediaObject.setBlendEnabled(true);
                        imgObject.setBlendEnabled(true);
                    }
                }
            }
            filterParameters.add(params);
        }

        MattingStrokeObject mattingStrokeObject = mediaObject.getMattingStrokeObject();
        if (mattingStrokeObject != null) {
            // A matting stroke always turns blending on for both objects, and no feather check
            // applies.
            mediaObject.setBlendEnabled(true);
            imgObject.setBlendEnabled(true);
            filterParameters.add(mattingStrokeObject.build());
        }
        VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
        if (blurConfig != null) {
            List<BlurKeyframe> list = blurConfig.getFrameList();
            if (list == null || list.isEmpty()) {
                FilterParameters params = blurConfig.build();
                if (mediaObject.getBackgroundVisible()
                        && mediaObject.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO
                        && disAspectRatio >= 0.7) {
                    float temp = mediaObject.getDisAspectRatio(0);
                    float aspect = roundToScale(temp, 2);
                    if (aspect + 0.05f < disAspectRatio && Float.isNaN(blurConfig.getFeatherX())) {
                        if (!Float.isNaN(CoreHelper.getGlobalFilterFeatherX())) {
                            params.put("feather", CoreHelper.getGlobalFilterFeatherX());
                            mediaObject.setBlendEnabled(true);
                            imgObject.setBlendEnabled(true);
                        }
                    }
                }
                filterParameters.add(params);
            } else {
                // Each keyframe covers a range from its own time to the next keyframe's time, and
                // the last one runs to the media duration; frames at or past the duration are
                // skipped. Frames at 0 and 2000 with a duration of 5000 give ranges 0 to 2000 and
                // 2000 to 5000.
                final int duration = MiscUtils.s2ms(mediaObject.getDuration());
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    BlurKeyframe frame = list.get(i);
                    int start = MiscUtils.s2ms(frame.getAtTime());
                    if (start >= duration) {
                        continue;
                    }
                    BlurKeyframe nextFrame;
                    if (i < size - 1) {
                        nextFrame = list.get(i + 1);
                    } else {
                        // The last frame interpolates toward a frame built from the config's own
                        // center, intensity and inner radius.
                        nextFrame = new BlurKeyframe(blurConfig.getBlurType());
                        nextFrame.setCenterPointF(blurConfig.getCenterPointF())
                                .setIntensity(blurConfig.getIntensity())
                                .setInnerRadius(blurConfig.getInnerRadius());
                    }
                    FilterParameters params = frame.build(nextFrame);
                    int end = i == size - 1 ? duration : MiscUtils
                            .s2ms(nextFrame.getAtTime());
                    params.setTimelineRange(start, end);
                    params.filterType = blurConfig.getId();
                    filterParameters.add(params);
                    if (nextFrame.getAtTime() == duration) {
                        break;
                    }
                }
            }
        }

        // Effects are appended last through addEffectFilters, after skipping any with id -1.
        ArrayList<EffectInfo> mEffectInfos = mediaObject.getEffectInfos();
        if (mEffectInfos != null) {
            addEffectFilters(mEffectInfos, filterParameters);
        }
    }

    /**
     * 将指定媒体对象的滤镜参数应用到 ImageObject 列表。
     */
    public static void applyFilters(MediaObject mediaObject, float disAspectRatio,
                                     List<ImageObject> imageObjectList) {
        // Same as applyFiltersToImages with rebuild false, so only the filter lists are replaced.
        applyFiltersToImages(mediaObject, disAspectRatio, imageObjectList, false);
    }

    /**
     * 将指定媒体对象的滤镜参数应用到 ImageObject 列表。
     *
     * @param mediaObject        数据源
     * @param disAspectRatio     用于判断是否添加羽化的比例值（保留两位小数）
     * @param imageObjectList    目标 ImageObject 列表
     * @param rebuild            设置滤镜完成后是否立即 rebuild
     */
    public static void applyFiltersToImages(MediaObject mediaObject, float disAspectRatio,
                                             List<ImageObject> imageObjectList, boolean rebuild) {
        // A null list or null media object does nothing; null entries in the list are skipped.
        if (imageObjectList == null || mediaObject == null) {
            return;
        }
        int size = imageObjectList.size();
        for (int i = 0; i < size; i++) {
            ImageObject imgObject = imageObjectList.get(i);
            if (imgObject == null) {
                continue;
            }
            // The display ratio is floored to two places, so it is compared with the media ratio,
            // which collectFilterParameters also floors to two places.
            float roundedRatio = roundToScale(disAspectRatio, 2);
            // Objects whose media type is 2 bypass collectFilterParameters. Only the last index passes
            // true for the final flag, so a null last entry means no call gets true.
            if (mediaObject.getInternalObj().getMediaType() == 2) {
                FilterApplier.applyFiltersWithRebuild(mediaObject, imgObject,
                        MiscUtils.s2ms(mediaObject.getDuration()), true, i == size - 1);
                continue;
            }
            // A new list is built for each image, so no two ImageObjects share a parameter list,
            // although blend flags set on the MediaObject carry over.
            List<FilterParameters> filterParameters = new ArrayList<>();
            collectFilterParameters(mediaObject, roundedRatio, imgObject, filterParameters);
            imgObject.setFilterType(filterParameters);
            if (rebuild) {
                // Runs only when rebuild was requested, and passes true only for the last index.
                imgObject.rebuild(i == size - 1);
            }
        }
    }

    /**
     * 根据媒体对象透明度设置 ImageObject 的融合和淡入淡出。
     *
     * @param mediaObject 媒体对象
     * @param imgObject   目标 ImageObject
     */
    public static void applyAlphaBlend(MediaObject mediaObject, ImageObject imgObject) {
        // The MediaObject's alpha and its current blend flag go to applyBlendSettings; that flag
        // may have been turned on earlier by collectFilterParameters.
        applyBlendSettings(mediaObject.getAlpha(), mediaObject.isBlendEnabled(), imgObject);
    }

    /**
     * 根据媒体对象透明度设置分组融合和淡入淡出。
     *
     * @param mediaObject 媒体对象
     * @param group       目标 MGroup
     */
    public static void applyGroupBlend(MediaObject mediaObject,
                                        MGroup group) {
        // Follows the same rule as applyBlendSettings, applied to an MGroup; passing the group to
        // setFadeFromAlpha requires MGroup to be a VisualM.
        float mAlpha = mediaObject.getAlpha();
        if (mAlpha < 1.f) {
            group.setBlendEnabled(true);
        } else {
            group.setBlendEnabled(mediaObject.isBlendEnabled());
        }
        setFadeFromAlpha(group, mAlpha);
        group.setBlendOneMode(true);
    }

    /**
     * 根据内部对象类型，调用 applyFilters 或 applyMaskFilters 将滤镜应用到 VisualM。
     *
     * @param mediaObject   媒体对象
     * @param visualM       目标 VisualM，为 null 时不处理
     * @param rebuild       传给 applyMaskFilters
     * @param needRebuild   传给 applyMaskFilters
     */
    public static void applyMaskFilter(MediaObject mediaObject, VisualM visualM,
                                        boolean rebuild, boolean needRebuild) {
        // A null visualM does nothing; mediaObject and its internal object must be non-null.
        if (visualM != null) {
            // On the media type 2 path, rebuild and needRebuild are not used.
            if (mediaObject.getInternalObj().getMediaType() == 2) {
                FilterApplier.applyFilters(mediaObject, visualM,
                        mediaObject.getInternalObj().getDurationMs());
            } else {
                // This path passes the mask object, the media duration and the internal object's
                // duration in milliseconds, together with both rebuild flags.
                FilterApplier.applyMaskFilters(mediaObject, mediaObject.getMaskObject(),
                        mediaObject.getDuration(), visualM, mediaObject.getInternalObj()
                        .getDurationMs(), rebuild, needRebuild);
            }
        }
    }
}
