/*
 * Loads a ParticleConfigInfo from config.json for a given uri and caches it under that uri.
 * parsingConfig checks the cache first. On a miss it asks PathUtils where config.json is, reads
 * that file from the directory that holds it, deserializes it with the shared Gson instance,
 * records the directory as the config's local path and caches the result. recycle clears the
 * cache.
 */
package com.pelvovik.manager;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.ParticleConfigInfo;
import com.pelvovik.utils.PathUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParticleManager {

    public ParticleManager() {
    }

    public static volatile ParticleManager instance = null;

    public static ParticleManager getInstance() {
        if (instance == null) {
            synchronized (ParticleManager.class) {
                if (instance == null) {
                    instance = new ParticleManager();
                }
            }
        }
        return instance;
    }

    public final HashMap configCache = new HashMap();

    public ParticleConfigInfo parsingConfig(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // Linear scan over the entries, with the same effect as a key lookup; only non-null
        // configs are ever stored.
        Iterator iterator = configCache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((String) entry.getKey()).equals(uri)) {
                return (ParticleConfigInfo) entry.getValue();
            }
        }

        String path = PathUtils.resolveTxtPath(uri, "config.json");
        if (path == null) {
            return null;
        }
        // Reads config.json from the parent of the resolved path, so setLocalPath later records
        // the directory that holds the config, not the file itself.
        File file = new File(path);
        String parentPath = file.getParent();
        String content = PathUtils.readTextFile(parentPath, "config.json");
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        ParticleConfigInfo configInfo =
                Gson.getInstance().getGson()
                        .fromJson(content,
                                new TypeToken<ParticleConfigInfo>() {
                                }.getType());
        // Only successful parses are cached, so an unreadable config is read again on every call.
        if (configInfo != null) {
            configInfo.setLocalPath(parentPath);
            configCache.put(uri, configInfo);
        }
        return configInfo;
    }

    public void recycle() {
        configCache.clear();
    }

}
