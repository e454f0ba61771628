/*
 * Supplies brush configurations for doodling. Each getter builds a DoodleInfoConfig for an asset
 * zip, extracts that zip from the app assets into the config's local path when the path does not
 * exist yet, and then fills the config through parsingConfig. parsingConfig reuses a config
 * already parsed for the same local path from configCache, and otherwise reads config.json.
 * recycle empties that cache, and getInstance returns the shared manager.
 */
package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Description 画笔管理类
 */
public class DoodleManager {
    /**
     * Double-checked singleton. volatile lets other threads see the built instance before they
     * skip the lock.
     */
    public static volatile DoodleManager instance;
    /**
     * Raw HashMap from a local path to the first config parsed there, so keys and values are cast
     * when read.
     */
    public final HashMap configCache = new HashMap();

    public static DoodleManager getInstance() {
        if (instance == null) {
            synchronized (DoodleManager.class) {
                if (instance == null)
                    instance = new DoodleManager();
            }
        }
        return instance;
    }

    /**
     * The zip is chosen by name, and the temp file is named from the hash of the asset URI, so
     * different names normally use different temp files. If unzip throws, the local folder is
     * deleted and the config is returned without parsing.
     */
    public DoodleInfoConfig getBrushConfig(Context ctx, String name) {
        String path = "brush/doodle_paint/" + name + ".zip";
        String local = "asset://" + path;
        DoodleInfoConfig config = new DoodleInfoConfig(new ISortApi("-101", "自定义"), new ICategoryApi(local, "", "自定义"));
        if (!FileUtils.isExist(config.getLocalPath())) {
            String rarTempPath = PathUtils.getDownloadFile(String.valueOf(local.hashCode()));
            CoreUtils.assetRes2File(ctx.getAssets(), path, rarTempPath);
            try {
                FileUtils.unzip(rarTempPath, config.getLocalPath());
            } catch (IOException e) {
                FileUtils.deleteAll(config.getLocalPath());
                return config;
            }
        }
        parsingConfig(config);
        return config;
    }


    public DoodleInfoConfig getBaseConfig(Context ctx) {
        DoodleInfoConfig config = new DoodleInfoConfig(new ISortApi("-101", "基础画笔"), new ICategoryApi("asset://brush/basicPen/file.zip", "", "基础画笔"));
        if (!FileUtils.isExist(config.getLocalPath())) {
            // Unlike getBrushConfig, the temp file name is a fixed number rather than a hash; the
            // other steps are the same.
            String rarTempPath = PathUtils.getDownloadFile(String.valueOf(1004181940));
            CoreUtils.assetRes2File(ctx.getAssets(), "brush/basicPen/file.zip", rarTempPath);
            try {
                FileUtils.unzip(rarTempPath, config.getLocalPath());
            } catch (IOException e) {
                FileUtils.deleteAll(config.getLocalPath());
                return config;
            }
        }
        parsingConfig(config);
        return config;
    }

    /**
     * Same steps as getBaseConfig, for the eraser asset, with sort id "-100".
     */
    public DoodleInfoConfig getEraseConfig(Context ctx) {
        DoodleInfoConfig config = new DoodleInfoConfig(new ISortApi("-100", "橡皮檫"), new ICategoryApi("asset://brush/erase/file.zip", "", "橡皮檫"));
        if (!FileUtils.isExist(config.getLocalPath())) {
            String rarTempPath = PathUtils.getDownloadFile(String.valueOf((29435415)));
            CoreUtils.assetRes2File(ctx.getAssets(), "brush/erase/file.zip", rarTempPath);
            try {
                FileUtils.unzip(rarTempPath, config.getLocalPath());
            } catch (IOException e) {
                FileUtils.deleteAll(config.getLocalPath());
                return config;
            }
        }
        parsingConfig(config);
        return config;
    }

    /**
     * On a cache hit, found by a linear scan comparing keys, the cached config is copied in
     * through setConfig and no file is read. On a miss, config.json is located under the local
     * path, read from its folder and parsed. The config is cached only for non-empty text and a
     * successful parse, so a failed parse is tried again on the next call.
     */
    public void parsingConfig(DoodleInfoConfig config) {
        Iterator iterator = configCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getKey()).equals(config.getLocalPath())) {
                config.setConfig((DoodleInfoConfig) entry.getValue());
                return;
            }
        }
        String configPath = PathUtils.resolveTxtPath(config.getLocalPath(), "config.json");
        if (configPath != null) {
            String parent = new File(configPath).getParent();
            String configText = PathUtils.readTextFile(parent, "config.json");
            if (!TextUtils.isEmpty(configText) && config.parsingConfig(parent, configText))
                configCache.put(config.getLocalPath(), config);
        }
    }

    /**
     * After this call, the next getter call reads config.json again.
     */
    public void recycle() {
        configCache.clear();
    }
}
