package com.pelvovik.database;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * The sticker styles of the library, as last fetched.
 */
public class StickerData extends JsonRecordData<StyleInfo> {

    private static StickerData instance;

    public static synchronized StickerData getInstance() {
        if (instance == null) {
            instance = new StickerData();
        }
        return instance;
    }

    private StickerData() {
        super("sticker", StyleInfo.class);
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

    public boolean saveStyleInfo(StyleInfo info) {
        return replace(info);
    }
}
