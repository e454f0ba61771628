/*
 * Keeps the stickers the user applied in the history_sticker table, keyed by pid as text, and
 * reads back the 20 written last.
 */
package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * The stickers used last.
 */
public class HistoryStickerData extends JsonRecordData<StyleInfo> {

    private static HistoryStickerData instance;

    public static synchronized HistoryStickerData getInstance() {
        if (instance == null) {
            instance = new HistoryStickerData();
        }
        return instance;
    }

    private HistoryStickerData() {
        super("history_sticker", StyleInfo.class);
    }

    @Override
    protected String keyOf(StyleInfo info) {
        // Two styles with the same pid share one row, and the later write wins.
        return String.valueOf(info.pid);
    }

    private static final int HISTORY_SIZE = 20;

    /**
     * The stickers used last, the latest first.
     */
    public ArrayList<StyleInfo> getHistoryList() {
        return queryAll(HISTORY_SIZE);
    }
}
