/*
 * Registers custom effect files with AlvaZaHelper, keeps a path-to-id map, and saves the
 * registered paths in SharedPreferences so that load can register them again on the next start.
 * load must run before addEffect, since only load sets prefs.
 */
package com.pelvovik.fragment.edit.magnifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvaza.AlvaZaHelper;
import com.alvaza.models.customfilter.IEffect;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 滤镜管理工具。
 */
public class MagnifierManager {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    public static MagnifierManager instance = null;
    public String prefsName = "magnifier_data";
    public String listKey = "magnifier_list";
    public SharedPreferences prefs;
    public Set<String> effectPaths;

    public static MagnifierManager getInstance() {
        if (instance == null)
            instance = new MagnifierManager();
        return instance;
    }

    public final HashMap<String, Integer> idMap = new HashMap<>();

    /**
     * Reverse lookup that scans the entries and returns the first path whose id matches, or null
     * if none does.
     */
    public String getPathById(int id) {
        for (Map.Entry<String, Integer> entry : idMap.entrySet()) {
            if (entry.getValue() == id)
                return entry.getKey();
        }
        return null;
    }

    /**
     * Returns -1 for a path that was never registered; callers must pass the absolute form that
     * registerEffect stores.
     */
    public int getIdByPath(String path) {
        if (idMap.containsKey(path)) {
            return idMap.get(path);
        }
        return -1;
    }

    /**
     * 加载已添加的自定义filter
     */
    public void load(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Set<String> paths = prefs.getStringSet(listKey, null);
        if (paths != null) {
            for (String path : paths) {
                registerEffect(path);
            }
        }
    }

    /**
     * 注册特效并保存至SP
     *
     * @param path 路径
     * @return 特效id
     */
    public int addEffect(String path) {
        int id = registerEffect(path);
        prefs.edit().putStringSet(listKey, effectPaths).apply();
        return id;
    }

    /**
     * 注册特效
     *
     * @param path 路径
     * @return 特效id
     */
    public final int registerEffect(String path) {
        // Stored under the absolute path, so a relative and an absolute form of the same file
        // share one entry. Registering the same path again overwrites its id and leaves the set
        // unchanged.
        path = new File(path).getAbsolutePath();
        IEffect effect = AlvaZaHelper.registerEffect(path);
        if (effect != null) {
            if (effectPaths == null)
                effectPaths = new HashSet<>();
            effectPaths.add(path);
            idMap.put(path, effect.getId());
            return effect.getId();
        }
        // A failed registration returns -1 and records nothing.
        return -1;
    }
}
