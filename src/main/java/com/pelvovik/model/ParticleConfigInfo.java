package com.pelvovik.model;

import android.text.TextUtils;

import com.alvaza.models.ParticleConfig;

import java.io.File;

/**
 * The config.json of a particle folder, read by Gson: the particle's parameters, with the frame
 * and mask pictures named relative to the folder.
 */
public class ParticleConfigInfo extends ParticleConfig {

    private transient String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * A copy of the parameters whose pictures point into rootPath, or into the folder the config
     * was read from when rootPath is null.
     */
    public ParticleConfig getConfig(String rootPath) {
        String root = rootPath != null ? rootPath : localPath;
        ParticleConfig config = copy();
        config.setFramePath(resolve(root, getFramePath()));
        config.setMaskPath(resolve(root, getMaskPath()));
        return config;
    }

    private static String resolve(String root, String name) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(root) || name.startsWith("/")) {
            return name;
        }
        return new File(root, name).getPath();
    }
}
