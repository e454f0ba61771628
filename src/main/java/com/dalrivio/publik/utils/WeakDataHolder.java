/*
 * Holds scene lists in memory in a lazily created singleton map keyed by string; putScenes stores
 * copies and getScenes hands back the stored list.
 */
package com.dalrivio.publik.utils;

import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 场景列表的内存数据池，存入时复制每个场景
 */

public class WeakDataHolder {
    public Map<String, List<Scene>> sceneMap = new HashMap<>();
    public static WeakDataHolder instance;

    public static WeakDataHolder getInstance() {
        if (instance == null) {
            synchronized (WeakDataHolder.class) {
                if (instance == null) {
                    instance = new WeakDataHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the stored copy list itself, or null if the key was never put.
     */
    public List<Scene> getScenes(String key) {
        return sceneMap.get(key);
    }

    /**
     * A null input stores an empty list rather than null, so getScenes returns null only for
     * unknown keys; putting an existing key replaces its list.
     */
    public void putScenes(String key, List<Scene> scenes) {
        List<Scene> copies = new ArrayList<>();
        if (scenes != null) {
            for (int i = 0, size = scenes.size(); i < size; i++) {
                copies.add(scenes.get(i).copy());
            }
        }
        sceneMap.put(key, copies);
    }
}
