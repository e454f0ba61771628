/*
 * Java front end of a native video editing engine: it sets up the native library, turns file paths
 * into M objects, works out output frame sizes, and drives preview, snapshots and export.
 * initialize() must run before the constructor or any probing call, because those check
 * s_bInitialized and use sContext. Each editor keeps its root M objects in mRootMediaObjects and
 * mirrors them to native code through native_addDataSource and native_updateDataSource.
 * onBeforePrepare sizes the frame before native_build, native_buildAsync or native_export runs.
 * Native callbacks come in through postEventFromNative, which either answers at once on the native
 * thread or queues a Message for EventHandler, whose handlerMessage calls the user listeners.
 */
package com.alvaza.internal.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.base.ireader.ExImageReader;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.RenderNode;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.CustomFilter;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaObjectMeasureInterface;
import com.alvaza.internal.editor.modal.MediaObjectRegionInterface;
import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.internal.editor.utils.GraphemeBreakListener;
import com.alvaza.internal.editor.utils.LoadImageMsgListener;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.internal.editor.utils.SystemCapabilitiesChecker;
import com.alvaza.internal.i.model.AudioWavePointInfoImpl;
import com.alvaza.internal.i.model.CustomFilterImpl;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.ExtraDrawFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 编辑器实现类
 */
public final class EnhanceVideoEditor implements EnhanceEditorOrPlayerBase {
    /**
     * Starting value of mMaximumWH, the base edge that onBeforePrepare passes to
     * getMediaObjectOutSize. For landscape output it becomes the width, for portrait output the
     * height.
     */
    static final int DEFAULT_MAXIMUM_WH = 720;
    /**
     * 导出结果:成功
     */
    public static final int RESULT_SUCCESS = 0;
    /**
     * 每一帧全是关键帧
     */
    public static final int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;
    /**
     * 无效参数
     */
    public static final int RESULT_INVALID_PARAM = -4;
    /**
     * 导出取消
     */
    public static final int RESULT_EXPORT_CANCEL = -8;
    public static final int RESULT_CORE_API_CALL_FAILED = -7;// CORE API调用失败
    /**
     * Every RESULT_CORE_ERROR_ code below lies under this value, from -257 down to -281; -257 is
     * this offset minus one.
     */
    private static final int RESULT_CORE_RESULT_OFFSET = -256;
    public static final int RESULT_CORE_ERROR_UNKNOWN = -257;// CORE未知错误
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;// 视频编码器打开失败
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;// 音频编码器打开失败
    public static final int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;// 视频解码器打开失败
    public static final int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;// 音频解码器打开失败
    public static final int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;// 编码视频帧失败
    public static final int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;// 编码音频帧失败
    public static final int RESULT_CORE_ERROR_DECODE_VIDEO = -266;// 解码视频帧失败
    public static final int RESULT_CORE_ERROR_DECODE_AUDIO = -267;// 解码音频帧失败
    public static final int RESULT_CORE_ERROR_WRITE_FRAME = -268;// 写入帧失败
    public static final int RESULT_CORE_ERROR_ALLOC_MEMORY = -269;// 内存分配失败
    public static final int RESULT_CORE_ERROR_INVALID_PARAM = -270;// 无效参数
    public static final int RESULT_CORE_ERROR_NOT_SUPPORT_FORAMT = -271;// 文件格式不支持
    public static final int RESULT_CORE_ERROR_WRITE_FILE = -272;// 写入文件失败
    public static final int RESULT_CORE_ERROR_LOAD_IMAGE = -274;
    public static final int RESULT_CORE_ERROR_LOAD_VIDEO = -275; // 打开指定视频失败
    public static final int RESULT_CORE_ERROR_LOW_DISK = -281;
    private static final String TAG = "AlvaZa(Editor)";
    /**
     * Cache op codes sit in the low byte of the native_opC op word, and the cache mode is shifted
     * left by 8 above them. For example, clearCache(5) sends (5 << 8) | 2 = 1282.
     */
    private static final int CACHE_OP_SET_MAX = 0x1;
    private static final int CACHE_OP_CLEAR = 0x2;

    /**
     * Message kinds 1 to 6 arrive through postEventFromNative, are queued on mEventHandler, and
     * are dispatched by handlerMessage on the handler's looper thread.
     */
    private static final int EDITOR_MSG_NOP = 0;
    private static final int EDITOR_MSG_PREPARED = 1;
    private static final int EDITOR_MSG_PLAYBACK_COMPLETE = 2;
    private static final int EDITOR_MSG_BUFFERING_UPDATE = 3;
    private static final int EDITOR_MSG_SEEK_COMPLETE = 4;
    private static final int EDITOR_MSG_SET_VIDEO_SIZE = 5;
    private static final int EDITOR_MSG_M_STATUS_UPDATED = 6;

    /**
     * Unlike the kinds above, these are answered synchronously inside postEventFromNative, and the
     * return value goes straight back to native code. 500 up to 598 form the custom draw range;
     * 599 is only its exclusive upper bound.
     */
    private static final int EDITOR_MSG_LOAD_VIDEO_INFO = 400;
    private static final int EDITOR_MSG_CUSTOM_DRAW = 500;
    private static final int EDITOR_MSG_CUSTOM_DRAW_REGION = 501;
    private static final int EDITOR_MSG_CUSTOM_DRAW_MAX = 599;
    private static final int EDITOR_MSG_GET_MEDIA_OBJECT = 600;

    /**
     * Op codes for native_customFilter. REGISTER carries a marshalled filter, and UNREGISTER_ALL
     * is sent with a null payload.
     */
    private static final int REGISTER_CUSTOM_FILTER = 0;
    private static final int UNREGISTER_CUSTOM_FILTER = 1;
    private static final int UNREGISTER_ALL_CUSTOM_FILTER = 2;
    /**
     * ERROR goes to OnErrorListener. INFO is either an export lifecycle step (arg1 between 101 and
     * 103) or a general notice for OnInfoListener.
     */
    private static final int EDITOR_MSG_ERROR = 100;
    private static final int EDITOR_MSG_INFO = 200;

    /**
     * arg1 values of an EDITOR_MSG_INFO message that drive the export progress loop in
     * handlerMessage. The inclusive range 101..103 is what separates them from ordinary info
     * codes.
     */
    private static final int MEDIA_INFO_EDITOR_SAVE_START = 101;
    private static final int MEDIA_INFO_EDITOR_SAVE_POST = 102;
    private static final int MEDIA_INFO_EDITOR_SAVING = 103;

    private static final int MEDIA_INFO_UNKNOWN = 1;
    /**
     * {@link OnInfoListener#onInfo} 消息:视频高光
     */
    public static final int MEDIA_INFO_GET_VIDEO_HIGHTLIGHTS = MEDIA_INFO_EDITOR_SAVING + 98;
    /**
     * {@link OnInfoListener#onInfo} 消息:自动重播时重新开始
     *
     * @see #setAutoRepeat(boolean)
     */
    public static final int MEDIA_INFO_RESTART_WHILE_AUTO_REPEAT = MEDIA_INFO_GET_VIDEO_HIGHTLIGHTS + 1;
    /**
     * These two are below EDITOR_MSG_ERROR and are also answered synchronously in
     * postEventFromNative. onExtraDrawFrame's Long, or onEditorAudioDataCallback's null, is
     * returned to native code.
     */
    private static final int EDITOR_EXTRA_DRAW = 99;
    private static final int EDITOR_AUDIO_CALLBACK = 98;
    /**
     * Bits of mFlags. applyExportParam shifts mFlags left by 10 into the native flags word, so
     * they only take effect at the next prepare or export.
     */
    private static final long EDITOR_FLAG_EXTRA_DRAW_ENABLED = 0x1L;

    private static final long EDITOR_FLAG_MINI_GIF_ENABLED = 0x2L;
    /**
     * A what value at or above this is routed to the process-wide listener whose getWhat() equals
     * what minus 1000. For example, what 1003 reaches the listener registered under 3.
     */
    private static final int EDITOR_GLOBAL_MSG_BASE = 1000;
    /**
     * Snapshot session ops for native_getSnapshot: BEGIN (or FAST_FLAG in its place) opens a
     * session, SHOT grabs one frame into a Bitmap, and END closes the session.
     */
    private static final int SNAPSHOT_MODE_BEGIN = 0x0;
    private static final int SNAPSHOT_MODE_SHOT = 0x1;
    private static final int SNAPSHOT_MODE_END = 0x2;
    private static final int SNAPSHOT_FAST_FLAG = 0x4;
    /**
     * Flags for native_build. Snapshot-only preparation sends 1, and 1 | 2 = 3 when snapshot-ex
     * mode is also on.
     */
    private static final int PREPARE_FLAG_SNAPSHOTEX_MODE = 0x2;
    private static final int PREPARE_FLAG_ONLY_SNAPSHOT = SNAPSHOT_MODE_SHOT;

    /**
     * The chosen reverse audio mode is kept in mReverseAudioMode and shifted into bits 8 and up of
     * the export mode word. For example, REVERSE_AUDIO_REVERSE (2) with EXPORT_MODE_REVERSE
     * (ordinal 2) gives (2 << 8) | 2 = 514.
     */
    public static final int REVERSE_AUDIO_NONE = 0;
    public static final int REVERSE_AUDIO_NORMAL = 1;
    public static final int REVERSE_AUDIO_REVERSE = 2;
    /**
     * Feature ids for native_applyFeature. Each call site pairs one id with its own meaning for
     * the flags, int and object arguments.
     */
    private static final int AF_VIDEO_CONFIG_FLAGS = 0x1;
    private static final int AF_AUDIO_CONFIG = 0x2;
    private static final int AF_SW_DECODER_SIZE = 0x3;
    private static final int AF_EXTRA_DRAW_OP = 0x4;
    private static final int AF_BITMAP_PATH = 0x5;
    private static final int AF_AUDIO_CALLBACK = 0x6;// 音频回调
    private static final int AF_EXPORT_USE_IMAGE_READER = 0x8;
    /**
     * Passed to VideoConfiguration.calcMaxInputBufferSize wherever a configuration is filled for
     * decoding: getMediaInfo, loadVideoInfo and reverse export.
     */
    private static final int DEFAULT_MAX_INPUT_BUFFER_SIZE = 1200000;
    private static final int AF_REVERSE_CACHE_SIZE = 0x7;//逆序缓存大小
    /**
     * Set by initialize() to the application context. createMediaObject(String), checkFileExists,
     * loadAudioManagerConfig and export all read it, so initialize() must come first.
     */
    @SuppressLint("StaticFieldLeak") // application context
    private static Context sContext;
    /**
     * Held false while native initialization runs and set true only after it returns. If
     * native_init throws, it stays false and the constructor keeps refusing to build editors.
     */
    private static boolean s_bInitialized = false;
    /**
     * Filters registered from objects, keyed by ids from 512 upward. Both filter maps are static
     * and shared. A new editor pushes their contents to native code once, in
     * doRegisterCustomFilters, so later changes to the maps do not reach editors that already
     * exist.
     */
    private static final SparseArray<CustomFilterImpl> smCustomFilters = new SparseArray<>();//全局使用的滤镜数据
    /**
     * Filters registered from a file path, keyed by ids 256..511. SparseArray keeps keys sorted,
     * so iteration runs in ascending id order.
     */
    private static final SparseArray<CustomFilterImpl> smCustomACVFilters = new SparseArray<>();
    /**
     * Process-wide handlers for native messages, keyed by GlobalMessageListener.getWhat(), as
     * consulted by postEventFromNative.
     */
    private static final SparseArray<GlobalMessageListener> smGlobalMessageList;
    private static String sMediaPlaceHolderPath;

    static {
        // Three built-in global listeners are installed when the class loads. put() replaces any
        // earlier entry with the same what, so if two of them shared a key, the later one would
        // win.
        smGlobalMessageList = new SparseArray<GlobalMessageListener>();

        {
            GlobalMessageListener m = new LoadImageMsgListener();
            smGlobalMessageList.put(m.getWhat(), m);
        }
        {
            GlobalMessageListener m = new GraphemeBreakListener();
            smGlobalMessageList.put(m.getWhat(), m);
        }
        {
            GlobalMessageListener m = SystemCapabilitiesChecker.getInstance();
            smGlobalMessageList.put(m.getWhat(), m);
        }
    }

    /**
     * Holds only root-level M objects. Children of a group are refused by add, and all id lookups
     * (getMediaObjectById, onCustomDraw, onExtraDrawFrame) start here.
     */
    private final MediaObjectArrayList mRootMediaObjects;
    /**
     * Serialises onCustomDraw, so a start/end pair on mRootNode is never interleaved with another.
     */
    private final Object mCustomDrawLock = new Object();
    /**
     * release() calls native_release only when this is non-zero, and EventHandler drops every
     * message while it is zero.
     */
    private long m_lNativeContext;
    /**
     * Bound to the constructing thread's looper, or to the main looper as a fallback. Null after
     * release(), which stops postEventFromNative from queuing anything more.
     */
    private EventHandler mEventHandler;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private FrameExtraDrawListener mFrameExtraDrawListener;
    private EditorMStatusUpdatedListener mStatusUpdatedListener;
    private OnExportListener mOnExportListener;
    private OnSeekCompleteListener mOnSeekCompleteListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    /**
     * Created in the constructor and handed to native_setup. onCustomDraw draws through it, and
     * release() destroys it.
     */
    private RenderNode mRootNode;
    /**
     * Output or preview size. It starts at 640x360 and is overwritten by onBeforePrepare.
     * prepare(AudioConfiguration) and updatePreparedSource use whatever value is current.
     */
    private int m_nOutOrPlaybackWidth = 640;
    private int m_nOutOrPlaybackHeight = 360;
    /**
     * A single configuration reused by every loadVideoInfo call, to avoid allocating one per
     * native request. release() sets it to null.
     */
    private VideoConfiguration m_vcLoadVideoInfo = new VideoConfiguration();
    /**
     * Reused for every extra draw callback. The byte array is reallocated only when the incoming
     * buffer's limit differs from its length.
     */
    private ExtraDrawFrame mExtraDrawFrame;
    private byte[] mExtraDrawBytes;
    private int mFlags;
    /**
     * Taken by export and released when the EDITOR_MSG_INFO/MEDIA_INFO_EDITOR_SAVE_POST message is
     * handled.
     */
    private PowerManager.WakeLock mExportWakeLock;
    /**
     * True between a successful snapshot BEGIN and the matching END. getSnapshot opens the session
     * lazily, and reset() closes it.
     */
    private boolean m_bSnapshotPrepared = false;
    /**
     * Canvas size for custom drawing, as last reported by an EDITOR_MSG_CUSTOM_DRAW_REGION
     * message.
     */
    private int m_nCustomDrawWidth, m_nCustomDrawHeight;
    private int mMaximumWH = DEFAULT_MAXIMUM_WH;
    /**
     * Aspect ratio chosen by the last onBeforePrepare. applyExportParam sends it multiplied by
     * 10000 and truncated, so 16:9 becomes 17777.
     */
    private double mOutputAspect;
    private int mReverseAudioMode;
    private boolean mSnapshotExMode;
    private AudioDataCallbackListener mAudioDataCallbackListener;

    /**
     * The steps run in a fixed order: the root node must exist before setup() hands it to
     * native_setup, and filters can only be registered once native setup has run.
     */
    public EnhanceVideoEditor() {
        if (!s_bInitialized) {
            throw new IllegalStateException("AlvaZa not initialized!");
        }
        mRootMediaObjects = new MediaObjectArrayList();
        mRootNode = RenderNode.createRootNode();
        setup();
        doRegisterCustomFilters();
    }

    /**
     * These overloads fill in false for every flag they omit. The String-only form uses sContext,
     * so it requires initialize() first.
     */
    public static M createMediaObject(Context context, String path) {
        return createMediaObject(context, path, false, false, false);
    }

    public static M createMediaObject(Context context, String path, boolean bAudioPriority) {
        return createMediaObject(context, path, bAudioPriority, false, false);
    }

    public static M createMediaObject(Context context, String path,
                                      boolean bAudioPriority, boolean bParseImageAsVideo) {
        return createMediaObject(context, path, bAudioPriority, bParseImageAsVideo, false);
    }

    public static M createMediaObject(String path) {
        return createMediaObject(sContext, path);
    }

    public static int getMediaInfo(String szFilePath, VideoConfiguration videoConfig,
                                   AudioConfiguration audioConfig) {
        return getMediaInfo(szFilePath, videoConfig, audioConfig, false);
    }

    /**
     * Only MGroup items, and ImageObject items that are also SEO or CustomDrawM, take part in the
     * measurement. If nothing qualifies and aspectRatio is not positive, the result falls back to
     * 16:9.
     */
    public static float getMediaObjectOutSize(List<M> mediaObjects,
                                              float aspectRatio, int maxWH, Size outSize, boolean bAutoAdjustAspectRatio,
                                              boolean bFitSizeWhileSquare) {
        List<MediaObjectMeasureInterface> arr = new ArrayList<MediaObjectMeasureInterface>();
        try {
            for (M o : mediaObjects) {
                if (o instanceof MGroup) {
                    arr.add((MGroup) o);
                    continue;
                }
                if (o instanceof ImageObject) {
                    ImageObject im = (ImageObject) o;
                    if (!(im instanceof SEO ||
                            im instanceof CustomDrawM))
                        continue;
                    arr.add(im);
                }
            }
            return getMediaObjectOutSize(arr, outSize, aspectRatio, maxWH,
                    bAutoAdjustAspectRatio, bFitSizeWhileSquare);
        } finally {
            // Only the temporary list is emptied; the caller's list is left as it was.
            arr.clear();
        }
    }

    /**
     * 注册全局滤镜效果
     *
     * @param filterPath 滤镜路径
     * @return 滤镜标识 ID
     */
    public static int registerCustomFilterGlobal(Context ctx, String filterPath) {
        InputStream is = null;
        int filterId = -1;
        try {
            if (TextUtils.isEmpty(filterPath)) {
                return -1;
            }
            if (filterPath.startsWith("asset:/") && ctx != null) {
                is = ctx.getAssets().open(filterPath.replaceFirst("asset:///", "")
                        .replaceFirst("asset://", ""));
            } else {
                is = new FileInputStream(filterPath);
            }
            // An empty or unreadable source yields -1 and registers nothing. A missing file ends
            // in the FileNotFoundException branch, which also gives -1.
            if (is.available() <= 0) {
                return -1;
            }
            // Path-based filters get the lowest free id from 256 up to 511, so the third one
            // registered gets 258 when none was removed. Once 256 exist, the result is -1.
            // Object filters start at 512, so the two ranges cannot meet.
            final int MAX_ACV_COUNT = 1 << 8;

            // Once 256 path filters are registered this block is skipped and filterId stays -1.
            if (smCustomACVFilters.size() < MAX_ACV_COUNT) {

                filterId = MAX_ACV_COUNT;
                while (smCustomACVFilters.get(filterId) != null) {
                    filterId++;
                }
                final CustomFilterImpl cf = new CustomFilterImpl();

                cf.setId(filterId);
                cf.setFilterResourcePath(1, filterPath);
                smCustomACVFilters.put(filterId, cf);
            }
        } catch (FileNotFoundException e) {
            filterId = -1;
        } catch (IOException e) {
            filterId = -1;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return filterId;
    }

    /**
     * 注册全局滤镜效果
     *
     * @param customFilter 自定义滤镜
     * @return 滤镜标识 ID
     */
    public static int registerCustomFilterGlobal(CustomFilter customFilter) {
        // Only CustomFilterImpl can be registered; anything else gets -1. An id of -1 means
        // unregistered, so a filter that already has an id is returned as-is without being added
        // again. The lowest free id from 512 up is taken, so if 512 and 513 are in use the new
        // filter gets 514.
        if (customFilter instanceof CustomFilterImpl) {
            final CustomFilterImpl cf = (CustomFilterImpl) customFilter;
            if (cf.getId() == -1) {
                int newId = 512;
                while (smCustomFilters.get(newId) != null) {
                    newId++;
                }
                cf.setId(newId);
                smCustomFilters.put(cf.getId(), cf);
            }
            return cf.getId();
        }
        return -1;
    }

    /**
     * The first item only sets the ratio. A later item stops the scan, forcing a square result,
     * when either ratio is exactly 1 or the two differ in orientation. For example, 16:9 followed
     * by 9:16 yields 1, while 16:9 followed by 4:3 continues with sameAspectRatio false.
     * sameAspectRatio reflects only the most recent comparison.
     */
    private static boolean checkMediaObject(MediaObjectMeasureInterface filter,
                                            CheckEntity checkEntity, float defaultAspect) {
        checkEntity.mediaCount++;
        if (checkEntity.outAspectRatio == 0.0f)
            checkEntity.outAspectRatio = filter
                    .getDisAspectRatio(defaultAspect);
        else if (checkEntity.outAspectRatio == 1f
                || filter.getDisAspectRatio(defaultAspect) == 1f
                || (checkEntity.outAspectRatio > 1f && filter
                .getDisAspectRatio(defaultAspect) < 1f)
                || (checkEntity.outAspectRatio < 1f && filter
                .getDisAspectRatio(defaultAspect) > 1f)) {// 不能横竖生成
            checkEntity.outAspectRatio = 1f;
            checkEntity.sameAspectRatio = false;
            return false;
        } else {
            checkEntity.sameAspectRatio = checkEntity.outAspectRatio == filter
                    .getDisAspectRatio(defaultAspect);
        }
        return true;
    }

    /**
     * 判断视频是否全是关键帧
     *
     * @param videoPath 视频路径
     * @return true:全是I帧视频
     */
    public static boolean checkVideoIsAllKeyFrame(String videoPath) {
        // The native check returns 1 for an all-key-frame file; any other result, and an
        // uninitialized engine, give false.
        if (!EnhanceVideoEditor.isInitialized()) {
            Log.w(TAG, "AlvaZa not initialized!");
            return false;
        }
        return native_checkVideoIsAllKeyFrame(videoPath) == 1;
    }

    /**
     * 清空指定模式的缓存
     *
     * @param cacheMode 缓存模式
     * @see #setCacheMaxSize(int, int)
     */
    public static void clearCache(int cacheMode) {
        // Does nothing before initialize(). The cache mode goes in the high bits and CLEAR in the
        // low byte.
        if (s_bInitialized)
            native_opC(((cacheMode << 8) | CACHE_OP_CLEAR));
    }

    /**
     * 创建自定义滤镜对象
     *
     * @return 自定义滤镜对象
     */
    public static CustomFilter createCustomFilter() {
        return new CustomFilterImpl();
    }

    /**
     * 获取所有注册过的滤镜数据信息
     */
    public static List<CustomFilter> getAllRegistedCustomFilters() {
        // Path-registered filters come first, then object-registered ones, each in ascending id.
        // The list is new each time, but its elements are the registered objects themselves.
        ArrayList<CustomFilter> filters = new ArrayList<CustomFilter>();
        int i = 0;
        for (; i < smCustomACVFilters.size(); i++) {
            filters.add(smCustomACVFilters.valueAt(i));
        }
        for (i = 0; i < smCustomFilters.size(); i++) {
            filters.add(smCustomFilters.valueAt(i));
        }
        return filters;
    }

    /**
     * Returns null when the engine is not initialized or the native side produced no data;
     * otherwise it wraps the raw bytes.
     */
    public static AudioWavePointInfo getAudioWavePoint(String audioPath,
                                                       int samperTime, int channel, int count) {
        if (!isInitialized()) {
            Log.w(TAG, "AlvaZa not initialized!");
            return null;
        }
        final byte[] datas = native_getAudioWavePoint(audioPath, samperTime,
                channel, count);
        if (datas != null)
            return new AudioWavePointInfoImpl(datas);
        else
            return null;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getMediaPlaceHolderPath() {
        return sMediaPlaceHolderPath;
    }

    /**
     * 获取当前版本号
     */
    public static int getVersionCode() {
        // The major and minor parts become major×100 + minor×10. For example, "3.2.1" gives 320
        // and "3.12" gives 420. A name with fewer than two parts, or a non-numeric part, gives 0.
        String[] items = getVersionName().split("\\.");
        try {
            if (items.length >= 2)
                return Integer.parseInt(items[0]) * 100
                        + Integer.parseInt(items[1]) * 10;
        } catch (RuntimeException e) {
            // Ignore ...
        }
        return 0;
    }

    /**
     * 获取当前版本信息
     */
    public static String getVersionName() {
        // Op 0 of native_opC answers with the version string. Any other result type gives an empty
        // string, which getVersionCode then turns into 0.
        final Object obj = native_opC(0, 0);
        if (obj instanceof String)
            return obj.toString();
        return "";
    }

    /**
     * 初始化视频系统<br>
     * 1.在应用启动时需要首先进行此操作,最好只进行一次<br>
     * 2.应用包名会加入到初始化信息中 <br>
     *
     * @param context     上下文
     * @param cachesPath  缓存路径
     * @param personal_id 合作方标记
     * @param sdkVersion  合作方sdk标记
     * @param demoVersion 合作方demo标记
     */
    public static void initialize(Context context, String cachesPath,
                                  String personal_id, String sdkVersion, String demoVersion) {
        // The steps run in order: the context is stored, the flag is dropped, renderer natives are
        // set up, the engine is initialised with the info array, ExImageReader is initialised on
        // KitKat and later, and the flag is raised last. Native code receives the array in this
        // order: cache output dir, caches path, sdkVersion, packageName-personal_id, package size
        // info, demoVersion.
        if (context == null)
            throw new IllegalArgumentException("Context invalid.");
        sContext = context.getApplicationContext();

        String outputPath = EditorUtils.getCacheDir(sContext);
        String path = cachesPath;

        String applicationId = sContext.getPackageName() + "-" + personal_id;
        String szPackageSize = EditorUtils.getFormatPackageSizeInfo(sContext);
        s_bInitialized = false;
        SurfaceRenderer.initializeNative();
        final boolean debugging = EditorUtils.getDebuggable();
        String szLogPath = EditorUtils.getFileLogPath();
        native_init(
                debugging, szLogPath,
                new String[]{outputPath, path, sdkVersion, applicationId,
                        szPackageSize, demoVersion}, sContext.getAssets());
        if (CoreUtils.hasKitKat()) {
            ExImageReader.native_init();
        }
        s_bInitialized = true;
    }

    /**
     * 判断vecore是否初始化
     */
    public static boolean isInitialized() {
        return s_bInitialized;
    }

    /**
     * Throws the given Throwable unchanged, checked or not, by casting it through an inferred
     * generic type. The RuntimeException return type lets callers write "throw
     * rethrowUnchecked(t)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception) throws T {
        throw (T) exception;
    }

    /**
     * 创建视频编辑器数据对象<br>
     * 这里会阻塞读取音频和视频信息,所以应在线程中调用
     *
     * @param context   上下文
     * @param videoPath 视频或者音频文件
     * @return 音频或者视频
     */
    public static M createMediaObject(Context context, String videoPath,
                                      boolean bAudioPriority, boolean bParseImageAsVideo,
                                      boolean bForceReadFileIntoMetaDataRetriever) {
        // The branch is chosen by MIME type. Video becomes a VideoObject, or an AudioObject when
        // bAudioPriority is set and the file has audio. Audio becomes an AudioObject. Images are
        // measured from their bitmap bounds and may also be probed for a duration. Any other type,
        // an empty path or an uninitialized engine returns null. Any throwable is rethrown
        // unchanged.
        try {
            if (context == null) {
                context = EnhanceVideoEditor.getContext();
            }
            if (TextUtils.isEmpty(videoPath))
                return null;
            if (!isInitialized()) {
                Log.w(TAG, "AlvaZa not initialized!");
                return null;
            }

            M videoObj = null;

            final String szVideoPath = EditorUtils.getSmartUriPath(context, videoPath);
            String szMime = EditorUtils.getMimeType(szVideoPath);
            if (szMime.contains("video")) {
                final VideoConfiguration vcInfo = new VideoConfiguration();
                int nDuration = getMediaInfo(szVideoPath, vcInfo, null, bForceReadFileIntoMetaDataRetriever);
                if (bAudioPriority && vcInfo.hasAudio()) {
                    videoObj = new AudioObject(szVideoPath, nDuration);
                } else {
                    videoObj = new VideoObject(szVideoPath, nDuration,
                            vcInfo.getVideoWidth(), vcInfo.getVideoHeight(),
                            vcInfo.hasAudio());
                }
            } else if (szMime.contains("audio")) {
                final int nDuration = getMediaInfo(szVideoPath, null, null);
                videoObj = new AudioObject(szVideoPath, nDuration);
            } else if (szMime.contains("image")) {
                // inJustDecodeBounds makes decodeStream fill only outWidth and outHeight without
                // allocating pixels. A decode failure leaves both at their initial values, so the
                // size check below fails.
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                boolean queryOK = false;
                ImageObject imageObject = null;
                boolean bCanConvertToMgif = false;
                if (!szMime.contains("pag")) {
                    {
                        InputStream is = null;
                        try {
                            is = LoadImageMsgListener.getImageStream(context, szVideoPath);
                            BitmapFactory.decodeStream(is, null, bitmapOptions);
                        } catch (IOException e) {//ignore
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {//ignore
                                }
                            }
                        }
                    }

                    // A readable still image gets a zero-duration ImageObject, rotated by its EXIF
                    // angle.
                    if (bitmapOptions.outWidth > 0 && bitmapOptions.outHeight > 0) {
                        queryOK = true;
                        imageObject = new ImageObject(szVideoPath, 0,
                                bitmapOptions.outWidth, bitmapOptions.outHeight);

                        imageObject.setAngle(EditorUtils.getImageExifRotate(
                                context, szVideoPath));
                        // True only for MIME types that contain none of gif, apng, png, webp or
                        // motion. A JPEG, for instance, never gets a duration probe, while a GIF
                        // does.
                        bCanConvertToMgif = !szMime.contains("gif")
                                && !szMime.contains("apng")
                                && !szMime.contains("png")
                                && !szMime.contains("webp")
                                && !szMime.contains("motion");
                        videoObj = imageObject;
                    } else {
                        imageObject = null;
                        videoObj = null;
                    }
                } else {
                    // PAG始终通过媒体信息解析
                    bParseImageAsVideo = false;
                }

                // The duration probe runs unless bParseImageAsVideo is set, and only for images
                // that failed the bounds decode or may carry animation. For example, a decodable
                // JPEG skips it and keeps duration 0, while a decodable GIF with a 2400 ms probe
                // result keeps its ImageObject and gets that intrinsic duration. vcInfo is needed
                // only when there is no ImageObject yet to take the probed size.
                if (!bParseImageAsVideo && (!queryOK || !bCanConvertToMgif)) {
                    final VideoConfiguration vcInfo = queryOK ? null
                            : new VideoConfiguration();
                    final int nDuration = getMediaInfo(szVideoPath, vcInfo,
                            null, true);
                    if (nDuration > 0) {
                        if (imageObject == null) {
                            if (szMime.contains("pag")) {
                                videoObj = imageObject = new PAGObject(szVideoPath, nDuration, vcInfo.getVideoWidth(),
                                        vcInfo.getVideoHeight(), vcInfo.getPAGTextNum(), vcInfo.getPagImageNum());
                            } else {
                                videoObj = imageObject = new ImageObject(szVideoPath,
                                        nDuration, vcInfo.getVideoWidth(),
                                        vcInfo.getVideoHeight());
                                // Only a PNG that the bounds decode could not read, but that has a
                                // duration, is relabelled, so setMime below records it as
                                // animated.
                                if (szMime.contains("png")) {
                                    szMime = "image/motion-png";
                                }
                            }
                        } else {
                            imageObject.setIntrinsicDuration(nDuration);
                        }
                        // Every image that got a positive probed duration is marked STATIC,
                        // whether it was newly built or already existed.
                        imageObject.setAnimationType(VisualM.AnimationType.STATIC);
                    }
                }
            }

            if (videoObj != null)
                videoObj.setMime(szMime);
            return videoObj;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * forceParseIO skips MediaMetadataRetriever and goes straight to the native probe.
     */
    public static int getMediaInfo(String szFilePath,
                                   VideoConfiguration videoConfig, AudioConfiguration audioConfig,
                                   boolean forceParseIO) {
        return getMediaInfo(szFilePath, videoConfig, audioConfig, null, forceParseIO);
    }

    /**
     * 获取视频信息
     *
     * @param szFilePath   视频/音频文件路径
     * @param videoConfig  视频配置信息
     * @param audioConfig  音频配置信息
     * @param extras       额外信息
     * @param forceParseIO 是否跳过MediaMetadataRetriever,直接由内核读取信息
     * @return 时长,0失败
     */
    public static int getMediaInfo(String szFilePath,
                                   VideoConfiguration videoConfig, AudioConfiguration audioConfig,
                                   String[] extras, boolean forceParseIO) {
        // MediaMetadataRetriever is tried first, except for ".ts" files or when forceParseIO is
        // set. The native probe runs only if that yields a duration of zero or less. Any exception
        // returns 0, while a failed probe can return its own non-positive value.
        try {
            szFilePath = EditorUtils.getSmartUriPath(getContext(), szFilePath);
            int nDuration = -1;
            if (!(szFilePath.endsWith(".ts") ||
                    forceParseIO)) {
                nDuration = getVideoInfoByMetadataRetriever(szFilePath,
                        videoConfig);
            }
            if (nDuration <= 0) {
                if (isInitialized()) {
                    if (videoConfig == null)
                        videoConfig = new VideoConfiguration();
                    if (audioConfig == null)
                        audioConfig = new AudioConfiguration();
                    // The audio configuration is marked invalid before probing, so isValid()
                    // afterwards tells whether the native probe found an audio stream in this
                    // particular file; hasAudio is derived from it.
                    audioConfig.setInvalidConfig();
                    nDuration = native_getMediaInfo(szFilePath,
                            videoConfig.getConfiguration(),
                            audioConfig.getConfiguration(),
                            extras);
                    videoConfig.setHasAudio(audioConfig.isValid());
                } else {
                    nDuration = getVideoInfoByMetadataRetriever(szFilePath,
                            videoConfig);
                    Log.w(TAG, "AlvaZa not initialized!");
                }
            }
            // Runs only when a video configuration exists at this point, including one created
            // above for the native probe.
            if (videoConfig != null) {
                videoConfig.calcMaxInputBufferSize(DEFAULT_MAX_INPUT_BUFFER_SIZE);
            }
            return nDuration;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Works in two phases: phase one settles the aspect ratio, phase two derives an even-aligned
     * width and height from baseSizeWH, which becomes the width for landscape and the height for
     * portrait. For example, with ratio 2 and base 720 the size is 720x360. A square ratio gives
     * base×base, or with bFitSizeWhileSquare a side close to the root of 720×405, about 540,
     * before alignment.
     */
    public static float getMediaObjectOutSize(
            List<MediaObjectMeasureInterface> filters, Size outSize,
            float aspectRatio, int baseSizeWH, boolean bAutoAdjustAspectRatio,
            boolean bFitSizeWhileSquare) {

        final CheckEntity checkEntity = new CheckEntity();

        do {// 1.获取比例,并且自动调整到兼容模式
            // A positive caller ratio wins outright. With no usable ratio and no media, 16:9 is
            // used.
            if (!(aspectRatio <= 0f) || filters == null || filters.size() <= 0) {
                checkEntity.outAspectRatio = aspectRatio > 0f ? aspectRatio
                        : 16f / 9f;
                break;
            }

            for (MediaObjectMeasureInterface filter : filters) {
                if (EnhanceVideoEditor.checkMediaObject(filter, checkEntity,
                        aspectRatio)) {
                    continue;
                }
                break;
            }
            // Media of mixed ratios but one orientation are snapped to a standard frame: several
            // landscape items become 16:9, several portrait items 9:16. A single item, or items
            // that all match, keeps its own ratio.
            if (!checkEntity.sameAspectRatio
                    && checkEntity.mediaCount > 1
                    && checkEntity.outAspectRatio != 1) {
                if (checkEntity.outAspectRatio > 1) {
                    checkEntity.outAspectRatio = 16f / 9f;
                } else {
                    checkEntity.outAspectRatio = 9f / 16f;
                }
            }
        } while (false);

        // 根据比例生成宽高

        final int OUT_SIZE_ALIGNED = 16;
        // Widths are aligned to 16 when bAutoAdjustAspectRatio is set (the hardware-encoder flag
        // in onBeforePrepare) and to 2 otherwise. Heights are always aligned to 2.
        final int nWidthAligned = bAutoAdjustAspectRatio ? OUT_SIZE_ALIGNED : 2;
        int nWidth, nHeight;

        if (checkEntity.outAspectRatio >= 1.0f) {
            if (checkEntity.outAspectRatio == 1.0f) {
                if (bFitSizeWhileSquare) {
                    // 正方形边长取16:9画面面积的平方根
                    nWidth = EditorUtils.alignValue(
                            (int) Math.floor(Math.pow(baseSizeWH
                                    * EditorUtils.alignValue(
                                    (int) (baseSizeWH / (16f / 9f)),
                                    2), 0.5)),
                            nWidthAligned);
                } else {
                    nWidth = EditorUtils.alignValue(
                            baseSizeWH, nWidthAligned);
                }
                nHeight = nWidth;
            } else {
                nWidth = EditorUtils.alignValue(baseSizeWH,
                        nWidthAligned);
                nHeight = EditorUtils.alignValue((int) (1.0f
                        * nWidth / checkEntity.outAspectRatio), 2);
            }
        } else {
            // A non-positive ratio that reaches here is replaced by 16:9 after the branch choice,
            // so the height is baseSizeWH and the width comes out larger than it.
            if (checkEntity.outAspectRatio <= 0) {
                checkEntity.outAspectRatio = 16f / 9f;
            }
            nHeight = EditorUtils.alignValue(baseSizeWH, 2);
            nWidth = EditorUtils.alignValue(
                    (int) (1.0f * nHeight * checkEntity.outAspectRatio),
                    nWidthAligned);
        }
        if (outSize != null) {
            outSize.width = nWidth;
            outSize.height = nHeight;
        }

        return checkEntity.outAspectRatio;
    }

    /**
     * The path is resolved to its URI-aware form first, and a native result below zero means
     * failure.
     */
    public static boolean getSnapshot(String videoPath, Bitmap bitmap,
                                      int time, boolean accurate) {
        if (!isInitialized()) {
            Log.w(TAG, "AlvaZa not initialized!");
            return false;
        }
        videoPath = EditorUtils.getSmartUriPath(getContext(), videoPath);
        return native_getSnapshot(videoPath, bitmap, time, accurate) >= 0;
    }

    /**
     * 通过MediaMetadataRetriever读取视频信息
     *
     * @return 时长,失败返回-1
     */
    private static synchronized int getVideoInfoByMetadataRetriever(
            String videoPath, VideoConfiguration videoConfig) {
        int duration = -1;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                final Uri uri = EditorUtils.parseSmartPath(videoPath);
                if (uri != null)
                    retriever.setDataSource(getContext(), uri);
                else
                    retriever.setDataSource(videoPath);
                if (videoConfig != null) {
                    videoConfig.setVideoRotate(Integer.parseInt(retriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
                    final boolean bRotated = (videoConfig.getVideoRotate() % 180) != 0;
                    final int nWidth = Integer.parseInt(retriever
                            .extractMetadata(bRotated ? MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                                    : MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    final int nHeight = Integer.parseInt(retriever
                            .extractMetadata(bRotated ? MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                                    : MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    videoConfig
                            .setHasAudio("yes".equals(retriever
                                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)));
                    videoConfig.setVideoSize(nWidth, nHeight);
                }
                duration = Integer.parseInt(retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                duration = -1;
            } finally {
                retriever.release();
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
        return duration;
    }

    public static native int apng2gif(String szPngPath, String szGifPathl,
                                      int nWidth, int nHeight, int nFPS, int nQuality, String szAttrJson);

    private static native byte[] native_getAudioWavePoint(String audioPath,
                                                          int samperTime, int channel, int count);

    private static native int native_getSnapshot(String videoPath,
                                                 Bitmap bitmap, int time, boolean acquireBest);

    private static native int native_checkVideoIsAllKeyFrame(String videoPath);

    private static native Object native_opC(int op, int... options);

    public static native String native_ce(String szScript, String szExtra,
                                          int cebutr0_cvtcb1_cebca2);

    private static native void native_init(boolean bDebug, String encryptLogPath,
                                           String[] info, Object assets);

    private static native int native_getMediaInfo(String szInfilePath,
                                                  int[] outputVideoConfig, int[] outputAudioConfig, String[] extra);

    private native void native_setup(Object weakRef, Object rootMediaObj);

    /**
     * Single entry point for the AF_ features. The meaning of flags, the int argument and the
     * object depends on the op id.
     */
    private native Object native_applyFeature(int op, int flags, int size_or_offset_y, Object linkedMediaObjectOrVideoConfig);

    private native int native_build(int width, int height, int fps, int flags);

    private native void native_buildAsync(int width, int height, int fps,
                                          int frameOffset, boolean bAutoPlayback);

    private native int native_refresh();

    /**
     * The last argument is the free space at the destination, in MB, from getPathAvailaleSizeMB.
     */
    private native int native_export(String szOutputVideoFilePath,
                                     String outputReverseVideoFilePath, double pathFreeSpaceMB);

    private native int native_getSnapshot(int nOperation, int time,
                                          Bitmap bitmap);

    private native boolean native_isPlaying();

    private native int native_getCurrentPosition();

    private native int native_getDuration();

    private native int native_addDataSource(M mediaObject);

    private native int native_updateDataSource(M oldDataSource,
                                               M newDataSource, M insertAfterDataSource, boolean bNextAudioMix, boolean bPreviousAudioMix);

    private native int native_updateAudioSource(M mediaObject,
                                                int fadeinMS);

    private native void native_pause();

    private native void native_start();

    private native int native_setAutoRepeat(boolean bAutoRepeat);

    private native void native_seekTo(int time,
                                      int seekMode);

    private native void native_stop();

    private native void native_setRenderer(SurfaceRenderer renderer);

    private native void native_release();

    private native void native_reset();

    private native int native_getSavingProgress();

    private native int native_cancelExport();

    private native int native_customFilter(int op, byte[] arrayOfValue);

    private native void native_finalize();

    /**
     * Callbacks are delivered on the constructing thread when it has a looper, otherwise on the
     * main thread. Native code receives only a WeakReference to this editor, so its callbacks do
     * not keep the editor alive.
     */
    private void setup() {
        Looper editorLooper = null;
        if ((editorLooper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, editorLooper);
        } else if ((editorLooper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, editorLooper);
        } else {
            mEventHandler = null;
        }
        native_setup(new WeakReference<EnhanceVideoEditor>(this), mRootNode);
    }

    /**
     * Pushes every global filter into this editor's native side, path filters first. The first
     * exception stops the remaining registrations and is only logged.
     */
    private void doRegisterCustomFilters() {
        try {
            for (int i = 0; i < smCustomACVFilters.size(); i++) {
                native_customFilter(REGISTER_CUSTOM_FILTER, smCustomACVFilters.valueAt(i).marshall());
            }
            for (int i = 0; i < smCustomFilters.size(); i++) {
                native_customFilter(REGISTER_CUSTOM_FILTER, smCustomFilters.valueAt(i).marshall());
            }
        } catch (Exception e) {
            Log.w(TAG, "Register custom filter failed." + e.getMessage());
        }
    }

    /**
     * Clears all filters in this editor's native side only; the static maps are untouched.
     */
    private boolean unregisterCustomFilters() {
        return native_customFilter(UNREGISTER_ALL_CUSTOM_FILTER, null) >= 0;
    }

    /**
     * 取消全局滤镜设置
     *
     * @return 状态查询
     */
    public static boolean unregisterAllGlobalCustomFilters() {
        // Clears only the static maps. Editors that already registered these filters natively keep
        // them.
        smCustomACVFilters.clear();
        smCustomFilters.clear();
        return true;
    }

    /**
     * 取消全局滤镜效果
     *
     * @param nId 滤镜标识 ID
     */
    public static boolean unregisterCustomFilterGlobal(int nId) {
        // Looks in the object-filter map first, then the path map. Resetting the id to -1 lets the
        // same filter be registered again later under a fresh id.
        CustomFilter filter = smCustomFilters.get(nId);
        if (filter != null) {
            ((CustomFilterImpl) filter).setId(-1);
            smCustomFilters.remove(nId);
            return true;
        }
        filter = smCustomACVFilters.get(nId);
        if (filter != null) {
            smCustomACVFilters.remove(nId);
            ((CustomFilterImpl) filter).setId(-1);
            return true;
        }
        return false;
    }

    /**
     * 注册全局消息监听
     *
     * @param listener 监听对象
     * @return 是否成功
     */
    public static boolean registerGlobalMessage(GlobalMessageListener listener) {
        // The first listener for a given what wins; a second one with the same getWhat() is
        // refused.
        if (smGlobalMessageList.get(listener.getWhat()) != null)
            return false;
        smGlobalMessageList.put(listener.getWhat(), listener);
        return true;
    }

    /**
     * 设置缓存的最大个数
     *
     * @param cacheMode    缓存模式
     * @param maxCacheSize 缓存个数
     * @see #clearCache(int)
     */
    public static void setCacheMaxSize(int cacheMode, int maxCacheSize) {
        // For example, mode 5 with a limit of 10 sends op (5 << 8) | 1 = 1281 with option 10.
        // Nothing is sent before initialize().
        if (s_bInitialized)
            native_opC(((cacheMode << 8) | CACHE_OP_SET_MAX),
                    maxCacheSize);
    }

    /**
     * 默认占位资源<br>
     * 导入缺失源占位资源
     *
     * @param szPath 路径
     */
    public static void setMediaPlaceHolderPath(String szPath) {
        EnhanceVideoEditor.sMediaPlaceHolderPath = szPath;
    }

    /**
     * Called from native code. Global messages are tried first and return their listener's result
     * without needing an editor; a global what with no listener falls through. Kinds 400,
     * 500..598, 600, 98 and 99 run synchronously on the calling native thread and return a value.
     * Every other kind, including 599, is queued on mEventHandler and returns null.
     */
    private static Object postEventFromNative(Object editorRef, int what,
                                              int nParam0, int nParam1, Object nParam2) {
        if (what >= EDITOR_GLOBAL_MSG_BASE) {
            GlobalMessageListener listener = smGlobalMessageList
                    .get(what - EDITOR_GLOBAL_MSG_BASE);
            if (listener != null)
                return listener.onHandleMessage(nParam0, nParam1, nParam2);
        }
        // Returns null when the editor has already been garbage-collected.
        final EnhanceVideoEditor editor = (EnhanceVideoEditor) ((WeakReference<?>) editorRef)
                .get();
        if (editor == null)
            return null;
        if (EDITOR_MSG_LOAD_VIDEO_INFO == what) {
            return editor.loadVideoInfo((String) nParam2);
        } else if (what >= EDITOR_MSG_CUSTOM_DRAW
                && what < EDITOR_MSG_CUSTOM_DRAW_MAX) {
            if (what == EDITOR_MSG_CUSTOM_DRAW_REGION) {
                editor.onSetCustomDrawRegion(nParam0, nParam1);
            } else if (what == EDITOR_MSG_CUSTOM_DRAW) {
                editor.onCustomDraw(nParam0, nParam1);
            }
        } else if (EDITOR_MSG_GET_MEDIA_OBJECT == what) {
            return editor.getMediaObjectById(nParam0, nParam1);
        } else if (EDITOR_AUDIO_CALLBACK == what) {
            return editor.onEditorAudioDataCallback(nParam0, nParam1, nParam2);
        } else if (EDITOR_EXTRA_DRAW == what) {
            return editor.onExtraDrawFrame(nParam0, nParam1, nParam2);
        } else if (editor.mEventHandler != null) {
            Message m = editor.mEventHandler.obtainMessage(what, nParam0,
                    nParam1, nParam2);
            editor.mEventHandler.sendMessage(m);
        }
        return null;
    }

    /**
     * 取消注册全局消息监听
     *
     * @param listener 监听对象
     * @return 是否成功
     */
    public static boolean unregisterGlobalMessage(GlobalMessageListener listener) {
        // The listener is matched by getWhat() alone, so a different listener object with the same
        // id removes the registered one.
        if (smGlobalMessageList.get(listener.getWhat()) == null)
            return false;
        smGlobalMessageList.remove(listener.getWhat());
        return true;
    }

    /**
     * Null objects, children of a group and ids already present are refused with only a log line.
     * Otherwise the object enters the Java list first, its rebuild ops are cleared, and the native
     * result decides the return value.
     */
    @Override
    public boolean addDataSource(M obj) {
        if (obj == null) {
            Log.w(TAG, "Data source invlid");
        } else if ((obj instanceof VisualM && ((VisualM) obj)
                .getParentGroup() != null)) {
            Log.w(TAG, "Add Group child source id:" + obj.getId());
        } else if (mRootMediaObjects.getById(obj.getId()) != null) {
            Log.w(TAG, "Duplicate addDataSource id:" + obj.getId());
        } else {
            if (mRootMediaObjects.add(obj)) {
                obj.resetRebuildOps();
                return native_addDataSource(obj) >= 0;
            }
        }
        return false;
    }

    /***
     * 设置导出参数，调用prepareAsync 和 prepare 前有效。
     * @param outVideoConfig 输出视频相关参数
     * @param outAudioConfig 输出音频相关参数
     * @param outputAspect 输出视频的宽高比例
     * @param nAutoDeletePreviewType 导出模式标记
     */
    private void applyExportParam(int[] outVideoConfig, int[] outAudioConfig, double outputAspect, int nAutoDeletePreviewType) {
        // The native flags word packs the export mode in the low bits and mFlags from bit 10 up.
        // For example, extra draw enabled in normal mode gives 1 << 10 = 1024. The aspect ratio
        // goes as ratio×10000, truncated.
        native_applyFeature(AF_VIDEO_CONFIG_FLAGS, nAutoDeletePreviewType | (mFlags << 10), (int) (outputAspect * 10000), outVideoConfig);
        native_applyFeature(AF_AUDIO_CONFIG, 0, 0, outAudioConfig);
    }

    public boolean bitmapToPath(Bitmap bitmap, Path path, int flags) {
        // The native side expects a two-element array of bitmap and native path pointer, and
        // answers with a Long. Any non-Long or negative result means failure.
        Object result = native_applyFeature(AF_BITMAP_PATH, flags, 0, new Object[]{bitmap, path.nativePtr});
        return result instanceof Long && (Long) result >= 0L;
    }

    public boolean canceSnapshot() {
        // Unlike resetSnapshot, END is sent even when no session is known to be open.
        if (native_getSnapshot(SNAPSHOT_MODE_END, 0, null) >= 0) {
            m_bSnapshotPrepared = false;
            return true;
        }
        return false;
    }

    public boolean cancelExport() {
        return native_cancelExport() >= 0;
    }

    /**
     * A plain file check comes first. Otherwise the path is tried as a content URI by opening it
     * read-only and closing it at once; any IOException, including not found, gives false.
     */
    public static boolean checkFileExists(String szFilePath) {
        if (FileUtils.isExist(sContext, szFilePath)) {
            return true;
        }
        final Uri uri = EditorUtils.parseSmartPath(szFilePath);
        if (uri != null) {
            try {
                final ParcelFileDescriptor pfd = sContext
                        .getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null)
                    pfd.close();
                return true;
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * 转换导出
     *
     * @param szVideoFilePath 输出视频文件路径
     * @param outVideoConfig  输出视频信息
     * @param outAudioConfig  输出音频信息
     * @param callback        进度回调,可为null
     */
    public int convert(String szVideoFilePath,
                       VideoConfiguration outVideoConfig, AudioConfiguration outAudioConfig,
                       OnExportListener callback) {
        // Passes aspect ratio 0, not -1, so onBeforePrepare derives the ratio from the root media
        // rather than from the configuration's width and height.
        return export(szVideoFilePath, outVideoConfig, outAudioConfig,
                callback, 0.0f, ExportMode.EXPORT_MODE_CONVERT,
                null);
    }

    /**
     * 禁用/启用额外渲染
     *
     * @param bEnabled true启用
     */
    @Override
    public void enableExtraDraw(boolean bEnabled) {
        // Changes only the Java flag bit; it reaches native code at the next applyExportParam
        // call.
        mFlags = (bEnabled ? (mFlags |= EDITOR_FLAG_EXTRA_DRAW_ENABLED)
                : (mFlags &= ~EDITOR_FLAG_EXTRA_DRAW_ENABLED));
    }

    /**
     * 启用MiniGif<br>
     * 需要在{@link #prepare()} 或 {@link #prepare(AudioConfiguration)}前调用
     *
     * @param bEnabled true启用
     */
    public void enableMiniGif(boolean bEnabled) {
        // Like enableExtraDraw, this flips a bit that only takes effect at the next prepare or
        // export.
        mFlags = (bEnabled ? (mFlags |= EDITOR_FLAG_MINI_GIF_ENABLED)
                : (mFlags &= ~EDITOR_FLAG_MINI_GIF_ENABLED));
    }

    /**
     * 额外渲染操作
     *
     * @param nOperation 操作码
     * @param arg        参数
     * @return 操作结果
     */
    public Object extraDrawOp(int nOperation, Object arg) {
        return native_applyFeature(AF_EXTRA_DRAW_OP, nOperation, 0, arg);
    }

    /**
     * 快速拼接导出
     *
     * @param szVideoFilePath 视频导出文件路径
     * @param callback        进度回调,可为null
     */
    public int fastExport(String szVideoFilePath, OnExportListener callback) {
        // Null configurations are replaced with defaults in the private export overload, and
        // aspect 0 means the ratio comes from the media.
        return export(szVideoFilePath, null, null, callback,
                0.0f, ExportMode.EXPORT_MODE_FASTJOIN, null);
    }

    /**
     * 快速逆向导出
     *
     * @param szVideoFilePath 视频导出文件路径
     * @param reverseAudio    逆向音频标识
     * @param callback        进度回调,可为null
     */
    public int fastReverseExport(String szVideoFilePath, int reverseAudio,
                                 OnExportListener callback) {
        // The reverse audio mode must be stored before export, because export packs it into bits 8
        // and up of the mode word.
        mReverseAudioMode = reverseAudio;
        return export(szVideoFilePath, null, null, callback,
                0.0f, ExportMode.EXPORT_MODE_FAST_REVERSE, null);

    }

    /**
     * Releases native resources when the editor is collected without an explicit release();
     * native_release is skipped if the context is already zero.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * 获取当前播放位置
     *
     * @return 当前时间戳(毫秒)
     */
    public int getCurrentPostion() {
        return native_getCurrentPosition();
    }

    /**
     * 获取时长
     *
     * @return 返回时长(毫秒)
     */
    public int getDuration() {
        return native_getDuration();
    }

    @Override
    public EnhanceVideoEditor getEditor() {
        return this;
    }

    public int getMaximumWH() {
        return mMaximumWH;
    }

    public boolean getSnapshot(int time, Bitmap bitmap) {
        return getSnapshot(time, bitmap, true);
    }

    /**
     * The snapshot session is opened lazily on first use, in fast or normal mode, and stays open
     * until resetSnapshot, canceSnapshot or reset. The bitmap is filled with opaque black before
     * each shot, so parts the native side does not write stay black. Detaching it from the Canvas
     * leaves native code as its only writer. If the session cannot be opened, the result is false.
     */
    public boolean getSnapshot(int time, Bitmap bitmap, boolean bFast) {
        int nFlags = bFast ? SNAPSHOT_FAST_FLAG : SNAPSHOT_MODE_BEGIN;
        if (!m_bSnapshotPrepared && native_getSnapshot(nFlags, 0, null) >= 0) {
            m_bSnapshotPrepared = true;
        }
        if (m_bSnapshotPrepared) {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(0xFF000000);
            canvas.setBitmap(null);
            if (native_getSnapshot(SNAPSHOT_MODE_SHOT, time, bitmap) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取输出高
     *
     * @return 视频输出高
     */
    @Override
    public int getVideoHeight() {
        return m_nOutOrPlaybackHeight;
    }

    /**
     * 获取输出宽
     *
     * @return 视频输出宽
     */
    @Override
    public int getVideoWidth() {
        return m_nOutOrPlaybackWidth;
    }

    @Override
    public boolean isPlaying() {
        return native_isPlaying();
    }

    /**
     * 是否启用新快照模式
     */
    public boolean isSnapshotExMode() {
        return mSnapshotExMode;
    }

    @Override
    public void pause() {
        native_pause();
    }

    public boolean prepare() {
        // Uses the device's output sample rate and buffer size, with the defaults from
        // loadAudioManagerConfig.
        return prepare(loadAudioManagerConfig());
    }

    public boolean prepare(AudioConfiguration audioConfig) {
        // Does not run onBeforePrepare, so it builds at the current output size: 640x360 unless an
        // earlier prepare or export changed it. It always uses 30 fps and no flags. audioConfig
        // must not be null.
        applyExportParam(null, audioConfig.getConfiguration(), mOutputAspect,
                ExportMode.EXPORT_MODE_NORMAL.ordinal());
        return native_build(m_nOutOrPlaybackWidth, m_nOutOrPlaybackHeight, 30, 0) >= 0;
    }

    public boolean prepare(boolean bSnapshotOnly, float outputAspect) {
        return prepare(bSnapshotOnly, outputAspect, 0);
    }

    public boolean prepare(boolean bSnapshotOnly, float outputAspect, int backgroundColor) {
        return prepare(bSnapshotOnly, outputAspect, false, false, false, backgroundColor);
    }

    /**
     * Sizes the frame first. Only in snapshot-only mode is a video configuration sent, carrying
     * the decoder choice and background color, and the snapshot-ex flag can only be added in that
     * mode. Build runs at 30 fps.
     */
    public boolean prepare(boolean bSnapshotOnly, float outputAspect, boolean bHWDecoder,
                           boolean bHWPrefer, boolean bFitSizeWhileSquare, int backgroundColor) {
        int nFlags = bSnapshotOnly ? PREPARE_FLAG_ONLY_SNAPSHOT : 0;
        onBeforePrepare(outputAspect, bHWPrefer, bFitSizeWhileSquare);
        if (nFlags != 0) {
            VideoConfiguration videoConfig = new VideoConfiguration();
            videoConfig.enableHWDecoder(bHWDecoder);
            videoConfig.setBackgroundColor(backgroundColor);
            applyExportParam(videoConfig.getConfiguration(), null, mOutputAspect,
                    ExportMode.EXPORT_MODE_NORMAL.ordinal());
            if (mSnapshotExMode) {
                nFlags |= PREPARE_FLAG_SNAPSHOTEX_MODE;
            }
        }
        return native_build(m_nOutOrPlaybackWidth, m_nOutOrPlaybackHeight, 30, nFlags) >= 0;
    }

    /**
     * 异步准备预览<b>或者</b>导出相关参数
     */
    public void prepareAsync(boolean hwDecoder, float outputAspect, int nFps, boolean bEnableLoadingAudio, boolean bFitSizeWhileSquare) {

        // The result arrives later as EDITOR_MSG_PREPARED and reaches OnPreparedListener on the
        // handler thread. A frame offset of -1 is passed to native code, and audio configuration
        // is sent only when bEnableLoadingAudio is set.
        onBeforePrepare(outputAspect, false, bFitSizeWhileSquare);
        applyExportParam(null, bEnableLoadingAudio ? loadAudioManagerConfig()
                .getConfiguration() : null, mOutputAspect,
                ExportMode.EXPORT_MODE_NORMAL.ordinal());
        native_buildAsync(m_nOutOrPlaybackWidth, m_nOutOrPlaybackHeight, nFps,
                -1,
                hwDecoder);
    }

    /**
     * 刷新
     *
     * @return 状态
     */
    public boolean refresh() {
        return native_refresh() >= 0;
    }

    @Override
    public int registerCustomFilter(CustomFilter customFilter) {
        // Registers globally first, which assigns an id, and then in this editor's native side. It
        // returns the id, or the negative native result. Editors that already exist do not receive
        // the filter.
        if (registerCustomFilterGlobal(customFilter) != -1) {
            final int nResult = native_customFilter(REGISTER_CUSTOM_FILTER,
                    ((CustomFilterImpl) customFilter).marshall());
            return nResult >= 0 ? customFilter.getId() : nResult;
        }
        return -1;
    }

    /**
     * 释放所有资源<br>
     */
    public void release() {
        // reset() runs first, so the snapshot session is closed and the list emptied before the
        // root node is destroyed. Pending handler messages are removed, so no queued callback
        // fires after release. The native side is released last.
        reset();

        if (mRootNode != null) {
            mRootNode.destroy();
            mRootNode = null;
        }
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mFrameExtraDrawListener = null;
        mStatusUpdatedListener = null;
        mOnPreparedListener = null;
        mOnExportListener = null;
        mOnVideoSizeChangedListener = null;
        mAudioDataCallbackListener = null;
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);
            mEventHandler = null;
        }
        m_vcLoadVideoInfo = null;
        if (m_lNativeContext != 0) {
            native_release();
        }
    }

    @Override
    public void reset() {
        // The snapshot session is closed before the sources it reads are cleared. Clearing the
        // list resets each object, and native_reset then drops the native side.
        if (m_bSnapshotPrepared) {
            resetSnapshot();
        }
        if (mRootMediaObjects != null)
            mRootMediaObjects.clear();
        native_reset();
    }

    /**
     * 重置快照状态
     *
     * @return true成功重置
     */
    public boolean resetSnapshot() {
        // Reports false both when no session was open and when native code refuses END.
        if (m_bSnapshotPrepared) {
            if (native_getSnapshot(SNAPSHOT_MODE_END, 0, null) >= 0) {
                m_bSnapshotPrepared = false;
                return true;
            }
        }
        return false;
    }

    public int reverseExport(String szVideoFilePath, VideoConfiguration outVideoConfig,
                             AudioConfiguration outAudioConfig, int reverseAudio,
                             OnExportListener callback, float aspectRatio, int reverseCacheSize) {
        return reverseExport(szVideoFilePath, null, outVideoConfig, outAudioConfig, reverseAudio,
                callback, aspectRatio, reverseCacheSize);
    }

    public int reverseExport(String szVideoFilePath, String outputReverseVideoFile,
                             VideoConfiguration outVideoConfig, AudioConfiguration outAudioConfig,
                             int reverseAudio, OnExportListener callback, float aspectRatio,
                             int reverseCacheSize) {
        // The reverse cache size is sent to native code before export builds the mode word. The
        // one-path overload passes null for the extra reversed file.
        mReverseAudioMode = reverseAudio;
        native_applyFeature(AF_REVERSE_CACHE_SIZE, reverseCacheSize, 0, null);
        return export(szVideoFilePath, outVideoConfig, outAudioConfig, callback, aspectRatio,
                ExportMode.EXPORT_MODE_REVERSE, outputReverseVideoFile);
    }

    public void seekTo(int time) {
        seekTo(time, 0);
    }

    @Override
    public void seekTo(int time, int seekMode) {
        // The time is clamped to [0, duration]. For example, with a 5000 ms duration, 7000 becomes
        // 5000 and -20 becomes 0.
        native_seekTo(Math.max(Math.min(time, getDuration()), 0), seekMode);
    }

    public void setAudioDataCallbackListener(AudioDataCallbackListener listener) {
        mAudioDataCallbackListener = listener;
        // Native audio callbacks are switched on only while a listener is set, so clearing it also
        // stops the native side from calling back.
        native_applyFeature(AF_AUDIO_CALLBACK, mAudioDataCallbackListener != null ? 1 : 0, 0, null);
    }

    /**
     * 开启循环预览
     *
     * @return 状态标识
     */
    public boolean setAutoRepeat(boolean autoRepeat) {
        return (native_setAutoRepeat(autoRepeat) >= 0);
    }

    /**
     * 设置渲染器
     *
     * @param renderer 新的渲染器
     */
    public void setDisplay(SurfaceRenderer renderer) {
        if (renderer != null) {
            // The renderer's first-frame state is reset before native code starts drawing into it.
            renderer.resetFirstFrame();
        }
        native_setRenderer(renderer);
    }


    /**
     * 导出时是否使用ImageReader
     *
     * @param bEnabled true启用
     * @return 自身
     */
    public EnhanceVideoEditor setExportUseImageReader(boolean bEnabled) {
        native_applyFeature(AF_EXPORT_USE_IMAGE_READER, bEnabled ? 1 : 0, 0,
                null);
        return this;
    }

    /**
     * 设置帧渲染器,每帧会回调,通过{@link FrameExtraDrawListener#onDrawFrame}实现
     *
     * @param listener 帧渲染器
     */
    @Override
    public void setExtraDrawListener(FrameExtraDrawListener listener) {
        mFrameExtraDrawListener = listener;
    }

    public boolean setFilterType(int nFilterType) {
        return setFilterType(nFilterType, null);
    }

    /**
     * Applies only to root objects that are VisualM; group children and other types are not
     * touched. A negative type changes nothing and returns false. No native call is made here.
     */
    public boolean setFilterType(int nFilterType, VisualM.FilterParameters parameters) {
        if (nFilterType >= 0) {
            for (int i = 0; i < mRootMediaObjects.size(); i++) {
                M obj = mRootMediaObjects.get(i);
                if (obj instanceof VisualM) {
                    ((VisualM) obj).setFilterType(nFilterType, parameters);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 设置画布约束尺寸,数值最小值112
     *
     * @param maxWidthOrHeight 画布约束尺寸
     */
    public void setMaximumWH(int maxWidthOrHeight) {
        // The value is clamped below at 112, so setMaximumWH(100) stores 112. export calls this
        // with the longer side of its output configuration.
        mMaximumWH = Math.max(maxWidthOrHeight, 112);
    }

    /**
     * 设置媒体对象状态更新监听
     *
     * @param listener 监听对象
     */
    public void setMediaObjectStatusUpdatedListener(
            EditorMStatusUpdatedListener listener) {
        mStatusUpdatedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * 用于指定{@link OnErrorListener}对象<br>
     * 每次设置后原来的接口对象不再回调.
     *
     * @param listener 接口对象
     */
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(EnhanceVideoEditor.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(
            OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * 设置软解码尺寸
     *
     * @param size 尺寸
     */
    public void setSWDecoderSize(int size) {
        native_applyFeature(AF_SW_DECODER_SIZE, size, 0, null);
    }

    /**
     * 设置是否使用新快照，在prepare之前调用
     *
     * @param bSnapshotExMode true启用
     */
    public EnhanceVideoEditor setSnapshotExMode(boolean bSnapshotExMode) {
        this.mSnapshotExMode = bSnapshotExMode;
        return this;
    }

    /**
     * 启动预览
     */
    @Override
    public void start() {
        native_start();
    }

    /**
     * 停止播放
     */
    public void stop() {
        native_stop();
    }

    @Override
    public boolean updateAudioSource(AudioObject audioObject, int durationMS) {
        return native_updateAudioSource(audioObject, durationMS) >= 0;
    }

    /**
     * The old source leaves the Java list before the native swap. The new source gets the current
     * output rectangle before native code sees it. The finally block adds the new source to the
     * root list whenever it is a parentless VisualM, even if the native update failed; any other
     * type is not listed.
     */
    public boolean updatePreparedSource(M sourceToRemove,
                                        M sourceToInsert, M sourceInsertAfter,
                                        boolean nextWithNewAudioMix, boolean previousWithNewAudioMix) {
        mRootMediaObjects.remove(sourceToRemove);
        if (sourceToInsert instanceof MediaObjectRegionInterface) {
            ((MediaObjectRegionInterface) sourceToInsert)
                    .applyOutputRectangle(m_nOutOrPlaybackWidth,
                            m_nOutOrPlaybackHeight, this);
        }
        int nResult = -1;
        try {
            nResult = native_updateDataSource(sourceToRemove, sourceToInsert,
                    sourceInsertAfter, nextWithNewAudioMix,
                    previousWithNewAudioMix);
            if (nResult < 0)
                Log.e(TAG, "Update source failed,result: " + nResult);
        } finally {
            if ((sourceToInsert instanceof VisualM && ((VisualM) sourceToInsert)
                    .getParentGroup() == null)) {
                mRootMediaObjects.add(sourceToInsert);
                sourceToInsert.resetRebuildOps();
            }
        }
        return nResult >= 0;
    }

    /**
     * Reads the device's native output sample rate and frames per buffer, falling back to 44100
     * and 192 when a property is missing or unparseable. If there is no AudioManager, the
     * configuration is left at its defaults.
     */
    private AudioConfiguration loadAudioManagerConfig()

    {
        final AudioManager audioManager = (AudioManager) sContext
                .getSystemService(Context.AUDIO_SERVICE);
        AudioConfiguration audioConfig = new AudioConfiguration();
        if (audioManager != null) {
            int nSampleRate = 44100;
            try {
                nSampleRate = Integer
                        .parseInt(audioManager
                                .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE));
            } catch (Exception e) {
            }
            int nFrameSize = 192;
            try {
                nFrameSize = Integer.parseInt(audioManager
                        .getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER));
            } catch (Exception e) {
            }
            audioConfig.setFrameSizePerBuffer(nFrameSize);
            audioConfig.setInSamplerate(nSampleRate);
        }
        return audioConfig;
    }

    /**
     * Used by the mode-specific exports. bFitSizeWhileSquare is always true here, and the hardware
     * encoder flag is taken from the configuration.
     */
    private int export(String szVideoFilePath,
                       VideoConfiguration outVideoConfig, AudioConfiguration outAudioConfig,
                       OnExportListener callback, float aspectRatio, ExportMode exportMode,
                       String outputReverseVideoFile) {
        if (outVideoConfig == null)// 内部配置
            outVideoConfig = new VideoConfiguration();
        return export(szVideoFilePath, outVideoConfig, outAudioConfig,
                callback, aspectRatio, outVideoConfig.HWEncoderEnabled(), true,
                exportMode, outputReverseVideoFile);
    }

    /**
     * 根据id获取媒体对象
     *
     * @param id 对应{@link M#getId()}
     * @return 媒体对象或null
     * @see #getMediaObjectById(int, int)
     */
    public M getMediaObjectById(int id) {
        return getMediaObjectById(id, 0);
    }

    /**
     * 根据id获取媒体对象,根列表中不存在时从指定的{@link MGroup}中查找
     *
     * @param id      媒体对象id
     * @param groupId 所属组id
     * @return 媒体对象或null
     */
    private M getMediaObjectById(int id, int groupId) {
        // The root list is searched first. Only when the id is not at the root is the group with
        // groupId searched, including its nested children. groupId 0 is used for root-only
        // lookups.
        M idKey = mRootMediaObjects.getById(id);
        if (idKey == null) {
            M group = mRootMediaObjects.getById(groupId);
            if (group instanceof MGroup) {
                return ((MGroup) group).getChildById(id, true);
            }
        }
        return idKey;
    }

    public static float getMediaObjectOutSize(List<M> mediaObjects,
                                              float aspectRatio, Size outSize) {
        // Uses base size 720, 16-pixel width alignment and square fitting.
        return getMediaObjectOutSize(mediaObjects, aspectRatio, 720, outSize,
                true, true);
    }



    /**
     * Runs on the handler's looper thread. During export, SAVE_START calls onExportStart and
     * schedules SAVING 100 ms later. Each SAVING reports progress out of 1000 and schedules the
     * next one. SAVE_POST releases the wake lock, calls onExportPost and removes every pending
     * INFO message, which ends the loop. With no export listener there is no polling, but
     * SAVE_POST still frees the wake lock.
     */
    private void handlerMessage(Message msg) {
        Handler handler = msg.getTarget();
        switch (msg.what) {
            case EDITOR_MSG_PREPARED:
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(EnhanceVideoEditor.this);
                }
                break;
            case EDITOR_MSG_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(EnhanceVideoEditor.this);
                break;

            case EDITOR_MSG_SEEK_COMPLETE:
                if (mOnSeekCompleteListener != null)
                    mOnSeekCompleteListener.onSeekComplete(this, msg.arg1);
                break;

            case EDITOR_MSG_SET_VIDEO_SIZE:
                if (mOnVideoSizeChangedListener != null)
                    mOnVideoSizeChangedListener.onVideoSizeChanged(
                            EnhanceVideoEditor.this, msg.arg1, msg.arg2);
                break;

            case EDITOR_MSG_M_STATUS_UPDATED:
                // The object's own onStatusUpdated runs before the listener is told, so the
                // listener sees updated state.
                if (mStatusUpdatedListener != null && msg.obj != null) {
                    final M csr = (M) msg.obj;
                    {
                        csr.onStatusUpdated();
                        mStatusUpdatedListener.onStatusUpdated(csr);
                    }
                }
                break;
            case EDITOR_MSG_INFO:
                if (msg.arg1 >= MEDIA_INFO_EDITOR_SAVE_START
                        && msg.arg1 <= MEDIA_INFO_EDITOR_SAVING) {
                    if (msg.arg1 == MEDIA_INFO_EDITOR_SAVE_POST) {
                        if (mExportWakeLock != null) {
                            try {
                                mExportWakeLock.release();
                            } catch (Exception e) {
                                // ignore
                            } finally {
                                mExportWakeLock = null;
                            }
                        }
                    }
                    if (mOnExportListener != null) {
                        switch (msg.arg1) {
                            case MEDIA_INFO_EDITOR_SAVE_START:
                                mOnExportListener.onExportStart(this);
                                break;
                            case MEDIA_INFO_EDITOR_SAVE_POST:
                                mOnExportListener.onExportPost(this, msg.arg2);
                                // Removing every pending EDITOR_MSG_INFO stops the next scheduled
                                // SAVING poll from firing after the export has ended.
                                handler.removeMessages(EDITOR_MSG_INFO);
                                return;
                            case MEDIA_INFO_EDITOR_SAVING:
                                mOnExportListener.onExporting(
                                        EnhanceVideoEditor.this,
                                        Math.min(native_getSavingProgress(), 1000), 1000);
                                break;
                            default:
                                return;
                        }
                        // 定时查询导出进度
                        handler.sendMessageDelayed(handler.obtainMessage(
                                EDITOR_MSG_INFO, MEDIA_INFO_EDITOR_SAVING,
                                0), 100);
                    }
                } else {
                    if (mOnInfoListener != null) {
                        mOnInfoListener.onInfo(this, msg.arg1, msg.arg2,
                                msg.obj);
                    }
                }
                break;
            case EDITOR_MSG_ERROR:
                // The listener's boolean result is ignored, and errors are always logged first.
                Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(EnhanceVideoEditor.this, msg.arg1,
                            msg.arg2);
                }
                return;
            case EDITOR_MSG_NOP: /* do nothing */
                break;
            default:
                Log.e(TAG, "Unknown message type " + msg.what);
        }
    }

    private void onSetCustomDrawRegion(int nWidth, int nHeight) {
        m_nCustomDrawWidth = nWidth;
        m_nCustomDrawHeight = nHeight;
    }

    /**
     * Computes the output size from the root list using mMaximumWH, and stores both the size and
     * the chosen ratio. It then gives every region-aware object the new output rectangle and
     * clears every object's rebuild ops. It must run before native build or export so that objects
     * and native code agree on the frame.
     */
    private void onBeforePrepare(float aspectRatio, boolean bHWPrefer,
                                 boolean bFitSizeWhileSquare) {
        final Size outSize = new Size(0, 0);
        mOutputAspect = getMediaObjectOutSize(mRootMediaObjects, aspectRatio,
                getMaximumWH(), outSize, bHWPrefer, bFitSizeWhileSquare);
        m_nOutOrPlaybackWidth = outSize.width;
        m_nOutOrPlaybackHeight = outSize.height;
        for (int i = 0; i < mRootMediaObjects.size(); i++) {
            if (mRootMediaObjects.get(i) instanceof MediaObjectRegionInterface) {
                ((MediaObjectRegionInterface) mRootMediaObjects.get(i))
                        .applyOutputRectangle(m_nOutOrPlaybackWidth,
                                m_nOutOrPlaybackHeight, this);
            }
            mRootMediaObjects.get(i).resetRebuildOps();
        }
    }

    /**
     * Called synchronously on the native render thread. The buffer holds a double pts, then width,
     * height, rotation, object id and parent id. The pts is a percentage of the object's duration
     * when an object is named; for example, pts 25 on an 8000 ms object gives 2000. Without an
     * object, pts is used directly. A named object that cannot be found returns null and skips the
     * listener. A parse error leaves duration 0 but still calls the listener.
     */
    private Long onExtraDrawFrame(int nTextureId, int flags, Object framedata) {

        if (mFrameExtraDrawListener != null) {
            if (mExtraDrawFrame == null)
                mExtraDrawFrame = new ExtraDrawFrame();
            // The transform is reset to identity for every frame, so a listener's changes do not
            // carry over.
            Matrix.setIdentityM(mExtraDrawFrame.transforms, 0);
            mExtraDrawFrame.textureId = nTextureId;
            mExtraDrawFrame.flags = flags;

            M mo = null;
            long duration = 0;
            if (framedata instanceof ByteBuffer) {
                final ByteBuffer buffer = (ByteBuffer) framedata;
                final ParcelEx parcelEx = ParcelEx.obtain();
                try {
                    final int nByteBufferSize = buffer.limit();
                    if (mExtraDrawBytes == null
                            || mExtraDrawBytes.length != nByteBufferSize) {
                        mExtraDrawBytes = new byte[nByteBufferSize];
                    }
                    buffer.get(mExtraDrawBytes);
                    parcelEx.unmarshallAndReset(mExtraDrawBytes, 0,
                            nByteBufferSize);
                    double dPts = parcelEx.readDouble();
                    mExtraDrawFrame.width = parcelEx.readInt();
                    mExtraDrawFrame.height = parcelEx.readInt();
                    mExtraDrawFrame.degress = parcelEx.readInt();

                    final int nMediaObjectId = parcelEx.readInt();
                    final int nMediaObjectParentId = parcelEx.readInt();
                    if (nMediaObjectId > 0 || nMediaObjectParentId > 0) {
                        mo = getMediaObjectById(nMediaObjectId,
                                nMediaObjectParentId);
                        if (mo == null)
                            return null;
                    }
                    duration = (long) (mo != null ? (dPts / 100.0 * mo
                            .getDuration()) : dPts);
                } catch (RuntimeException e) {
                    if (EditorUtils.getDebuggable())
                        e.printStackTrace();
                } finally {
                    parcelEx.recycle();
                }

            }
            try {
                return mFrameExtraDrawListener.onDrawFrame(this, mo, duration,
                        mExtraDrawFrame, null);
            } catch (RuntimeException e) {
                Log.d(TAG, "Draw frame failed,message:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * The buffer is handed over as-is and only valid during the call, so a listener must copy data
     * it keeps. Native code always receives null back.
     */
    private Object onEditorAudioDataCallback(int nChannel, int nFrameCount, Object buffer) {
        if (mAudioDataCallbackListener != null)
            mAudioDataCallbackListener.onAudioDataCallback(nChannel, nFrameCount, (ByteBuffer) buffer);
        return null;
    }

    /**
     * Only root objects are searched. The canvas uses the size from the last region message,
     * exceptions from the object's onDraw are printed and swallowed, and end() always runs so the
     * root node is never left started.
     */
    private void onCustomDraw(int nMediaObjectId, int nDurationOffset) {
        final M obj = getMediaObjectById(nMediaObjectId);
        if (obj instanceof CustomDrawM) {
            synchronized (mCustomDrawLock) {
                final CustomDrawM cdm = (CustomDrawM) obj;
                com.alvaza.graphics.Canvas canvas = mRootNode.start(
                        m_nCustomDrawWidth, m_nCustomDrawHeight);
                try {
                    cdm.onDraw(canvas, nDurationOffset);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    mRootNode.end(canvas);
                }
            }
        }
    }

    /**
     * @param szVideoPath 视频路径
     * @return 视频配置信息,失败返回null
     */
    private synchronized int[] loadVideoInfo(String szVideoPath) {
        // Synchronized on the editor because the single shared configuration is overwritten on
        // each call. A negative retriever result returns null to native code; otherwise the
        // duration and input buffer size are added before the int array is returned.
        final int nDuration = getVideoInfoByMetadataRetriever(szVideoPath,
                m_vcLoadVideoInfo);
        if (nDuration < 0)
            return null;
        m_vcLoadVideoInfo.setDuration(nDuration);
        m_vcLoadVideoInfo.calcMaxInputBufferSize(DEFAULT_MAX_INPUT_BUFFER_SIZE);
        return m_vcLoadVideoInfo.getConfiguration();
    }

    /**
     * Accumulator threaded through checkMediaObject: the number of items seen, the running ratio
     * (0 means unset) and whether the last item matched it.
     */
    public static class CheckEntity {
        public int mediaCount = 0;
        public float outAspectRatio = 0.0f;
        public boolean sameAspectRatio = false;

        private CheckEntity() {
        }
    }

    /**
     * The ordinal is sent to native code in the low byte of the export mode word, so reordering
     * these constants changes what native code receives.
     */
    public enum ExportMode {
        EXPORT_MODE_NORMAL,
        /**
         * 快速拼接导出模式
         */
        EXPORT_MODE_FASTJOIN,
        EXPORT_MODE_REVERSE,
        EXPORT_MODE_FAST_REVERSE,
        EXPORT_MODE_CONVERT
    }

    /**
     * Mutable out-parameter filled by getMediaObjectOutSize. Equality compares both fields.
     */
    public static class Size {
        public int width;
        public int height;

        public Size() {
        }

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Size)) {
                return false;
            }
            Size size = (Size) o;
            return width == size.width && height == size.height;
        }

        @Override
        public int hashCode() {
            return width * 32713 + height;
        }
    }

    /**
     * An absolute path is measured at itself if it is an existing directory, otherwise at its
     * parent. Relative paths, or paths whose directory does not exist, fall back to the data
     * directory. Four blocks are held back, so 1000 free blocks of 4096 bytes report
     * 996×4096/1048576, about 3.89 MB.
     */
    private double getPathAvailaleSizeMB(String szSavePath) {
        File file = null;
        if (szSavePath.startsWith(File.separator)) {
            file = new File(szSavePath);
            if (!file.exists() || file.isFile()) {
                file = file.getParentFile();
            }
        }
        if (file == null || !file.exists()) {
            file = Environment.getDataDirectory();
        }
        StatFs sf = new StatFs(file.getAbsolutePath());
        long blockSize = sf.getBlockSizeLong();
        long blockCount = sf.getAvailableBlocksLong();

        return (double) (blockCount - 4) * blockSize / 1024.0 / 1024.0;// MB
    }

    /**
     * @param szSavePath  文件保存路径
     * @param videoConfig 导出视频配置 可设置为null
     * @param audioConfig 导出音频配置 可设置为null
     * @param listener    回调 可设置为null
     * @param aspectRatio 输出视频的宽高比例
     * @return 设置结果
     */
    public int export(String szSavePath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
                      OnExportListener listener, float aspectRatio) {
        return export(szSavePath, videoConfig, audioConfig, listener, aspectRatio,
                ExportMode.EXPORT_MODE_NORMAL, null);
    }

    /**
     * @param szSavePath           文件保存路径
     * @param videoConfig          导出视频配置 可设置为null
     * @param audioConfig          导出音频配置 可设置为null
     * @param bFitSizeWhileSquare  设置是否调整分辨率大小,参阅 getMediaObjectOutSize
     * @param onExportListenerback 回调 可设置为null
     * @return 设置结果
     */
    public int export(String szSavePath, VideoConfiguration videoConfig, AudioConfiguration audioConfig,
                      boolean bFitSizeWhileSquare, OnExportListener onExportListenerback) {
        // Passes null for the reversed output file and -1 for the ratio through the overload
        // below.
        return export(szSavePath, null, videoConfig, audioConfig, bFitSizeWhileSquare, onExportListenerback);
    }

    /**
     * 按照视频比例，自定义逆序导出的地址
     *
     * @param szSavePath             导出的地址
     * @param outputVideoConfig      配置1
     * @param outputAudioConfig      配置2
     * @param listener               接口
     * @param outputAspect           比例
     * @param hasHWEncoderEnable     硬件编码
     * @param outputReverseVideoFile 自定义的逆序导出的地址
     * @return 设置结果
     */
    public int export(String szSavePath,
                      VideoConfiguration outputVideoConfig, AudioConfiguration outputAudioConfig,
                      OnExportListener listener, float outputAspect, boolean hasHWEncoderEnable,
                      String outputReverseVideoFile
    ) {
        // Normal mode without the square-fit adjustment.
        return export(szSavePath, outputVideoConfig, outputAudioConfig, listener, outputAspect,
                hasHWEncoderEnable, false, ExportMode.EXPORT_MODE_NORMAL, outputReverseVideoFile);
    }

    /**
     * @param szVideoFilePath        输出视频文件路径
     * @param outputReverseVideoFile 逆序导出后,文件路径
     * @param outVideoConfig         输出视频信息
     * @param outAudioConfig         输出音频信息
     * @param bFitSizeWhileSquare    视频尺寸是否自动调整
     * @param callback               进度回调,可为null
     */
    public int export(String szVideoFilePath, String outputReverseVideoFile,
                      VideoConfiguration outVideoConfig, AudioConfiguration outAudioConfig,
                      boolean bFitSizeWhileSquare, OnExportListener callback) {
        // Aspect -1 tells the private export to take the ratio from the configuration's own width
        // and height.
        if (outVideoConfig == null)
            outVideoConfig = new VideoConfiguration();
        return export(szVideoFilePath, outVideoConfig, outAudioConfig, callback, -1.0f,
                outVideoConfig.HWEncoderEnabled(), bFitSizeWhileSquare, ExportMode.EXPORT_MODE_NORMAL,
                outputReverseVideoFile);
    }

    /**
     * @param szVideoFilePath    输出视频文件路径
     * @param outVideoConfig     输出视频信息
     * @param outAudioConfig     输出音频信息
     * @param aspectRatio        输出视频的宽高比例,-1表示按输出视频宽高计算
     * @param bHWEncoderEnabled  视频编码,true:硬编码/false:软编码
     * @param callback           进度回调,可为null
     * @param bFitSizeWhileSquare 输出的视频大小
     * @param exportModeMainType 导出模式
     * @param outputReverseVideoFile 逆序导出后,文件路径
     */
    @SuppressLint("WakelockTimeout")
    private int export(String szVideoFilePath, VideoConfiguration outVideoConfig,
                       AudioConfiguration outAudioConfig, OnExportListener callback,
                       float aspectRatio, boolean bHWEncoderEnabled, boolean bFitSizeWhileSquare,
                       ExportMode exportModeMainType, String outputReverseVideoFile) {
        // Clears cache mode 5, then sets the base size to the configuration's longer side and
        // sizes the frame, using the configuration's width/height when aspectRatio is -1. The
        // computed size is written back into the caller's configuration. For example, 1280x720
        // with -1 gives base 1280 and a frame 1280 wide and about 720 high. Square fitting is
        // turned off when the requested width equals its height.
        if (outVideoConfig == null)
            outVideoConfig = new VideoConfiguration();
        clearCache(5);
        szVideoFilePath = EditorUtils.getSmartUriPath(getContext(), szVideoFilePath);

        setMaximumWH(Math.max(outVideoConfig.getVideoWidth(), outVideoConfig.getVideoHeight()));
        // 输出宽高相等时不调整尺寸
        final boolean bFitSize = outVideoConfig.getVideoWidth() != outVideoConfig.getVideoHeight() && bFitSizeWhileSquare;
        onBeforePrepare(aspectRatio == -1.0f ? 1f * outVideoConfig.getVideoWidth() / outVideoConfig.getVideoHeight() : aspectRatio, bHWEncoderEnabled, bFitSize);
        outVideoConfig.setVideoSize(m_nOutOrPlaybackWidth, m_nOutOrPlaybackHeight);
        final int[] audioConfig = outAudioConfig != null ? outAudioConfig
                .getConfiguration() : null;
        if (exportModeMainType == ExportMode.EXPORT_MODE_REVERSE) {
            outVideoConfig.calcMaxInputBufferSize(DEFAULT_MAX_INPUT_BUFFER_SIZE);
        }

        // Combines the reverse audio mode and the export mode into one word. For example, normal
        // mode with no reverse audio is 0.
        final int previewId = (mReverseAudioMode << 8 |
                exportModeMainType.ordinal());


        applyExportParam(outVideoConfig.getConfiguration(), audioConfig,
                mOutputAspect, previewId);

        mOnExportListener = callback;
        PowerManager powerManager = (PowerManager) getContext()
                .getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The wake lock is not reference-counted, so the single release at SAVE_POST frees it.
            // The ten-minute timeout also ends it if that message never arrives. If acquiring
            // fails, the field is left null.
            mExportWakeLock = powerManager
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alvaza:WakeLock");
            try {
                mExportWakeLock.setReferenceCounted(false);
                mExportWakeLock.acquire(600000);
            } catch (Exception ex) {
                mExportWakeLock = null;
            }
        }
        // Only the start is reported here; the outcome arrives asynchronously through
        // EDITOR_MSG_INFO and EDITOR_MSG_ERROR.
        return native_export(szVideoFilePath, outputReverseVideoFile,
                getPathAvailaleSizeMB(szVideoFilePath));
    }

    /**
     * Holds a strong reference to the editor, unlike the WeakReference given to native code. Every
     * message is dropped once the native context is zero.
     */
    public static class EventHandler extends Handler {
        private final EnhanceVideoEditor mEnhanceVideoEditor;

        public EventHandler(EnhanceVideoEditor mp, Looper looper) {
            super(looper);
            mEnhanceVideoEditor = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mEnhanceVideoEditor == null
                    || mEnhanceVideoEditor.m_lNativeContext == 0) {
                Log.w(TAG, "EnhanceVideoEditor went away with unhandled events");
                return;
            }
            mEnhanceVideoEditor.handlerMessage(msg);
        }
    }

    /**
     * 媒体对象状态更新监听器
     */
    public interface EditorMStatusUpdatedListener {
        /**
         * 状态更新回调
         *
         * @param o 媒体对象
         */
        void onStatusUpdated(M o);
    }

    /**
     * 音频数据回调接口
     */
    public interface AudioDataCallbackListener {
        /**
         * @param nChannelCount 参数1
         * @param nFrequency    参数2
         * @param data          数据 (<b>注意:此为临时数据</b>)
         */
        void onAudioDataCallback(int nChannelCount, int nFrequency, ByteBuffer data);
    }

    /**
     * 帧额外渲染监听器
     */
    public interface FrameExtraDrawListener {
        /**
         * @param editor        返回自身
         * @param doingMO       返回正在操作的{@link M},为null则没有特定对象
         * @param elapsedTime   返回当前帧所在媒体位置
         * @param extraDrawInfo 绘制参数
         * @param extraObject   额外参数,预留
         * @return 返回值
         */
        long onDrawFrame(EnhanceVideoEditor editor, M doingMO, long elapsedTime, ExtraDrawFrame extraDrawInfo, Object extraObject);
    }

    /**
     * An ArrayList that refuses duplicate ids through a SparseArray index, which also serves id
     * lookups. Positional inserts are rejected, and each item's sort weight is kept equal to its
     * list index unless it was set explicitly.
     */
    public static class MediaObjectArrayList extends ArrayList<M> {

        private static final long serialVersionUID = -7110438443929727949L;
        /**
         * 按id查重
         */
        private final SparseArray<M> mCheckDuplicate;

        public MediaObjectArrayList() {
            super();
            mCheckDuplicate = new SparseArray<M>();
        }

        @Override
        public synchronized void add(int index, M element) {
            throw new UnsupportedOperationException("Not support!");
        }

        @Override
        public synchronized boolean addAll(int location,
                                           Collection<? extends M> collection) {
            throw new UnsupportedOperationException("Not support!");
        }

        /**
         * Items are filtered against both existing ids and earlier items of the same collection.
         * Each item that still has a default weight gets size()+i, which is the index it will
         * occupy after the append.
         */
        @Override
        public synchronized boolean addAll(
                Collection<? extends M> collection) {
            final ArrayList<M> arr = new ArrayList<M>();
            {
                for (M mo : collection) {
                    if (mCheckDuplicate.get(mo.getId()) == null) {
                        arr.add(mo);
                        mCheckDuplicate.append(mo.getId(), mo);
                    }
                }
                for (int i = 0; i < arr.size(); i++) {
                    final M mo = arr.get(i);
                    if (mo.isDefaultSortWeight())
                        mo.setSortWeight(size() + i);
                }
            }
            return super.addAll(arr);
        }

        @Override
        public synchronized boolean add(M mediaObject) {
            return add(mediaObject, null, false);
        }

        /**
         * @param mediaObject 要添加的对象
         * @param findKey     定位对象,为null时添加到末尾
         * @param after       true插入到定位对象之后
         * @return 是否添加成功
         */
        public synchronized boolean add(M mediaObject, M findKey, boolean after) {

            if (mediaObject == null)
                return false;
            if ((mediaObject instanceof VisualM && ((VisualM) mediaObject)
                    .getParentGroup() != null)) {
                Log.w(TAG, "Add invalid child media");
                return false;
            } else if (mCheckDuplicate.get(mediaObject.getId()) != null)
                return false;
            int index = size();// 默认插在最后

            if (findKey != null) {
                for (int i = 0; i < size(); i++) {
                    if (get(i).getId() == findKey.getId()) {
                        index = !after ? i : Math.min(i + 1, size());
                        break;
                    }
                }
            }
            try {
                super.add(index, mediaObject);
            } catch (Exception e) {
                return false;
            }
            mCheckDuplicate.append(mediaObject.getId(), mediaObject);
            if (index < size()) {// 需要依次重新刷新index

                for (int i = index; i < size(); i++) {
                    final M mo = get(i);
                    if (mo.isDefaultSortWeight())
                        mo.setSortWeight(i);
                }
            } else {
                if (mediaObject.isDefaultSortWeight())
                    mediaObject.setSortWeight(size());
            }
            // A blend object's mix group is indexed by id as well, so getById finds it even though
            // it is not a list element.
            if (mediaObject instanceof BlendVisualM) {
                final M groupSrc = ((BlendVisualM) mediaObject)
                        .getMixGroup();
                if (groupSrc != null)
                    mCheckDuplicate.append(groupSrc.getId(), groupSrc);
            }
            return true;
        }

        /**
         * The id index is emptied first. Each object is then reset, groups with their deep reset
         * as well, before the list itself is cleared.
         */
        @Override
        public synchronized void clear() {
            mCheckDuplicate.clear();
            for (M object : this) {
                if (object instanceof MGroup)
                    ((MGroup) object).resetAll(true);
                object.resetAll();
            }
            super.clear();
        }

        /**
         * Each object is recycled before clear() resets it and empties the list.
         */
        public synchronized void clearAndRecycle() {
            for (M object : this) {
                object.recycle();
            }
            clear();
        }

        /**
         * @param id 媒体对象id
         * @return M或者null
         */
        public synchronized M getById(int id) {
            return mCheckDuplicate.get(id);
        }

        public synchronized M getLast() {
            if (size() > 0)
                return get(size() - 1);
            return null;
        }

        /**
         * Removes the given object by equality and then the object indexed under its id. It
         * returns false when the id was not indexed, even if an equal element was taken out of the
         * list.
         */
        public synchronized boolean remove(M mediaObject) {
            if (mediaObject != null) {
                super.remove(mediaObject);
                final M out = mCheckDuplicate.get(mediaObject
                        .getId());
                if (out == null)
                    return false;
                mCheckDuplicate.remove(mediaObject.getId());
                super.remove(out);
                return true;
            }
            return false;
        }

        public synchronized void resetSortWeight() {
            for (M object : this) {
                object.resetSortWeight();
            }
        }

        /**
         * Orders items by ascending sort weight. Collections.sort is stable, so equal weights keep
         * their current order. Unlike the other methods, this one is not synchronized.
         */
        public void sort() {
            if (size() > 1)
                Collections.sort(this, new Comparator<M>() {

                    @Override
                    public int compare(M lhs, M rhs) {
                        if (lhs == null || rhs == null)
                            return 0;
                        return Integer.compare(lhs.getSortWeight(),
                                rhs.getSortWeight());
                    }
                });
        }
    }

    /**
     * 定义EnhanceVideoEditor的回调.
     */
    public interface OnCompletionListener {
        /**
         * 播放完成回调
         *
         * @param mp 本身
         */
        void onCompletion(EnhanceVideoEditor mp);
    }

    /**
     * 响应全局(进程)消息监听器
     */
    public static interface GlobalMessageListener {
        /**
         * @return 返回唯一消息ID
         */
        int getWhat();

        /**
         * 处理与{@link #getWhat()}对应的消息
         */
        Object onHandleMessage(int nParam1, int nParam2, Object ex);
    }

    /**
     * 错误回调
     */
    public interface OnErrorListener {
        /**
         * handlerMessage ignores the returned value, and the error is always logged before this
         * call.
         */
        boolean onError(EnhanceVideoEditor mp, int what, int extra);
    }

    /**
     * 导出回调
     */
    public interface OnExportListener {

        /**
         * 导出结束或者出错
         *
         * @param mp    当前编辑器
         * @param state 导出结果
         */
        void onExportPost(EnhanceVideoEditor mp, int state);

        /**
         * Sent once when native code reports the start of saving, before the first progress poll
         * is scheduled.
         */
        void onExportStart(EnhanceVideoEditor m);

        /**
         * 导出进度
         *
         * @param mp     导出回调编辑器
         * @param cur    当前进度
         * @param player 总进度
         */
        void onExporting(EnhanceVideoEditor mp, int cur, int player);
    }

    /**
     * Receives every EDITOR_MSG_INFO whose arg1 is outside the export range 101..103, with arg2
     * and obj passed through as they arrived.
     */
    public interface OnInfoListener {
        /**
         * @param mp    本身
         * @param what  消息号
         * @param extra 额外参数
         * @param obj   额外对象
         * @return 是否处理
         */
        boolean onInfo(EnhanceVideoEditor mp, int what, int extra, Object obj);
    }

    public interface OnPreparedListener {
        /**
         * 准备完成回调
         *
         * @param mp 编辑器对象
         */
        void onPrepared(EnhanceVideoEditor mp);
    }

    /**
     * The time comes from arg1 of the seek-complete message that native code posted.
     */
    public interface OnSeekCompleteListener {
        /**
         * 针对{@link #seekTo(int)}及系列接口时<br>
         *
         * @param mp   本身
         * @param time 时间
         */
        void onSeekComplete(EnhanceVideoEditor mp, int time);
    }

    /**
     * 视频大小改变回调
     */
    public interface OnVideoSizeChangedListener {
        /**
         * @param mp     编辑器对象
         * @param width  宽
         * @param height 高
         */
        void onVideoSizeChanged(EnhanceVideoEditor mp, int width, int height);
    }
}
