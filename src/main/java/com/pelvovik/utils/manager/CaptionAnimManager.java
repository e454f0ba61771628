package com.pelvovik.utils.manager;

import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.template.TemplateUtils;

import java.util.HashMap;

/**
 * The caption animations loaded in this run, one record per category and resource id. A record
 * is kept once its file is registered with the engine (its anim id is then set); later lookups
 * of the same animation get that record.
 */
public class CaptionAnimManager {
    private static volatile CaptionAnimManager instance;
    private final HashMap<String, AnimInfo> records = new HashMap<>();

    public static CaptionAnimManager getInstance() {
        if (instance == null) {
            synchronized (CaptionAnimManager.class) {
                if (instance == null) {
                    instance = new CaptionAnimManager();
                }
            }
        }
        return instance;
    }

    private static String keyOf(AnimInfo info) {
        return info.getCategory() + "/" + info.getResourceId();
    }

    /**
     * The stored record of the animation, or info itself given the id of its file when that file
     * is already registered (the id stays -1 otherwise).
     */
    public synchronized AnimInfo getAnimInfo(AnimInfo info) {
        AnimInfo record = records.get(keyOf(info));
        if (record != null) {
            return record;
        }
        if (TemplateUtils.getRegisteredAnim(info) != null) {
            TemplateUtils.registeredAnim(info);
        }
        return info;
    }

    /**
     * Registers the animation's file and stores the record; false when the file cannot be
     * registered.
     */
    public synchronized boolean loadAnim(AnimInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalFilePath())) {
            return false;
        }
        if (!TemplateUtils.registeredAnim(info)) {
            return false;
        }
        records.put(keyOf(info), info);
        return true;
    }

    /**
     * The stored record with info's category and resource id, or info itself when there is none.
     */
    public synchronized AnimInfo query(AnimInfo info) {
        AnimInfo record = records.get(keyOf(info));
        return record != null ? record : info;
    }

    /**
     * Stores info, registering its file.
     */
    public void insert(AnimInfo info) {
        loadAnim(info);
    }

    /**
     * Whether the animation can be applied: its file is registered, or registers now.
     */
    public boolean isAvailable(AnimInfo info) {
        return info != null && (info.getAnimId() != -1 || loadAnim(info));
    }
}
