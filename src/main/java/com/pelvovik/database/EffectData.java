/*
 * Singleton over the effect table of the shared resource database, keyed by each effect's
 * getFile() value; getAll returns every stored effect, the latest written first.
 */
package com.pelvovik.database;

import com.pelvovik.model.EffectFilterInfo;

import java.util.ArrayList;

/**
 * The effects of the library, as last fetched and downloaded, by their url.
 */
public class EffectData extends JsonRecordData<EffectFilterInfo> {

    private static EffectData instance;

    public static synchronized EffectData getInstance() {
        if (instance == null) {
            instance = new EffectData();
        }
        return instance;
    }

    private EffectData() {
        super("effect", EffectFilterInfo.class);
    }

    @Override
    protected String keyOf(EffectFilterInfo effect) {
        return effect.getFile();
    }

    public ArrayList<EffectFilterInfo> getAll() {
        return queryAll();
    }

    /**
     * Looks the given string up as the key, which keyOf takes from getFile().
     */
    public EffectFilterInfo queryByUrl(String url) {
        return query(url);
    }
}
