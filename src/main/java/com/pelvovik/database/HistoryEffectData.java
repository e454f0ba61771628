/*
 * Keeps the effects the user applied in the history_effect table, keyed by getFile(); add rewrites
 * the row, so a reused effect gets a new time and moves to the front without a duplicate.
 */
package com.pelvovik.database;

import com.pelvovik.model.EffectFilterInfo;

import java.util.ArrayList;

/**
 * The effects used last.
 */
public class HistoryEffectData extends JsonRecordData<EffectFilterInfo> {

    /**
     * Caps only what getHistoryList reads; add deletes nothing, so older rows stay in the table.
     */
    private static final int HISTORY_SIZE = 20;

    private static HistoryEffectData instance;

    public static synchronized HistoryEffectData getInstance() {
        if (instance == null) {
            instance = new HistoryEffectData();
        }
        return instance;
    }

    private HistoryEffectData() {
        super("history_effect", EffectFilterInfo.class);
    }

    @Override
    protected String keyOf(EffectFilterInfo effect) {
        return effect.getFile();
    }

    public boolean add(EffectFilterInfo effect) {
        return replace(effect);
    }

    /**
     * The effects used last, the latest first.
     */
    public ArrayList<EffectFilterInfo> getHistoryList() {
        return queryAll(HISTORY_SIZE);
    }
}
