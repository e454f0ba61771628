package com.pelvovik.model.flower;

import android.text.TextUtils;

import com.pelvovik.utils.PathUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/**
 * Reads text decorations (flowers) from their folders and keeps them by the path asked for.
 */
public class FlowerManager {

    private static volatile FlowerManager instance = null;

    public static FlowerManager getInstance() {
        if (instance == null) {
            synchronized (FlowerManager.class) {
                if (instance == null) {
                    instance = new FlowerManager();
                }
            }
        }
        return instance;
    }

    private final HashMap<String, WordFlower> configCache = new HashMap<>();

    /**
     * The decoration of a folder (or of its config file); null for an empty path, a missing or
     * empty config or one that is no JSON. Only parsed ones are kept.
     */
    public WordFlower parsingConfig(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        WordFlower cached = configCache.get(uri);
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
        try {
            WordFlower flower = WordFlower.parse(parentPath, new JSONObject(content));
            configCache.put(uri, flower);
            return flower;
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void recycle() {
        configCache.clear();
    }
}
