package com.pelvovik.manager;

import java.util.HashMap;

/**
 * The shape masks registered with the engine in this run: name to filter id and folder.
 */
public class MaskManager {

    public MaskManager() {
    }

    public static volatile MaskManager instance = null;

    public static MaskManager getInstance() {
        if (instance == null) {
            synchronized (MaskManager.class) {
                if (instance == null) {
                    instance = new MaskManager();
                }
            }
        }
        return instance;
    }

    private final HashMap<String, Integer> registered = new HashMap<>();
    private final HashMap<Integer, String> localPaths = new HashMap<>();

    /**
     * Keeps a mask the engine registered under id, found in folder path.
     */
    public void add(String name, int id, String path) {
        registered.put(name, id);
        localPaths.put(id, path);
    }

    /**
     * The filter id of a registered mask, 0 when the name is not registered.
     */
    public int getRegistered(String name) {
        Integer id = name == null ? null : registered.get(name);
        return id == null ? 0 : id;
    }

    /**
     * The folder of the mask registered under id, null when there is none.
     */
    public String getLocalPath(int id) {
        return localPaths.get(id);
    }
}
