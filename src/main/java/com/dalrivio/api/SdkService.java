/*
 * Holds the compress, export, trim and UI configurations that the SDK screens read. The
 * constructor restores each from shared preferences as a Base64-encoded Parcelable under its own
 * key, keeping a builder default when nothing comes back. The init methods persist a new value and
 * swap it in, while reset only removes the stored copies. restoreObject and saveObject are the
 * shared static helpers that do the encoding round trip.
 */
package com.dalrivio.api;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.TrimConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.publik.utils.AppConfiguration;
import com.dalrivio.publik.utils.ParcelableUtils;

public final class SdkService {

    public CompressConfiguration compressConfig;
    public ExportConfiguration exportConfig;
    public TrimConfiguration trimConfig;
    public UIConfiguration uiConfig;


    /**
     * Each field has its own preference key; when restoreObject gets nothing back it keeps the
     * freshly built default.
     */
    public SdkService() {
        exportConfig = restoreObject(AppConfiguration.getSharedPreferences(), "export_configuration_key",
            new ExportConfiguration.Builder().get(),ExportConfiguration.CREATOR);

        uiConfig = restoreObject(AppConfiguration.getSharedPreferences(), "ui_configuration_key",
                new UIConfiguration.Builder().get(),UIConfiguration.CREATOR);

        compressConfig = restoreObject(AppConfiguration.getSharedPreferences(), "compress_configuration_key"
                , new CompressConfiguration.Builder().get(),CompressConfiguration.CREATOR);

        trimConfig = restoreObject(AppConfiguration.getSharedPreferences(), "trim_configuration_key"
                , new TrimConfiguration.Builder().get(),TrimConfiguration.CREATOR);

    }

    /**
     * 初始化裁剪等
     * @param trimConfiguration configuration
     */
    public void initTrimConfiguration(TrimConfiguration trimConfiguration) {
        // Saving null removes the stored entry but keeps the current trimConfig, so null takes
        // effect only at the next SdkService construction, which finds nothing under the key.
        saveObject(AppConfiguration.getSharedPreferences(), "trim_configuration_key", trimConfiguration);
        if (trimConfiguration != null) {
            trimConfig = trimConfiguration;
        }
    }

    /**
     * 初始化压缩
     * @param compressConfiguration configuration
     */
    public void initCompressConfiguration(CompressConfiguration compressConfiguration) {
        // Same null handling as initTrimConfiguration.
        saveObject(AppConfiguration.getSharedPreferences(), "compress_configuration_key", compressConfiguration);
        if (compressConfiguration != null) {
            compressConfig = compressConfiguration;
        }
    }

    /**
     * 初始化UI等
     * @param exportConfiguration EXPORT
     * @param uiConfiguration UI
     */
    public void initConfiguration(ExportConfiguration exportConfiguration
            , UIConfiguration uiConfiguration) {
        // Export and UI are saved and replaced independently, so a null for one leaves the other
        // untouched.
        saveObject(AppConfiguration.getSharedPreferences(), "export_configuration_key", exportConfiguration);

        if (exportConfiguration != null) {
            exportConfig = exportConfiguration;
        }

        saveObject(AppConfiguration.getSharedPreferences(), "ui_configuration_key", uiConfiguration);

        if (uiConfiguration != null) {
            uiConfig = uiConfiguration;
        }

    }

    public CompressConfiguration getCompressConfig() {
        return compressConfig;
    }

    public ExportConfiguration getExportConfig() {
        return exportConfig;
    }

    public TrimConfiguration getTrimConfig() {
        return trimConfig;
    }

    public UIConfiguration getUIConfig() {
        return uiConfig;
    }


    /**
     * Clears only the stored copies; the four fields keep their values, so this instance still
     * returns them until it is discarded, as onExitApp does.
     */
    public void reset() {
        saveObject(AppConfiguration.getSharedPreferences(), "export_configuration_key", null);


        saveObject(AppConfiguration.getSharedPreferences(), "ui_configuration_key", null);
        saveObject(AppConfiguration.getSharedPreferences(), "compress_configuration_key",null);

        saveObject(AppConfiguration.getSharedPreferences(), "trim_configuration_key",null);

    }


    /**
     * 还原数据
     * @param pref commit or apply事务是空会异常.
     */
    public static <T extends Parcelable> T restoreObject(SharedPreferences pref, String key, T t,Parcelable.Creator<T> creator) {
        // Null preferences or a null creator return the default without reading anything.
        if (pref == null|| creator == null) {
            return t;
        }
        // Decodes the string written by saveObject with the matching creator; the cast to T is
        // unchecked.
        final T object = (T) ParcelableUtils.fromBase64(pref.getString(key, ""), creator);
        if (object != null) {
            return object;
        }
        return t;
    }
    @Deprecated
    public static <T extends Parcelable> T restoreObject(SharedPreferences pref,
                                                         String key, T t) {
        // Always passes a null creator, so this overload always returns t unchanged.
        return restoreObject(pref,key,t,null);
    }

    /**
     * 存储data
     * @param pref  commit or apply事务是空会异常.
     */
    public static <T extends Parcelable> boolean saveObject(SharedPreferences pref, String key, T needSave) {
        // Without preferences nothing is written and false is returned.
        if (pref == null) {
            return false;
        }
        if (needSave == null) {
            // The null case removes the key yet still returns false.
            pref.edit().remove(key).commit();
            return false;
        }
        final SharedPreferences.Editor editor = pref.edit();
        // The Parcelable is stored as the Base64 string from marshallToBase64, which restoreObject
        // reverses with fromBase64.
        editor.putString(key,
                ParcelableUtils.marshallToBase64(needSave));
        // commit blocks until the write finishes and its result is ignored, so true means only
        // that a write was attempted.
        editor.commit();
        return true;
    }
}
