/*
 * Stores sticker styles in the local_sticker table of the shared resource database, keyed by pid
 * as text.
 */
package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * The sticker styles made or imported on this device.
 */
public class LocalStickerData extends JsonRecordData<StyleInfo> {

    private static LocalStickerData instance;

    public static synchronized LocalStickerData getInstance() {
        if (instance == null) {
            instance = new LocalStickerData();
        }
        return instance;
    }

    private LocalStickerData() {
        super("local_sticker", StyleInfo.class);
    }

    @Override
    protected String keyOf(StyleInfo info) {
        return String.valueOf(info.pid);
    }

    /**
     * Overwrites any stored style with the same pid and stamps it with the current time.
     */
    public boolean saveStyleInfo(StyleInfo info) {
        return replace(info);
    }
}
