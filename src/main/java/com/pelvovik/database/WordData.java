/*
 * Singleton over the word table, keyed by pid as text; it adds no methods, so callers use the
 * inherited query, replace, queryAll and delete.
 */
package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * The caption bubble styles that saved captions and templates use.
 */
public class WordData extends JsonRecordData<StyleInfo> {

    private static WordData instance;

    public static synchronized WordData getInstance() {
        if (instance == null) {
            instance = new WordData();
        }
        return instance;
    }

    private WordData() {
        super("word", StyleInfo.class);
    }

    @Override
    protected String keyOf(StyleInfo info) {
        return String.valueOf(info.pid);
    }
}
