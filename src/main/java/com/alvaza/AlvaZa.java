/*
 * Static entry point for the SDK. Nearly every method forwards unchanged to the package-level
 * CoreHelper, so state such as the load-library mode, the overlap flag or the AE image size limit
 * lives there and not in this class. The exceptions are checkAppKey, which asks AlvaZaAuth, the
 * native version getters, which read VideoCoreUtils, and setViewFrameHolderPath, which writes
 * CoreConfigStore. The initialize overloads all end in CoreHelper.initialize and fill in defaults
 * for the arguments they omit.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;

import app.theme.ThemeProject;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.exception.InitializeException;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VisualCustomFilter;

import timeline.CoreConfigStore;
import timeline.VideoCoreUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Has no instance state and no constructor of its own; every member is static.
 */
public final class AlvaZa {
    public static final int DEFAULT_MV_ID = 0;

    /**
     * Public mirror of CoreHelper.LoadLibraryMode, translated by setLoadLibraryMode so callers
     * never touch the internal enum.
     */
    public enum LoadLibraryMode {
        /**
         * default mode,System.loadLibrary();
         */
        Default,
        /**
         * native libraries are loaded by the user.
         */
        External
    }

    /**
     * API调用鉴权 此校验成功后app 能正常使用 AlvaZa
     *
     * @param context
     * @return true 授权成功 否则授权不通过，则无法使用VECore。
     */
    public static boolean checkAppKey(Context context) {
        // The editor-base check runs first; the second check, enablePEAdv, is only made when this
        // code is non-zero, and either one returning 0 grants access.
        int code = AlvaZaAuth.enableEditorBase();
        if (code == 0)  // ok
            return true;

        if (AlvaZaAuth.enablePEAdv() == 0)  // ok
            return true;
        // Codes 1, -1 and -2 are refusals; any other non-zero code is accepted. For example, code
        // 3 with enablePEAdv returning 5 skips both ifs and returns 3 != -2, which is true.
        if (code == 1) {
            return false;
        }
        if (code == -1) {
            return false;
        }

        return code != -2;
    }

    /**
     * AE Images or renders size limit {@link #setAEImageSizeLimit(int)}
     */
    public static int getAEImageSizeLimit() {
        return CoreHelper.getAEImageSizeLimit();

    }

    public static long getBuildTime() {
        return CoreHelper.getBuildTime();
    }

    public static ThemeProject getCurrentMV(int templateId) {
        return CoreHelper.getCurrentMV(templateId);
    }

    /**
     * 全局设置GlobalFilter水平羽化
     */
    public static float getGlobalFilterFeatherX() {
        return CoreHelper.getGlobalFilterFeatherX();
    }

    public static String getMediaPlaceHolderPath() {
        return CoreHelper.getMediaPlaceHolderPath();
    }

    public static String getMimeType(String inputPath) {
        return CoreHelper.getMimeType(inputPath);
    }

    public static int getNativeVersionCode() {
        // Reports the version of the native video core from VideoCoreUtils, which is separate from
        // getVersionCode and getVersionName of the Java layer.
        return VideoCoreUtils.getVersionCode();
    }

    public static String getNativeVersionName() {
        return VideoCoreUtils.getVersionName();
    }

    public static int getSWDecoderArea() {
        return CoreHelper.getSWDecoderArea();
    }

    public static String getTTF(String nameOrText) {
        return CoreHelper.getTTF(nameOrText);
    }

    public static Typeface getTTFace(String nameOrText) {
        return CoreHelper.getTTFace(nameOrText);
    }

    public static String getVersion() {
        return CoreHelper.getVersion();
    }

    public static int getVersionCode() {
        return CoreHelper.getVersionCode();
    }

    /**
     * @see #initialize(Context, String, String, String, String, boolean)
     */
    public static void initialize(Context context, String appKey, String appSecret, String licenseKey,
                                  boolean auth) throws InitializeException {
        // The five-argument form passes null as the auth store folder and calls CoreHelper's
        // six-argument initialize.
        CoreHelper.initialize(context, appKey, appSecret, licenseKey, null, auth);
    }

    public static boolean isForceSWDecoder() {
        return CoreHelper.isForceSWDecoder();
    }

    public static boolean isInitialized() {
        return CoreHelper.isInitialized();
    }

    /**
     * A library can be loaded by Android Studio SDK or user.manual
     */
    public static boolean isLoadLibraryExternal() {
        return CoreHelper.isLoadLibraryExternal();
    }

    public static boolean isOverlap() {
        return CoreHelper.isOverlap();
    }

    public static boolean isSupportCPUArch() {
        return CoreHelper.isSupportCPUArch();
    }

    public static void recycle(boolean recycle) {
        CoreHelper.recycle(recycle);
    }

    /**
     * @return filterId
     */
    public static int registerCustomFilter(Context context, String zipPath) {
        // The returned id is the value later passed to unregisterCustomFilter.
        return CoreHelper.registerCustomFilter(context, zipPath);
    }

    /**
     * 注册MV资源
     *
     * @return MVInfo
     * @throws JSONException
     * @throws IOException
     */

    public static MVInfo registerMV(String zipPath) throws JSONException, IOException {

        return CoreHelper.registerMV(zipPath);


    }

    /**
     * 注册一套 ttf
     */
    public static void registerTTF(String srcFontZip, String nameId) throws IOException {
        CoreHelper.registerTTF(srcFontZip, nameId);

    }

    public static void setAEImageSizeLimit(int limitSize) {
        CoreHelper.setAEImageSizeLimit(limitSize);
    }

    /**
     * 全局设置GlobalFilter水平羽化
     */
    public static void setGlobalFilterFeatherX(float featherX) {
        CoreHelper.setGlobalFilterFeatherX(featherX);
    }

    /**
     * A library can be loaded by Android Studio SDK or user.default as System.loadLibrary();
     */
    public static void setLoadLibraryMode(LoadLibraryMode mode) {
        // Any value other than External, null included, selects Default, because only an equality
        // test with External is made.
        CoreHelper.setLoadLibraryMode(mode == LoadLibraryMode.External ? CoreHelper.LoadLibraryMode.External
                : CoreHelper.LoadLibraryMode.Default);
    }

    public static void setMediaPlaceHolderPath(String path) {
        CoreHelper.setMediaPlaceHolderPath(path);
    }

    /**
     * Sets whether need processing overlap scenarios
     */

    public static void setOverlap(boolean overlap) {
        CoreHelper.setOverlap(overlap);

    }

    public static void setPluginKit(File fileOrFolder) {
        CoreHelper.setPluginKit(fileOrFolder);
    }

    public static void setSWDecoderArea(int surfaceOrViewWidthXHeight) {
        CoreHelper.setSWDecoderArea(surfaceOrViewWidthXHeight);
    }

    public static void setViewFrameHolderPath(Context context, String imagePath) {

        // Unlike setMediaPlaceHolderPath, this stores the background holder image through
        // CoreConfigStore, which needs a Context.
        CoreConfigStore.setBgHolderPath(context, imagePath);
    }

    /**
     * 清除注册好的滤镜
     */

    public static boolean unregisterAllCustomFilters() {

        return CoreHelper.unregisterAllCustomFilters();
    }

    /**
     * @param filterId
     * @return 删除成功与否
     * @see #registerCustomFilter(Context, String)
     */
    public static boolean unregisterCustomFilter(int filterId) {
        return CoreHelper.unregisterCustomFilter(filterId);
    }

    public static void initialize(Context context, String appKey, String appSecret, String licenseKey, String authStoreFolder, boolean auth) throws InitializeException {
        // Six-argument form: calls the seven-argument CoreHelper.initialize with the trailing flag
        // fixed at false.
        CoreHelper.initialize(context, appKey, appSecret, licenseKey, authStoreFolder, auth, false);
    }

    public static int registerCustomFilter(Context context, VisualCustomFilter zipOrFolder) {
        // Overload for a VisualCustomFilter description instead of a zip path; it also returns a
        // filter id from CoreHelper.
        return CoreHelper.registerCustomFilter(context, zipOrFolder);
    }

    public static void setMediaPlaceHolderPath(Context context, String videoClipFramePath) {
        // Context-taking variant of setMediaPlaceHolderPath, forwarded to a separate CoreHelper
        // overload.
        CoreHelper.setMediaPlaceHolderPath(context, videoClipFramePath);
    }

    public static void initialize(Context context, String appKey, String appSecret, String licenseKey,
                                  String authStoreFolder, boolean auth, boolean flag) throws InitializeException {
        // Passes every argument through unchanged, including the extra flag.
        CoreHelper.initialize(context, appKey, appSecret, licenseKey, authStoreFolder, auth, flag);
    }

}
