/*
 * Singleton over the sticker table; keys and filtering come from StyleInfoData, and saveStyleInfo
 * writes a style, replacing the one with its pid.
 */
package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;

/**
 * The sticker styles of the library, as last fetched.
 */
public class StickerData extends StyleInfoData {

    private static StickerData instance;

    public static synchronized StickerData getInstance() {
        if (instance == null) {
            instance = new StickerData();
        }
        return instance;
    }

    private StickerData() {
        super("sticker");
    }

    public boolean saveStyleInfo(StyleInfo info) {
        return replace(info);
    }
}
