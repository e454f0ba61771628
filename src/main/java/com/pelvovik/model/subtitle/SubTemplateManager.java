package com.pelvovik.model.subtitle;

import android.text.TextUtils;

import com.pelvovik.gson.Gson;
import com.pelvovik.utils.PathUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Reads the config.json of text templates (one folder each) and keeps them by the path asked for.
 */
public class SubTemplateManager {

    private static volatile SubTemplateManager instance = null;

    public static SubTemplateManager getInstance() {
        if (instance == null) {
            synchronized (SubTemplateManager.class) {
                if (instance == null) {
                    instance = new SubTemplateManager();
                }
            }
        }
        return instance;
    }

    private final HashMap<String, SubTemplateInfo> configCache = new HashMap<>();

    /**
     * The template of a folder (or of its config file); null for an empty path, a missing or
     * empty config or one that does not parse. Only parsed templates are kept.
     */
    public SubTemplateInfo parsingConfig(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        SubTemplateInfo cached = configCache.get(uri);
        if (cached != null) {
            return cached;
        }
        String path = PathUtils.resolveTxtPath(uri, "config.json");
        if (path == null) {
            return null;
        }
        String parentPath = new File(path).getParent();
        String content = PathUtils.readTextFile(parentPath, "config.json");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        SubTemplateInfo info;
        try {
            info = Gson.getInstance().getGson().fromJson(content, SubTemplateInfo.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
        if (info != null) {
            info.setLocalPath(parentPath);
            SubText[] texts = info.getText();
            if (texts != null) {
                for (SubText text : texts) {
                    text.setLocalPath(parentPath);
                }
            }
            configCache.put(uri, info);
        }
        return info;
    }

    public void recycle() {
        configCache.clear();
    }
}
