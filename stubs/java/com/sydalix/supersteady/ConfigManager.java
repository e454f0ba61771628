package com.sydalix.supersteady;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the stabiliser SDK's configuration store (native library, not in the tree): keeps
 * each camera model's stabiliser configuration text by name.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();
    private final Map<String, String> configs = new HashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * True when a non-empty configuration was stored under the name.
     */
    public synchronized boolean loadConfig(String name, String config) {
        if (name == null || config == null || config.isEmpty()) {
            return false;
        }
        configs.put(name, config);
        return true;
    }
}
