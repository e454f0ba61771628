package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * The library styles of one kind (stickers, caption bubbles), as last fetched, keyed by their pid.
 */
public abstract class StyleInfoData extends JsonRecordData<StyleInfo> {

    protected StyleInfoData(String table) {
        super(table, StyleInfo.class);
    }

    @Override
    protected String keyOf(StyleInfo info) {
        return String.valueOf(info.pid);
    }

    /**
     * The styles stored for the library list of this kind (bUseCustomApi as given).
     */
    public ArrayList<StyleInfo> queryAll(boolean bUseCustomApi) {
        ArrayList<StyleInfo> list = new ArrayList<>();
        for (StyleInfo info : queryAll()) {
            if (info.isbUseCustomApi() == bUseCustomApi) {
                list.add(info);
            }
        }
        return list;
    }

    /**
     * The library updated the entry since it was stored.
     */
    public boolean isChanged(StyleInfo newInfo, StyleInfo oldInfo) {
        return oldInfo == null || newInfo.nTime != oldInfo.nTime;
    }
}
