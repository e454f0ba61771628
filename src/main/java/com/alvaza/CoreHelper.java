/*
 * Initializes the native editing and recording core once per process and keeps process-wide state
 * for the editor: registered MV themes, font paths, cached Typefaces, and tunables such as the
 * software decoder area, filter feather and AE image size limit. initialize checks CPU support and
 * the secret, starts the subsystems in a fixed order, and saves the config to CoreConfigStore,
 * which BaseVirtualView's constructor uses to re-initialize. It then registers two global message
 * handlers, one of which turns smart paths into file descriptors. setLoadLibraryMode and
 * setPluginKit are read only inside initialize, so they take effect only when called first;
 * recycle clears the registries and caches.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.recorder.api.RecorderCore;

import app.theme.ClipInfo;
import app.theme.ThemeConfigParser;
import app.theme.ThemeProject;

import package_filter.FilterEffectRegistry;
import package_filter.GlowEffectRegistry;

import timeline.CoreConfigStore;
import timeline.TextRenderHandler;
import timeline.VideoCoreUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 内核的初始化类
 */

public final class CoreHelper {

    /**
     * getCurrentMV returns null for this id without searching.
     */
    public static final int DEFAULT_MV_ID = 0;

    /**
     * Registered as message 1. It resolves a string smart path to a Uri, opens it, and returns the
     * raw descriptor as a Long. It returns null for non-string objects, paths that do not parse,
     * and open failures.
     */
    public static class SmartPathMessageListener implements EnhanceVideoEditor.GlobalMessageListener {

        private Context context;

        public SmartPathMessageListener(final Context context) {
            this.context = context;
        }

        @Override
        public Object onHandleMessage(int mode, int what, Object obj) {
            if (obj instanceof String) {
                Uri uri = EditorUtils.parseSmartPath((String) obj);
                if (uri != null) {
                    try {
                        String accessMode;
                        // The bits are tested in order: mode 3 gives "rwt", mode 1 gives "wt" and
                        // mode 0 gives "r".
                        if ((mode & 2) == 2) {
                            accessMode = "rwt";
                        } else if ((mode & 1) == 1) {
                            accessMode = "wt";
                        } else {
                            accessMode = "r";
                        }
                        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, accessMode);
                        if (pfd != null) {
                            // detachFd hands descriptor ownership to the receiver of the return
                            // value; the ParcelFileDescriptor no longer closes it.
                            return (long) pfd.detachFd();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        public int getWhat() {
            return 1;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 库文件加载模式
     */
    @SuppressWarnings("unused")
    public enum LoadLibraryMode {
        /**
         * 默认
         */
        Default,
        /**
         * 外部设置
         */
        External
    }

    /**
     * Computed once in the static block below, before any initialize call.
     */
    private static final boolean supportedCPU;
    private static boolean initialized = false;
    /**
     * Filled by registerMV; cleared by initialize and by recycle.
     */
    private static ArrayList<ClipInfo> registeredMVs = new ArrayList<>();
    private static boolean overlap;
    private static File pluginKit;
    private static LoadLibraryMode loadLibraryMode = LoadLibraryMode.Default;
    private static boolean forceSWDecoder = false;
    /**
     * Read by each BaseVirtualView when it is constructed.
     */
    private static int swDecoderArea = 518400;
    private static float globalFilterFeatherX = 0.1f;
    /**
     * Stored raw; getAEImageSizeLimit applies the clamp.
     */
    private static int aeImageSizeLimit = 1280;
    /**
     * Font name to file path, filled by registerTTF.
     */
    private static HashMap<String, String> ttfPaths = new HashMap<>();
    /**
     * Path to Typeface cache; only fonts that load successfully are stored.
     */
    private static HashMap<String, Typeface> typefaces = new HashMap<>();
    /**
     * Stays null until initialize succeeds; recycle checks for that.
     */
    private static TextRenderHandler globalMessageHandler;

    static {
        // 读取CPU信息
        CpuInfoReader.readCpuAllInfo();
        // The CPU info must be read before the support check that depends on it.
        supportedCPU = CpuInfoReader.isSupportedCPU();
    }
    /**
     * 清理缓存图片等
     */
    private static void clearCaches() {
        if (registeredMVs != null) {
            registeredMVs.clear();
        }
        EnhanceVideoEditor.clearCache(255);
    }

    public static int getAEImageSizeLimit() {
        // Clamps to [720, 4096]: 500 gives 720, 5000 gives 4096 and 1280 is unchanged.
        return Math.max(720, Math.min(4096, aeImageSizeLimit));
    }

    /**
     * Linear search by id that returns the theme of the first match, or null when there is no
     * match or the id is DEFAULT_MV_ID.
     */
    public static ThemeProject getCurrentMV(int mvID) {
        boolean has = false;
        ClipInfo info = null;
        if (mvID != DEFAULT_MV_ID && registeredMVs != null) {
            for (int i = 0, count = registeredMVs.size(); i < count; i++) {
                info = registeredMVs.get(i);
                if (info.getId() == mvID) {
                    has = true;
                    break;
                }
            }
            if (has) {
                return info.getTheme();
            }
        }
        return null;
    }

    public static float getGlobalFilterFeatherX() {
        return globalFilterFeatherX;
    }

    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getMediaPlaceHolderPath();
    }

    public static String getMimeType(String path) {
        return EditorUtils.getMimeType(path);
    }

    public static int getSWDecoderArea() {
        return swDecoderArea;
    }

    public static String getTTF(String name) {
        if (ttfPaths.containsKey(name)) {
            return ttfPaths.get(name);
        }
        return null;
    }

    @SuppressWarnings("WeakerAccess")
    public static Typeface getTTFace(String path) {
        if (!typefaces.containsKey(path)) {
            if (!TextUtils.isEmpty(path) && FileUtils.isExist(EnhanceVideoEditor.getContext(), path)) {
                if (path.startsWith("asset://")) {
                    String assetPath = path.replaceFirst("asset:///", "").replaceFirst("asset://", "");
                    typefaces.put(path, Typeface.createFromAsset(EnhanceVideoEditor.getContext().getAssets(), assetPath));
                } else {
                    try {
                        typefaces.put(path, Typeface.createFromFile(path));
                    } catch (RuntimeException e) {
                        return null;
                    }
                }
                return typefaces.get(path);
            }
            return null;
        } else {
            return typefaces.get(path);
        }
    }

    public static String getVersion() {
        return "3.1.29307DALRIVIO_ProLite";
    }

    /**
     * Passes a null auth key, which skips the extra-auth branch when already initialized.
     */
    public static void initialize(Context context, String licenseKey, String licenseSecret, String iCloudSpace, boolean debug) throws InitializeException {
        initialize(context, licenseKey, licenseSecret, iCloudSpace, null, debug);
    }

    public static boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    /**
     * 是否外部加载库模式
     */
    @SuppressWarnings("unused")
    public static boolean isLoadLibraryExternal() {
        return loadLibraryMode == LoadLibraryMode.External;
    }

    /**
     * 是否允许重叠录制
     *
     * @return boolean<br>
     * True: 任意重叠录制<br>
     * False: 视频不允许重叠录制
     */
    public static boolean isOverlap() {
        return overlap;
    }

    public static boolean isSupportCPUArch() {
        return supportedCPU;
    }

    /**
     * 回收
     */
    public static void recycle(boolean native_ExitResMemery) {
        clearCaches();
        ttfPaths.clear();
        typefaces.clear();
        if (isInitialized()) {
            if (native_ExitResMemery) {
                VideoCoreUtils.clearOverlayCaches();
            }
        }
        if (globalMessageHandler != null) {
            globalMessageHandler.clearCache();
        }
    }

    /**
     * 注册自定义滤镜
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter cusFilter) {
        // Returns -1 for a null filter; otherwise returns the id assigned by the engine.
        if (cusFilter != null) {
            return EnhanceVideoEditor.registerCustomFilterGlobal(cusFilter.getFilterInternl());
        }
        return -1;
    }

    public static int registerCustomFilter(Context context, String path) {
        return EnhanceVideoEditor.registerCustomFilterGlobal(context, path);
    }

    /**
     * Extracts an MV archive into a cache directory, parses its theme, and adds it to the
     * registry. It returns null for an empty name or when unzipping yields no directory.
     */
    public static MVInfo registerMV(String file) throws JSONException, IOException {
        if (TextUtils.isEmpty(file)) {
            return null;
        }
        // 将MV文件名用 hashcode转换
        String mvName = Integer.toString(file.hashCode());
        File targetPath = new File(VideoCoreUtils.getSdcardPath() + "/" + mvName);
        boolean extracted = false;
        File[] subFiles = null;
        String unzipPath = null;
        // Reuse requires the directory and its first listed entry both to be within the cache
        // time. listFiles gives no order guarantee, so "first" depends on the file system.
        if (targetPath.isDirectory() && VideoCoreUtils.isWithinCachedTime(mvName, targetPath.lastModified())) {
            extracted = true;
            subFiles = targetPath.listFiles();
            if (subFiles != null) {
                unzipPath = subFiles[0].getAbsolutePath();
                extracted = VideoCoreUtils.isWithinCachedTime(mvName, subFiles[0].lastModified());
            }
        }

        ClipInfo info = null;
        if (!extracted) {
            // Removes stale content before a fresh unzip into the same directory.
            FileUtils.deleteAll(targetPath);
            unzipPath = FileUtils.unzip(file, targetPath.getAbsolutePath());
            File unzipFile = new File(unzipPath);
            if (unzipFile.isDirectory()) {
                info = new ClipInfo();
                info.setKey(unzipFile.getAbsolutePath());
                ThemeProject project = new ThemeProject();
                project.setFolder(info.getKey());
                ThemeConfigParser.getInstance().parseConfig(project, info, info.getKey());
                // The extraction time is recorded only after a fresh unzip that produced a
                // directory.
                VideoCoreUtils.recordCurrentTime(mvName);
            }
        } else if (!TextUtils.isEmpty(unzipPath)) {
            info = new ClipInfo();
            info.setKey(unzipPath);
            ThemeProject project = new ThemeProject();
            project.setFolder(info.getKey());
            ThemeConfigParser.getInstance().parseConfig(project, info, info.getKey());
        }
        if (info != null) {
            ThemeProject project = new ThemeProject();
            project.setFolder(info.getKey());
            // The folder path's hash doubles as the start time on the replacement project.
            project.setStartTime(project.getFolder().hashCode());
            project.setName(info.getName());
            ThemeConfigParser.getInstance().parseConfigPath(project, project.getFolder());
            ThemeProject currentTheme = info.getTheme();


            // The theme parsed by parseConfig supplies the head and tail durations: its width and
            // height divided by 1000, so 2500 gives 2.5. It is then replaced by the project built
            // just above.
            if (currentTheme != null) {
                info.setHeadDuration(currentTheme.getWidth() / 1000f);
                info.setLastDuration(currentTheme.getHeight() / 1000f);
            }
            info.setTheme(project);


            // An MV whose id is already registered is not added again, but its info is still
            // returned.
            if (registeredMVs != null && getCurrentMV(info.getId()) == null) {
                registeredMVs.add(info);
            }
        }
        return info;
    }

    /**
     * Empty arguments and missing or zero-length files are ignored silently; a repeated name
     * replaces the earlier path.
     */
    public static void registerTTF(String ttfName, String ttfPath) throws IOException {
        if (TextUtils.isEmpty(ttfName) || TextUtils.isEmpty(ttfPath)) {
            return;
        }
        File f = new File(ttfPath);
        if (f.exists() && f.length() > 0) {
            ttfPaths.put(ttfName, ttfPath);
        }
    }

    @SuppressWarnings("unused")
    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.unregisterAllGlobalCustomFilters();
    }

    @SuppressWarnings("unused")
    public static boolean unregisterCustomFilter(int filterID) {
        return EnhanceVideoEditor.unregisterCustomFilterGlobal(filterID);
    }

    /**
     * 手动设置AE图片的最大解码宽度值
     *
     * @param max 默认宽度为1280，有效范围为 [720, 4096]
     */
    @SuppressWarnings("unused")
    public static void setAEImageSizeLimit(int max) {
        CoreHelper.aeImageSizeLimit = max;
    }

    @SuppressWarnings("unused")
    public static void setGlobalFilterFeatherX(float value) {
        CoreHelper.globalFilterFeatherX = value;
    }

    /**
     * 设置是否为外部加载库模式.
     * 此方法须在 <i>{@link #initialize(Context, String, String, String, boolean)}</i> 之前调用有效
     */
    @SuppressWarnings("unused")
    public static void setLoadLibraryMode(LoadLibraryMode mode) {
        // null is ignored and keeps the previous mode.
        if (mode != null) {
            loadLibraryMode = mode;
        }
    }

    /**
     * Uses the context held by the editor core rather than a caller-supplied one.
     */
    public static void setMediaPlaceHolderPath(String path) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getContext(), path);
    }

    /**
     * 设置允许录制视频画面重叠
     *
     * @param canOverlap boolean <br>
     *                   若true,则允许重叠录制,反之不允许重叠录制
     */
    public static void setOverlap(boolean canOverlap) {
        overlap = canOverlap;
    }

    public static void setPluginKit(final File pluginKitPath) {
        pluginKit = pluginKitPath;
    }

    /**
     * Reaches only BaseVirtualView instances created afterwards.
     */
    public static void setSWDecoderArea(int area) {
        swDecoderArea = area;
    }

    /**
     * SDK 初始化
     *
     * @param debugMode true: 显示log信息 ; false: 不显示log 信息.
     * @throws InitializeException 内核初始化异常
     */
    public static void initialize(Context context, final String licenseKey, final String licenseSecret,
                                  String iCloudSpace, String authKey, final boolean debugMode, boolean forceSoftWareDecoder) throws InitializeException {
        try {
            // Only the application context is kept, so an Activity passed in is not held by the
            // core.
            context = context.getApplicationContext();
            CoreUtils.init(context);
            // An unsupported CPU returns without an exception and leaves initialized false.
            if (!CoreHelper.isSupportCPUArch()) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }
            if (isInitialized()) {
                // When already initialized, the only remaining effect is registering an extra auth
                // key.
                if (!TextUtils.isEmpty(authKey) && AlvaZaAuth.isMainIsInited()) {
                    AlvaZaAuth.initOther(authKey);
                }
                LogUtil.w("CoreHelper be initialized.................");
                return;
            }

            if (TextUtils.isEmpty(licenseSecret)) {
                throw new InitializeException("CoreHelper initialize failed, AppKey invalid");
            }

            RecorderCore.setDebugable(debugMode);
            LogUtil.enableDebug(debugMode);
            LogUtil.setTag("AlvaZa");
            getVersion();
            final Context appContext = context;
            // loadLibraryMode and pluginKit are consumed here, which is why their setters must run
            // before initialize.
            VideoCoreUtils.initCore(appContext, licenseKey, pluginKit, loadLibraryMode == LoadLibraryMode.External);
            EditorUtils.initialize(appContext, debugMode, VideoCoreUtils.getPathUtils());
            RecorderCore.initialize(appContext, licenseSecret, iCloudSpace, authKey, VideoCoreUtils.getStoragePath(), true);

            String packageName = appContext.getPackageName();
            EnhanceVideoEditor.initialize(appContext, packageName, getVersion(), packageName, "");

            // The registries are emptied only on the first successful initialization.
            registeredMVs.clear();
            ttfPaths.clear();
            typefaces.clear();
            forceSWDecoder = forceSoftWareDecoder;
            initialized = true;
            // The saved config is what BaseVirtualView's constructor restores when the core is not
            // initialized.
            CoreConfigStore.saveConfig(appContext, new CoreConfig(licenseKey, licenseSecret, iCloudSpace, authKey, forceSoftWareDecoder));
            VideoConfig.checkEncoderProfile();
            EnhanceVideoEditor.registerGlobalMessage(new SmartPathMessageListener(appContext));
            EnhanceVideoEditor.registerGlobalMessage(globalMessageHandler = new TextRenderHandler());
            FilterEffectRegistry.init(appContext);
            GlowEffectRegistry.init(appContext);
            AlvaZaEffectHelper.loadLibrary();
        } catch (UnsatisfiedLinkError e) {
            throw new InitializeException("Library .so load failed.", e);
        } catch (Exception e) {
            throw new InitializeException(e);
        }
    }


    /**
     * 设置媒体素材占位路径
     *
     * @param context Context<br/>
     * @param path    String
     */
    public static void setMediaPlaceHolderPath(Context context, String path) {
        // The path is applied to the engine and also persisted, so crash re-initialization can
        // restore it.
        EnhanceVideoEditor.setMediaPlaceHolderPath(path);
        CoreConfigStore.setMediaPlaceholderPath(EnhanceVideoEditor.getContext(), path);
    }

    /**
     * 编译时间
     *
     * @return long
     */
    public static long getBuildTime() {
        return 1767495351L;
    }

    /**
     * 获取VECore版本号.
     *
     * @return int. versionCode
     */
    public static int getVersionCode() {
        return 175;
    }

    /**
     * Forwards with forceSoftWareDecoder set to false.
     */
    @SuppressWarnings("SameParameterValue")
    public static void initialize(Context context, final String licenseKey, final String licenseSecret,
                                  String iCloudSpace, String authKey, final boolean debugMode) throws InitializeException {
        initialize(context, licenseKey, licenseSecret, iCloudSpace, authKey, debugMode, false);
    }
}
